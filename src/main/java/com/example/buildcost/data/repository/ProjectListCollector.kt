package com.example.buildcost.data.repository

import com.example.buildcost.data.local.database.ProjectEntity
import com.example.buildcost.domain.model.Project
import kotlinx.coroutines.flow.FlowCollector

internal class ProjectListCollector(
    private val downstream: FlowCollector<List<Project>>
) : FlowCollector<List<ProjectEntity>> {
    override suspend fun emit(value: List<ProjectEntity>) =
        downstream.emit(value.map { it.toDomain() })
}
