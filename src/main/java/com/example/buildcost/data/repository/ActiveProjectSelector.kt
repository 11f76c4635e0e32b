/*
 * Returns the project whose id matches activeId, or else the first project, or else a fixed
 * default EUR project built on the spot.
 */
package com.example.buildcost.data.repository

import com.example.buildcost.domain.model.CurrencyType
import com.example.buildcost.domain.model.Project

fun selectActiveProject(projects: List<Project>, activeId: Long): Project {
    return projects.find { it.id == activeId } ?: projects.firstOrNull() ?: Project(1, "My Dream Home", "", 150.0, 200000.0, CurrencyType.EUR)
}
