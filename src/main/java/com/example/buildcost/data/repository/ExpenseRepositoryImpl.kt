/*
 * Keeps projects, their expenses, receipt files and user preferences consistent, and scopes every
 * expense query and write to one active project. The active project id lives in preferences, and
 * most expense reads and writes resolve it from activeProjectIdFlow at call time, so changing it
 * switches what the flows emit. Deletes remove receipt files before the database rows, because the
 * receipt URIs are read from those rows. Currency and project parameter changes are written both
 * to the project row and to preferences.
 */
package com.example.buildcost.data.repository

import com.example.buildcost.data.local.database.ExpenseDao
import com.example.buildcost.data.local.database.ExpenseEntity
import com.example.buildcost.data.local.database.ProjectDao
import com.example.buildcost.data.local.database.ProjectEntity
import com.example.buildcost.data.local.datastore.ProjectPreferencesRepository
import com.example.buildcost.data.local.storage.ReceiptStorageManager
import com.example.buildcost.domain.model.CurrencyType
import com.example.buildcost.domain.model.DashboardStats
import com.example.buildcost.domain.model.Expense
import com.example.buildcost.domain.model.ExpenseCategory
import com.example.buildcost.domain.model.Project
import com.example.buildcost.domain.model.ProjectSettings
import com.example.buildcost.domain.util.CurrencyExchange
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map

/**
 * Takes four collaborators: the project DAO, the expense DAO, the preferences repository holding
 * the active id and settings, and the receipt file store.
 */
class ExpenseRepositoryImpl(
    private val projectDao: ProjectDao,
    internal val expenseDao: ExpenseDao,
    private val preferencesRepository: ProjectPreferencesRepository,
    private val receiptStorageManager: ReceiptStorageManager
) : ExpenseRepository {

    /**
     * Maps each DAO emission to domain projects, so the list re-emits whenever the project table
     * changes.
     */
    override val allProjectsFlow: Flow<List<Project>> =
        projectDao.getAllProjectsFlow().map { entities ->
            entities.map { it.toDomain() }
        }

    /**
     * This id is read by every expense flow, by each active-project-scoped one-shot query and by
     * the project fallback below, so it decides which project's data the rest of the class sees.
     */
    override val activeProjectIdFlow: Flow<Long> =
        preferencesRepository.activeProjectIdFlow

    // Picks the project matching the stored active id, falling back to the first one
    override val activeProjectFlow: Flow<Project> = combine(
        allProjectsFlow,
        activeProjectIdFlow
    ) { projects, activeId ->
        projects.firstOrNull { it.id == activeId } ?: projects.firstOrNull() ?: Project(id = activeId)
    }

    // Merges the active project's parameters into the stored settings
    override val projectSettingsFlow: Flow<ProjectSettings> = combine(
        activeProjectFlow,
        preferencesRepository.projectSettingsFlow
    ) { project, settings ->
        settings.copy(
            projectName = project.name,
            propertyLocation = project.location,
            totalAreaSqm = project.totalAreaSqm,
            totalBudget = project.totalBudget,
            currency = project.currency
        )
    }

    /**
     * Only stores the id. The expense flows then switch to that project through flatMapLatest.
     */
    override suspend fun setActiveProjectId(id: Long) {
        preferencesRepository.setActiveProjectId(id)
    }

    override suspend fun getAllProjects(): List<Project> =
        projectDao.getAllProjects().map { it.toDomain() }

    override suspend fun getProjectById(id: Long): Project? =
        projectDao.getProjectById(id)?.toDomain()

    /**
     * Takes one snapshot of activeProjectFlow. If no projects exist, it returns an unsaved Project
     * carrying the stored id.
     */
    override suspend fun getActiveProject(): Project {
        return activeProjectFlow.first()
    }

    override suspend fun createProject(
        name: String,
        location: String,
        areaSqm: Double,
        budget: Double,
        currency: CurrencyType
    ): Long {
        // The id is passed as 0, and the id the DAO returns is used as the new project's id.
        val project = ProjectEntity(
            id = 0L,
            name = name,
            location = location,
            areaSqm = areaSqm,
            totalBudget = budget,
            currencyCode = currency.code,
            createdAt = System.currentTimeMillis()
        )
        val newId = projectDao.insertProject(project)
        // A newly created project always becomes the active one.
        preferencesRepository.setActiveProjectId(newId)
        return newId
    }

    override suspend fun updateProject(project: Project) {
        projectDao.updateProject(ProjectEntity.fromDomain(project))
    }

    override suspend fun deleteProject(projectId: Long) {
        // The expense rows are loaded first, because their receipt URIs are needed before the rows
        // are deleted.
        val projectExpenses = expenseDao.getAllExpensesByProject(projectId)
        projectExpenses.forEach { expense ->
            expense.receiptPhotoUri?.let { receiptStorageManager.deleteReceipt(it) }
        }
        // Deletes the expense rows before the project row.
        expenseDao.deleteExpensesByProjectId(projectId)
        projectDao.deleteProjectById(projectId)

        val remainingProjects = projectDao.getAllProjects()
        // When no projects remain, the stored active id keeps pointing at the deleted project.
        // activeProjectFlow then yields a placeholder Project with that id.
        if (remainingProjects.isEmpty()) return

        val currentActive = activeProjectIdFlow.first()
        // The active id moves only when the deleted project was active. It then goes to the first
        // project in the DAO's order.
        if (currentActive == projectId) {
            preferencesRepository.setActiveProjectId(remainingProjects.first().id)
        }
    }

    /**
     * flatMapLatest cancels the previous project's DAO flow when the active id changes. For
     * example, switching from 3 to 5 stops emissions for project 3.
     */
    override val allExpensesFlow: Flow<List<Expense>> = activeProjectIdFlow.flatMapLatest { pId ->
        expenseDao.getAllExpensesFlow(pId).map { entities ->
            entities.map { it.toDomain() }
        }
    }

    /**
     * Makes a one-shot read of the current active project's expenses.
     */
    override suspend fun getAllExpenses(): List<Expense> {
        val pId = activeProjectIdFlow.first()
        return expenseDao.getAllExpensesByProject(pId).map { it.toDomain() }
    }

    override suspend fun getExpenseById(id: Long): Expense? =
        expenseDao.getExpenseById(id)?.toDomain()

    override fun getExpensesBetweenDatesFlow(startDate: Long, endDate: Long): Flow<List<Expense>> = activeProjectIdFlow.flatMapLatest { pId ->
        expenseDao.getExpensesBetweenDatesFlow(pId, startDate, endDate).map { entities ->
            entities.map { it.toDomain() }
        }
    }

    /**
     * Applies the same active-project scoping as the flow version, but for a single read.
     */
    override suspend fun getExpensesBetweenDates(startDate: Long, endDate: Long): List<Expense> {
        val pId = activeProjectIdFlow.first()
        return expenseDao.getExpensesBetweenDates(pId, startDate, endDate).map { it.toDomain() }
    }

    override fun getExpensesByCategoryFlow(category: ExpenseCategory): Flow<List<Expense>> = activeProjectIdFlow.flatMapLatest { pId ->
        expenseDao.getExpensesByCategoryFlow(pId, category.id).map { entities ->
            entities.map { it.toDomain() }
        }
    }

    override suspend fun addExpense(expense: Expense): Long {
        // A projectId of zero or less means unassigned. For example, an expense with projectId 0
        // while project 4 is active is stored under 4.
        val targetProjectId = if (expense.projectId > 0) expense.projectId else activeProjectIdFlow.first()
        val expenseEntity = ExpenseEntity.fromDomain(expense.copy(projectId = targetProjectId))
        return expenseDao.insertExpense(expenseEntity)
    }

    override suspend fun updateExpense(expense: Expense) {
        val existing = expenseDao.getExpenseById(expense.id)
        // The stored receipt file is deleted when the new URI differs from it, and that includes
        // clearing the URI to null.
        if (existing?.receiptPhotoUri != null && expense.receiptPhotoUri != existing.receiptPhotoUri) {
            receiptStorageManager.deleteReceipt(existing.receiptPhotoUri)
        }
        // The projectId is resolved from the expense's own positive id first, then from the stored
        // row, and only then from the active project.
        val targetProjectId = if (expense.projectId > 0) expense.projectId else (existing?.projectId ?: activeProjectIdFlow.first())
        expenseDao.updateExpense(ExpenseEntity.fromDomain(expense.copy(projectId = targetProjectId)))
    }

    override suspend fun deleteExpense(expense: Expense) {
        // Uses the receipt URI on the passed expense, not the stored row's, to choose which file
        // to delete.
        expense.receiptPhotoUri?.let { receiptStorageManager.deleteReceipt(it) }
        expenseDao.deleteExpense(ExpenseEntity.fromDomain(expense))
    }

    override suspend fun deleteExpenseById(id: Long) {
        // Loads the stored row to learn its receipt URI before the row is gone.
        val existing = expenseDao.getExpenseById(id)
        existing?.receiptPhotoUri?.let { receiptStorageManager.deleteReceipt(it) }
        expenseDao.deleteExpenseById(id)
    }

    override suspend fun clearAllData() {
        // Removes the receipt files first, then every expense row across all projects, then the
        // stored preferences. Project rows are left in place.
        receiptStorageManager.clearAllReceipts()
        expenseDao.clearAllExpenses()
        preferencesRepository.clearAll()
    }

    // Preferences delegation & operations
    override suspend fun saveProjectParameters(
        name: String,
        location: String,
        areaSqm: Double,
        budget: Double,
        currency: CurrencyType
    ) {
        // When the active project is only the fallback placeholder, no stored row exists. A row is
        // then inserted with the placeholder's id, and the id the DAO returns becomes active.
        val currentActiveProject = activeProjectFlow.first()
        val existing = projectDao.getProjectById(currentActiveProject.id)
        if (existing == null) {
            val newProject = ProjectEntity(
                id = currentActiveProject.id,
                name = name,
                location = location,
                areaSqm = areaSqm,
                totalBudget = budget,
                currencyCode = currency.code,
                createdAt = System.currentTimeMillis()
            )
            val newId = projectDao.insertProject(newProject)
            preferencesRepository.setActiveProjectId(newId)
        } else {
            projectDao.updateProject(
                existing.copy(
                    name = name,
                    location = location,
                    areaSqm = areaSqm,
                    totalBudget = budget,
                    currencyCode = currency.code
                )
            )
        }
        // Also writes the parameters into preferences, so the stored settings carry the same
        // values.
        preferencesRepository.saveProjectParameters(name, location, areaSqm, budget, currency)
    }

    /**
     * Only relabels the currency and leaves every amount unchanged. If no project row exists, only
     * preferences are updated.
     */
    override suspend fun updateCurrency(currency: CurrencyType) {
        val currentActiveProject = activeProjectFlow.first()
        projectDao.getProjectById(currentActiveProject.id)?.let {
            projectDao.updateProject(it.copy(currencyCode = currency.code))
        }
        preferencesRepository.updateCurrency(currency)
    }

    override suspend fun convertProjectCurrency(
        oldCurrency: CurrencyType,
        newCurrency: CurrencyType,
        customRate: Double?,
        convertExistingAmounts: Boolean
    ) {
        // Does nothing when the currency is unchanged, so no rate is ever applied to the same
        // currency.
        if (oldCurrency == newCurrency) return

        val currentActiveProject = activeProjectFlow.first()
        val existing = projectDao.getProjectById(currentActiveProject.id)

        // When amounts are not converted, this follows the same path as updateCurrency.
        if (!convertExistingAmounts) {
            existing?.let {
                projectDao.updateProject(it.copy(currencyCode = newCurrency.code))
            }
            preferencesRepository.updateCurrency(newCurrency)
            return
        }

        // A non-null customRate always takes precedence over the default rate for the currency
        // pair.
        val rate = customRate ?: CurrencyExchange.getDefaultRate(oldCurrency, newCurrency)
        // The budget comes from the active project snapshot, so it is converted even when no
        // stored row exists. Preferences still receive the converted value.
        val convertedBudget = CurrencyExchange.convert(
            amount = currentActiveProject.totalBudget,
            fromCurrency = oldCurrency,
            toCurrency = newCurrency,
            rate = rate
        )

        // Converts every expense of the project regardless of date, and writes them back in one
        // updateAllExpenses call. No call is made when the project has no expenses.
        val currentExpenses = expenseDao.getAllExpensesByProject(currentActiveProject.id)
        if (currentExpenses.isNotEmpty()) {
            val convertedExpenses = currentExpenses.map { entity ->
                entity.copy(
                    amount = CurrencyExchange.convert(
                        amount = entity.amount,
                        fromCurrency = oldCurrency,
                        toCurrency = newCurrency,
                        rate = rate
                    )
                )
            }
            expenseDao.updateAllExpenses(convertedExpenses)
        }

        // The project row is updated only if it exists. Preferences below are updated either way.
        existing?.let {
            projectDao.updateProject(
                it.copy(
                    currencyCode = newCurrency.code,
                    totalBudget = convertedBudget
                )
            )
        }

        preferencesRepository.updateCurrencyAndBudget(newCurrency, convertedBudget)
    }

    /**
     * Passes the language code straight to preferences without validating it.
     */
    override suspend fun updateLanguage(languageCode: String) {
        preferencesRepository.updateLanguage(languageCode)
    }

    /**
     * Passes the theme mode straight to preferences without validating it.
     */
    override suspend fun updateThemeMode(themeMode: String) {
        preferencesRepository.updateThemeMode(themeMode)
    }

    // Builds the dashboard summary from the active project's expenses and settings
    override val dashboardStatsFlow: Flow<DashboardStats> = combine(
        allExpensesFlow,
        projectSettingsFlow
    ) { expenses, settings ->
        buildDashboardStats(expenses, settings)
    }
}
