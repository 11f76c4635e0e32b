/*
 * Runs the dashboard and expense-entry view models against the app's own repository and receipt
 * storage after the first-launch seed, plus one screen path through the camera. Dashboard checks
 * rest on the seeded build: 16 expenses totalling 39,921.9 against a 200,000 budget over 150 m².
 * One test configures, creates, renames, switches and deletes builds in sequence, and the expense
 * tests follow an entry from validation to stored row, then edit and delete, including a
 * repository whose single-expense load fails.
 */
package com.example.buildcost

import com.example.buildcost.data.repository.ExpenseRepository
import com.example.buildcost.domain.model.CurrencyType
import com.example.buildcost.domain.model.Expense
import com.example.buildcost.domain.model.ExpenseCategory
import com.example.buildcost.ui.dashboard.DashboardViewModel
import com.example.buildcost.ui.expense_entry.AddEditExpenseViewModel
import java.io.File
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DashboardAndExpenseTest {
    private fun expenseViewModel() = AddEditExpenseViewModel(app.expenseRepository, app.receiptStorageManager)

    @Test
    fun dashboardShowsTheActiveProjectStats() {
        waitForSeeding()
        // Derived figures: remaining is 200,000 − 39,921.9 = 160,078.1, and cost per m² is
        // 39,921.9 / 150 ≈ 266.15 against a target of 200,000 / 150 ≈ 1,333.33.
        val state = DashboardViewModel(app.expenseRepository).uiState.awaitValue { !it.isLoading && it.stats.expenseCount == 16 }
        assertEquals(39_921.9, state.stats.totalSpent, 0.001)
        assertEquals(200_000.0, state.stats.targetBudget, 0.0)
        assertEquals(160_078.1, state.stats.remainingBudget, 0.001)
        assertEquals(39_921.9 / 150.0, state.stats.costPerSqm, 0.001)
        assertEquals(200_000.0 / 150.0, state.stats.targetCostPerSqm, 0.001)
        // single() fails unless every seeded expense lands in one category.
        assertEquals(ExpenseCategory.MISCELLANEOUS, state.stats.categoryBreakdowns.single().category)
        assertEquals(4, state.recentExpenses.size)
        // Seeding fills the stats but leaves the settings marked unconfigured.
        assertFalse(state.settings.isConfigured)
    }

    @Test
    fun buildsAreSetUpCreatedSwitchedEditedAndDeleted() {
        waitForSeeding()
        val viewModel = DashboardViewModel(app.expenseRepository)
        viewModel.saveInitialProjectSettings("Villa", "Novi Sad", 200.0, 300_000.0, CurrencyType.EUR)
        viewModel.uiState.awaitValue { it.settings.isConfigured && it.activeProject?.name == "Villa" }

        // Creating a build makes it active with its own currency and no expenses.
        viewModel.createNewProject("Cabin", "Zlatibor", 60.0, 50_000.0, CurrencyType.RSD)
        var state = viewModel.uiState.awaitValue {
            it.activeProject?.name == "Cabin" && it.stats.expenseCount == 0 && it.settings.currency == CurrencyType.RSD
        }
        assertEquals(60.0, state.stats.totalAreaSqm, 0.0)

        viewModel.updateProject(state.activeProject!!.copy(name = "Mountain cabin"))
        viewModel.uiState.awaitValue { it.activeProject?.name == "Mountain cabin" }

        // Id 1 is the seeded build holding the 16 expenses.
        viewModel.switchActiveProject(1L)
        state = viewModel.uiState.awaitValue { it.activeProject?.id == 1L && it.stats.expenseCount == 16 }
        val cabinId = state.allProjects.first { it.name == "Mountain cabin" }.id
        // Deleting the active build hands the active role to the one that remains.
        viewModel.switchActiveProject(cabinId)
        viewModel.uiState.awaitValue { it.activeProject?.id == cabinId }
        viewModel.deleteProject(cabinId)
        viewModel.uiState.awaitValue { it.allProjects.size == 1 && it.activeProject?.id == 1L && it.stats.expenseCount == 16 }
    }

    @Test
    fun addingAnExpenseConvertsTheEntryCurrencyAndRequiresAnAmount() {
        waitForSeeding()
        val viewModel = expenseViewModel()
        // A null id starts a new expense dated with the given epoch milliseconds; saving before
        // any amount is entered must set an error and never call back.
        viewModel.initExpense(null, 1_780_000_000_000L, CurrencyType.EUR)
        viewModel.onDescriptionChange("Cement")
        var saved = false
        viewModel.saveExpense { saved = true }
        waitUntil { viewModel.uiState.value.errorMessage != null }
        assertFalse(saved)

        // 11,720 entered in RSD at a custom rate of 0.01 is stored as 117.2.
        viewModel.onAmountChange("11720")
        viewModel.onEntryCurrencyChange(CurrencyType.RSD)
        viewModel.onCustomExchangeRateChange("0.01")
        viewModel.onCategoryChange(ExpenseCategory.CONCRETE)
        viewModel.onSupplierChange("Depot")
        viewModel.onImagePicked(pickedImage())
        // Saving waits until the picked image has a receipt path, so the stored row points at a
        // file that exists.
        waitUntil { viewModel.uiState.value.receiptPhotoUri != null }
        viewModel.saveExpense { saved = true }
        waitUntil { saved }

        val stored = blocking { app.expenseRepository.getAllExpenses() }.single { it.description == "Cement" }
        assertEquals(117.2, stored.amount, 0.001)
        assertEquals(1_780_000_000_000L, stored.date)
        assertEquals(ExpenseCategory.CONCRETE, stored.category)
        assertTrue(File(stored.receiptPhotoUri!!).exists())
    }

    @Test
    fun aCameraPictureBecomesTheReceipt() {
        val activity = startApp().get()
        waitForSeeding()
        tap("Log Expense")
        waitUntil { screenTexts().contains("Camera") }
        tap("Camera")
        // answerCamera must report that it delivered a picture; the receipts folder under filesDir
        // then holds at least one file.
        assertTrue(answerCamera(activity))
        waitUntil { screenTexts().contains("View receipt") }
        assertTrue(File(app.filesDir, "receipts").listFiles()!!.isNotEmpty())
    }

    @Test
    fun editingFillsTheStoredExpenseAndDeleteRemovesIt() {
        waitForSeeding()
        // The seeded 935 expense shows its amount as "935", without a decimal part.
        val existing = blocking { app.expenseRepository.getAllExpenses() }.first { it.amount == 935.0 }
        val viewModel = expenseViewModel()
        viewModel.initExpense(existing.id, null, CurrencyType.EUR)
        waitUntil { viewModel.uiState.value.isEditing }
        assertEquals("935", viewModel.uiState.value.amount)

        viewModel.onAmountChange("950")
        var done = false
        viewModel.saveExpense { done = true }
        waitUntil { done }
        assertEquals(950.0, blocking { app.expenseRepository.getExpenseById(existing.id) }!!.amount, 0.0)

        done = false
        viewModel.deleteExpense { done = true }
        waitUntil { done }
        assertNull(blocking { app.expenseRepository.getExpenseById(existing.id) })

        // When loading the expense fails, saving still updates it and adds no copy.
        val failingLoad = object : ExpenseRepository by app.expenseRepository {
            override suspend fun getExpenseById(id: Long): Expense? = throw IOException("read failed")
        }
        val other = blocking { app.expenseRepository.getAllExpenses() }.first()
        val retry = AddEditExpenseViewModel(failingLoad, app.receiptStorageManager)
        retry.initExpense(other.id, null, CurrencyType.EUR)
        waitUntil { retry.uiState.value.errorMessage != null }
        retry.onAmountChange("70")
        retry.onDescriptionChange("Sand")
        done = false
        retry.saveExpense { done = true }
        waitUntil { done }
        // 15 rows: one of the 16 seeded was deleted above, and the failed load did not make the
        // save insert a copy.
        assertEquals(15, blocking { app.expenseRepository.getAllExpenses() }.size)
        assertEquals(70.0, blocking { app.expenseRepository.getExpenseById(other.id) }!!.amount, 0.0)
    }
}
