/*
 * Summarises one expense category: its summed amount, entry count and share of the total.
 */
package com.example.buildcost.domain.model

data class CategoryBreakdown(
    val category: ExpenseCategory,
    val totalAmount: Double,
    val count: Int,
    val percentageOfTotal: Double
)
