/*
 * Reads and writes the expenses table through Room: Flow queries re-emit whenever the table
 * changes, suspend queries return one snapshot, and writes go through insert, update and delete.
 * Every list query breaks ties on the same date by id descending, so the later-inserted row comes
 * first.
 */
package com.example.buildcost.data.local.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

// Expense queries, newest first, each scoped to one project.
@Dao
interface ExpenseDao {
    /**
     * Same SQL as getExpensesByProjectFlow, so both give identical rows in identical order.
     */
    @Query("SELECT * FROM expenses WHERE projectId = :projectId ORDER BY date DESC, id DESC")
    fun getAllExpensesFlow(projectId: Long): Flow<List<ExpenseEntity>>

    @Query("SELECT * FROM expenses WHERE projectId = :projectId ORDER BY date DESC, id DESC")
    fun getExpensesByProjectFlow(projectId: Long): Flow<List<ExpenseEntity>>

    @Query("SELECT * FROM expenses WHERE projectId = :projectId ORDER BY date DESC, id DESC")
    suspend fun getAllExpensesByProject(projectId: Long): List<ExpenseEntity>

    @Query("SELECT * FROM expenses WHERE id = :id")
    suspend fun getExpenseById(id: Long): ExpenseEntity?

    @Query("SELECT * FROM expenses WHERE projectId = :projectId AND date BETWEEN :startDate AND :endDate ORDER BY date DESC, id DESC")
    fun getExpensesBetweenDatesFlow(projectId: Long, startDate: Long, endDate: Long): Flow<List<ExpenseEntity>>

    /**
     * BETWEEN includes both ends, so a day range ending at the next midnight would also catch rows
     * stamped exactly at that midnight.
     */
    @Query("SELECT * FROM expenses WHERE projectId = :projectId AND date BETWEEN :startDate AND :endDate ORDER BY date DESC, id DESC")
    suspend fun getExpensesBetweenDates(projectId: Long, startDate: Long, endDate: Long): List<ExpenseEntity>

    @Query("SELECT * FROM expenses WHERE projectId = :projectId AND category = :category ORDER BY date DESC, id DESC")
    fun getExpensesByCategoryFlow(projectId: Long, category: String): Flow<List<ExpenseEntity>>

    /**
     * With REPLACE, an id of 0 gets a new generated id, which is returned, while an existing id
     * has its old row deleted and this one written in its place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertExpense(expense: ExpenseEntity): Long

    @Update
    suspend fun updateExpense(expense: ExpenseEntity)

    /**
     * Rows are matched by primary key; entities whose id is not in the table change nothing.
     */
    @Update
    suspend fun updateAllExpenses(expenses: List<ExpenseEntity>)

    @Delete
    suspend fun deleteExpense(expense: ExpenseEntity)

    @Query("DELETE FROM expenses WHERE id = :id")
    suspend fun deleteExpenseById(id: Long)

    /**
     * No foreign key ties expenses to projects, so a project's expenses stay until this or
     * clearAllExpenses removes them.
     */
    @Query("DELETE FROM expenses WHERE projectId = :projectId")
    suspend fun deleteExpensesByProjectId(projectId: Long)

    @Query("DELETE FROM expenses")
    suspend fun clearAllExpenses()
}
