/*
 * Turns the selected date range, the project settings and the full expense list into report
 * statistics for that range, and publishes them with PDF and CSV export progress as one
 * ReportsUiState stream. The private MutableStateFlows are the only mutable state.
 * _calculatedStatsFlow recomputes whenever the scope, settings or expenses emit, and uiState
 * merges its result with the export flags, files and messages. Each export method reads the
 * current uiState snapshot and passes its settings and scoped expenses to a report generator. It
 * then publishes the resulting file, a message and a share Intent.
 */
package com.example.buildcost.ui.reports

import android.content.Context
import android.content.Intent

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.buildcost.R
import com.example.buildcost.data.repository.ExpenseRepository
import com.example.buildcost.domain.model.CategoryBreakdown
import com.example.buildcost.domain.model.DashboardStats
import com.example.buildcost.domain.model.ExpenseCategory
import com.example.buildcost.domain.model.MonthlyBreakdown
import com.example.buildcost.domain.util.DateFormatter
import com.example.buildcost.export.CsvReportGenerator
import com.example.buildcost.pdf.PdfReportGenerator
import com.example.buildcost.ui.ledger.DateRangeFilter

import java.io.File
import java.util.Calendar
import java.util.Locale

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ReportsViewModel(
    private val repository: ExpenseRepository,
    private val pdfReportGenerator: PdfReportGenerator,
    private val csvReportGenerator: CsvReportGenerator
) : ViewModel() {


    // Inputs
    private val _reportScope = MutableStateFlow(DateRangeFilter.ALL)

    // Outputs
    private val _isGeneratingPdf = MutableStateFlow(false)
    /**
     * Holds the most recent PDF; onScopeChanged resets it to null, which also makes shareIntent
     * return null.
     */
    private val _generatedPdfFile = MutableStateFlow<File?>(null)
    private val _pdfSuccessMessage = MutableStateFlow<String?>(null)
    /**
     * Both exports share this field; each export clears it before starting and sets it only when
     * it fails.
     */
    private val _errorMessage = MutableStateFlow<String?>(null)

    private val _isGeneratingCsv = MutableStateFlow(false)
    /**
     * Unlike the PDF file, onScopeChanged does not clear this, so it can still point to a CSV
     * built for an earlier scope.
     */
    private val _generatedCsvFile = MutableStateFlow<File?>(null)
    private val _csvSuccessMessage = MutableStateFlow<String?>(null)

    /**
     * Emits a Triple of settings, the scoped expense list and the scoped DashboardStats, which
     * uiState reads by position as first, second and third. The current time and the calendars are
     * read inside the lambda, so range boundaries are fixed at the last upstream emission and do
     * not move with the clock alone.
     */
    private val _calculatedStatsFlow = combine(
        _reportScope,
        repository.projectSettingsFlow,
        repository.allExpensesFlow
    ) { scope, settings, allExpenses ->
            // Stats are computed only over the expenses within the selected date range
            val now = System.currentTimeMillis()
            // Read once per recomputation so that every expense is checked against the same
            // current year and month.
            val cal = Calendar.getInstance()
            
            val filteredExpenses = allExpenses.filter { expense ->
                when (scope) {
                    DateRangeFilter.ALL -> true
                    DateRangeFilter.THIS_MONTH -> {
                        // Matches calendar year and month in the default time zone, so any expense
                        // from the 1st to the last day of the current month passes; this is not a
                        // rolling window.
                        val expCal = Calendar.getInstance().apply { timeInMillis = expense.date }
                        expCal.get(Calendar.YEAR) == cal.get(Calendar.YEAR) &&
                                expCal.get(Calendar.MONTH) == cal.get(Calendar.MONTH)
                    }
                    DateRangeFilter.LAST_30_DAYS -> {
                        // Rolling window of 30 × 86,400,000 ms = 2,592,000,000 ms back from now;
                        // there is no upper bound, so expenses dated after now also pass.
                        expense.date >= now - (30L * 24 * 60 * 60 * 1000)
                    }
                    DateRangeFilter.THIS_YEAR -> {
                        val expCal = Calendar.getInstance().apply { timeInMillis = expense.date }
                        expCal.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
                    }
                }
            }

            val totalSpent = filteredExpenses.sumOf { it.amount }
            // Land purchases are split out so the budget figures below compare only construction
            // spending with the target.
            val totalLandExp = filteredExpenses.filter { it.category == ExpenseCategory.LAND_PURCHASE }.sumOf { it.amount }
            val totalConstructionSpent = totalSpent - totalLandExp
            
            val totalBudget = settings.totalBudget
            val remainingBudget = totalBudget - totalConstructionSpent
            // Example: 120,000 spent, 20,000 of it on land, leaves 100,000 for construction;
            // against an 80,000 budget that is over by 20,000, remainingBudget is -20,000 and
            // percentageSpent is 125.
            val isOverBudget = totalConstructionSpent > totalBudget
            val budgetExceededBy = if (isOverBudget) totalConstructionSpent - totalBudget else 0.0
            // A zero or negative budget gives 0 percent instead of a division by it.
            val percentageSpent = if (totalBudget > 0) (totalConstructionSpent / totalBudget) * 100.0 else 0.0

            // Both per-square-metre values fall back to 0.0 when the area is not positive.
            val spentPerSqm = if (settings.totalAreaSqm > 0) totalConstructionSpent / settings.totalAreaSqm else 0.0
            val budgetPerSqm = if (settings.totalAreaSqm > 0) totalBudget / settings.totalAreaSqm else 0.0

            // Categorical breakdown within filtered scope
            val groupedByCategory = filteredExpenses.groupBy { it.category }
            // Walking ExpenseCategory.entries keeps only categories that have expenses.
            // sortedByDescending is stable, so equal totals keep enum order. Percentages are
            // shares of totalSpent including land, so together they come to about 100.
            val categoryBreakdowns = ExpenseCategory.entries.mapNotNull { cat ->
                val expensesInCat = groupedByCategory[cat] ?: return@mapNotNull null
                if (expensesInCat.isEmpty()) return@mapNotNull null
                val amount = expensesInCat.sumOf { it.amount }
                val percent = if (totalSpent > 0) (amount / totalSpent) * 100.0 else 0.0
                CategoryBreakdown(
                    category = cat,
                    totalAmount = amount,
                    count = expensesInCat.size,
                    percentageOfTotal = percent
                )
            }.sortedByDescending { it.totalAmount }

            val monthlyCal = Calendar.getInstance()
            monthlyCal.timeInMillis = System.currentTimeMillis()
            // The default of 5 gives six monthly buckets (5 down to 0), even when there are few or
            // no expenses.
            var monthsToLookBack = 5
            monthlyCal.set(Calendar.DAY_OF_MONTH, 1)
            monthlyCal.set(Calendar.HOUR_OF_DAY, 0)
            monthlyCal.set(Calendar.MINUTE, 0)
            monthlyCal.set(Calendar.SECOND, 0)
            monthlyCal.set(Calendar.MILLISECOND, 0)
            // Midnight on the first day of the current month in the default time zone; every
            // bucket boundary is derived from this value.
            val currentMonthStart = monthlyCal.timeInMillis

            val monthlyBreakdowns = mutableListOf<MonthlyBreakdown>()
            val minDateFilteredExpenses = filteredExpenses.minOfOrNull { it.date }
            
            if (minDateFilteredExpenses != null) {
                val minMonthCal = Calendar.getInstance().apply { timeInMillis = minDateFilteredExpenses }
                val minYear = minMonthCal.get(Calendar.YEAR)
                val minMonth = minMonthCal.get(Calendar.MONTH)
                
                val currentCal = Calendar.getInstance().apply { timeInMillis = currentMonthStart }
                val currentYear = currentCal.get(Calendar.YEAR)
                val currentMonth = currentCal.get(Calendar.MONTH)
                
                // Example: the earliest expense is in March of last year and the current month is
                // May, giving 12 + 2 = 14 and so 15 buckets from that March to now. An earliest
                // expense dated in the future makes this negative, and the minimum of 5 applies.
                val monthDiff = (currentYear - minYear) * 12 + (currentMonth - minMonth)
                monthsToLookBack = maxOf(5, monthDiff)
            }

            // Builds the buckets oldest first, ending with the current month.
            for (i in monthsToLookBack downTo 0) {
                // Reset to the current month start on each pass so the add() offsets do not pile
                // up across iterations.
                monthlyCal.timeInMillis = currentMonthStart
                monthlyCal.add(Calendar.MONTH, -i)
                val startMs = monthlyCal.timeInMillis
                monthlyCal.add(Calendar.MONTH, 1)
                // The end is the last millisecond of the month, so the inclusive range below never
                // counts an expense at the next month's start twice.
                monthlyCal.add(Calendar.MILLISECOND, -1)
                val endMs = monthlyCal.timeInMillis
                // Scans the whole filtered list for each month; expenses dated after the current
                // month fall into no bucket.
                val monthExpenses = filteredExpenses.filter { it.date in startMs..endMs }
                val monthTotal = monthExpenses.sumOf { it.amount }
                // Labels are formatted with Locale.US whatever the device locale.
                monthlyBreakdowns.add(
                    MonthlyBreakdown(
                        monthYear = DateFormatter.formatMonthYear(startMs, Locale.US),
                        timestamp = startMs,
                        totalAmount = monthTotal
                    )
                )
            }

            // Totals, counts and breakdowns all come from filteredExpenses, while budget, area and
            // currency come straight from settings without filtering.
            val scopedStats = DashboardStats(
                totalSpent = totalSpent,
                constructionSpent = totalConstructionSpent,
                landSpent = totalLandExp,
                totalInvestment = totalSpent,
                targetBudget = totalBudget,
                remainingBudget = remainingBudget,
                isOverBudget = isOverBudget,
                overBudgetAmount = budgetExceededBy,
                percentageSpent = percentageSpent,
                costPerSqm = spentPerSqm,
                targetCostPerSqm = budgetPerSqm,
                totalAreaSqm = settings.totalAreaSqm,
                expenseCount = filteredExpenses.size,
                categoryBreakdowns = categoryBreakdowns,
                monthlyBreakdowns = monthlyBreakdowns,
                currency = settings.currency
            )
            Triple(settings, filteredExpenses, scopedStats)
        }

    /**
     * Bundles the export flags and files so they enter the outer combine as a single flow.
     */
    private class GenState(
        val isGenPdf: Boolean,
        val pdfFile: File?,
        val isGenCsv: Boolean,
        val csvFile: File?
    )

    /**
     * Bundles the three messages so they enter the outer combine as a single flow.
     */
    private class MsgState(
        val pdfMsg: String?,
        val csvMsg: String?,
        val errorMsg: String?
    )

    /**
     * Nested combines group nine sources into two holders, so the outer combine takes four flows,
     * and a change in any source rebuilds ReportsUiState. WhileSubscribed(5000) keeps the upstream
     * running for five seconds after the last collector leaves, and value is the default
     * ReportsUiState() until the first combined value arrives.
     */
    val uiState: StateFlow<ReportsUiState> = combine(
        _calculatedStatsFlow,
        _reportScope,
        combine(
            _isGeneratingPdf,
            _generatedPdfFile,
            _isGeneratingCsv,
            _generatedCsvFile
        ) { isGenPdf, pdfFile, isGenCsv, csvFile ->
            GenState(isGenPdf, pdfFile, isGenCsv, csvFile)
        },
        combine(_pdfSuccessMessage, _csvSuccessMessage, _errorMessage) { pdfMsg, csvMsg, errorMsg ->
            MsgState(pdfMsg, csvMsg, errorMsg)
        }
    ) { calculated, scope, genState, msgState ->
        ReportsUiState(
        settings = calculated.first,
        reportScope = scope,
        scopedExpenses = calculated.second,
        scopedStats = calculated.third,
        isGeneratingPdf = genState.isGenPdf,
        generatedPdfFile = genState.pdfFile,
        pdfSuccessMessage = msgState.pdfMsg,
        isGeneratingCsv = genState.isGenCsv,
        generatedCsvFile = genState.csvFile,
        csvSuccessMessage = msgState.csvMsg,
        errorMessage = msgState.errorMsg
    )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = ReportsUiState()
    )

    /**
     * The new scope triggers recomputation through _reportScope; only the PDF output is reset, and
     * the CSV file and message stay.
     */
    fun onScopeChanged(scope: DateRangeFilter) {
        _reportScope.update { scope }
        _generatedPdfFile.update { null } // clear the generated PDF when scope changes
        _pdfSuccessMessage.update { null }
    }

    /**
     * Runs in viewModelScope, so clearing the ViewModel cancels the work. Reads uiState.value at
     * call time, which is the default ReportsUiState() if no combined value has been produced yet.
     */
    fun generatePdfReport(context: Context, onComplete: ((Intent) -> Unit)? = null) {
        viewModelScope.launch {
            _isGeneratingPdf.update { true }
            // All three messages are cleared first so that only this run's outcome is shown.
            _pdfSuccessMessage.update { null }
            _csvSuccessMessage.update { null }
            _errorMessage.update { null }

            try {
                val currentState = uiState.value
                // The scope label comes from string resources, while the success and error
                // messages below are fixed English strings.
                val scopeLabel = when (currentState.reportScope) {
                    DateRangeFilter.ALL -> context.getString(R.string.range_all)
                    DateRangeFilter.THIS_MONTH -> context.getString(R.string.range_this_month)
                    DateRangeFilter.LAST_30_DAYS -> context.getString(R.string.range_last_30)
                    DateRangeFilter.THIS_YEAR -> context.getString(R.string.range_this_year)
                }

                val file = pdfReportGenerator.generateReport(
                    settings = currentState.settings,
                    stats = currentState.scopedStats,
                    expenses = currentState.scopedExpenses,
                    dateRangeLabel = scopeLabel
                )

                _generatedPdfFile.update { file }
                _pdfSuccessMessage.update { "PDF Report Generated: ${file.name}" }

                val shareIntent = pdfReportGenerator.createShareIntent(file)
                // onComplete runs inside the try block, so an exception it throws is reported as a
                // PDF failure.
                onComplete?.invoke(shareIntent)
            } catch (e: Exception) {
                e.printStackTrace()
                _errorMessage.update { "Failed to generate PDF: ${e.localizedMessage}" }
            } finally {
                // finally resets the flag on success, failure and cancellation alike.
                _isGeneratingPdf.update { false }
            }
        }
    }

    fun generateCsvReport(context: Context, onComplete: ((Intent) -> Unit)? = null) {
        viewModelScope.launch {
            _isGeneratingCsv.update { true }
            _pdfSuccessMessage.update { null }
            _csvSuccessMessage.update { null }
            _errorMessage.update { null }

            try {
                // Only the scoped expense list and settings go to the CSV generator; the computed
                // stats are not exported.
                val currentState = uiState.value

                val file = csvReportGenerator.generateCsv(
                    settings = currentState.settings,
                    expenses = currentState.scopedExpenses
                )

                _generatedCsvFile.update { file }
                _csvSuccessMessage.update { "CSV Report Generated: ${file.name}" }

                val shareIntent = csvReportGenerator.createShareIntent(file)
                // Like the PDF path, an exception thrown by onComplete lands in the catch block
                // below.
                onComplete?.invoke(shareIntent)
            } catch (e: Exception) {
                e.printStackTrace()
                _errorMessage.update { "Failed to generate CSV: ${e.localizedMessage}" }
            } finally {
                _isGeneratingCsv.update { false }
            }
        }
    }

    /**
     * Builds a new share Intent from the latest PDF on every read and returns null when there is
     * no PDF or onScopeChanged has cleared it; CSV files are never covered here.
     */
    val shareIntent: Intent?
        get() {
            val file = _generatedPdfFile.value ?: return null
            return pdfReportGenerator.createShareIntent(file)
        }
}
