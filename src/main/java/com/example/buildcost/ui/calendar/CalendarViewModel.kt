/*
 * Builds the calendar screen's state by combining the shown month, the selected date, the
 * repository's expense stream and the project settings into one CalendarUiState. Navigation and
 * date selection only write to two private flows, and each change reruns the combine block. The
 * resulting StateFlow stays active while collected and for five seconds after the last collector
 * leaves.
 */
package com.example.buildcost.ui.calendar

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.buildcost.data.repository.ExpenseRepository
import com.example.buildcost.domain.util.DateFormatter
import java.util.Calendar
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

class CalendarViewModel(
    private val repository: ExpenseRepository
) : ViewModel() {

    /**
     * Starts at midnight on the first of the current month, though only YEAR and MONTH are read
     * when filtering.
     */
    private val _currentMonth = MutableStateFlow(
        Calendar.getInstance().apply {
            set(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
    )

    private val _selectedDate = MutableStateFlow<Long>(System.currentTimeMillis())

    val uiState: StateFlow<CalendarUiState> = combine(
        _currentMonth,
        _selectedDate,
        repository.allExpensesFlow,
        repository.projectSettingsFlow
    ) { currentCal, selectedMillis, allExpenses, settings ->
        val currentYear = currentCal.get(Calendar.YEAR)
        val currentMonth = currentCal.get(Calendar.MONTH)

        // Filter expenses for the current month view
        val thisMonthExpenses = allExpenses.filter { expense ->
            val c = Calendar.getInstance().apply { timeInMillis = expense.date }
            // Year and month must both match, so a March 2023 expense is not shown in March 2024.
            c.get(Calendar.YEAR) == currentYear && c.get(Calendar.MONTH) == currentMonth
        }

        // Group this month's expenses by day of month
        val mapByDay = thisMonthExpenses.groupBy { expense ->
            Calendar.getInstance().apply { timeInMillis = expense.date }.get(Calendar.DAY_OF_MONTH)
        }

        // Get expenses for the actively selected day
        val selectedDayList = allExpenses.filter { expense ->
            DateFormatter.isSameDay(expense.date, selectedMillis)
        }
        val dayTotal = selectedDayList.sumOf { it.amount }

        CalendarUiState(
            currentMonthCalendar = currentCal.clone() as Calendar,
            selectedDateMillis = selectedMillis,
            expensesMapByDay = mapByDay,
            allExpensesThisMonth = thisMonthExpenses,
            selectedDayExpenses = selectedDayList,
            selectedDayTotalAmount = dayTotal,
            currency = settings.currency
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = CalendarUiState()
    )

    fun previousMonth() {
        // Clones first because the flow emits only a value that differs from the current one, and
        // a Calendar mutated in place would still be equal to itself, so nothing would emit; add
        // also rolls the year, so January minus one becomes December of the prior year.
        _currentMonth.update {
            (it.clone() as Calendar).also { transitionCal ->
                transitionCal.add(Calendar.MONTH, -1)
            }
        }
    }

    fun nextMonth() {
        _currentMonth.update {
            (it.clone() as Calendar).also { transitionCal ->
                transitionCal.add(Calendar.MONTH, 1)
            }
        }
    }

    fun selectDate(dateMillis: Long) {
        _selectedDate.update { dateMillis }
    }

    fun goToToday() {
        val now = System.currentTimeMillis()
        _selectedDate.update { now }
        // Unlike the initial value, this keeps the current time of day, which is harmless since
        // only YEAR and MONTH are read.
        _currentMonth.update {
            Calendar.getInstance().apply {
                set(Calendar.DAY_OF_MONTH, 1)
            }
        }
    }
}
