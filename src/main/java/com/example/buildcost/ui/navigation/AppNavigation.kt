/*
 * Builds the app's single-activity shell: a Scaffold whose body swaps between screens based on one
 * remembered destination value, with no navigation library. It creates each screen's view model
 * and the report generators once, from the application's repositories and storage managers. Each
 * screen gets callbacks that change the destination or open the expense dialog. That dialog is
 * driven by three state values that those callbacks and the floating button set together. Camera
 * and gallery launchers feed their results into the same view model the dialog uses, so a captured
 * or picked image reaches the open dialog.
 */
package com.example.buildcost.ui.navigation

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.buildcost.BuildCostApplication
import com.example.buildcost.export.CsvReportGenerator
import com.example.buildcost.pdf.PdfReportGenerator
import com.example.buildcost.ui.calendar.CalendarScreen
import com.example.buildcost.ui.calendar.CalendarViewModel
import com.example.buildcost.ui.dashboard.DashboardScreen
import com.example.buildcost.ui.dashboard.DashboardViewModel
import com.example.buildcost.ui.expense_entry.AddEditExpenseDialog
import com.example.buildcost.ui.expense_entry.AddEditExpenseViewModel
import com.example.buildcost.ui.ledger.LedgerScreen
import com.example.buildcost.ui.ledger.LedgerViewModel
import com.example.buildcost.ui.reports.ReportsScreen
import com.example.buildcost.ui.reports.ReportsViewModel
import com.example.buildcost.ui.settings.SettingsScreen
import com.example.buildcost.ui.settings.SettingsViewModel
import com.example.buildcost.ui.timeline.ProgressTimelineScreen
import com.example.buildcost.ui.timeline.ProgressTimelineViewModel

/**
 * Composes the whole UI for the given application. All navigation and dialog state lives in
 * remembered variables here, so it resets if this composable leaves the composition.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppNavigation(app: BuildCostApplication) {
    // The only navigation state. Changing it recomposes the body, top bar and floating button;
    // there is no back stack, so every "back" is an explicit assignment.
    var currentDestination by remember { mutableStateOf(AppDestination.DASHBOARD) }
    var isTopMenuExpanded by remember { mutableStateOf(false) }

    // Add/Edit Dialog state
    var showAddExpenseDialog by remember { mutableStateOf(false) }
    // Null makes the dialog open in add mode; a non-null id makes it open that expense for
    // editing.
    var editExpenseId by remember { mutableStateOf<Long?>(null) }
    // Preset date for a new expense in epoch milliseconds. The floating button puts the current
    // time here, a calendar day tap puts that day, and expense taps on the dashboard and calendar
    // clear it.
    var addExpenseInitialDate by remember { mutableStateOf<Long?>(null) }

    val repository = app.expenseRepository
    val context = LocalContext.current
    // Both generators take the composition's context and are remembered, so the reports view model
    // keeps receiving the same instances.
    val pdfGenerator = remember { PdfReportGenerator(context) }
    val csvGenerator = remember { CsvReportGenerator(context) }

    // ViewModels
    val dashboardViewModel = remember { DashboardViewModel(repository) }
    // Each view model is built once per composition and shares the one expense repository, so a
    // save made through the dialog goes to the repository every expense screen reads.
    val ledgerViewModel = remember { LedgerViewModel(repository) }
    // The dialog, camera launcher and gallery launcher all use this single instance, which is how
    // an image from an activity result reaches the open dialog.
    val addEditExpenseViewModel = remember { AddEditExpenseViewModel(repository, app.receiptStorageManager) }
    val calendarViewModel = remember { CalendarViewModel(repository) }
    val settingsViewModel = remember { SettingsViewModel(repository) }
    val reportsViewModel = remember { ReportsViewModel(repository, pdfGenerator, csvGenerator) }
    val progressTimelineViewModel = remember { ProgressTimelineViewModel(app.progressPhotoRepository, app.progressPhotoStorageManager) }

    // Collected only to pass the project currency to the expense dialog; a settings change
    // recomposes it with the new currency.
    val settings by settingsViewModel.projectSettings.collectAsState()

    // Launchers for Camera & Gallery going to AddEdit dialog
    val cameraLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.TakePicture()
    ) { success ->
        try {
            // TakePicture reports only whether the photo was written to the uri given at launch,
            // so the view model must already hold that uri from prepareCameraCaptureUri. Success
            // is false when the user backs out.
            addEditExpenseViewModel.onImageCaptured(success)
        } catch (e: Throwable) {
            // Any failure while handling the result is printed and swallowed, and the dialog stays
            // open without a new image.
            e.printStackTrace()
        }
    }

    val galleryLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickVisualMedia()
    ) { uri ->
        try {
            // The uri is null if the user closes the picker without choosing, and it is passed on
            // unchanged.
            addEditExpenseViewModel.onImagePicked(uri)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    // List order is the tab order. Reports and Settings are not tabs, so on those screens no tab
    // shows as selected.
    val bottomNavItems = remember {
        listOf(AppDestination.DASHBOARD, AppDestination.CALENDAR, AppDestination.LEDGER, AppDestination.TIMELINE)
    }

    // Reports and Settings are reached only through dashboard callbacks, which is why their back
    // arrow always returns to the dashboard.
    val isSecondaryScreen = currentDestination == AppDestination.REPORTS ||
            currentDestination == AppDestination.SETTINGS

    // The top bar slot stays empty on the four tab screens, while the bottom bar is shown on every
    // destination.
    Scaffold(
        topBar = {
            // Secondary screens (Reports & Settings) show a clean top bar with back arrow.
            if (isSecondaryScreen) {
                TopAppBar(
                    title = { Text(stringResource(currentDestination.titleRes)) },
                    navigationIcon = {
                        IconButton(onClick = { currentDestination = AppDestination.DASHBOARD }) {
                            Icon(Icons.Default.ArrowBack, contentDescription = "Back")
                        }
                    }
                )
            }
        },
        bottomBar = {
            NavigationBar(
                modifier = Modifier
                    .shadow(12.dp)
                    .navigationBarsPadding(),
                containerColor = MaterialTheme.colorScheme.surface,
                tonalElevation = 8.dp
            ) {
                // Tapping a tab only replaces the destination, so the previous screen's
                // composables leave the composition; its view model survives because it is
                // remembered above.
                bottomNavItems.forEach { destination ->
                    val selected = currentDestination == destination
                    NavigationBarItem(
                        selected = selected,
                        onClick = {
                            currentDestination = destination
                        },
                        icon = {
                            Icon(
                                imageVector = if (selected) destination.selectedIcon else destination.unselectedIcon,
                                contentDescription = stringResource(destination.titleRes),
                                modifier = Modifier.size(24.dp)
                            )
                        },
                        label = {
                            Text(
                                text = stringResource(destination.titleRes),
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                style = MaterialTheme.typography.labelSmall.copy(
                                    fontSize = 11.sp,
                                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                                    letterSpacing = (-0.2).sp
                                )
                            )
                        },
                        colors = NavigationBarItemDefaults.colors(
                            selectedIconColor = MaterialTheme.colorScheme.primary,
                            selectedTextColor = MaterialTheme.colorScheme.primary,
                            indicatorColor = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.6f),
                            unselectedIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
                            unselectedTextColor = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    )
                }
            }
        },
        floatingActionButton = {
            if (currentDestination == AppDestination.DASHBOARD ||
                currentDestination == AppDestination.CALENDAR ||
                currentDestination == AppDestination.LEDGER
            ) {
                // Shown only on the dashboard, calendar and ledger. It always opens the dialog in
                // add mode dated now; a tap at 09:30 presets that instant.
                FloatingActionButton(
                    onClick = {
                        editExpenseId = null
                        addExpenseInitialDate = System.currentTimeMillis()
                        showAddExpenseDialog = true
                    },
                    shape = CircleShape,
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = MaterialTheme.colorScheme.onPrimary,
                    elevation = FloatingActionButtonDefaults.elevation(defaultElevation = 6.dp)
                ) {
                    Icon(
                        imageVector = Icons.Default.Add,
                        contentDescription = "Log Expense"
                    )
                }
            }
        }
    ) { innerPadding ->
        // Active Content
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
            contentAlignment = Alignment.TopStart
        ) {
            // Only the screen matching the current destination is composed.
            when (currentDestination) {
                AppDestination.DASHBOARD -> {
                    DashboardScreen(
                        viewModel = dashboardViewModel,
                        onViewLedgerClick = { currentDestination = AppDestination.LEDGER },
                        onReportsClick = { currentDestination = AppDestination.REPORTS },
                        onSettingsClick = { currentDestination = AppDestination.SETTINGS },
                        onExpenseClick = { id ->
                            editExpenseId = id
                            addExpenseInitialDate = null
                            showAddExpenseDialog = true
                        }
                    )
                }
                AppDestination.CALENDAR -> {
                    // Tapping an expense opens it for editing with no preset date. Tapping a day
                    // opens add mode, and the day's millis from the calendar become
                    // addExpenseInitialDate.
                    CalendarScreen(
                        viewModel = calendarViewModel,
                        onExpenseClick = { id ->
                            editExpenseId = id
                            addExpenseInitialDate = null
                            showAddExpenseDialog = true
                        },
                        onAddExpenseOnDate = { dateMillis ->
                            editExpenseId = null
                            addExpenseInitialDate = dateMillis
                            showAddExpenseDialog = true
                        }
                    )
                }
                AppDestination.LEDGER -> {
                    // Unlike the other expense taps, this one leaves addExpenseInitialDate
                    // unchanged, so it keeps whatever the previous opening set.
                    LedgerScreen(
                        viewModel = ledgerViewModel,
                        onExpenseClick = { id ->
                            editExpenseId = id
                            showAddExpenseDialog = true
                        }
                    )
                }
                AppDestination.TIMELINE -> {
                    ProgressTimelineScreen(
                        viewModel = progressTimelineViewModel
                    )
                }
                AppDestination.REPORTS -> {
                    ReportsScreen(
                        viewModel = reportsViewModel
                    )
                }
                AppDestination.SETTINGS -> {
                    SettingsScreen(
                        viewModel = settingsViewModel
                    )
                }
            }
        }
    }

    // Edit / Add Dialog
    if (showAddExpenseDialog) {
        // Composed after the Scaffold, so it draws over whichever screen is active. Both dismiss
        // and a successful save only hide it; the three state values are overwritten at the next
        // opening.
        AddEditExpenseDialog(
            viewModel = addEditExpenseViewModel,
            currency = settings.currency,
            expenseId = editExpenseId,
            initialDate = addExpenseInitialDate,
            onDismiss = { showAddExpenseDialog = false },
            onSaved = { showAddExpenseDialog = false },
            onLaunchCamera = {
                try {
                    // The capture uri must exist before launch because TakePicture writes into it
                    // and returns only a boolean. When preparation yields null, nothing is
                    // launched.
                    val uri = addEditExpenseViewModel.prepareCameraCaptureUri()
                    if (uri != null) {
                        cameraLauncher.launch(uri)
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            },
            onLaunchGallery = {
                try {
                    // ImageOnly limits the system picker to images; the chosen uri arrives in the
                    // gallery launcher's callback above.
                    galleryLauncher.launch(
                        PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                    )
                } catch (e: Throwable) {
                    // A failure to launch is printed and ignored, and the dialog stays open as it
                    // was.
                    e.printStackTrace()
                }
            }
        )
    }
}
