/*
 * Holds every field of the add/edit expense form as one immutable value. The amount and the custom
 * rate stay as raw text, so partly typed input survives recomposition. The derived properties are
 * recomputed on each read. isDifferentCurrency compares the entry and project currencies.
 * effectiveRate takes the custom rate only when it parses to a positive number, and otherwise
 * falls back to CurrencyExchange's default rate for the pair. convertedAmount parses the amount
 * and passes it through that rate only when the currencies differ.
 */
package com.example.buildcost.ui.expense_entry

import android.net.Uri
import com.example.buildcost.domain.model.CurrencyType
import com.example.buildcost.domain.model.ExpenseCategory
import com.example.buildcost.domain.util.CurrencyExchange

/**
 * UI state for Add/Edit Expense screen
 *
 * @param expenseId The ID of the expense being edited (0 for new expenses)
 * @param amount The expense amount in entry currency (as string for editing)
 * @param entryCurrency The currency the amount was entered in
 * @param projectCurrency The project's main currency (for conversion display)
 * @param customExchangeRate Optional custom exchange rate entered by user
 * @param date The expense date (epoch millis)
 * @param category The selected category
 * @param description Optional description
 * @param supplierLocation Optional supplier location
 * @param receiptPhotoUri Optional receipt photo URI
 * @param tempCameraUri Temporary URI for camera capture
 * @param isEditing True if editing existing expense, false if creating new
 * @param isSaved True after successful save
 * @param errorMessage Error message to display
 */
data class AddEditExpenseUiState(
    val expenseId: Long = 0L,
    val amount: String = "",
    val entryCurrency: CurrencyType = CurrencyType.EUR,
    val projectCurrency: CurrencyType = CurrencyType.EUR,
    val customExchangeRate: String = "",
    val date: Long = System.currentTimeMillis(),
    val category: ExpenseCategory = ExpenseCategory.CONCRETE,
    val description: String = "",
    val supplierLocation: String = "",
    val receiptPhotoUri: String? = null,
    val tempCameraUri: Uri? = null,
    val isEditing: Boolean = false,
    val isSaved: Boolean = false,
    val errorMessage: String? = null
) {
    /**
     * Check if conversion is needed
     */
    val isDifferentCurrency: Boolean
        get() = entryCurrency != projectCurrency
    
    /**
     * Get the effective exchange rate (custom or default)
     */
    val effectiveRate: Double
        get() = customExchangeRate.toDoubleOrNull()?.takeIf { it > 0.0 } 
            ?: CurrencyExchange.getDefaultRate(entryCurrency, projectCurrency)
    
    /**
     * Get the converted amount in project currency
     */
    val convertedAmount: Double?
        get() {
            // Commas become dots, so "12,50" parses as 12.5. Blank or unparseable text gives null
            // rather than zero, so the screen can tell a missing amount from 0.
            val amt = amount.replace(',', '.').trim().toDoubleOrNull() ?: return null
            return if (isDifferentCurrency) {
                // The rate is passed in explicitly, so a typed rate such as "1.1" overrides the
                // default. A typed "0" or "-2" is rejected by effectiveRate and falls back to the
                // default.
                CurrencyExchange.convert(amt, entryCurrency, projectCurrency, effectiveRate)
            } else {
                // With the same currency on both sides, any custom rate is ignored and the parsed
                // amount is returned unchanged.
                amt
            }
        }
}
