/*
 * Drives LedgerViewModel and CalendarViewModel directly against the seeded repository, without any
 * UI. Their state is read through awaitValue, which keeps the flow collected while the main looper
 * runs. Each test calls its actions and then waits for a state whose fields show those actions
 * were applied, because the updates arrive asynchronously.
 */
package com.example.buildcost

import com.example.buildcost.domain.model.Expense
import com.example.buildcost.domain.model.ExpenseCategory
import com.example.buildcost.ui.calendar.CalendarViewModel
import com.example.buildcost.ui.ledger.DateRangeFilter
import com.example.buildcost.ui.ledger.ExpenseSortOrder
import com.example.buildcost.ui.ledger.LedgerViewModel
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LedgerAndCalendarTest {
    /**
     * Blocks until the repository has stored the row, so the view model created afterwards sees
     * it.
     */
    private fun addExpense(amount: Double, date: Long, category: ExpenseCategory, description: String) = blocking {
        app.expenseRepository.addExpense(Expense(projectId = 0, amount = amount, date = date, category = category, description = description))
    }

    @Test
    fun ledgerSearchesFiltersAndSorts() {
        waitForSeeding()
        val now = System.currentTimeMillis()
        addExpense(500.0, now, ExpenseCategory.ROOF, "Roof tiles")
        addExpense(80.0, now, ExpenseCategory.PLUMBING, "Pipes")
        val viewModel = LedgerViewModel(app.expenseRepository)
        // Sixteen seeded rows plus the two added here give 18, and the total grows by 500 + 80 =
        // 580.
        var state = viewModel.uiState.awaitValue { it.filteredExpenses.size == 18 }
        assertEquals(39_921.9 + 580.0, state.totalFilteredAmount, 0.001)

        // Only the added "Roof tiles" matches, which means no seeded description contains "tiles".
        viewModel.onSearchQueryChanged("tiles")
        state = viewModel.uiState.awaitValue { it.searchQuery == "tiles" }
        assertEquals(listOf("Roof tiles"), state.filteredExpenses.map { it.description })

        viewModel.onSearchQueryChanged("")
        // The two calls accumulate into a two-category selection. The search was cleared first so
        // that it does not narrow the result. The exact list 80, 500 shows that no seeded expense
        // falls in ROOF or PLUMBING.
        viewModel.onCategorySelected(ExpenseCategory.ROOF)
        viewModel.onCategorySelected(ExpenseCategory.PLUMBING)
        viewModel.onSortOrderChanged(ExpenseSortOrder.AMOUNT_ASC)
        state = viewModel.uiState.awaitValue { it.selectedCategories.size == 2 && it.sortOrder == ExpenseSortOrder.AMOUNT_ASC }
        assertEquals(listOf(80.0, 500.0), state.filteredExpenses.map { it.amount })

        // Passing null empties the category selection.
        viewModel.onCategorySelected(null)
        viewModel.onDateRangeSelected(DateRangeFilter.LAST_30_DAYS)
        state = viewModel.uiState.awaitValue { it.selectedCategories.isEmpty() && it.dateRange == DateRangeFilter.LAST_30_DAYS }
        // Only the two expenses dated now count, so the test expects every seeded date to lie
        // outside the last 30 days.
        assertEquals(2, state.filteredExpenses.size)

        viewModel.onDateRangeSelected(DateRangeFilter.ALL)
        viewModel.onSortOrderChanged(ExpenseSortOrder.DATE_ASC)
        state = viewModel.uiState.awaitValue { it.dateRange == DateRangeFilter.ALL && it.sortOrder == ExpenseSortOrder.DATE_ASC }
        // With all dates in ascending order, the earliest expense is the 35,985.0 one, the same
        // amount the calendar test finds on its day.
        assertEquals(35_985.0, state.filteredExpenses.first().amount, 0.0)
    }

    @Test
    fun ledgerSelectionSumsAndDeletes() {
        waitForSeeding()
        val viewModel = LedgerViewModel(app.expenseRepository)
        var state = viewModel.uiState.awaitValue { it.filteredExpenses.size == 16 }
        // These are the first two rows in the ledger's current order.
        val (first, second) = state.filteredExpenses
        // startSelection enters selection mode with one id, and the toggle adds the second id.
        viewModel.startSelection(first.id)
        viewModel.toggleExpenseSelection(second.id)
        state = viewModel.uiState.awaitValue { it.isSelectionMode && it.selectedExpenseIds.size == 2 }
        assertEquals(first.amount + second.amount, state.selectedExpensesSum, 0.001)

        // selectAllFiltered selects the list it is given, here all sixteen rows.
        viewModel.selectAllFiltered(state.filteredExpenses)
        viewModel.uiState.awaitValue { it.selectedExpenseIds.size == 16 }
        // Clearing and then toggling leaves exactly the first id selected.
        viewModel.clearExpenseSelection()
        viewModel.toggleExpenseSelection(first.id)
        viewModel.uiState.awaitValue { it.selectedExpenseIds == setOf(first.id) }
        viewModel.deleteSelectedExpenses()
        // Selection mode ends after the last delete, which the list may show first.
        viewModel.uiState.awaitValue { it.filteredExpenses.size == 15 && !it.isSelectionMode }

        // deleteExpense removes one row by id outside selection mode.
        viewModel.deleteExpense(second.id)
        viewModel.uiState.awaitValue { it.filteredExpenses.size == 14 }
    }

    @Test
    fun calendarListsTheSelectedDayAndMovesBetweenMonths() {
        waitForSeeding()
        val viewModel = CalendarViewModel(app.expenseRepository)
        // 2026-01-27, the day of the largest seeded expense.
        val day = Calendar.getInstance().apply { timeInMillis = 1_769_511_600_000L }.timeInMillis
        viewModel.selectDate(day)
        var state = viewModel.uiState.awaitValue { it.selectedDayExpenses.isNotEmpty() }
        // The day's total is the one large seeded amount.
        assertEquals(35_985.0, state.selectedDayTotalAmount, 0.0)

        // Only MONTH is compared, so going forward and then back must land on the same month
        // value.
        val month = state.currentMonthCalendar.get(Calendar.MONTH)
        viewModel.nextMonth()
        state = viewModel.uiState.awaitValue { it.currentMonthCalendar.get(Calendar.MONTH) != month }
        viewModel.previousMonth()
        viewModel.uiState.awaitValue { it.currentMonthCalendar.get(Calendar.MONTH) == month }

        viewModel.goToToday()
        // goToToday selects the current moment, checked within one minute, and shows the current
        // month.
        state = viewModel.uiState.awaitValue { System.currentTimeMillis() - it.selectedDateMillis < 60_000 }
        assertEquals(Calendar.getInstance().get(Calendar.MONTH), state.currentMonthCalendar.get(Calendar.MONTH))
    }

    @Test
    fun calendarMarksDaysOfTheShownMonth() {
        waitForSeeding()
        val viewModel = CalendarViewModel(app.expenseRepository)
        // Back to August 2026, which holds seven seeded expenses.
        val now = Calendar.getInstance()
        // Counts the months back from now with zero-based months. For example, in March 2027
        // (MONTH 2) it gives (2027 − 2026) × 12 + 2 − 7 = 7 presses, which lands on August 2026.
        repeat((now.get(Calendar.YEAR) - 2026) * 12 + now.get(Calendar.MONTH) - Calendar.AUGUST) { viewModel.previousMonth() }
        val state = viewModel.uiState.awaitValue { it.currentMonthCalendar.get(Calendar.MONTH) == Calendar.AUGUST }
        // The keys are the days of the shown month that hold at least one expense.
        assertEquals(setOf(7, 8, 13, 19, 20, 21, 22), state.expensesMapByDay.keys)
    }
}
