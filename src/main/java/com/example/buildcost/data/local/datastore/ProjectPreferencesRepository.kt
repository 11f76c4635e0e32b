/*
 * Keeps project-level settings in the Preferences store reached through context.dataStore and
 * exposes them as two read flows. Both flows re-emit whenever the store changes. If a read throws
 * IOException, they fall back to empty preferences, so every field takes its default instead of
 * the flow failing. Each suspend setter runs one edit transaction, so keys written in the same
 * call are committed together and appear together in the next emission.
 */
package com.example.buildcost.data.local.datastore

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.example.buildcost.domain.model.CurrencyType
import com.example.buildcost.domain.model.ProjectSettings
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

/**
 * The class holds no state beyond the context; every read and write goes through
 * context.dataStore.
 */
class ProjectPreferencesRepository(private val context: Context) {

    // Preference keys
    private object PreferencesKeys {
        /**
         * Values are stored under these string names, so renaming a key leaves values already
         * saved under the old name unread.
         */
        val ACTIVE_PROJECT_ID = longPreferencesKey("active_project_id")
        val PROJECT_NAME = stringPreferencesKey("project_name")
        val PROPERTY_LOCATION = stringPreferencesKey("property_location")
        val TOTAL_AREA_SQM = doublePreferencesKey("total_area_sqm")
        val TOTAL_BUDGET = doublePreferencesKey("total_budget")
        val CURRENCY_CODE = stringPreferencesKey("currency_code")
        val LANGUAGE_CODE = stringPreferencesKey("language_code")
        val THEME_MODE = stringPreferencesKey("theme_mode")
        val IS_CONFIGURED = booleanPreferencesKey("is_configured")
    }

    // Emits active project ID stream, defaulting to 1 when unset
    val activeProjectIdFlow: Flow<Long> = context.dataStore.data
        .catch { exception ->
            if (exception is IOException) {
                // An unreadable store becomes empty preferences, so the map below yields 1L and
                // collectors keep running.
                emit(emptyPreferences())
            } else {
                // Other exceptions are rethrown so they are not hidden behind default values.
                throw exception
            }
        }
        .map { preferences ->
            preferences[PreferencesKeys.ACTIVE_PROJECT_ID] ?: 1L
        }

    // Emits ProjectSettings stream
    val projectSettingsFlow: Flow<ProjectSettings> = context.dataStore.data
        .catch { exception ->
            if (exception is IOException) {
                // The same recovery here gives a settings object built entirely from the defaults
                // below, including isConfigured = false.
                emit(emptyPreferences())
            } else {
                throw exception
            }
        }
        .map { preferences ->
            ProjectSettings(
                projectName = preferences[PreferencesKeys.PROJECT_NAME] ?: "My House Project",
                propertyLocation = preferences[PreferencesKeys.PROPERTY_LOCATION] ?: "",
                totalAreaSqm = preferences[PreferencesKeys.TOTAL_AREA_SQM] ?: 160.0,
                totalBudget = preferences[PreferencesKeys.TOTAL_BUDGET] ?: 220000.0,
                currency = CurrencyType.fromCode(preferences[PreferencesKeys.CURRENCY_CODE] ?: CurrencyType.EUR.code),
                languageCode = preferences[PreferencesKeys.LANGUAGE_CODE] ?: "en",
                themeMode = preferences[PreferencesKeys.THEME_MODE] ?: "system",
                isConfigured = preferences[PreferencesKeys.IS_CONFIGURED] ?: false
            )
        }

    suspend fun setActiveProjectId(id: Long) {
        context.dataStore.edit { preferences ->
            preferences[PreferencesKeys.ACTIVE_PROJECT_ID] = id
        }
    }


    // Save project parameters and mark the project as configured
    suspend fun saveProjectParameters(
        name: String,
        location: String,
        areaSqm: Double,
        budget: Double,
        currency: CurrencyType
    ) {
        context.dataStore.edit { preferences ->
            preferences[PreferencesKeys.PROJECT_NAME] = name
            preferences[PreferencesKeys.PROPERTY_LOCATION] = location
            preferences[PreferencesKeys.TOTAL_AREA_SQM] = areaSqm
            preferences[PreferencesKeys.TOTAL_BUDGET] = budget
            // Currency is stored as its code string and read back through CurrencyType.fromCode;
            // an absent code is read as EUR's code.
            preferences[PreferencesKeys.CURRENCY_CODE] = currency.code
            // No method in this class writes false to this key; only clearAll removes it, after
            // which it reads as false again.
            preferences[PreferencesKeys.IS_CONFIGURED] = true
        }
    }

    suspend fun updateCurrency(currency: CurrencyType) {
        context.dataStore.edit { preferences ->
            preferences[PreferencesKeys.CURRENCY_CODE] = currency.code
        }
    }

    suspend fun updateBudget(budget: Double) {
        context.dataStore.edit { preferences ->
            preferences[PreferencesKeys.TOTAL_BUDGET] = budget
        }
    }

    /**
     * Writing both keys in one edit means collectors never see the new currency paired with the
     * old budget, which two separate calls to updateCurrency and updateBudget could produce.
     */
    suspend fun updateCurrencyAndBudget(currency: CurrencyType, budget: Double) {
        context.dataStore.edit { preferences ->
            preferences[PreferencesKeys.CURRENCY_CODE] = currency.code
            preferences[PreferencesKeys.TOTAL_BUDGET] = budget
        }
    }

    suspend fun updateLanguage(languageCode: String) {
        // Any string is accepted as is; "en" is used only when the key is absent.
        context.dataStore.edit { preferences ->
            preferences[PreferencesKeys.LANGUAGE_CODE] = languageCode
        }
    }

    suspend fun updateThemeMode(themeMode: String) {
        // Any string is accepted as is; "system" is used only when the key is absent.
        context.dataStore.edit { preferences ->
            preferences[PreferencesKeys.THEME_MODE] = themeMode
        }
    }

    suspend fun clearAll() {
        // This removes every key, including the active project id, so the flows then emit id 1,
        // name "My House Project", area 160.0 and budget 220000.0.
        context.dataStore.edit { preferences ->
            preferences.clear()
        }
    }
}
