/*
 * Renders a month calendar from CalendarViewModel's uiState: header buttons change the month or
 * jump to today, each day cell selects its date, and a list under the grid shows the selected
 * day's expenses and their total. The screen keeps no state of its own; month moves and selections
 * go to the view model and come back as new state, while expense taps and adding an expense go out
 * through the callbacks.
 */
package com.example.buildcost.ui.calendar

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Today
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.buildcost.R
import com.example.buildcost.domain.util.CurrencyFormatter
import com.example.buildcost.domain.util.DateFormatter
import java.util.Calendar

// A month grid marking days with expenses, and the chosen day's expenses below it.
@Composable
fun CalendarScreen(
    viewModel: CalendarViewModel,
    onExpenseClick: (Long) -> Unit,
    onAddExpenseOnDate: (Long) -> Unit
) {
    val state by viewModel.uiState.collectAsState()
    // Only ever changed on clones below, so the calendar held in state is not mutated while
    // drawing.
    val month = state.currentMonthCalendar
    val selected = Calendar.getInstance().apply { timeInMillis = state.selectedDateMillis }
    // Real length of the shown month, e.g. 29 for February in a leap year.
    val daysInMonth = month.getActualMaximum(Calendar.DAY_OF_MONTH)
    // Monday-first offset of the month's first day.
    val firstDay = (month.clone() as Calendar).apply { set(Calendar.DAY_OF_MONTH, 1) }
    // Calendar numbers Sunday 1 to Saturday 7, so a month starting on Monday (2) gets 0 blank
    // cells, Wednesday (4) gets 2 and Sunday (1) gets 6.
    val leading = (firstDay.get(Calendar.DAY_OF_WEEK) + 5) % 7

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Month moves and the jump to today only call the view model; the new month arrives
            // back through uiState.
            IconButton(onClick = { viewModel.previousMonth() }) { Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = null) }
            Text(
                DateFormatter.formatMonthYear(month.timeInMillis),
                style = MaterialTheme.typography.titleLarge,
                modifier = Modifier.weight(1f)
            )
            IconButton(onClick = { viewModel.goToToday() }) { Icon(Icons.Filled.Today, contentDescription = null) }
            IconButton(onClick = { viewModel.nextMonth() }) { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null) }
        }
        // Zeros mark blank cells before day 1; e.g. a 31-day month starting on Sunday gives 6 + 31
        // = 37 cells, chunked into five full weeks and a last week of 2.
        val cells = List(leading) { 0 } + (1..daysInMonth).toList()
        cells.chunked(7).forEach { week ->
            Row(Modifier.fillMaxWidth()) {
                week.forEach { day ->
                    Box(Modifier.weight(1f).aspectRatio(1f), contentAlignment = Alignment.Center) {
                        // Zero cells leave their box empty, but the box still takes a seventh of
                        // the width.
                        if (day > 0) {
                            // Year and month are compared too, so a selection in another month
                            // highlights nothing here.
                            val isSelected = selected.get(Calendar.YEAR) == month.get(Calendar.YEAR) &&
                                selected.get(Calendar.MONTH) == month.get(Calendar.MONTH) &&
                                selected.get(Calendar.DAY_OF_MONTH) == day
                            // Only the day of month is swapped, so the value passed to selectDate
                            // keeps the year, month and time of day of currentMonthCalendar.
                            val dayMillis = (month.clone() as Calendar).apply { set(Calendar.DAY_OF_MONTH, day) }.timeInMillis
                            Column(
                                Modifier
                                    .size(40.dp)
                                    .background(if (isSelected) MaterialTheme.colorScheme.primary else Color.Transparent, CircleShape)
                                    .clickable { viewModel.selectDate(dayMillis) },
                                horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.Center
                            ) {
                                Text(day.toString(), color = if (isSelected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface)
                                // Looked up by day number; a missing entry or an empty list draws
                                // no dot, and on the selected circle the dot uses onPrimary so it
                                // stays visible.
                                if (state.expensesMapByDay[day].orEmpty().isNotEmpty()) {
                                    Box(Modifier.size(5.dp).background(if (isSelected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.tertiary, CircleShape))
                                }
                            }
                        }
                    }
                }
                // Fills a short last week with empty weighted boxes so its days keep the same
                // width as in full weeks.
                repeat(7 - week.size) { Box(Modifier.weight(1f)) }
            }
        }
        HorizontalDivider()
        // Formatted once for both the heading and the add button.
        val dateText = DateFormatter.formatShort(state.selectedDateMillis)
        Text(stringResource(R.string.selected_date_expenses, dateText), style = MaterialTheme.typography.titleMedium)
        // The total comes precomputed in state; the screen does not add up selectedDayExpenses.
        Text(stringResource(R.string.total_for_day, CurrencyFormatter.format(state.selectedDayTotalAmount, state.currency)))
        if (state.selectedDayExpenses.isEmpty()) {
            Text(stringResource(R.string.no_expenses_on_date), style = MaterialTheme.typography.bodySmall)
        }
        state.selectedDayExpenses.forEach { expense ->
            Row(Modifier.fillMaxWidth().clickable { onExpenseClick(expense.id) }.padding(vertical = 6.dp)) {
                Column(Modifier.weight(1f)) {
                    Text(expense.description, fontWeight = FontWeight.Medium)
                    Text(stringResource(expense.category.titleRes), style = MaterialTheme.typography.bodySmall)
                }
                Text(CurrencyFormatter.format(expense.amount, state.currency))
            }
        }
        // Hands out selectedDateMillis, the same timestamp whose day is highlighted in the grid.
        OutlinedButton(onClick = { onAddExpenseOnDate(state.selectedDateMillis) }, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.add_expense_for_date, dateText))
        }
    }
}
