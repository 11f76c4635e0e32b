/*
 * Room access to progress photos: one project's photos as a Flow, newest date first with id as
 * tie-break, plus insert and delete by key.
 */
package com.example.buildcost.data.local.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ProgressPhotoDao {
    @Query("SELECT * FROM progress_photos WHERE projectId = :projectId ORDER BY date DESC, id DESC")
    fun getPhotosByProjectFlow(projectId: Long): Flow<List<ProgressPhotoEntity>>

    /**
     * The default conflict strategy aborts if the id already exists.
     */
    @Insert
    suspend fun insertPhoto(photo: ProgressPhotoEntity): Long

    @Delete
    suspend fun deletePhoto(photo: ProgressPhotoEntity)
}
