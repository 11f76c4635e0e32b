package com.example.buildcost.domain.util

import android.content.Context
import android.content.res.Configuration
import android.os.LocaleList
import java.util.Locale

// Turns the stored language code into a locale and applies it to contexts.
object LanguageManager {
    fun getLocaleFromCode(code: String): Locale =
        if (code.isBlank()) Locale.ENGLISH else Locale.forLanguageTag(code)

    @Suppress("DEPRECATION")
    fun updateConfiguration(context: Context, locale: Locale) {
        Locale.setDefault(locale)
        val configuration = context.resources.configuration
        configuration.setLocale(locale)
        configuration.setLocales(LocaleList(locale))
        context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
    }

    // Returns a context whose resources use the language, leaving the given context as it is.
    fun applyLanguage(context: Context, languageCode: String): Context {
        val locale = getLocaleFromCode(languageCode)
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        configuration.setLocales(LocaleList(locale))
        return context.createConfigurationContext(configuration)
    }
}
