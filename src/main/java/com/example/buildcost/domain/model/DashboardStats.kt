/*
 * Carries the dashboard's summary figures: spending totals, a comparison against the target
 * budget, per-square-metre costs, and category and monthly breakdowns. Every field defaults to
 * zero, an empty list or EUR, so DashboardStats() describes a state with no expenses.
 */
package com.example.buildcost.domain.model

data class DashboardStats(
    val totalSpent: Double = 0.0,
    val constructionSpent: Double = 0.0,
    val landSpent: Double = 0.0,
    val totalInvestment: Double = 0.0,
    val targetBudget: Double = 0.0,
    val remainingBudget: Double = 0.0,
    val isOverBudget: Boolean = false,
    val overBudgetAmount: Double = 0.0,
    val percentageSpent: Double = 0.0,
    val costPerSqm: Double = 0.0,
    val targetCostPerSqm: Double = 0.0,
    val totalAreaSqm: Double = 0.0,
    val expenseCount: Int = 0,
    val categoryBreakdowns: List<CategoryBreakdown> = emptyList(),
    val monthlyBreakdowns: List<MonthlyBreakdown> = emptyList(),
    val currency: CurrencyType = CurrencyType.EUR
)
