/*
 * Renders a multi-page A4 PDF cost report for a construction project, writes it to app-private
 * storage and builds a share intent for the result. generateReport drives the flow: it opens the
 * first page, then stacks the header, executive summary, category bars, monthly bar chart and
 * ledger title, and then draws one row per expense. When the next row would reach the footer band,
 * it starts a new page with a compact header and a repeated column header. Each draw helper takes
 * the current y in points and returns where the next block starts, so the call order sets the
 * layout. One Paint is shared and mutated by every helper, and each helper resets textAlign to
 * LEFT after drawing right- or center-aligned text.
 */
package com.example.buildcost.pdf

import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import androidx.core.content.FileProvider
import com.example.buildcost.R
import com.example.buildcost.domain.model.DashboardStats
import com.example.buildcost.domain.model.Expense
import com.example.buildcost.domain.model.ProjectSettings
import com.example.buildcost.domain.util.CurrencyFormatter
import com.example.buildcost.domain.util.DateFormatter
import com.example.buildcost.domain.util.LanguageManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.util.Locale

class PdfReportGenerator(private val context: Context) {

    private val pageWidth = 595 // A4 points standard width
    private val pageHeight = 842 // A4 points standard height
    /**
     * Shared inset on all sides: left text starts at x 36, right-aligned text ends at 595 - 36 =
     * 559, and the footer is placed relative to pageHeight - margin.
     */
    private val margin = 36f

    /**
     * Returns the written file and runs on Dispatchers.IO, so drawing and the file write stay off
     * the caller's thread. Each startPage is paired with finishPage before the next startPage, and
     * writeTo runs only after the last finishPage.
     */
    suspend fun generateReport(
        settings: ProjectSettings,
        stats: DashboardStats,
        expenses: List<Expense>,
        dateRangeLabel: String
    ): File = withContext(Dispatchers.IO) {
        // All visible labels are read from ctx, the context returned for settings.languageCode,
        // and locale drives date formatting; the original context is kept for filesDir and the
        // file provider.
        val ctx = LanguageManager.applyLanguage(context, settings.languageCode)
        val locale = LanguageManager.getLocaleFromCode(settings.languageCode)
        val pdfDocument = PdfDocument()
        // The document is closed in finally, so a failed drawing step or write still releases it.
        try {
            // Reports are kept in filesDir/reports, and the directory is created on first use.
            val reportsDir = File(context.filesDir, "reports")
            if (!reportsDir.exists()) {
                reportsDir.mkdirs()
            }

            // Each call writes a new file named by the current time in milliseconds, so earlier
            // reports stay in the directory.
            val fileName = "BuildCost_Report_${System.currentTimeMillis()}.pdf"
            val pdfFile = File(reportsDir, fileName)

            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            var pageNumber = 1
            var pageInfo = PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNumber).create()
            var page = pdfDocument.startPage(pageInfo)
            var canvas: Canvas = page.canvas
            // yPosition is the running text baseline in points from the page top; the header call
            // below immediately replaces this value.
            var yPosition = margin

            // Draw first page header
            yPosition = drawHeader(ctx, locale, canvas, paint, settings, dateRangeLabel)
        
            // Draw Executive Summary Analysis Block
            yPosition = drawExecutiveSummary(ctx, canvas, paint, settings, stats, yPosition)
        
            // Draw Category Distribution breakdown chart
            yPosition = drawCategoryBreakdown(ctx, canvas, paint, stats, yPosition)
        
            // Draw Monthly Timeline block
            yPosition = drawMonthlyBreakdown(ctx, locale, canvas, paint, stats, yPosition)

            // Draw expense ledger table header
            yPosition += 16f
            paint.color = Color.rgb(15, 23, 42)
            paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            paint.textSize = 13f
            // The expense count is passed as a format argument to the string resource.
            canvas.drawText(ctx.getString(R.string.pdf_itemized_ledger, expenses.size), margin, yPosition, paint)
            yPosition += 8f
        
            // The column header returns y 22 points below where it started, and rows begin there.
            yPosition = drawLedgerTableHeader(ctx, canvas, paint, yPosition)

            // rowHeight is only the space reserved by the page-break test below; drawLedgerRow itself
            // advances y by 19.
            val rowHeight = 22f
            // Newest expenses come first; sortedByDescending returns a new list and leaves the input
            // untouched.
            val expensesSorted = expenses.sortedByDescending { it.date }

            // With pageHeight 842 the limit is 797, so a new page starts once yPosition exceeds 775,
            // keeping rows clear of the footer line at 802 and its text at 816.
            for (expense in expensesSorted) {
                // Page Break calculation: if row would overflow page height, draw footer and begin next page
                if (yPosition + rowHeight > pageHeight - 45f) {
                    // totalPages is 0 here because the total is unknown until the loop ends, so
                    // intermediate pages show the page-number-only string.
                    drawFooter(ctx, canvas, paint, pageNumber, 0) // per-page footer
                    pdfDocument.finishPage(page)
                
                    pageNumber++
                    pageInfo = PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNumber).create()
                    page = pdfDocument.startPage(pageInfo)
                    canvas = page.canvas
                    yPosition = margin
                    // Continuation pages skip the summary blocks. The compact header returns 66 and
                    // the column header adds 22, so rows on later pages begin at y 88.
                    yPosition = drawSubsequentHeader(ctx, canvas, paint, settings)
                    yPosition = drawLedgerTableHeader(ctx, canvas, paint, yPosition)
                }

                yPosition = drawLedgerRow(ctx, locale, canvas, paint, expense, settings, yPosition)
            }

            // Draw final page footer
            drawFooter(ctx, canvas, paint, pageNumber, pageNumber)
            // The last page receives pageNumber as its total, so it is the only page showing the "x of
            // y" form.
            pdfDocument.finishPage(page)

            // use closes the stream even if writeTo throws.
            FileOutputStream(pdfFile).use { out ->
                pdfDocument.writeTo(out)
            }

            return@withContext pdfFile
        } finally {
            pdfDocument.close()
        }
    }

    /**
     * Starting from y 50, draws the title at 50, the project line at 65 and the divider at 77,
     * then returns 91 as the summary box top. The scope and generation time sit right-aligned at
     * fixed baselines 46 and 58, independent of y.
     */
    private fun drawHeader(
        ctx: Context,
        locale: Locale,
        canvas: Canvas,
        paint: Paint,
        settings: ProjectSettings,
        dateRangeLabel: String
    ): Float {
        var y = margin + 14f
        
        // Brand accent stripe
        paint.color = Color.rgb(16, 185, 129) // Emerald 500
        // The stripe is four points wide at the left margin and runs from y 30 to 74, that is from
        // margin - 6 to the title baseline + 24.
        canvas.drawRect(margin, margin - 6f, margin + 4f, y + 24f, paint)

        paint.color = Color.rgb(15, 23, 42) // Slate 900
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        paint.textSize = 18f
        canvas.drawText(ctx.getString(R.string.pdf_financial_report), margin + 12f, y, paint)
        
        y += 15f
        paint.color = Color.rgb(71, 85, 105) // Slate 600
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
        paint.textSize = 10f
        
        // The location is appended after a bullet only when it is not blank, so a project without
        // a location shows just its name.
        val projectInfo = buildString {
            append(settings.projectName)
            if (settings.propertyLocation.isNotBlank()) {
                append(" • ").append(settings.propertyLocation)
            }
        }
        canvas.drawText(projectInfo, margin + 12f, y, paint)

        // Report formatting right side
        val curDate = DateFormatter.formatDateTime(System.currentTimeMillis(), locale)
        paint.textAlign = Paint.Align.RIGHT
        paint.textSize = 8.5f
        paint.color = Color.rgb(100, 116, 139) // Slate 500
        canvas.drawText(ctx.getString(R.string.pdf_scope, dateRangeLabel), pageWidth - margin, margin + 10f, paint)
        canvas.drawText(ctx.getString(R.string.pdf_generated, curDate), pageWidth - margin, margin + 22f, paint)
        paint.textAlign = Paint.Align.LEFT

        y += 12f
        paint.color = Color.rgb(226, 232, 240) // Slate 200
        // strokeWidth stays on the shared Paint and applies to later lines drawn without setting
        // it.
        paint.strokeWidth = 1f
        canvas.drawLine(margin, y, pageWidth - margin, y, paint)

        return y + 14f
    }

    /**
     * Draws the project subtitle on the left and the continued label on the right, both on
     * baseline 46, with a divider at 54, and returns 66. The divider uses whatever strokeWidth the
     * Paint holds, which after a page break is the footer's 0.75.
     */
    private fun drawSubsequentHeader(
        ctx: Context,
        canvas: Canvas,
        paint: Paint,
        settings: ProjectSettings
    ): Float {
        var y = margin + 10f
        paint.color = Color.rgb(100, 116, 139)
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
        paint.textSize = 9f
        canvas.drawText(ctx.getString(R.string.pdf_header_subtitle, settings.projectName), margin, y, paint)
        paint.textAlign = Paint.Align.RIGHT
        canvas.drawText(ctx.getString(R.string.pdf_ledger_continued), pageWidth - margin, y, paint)
        paint.textAlign = Paint.Align.LEFT

        y += 8f
        paint.color = Color.rgb(226, 232, 240)
        canvas.drawLine(margin, y, pageWidth - margin, y, paint)
        return y + 12f
    }

    /**
     * Draws a rounded box 523 points wide and 90 high, split into four columns of 130.75, each
     * with two label/value pairs. Labels sit at startY + 22 and + 56 and values at + 40 and + 72.
     * Returns startY + 104, so a first-page start of 91 gives 195.
     */
    private fun drawExecutiveSummary(
        ctx: Context,
        canvas: Canvas,
        paint: Paint,
        settings: ProjectSettings,
        stats: DashboardStats,
        startY: Float
    ): Float {
        val summaryWidth = pageWidth - (margin * 2)
        val summaryHeight = 90f
        
        val rect = RectF(margin, startY, margin + summaryWidth, startY + summaryHeight)
        paint.color = Color.rgb(248, 250, 252) // Slate 50
        // The box is filled first and then stroked with the same rect, so the border lies on top.
        // Style goes back to FILL because later helpers draw filled shapes without setting it.
        paint.style = Paint.Style.FILL
        canvas.drawRoundRect(rect, 8f, 8f, paint)
        
        paint.color = Color.rgb(226, 232, 240)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 1f
        canvas.drawRoundRect(rect, 8f, 8f, paint)
        paint.style = Paint.Style.FILL

        // Draw 4-column summary layout
        val colWidth = summaryWidth / 4f
        val rowY1 = startY + 22f
        val rowY2 = rowY1 + 18f
        val rowY3 = rowY2 + 16f
        val rowY4 = rowY3 + 16f

        // Column 1: Budget Target & Area
        drawSummaryStat(canvas, paint, ctx.getString(R.string.target_budget).uppercase(), CurrencyFormatter.format(stats.targetBudget, stats.currency, false), margin + 12f, rowY1, rowY2)
        // The area is formatted to one decimal with String.format's default locale, not the report
        // locale.
        drawSummaryStat(canvas, paint, ctx.getString(R.string.pdf_total_area_short).uppercase(), "%.1f m²".format(settings.totalAreaSqm), margin + 12f, rowY3, rowY4)

        // Column 2: Calculated Actual Spent
        val spentColor = if (stats.isOverBudget) Color.rgb(220, 38, 38) else Color.rgb(15, 23, 42)
        // When over budget, the spent value takes the warning color; otherwise it uses the default
        // value color.
        drawSummaryStat(canvas, paint, ctx.getString(R.string.total_spent).uppercase(), CurrencyFormatter.format(stats.totalSpent, stats.currency, false), margin + colWidth + 6f, rowY1, rowY2, spentColor)
        drawSummaryStat(canvas, paint, ctx.getString(R.string.cost_per_sqm).uppercase(), CurrencyFormatter.formatCostPerSqm(stats.costPerSqm, stats.currency), margin + colWidth + 6f, rowY3, rowY4)

        // Column 3: Remaining / Over Budget Amounts
        val remColor = if (stats.isOverBudget) Color.rgb(220, 38, 38) else Color.rgb(16, 185, 129)
        val remLabel = if (stats.isOverBudget) ctx.getString(R.string.pdf_over_budget_by) else ctx.getString(R.string.remaining_budget)
        // When over budget, this column shows overBudgetAmount with a leading plus sign instead of
        // remainingBudget, under a different label.
        val remAmount = if (stats.isOverBudget) "+${CurrencyFormatter.format(stats.overBudgetAmount, stats.currency, false)}" else CurrencyFormatter.format(stats.remainingBudget, stats.currency, false)
        drawSummaryStat(canvas, paint, remLabel.uppercase(), remAmount, margin + (2 * colWidth) + 6f, rowY1, rowY2, remColor)
        drawSummaryStat(canvas, paint, ctx.getString(R.string.target_cost_per_sqm).uppercase(), CurrencyFormatter.formatCostPerSqm(stats.targetCostPerSqm, stats.currency), margin + (2 * colWidth) + 6f, rowY3, rowY4)

        // Column 4: Utilization Percent & Count
        val pctColor = when {
            // Values above 100 take the first color, 80 up to and including 100 the second, and
            // lower values the third, so exactly 100.0 and exactly 80.0 both get the middle color.
            stats.percentageSpent > 100.0 -> Color.rgb(220, 38, 38)
            stats.percentageSpent >= 80.0 -> Color.rgb(217, 119, 6)
            else -> Color.rgb(16, 185, 129)
        }
        drawSummaryStat(canvas, paint, ctx.getString(R.string.pdf_budget_utilized).uppercase(), "%.1f%%".format(stats.percentageSpent), margin + (3 * colWidth) + 6f, rowY1, rowY2, pctColor)
        drawSummaryStat(canvas, paint, ctx.getString(R.string.pdf_total_expenses_short).uppercase(), ctx.getString(R.string.pdf_entries_count, stats.expenseCount), margin + (3 * colWidth) + 6f, rowY3, rowY4)

        return startY + summaryHeight + 14f
    }

    /**
     * Draws a small bold label and a larger bold value at the same x, on baselines chosen by the
     * caller. The label color is fixed; only the value color varies by caller.
     */
    private fun drawSummaryStat(
        canvas: Canvas,
        paint: Paint,
        label: String,
        value: String,
        x: Float,
        labelY: Float,
        valueY: Float,
        valueColor: Int = Color.rgb(15, 23, 42)
    ) {
        paint.color = Color.rgb(100, 116, 139) // Slate 500
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        paint.textSize = 7.5f
        canvas.drawText(label, x, labelY, paint)

        paint.color = valueColor
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        paint.textSize = 11.5f
        canvas.drawText(value, x, valueY, paint)
    }

    /**
     * Draws a title, then one 16-point row per category with a label, a 140-point track starting
     * at x 206, and a right-aligned amount and percentage. Returns the y after the rows plus 6.
     * With no categories it prints a placeholder and returns the title y + 32.
     */
    private fun drawCategoryBreakdown(
        ctx: Context,
        canvas: Canvas,
        paint: Paint,
        stats: DashboardStats,
        startY: Float
    ): Float {
        var y = startY
        paint.color = Color.rgb(15, 23, 42)
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        paint.textSize = 12f
        canvas.drawText(ctx.getString(R.string.category_breakdown), margin, y, paint)
        y += 12f

        if (stats.categoryBreakdowns.isEmpty()) {
            paint.color = Color.rgb(148, 163, 184)
            paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
            paint.textSize = 9.5f
            canvas.drawText(ctx.getString(R.string.pdf_no_category_data), margin, y + 10f, paint)
            return y + 20f
        }

        val barHeight = 8f
        val barMaxWidth = 140f
        val rowItemHeight = 16f

        // Only the first six entries, in the order stats supplies them, are drawn; the rest are
        // left out with no remainder row.
        val categoriesToRender = stats.categoryBreakdowns.take(6) // at most 6 categories
        for (item in categoriesToRender) {
            // Category Label
            paint.color = Color.rgb(51, 65, 85)
            paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
            paint.textSize = 8.5f
            val catLabel = ctx.getString(item.category.titleRes) + " (${item.count})"
            // Labels longer than 28 characters keep their first 26 plus an ellipsis, 27 characters
            // in all.
            val truncatedLabel = if (catLabel.length > 28) catLabel.substring(0, 26) + "…" else catLabel
            canvas.drawText(truncatedLabel, margin, y + 10f, paint)

            // Bar visual frame
            val barX = margin + 170f
            val barY = y + 3f
            paint.color = Color.rgb(241, 245, 249) // Slate 100 track background
            canvas.drawRoundRect(RectF(barX, barY, barX + barMaxWidth, barY + barHeight), 4f, 4f, paint)

            // Filled value width
            val fillWidth = (barMaxWidth * (item.percentageOfTotal / 100.0)).toFloat().coerceIn(4f, barMaxWidth)
            paint.color = Color.rgb(14, 165, 233) // Sky 500
            canvas.drawRoundRect(RectF(barX, barY, barX + fillWidth, barY + barHeight), 4f, 4f, paint)

            // Value stats text
            paint.color = Color.rgb(15, 23, 42)
            paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            paint.textAlign = Paint.Align.RIGHT
            val valStr = CurrencyFormatter.format(item.totalAmount, stats.currency, false)
            // Uses default-locale number formatting, like the area value.
            val percentStr = "%.1f".format(item.percentageOfTotal) + "%"
            canvas.drawText("$valStr  ($percentStr)", pageWidth - margin, y + 10f, paint)
            paint.textAlign = Paint.Align.LEFT

            y += rowItemHeight
        }

        return y + 6f
    }

    /**
     * Draws one bar per month across the 523-point width with a 90-point chart area, with compact
     * amounts above the bars and short labels below. Returns startY unchanged when there are no
     * months; otherwise returns startY + 142, which is 16 + 16 + 90 + 20.
     */
    private fun drawMonthlyBreakdown(
        ctx: Context,
        locale: Locale,
        canvas: Canvas,
        paint: Paint,
        stats: DashboardStats,
        startY: Float
    ): Float {
        if (stats.monthlyBreakdowns.isEmpty()) return startY

        var y = startY + 16f
        paint.color = Color.rgb(15, 23, 42)
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        paint.textSize = 12f
        canvas.drawText(ctx.getString(R.string.pdf_monthly_spending), margin, y, paint)
        y += 16f

        val chartHeight = 90f
        val chartWidth = pageWidth - (margin * 2)
        val maxSpent = stats.monthlyBreakdowns.maxOfOrNull { it.totalAmount } ?: 0.0
        // Scaling to 110 percent of the largest month leaves room for the amount text, making the
        // tallest bar about 81.8 of 90 points. When no month is above zero, 100 is used so the
        // division stays defined.
        val scaleMax = if (maxSpent > 0.0) maxSpent * 1.1 else 100.0

        val barGap = 16f
        // Bars share the width left after the 16-point gaps: six months give (523 - 80) / 6 ≈ 73.8
        // points each, and a single month gets the full 523.
        val barTotalWidth = (chartWidth - (barGap * (stats.monthlyBreakdowns.size - 1))) / stats.monthlyBreakdowns.size

        val baseY = y + chartHeight

        for (i in stats.monthlyBreakdowns.indices) {
            val bp = stats.monthlyBreakdowns[i]
            val bx = margin + i * (barTotalWidth + barGap)
            
            val h = if (scaleMax > 0) (chartHeight * (bp.totalAmount / scaleMax)).toFloat() else 0f
            // Bars are at least 2 points tall, so a zero month still shows a stub, drawn in the
            // neutral color.
            val topH = baseY - maxOf(2f, h)

            // Chart fill tone
            paint.color = if (bp.totalAmount > 0) Color.rgb(16, 185, 129) else Color.rgb(226, 232, 240) // Emerald or light gray empty
            canvas.drawRoundRect(RectF(bx, topH, bx + barTotalWidth, baseY), 2f, 2f, paint)

            // Bar amount text top
            if (bp.totalAmount > 0) {
                val amtStr = CurrencyFormatter.formatCompact(bp.totalAmount, stats.currency)
                paint.color = Color.rgb(71, 85, 105)
                paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
                paint.textSize = 7.5f
                paint.textAlign = Paint.Align.CENTER
                canvas.drawText(amtStr, bx + barTotalWidth / 2f, topH - 4f, paint)
                paint.textAlign = Paint.Align.LEFT
            }

            // Bottom month label
            val monthNameLong = DateFormatter.formatMonthYear(bp.timestamp, locale)
            // Short label like "May 26"
            val pieces = monthNameLong.split(" ")
            // A label with at least two space-separated pieces becomes the first piece plus the
            // last two characters of the second; otherwise the full formatted text is used.
            val monthLabel = if (pieces.size >= 2) {
                "${pieces[0]} ${pieces[1].takeLast(2)}"
            } else monthNameLong

            paint.color = Color.rgb(100, 116, 139)
            // The typeface is not set here, so the label uses whatever the amount text or earlier
            // drawing left on the Paint.
            paint.textSize = 8f
            paint.textAlign = Paint.Align.CENTER
            canvas.drawText(monthLabel, bx + barTotalWidth / 2f, baseY + 12f, paint)
            paint.textAlign = Paint.Align.LEFT
        }

        return baseY + 20f
    }

    /**
     * Draws a shaded stripe from startY to startY + 18 with column titles on baseline startY + 12,
     * and returns startY + 22. The x offsets 6, 70, 175 and 345 from the margin, plus the
     * right-aligned amount at 553, match those used in drawLedgerRow.
     */
    private fun drawLedgerTableHeader(ctx: Context, canvas: Canvas, paint: Paint, startY: Float): Float {
        var y = startY + 12f
        
        // Background stripe
        paint.color = Color.rgb(241, 245, 249)
        canvas.drawRect(margin, startY, pageWidth - margin, y + 6f, paint)

        paint.color = Color.rgb(71, 85, 105)
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        paint.textSize = 8.5f
        
        canvas.drawText(ctx.getString(R.string.pdf_col_date), margin + 6f, y, paint)
        canvas.drawText(ctx.getString(R.string.pdf_col_category), margin + 70f, y, paint)
        canvas.drawText(ctx.getString(R.string.pdf_col_description), margin + 175f, y, paint)
        canvas.drawText(ctx.getString(R.string.pdf_col_supplier), margin + 345f, y, paint)
        
        paint.textAlign = Paint.Align.RIGHT
        canvas.drawText(ctx.getString(R.string.pdf_col_amount), pageWidth - margin - 6f, y, paint)
        paint.textAlign = Paint.Align.LEFT

        return y + 10f
    }

    /**
     * Draws one expense on baseline startY + 10 with a separator at startY + 18, and returns
     * startY + 19. Columns are cut by character count, not measured width: categories over 18
     * become 16 plus an ellipsis, descriptions over 32 become 30, and suppliers over 20 become 18.
     */
    private fun drawLedgerRow(
        ctx: Context,
        locale: Locale,
        canvas: Canvas,
        paint: Paint,
        expense: Expense,
        settings: ProjectSettings,
        startY: Float
    ): Float {
        var y = startY + 10f

        paint.color = Color.rgb(71, 85, 105)
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
        paint.textSize = 8f

        // 1. Date
        val dateStr = DateFormatter.formatShort(expense.date, locale)
        canvas.drawText(dateStr, margin + 6f, y, paint)

        // 2. Category Name
        paint.color = Color.rgb(15, 23, 42)
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        val typeTitle = ctx.getString(expense.category.titleRes)
        val typeTrunc = if (typeTitle.length > 18) typeTitle.substring(0, 16) + "…" else typeTitle
        canvas.drawText(typeTrunc, margin + 70f, y, paint)

        // 3. Description
        paint.color = Color.rgb(51, 65, 85)
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
        val descTrunc = if (expense.description.length > 32) expense.description.substring(0, 30) + "…" else expense.description
        canvas.drawText(descTrunc, margin + 175f, y, paint)

        // 4. Supplier location
        val supLoc = expense.supplierLocation.let { if (it.length > 20) it.substring(0, 18) + "…" else it }
        paint.color = Color.rgb(100, 116, 139)
        // A blank supplier location prints a dash, so the column never appears empty.
        canvas.drawText(if (supLoc.isNotBlank()) supLoc else "—", margin + 345f, y, paint)

        // 5. Amount
        paint.color = Color.rgb(15, 23, 42)
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        paint.textAlign = Paint.Align.RIGHT
        // Row amounts use settings.currency, while the summary blocks use stats.currency.
        canvas.drawText(CurrencyFormatter.format(expense.amount, settings.currency, true), pageWidth - margin - 6f, y, paint)
        paint.textAlign = Paint.Align.LEFT

        // Draw bottom boundary line
        paint.color = Color.rgb(241, 245, 249)
        paint.strokeWidth = 0.75f
        canvas.drawLine(margin, startY + 18f, pageWidth - margin, startY + 18f, paint)

        return startY + 19f
    }

    /**
     * Draws a divider at y 802 and the footer text at 816 in the bottom margin band. A totalPages
     * above 0 selects the "page x of y" string; 0 selects the page-number-only string.
     */
    private fun drawFooter(ctx: Context, canvas: Canvas, paint: Paint, pageNumber: Int, totalPages: Int) {
        val footerY = pageHeight - margin + 10f
        paint.color = Color.rgb(226, 232, 240)
        paint.strokeWidth = 0.75f
        canvas.drawLine(margin, footerY - 14f, pageWidth - margin, footerY - 14f, paint)

        paint.color = Color.rgb(148, 163, 184) // Slate 400
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
        paint.textSize = 8f
        canvas.drawText(ctx.getString(R.string.pdf_footer_text), margin, footerY, paint)

        paint.textAlign = Paint.Align.RIGHT
        val text = if (totalPages > 0) ctx.getString(R.string.page_x_of_y, pageNumber, totalPages) else ctx.getString(R.string.pdf_page_x, pageNumber)
        canvas.drawText(text, pageWidth - margin, footerY, paint)
        paint.textAlign = Paint.Align.LEFT
    }

    // Prepare share intent to send PDF file
    fun createShareIntent(pdfFile: File): Intent {
        // FileProvider.getUriForFile needs a provider registered under this authority whose paths
        // cover filesDir/reports; otherwise it throws IllegalArgumentException.
        val authority = "${context.packageName}.fileprovider"
        val uri = FileProvider.getUriForFile(context, authority, pdfFile)
        
        return Intent(Intent.ACTION_SEND).apply {
            type = "application/pdf"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_SUBJECT, "BuildCost Construction Financial Report")
            putExtra(Intent.EXTRA_TEXT, "Attached is the latest house construction financial report.")
            // The read grant lets the receiving app open the content URI. The subject and body are
            // fixed English strings, not taken from the language context.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }
}
