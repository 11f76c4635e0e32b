package com.example.buildcost.data.repository

import com.example.buildcost.domain.model.Project
import com.example.buildcost.domain.model.ProjectSettings

// Project data comes from the active project, language and theme from the preferences.
internal fun mergeProjectSettings(activeProject: Project, prefSettings: ProjectSettings): ProjectSettings =
    ProjectSettings(
        projectName = activeProject.name,
        propertyLocation = activeProject.location,
        totalAreaSqm = activeProject.totalAreaSqm,
        totalBudget = activeProject.totalBudget,
        currency = activeProject.currency,
        languageCode = prefSettings.languageCode,
        themeMode = prefSettings.themeMode,
        isConfigured = true
    )
