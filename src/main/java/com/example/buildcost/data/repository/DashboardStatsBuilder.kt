/*
 * Turns a project's expenses and settings into dashboard figures. These are overall, land and
 * construction totals, plus budget use and per-square-metre values measured against construction
 * spending only. It also builds a category split sorted by amount and monthly totals running from
 * the month of the earliest expense, or at least five months back, up to the current month. Month
 * boundaries use the default Calendar's time zone and the current clock.
 */
package com.example.buildcost.data.repository

import com.example.buildcost.domain.model.CategoryBreakdown
import com.example.buildcost.domain.model.DashboardStats
import com.example.buildcost.domain.model.Expense
import com.example.buildcost.domain.model.ExpenseCategory
import com.example.buildcost.domain.model.MonthlyBreakdown
import com.example.buildcost.domain.model.ProjectSettings
import com.example.buildcost.domain.util.DateFormatter
import java.util.Calendar
import java.util.Locale

fun buildDashboardStats(expenses: List<Expense>, settings: ProjectSettings): DashboardStats {
    val totalOverallSpent = expenses.sumOf { it.amount }
    
    // Calculate land vs construction separately for stats
    val landExpenses = expenses.filter { it.category == ExpenseCategory.LAND_PURCHASE }.sumOf { it.amount }
    // Land purchases are excluded so budget figures cover building costs only; for example, 120000
    // spent with 30000 on land gives 90000.
    val constructionOnlySpent = totalOverallSpent - landExpenses
    
    val totalBudget = settings.totalBudget
    // Goes negative once spending exceeds the budget, while overAmount then holds the positive
    // excess.
    val remaining = totalBudget - constructionOnlySpent
    val isOver = constructionOnlySpent > totalBudget
    val overAmount = if (isOver) constructionOnlySpent - totalBudget else 0.0
    // Guards against division by zero; a budget of 200000 with 90000 spent gives 45.0.
    val percent = if (totalBudget > 0.0) (constructionOnlySpent / totalBudget) * 100.0 else 0.0
    val spentPerSqm = if (settings.totalAreaSqm > 0.0) constructionOnlySpent / settings.totalAreaSqm else 0.0
    val budgetPerSqm = if (settings.totalAreaSqm > 0.0) totalBudget / settings.totalAreaSqm else 0.0

    // Breakdown by category, in enum order, only for categories with expenses
    val categoryGroups = expenses.groupBy { it.category }
    // Walking the enum entries instead of the groups keeps the pre-sort order in enum order, and
    // the stable descending sort leaves tied totals in that order.
    val categoryBreakdowns = ExpenseCategory.entries
        .mapNotNull { category ->
            val list = categoryGroups[category]
            if (list.isNullOrEmpty()) {
                null
            } else {
                val total = list.sumOf { it.amount }
                // Category shares are taken of the overall total including land, unlike the budget
                // percentage above.
                val p = if (totalOverallSpent > 0.0) (total / totalOverallSpent) * 100.0 else 0.0
                CategoryBreakdown(
                    category = category,
                    totalAmount = total,
                    count = list.size,
                    percentageOfTotal = p
                )
            }
        }
        .sortedByDescending { it.totalAmount }

    // Monthly breakdown calculation for trends (looking back to the earliest expense, at least 5 months)
    val monthlyBreakdowns = mutableListOf<MonthlyBreakdown>()
    val cal = Calendar.getInstance()
    cal.timeInMillis = System.currentTimeMillis()
    
    // Set current month start at 00:00:00
    cal.set(Calendar.DAY_OF_MONTH, 1)
    cal.set(Calendar.HOUR_OF_DAY, 0)
    cal.set(Calendar.MINUTE, 0)
    cal.set(Calendar.SECOND, 0)
    cal.set(Calendar.MILLISECOND, 0)
    // Start of the current month in local time; each loop pass resets the calendar to this value
    // before stepping back.
    val currentMonthStart = cal.timeInMillis
    
    // Default duration to 5 months, or check the earliest expense date
    val earliestDate = expenses.minOfOrNull { it.date }
    val duration = if (earliestDate != null) {
        cal.timeInMillis = earliestDate
        val earliestYear = cal.get(Calendar.YEAR)
        val earliestMonth = cal.get(Calendar.MONTH)
        
        cal.timeInMillis = currentMonthStart
        val startYear = cal.get(Calendar.YEAR)
        val startMonth = cal.get(Calendar.MONTH)
        
        // Counts whole calendar months and ignores days; an expense in November viewed the
        // following March gives 12 + (2 - 10) = 4, which is raised to 5.
        val diff = (startYear - earliestYear) * 12 + (startMonth - earliestMonth)
        maxOf(5, diff)
    } else {
        5
    }

    // Runs from the oldest month to the newest and yields duration + 1 entries; a duration of 5
    // gives six months ending with the current one. Expenses dated after the current month land in
    // no bucket.
    for (i in duration downTo 0) {
        cal.timeInMillis = currentMonthStart
        cal.add(Calendar.MONTH, -i)
        val mStart = cal.timeInMillis
        
        cal.add(Calendar.MONTH, 1)
        // Makes the end bound inclusive, as the last millisecond before the next month starts.
        cal.add(Calendar.MILLISECOND, -1)
        val mEnd = cal.timeInMillis
        
        val monthTotal = expenses
            .filter { it.date >= mStart && it.date <= mEnd }
            .sumOf { it.amount }
            
        // Labels are always formatted with Locale.US, regardless of the device locale.
        val monthLabel = DateFormatter.formatMonthYear(mStart, Locale.US)
        monthlyBreakdowns.add(
            MonthlyBreakdown(
                monthYear = monthLabel,
                timestamp = mStart,
                totalAmount = monthTotal
            )
        )
    }

    // totalSpent and totalOverallSpent both receive the sum that includes land purchases.
    return DashboardStats(
        totalSpent = totalOverallSpent,
        constructionSpent = constructionOnlySpent,
        landSpent = landExpenses,
        totalInvestment = totalOverallSpent,
        targetBudget = totalBudget,
        remainingBudget = remaining,
        isOverBudget = isOver,
        overBudgetAmount = overAmount,
        percentageSpent = percent,
        costPerSqm = spentPerSqm,
        targetCostPerSqm = budgetPerSqm,
        totalAreaSqm = settings.totalAreaSqm,
        expenseCount = expenses.size,
        categoryBreakdowns = categoryBreakdowns,
        monthlyBreakdowns = monthlyBreakdowns,
        currency = settings.currency
    )
}
