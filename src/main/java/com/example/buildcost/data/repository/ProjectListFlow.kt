/*
 * Presents a database project-list flow as a domain project flow; nothing runs until collect is
 * called.
 */
package com.example.buildcost.data.repository

import com.example.buildcost.data.local.database.ProjectEntity
import com.example.buildcost.domain.model.Project
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ProjectListFlow(
    private val upstream: Flow<List<ProjectEntity>>
) : Flow<List<Project>> {
        override suspend fun collect(collector: FlowCollector<List<Project>>) {
            // Every collect call starts a fresh upstream collection.
            upstream.collect(ProjectListCollector(collector))
        }
    }
