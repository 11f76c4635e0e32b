/*
 * Holds one immutable snapshot of the calendar screen: the month shown, the selected day, this
 * month's expenses grouped by day of month, the selected day's expenses with their summed amount,
 * and the currency.
 */
package com.example.buildcost.ui.calendar

import com.example.buildcost.domain.model.CurrencyType
import com.example.buildcost.domain.model.Expense
import java.util.Calendar

data class CalendarUiState(
    val currentMonthCalendar: Calendar = Calendar.getInstance(),
    val selectedDateMillis: Long = System.currentTimeMillis(),
    val expensesMapByDay: Map<Int, List<Expense>> = emptyMap(), // Key is day of month (1-31)
    val allExpensesThisMonth: List<Expense> = emptyList(),
    val selectedDayExpenses: List<Expense> = emptyList(),
    val selectedDayTotalAmount: Double = 0.0,
    val currency: CurrencyType = CurrencyType.EUR
)
