/*
 * Builds the app's single database, preference store, file storage managers and the two
 * repositories that use them, once per process in onCreate, and exposes them through read-only
 * lateinit properties and a static instance. Construction order matters: the database comes first
 * because both repositories take its DAOs, and each storage manager is built before the repository
 * that receives it. After this wiring, a coroutine on the IO dispatcher inserts a default project
 * when none exists. Only on that launch, when no expenses exist either, it seeds a fixed expense
 * list, so expenses that the user deletes stay deleted.
 */
package com.example.buildcost

import android.app.Application
import com.example.buildcost.data.local.database.BuildCostDatabase
import com.example.buildcost.data.local.database.ProjectEntity
import com.example.buildcost.data.local.datastore.ProjectPreferencesRepository
import com.example.buildcost.data.local.storage.ProgressPhotoStorageManager
import com.example.buildcost.data.local.storage.ReceiptStorageManager
import com.example.buildcost.data.repository.ExpenseRepository
import com.example.buildcost.data.repository.ExpenseRepositoryImpl
import com.example.buildcost.data.repository.ProgressPhotoRepository
import com.example.buildcost.data.repository.ProgressPhotoRepositoryImpl
import com.example.buildcost.domain.model.Expense
import com.example.buildcost.domain.model.ExpenseCategory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Application class for BuildCost
 * Provides Application context and initializes repositories
 */
class BuildCostApplication : Application() {

    // Database (initialized in onCreate)
    lateinit var database: BuildCostDatabase
        /**
         * Only this class can assign these properties; reading any of them before onCreate has
         * assigned it throws UninitializedPropertyAccessException.
         */
        private set

    // Preferences repository
    lateinit var preferencesRepository: ProjectPreferencesRepository
        private set

    // Receipt storage manager
    lateinit var receiptStorageManager: ReceiptStorageManager
        private set

    // Expense repository
    lateinit var expenseRepository: ExpenseRepository
        /**
         * Declared as the interface while onCreate assigns ExpenseRepositoryImpl, so callers see
         * only ExpenseRepository members.
         */
        private set

    // Progress photo storage manager
    lateinit var progressPhotoStorageManager: ProgressPhotoStorageManager
        private set

    // Progress photo repository
    lateinit var progressPhotoRepository: ProgressPhotoRepository
        /**
         * Same pattern as expenseRepository: typed as the interface and assigned the Impl, which
         * shares preferencesRepository with the expense repository.
         */
        private set

    companion object {
        /**
         * Lets code with no Context reach the running Application and its repositories; reading it
         * before onCreate assigns it throws UninitializedPropertyAccessException.
         */
        lateinit var instance: BuildCostApplication
            private set
    }

    /**
     * Android calls this once per process before any activity starts, so the assignments here come
     * before normal UI use of the properties.
     */
    override fun onCreate() {
        super.onCreate()
        // Assigned right after super.onCreate and before any repository is built, so code reached
        // during the rest of this method can already read instance.
        instance = this

        // Initialize database
        database = BuildCostDatabase.getDatabase(this)

        // Initialize preferences repository
        preferencesRepository = ProjectPreferencesRepository(this)

        // Initialize storage managers
        receiptStorageManager = ReceiptStorageManager(this)

        // Initialize expense repository
        expenseRepository = ExpenseRepositoryImpl(
            projectDao = database.projectDao(),
            expenseDao = database.expenseDao(),
            preferencesRepository = preferencesRepository,
            receiptStorageManager = receiptStorageManager
        )

        // Initialize progress photo storage manager
        progressPhotoStorageManager = ProgressPhotoStorageManager(this)

        // Initialize progress photo repository
        progressPhotoRepository = ProgressPhotoRepositoryImpl(
            dao = database.progressPhotoDao(),
            preferencesRepository = preferencesRepository,
            storageManager = progressPhotoStorageManager
        )

        // Initialize default project and import Excel data if needed
        GlobalScope.launch(Dispatchers.IO) {
            // Check if any project exists
            val count = database.projectDao().getProjectCount()

            // Inserts only into an empty project table, so an existing project is never replaced
            // whatever its id. The fixed id 1 matches the 1 that every seeded expense below passes
            // as its second argument.
            if (count == 0) {
                // Create default project
                database.projectDao().insertProject(
                    ProjectEntity(
                        id = 1,
                        name = "My Dream Home",
                        location = "",
                        areaSqm = 150.0,
                        totalBudget = 200000.0,
                        currencyCode = "EUR",
                        createdAt = System.currentTimeMillis()
                    )
                )
            }

            // Excel data import, only with the default project just created and no expenses yet
            if (count == 0 && expenseRepository.getAllExpenses()
                    .isEmpty()
            ) {
                // Sixteen entries, all with the same category and description, an empty third
                // string and a null last argument; the amounts add up to 39921.9. The list is not
                // in timestamp order, and each timestamp is stored as given. The guard above
                // also needs an empty project table at launch, so deleting every expense does not
                // let the next launch seed this list again.
                val excelData = listOf(
                    Expense(
                        0, 1, 64.0,
                        1782900000000L,   // 2026-07-01
                        ExpenseCategory.MISCELLANEOUS,
                        "Εισαγωγή από Excel",
                        "", null
                    ),
                    Expense(
                        0, 1, 365.0,
                        1786096800000L,   // 2026-08-07
                        ExpenseCategory.MISCELLANEOUS,
                        "Εισαγωγή από Excel",
                        "", null
                    ),
                    Expense(
                        0, 1, 200.0,
                        1770548400000L,   // 2026-02-08
                        ExpenseCategory.MISCELLANEOUS,
                        "Εισαγωγή από Excel",
                        "", null
                    ),
                    Expense(
                        0, 1, 72.5,
                        1786183200000L,   // 2026-08-08
                        ExpenseCategory.MISCELLANEOUS,
                        "Εισαγωγή από Excel",
                        "", null
                    ),
                    Expense(
                        0, 1, 98.7,
                        1770980400000L,   // 2026-02-13
                        ExpenseCategory.MISCELLANEOUS,
                        "Εισαγωγή από Excel",
                        "", null
                    ),
                    Expense(
                        0, 1, 150.0,
                        1786615200000L,   // 2026-08-13
                        ExpenseCategory.MISCELLANEOUS,
                        "Εισαγωγή από Excel",
                        "", null
                    ),
                    Expense(
                        0, 1, 400.0,
                        1771498800000L,   // 2026-02-19
                        ExpenseCategory.MISCELLANEOUS,
                        "Εισαγωγή από Excel",
                        "", null
                    ),
                    Expense(
                        0, 1, 40.0,
                        1787133600000L,   // 2026-08-19
                        ExpenseCategory.MISCELLANEOUS,
                        "Εισαγωγή από Excel",
                        "", null
                    ),
                    Expense(
                        0, 1, 200.0,
                        1787220000000L,   // 2026-08-20
                        ExpenseCategory.MISCELLANEOUS,
                        "Εισαγωγή από Excel",
                        "", null
                    ),
                    Expense(
                        0, 1, 340.0,
                        1787306400000L,   // 2026-08-21
                        ExpenseCategory.MISCELLANEOUS,
                        "Εισαγωγή από Excel",
                        "", null
                    ),
                    Expense(
                        0, 1, 935.0,
                        1787392800000L,   // 2026-08-22
                        ExpenseCategory.MISCELLANEOUS,
                        "Εισαγωγή από Excel",
                        "", null
                    ),
                    Expense(
                        0, 1, 11.0,
                        1771844400000L,   // 2026-02-23
                        ExpenseCategory.MISCELLANEOUS,
                        "Εισαγωγή από Excel",
                        "", null
                    ),
                    Expense(
                        0, 1, 25.0,
                        1782295200000L,   // 2026-06-24
                        ExpenseCategory.MISCELLANEOUS,
                        "Εισαγωγή από Excel",
                        "", null
                    ),
                    Expense(
                        0, 1, 35985.0,
                        1769511600000L,   // 2026-01-27
                        ExpenseCategory.MISCELLANEOUS,
                        "Εισαγωγή από Excel",
                        "", null
                    ),
                    Expense(
                        0, 1, 1000.0,
                        1769598000000L,   // 2026-01-28
                        ExpenseCategory.MISCELLANEOUS,
                        "Εισαγωγή από Excel",
                        "", null
                    ),
                    Expense(
                        0, 1, 35.7,
                        1774695600000L,   // 2026-03-28
                        ExpenseCategory.MISCELLANEOUS,
                        "Εισαγωγή από Excel",
                        "", null
                    )
                )

                // Adds each expense through the repository rather than the DAO, one call at a time
                // in list order; if a call throws, the remaining entries are not added and the
                // exception ends this coroutine.
                excelData.forEach { expenseRepository.addExpense(it) }
            }
        }
    }
}
