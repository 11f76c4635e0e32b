/*
 * Date-window choices for the ledger filter; LedgerFilterState starts at ALL.
 */
package com.example.buildcost.ui.ledger

enum class DateRangeFilter {
    ALL,
    THIS_MONTH,
    LAST_30_DAYS,
    THIS_YEAR
}
