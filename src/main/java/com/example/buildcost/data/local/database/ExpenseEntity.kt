/*
 * Maps between the stored expense row and the domain Expense: both directions copy every field one
 * to one and only translate the category between the enum and its id string.
 */
package com.example.buildcost.data.local.database

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.example.buildcost.domain.model.Expense
import com.example.buildcost.domain.model.ExpenseCategory

// One expense row; the category is stored by its id.
@Entity(tableName = "expenses", indices = [Index("projectId")])
data class ExpenseEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    val projectId: Long,
    val amount: Double,
    val date: Long,
    val category: String,
    val description: String,
    val supplierLocation: String,
    val receiptPhotoUri: String?,
    val createdAt: Long
) {
    /**
     * A stored category reads back as the same enum only while ExpenseCategory.fromId maps that id
     * to it.
     */
    fun toDomain(): Expense = Expense(
        id = id,
        projectId = projectId,
        amount = amount,
        date = date,
        category = ExpenseCategory.fromId(category),
        description = description,
        supplierLocation = supplierLocation,
        receiptPhotoUri = receiptPhotoUri,
        createdAt = createdAt
    )

    companion object {
        // The domain id is kept, so an Expense with id 0 inserts as a new row and any other id
        // targets that existing row.
        fun fromDomain(expense: Expense): ExpenseEntity = ExpenseEntity(
            id = expense.id,
            projectId = expense.projectId,
            amount = expense.amount,
            date = expense.date,
            category = expense.category.id,
            description = expense.description,
            supplierLocation = expense.supplierLocation,
            receiptPhotoUri = expense.receiptPhotoUri,
            createdAt = expense.createdAt
        )
    }
}
