/*
 * Keeps the ledger screen's filter and selection choices in three mutable flows and combines them
 * with the repository's expense and settings flows into one LedgerUiState. Any emission from the
 * five sources recomputes the whole list and its totals. The public methods only change these
 * flows or ask the repository to delete expenses. The UI then sees the result through uiState.
 */
package com.example.buildcost.ui.ledger

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.buildcost.data.repository.ExpenseRepository
import com.example.buildcost.domain.model.Expense
import com.example.buildcost.domain.model.ExpenseCategory

import java.util.Calendar

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LedgerViewModel(
    private val repository: ExpenseRepository
) : ViewModel() {

    // Search query, Category filter, Date range, and Sort order
    private val _filterState = MutableStateFlow(LedgerFilterState())

    // Bulk Selection state
    private val _selectedExpenseIds = MutableStateFlow<Set<Long>>(emptySet())
    /**
     * Selection mode is tracked apart from the selected ids. startSelection turns both on, and
     * exitSelectionMode clears both together.
     */
    private val _isSelectionMode = MutableStateFlow(false)

    /**
     * Each recompute runs date, then category, then search, then sort, and builds the totals from
     * the result. Collectors see the default LedgerUiState() until the first combined emission.
     * WhileSubscribed(5000) keeps the upstream flows collected for 5 seconds after the last
     * subscriber leaves.
     */
    val uiState: StateFlow<LedgerUiState> = combine(
        _filterState,
        _selectedExpenseIds,
        _isSelectionMode,
        repository.allExpensesFlow,
        repository.projectSettingsFlow
    ) { filter, selectedIds, isSelectionMode, expenses, settings ->

        // Filter by Date Range
        val nowMillis = System.currentTimeMillis()
        // The current year and month are read in the default time zone at each recompute. The date
        // filters therefore only move forward in time when one of the sources emits.
        val calendar = Calendar.getInstance()

        val filteredByDate = expenses.filter { expense ->
            when (filter.dateRange) {
                DateRangeFilter.ALL -> true
                DateRangeFilter.THIS_MONTH -> {
                    val expenseCal = Calendar.getInstance().apply { timeInMillis = expense.date }
                    // Both year and month must match, so an expense from the same month of last
                    // year is excluded.
                    expenseCal.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) &&
                            expenseCal.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
                }
                DateRangeFilter.LAST_30_DAYS -> {
                    // 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms, which needs Long arithmetic.
                    // This is a rolling window back from nowMillis, so any later date passes,
                    // including future ones.
                    val thirtyDaysInMillis = 30L * 24 * 60 * 60 * 1000
                    expense.date >= (nowMillis - thirtyDaysInMillis)
                }
                DateRangeFilter.THIS_YEAR -> {
                    val expenseCal = Calendar.getInstance().apply { timeInMillis = expense.date }
                    expenseCal.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                }
            }
        }

        // Filter by Categories
        val filteredByCategory = if (filter.selectedCategories.isNotEmpty()) {
            filteredByDate.filter { it.category in filter.selectedCategories }
        } else {
            filteredByDate
        }

        // Filter by Search Query
        val filteredBySearch = if (filter.searchQuery.isNotBlank()) {
            // The query is trimmed and lowercased. For example, "  Cement " matches the
            // description "cement bags" or a category whose enum name contains "cement".
            val query = filter.searchQuery.trim().lowercase()
            filteredByCategory.filter { expense ->
                expense.description.lowercase().contains(query) ||
                        expense.supplierLocation.lowercase().contains(query) ||
                        expense.category.name.lowercase().contains(query)
            }
        } else {
            filteredByCategory
        }

        // Apply Sort Order
        val sortedList = when (filter.sortOrder) {
            ExpenseSortOrder.DATE_DESC -> filteredBySearch.sortedByDescending { it.date }
            ExpenseSortOrder.DATE_ASC -> filteredBySearch.sortedBy { it.date }
            ExpenseSortOrder.AMOUNT_DESC -> filteredBySearch.sortedByDescending { it.amount }
            ExpenseSortOrder.AMOUNT_ASC -> filteredBySearch.sortedBy { it.amount }
        }

        val totalAmount = sortedList.sumOf { it.amount }
        // Only selected ids that survive the current filters are summed. If ids {1, 2} are
        // selected and the search hides 2, selectedAmount is the amount of expense 1 alone, while
        // 2 stays selected.
        val selectedAmount = sortedList
            .filter { it.id in selectedIds }
            .sumOf { it.amount }

        LedgerUiState(
            searchQuery = filter.searchQuery,
            selectedCategories = filter.selectedCategories,
            dateRange = filter.dateRange,
            sortOrder = filter.sortOrder,
            filteredExpenses = sortedList,
            totalFilteredAmount = totalAmount,
            selectedExpenseIds = selectedIds,
            selectedExpensesSum = selectedAmount,
            isSelectionMode = isSelectionMode,
            currency = settings.currency,
            isLoading = false
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = LedgerUiState()
    )

    fun onSearchQueryChanged(query: String) {
        _filterState.update { it.copy(searchQuery = query) }
    }

    fun toggleCategorySelection(category: ExpenseCategory) {
        _filterState.update { current ->
            val newSet = if (category in current.selectedCategories) {
                // An empty set means no category filter, so removing the last category shows every
                // category again.
                current.selectedCategories - category
            } else {
                current.selectedCategories + category
            }
            current.copy(selectedCategories = newSet)
        }
    }

    fun clearCategorySelection() {
        _filterState.update { it.copy(selectedCategories = emptySet()) }
    }

    /**
     * Null clears the category filter, and any other value toggles that one category.
     */
    fun onCategorySelected(category: ExpenseCategory?) {
        if (category == null) {
            clearCategorySelection()
        } else {
            toggleCategorySelection(category)
        }
    }

    fun onDateRangeSelected(range: DateRangeFilter) {
        _filterState.update { it.copy(dateRange = range) }
    }

    fun onSortOrderChanged(sort: ExpenseSortOrder) {
        _filterState.update { it.copy(sortOrder = sort) }
    }

    fun toggleExpenseSelection(id: Long) {
        _selectedExpenseIds.update { selected ->
            if (id in selected) selected - id else selected + id
        }
    }

    fun startSelection(id: Long) {
        _isSelectionMode.value = true
        // This adds and does not toggle, so starting selection on an already selected id keeps it
        // selected.
        _selectedExpenseIds.update { it + id }
    }

    fun selectAllFiltered(expenses: List<Expense>) {
        // The list's ids are joined with the current selection, and ids outside the list stay
        // selected.
        _selectedExpenseIds.update { it + expenses.map { exp -> exp.id } }
    }

    fun clearExpenseSelection() {
        _selectedExpenseIds.value = emptySet()
    }

    fun exitSelectionMode() {
        _isSelectionMode.value = false
        _selectedExpenseIds.value = emptySet()
    }
    
    /**
     * Turning selection mode off also empties the selection. Turning it on leaves the ids as they
     * are.
     */
    fun toggleSelectionMode() {
        if (_isSelectionMode.value) {
            exitSelectionMode()
        } else {
            _isSelectionMode.value = true
        }
    }

    fun deleteExpense(id: Long) {
        viewModelScope.launch {
            repository.deleteExpenseById(id)
            // The id is dropped from the selection only after the repository delete returns.
            _selectedExpenseIds.update { it - id }
        }
    }

    fun deleteSelectedExpenses() {
        // The ids are copied before launching, so selections made while the deletes run do not
        // change which expenses are removed. The deletes run one after another, and selection mode
        // ends after the last one.
        val idsToDelete = _selectedExpenseIds.value.toList()
        if (idsToDelete.isEmpty()) return
        
        viewModelScope.launch {
            idsToDelete.forEach { id ->
                repository.deleteExpenseById(id)
            }
            exitSelectionMode()
        }
    }
}
