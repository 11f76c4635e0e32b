/*
 * Immutable state of the ledger screen: filter and sort inputs, the filtered expenses with their
 * total, and the ids and sum of a multi-selection.
 */
package com.example.buildcost.ui.ledger

import com.example.buildcost.domain.model.CurrencyType
import com.example.buildcost.domain.model.Expense
import com.example.buildcost.domain.model.ExpenseCategory

/**
 * Defaults describe the screen before data arrives: no filters, newest first, EUR, empty list,
 * isLoading true.
 */
data class LedgerUiState(
    val searchQuery: String = "",
    val selectedCategories: Set<ExpenseCategory> = emptySet(),
    val dateRange: DateRangeFilter = DateRangeFilter.ALL,
    val sortOrder: ExpenseSortOrder = ExpenseSortOrder.DATE_DESC,
    val filteredExpenses: List<Expense> = emptyList(),
    val totalFilteredAmount: Double = 0.0,
    val selectedExpenseIds: Set<Long> = emptySet(),
    val selectedExpensesSum: Double = 0.0,
    val isSelectionMode: Boolean = false,
    val currency: CurrencyType = CurrencyType.EUR,
    val isLoading: Boolean = true
)
