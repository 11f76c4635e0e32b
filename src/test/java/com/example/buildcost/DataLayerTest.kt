/*
 * Exercises the data layer through the real application under Robolectric. It covers first-launch
 * seeding, an expense that outlives its activity and takes its receipt file with it on delete, and
 * settings that reach the activity's locale and colorSchemeFor. Each test starts from
 * waitForSeeding, which empties the preferences and waits for the seeded expenses.
 */
package com.example.buildcost

import com.example.buildcost.domain.model.CurrencyType
import com.example.buildcost.domain.model.Expense
import com.example.buildcost.domain.model.ExpenseCategory
import com.example.buildcost.theme.colorSchemeFor
import java.io.File
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    @Test
    fun firstLaunchSeedsTheDefaultProjectOnce() {
        waitForSeeding()
        val project = blocking { app.expenseRepository.getActiveProject() }
        assertEquals("My Dream Home", project.name)
        assertEquals(150.0, project.totalAreaSqm, 0.0)
        assertEquals(200_000.0, project.totalBudget, 0.0)
        assertEquals(CurrencyType.EUR, project.currency)
        // The seeded amounts add up to 39,921.9, the same base the ledger and reports tests build
        // on.
        assertEquals(39_921.9, blocking { app.expenseRepository.getAllExpenses() }.sumOf { it.amount }, 0.001)

        // A second onCreate acts as a later launch on the same data. Nothing observable marks its
        // end, so the main looper runs for one second of wall time before the counts are taken.
        app.onCreate()
        val settled = System.currentTimeMillis() + 1000
        waitUntil { System.currentTimeMillis() > settled }
        // Still sixteen expenses and one project, so the later launch added no second seed.
        assertEquals(16, blocking { app.expenseRepository.getAllExpenses() }.size)
        assertEquals(1, blocking { app.expenseRepository.getAllProjects() }.size)

        // Expenses that the user deleted stay deleted after the next launch.
        blocking { app.expenseRepository.getAllExpenses().forEach { app.expenseRepository.deleteExpenseById(it.id) } }
        // With every expense deleted, the relaunch must leave the table empty rather than seed it
        // again.
        app.onCreate()
        val relaunched = System.currentTimeMillis() + 1000
        waitUntil { System.currentTimeMillis() > relaunched }
        assertEquals(0, blocking { app.expenseRepository.getAllExpenses() }.size)
    }

    @Test
    fun expenseSurvivesRecreationAndDeletingItRemovesTheReceipt() {
        waitForSeeding()
        val receipt = app.receiptStorageManager.saveImageFromUri(pickedImage())!!
        val id = blocking {
            // projectId 0 goes in, yet the stored row reads 1, so the expense is tied to project 1
            // on the way in.
            app.expenseRepository.addExpense(
                Expense(projectId = 0, amount = 1250.0, date = 1_780_000_000_000L, category = ExpenseCategory.ROOF, description = "Tiles", receiptPhotoUri = receipt)
            )
        }
        // One activity runs through destroy before another starts, so the expense must outlive the
        // activity that was alive when it was added.
        startApp().pause().stop().destroy()
        startApp()
        val stored = blocking { app.expenseRepository.getExpenseById(id) }!!
        assertEquals("Tiles", stored.description)
        assertEquals(1L, stored.projectId)
        assertTrue(File(receipt).exists())

        blocking { app.expenseRepository.deleteExpenseById(id) }
        assertNull(blocking { app.expenseRepository.getExpenseById(id) })
        assertFalse(File(receipt).exists())
    }

    @Test
    fun settingsRoundTripAndDriveLocaleAndTheme() {
        waitForSeeding()
        val prefs = app.preferencesRepository
        blocking {
            prefs.updateCurrency(CurrencyType.RSD)
            prefs.updateLanguage("sr")
            prefs.updateThemeMode("dark")
        }
        val stored = blocking { prefs.projectSettingsFlow.first() }
        assertEquals(CurrencyType.RSD, stored.currency)
        assertEquals("sr", stored.languageCode)
        assertEquals("dark", stored.themeMode)

        val activity = startApp().get()
        // The locale is applied asynchronously, so this polls until the new activity's
        // configuration reports sr.
        waitUntil { activity.resources.configuration.locales[0].language == "sr" }
        // "system" follows systemDark and so matches "dark" on a dark system, while an explicit
        // "light" overrides a dark system.
        assertEquals(colorSchemeFor("dark", systemDark = false).background, colorSchemeFor("system", systemDark = true).background)
        assertNotEquals(colorSchemeFor("light", systemDark = true).background, colorSchemeFor("dark", systemDark = true).background)
    }
}
