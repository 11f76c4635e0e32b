/*
 * Exposes the repository's project settings to the settings screen as a StateFlow and forwards
 * each edit to the repository in a coroutine on viewModelScope. The write methods return at once,
 * and the screen sees changes only when the repository's settings flow emits again. Two operations
 * take callbacks that run once the repository call has finished.
 */
package com.example.buildcost.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.buildcost.data.repository.ExpenseRepository
import com.example.buildcost.domain.model.CurrencyType
import com.example.buildcost.domain.model.ProjectSettings
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class SettingsViewModel(private val repository: ExpenseRepository) : ViewModel() {

    /**
     * Collectors see a default ProjectSettings() until the repository emits. Collection keeps
     * running 5000 ms after the last subscriber leaves, so a brief gap does not restart it.
     */
    val projectSettings: StateFlow<ProjectSettings> = repository.projectSettingsFlow.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = ProjectSettings()
    )

    fun saveProjectParameters(
        name: String,
        location: String,
        areaSqm: Double,
        budget: Double,
        currency: CurrencyType
    ) {
        viewModelScope.launch {
            repository.saveProjectParameters(name, location, areaSqm, budget, currency)
        }
    }

    fun updateCurrency(currency: CurrencyType) {
        viewModelScope.launch {
            repository.updateCurrency(currency)
        }
    }

    fun convertProjectCurrency(
        oldCurrency: CurrencyType,
        newCurrency: CurrencyType,
        customRate: Double?,
        convertExistingAmounts: Boolean,
        onComplete: (() -> Unit)? = null
    ) {
        viewModelScope.launch {
            repository.convertProjectCurrency(oldCurrency, newCurrency, customRate, convertExistingAmounts)
            // Runs only after the conversion returns. If that call throws, the callback is
            // skipped.
            onComplete?.invoke()
        }
    }

    fun updateLanguage(languageCode: String) {
        viewModelScope.launch {
            repository.updateLanguage(languageCode)
        }
    }

    fun updateThemeMode(themeMode: String) {
        viewModelScope.launch {
            repository.updateThemeMode(themeMode)
        }
    }

    fun clearAllData(onComplete: () -> Unit) {
        viewModelScope.launch {
            repository.clearAllData()
            // Same order: the callback runs after clearAllData completes, never before.
            onComplete()
        }
    }
}
