/*
 * Lists the app's top-level destinations, each pairing a title string resource with the icons
 * shown when the destination is selected and when it is not.
 */
package com.example.buildcost.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.automirrored.outlined.ReceiptLong
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.Dashboard
import androidx.compose.ui.graphics.vector.ImageVector

import com.example.buildcost.R

/**
 * Declaration order sets each constant's ordinal and its position in entries, so reordering
 * constants changes any iteration over them.
 */
enum class AppDestination(
    val titleRes: Int,
    val selectedIcon: ImageVector,
    val unselectedIcon: ImageVector
) {
    DASHBOARD(R.string.nav_dashboard, Icons.Filled.Dashboard, Icons.Outlined.Dashboard),
    CALENDAR(R.string.nav_calendar, Icons.Filled.CalendarMonth, Icons.Outlined.CalendarMonth),
    LEDGER(R.string.nav_ledger, Icons.AutoMirrored.Filled.ReceiptLong, Icons.AutoMirrored.Outlined.ReceiptLong),
    /**
     * Uses the same icons as DASHBOARD, so only the title tells the two apart.
     */
    TIMELINE(R.string.nav_timeline, Icons.Filled.Dashboard, Icons.Outlined.Dashboard),
    /**
     * Passes one filled icon for both states, so the icon stays the same on selection; SETTINGS
     * does the same.
     */
    REPORTS(R.string.nav_reports, Icons.Filled.PictureAsPdf, Icons.Filled.PictureAsPdf),
    SETTINGS(R.string.nav_settings, Icons.Filled.Settings, Icons.Filled.Settings)
}
