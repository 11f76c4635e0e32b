/*
 * Edits the project's stored settings through SettingsViewModel, keeping typed text in local state
 * until a button commits it. The four project fields start from the stored values and reset
 * whenever the matching stored value changes; Save checks them and passes numbers to
 * saveProjectParameters. Picking a different currency does not apply it but opens a dialog that
 * either relabels or converts amounts at an editable rate, while language and theme chips apply at
 * once. Currency conversion and clearing data close their dialogs only through the callback they
 * hand to the view model.
 */
package com.example.buildcost.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.buildcost.R
import com.example.buildcost.domain.model.CurrencyType
import com.example.buildcost.domain.util.CurrencyExchange
import com.example.buildcost.theme.StatusDanger
import com.example.buildcost.ui.dashboard.fieldText

// Language codes offered in settings, each shown by its own name.
private val languages = listOf("en" to "English", "sr" to "Srpski", "el" to "Ελληνικά", "uk" to "Українська")

// Project parameters, currency (relabel or convert), language, theme and clearing all data.
@Composable
fun SettingsScreen(viewModel: SettingsViewModel) {
    val settings by viewModel.projectSettings.collectAsState()
    // Keying remember on the stored value discards unsaved typing whenever that value changes, so
    // the field then shows the new stored text.
    var name by remember(settings.projectName) { mutableStateOf(settings.projectName) }
    var location by remember(settings.propertyLocation) { mutableStateOf(settings.propertyLocation) }
    var area by remember(settings.totalAreaSqm) { mutableStateOf(fieldText(settings.totalAreaSqm)) }
    var budget by remember(settings.totalBudget) { mutableStateOf(fieldText(settings.totalBudget)) }
    // showRequired, pendingCurrency and confirmClear drive the warning and the two dialogs drawn
    // after the column; a null pendingCurrency means no currency dialog.
    var showRequired by remember { mutableStateOf(false) }
    var pendingCurrency by remember { mutableStateOf<CurrencyType?>(null) }
    var confirmClear by remember { mutableStateOf(false) }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(stringResource(R.string.project_details), style = MaterialTheme.typography.titleMedium)
        OutlinedTextField(name, { name = it }, label = { Text(stringResource(R.string.project_name)) }, singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(location, { location = it }, label = { Text(stringResource(R.string.project_location)) }, singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(area, { area = it }, label = { Text(stringResource(R.string.total_area)) }, singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(budget, { budget = it }, label = { Text(stringResource(R.string.total_budget)) }, singleLine = true, modifier = Modifier.fillMaxWidth())
        if (showRequired) Text(stringResource(R.string.please_fill_required), color = StatusDanger)
        // Commas become dots before parsing, so "150,5" reads as 150.5. The name must not be blank
        // and both numbers must parse, while location may be empty; nothing is saved when the
        // check fails, and the warning stays until a later tap passes.
        Button(onClick = {
            val areaValue = area.replace(',', '.').toDoubleOrNull()
            val budgetValue = budget.replace(',', '.').toDoubleOrNull()
            showRequired = name.isBlank() || areaValue == null || budgetValue == null
            if (!showRequired) {
                // The non-null assertions hold because showRequired is false only when both values
                // parsed; the currency is kept as stored.
                viewModel.saveProjectParameters(name.trim(), location.trim(), areaValue!!, budgetValue!!, settings.currency)
            }
        }) { Text(stringResource(R.string.save_project)) }

        HorizontalDivider()
        Text(stringResource(R.string.app_currency), style = MaterialTheme.typography.titleMedium)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Tapping the selected currency does nothing; any other is only staged in
            // pendingCurrency, which opens the dialog below.
            CurrencyType.entries.forEach { option ->
                FilterChip(
                    selected = option == settings.currency,
                    onClick = { if (option != settings.currency) pendingCurrency = option },
                    label = { Text(option.displayName) }
                )
            }
        }

        HorizontalDivider()
        Text(stringResource(R.string.app_language), style = MaterialTheme.typography.titleMedium)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            languages.forEach { (code, label) ->
                FilterChip(selected = settings.languageCode == code, onClick = { viewModel.updateLanguage(code) }, label = { Text(label) })
            }
        }
        Text(stringResource(R.string.theme_mode), style = MaterialTheme.typography.titleMedium)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Theme modes are stored as the plain strings "system", "light" and "dark"; a stored
            // value matching none leaves no chip selected.
            listOf("system" to R.string.theme_system, "light" to R.string.theme_light, "dark" to R.string.theme_dark).forEach { (mode, label) ->
                FilterChip(selected = settings.themeMode == mode, onClick = { viewModel.updateThemeMode(mode) }, label = { Text(stringResource(label)) })
            }
        }

        HorizontalDivider()
        Text(stringResource(R.string.data_management), style = MaterialTheme.typography.titleMedium)
        OutlinedButton(onClick = { confirmClear = true }) { Text(stringResource(R.string.clear_data), color = StatusDanger) }

        HorizontalDivider()
        Text(stringResource(R.string.about_app), style = MaterialTheme.typography.titleMedium)
        Text(stringResource(R.string.about_description), style = MaterialTheme.typography.bodySmall)
        // The version shown is the literal "1.0" passed into the version_info string.
        Text(stringResource(R.string.version_info, "1.0"), style = MaterialTheme.typography.bodySmall)
    }

    // The dialog exists only while a currency is staged; cancel, dismissal and change-only clear
    // it at once, conversion only when the view model runs its callback.
    pendingCurrency?.let { newCurrency ->
        val oldCurrency = settings.currency
        // The starting rate is CurrencyExchange's default for old to new, kept per target
        // currency, so staging another currency resets the field.
        var rate by remember(newCurrency) { mutableStateOf(CurrencyExchange.getDefaultRate(oldCurrency, newCurrency).toString()) }
        AlertDialog(
            onDismissRequest = { pendingCurrency = null },
            title = { Text(stringResource(R.string.convert_currency_title)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(stringResource(R.string.convert_currency_message, oldCurrency.code, newCurrency.code))
                    OutlinedTextField(rate, { rate = it.replace(',', '.') }, label = { Text(stringResource(R.string.exchange_rate)) }, singleLine = true)
                    // Relabels only: updateCurrency gets just the new currency and no rate.
                    TextButton(onClick = {
                        viewModel.updateCurrency(newCurrency)
                        pendingCurrency = null
                    }) { Text(stringResource(R.string.change_currency_only)) }
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.convertProjectCurrency(oldCurrency, newCurrency, rate.toDoubleOrNull()?.takeIf { it > 0 }, true) {
                        // The dialog stays open until convertProjectCurrency invokes this
                        // callback; a rate that fails to parse or is zero or below, e.g. "abc" or
                        // "0", is sent as null.
                        pendingCurrency = null
                    }
                }) { Text(stringResource(R.string.convert_all_amounts)) }
            },
            dismissButton = { TextButton(onClick = { pendingCurrency = null }) { Text(stringResource(R.string.cancel)) } }
        )
    }

    // Deletion runs only from this dialog's confirm button, and the dialog closes when
    // clearAllData calls back rather than on the tap itself.
    if (confirmClear) {
        AlertDialog(
            onDismissRequest = { confirmClear = false },
            title = { Text(stringResource(R.string.confirm_clear_title)) },
            text = { Text(stringResource(R.string.confirm_clear_msg)) },
            confirmButton = { TextButton(onClick = { viewModel.clearAllData { confirmClear = false } }) { Text(stringResource(R.string.delete)) } },
            dismissButton = { TextButton(onClick = { confirmClear = false }) { Text(stringResource(R.string.cancel)) } }
        )
    }
}
