/*
 * Immutable snapshot of the reports screen's state: project settings, a date scope with its
 * expenses and stats, and parallel in-progress, file and message fields for PDF and CSV export
 * plus one shared error message.
 */
package com.example.buildcost.ui.reports

import com.example.buildcost.domain.model.DashboardStats
import com.example.buildcost.domain.model.Expense
import com.example.buildcost.domain.model.ProjectSettings
import com.example.buildcost.ui.ledger.DateRangeFilter
import java.io.File

/**
 * Every field has a default, so ReportsUiState() starts with the ALL scope, empty data, no export
 * running and no files or messages; because all fields are val, changes go through the data class
 * copy.
 */
data class ReportsUiState(
    val settings: ProjectSettings = ProjectSettings(),
    val reportScope: DateRangeFilter = DateRangeFilter.ALL,
    val scopedExpenses: List<Expense> = emptyList(),
    val scopedStats: DashboardStats = DashboardStats(),
    val isGeneratingPdf: Boolean = false,
    val generatedPdfFile: File? = null,
    val pdfSuccessMessage: String? = null,
    val isGeneratingCsv: Boolean = false,
    val generatedCsvFile: File? = null,
    val csvSuccessMessage: String? = null,
    val errorMessage: String? = null
)
