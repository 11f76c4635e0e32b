package com.example.buildcost.ui.ledger

import com.example.buildcost.domain.model.ExpenseCategory

/**
 * Filter and sort state for the expense ledger
 */
data class LedgerFilterState(
    val searchQuery: String = "",
    val selectedCategories: Set<ExpenseCategory> = emptySet(),
    val dateRange: DateRangeFilter = DateRangeFilter.ALL,
    val sortOrder: ExpenseSortOrder = ExpenseSortOrder.DATE_DESC
)
