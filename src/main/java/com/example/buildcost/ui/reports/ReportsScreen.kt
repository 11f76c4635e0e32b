/*
 * Draws a report for one date range from the view model's ui state: range chips, a summary card, a
 * row per category, a bar per month and two export buttons. Every figure is read from
 * state.scopedStats and formatted in that snapshot's own currency. The export buttons give the
 * view model the Context and a function that opens the system chooser for whatever Intent it is
 * handed. Busy flags in the state disable the buttons, and file names, messages and errors are
 * listed under them.
 */
package com.example.buildcost.ui.reports

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.buildcost.R
import com.example.buildcost.domain.util.CurrencyFormatter
import com.example.buildcost.theme.StatusDanger
import com.example.buildcost.ui.ledger.DateRangeFilter

// Summary of a chosen period with PDF and CSV export, each handed to the share sheet.
@Composable
fun ReportsScreen(viewModel: ReportsViewModel) {
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val stats = state.scopedStats
    val currency = stats.currency
    // stringResource is composable and cannot be called from a click handler, so the chooser title
    // is resolved here and captured by the share lambda.
    val shareTitle = stringResource(R.string.share_report)
    val share: (Intent) -> Unit = { intent -> context.startShare(intent, shareTitle) }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(stringResource(R.string.pdf_export_description), style = MaterialTheme.typography.bodySmall)
        Text(stringResource(R.string.report_date_range), style = MaterialTheme.typography.titleSmall)
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // One chip per DateRangeFilter entry; the when below is an expression over the enum,
            // so a new entry will not compile until it gets a label.
            DateRangeFilter.entries.forEach { scope ->
                FilterChip(
                    selected = state.reportScope == scope,
                    onClick = { viewModel.onScopeChanged(scope) },
                    label = {
                        Text(stringResource(when (scope) {
                            DateRangeFilter.ALL -> R.string.range_all
                            DateRangeFilter.THIS_MONTH -> R.string.range_this_month
                            DateRangeFilter.LAST_30_DAYS -> R.string.range_last_30
                            DateRangeFilter.THIS_YEAR -> R.string.range_this_year
                        }))
                    }
                )
            }
        }
        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                SummaryRow(stringResource(R.string.total_spent), CurrencyFormatter.format(stats.totalSpent, currency))
                SummaryRow(stringResource(R.string.construction_spent), CurrencyFormatter.format(stats.constructionSpent, currency))
                SummaryRow(stringResource(R.string.land_spent), CurrencyFormatter.format(stats.landSpent, currency))
                SummaryRow(stringResource(R.string.target_budget), CurrencyFormatter.format(stats.targetBudget, currency))
                // Only one of the two budget rows shows: the overrun amount when stats says it is
                // over budget, otherwise the remaining amount.
                if (stats.isOverBudget) {
                    SummaryRow(stringResource(R.string.over_budget), CurrencyFormatter.format(stats.overBudgetAmount, currency))
                } else {
                    SummaryRow(stringResource(R.string.remaining_budget), CurrencyFormatter.format(stats.remainingBudget, currency))
                }
                SummaryRow(stringResource(R.string.cost_per_sqm), CurrencyFormatter.formatCostPerSqm(stats.costPerSqm, currency))
                SummaryRow(stringResource(R.string.pdf_total_expenses_short), stringResource(R.string.expenses_count, stats.expenseCount))
            }
        }
        Text(stringResource(R.string.category_breakdown), style = MaterialTheme.typography.titleMedium)
        // Each label carries the category's share to one decimal, e.g. 12.345 prints as 12.3%;
        // String.format uses the default locale, so the separator may be a comma.
        stats.categoryBreakdowns.forEach { item ->
            SummaryRow(
                "${stringResource(item.category.titleRes)} (${"%.1f".format(item.percentageOfTotal)}%)",
                CurrencyFormatter.format(item.totalAmount, currency)
            )
        }
        Text(stringResource(R.string.monthly_spending), style = MaterialTheme.typography.titleMedium)
        // The tallest month sets the scale; with no months maxOfOrNull gives null and the scale
        // falls back to 0.
        val maxMonth = stats.monthlyBreakdowns.maxOfOrNull { it.totalAmount } ?: 0.0
        Row(Modifier.fillMaxWidth().height(120.dp).horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Bottom) {
            stats.monthlyBreakdowns.forEach { month ->
                Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.fillMaxHeight(), verticalArrangement = Arrangement.Bottom) {
                    // Guards the division: when the scale is 0, bars get fraction 0 instead of
                    // NaN.
                    val fraction = if (maxMonth > 0) (month.totalAmount / maxMonth).toFloat() else 0f
                    // Bar height as a share of the 120 dp row is 0.7 × fraction + 0.01, so a month
                    // at 250 of a 1000 maximum gets 0.185 × 120 = 22.2 dp, the top month 85.2 dp,
                    // and an empty month still a 1.2 dp stub.
                    Box(Modifier.width(28.dp).fillMaxHeight(0.7f * fraction + 0.01f).background(MaterialTheme.colorScheme.primary))
                    Text(month.monthYear, style = MaterialTheme.typography.labelSmall)
                }
            }
        }
        // The PDF button is off while isGeneratingPdf is set, which also switches its label, so a
        // second tap cannot start another run; the CSV button only disables.
        Button(onClick = { viewModel.generatePdfReport(context, share) }, enabled = !state.isGeneratingPdf, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(if (state.isGeneratingPdf) R.string.pdf_generating else R.string.generate_pdf))
        }
        OutlinedButton(onClick = { viewModel.generateCsvReport(context, share) }, enabled = !state.isGeneratingCsv, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.export_csv))
        }
        // Each result line shows only while its field is non-null, and errors use the danger
        // colour.
        state.generatedPdfFile?.let { Text(stringResource(R.string.pdf_ready) + ": " + it.name) }
        state.pdfSuccessMessage?.let { Text(it) }
        state.csvSuccessMessage?.let { Text(it) }
        state.errorMessage?.let { Text(it, color = StatusDanger) }
    }
}

@Composable
private fun SummaryRow(label: String, value: String) {
    // The label's weight gives it all width the value leaves free, pushing the value to the row's
    // end.
    Row(Modifier.fillMaxWidth()) {
        Text(label, Modifier.weight(1f))
        Text(value)
    }
}

/**
 * FLAG_ACTIVITY_NEW_TASK lets the chooser start when this Context is not an Activity, and
 * runCatching drops any exception from startActivity, so a failed share changes nothing on screen.
 */
private fun Context.startShare(intent: Intent, title: String) {
    runCatching {
        startActivity(Intent.createChooser(intent, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
