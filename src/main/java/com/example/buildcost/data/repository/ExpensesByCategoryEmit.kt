/*
 * Streams one project's expenses in a single category, converting each entity list from the DAO
 * flow into domain expenses and passing it to the caller's collector.
 */
package com.example.buildcost.data.repository

import com.example.buildcost.domain.model.Expense
import com.example.buildcost.domain.model.ExpenseCategory
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map

// Emits the project's expenses of one category, mapped to domain models.
internal suspend fun ExpenseRepositoryImpl.emitExpensesByCategory(
    collector: FlowCollector<List<Expense>>,
    projectId: Long,
    category: ExpenseCategory
) {
    // The DAO query takes the category's id, not the category object, and emitAll suspends until
    // that flow completes.
    collector.emitAll(
        expenseDao.getExpensesByCategoryFlow(projectId, category.id)
            .map { entities -> entities.map { it.toDomain() } }
    )
}
