package com.example.buildcost.domain.util

import com.example.buildcost.domain.model.CurrencyType
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.math.abs

// Formats amounts with the currency symbol before or after the number, as the currency asks.
object CurrencyFormatter {
    private fun withSymbol(number: String, currency: CurrencyType): String =
        if (currency.isSymbolPrefix) "${currency.symbol}$number" else "$number ${currency.symbol}"

    // The report summary passes showDecimals = false for whole amounts; its ledger keeps cents.
    fun format(amount: Double, currency: CurrencyType, showDecimals: Boolean = true, maskAmount: Boolean = false): String {
        if (maskAmount) return withSymbol("•••••", currency)
        val pattern = if (showDecimals) "#,##0.00" else "#,##0"
        val number = DecimalFormat(pattern, DecimalFormatSymbols(Locale.US)).format(abs(amount))
        return (if (amount < 0) "-" else "") + withSymbol(number, currency)
    }

    fun formatCostPerSqm(amount: Double, currency: CurrencyType): String =
        "${format(amount, currency)}/m²"

    // Short form for chart labels, e.g. €1.2K or €3.5M.
    fun formatCompact(amount: Double, currency: CurrencyType): String {
        val symbols = DecimalFormatSymbols(Locale.US)
        val number = when {
            abs(amount) >= 1_000_000 -> DecimalFormat("0.#", symbols).format(amount / 1_000_000) + "M"
            abs(amount) >= 1_000 -> DecimalFormat("0.#", symbols).format(amount / 1_000) + "K"
            else -> DecimalFormat("0", symbols).format(amount)
        }
        return withSymbol(number, currency)
    }
}
