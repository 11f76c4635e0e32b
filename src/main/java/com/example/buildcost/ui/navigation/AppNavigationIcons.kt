/*
 * Holds two composable lambdas, each created once as an object property, that draw a back arrow
 * and an add-expense icon.
 */
package com.example.buildcost.ui.navigation

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.example.buildcost.R

/*
 * Stateless icon lambdas shared by the app navigation.
 */
internal object AppNavigationIcons {
    /**
     * The auto-mirrored arrow flips to point the other way in right-to-left layouts.
     */
    val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
        )
    }

    /**
     * Takes its description from stringResource, so it follows the device locale, and draws at 26
     * dp.
     */
    val addExpenseIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Add,
            contentDescription = stringResource(R.string.add_expense),
            modifier = Modifier.size(26.dp),
        )
    }
}
