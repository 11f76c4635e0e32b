package com.example.buildcost.domain.util

import com.example.buildcost.domain.model.CurrencyType

// Converts amounts between the supported currencies with fixed default rates or a given rate.
object CurrencyExchange {
    // Units of each currency that one euro buys.
    private val perEuro = mapOf(
        CurrencyType.EUR to 1.0,
        CurrencyType.RSD to 117.2,
        CurrencyType.USD to 1.08
    )

    fun getDefaultRate(fromCurrency: CurrencyType, toCurrency: CurrencyType): Double {
        if (fromCurrency == toCurrency) return 1.0
        return perEuro.getValue(toCurrency) / perEuro.getValue(fromCurrency)
    }

    fun convert(amount: Double, fromCurrency: CurrencyType, toCurrency: CurrencyType, rate: Double): Double =
        if (fromCurrency == toCurrency) amount else amount * rate
}
