/*
 * Holds the add/edit expense form as one immutable state in a StateFlow and turns UI events into
 * copies of that state. initExpense must run first: it either loads a stored expense
 * asynchronously or resets the form, and it sets the projectCurrency that later currency changes
 * compare against. Receipt photos go through ReceiptStorageManager: prepareCameraCaptureUri stores
 * a temporary Uri that onImageCaptured later persists, while picked images are persisted directly.
 * saveExpense and deleteExpense validate synchronously, then call the repository in viewModelScope
 * and report failures through errorMessage.
 */
package com.example.buildcost.ui.expense_entry

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.buildcost.data.local.storage.ReceiptStorageManager
import com.example.buildcost.data.repository.ExpenseRepository
import com.example.buildcost.domain.model.CurrencyType
import com.example.buildcost.domain.model.Expense
import com.example.buildcost.domain.model.ExpenseCategory
import com.example.buildcost.domain.util.CurrencyExchange
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AddEditExpenseViewModel(
    private val repository: ExpenseRepository,
    private val receiptStorageManager: ReceiptStorageManager
) : ViewModel() {

    /**
     * Every change goes through update with copy, so each handler replaces the whole state in one
     * step.
     */
    private val _uiState = MutableStateFlow(AddEditExpenseUiState())
    val uiState: StateFlow<AddEditExpenseUiState> = _uiState.asStateFlow()

    /**
     * Initialize state for editing an existing expense (by Expense ID) or for a new one with a pre-filled date.
     */
    fun initExpense(expenseId: Long? = null, initialDate: Long? = null, projectCurrency: CurrencyType = CurrencyType.EUR) {
        // A null, zero or negative id means a new expense; new expenses carry id 0.
        if (expenseId != null && expenseId > 0) {
            viewModelScope.launch {
                try {
                    val existing = repository.getExpenseById(expenseId)
                    // An id that finds nothing leaves the state untouched and shows no error.
                    if (existing != null) {
                        _uiState.update {
                            it.copy(
                                expenseId = existing.id,
                                amount = if (existing.amount % 1.0 == 0.0) {
                                    existing.amount.toLong().toString()
                                } else {
                                    existing.amount.toString()
                                },
                                entryCurrency = projectCurrency,
                                projectCurrency = projectCurrency,
                                customExchangeRate = "", // Resets custom rates on edit screen load
                                
                                date = existing.date,
                                category = existing.category,
                                description = existing.description,
                                supplierLocation = existing.supplierLocation,
                                receiptPhotoUri = existing.receiptPhotoUri,
                                isEditing = true,
                                errorMessage = null
                            )
                        }
                    }
                } catch (e: Throwable) {
                    // A failed load keeps the form's previous contents but takes the id and edit
                    // mode, so a later save updates this expense instead of adding a copy.
                    e.printStackTrace()
                    _uiState.update { it.copy(expenseId = expenseId, isEditing = true, errorMessage = e.localizedMessage ?: "Error loading expense") }
                }
            }
        } else {
            _uiState.update {
                it.copy(
                    expenseId = 0,
                    date = initialDate ?: System.currentTimeMillis(),
                    category = ExpenseCategory.CONCRETE,
                    description = "",
                    supplierLocation = "",
                    amount = "",
                    entryCurrency = projectCurrency,
                    projectCurrency = projectCurrency,
                    customExchangeRate = "",
                    receiptPhotoUri = null,
                    isEditing = false,
                    errorMessage = null
                )
            }
        }
    }

    fun onEntryCurrencyChange(currency: CurrencyType) {
        val projectCurr = _uiState.value.projectCurrency
        // Picking the project currency clears the rate; another currency pre-fills the default
        // rate.
        val defaultRate = if (currency != projectCurr) {
            val rate = CurrencyExchange.getDefaultRate(currency, projectCurr)
            // Locale.US keeps '.' as the separator so the text passes the same pattern as manual
            // input, and trimming shortens the four-decimal form, e.g. 1.1000 to "1.1" and 2.0000
            // to "2".
            String.format(Locale.US, "%.4f", rate).trimEnd('0').trimEnd('.')
        } else {
            ""
        }
        _uiState.update { it.copy(
            entryCurrency = currency,
            customExchangeRate = defaultRate,
            errorMessage = null
        )}
    }

    fun onCustomExchangeRateChange(rateText: String) {
        // Commas become dots so a typed "1,25" is kept as "1.25".
        val sanitized = rateText.replace(',', '.')
        // The pattern accepts digits with at most one dot, including partial input such as "." or
        // "5."; any other text is dropped, so the previous value stays.
        if (sanitized.isEmpty() || sanitized.matches(Regex("^\\d*\\.?\\d*$"))) {
            _uiState.update { it.copy(customExchangeRate = sanitized) }
        }
    }

    fun onAmountChange(amount: String) {
        val sanitized = amount.replace(',', '.')
        // Same filter as the exchange rate, but a valid amount edit also clears the error message.
        if (sanitized.isEmpty() || sanitized.matches(Regex("^\\d*\\.?\\d*$"))) {
            _uiState.update { it.copy(amount = sanitized, errorMessage = null) }
        }
    }

    fun onDateChange(date: Long) {
        _uiState.update { it.copy(date = date) }
    }

    fun onCategoryChange(category: ExpenseCategory) {
        _uiState.update { it.copy(category = category) }
    }

    fun onDescriptionChange(description: String) {
        _uiState.update { it.copy(description = description, errorMessage = null) }
    }

    fun onSupplierChange(supplier: String) {
        _uiState.update { it.copy(supplierLocation = supplier) }
    }

    /**
     * Create a temporary potential Uri for a picture capturing session from Native Photo Camera.
     */
    fun prepareCameraCaptureUri(): Uri {
        // The Uri is kept in state because the camera result only reports success, not where the
        // picture went.
        val uri = receiptStorageManager.createTempPictureUri()
        _uiState.update { it.copy(tempCameraUri = uri) }
        return uri
    }

    /**
     * Handle successful returning of the photo capturing action from Native Camera.
     */
    fun onImageCaptured(success: Boolean) {
        // On failure tempCameraUri stays set until the next prepareCameraCaptureUri replaces it.
        if (success) {
            val uri = _uiState.value.tempCameraUri
            if (uri != null) {
                viewModelScope.launch {
                    try {
                        // The captured image is copied to storage and its returned path becomes
                        // the receipt; if copying throws, the old receipt stays.
                        val persistedPath = receiptStorageManager.saveImageFromUri(uri)
                        _uiState.update { 
                            it.copy(
                                receiptPhotoUri = persistedPath,
                                tempCameraUri = null
                            ) 
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Handle Image Picker selected file mapping.
     */
    fun onImagePicked(uri: Uri?) {
        // A null Uri leaves the current receipt unchanged.
        if (uri != null) {
            viewModelScope.launch {
                try {
                    val persistedPath = receiptStorageManager.saveImageFromUri(uri)
                    _uiState.update { it.copy(receiptPhotoUri = persistedPath) }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun removeReceipt() {
        // Only the reference is cleared; no storage call is made here.
        _uiState.update { it.copy(receiptPhotoUri = null) }
    }

    /**
     * Save the Expense model (create or update).
     */
    fun saveExpense(onSuccess: () -> Unit) {
        // The state is read once so edits made while the save coroutine runs do not change what is
        // written.
        val currentState = _uiState.value
        val amountStr = currentState.amount.replace(',', '.').trim()
        // For example "12,5" becomes 12.5, while "." or "" give null and trigger the error below.
        val sanitizedAmount = try { amountStr.toDoubleOrNull() } catch (e: Throwable) { null }

        // Amount is checked before description, so only the first failing rule is shown.
        if (sanitizedAmount == null || sanitizedAmount <= 0) {
            _uiState.update { it.copy(errorMessage = "Please enter a valid amount greater than 0") }
            return
        }

        if (currentState.description.isBlank()) {
            _uiState.update { it.copy(errorMessage = "Please enter an expense description") }
            return
        }

        // With differing currencies the converted value is stored, falling back to the entered
        // amount when convertedAmount is null.
        val finalAmount = if (currentState.isDifferentCurrency) {
            currentState.convertedAmount ?: sanitizedAmount
        } else {
            sanitizedAmount
        }

        viewModelScope.launch {
            try {
                val expense = Expense(
                    id = currentState.expenseId,
                    projectId = 0L,
                    amount = finalAmount,
                    date = currentState.date,
                    category = currentState.category,
                    description = currentState.description.trim(),
                    supplierLocation = currentState.supplierLocation.trim(),
                    receiptPhotoUri = currentState.receiptPhotoUri
                )

                // isEditing, set by initExpense for a stored expense id, decides between update and
                // insert.
                if (currentState.isEditing) {
                    repository.updateExpense(expense)
                } else {
                    repository.addExpense(expense)
                }

                // isSaved and onSuccess follow the repository call, so a thrown error skips both.
                _uiState.update { it.copy(isSaved = true) }
                onSuccess()
            } catch (e: Throwable) {
                e.printStackTrace()
                // The exception's own message is shown when it has one.
                _uiState.update { it.copy(errorMessage = e.localizedMessage ?: "Error saving expense") }
            }
        }
    }

    fun deleteExpense(onSuccess: () -> Unit) {
        val currentState = _uiState.value
        // New or unloaded expenses make this a silent no-op, and onSuccess is not called.
        if (currentState.isEditing && currentState.expenseId > 0) {
            viewModelScope.launch {
                try {
                    repository.deleteExpenseById(currentState.expenseId)
                    // Unlike saveExpense, deletion does not set isSaved.
                    onSuccess()
                } catch (e: Throwable) {
                    e.printStackTrace()
                    _uiState.update { it.copy(errorMessage = e.localizedMessage ?: "Error deleting expense") }
                }
            }
        }
    }
}
