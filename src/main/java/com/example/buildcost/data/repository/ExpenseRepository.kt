/*
 * Declares the data-access contract for expenses, projects and project settings, with
 * implementations supplied elsewhere. Queries come in two forms: Flow-returning methods that
 * callers collect for a stream of values, and suspend functions that return one result and must be
 * called from a coroutine. Writes and deletes are suspend functions.
 */
package com.example.buildcost.data.repository

import com.example.buildcost.domain.model.CurrencyType
import com.example.buildcost.domain.model.DashboardStats
import com.example.buildcost.domain.model.Expense
import com.example.buildcost.domain.model.ExpenseCategory
import com.example.buildcost.domain.model.Project
import com.example.buildcost.domain.model.ProjectSettings
import kotlinx.coroutines.flow.Flow

interface ExpenseRepository {
    val allExpensesFlow: Flow<List<Expense>>
    fun getExpensesByCategoryFlow(category: ExpenseCategory): Flow<List<Expense>>
    fun getExpensesBetweenDatesFlow(startDate: Long, endDate: Long): Flow<List<Expense>>
    /**
     * The nullable return lets an id with no matching expense come back as null instead of an
     * exception.
     */
    suspend fun getExpenseById(id: Long): Expense?
    suspend fun getAllExpenses(): List<Expense>
    suspend fun getExpensesBetweenDates(startDate: Long, endDate: Long): List<Expense>
    suspend fun addExpense(expense: Expense): Long
    suspend fun updateExpense(expense: Expense)
    suspend fun deleteExpense(expense: Expense)
    suspend fun deleteExpenseById(id: Long)

    val dashboardStatsFlow: Flow<DashboardStats>

    val allProjectsFlow: Flow<List<Project>>
    suspend fun getAllProjects(): List<Project>
    suspend fun getProjectById(id: Long): Project?
    suspend fun getActiveProject(): Project
    val activeProjectFlow: Flow<Project?>
    val activeProjectIdFlow: Flow<Long?>
    suspend fun setActiveProjectId(id: Long)
    suspend fun createProject(name: String, location: String, areaSqm: Double, budget: Double, currency: CurrencyType): Long
    suspend fun updateProject(project: Project)
    suspend fun deleteProject(projectId: Long)

    val projectSettingsFlow: Flow<ProjectSettings>
    suspend fun updateLanguage(languageCode: String)
    suspend fun updateThemeMode(themeMode: String)

    suspend fun updateCurrency(currency: CurrencyType)
    suspend fun saveProjectParameters(name: String, location: String, areaSqm: Double, budget: Double, currency: CurrencyType)
    /**
     * customRate is nullable, so callers may leave it out.
     */
    suspend fun convertProjectCurrency(oldCurrency: CurrencyType, newCurrency: CurrencyType, customRate: Double?, convertExistingAmounts: Boolean)
    suspend fun clearAllData()
}
