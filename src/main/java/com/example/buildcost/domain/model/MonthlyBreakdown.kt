/*
 * Holds one month's total amount together with its label text and a timestamp.
 */
package com.example.buildcost.domain.model

data class MonthlyBreakdown(
    val monthYear: String,
    val timestamp: Long,
    val totalAmount: Double
)
