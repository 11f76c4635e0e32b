/*
 * Defines the fixed set of expense categories, each pairing a lowercase id with a string resource
 * for its display title and a Compose color. Stored ids are turned back into entries through
 * fromId, which always returns an entry and never null.
 */
package com.example.buildcost.domain.model

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.Color
import com.example.buildcost.R

enum class ExpenseCategory(
    val id: String,
    @param:StringRes val titleRes: Int,
    val color: Color
) {
    LAND_PURCHASE("land_purchase", R.string.cat_land_purchase, Color(0xFF14B8A6)),
    PERMITS("permits", R.string.cat_permits, Color(0xFF6366F1)),
    EXCAVATION("excavation", R.string.cat_excavation, Color(0xFF8B5CF6)),
    CONCRETE("concrete", R.string.cat_concrete, Color(0xFF3B82F6)),
    MASONRY("masonry", R.string.cat_masonry, Color(0xFFF97316)),
    ROOF("roof", R.string.cat_roof, Color(0xFFEA580C)),
    PLUMBING("plumbing", R.string.cat_plumbing, Color(0xFF06B6D4)),
    ELECTRICAL("electrical", R.string.cat_electrical, Color(0xFFEAB308)),
    INSULATION("insulation", R.string.cat_insulation, Color(0xFF10B981)),
    WINDOWS("windows", R.string.cat_windows, Color(0xFF0284C7)),
    FINISHES("finishes", R.string.cat_finishes, Color(0xFFEC4899)),
    /**
     * Colors are not unique: FURNITURE reuses the EXCAVATION value, so a color cannot identify a
     * category.
     */
    FURNITURE("furniture", R.string.cat_furniture, Color(0xFF8B5CF6)),
    LABOR("labor", R.string.cat_labor, Color(0xFFD946EF)),
    MISCELLANEOUS("miscellaneous", R.string.cat_miscellaneous, Color(0xFF64748B));

    companion object {
        // Case-insensitive lookup; unknown or null ids fall back to MISCELLANEOUS
        fun fromId(id: String?): ExpenseCategory {
            // find scans entries in declaration order; ids are distinct, so at most one entry
            // matches, and "ROOF" resolves to ROOF.
            return entries.find { it.id.equals(id, ignoreCase = true) } ?: MISCELLANEOUS
        }
    }
}
