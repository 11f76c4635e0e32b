package com.example.buildcost.data.repository

import com.example.buildcost.data.local.database.ExpenseEntity
import com.example.buildcost.domain.model.Expense
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps a flow of database entities to domain models.
 */
class ExpenseEntityMappingFlow(
    private val upstream: Flow<List<ExpenseEntity>>
) : Flow<List<Expense>> {
    /**
     * Collection stays on the caller's coroutine, so mapping runs in whatever context the
     * downstream collector uses.
     */
    override suspend fun collect(collector: FlowCollector<List<Expense>>) {
        upstream.collect { entities ->
            collector.emit(entities.map { it.toDomain() })
        }
    }
}
