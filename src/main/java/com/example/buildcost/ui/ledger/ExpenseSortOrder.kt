/*
 * Ledger sort choices, by date or amount in either direction; LedgerFilterState defaults to
 * DATE_DESC.
 */
package com.example.buildcost.ui.ledger

enum class ExpenseSortOrder {
    DATE_DESC,    // Newest first
    DATE_ASC,     // Oldest first
    AMOUNT_DESC,  // Highest first
    AMOUNT_ASC    // Lowest first
}
