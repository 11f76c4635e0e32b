/*
 * Defines the light and dark Material 3 schemes and wraps content in MaterialTheme with the one
 * chosen from the stored theme mode and the system dark setting.
 */
package com.example.buildcost.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

private val LightColors = lightColorScheme(
    primary = BrandPrimary,
    secondary = BrandAccent,
    tertiary = BrandEmerald,
    error = BrandCrimson,
    background = LightBackground,
    onBackground = LightOnBackground,
    surface = LightSurface,
    onSurface = LightOnSurface,
    surfaceVariant = LightSurfaceVariant,
    onSurfaceVariant = LightOnSurfaceVariant,
    outline = LightOutline
)

/**
 * Secondary, tertiary and error match the light scheme; only primary and the background, surface
 * and outline colors differ.
 */
private val DarkColors = darkColorScheme(
    primary = BrandPrimaryDark,
    secondary = BrandAccent,
    tertiary = BrandEmerald,
    error = BrandCrimson,
    background = DarkBackground,
    onBackground = DarkOnBackground,
    surface = DarkSurface,
    onSurface = DarkOnSurface,
    surfaceVariant = DarkSurfaceVariant,
    onSurfaceVariant = DarkOnSurfaceVariant,
    outline = DarkOutline
)

// Picks the color scheme for the stored theme mode: "light", "dark" or "system".
fun colorSchemeFor(themeMode: String, systemDark: Boolean) = when (themeMode) {
    "dark" -> DarkColors
    "light" -> LightColors
    else -> if (systemDark) DarkColors else LightColors
}

/**
 * isSystemInDarkTheme is read on every composition but only matters when themeMode is neither dark
 * nor light, which includes any unknown string.
 */
@Composable
fun BuildCostTheme(themeMode: String = "system", content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = colorSchemeFor(themeMode, isSystemInDarkTheme()), content = content)
}
