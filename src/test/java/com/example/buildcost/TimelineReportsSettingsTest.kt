/*
 * Runs the timeline, reports and settings view models against the seeded data and checks the files
 * they write or remove. Native graphics mode gives real bitmaps and canvases for the PDF report to
 * draw on. Each test waits on the view model's state through awaitValue, or on a completion
 * callback polled with waitUntil.
 */
package com.example.buildcost

import android.content.Intent
import com.example.buildcost.domain.model.CurrencyType
import com.example.buildcost.export.CsvReportGenerator
import com.example.buildcost.pdf.PdfReportGenerator
import com.example.buildcost.ui.ledger.DateRangeFilter
import com.example.buildcost.ui.reports.ReportsViewModel
import com.example.buildcost.ui.settings.SettingsViewModel
import com.example.buildcost.ui.timeline.ProgressTimelineViewModel
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TimelineReportsSettingsTest {
    @Test
    fun timelineAddsAPhotoCopyAndDeletesItWithItsFile() {
        waitForSeeding()
        val viewModel = ProgressTimelineViewModel(app.progressPhotoRepository, app.progressPhotoStorageManager)
        viewModel.addPhoto(pickedImage(), "Walls up", 1_786_000_000_000L)
        // single() also requires exactly one photo, so the timeline starts with no seeded photos.
        val photo = viewModel.photos.awaitValue { it.isNotEmpty() }.single()
        assertEquals("Walls up", photo.note)
        // The note is kept, and the photo is a copy under the app's files directory rather than
        // the picked cache file.
        assertTrue(photo.photoUri.startsWith(app.filesDir.absolutePath))
        assertTrue(File(photo.photoUri).exists())

        // Deleting the photo also removes its copied file.
        viewModel.deletePhoto(photo)
        viewModel.photos.awaitValue { it.isEmpty() }
        assertFalse(File(photo.photoUri).exists())
    }

    @Test
    fun reportsScopeTheSummaryAndWriteCsvAndPdf() {
        waitForSeeding()
        val viewModel = ReportsViewModel(app.expenseRepository, PdfReportGenerator(app), CsvReportGenerator(app))
        // Before any scope change, the report scope covers all sixteen seeded expenses.
        var state = viewModel.uiState.awaitValue { it.scopedExpenses.size == 16 }
        assertEquals(39_921.9, state.scopedStats.totalSpent, 0.001)

        var csvIntent: Intent? = null
        viewModel.generateCsvReport(app) { csvIntent = it }
        state = viewModel.uiState.awaitValue { it.generatedCsvFile != null }
        assertNotNull(csvIntent)
        // The file has seventeen non-blank lines: sixteen expense rows and one further line.
        assertEquals(17, state.generatedCsvFile!!.readLines().count { it.isNotBlank() })

        var pdfIntent: Intent? = null
        viewModel.generatePdfReport(app) { pdfIntent = it }
        // Waits for either outcome, so a failed PDF shows up as a message in the assertion below
        // rather than as a timeout.
        state = viewModel.uiState.awaitValue { it.generatedPdfFile != null || it.errorMessage != null }
        assertEquals(null, state.errorMessage)
        assertNotNull(pdfIntent)
        val pdf = state.generatedPdfFile!!.readBytes().decodeToString()
        // The trailing space in "/Type /Page " matches a page object but not the "/Type /Pages"
        // tree.
        assertTrue(pdf.startsWith("%PDF-") && pdf.contains("/Type /Page "))

        viewModel.onScopeChanged(DateRangeFilter.THIS_MONTH)
        state = viewModel.uiState.awaitValue { it.reportScope == DateRangeFilter.THIS_MONTH }
        // Changing the scope discards the PDF generated for the previous scope.
        assertEquals(null, state.generatedPdfFile)
    }

    @Test
    fun settingsSaveParametersAndConvertTheCurrency() {
        waitForSeeding()
        val viewModel = SettingsViewModel(app.expenseRepository)
        viewModel.saveProjectParameters("Villa", "Novi Sad", 200.0, 100_000.0, CurrencyType.EUR)
        viewModel.projectSettings.awaitValue { it.projectName == "Villa" && it.totalAreaSqm == 200.0 }

        var converted = false
        // Worked with the custom rate of 100: budget 100,000 × 100 = 10,000,000 and expenses
        // 39,921.9 × 100 = 3,992,190, so the expense amounts are converted as well.
        viewModel.convertProjectCurrency(CurrencyType.EUR, CurrencyType.RSD, 100.0, true) { converted = true }
        waitUntil { converted }
        val settings = viewModel.projectSettings.awaitValue { it.currency == CurrencyType.RSD }
        assertEquals(10_000_000.0, settings.totalBudget, 0.001)
        assertEquals(3_992_190.0, blocking { app.expenseRepository.getAllExpenses() }.sumOf { it.amount }, 0.01)

        // updateCurrency only changes the label. The budget and the expense total keep their
        // numbers.
        viewModel.updateCurrency(CurrencyType.USD)
        viewModel.projectSettings.awaitValue { it.currency == CurrencyType.USD && it.totalBudget == 10_000_000.0 }
        assertEquals(3_992_190.0, blocking { app.expenseRepository.getAllExpenses() }.sumOf { it.amount }, 0.01)

        // Without a custom rate the default rate of the pair applies.
        converted = false
        // With a null rate, the amounts are multiplied by CurrencyExchange's default rate for the
        // pair.
        viewModel.convertProjectCurrency(CurrencyType.USD, CurrencyType.EUR, null, true) { converted = true }
        waitUntil { converted }
        val rate = com.example.buildcost.domain.util.CurrencyExchange.getDefaultRate(CurrencyType.USD, CurrencyType.EUR)
        assertEquals(3_992_190.0 * rate, blocking { app.expenseRepository.getAllExpenses() }.sumOf { it.amount }, 0.01)

        viewModel.updateThemeMode("light")
        viewModel.updateLanguage("el")
        viewModel.projectSettings.awaitValue { it.themeMode == "light" && it.languageCode == "el" }
    }

    @Test
    fun clearingAllDataRemovesExpensesAndReceipts() {
        waitForSeeding()
        val receipt = app.receiptStorageManager.saveImageFromUri(pickedImage())!!
        var cleared = false
        // The receipt belongs to no expense, yet clearing all data still deletes its file.
        SettingsViewModel(app.expenseRepository).clearAllData { cleared = true }
        waitUntil { cleared }
        assertTrue(blocking { app.expenseRepository.getAllExpenses() }.isEmpty())
        assertFalse(File(receipt).exists())
    }
}
