/*
 * Renders the dashboard from DashboardViewModel's uiState: a header with an overflow menu, a
 * budget widget and stat card, the top five spending categories and the recent expenses. Local
 * remember state decides which dialog is open: the builds list, the project form for adding or
 * editing a build, or the first-run setup form. Dialogs change no data themselves; their callbacks
 * reach the view model through this screen, and results come back only as new uiState.
 */
package com.example.buildcost.ui.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.buildcost.R
import com.example.buildcost.domain.model.CurrencyType
import com.example.buildcost.domain.model.Project
import com.example.buildcost.domain.util.CurrencyFormatter
import com.example.buildcost.domain.util.DateFormatter
import com.example.buildcost.theme.StatusDanger
import com.example.buildcost.ui.components.HouseProgressWidget

// The first screen: the active build's budget picture, its top categories and latest expenses.
@Composable
fun DashboardScreen(
    viewModel: DashboardViewModel,
    onViewLedgerClick: () -> Unit,
    onReportsClick: () -> Unit,
    onSettingsClick: () -> Unit,
    onExpenseClick: (Long) -> Unit
) {
    // Stats, settings, project lists and the loading flag all come from this one state object, and
    // each new value recomposes the screen.
    val uiState by viewModel.uiState.collectAsState()
    val stats = uiState.stats
    // Every amount on this screen, recent expenses included, is formatted in the stats currency.
    val currency = stats.currency
    // These flags use remember, not rememberSaveable, so an open menu, builds list or project form
    // closes after a configuration change such as rotation.
    var menuExpanded by remember { mutableStateOf(false) }
    var showBuilds by remember { mutableStateOf(false) }
    // A project being edited, or a new one when the id is 0.
    var editingProject by remember { mutableStateOf<Project?>(null) }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // The heading shows the name from stored settings, not from activeProject.
                Text(uiState.settings.projectName, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                Text(stringResource(R.string.investment_subtitle), style = MaterialTheme.typography.bodySmall)
            }
            Box {
                IconButton(onClick = { menuExpanded = true }) {
                    Icon(Icons.Default.MoreVert, contentDescription = stringResource(R.string.app_menu))
                }
                // Each item closes the menu before acting, so it is not left open behind the
                // builds dialog or after returning from another screen.
                DropdownMenu(expanded = menuExpanded, onDismissRequest = { menuExpanded = false }) {
                    DropdownMenuItem(text = { Text(stringResource(R.string.menu_builds)) }, onClick = { menuExpanded = false; showBuilds = true })
                    DropdownMenuItem(text = { Text(stringResource(R.string.menu_reports_pdf)) }, onClick = { menuExpanded = false; onReportsClick() })
                    DropdownMenuItem(text = { Text(stringResource(R.string.menu_settings)) }, onClick = { menuExpanded = false; onSettingsClick() })
                }
            }
        }

        // The widget gets constructionSpent as its total; land spending appears only in the card
        // below.
        HouseProgressWidget(
            percentageSpent = stats.percentageSpent,
            totalSpent = stats.constructionSpent,
            targetBudget = stats.targetBudget,
            currency = currency
        )

        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                StatRow(stringResource(R.string.total_investment), CurrencyFormatter.format(stats.totalInvestment, currency))
                StatRow(stringResource(R.string.construction_spent), CurrencyFormatter.format(stats.constructionSpent, currency))
                StatRow(stringResource(R.string.land_spent), CurrencyFormatter.format(stats.landSpent, currency))
                StatRow(stringResource(R.string.target_budget), CurrencyFormatter.format(stats.targetBudget, currency))
                // Exactly one of the over-budget and remaining rows shows, chosen by isOverBudget,
                // and only the over-budget row uses the danger color.
                if (stats.isOverBudget) {
                    StatRow(stringResource(R.string.over_budget), CurrencyFormatter.format(stats.overBudgetAmount, currency), StatusDanger)
                } else {
                    StatRow(stringResource(R.string.remaining_budget), CurrencyFormatter.format(stats.remainingBudget, currency))
                }
                // formatCostPerSqm keeps two decimals and adds /m², e.g. 1250.5 shows as 1,250.50
                // with the currency symbol, then /m².
                StatRow(stringResource(R.string.cost_per_sqm), CurrencyFormatter.formatCostPerSqm(stats.costPerSqm, currency))
                StatRow(stringResource(R.string.target_cost_per_sqm), CurrencyFormatter.formatCostPerSqm(stats.targetCostPerSqm, currency))
                // toInt truncates, e.g. 99.9 percent shows as 99.
                Text(stringResource(R.string.budget_spent_pct, stats.percentageSpent.toInt()), style = MaterialTheme.typography.bodySmall)
            }
        }

        if (stats.categoryBreakdowns.isNotEmpty()) {
            Text(stringResource(R.string.top_spending_categories), style = MaterialTheme.typography.titleMedium)
            // Only the first five breakdowns show, in the order stats supplies them.
            stats.categoryBreakdowns.take(5).forEach { breakdown ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.size(10.dp).background(breakdown.category.color, CircleShape))
                    Text(
                        "${stringResource(breakdown.category.titleRes)} · ${stringResource(R.string.items_count, breakdown.count)}",
                        Modifier.weight(1f).padding(start = 8.dp)
                    )
                    // Percentages are truncated too, so three shares of 33.3, 33.3 and 33.4 show
                    // as 33 each and add up to 99.
                    Text("${CurrencyFormatter.format(breakdown.totalAmount, currency)} (${breakdown.percentageOfTotal.toInt()}%)")
                }
            }
        }

        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.recent_expenses), style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
            // This screen lists only recentExpenses; the full list is reached through
            // onViewLedgerClick.
            TextButton(onClick = onViewLedgerClick) { Text(stringResource(R.string.view_all)) }
        }
        if (uiState.recentExpenses.isEmpty()) {
            Text(stringResource(R.string.no_expenses_yet))
        }
        // Each row opens its expense by id through onExpenseClick; the date uses the dd.MM.yyyy
        // form of formatShort.
        uiState.recentExpenses.forEach { expense ->
            Row(
                Modifier.fillMaxWidth().clickable { onExpenseClick(expense.id) }.padding(vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(Modifier.weight(1f)) {
                    Text(expense.description, fontWeight = FontWeight.Medium)
                    Text("${stringResource(expense.category.titleRes)} · ${DateFormatter.formatShort(expense.date)}", style = MaterialTheme.typography.bodySmall)
                }
                Text(CurrencyFormatter.format(expense.amount, currency))
            }
            HorizontalDivider()
        }
    }

    // Choosing edit or add only sets editingProject, so the builds dialog stays open under the
    // project form.
    if (showBuilds) {
        // A null activeId badges no row. Add opens the form with a blank Project whose id is 0 and
        // whose currency is the current stats currency; switching and confirmed deletes go
        // straight to the view model.
        BuildsDialog(
            projects = uiState.allProjects,
            activeId = uiState.activeProject?.id,
            onSwitch = { viewModel.switchActiveProject(it) },
            onEdit = { editingProject = it },
            onAdd = { editingProject = Project(id = 0L, name = "", totalAreaSqm = 0.0, totalBudget = 0.0, currency = currency) },
            onDelete = { viewModel.deleteProject(it) },
            onDismiss = { showBuilds = false }
        )
    }

    // Id 0 means create and any other id means update; the form closes as soon as onSave has
    // called the view model.
    editingProject?.let { project ->
        ProjectFormDialog(
            title = stringResource(if (project.id == 0L) R.string.add_new_build else R.string.edit_build),
            initial = project,
            onDismiss = { editingProject = null },
            onSave = { name, location, area, budget, projectCurrency ->
                if (project.id == 0L) {
                    // A new build passes only raw values; no Project object is built here.
                    viewModel.createNewProject(name, location, area, budget, projectCurrency)
                } else {
                    // copy keeps the id, createdAt and every other field the form does not edit.
                    viewModel.updateProject(project.copy(name = name, location = location, totalAreaSqm = area, totalBudget = budget, currency = projectCurrency))
                }
                editingProject = null
            }
        )
    }

    // First run: the stored settings have never been saved, so ask for the project's parameters.
    if (!uiState.isLoading && !uiState.settings.isConfigured && editingProject == null) {
        // Prefilled from stored settings; an area or budget of zero or less starts as a blank
        // field.
        val settings = uiState.settings
        // onDismiss does nothing, so back or an outside tap cannot close setup; it disappears once
        // settings report isConfigured, and it also hides while another project form is open.
        ProjectFormDialog(
            title = stringResource(R.string.setup_title),
            subtitle = stringResource(R.string.setup_subtitle),
            initial = Project(name = settings.projectName, location = settings.propertyLocation, totalAreaSqm = settings.totalAreaSqm, totalBudget = settings.totalBudget, currency = settings.currency),
            onDismiss = {},
            onSave = { name, location, area, budget, projectCurrency ->
                viewModel.saveInitialProjectSettings(name, location, area, budget, projectCurrency)
            }
        )
    }
}

/**
 * The label takes the spare width, so values line up at the right edge; only the over-budget row
 * passes a color.
 */
@Composable
private fun StatRow(label: String, value: String, color: Color = MaterialTheme.colorScheme.onSurface) {
    Row(Modifier.fillMaxWidth()) {
        Text(label, Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
        Text(value, color = color, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Lists every project with switch, edit and delete actions and owns the delete confirmation;
 * switching, adding and editing never close it, only Close or an outside tap does.
 */
@Composable
private fun BuildsDialog(
    projects: List<Project>,
    activeId: Long?,
    onSwitch: (Long) -> Unit,
    onEdit: (Project) -> Unit,
    onAdd: () -> Unit,
    onDelete: (Long) -> Unit,
    onDismiss: () -> Unit
) {
    // The project awaiting confirmation; null hides the confirmation dialog.
    var toDelete by remember { mutableStateOf<Project?>(null) }
    // Set when deleting the last build is refused, and never cleared while this dialog stays
    // composed.
    var message by remember { mutableStateOf<String?>(null) }
    // Read here because the click handler below is not composable and cannot call stringResource.
    val cannotDelete = stringResource(R.string.cannot_delete_last_build)
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.builds_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(stringResource(R.string.builds_subtitle), style = MaterialTheme.typography.bodySmall)
                // A tap anywhere on the row outside its icons switches the active build.
                projects.forEach { project ->
                    Row(Modifier.fillMaxWidth().clickable { onSwitch(project.id) }, verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Text(project.name, fontWeight = FontWeight.Medium)
                            if (project.id == activeId) {
                                Text(stringResource(R.string.active_build_badge), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelSmall)
                            }
                        }
                        IconButton(onClick = { onEdit(project) }) { Icon(Icons.Default.Edit, contentDescription = stringResource(R.string.edit_build)) }
                        // With one project or fewer, delete shows the refusal instead of asking;
                        // e.g. with two projects the first delete asks, and once the list has
                        // updated the one left is refused.
                        IconButton(onClick = {
                            if (projects.size <= 1) message = cannotDelete else toDelete = project
                        }) { Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.delete)) }
                    }
                }
                message?.let { Text(it, color = StatusDanger) }
            }
        },
        confirmButton = { TextButton(onClick = onAdd) { Text(stringResource(R.string.add_new_build)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.close)) } }
    )
    // Drawn as a second dialog over the list; confirming calls onDelete and closes only the
    // confirmation.
    toDelete?.let { project ->
        AlertDialog(
            onDismissRequest = { toDelete = null },
            title = { Text(stringResource(R.string.delete)) },
            text = { Text(stringResource(R.string.delete_build_confirm, project.name) + "\n" + stringResource(R.string.delete_build_warning)) },
            confirmButton = { TextButton(onClick = { onDelete(project.id); toDelete = null }) { Text(stringResource(R.string.delete)) } },
            dismissButton = { TextButton(onClick = { toDelete = null }) { Text(stringResource(R.string.cancel)) } }
        )
    }
}

// A number as an editable field shows it: whole numbers without ".0", never an exponent.
fun fieldText(value: Double): String =
    if (value % 1.0 == 0.0) value.toLong().toString() else value.toBigDecimal().toPlainString()

// Name, location, area, budget and currency of a project; used for setup, new and edited builds.
@Composable
private fun ProjectFormDialog(
    title: String,
    initial: Project,
    onDismiss: () -> Unit,
    onSave: (String, String, Double, Double, CurrencyType) -> Unit,
    subtitle: String? = null
) {
    // remember has no key, so the fields are seeded from initial on first composition only; a
    // different initial passed later leaves them as typed.
    var name by remember { mutableStateOf(initial.name) }
    var location by remember { mutableStateOf(initial.location) }
    // Values above zero go through fieldText, e.g. 120.0 gives 120 and 85.5 gives 85.5; zero or
    // less starts empty so the placeholder shows.
    var area by remember { mutableStateOf(if (initial.totalAreaSqm > 0) fieldText(initial.totalAreaSqm) else "") }
    var budget by remember { mutableStateOf(if (initial.totalBudget > 0) fieldText(initial.totalBudget) else "") }
    var currency by remember { mutableStateOf(initial.currency) }
    // Set by a failed save and not cleared afterwards, even once the fields are fixed.
    var showError by remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Only the setup form passes a subtitle.
                subtitle?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                OutlinedTextField(name, { name = it }, label = { Text(stringResource(R.string.project_name)) }, placeholder = { Text(stringResource(R.string.project_name_hint)) }, singleLine = true)
                OutlinedTextField(location, { location = it }, label = { Text(stringResource(R.string.project_location)) }, placeholder = { Text(stringResource(R.string.project_location_hint)) }, singleLine = true)
                OutlinedTextField(area, { area = it }, label = { Text(stringResource(R.string.total_area)) }, placeholder = { Text(stringResource(R.string.total_area_hint)) }, singleLine = true)
                OutlinedTextField(budget, { budget = it }, label = { Text(stringResource(R.string.total_budget)) }, placeholder = { Text(stringResource(R.string.total_budget_hint)) }, singleLine = true)
                Text(stringResource(R.string.currency_label))
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // One chip per CurrencyType entry, labeled by its code; the choice stays local
                    // until save.
                    CurrencyType.entries.forEach { option ->
                        FilterChip(selected = option == currency, onClick = { currency = option }, label = { Text(option.code) })
                    }
                }
                if (showError) Text(stringResource(R.string.please_fill_required), color = StatusDanger)
            }
        },
        confirmButton = {
            TextButton(onClick = {
                val areaValue = area.replace(',', '.').toDoubleOrNull()
                val budgetValue = budget.replace(',', '.').toDoubleOrNull()
                if (name.isBlank() || areaValue == null || budgetValue == null) {
                    // Name must be non-blank, and area and budget must parse after commas become
                    // dots, e.g. 85,5 parses as 85.5 while 1.200,50 becomes 1.200.50 and fails;
                    // location may be empty.
                    showError = true
                } else {
                    // Name and location are trimmed; closing the form is left to the caller's
                    // onSave.
                    onSave(name.trim(), location.trim(), areaValue, budgetValue, currency)
                }
            }) { Text(stringResource(R.string.save_project)) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } }
    )
}
