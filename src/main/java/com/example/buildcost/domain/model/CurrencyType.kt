/*
 * Lists the supported currencies, each with the code, symbol and display label used to show
 * amounts.
 */
package com.example.buildcost.domain.model

enum class CurrencyType(
    val code: String,
    val symbol: String,
    val displayName: String,
    val isSymbolPrefix: Boolean
) {
    EUR("EUR", "€", "Euro (€)", true),
    RSD("RSD", "RSD", "Serbian Dinar (RSD)", false),
    USD("USD", "$", "US Dollar ($)", true);

    companion object {
        fun fromCode(code: String): CurrencyType {
            // Matches the code ignoring case, so "usd" gives USD; an unknown or empty code falls
            // back to EUR.
            return entries.find { it.code.equals(code, ignoreCase = true) } ?: EUR
        }
    }
}
