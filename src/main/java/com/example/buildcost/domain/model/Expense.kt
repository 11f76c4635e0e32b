/*
 * Represents one recorded cost with its amount, date, category and an optional receipt photo.
 */
package com.example.buildcost.domain.model

data class Expense(
    val id: Long = 0,
    val projectId: Long = 1L,
    val amount: Double,
    val date: Long,
    val category: ExpenseCategory,
    val description: String,
    val supplierLocation: String = "",
    val receiptPhotoUri: String? = null,
    val createdAt: Long = System.currentTimeMillis()
)
