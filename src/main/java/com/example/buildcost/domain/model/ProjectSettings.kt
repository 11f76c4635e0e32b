/*
 * Holds user-editable project settings plus language and theme codes, with an isConfigured flag
 * that starts false.
 */
package com.example.buildcost.domain.model

data class ProjectSettings(
    val projectName: String = "My Dream Home",
    val propertyLocation: String = "",
    val totalAreaSqm: Double = 150.0,
    val totalBudget: Double = 200000.0,
    val currency: CurrencyType = CurrencyType.EUR,
    val languageCode: String = "en",
    val themeMode: String = "system",
    val isConfigured: Boolean = false
) {
    /**
     * A non-positive area returns 0.0, so dividing by an unset area never produces Infinity or
     * NaN.
     */
    val targetCostPerSqm: Double
        get() = if (totalAreaSqm > 0) totalBudget / totalAreaSqm else 0.0
}
