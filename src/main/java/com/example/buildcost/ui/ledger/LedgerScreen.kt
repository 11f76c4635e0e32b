package com.example.buildcost.ui.ledger

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.buildcost.R
import com.example.buildcost.domain.model.ExpenseCategory
import com.example.buildcost.domain.util.CurrencyFormatter
import com.example.buildcost.domain.util.DateFormatter

// Every expense of the active build, searchable, filtered, sorted, with multi-select delete.
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LedgerScreen(
    viewModel: LedgerViewModel,
    onExpenseClick: (Long) -> Unit
) {
    val state by viewModel.uiState.collectAsState()
    var sortMenu by remember { mutableStateOf(false) }
    var confirmDelete by remember { mutableStateOf(false) }
    var deleteOneId by remember { mutableStateOf<Long?>(null) }

    Column(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        if (state.isSelectionMode) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.selected_items_count, state.selectedExpenseIds.size), Modifier.weight(1f), fontWeight = FontWeight.Bold)
                TextButton(onClick = { viewModel.selectAllFiltered(state.filteredExpenses) }) { Text(stringResource(R.string.action_select_all)) }
                TextButton(onClick = { viewModel.clearExpenseSelection() }) { Text(stringResource(R.string.action_clear_selection)) }
                TextButton(onClick = { viewModel.exitSelectionMode() }) { Text(stringResource(R.string.action_done)) }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.selected_sum, CurrencyFormatter.format(state.selectedExpensesSum, state.currency)), Modifier.weight(1f))
                TextButton(onClick = { confirmDelete = true }, enabled = state.selectedExpenseIds.isNotEmpty()) { Text(stringResource(R.string.delete)) }
            }
        } else {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.nav_ledger), style = MaterialTheme.typography.headlineSmall, modifier = Modifier.weight(1f))
                TextButton(onClick = { viewModel.toggleSelectionMode() }) { Text(stringResource(R.string.action_select)) }
            }
        }
        OutlinedTextField(
            value = state.searchQuery,
            onValueChange = { viewModel.onSearchQueryChanged(it) },
            placeholder = { Text(stringResource(R.string.search_hint)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            DateRangeFilter.entries.forEach { range ->
                FilterChip(selected = state.dateRange == range, onClick = { viewModel.onDateRangeSelected(range) }, label = { Text(stringResource(range.labelRes())) })
            }
        }
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            FilterChip(selected = state.selectedCategories.isEmpty(), onClick = { viewModel.onCategorySelected(null) }, label = { Text(stringResource(R.string.all_categories)) })
            ExpenseCategory.entries.forEach { category ->
                FilterChip(
                    selected = category in state.selectedCategories,
                    onClick = { viewModel.onCategorySelected(category) },
                    label = { Text(stringResource(category.titleRes)) }
                )
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "${stringResource(R.string.total_amount_label)} ${CurrencyFormatter.format(state.totalFilteredAmount, state.currency)} · ${stringResource(R.string.expenses_count, state.filteredExpenses.size)}",
                Modifier.weight(1f),
                style = MaterialTheme.typography.bodySmall
            )
            Box {
                TextButton(onClick = { sortMenu = true }) { Text("${stringResource(R.string.sort_by)}: ${stringResource(state.sortOrder.shortLabelRes())}") }
                DropdownMenu(expanded = sortMenu, onDismissRequest = { sortMenu = false }) {
                    ExpenseSortOrder.entries.forEach { order ->
                        DropdownMenuItem(text = { Text(stringResource(order.labelRes())) }, onClick = { viewModel.onSortOrderChanged(order); sortMenu = false })
                    }
                }
            }
        }
        if (state.filteredExpenses.isEmpty() && !state.isLoading) {
            Text(stringResource(R.string.no_expenses_found), Modifier.padding(vertical = 24.dp))
        }
        LazyColumn(Modifier.fillMaxSize()) {
            items(state.filteredExpenses, key = { it.id }) { expense ->
                Row(
                    Modifier
                        .fillMaxWidth()
                        .combinedClickable(
                            onClick = {
                                if (state.isSelectionMode) viewModel.toggleExpenseSelection(expense.id) else onExpenseClick(expense.id)
                            },
                            onLongClick = { viewModel.startSelection(expense.id) }
                        )
                        .padding(vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    if (state.isSelectionMode) {
                        Checkbox(checked = expense.id in state.selectedExpenseIds, onCheckedChange = { viewModel.toggleExpenseSelection(expense.id) })
                    }
                    Column(Modifier.weight(1f)) {
                        Text(expense.description, fontWeight = FontWeight.Medium)
                        Text(
                            listOf(stringResource(expense.category.titleRes), DateFormatter.formatShort(expense.date), expense.supplierLocation)
                                .filter { it.isNotBlank() }.joinToString(" · "),
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                    Text(CurrencyFormatter.format(expense.amount, state.currency))
                    if (!state.isSelectionMode) {
                        IconButton(onClick = { deleteOneId = expense.id }) {
                            Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.delete))
                        }
                    }
                }
                HorizontalDivider()
            }
        }
    }

    if (confirmDelete) {
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            title = { Text(stringResource(R.string.delete_selected_title)) },
            text = { Text(stringResource(R.string.delete_selected_msg, state.selectedExpenseIds.size)) },
            confirmButton = { TextButton(onClick = { viewModel.deleteSelectedExpenses(); confirmDelete = false }) { Text(stringResource(R.string.delete)) } },
            dismissButton = { TextButton(onClick = { confirmDelete = false }) { Text(stringResource(R.string.cancel)) } }
        )
    }

    deleteOneId?.let { id ->
        AlertDialog(
            onDismissRequest = { deleteOneId = null },
            title = { Text(stringResource(R.string.confirm_delete_title)) },
            text = { Text(stringResource(R.string.confirm_delete_msg)) },
            confirmButton = { TextButton(onClick = { viewModel.deleteExpense(id); deleteOneId = null }) { Text(stringResource(R.string.delete)) } },
            dismissButton = { TextButton(onClick = { deleteOneId = null }) { Text(stringResource(R.string.cancel)) } }
        )
    }
}

internal fun DateRangeFilter.labelRes(): Int = when (this) {
    DateRangeFilter.ALL -> R.string.range_all
    DateRangeFilter.THIS_MONTH -> R.string.range_this_month
    DateRangeFilter.LAST_30_DAYS -> R.string.range_last_30
    DateRangeFilter.THIS_YEAR -> R.string.range_this_year
}

private fun ExpenseSortOrder.labelRes(): Int = when (this) {
    ExpenseSortOrder.DATE_DESC -> R.string.sort_date_desc
    ExpenseSortOrder.DATE_ASC -> R.string.sort_date_asc
    ExpenseSortOrder.AMOUNT_DESC -> R.string.sort_amount_desc
    ExpenseSortOrder.AMOUNT_ASC -> R.string.sort_amount_asc
}

private fun ExpenseSortOrder.shortLabelRes(): Int = when (this) {
    ExpenseSortOrder.DATE_DESC -> R.string.sort_date_desc_short
    ExpenseSortOrder.DATE_ASC -> R.string.sort_date_asc_short
    ExpenseSortOrder.AMOUNT_DESC -> R.string.sort_amount_desc_short
    ExpenseSortOrder.AMOUNT_ASC -> R.string.sort_amount_asc_short
}
