/*
 * Lets a flow builder forward one project's expenses by collecting the DAO's project flow through
 * ExpenseEntityMappingFlow until that flow completes.
 */
package com.example.buildcost.data.repository

import com.example.buildcost.domain.model.Expense
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

suspend fun FlowCollector<List<Expense>>.emitExpensesOfProject(repository: ExpenseRepositoryImpl, projectId: Long) {
    emitAll(ExpenseEntityMappingFlow(repository.expenseDao.getExpensesByProjectFlow(projectId)))
}
