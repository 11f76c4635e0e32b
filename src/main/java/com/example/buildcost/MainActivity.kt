/*
 * Hosts the app's Compose UI and re-localizes it whenever the stored project settings change.
 * Settings come from the expense repository flow on the application object, with default
 * ProjectSettings until the first value arrives. The language code becomes a locale, which is
 * pushed into the activity's contexts and then provided to the composition as a localized context
 * and configuration. The same settings choose the theme mode, and the navigation graph is drawn
 * inside a full-size surface.
 */
package com.example.buildcost

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.LocaleList
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import com.example.buildcost.domain.model.ProjectSettings
import com.example.buildcost.domain.util.LanguageManager
import com.example.buildcost.theme.BuildCostTheme
import com.example.buildcost.ui.navigation.AppNavigation

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // This cast throws ClassCastException unless the manifest's application class is
        // BuildCostApplication.
        val app = application as BuildCostApplication
        setContent {
                val settings by app.expenseRepository.projectSettingsFlow.collectAsState(initial =
                    ProjectSettings()
                )
                
                // Локалізація на рівні Activity
                val context = LocalContext.current
                // This block runs again only when languageCode changes, so the three configuration
                // updates happen once per language switch, not on every recomposition. The
                // activity, base and application contexts are all updated so that resources read
                // outside this composition also use the new locale.
                val locale = remember(settings.languageCode) {
                    val loc = LanguageManager.getLocaleFromCode(settings.languageCode)
                    // Синхронно оновлюємо конфігурацію Activity до появи локалізованого контексту
                    LanguageManager.updateConfiguration(this@MainActivity, loc)
                    LanguageManager.updateConfiguration(this@MainActivity.baseContext, loc)
                    LanguageManager.updateConfiguration(applicationContext, loc)
                    loc
                }

                // This is keyed on both locale and context, so a new host context also rebuilds
                // the localized wrapper.
                val localizedContext: Context = remember(locale, context) {
                    LanguageManager.applyLanguage(context, languageCode = settings.languageCode)
                }

                // This copies the activity's current configuration so that only the locale fields
                // differ. The one-entry LocaleList replaces any fallback locales, so resource
                // lookup uses just the chosen one.
                val localizedConfiguration: Configuration = remember(locale) {
                    val configuration = Configuration(resources.configuration)
                    configuration.setLocale(locale)
                    configuration.setLocales(LocaleList(locale))
                    configuration
                }

                // The unwrapped activity context is checked here and provided explicitly, because
                // LocalContext is about to be replaced by the localized wrapper.
                if (context is ActivityResultRegistryOwner) {
                    CompositionLocalProvider(
                        LocalContext provides localizedContext,
                        LocalConfiguration provides localizedConfiguration,
                        LocalActivityResultRegistryOwner provides context,
                    ) {
                        BuildCostTheme(themeMode = settings.themeMode) {
                            Surface(
                                modifier = Modifier.fillMaxSize(),
                                color = MaterialTheme.colorScheme.background
                            ) {
                                AppNavigation(app)
                            }
                        }
                    }
                } else {
                    // Without a registry owner, only the context and configuration are overridden.
                    // The rest of the tree matches the branch above.
                    CompositionLocalProvider(
                        LocalContext provides localizedContext,
                        LocalConfiguration provides localizedConfiguration,
                    ) {
                        BuildCostTheme(themeMode = settings.themeMode) {
                            Surface(
                                modifier = Modifier.fillMaxSize(),
                                color = MaterialTheme.colorScheme.background
                            ) {
                                AppNavigation(app)
                            }
                        }
                    }
                }
        }
    }
}
