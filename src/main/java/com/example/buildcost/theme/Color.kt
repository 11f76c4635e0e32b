/*
 * Defines the app's fixed Compose palette: brand colors, separate light and dark background,
 * surface, text and outline shades, and status colors. Each value is an ARGB literal whose leading
 * FF means full opacity.
 */
package com.example.buildcost.theme

import androidx.compose.ui.graphics.Color

// Brand Identity Colors
val BrandPrimary = Color(0xFF2563EB)
/**
 * Every RGB component is higher than in BrandPrimary, so this renders as a lighter blue.
 */
val BrandPrimaryDark = Color(0xFF60A5FA)
val BrandAccent = Color(0xFFF59E0B) // Vibrant Gold/Amber
val BrandEmerald = Color(0xFF10B981) // Success Emerald Green
val BrandCrimson = Color(0xFFEF4444) // Danger Crimson Red

// Light Theme Specific
val LightBackground = Color(0xFFF8FAFC) // Crisp Off-White
val LightSurface = Color(0xFFFFFFFF) // True White for cards
val LightSurfaceVariant = Color(0xFFF1F5F9) // Subtle background
val LightOnBackground = Color(0xFF0F172A) // Deep charcoal
val LightOnSurface = Color(0xFF1E293B) // Sleek dark
val LightOnSurfaceVariant = Color(0xFF64748B) // Cool Slate
val LightOutline = Color(0xFFE2E8F0) // Light gray outline

// Dark Theme Specific (soft blacks/grays)
val DarkBackground = Color(0xFF0B0F17) // Sleek Deep Slate
val DarkSurface = Color(0xFF131B2A) // Dark Slate Gray
val DarkSurfaceVariant = Color(0xFF1E293B)
val DarkOnBackground = Color(0xFFF8FAFC) // Off-white text
val DarkOnSurface = Color(0xFFE2E8F0) // Soft white
val DarkOnSurfaceVariant = Color(0xFF94A3B8) // Cool steel
val DarkOutline = Color(0xFF334155)

// Utility status colors
val StatusSuccess = Color(0xFF10B981) // Emerald/Green
val StatusWarning = Color(0xFFF59E0B) // Amber/Gold
val StatusDanger = Color(0xFFEF4444) // Red/Crimson
val StatusInfo = Color(0xFF0EA5E9) // Sky Blue
