/*
 * Describes one building project with its area, budget and currency; every field has a default.
 */
package com.example.buildcost.domain.model

data class Project(
    val id: Long = 0L,
    val name: String = "My Dream Home",
    val location: String = "",
    val totalAreaSqm: Double = 150.0,
    val totalBudget: Double = 200000.0,
    val currency: CurrencyType = CurrencyType.EUR,
    val createdAt: Long = System.currentTimeMillis()
) {
    /**
     * For example, 200000 over 150 sqm gives about 1333.33; a non-positive area yields 0.0.
     */
    val targetCostPerSqm: Double
        get() = if (totalAreaSqm > 0) totalBudget / totalAreaSqm else 0.0
}
