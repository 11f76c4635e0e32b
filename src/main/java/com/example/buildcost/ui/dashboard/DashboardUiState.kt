/*
 * Holds all the data the dashboard screen renders as one immutable snapshot; the defaults describe
 * the state before any data arrives, with isLoading true and no active project.
 */
package com.example.buildcost.ui.dashboard

import com.example.buildcost.domain.model.DashboardStats
import com.example.buildcost.domain.model.Expense
import com.example.buildcost.domain.model.Project
import com.example.buildcost.domain.model.ProjectSettings

data class DashboardUiState(
    val settings: ProjectSettings = ProjectSettings(),
    val stats: DashboardStats = DashboardStats(),
    val recentExpenses: List<Expense> = emptyList(),
    val allProjects: List<Project> = emptyList(),
    val activeProject: Project? = null,
    val isLoading: Boolean = true
)
