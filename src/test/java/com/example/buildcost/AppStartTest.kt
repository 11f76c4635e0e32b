/*
 * Starts MainActivity under Robolectric and, after first-launch seeding, waits for the four
 * bottom-bar labels, then checks for "My Dream Home" and the setup's area and budget values.
 */
package com.example.buildcost

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun mainActivityStartsAndShowsTheBottomBar() {
        startApp()
        waitForSeeding()
        waitUntil { screenTexts().containsAll(listOf("Dashboard", "Calendar", "Ledger", "Timeline")) }
        assertTrue(screenTexts().contains("My Dream Home"))
        // The first-run setup fills area and budget as whole numbers.
        waitUntil { screenTexts().containsAll(listOf("150", "200000")) }
    }
}
