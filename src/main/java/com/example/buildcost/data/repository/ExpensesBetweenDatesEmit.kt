/*
 * Streams one project's expenses whose dates fall between two bounds, converting each entity list
 * from the DAO flow into domain expenses and passing it to the caller's collector.
 */
package com.example.buildcost.data.repository

import com.example.buildcost.domain.model.Expense
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map

// Emits the project's expenses within the date range, mapped to domain models.
internal suspend fun ExpenseRepositoryImpl.emitExpensesBetweenDates(
    collector: FlowCollector<List<Expense>>,
    projectId: Long,
    startDate: Long,
    endDate: Long
) {
    // emitAll suspends until the DAO flow completes, so the collector keeps receiving lists while
    // that flow runs; an empty entity list maps to an empty domain list.
    collector.emitAll(
        expenseDao.getExpensesBetweenDatesFlow(
            projectId = projectId, startDate = startDate, endDate = endDate
        ).map { list -> list.map { it.toDomain() } }
    )
}
