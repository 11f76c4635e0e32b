/*
 * Declares the Room database with the project, expense and progress photo tables and exposes one
 * DAO for each; getDatabase builds a new database object every time it is called.
 */
package com.example.buildcost.data.local.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * Changing any listed entity needs a higher version plus a migration, or Room fails to open a file
 * written with the older schema.
 */
@Database(
    entities = [ProjectEntity::class, ExpenseEntity::class, ProgressPhotoEntity::class],
    version = 1,
    exportSchema = false
)
abstract class BuildCostDatabase : RoomDatabase() {
    abstract fun projectDao(): ProjectDao
    abstract fun expenseDao(): ExpenseDao
    abstract fun progressPhotoDao(): ProgressPhotoDao

    companion object {
        // BuildCostApplication calls this once per process and keeps the result.
        fun getDatabase(context: Context): BuildCostDatabase =
            Room.databaseBuilder(
                context.applicationContext,
                BuildCostDatabase::class.java,
                "buildcost_database"
            ).build()
    }
}
