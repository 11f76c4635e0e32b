/*
 * Turns five repository flows into one dashboard state stream and forwards the screen's project
 * commands to the repository. Each command launches a coroutine in viewModelScope and returns at
 * once; apart from uiState the class keeps no state of its own.
 */
package com.example.buildcost.ui.dashboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.buildcost.data.repository.ExpenseRepository
import com.example.buildcost.domain.model.CurrencyType
import com.example.buildcost.domain.model.Project

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class DashboardViewModel(
    private val repository: ExpenseRepository
) : ViewModel() {

    /**
     * combine emits only after every source has emitted once, so the default state with isLoading
     * true shows until then; take(4) keeps the first four expenses in repository order. Collection
     * stops five seconds after the last subscriber leaves, which covers short gaps such as
     * rotation.
     */
    val uiState: StateFlow<DashboardUiState> = combine(
        repository.projectSettingsFlow,
        repository.dashboardStatsFlow,
        repository.allExpensesFlow,
        repository.allProjectsFlow,
        repository.activeProjectFlow
    ) { settings, stats, allExpenses, allProjects, active ->
        DashboardUiState(
            settings = settings,
            stats = stats,
            recentExpenses = allExpenses.take(4),
            allProjects = allProjects,
            activeProject = active,
            isLoading = false
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = DashboardUiState()
    )

    fun saveInitialProjectSettings(name: String, location: String, areaSqm: Double, budget: Double, currency: CurrencyType) {
        viewModelScope.launch {
            repository.saveProjectParameters(name, location, areaSqm, budget, currency)
        }
    }

    fun switchActiveProject(projectId: Long) {
        viewModelScope.launch {
            repository.setActiveProjectId(projectId)
        }
    }

    fun createNewProject(name: String, location: String, areaSqm: Double, budget: Double, currency: CurrencyType) {
        viewModelScope.launch {
            repository.createProject(name, location, areaSqm, budget, currency)
        }
    }

    fun updateProject(project: Project) {
        viewModelScope.launch {
            repository.updateProject(project)
        }
    }

    /**
     * Work launched here may be cancelled if the view model is cleared before it finishes.
     */
    fun deleteProject(projectId: Long) {
        viewModelScope.launch {
            repository.deleteProject(projectId)
        }
    }
}
