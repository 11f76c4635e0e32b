/*
 * Writes a project's expenses to a timestamped CSV file in app-private storage and builds a share
 * intent for that file. generateCsv runs on the IO dispatcher. It resolves header labels and
 * category titles through a context localized to the project's language code. It then writes a
 * UTF-8 BOM, one header row and one row per expense, newest first. Free-text fields pass through
 * escapeCsv, and the returned File is what createShareIntent turns into a FileProvider URI.
 */
package com.example.buildcost.export

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.example.buildcost.R
import com.example.buildcost.domain.model.Expense
import com.example.buildcost.domain.model.ProjectSettings
import com.example.buildcost.domain.util.DateFormatter
import com.example.buildcost.domain.util.LanguageManager
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CsvReportGenerator(private val context: Context) {

    /**
     * The caller suspends and receives the finished file, while all disk work runs on
     * Dispatchers.IO.
     */
    suspend fun generateCsv(settings: ProjectSettings, expenses: List<Expense>): File = withContext(Dispatchers.IO) {
        val localizedContext = LanguageManager.applyLanguage(context, settings.languageCode)
        val locale = LanguageManager.getLocaleFromCode(settings.languageCode)
        
        // Exports go under filesDir/reports, which is created on first use.
        val reportsDir = File(context.filesDir, "reports")
        if (!reportsDir.exists()) {
            reportsDir.mkdirs()
        }
        
        // The name changes with each millisecond of creation, so earlier exports stay on disk
        // beside new ones.
        val csvFileName = "BuildCost_Export_${System.currentTimeMillis()}.csv"
        val csvFile = File(reportsDir, csvFileName)
        
        FileOutputStream(csvFile).use { fos ->
            // Write the UTF-8 byte order mark
            fos.write(byteArrayOf(0xEF.toByte(), 0xBB.toByte(), 0xBF.toByte()))
            
            // The writer is opened only after the raw BOM bytes are written, so those bytes aren't
            // re-encoded; closing it flushes and closes fos too.
            OutputStreamWriter(fos, "UTF-8").use { writer ->
                // Write header
                val dateLabel = localizedContext.getString(R.string.date)
                val amountLabel = localizedContext.getString(R.string.amount)
                val currencyLabel = localizedContext.getString(R.string.currency_label)
                val categoryLabel = localizedContext.getString(R.string.category)
                val descLabel = localizedContext.getString(R.string.description)
                val locationLabel = localizedContext.getString(R.string.supplier_location)
                
                writer.write("$dateLabel,$amountLabel,$currencyLabel,$categoryLabel,$descLabel,$locationLabel\n")
                
                // Write rows, newest first
                expenses.sortedByDescending { it.date }.forEach { expense ->
                    val dateStr = DateFormatter.formatShort(expense.date, locale)
                    // Locale.US forces a dot decimal separator, so a locale comma can't split the
                    // field; 1234.5 becomes 1234.50.
                    val amountStr = String.format(Locale.US, "%.2f", expense.amount)
                    val currencyStr = settings.currency.symbol
                    val categoryStr = localizedContext.getString(expense.category.titleRes)
                    
                    // Escape strings with double quotes to keep CSV fields intact
                    val descStr = escapeCsv(expense.description)
                    val locationStr = escapeCsv(expense.supplierLocation)
                    
                    // Date, currency and category get their quotes here, description and location
                    // already carry quotes from escapeCsv, and the amount stays unquoted.
                    writer.write("\"$dateStr\",$amountStr,\"$currencyStr\",\"$categoryStr\",$descStr,$locationStr\n")
                }
            }
        }
        
        csvFile
    }

    /**
     * Wraps the value in double quotes and doubles any inner quote, so commas, quotes and line
     * breaks stay inside one field; say "hi" becomes "say ""hi""", and an empty value becomes two
     * quotes.
     */
    private fun escapeCsv(value: String): String {
        if (value.isEmpty()) return "\"\""
        val escaped = value.replace("\"", "\"\"")
        return "\"$escaped\""
    }

    /**
     * Expects a file from generateCsv. The URI uses the authority packageName.fileprovider, and
     * the read-grant flag lets the receiving app open it.
     */
    fun createShareIntent(csvFile: File): Intent {
        val uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            csvFile
        )

        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/csv"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_SUBJECT, "BuildCost Export")
            putExtra(Intent.EXTRA_TEXT, "Attached is the CSV export of expenses.")
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        return shareIntent
    }
}
