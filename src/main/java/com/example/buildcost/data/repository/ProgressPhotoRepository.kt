/*
 * Declares progress-photo operations: a reactive read scoped to the active project, plus suspend
 * insert and delete.
 */
package com.example.buildcost.data.repository

import com.example.buildcost.data.local.database.ProgressPhotoEntity
import kotlinx.coroutines.flow.Flow

/**
 * In the shown implementation, a null projectId means the active project.
 */
interface ProgressPhotoRepository {
    /**
     * Получает реактивный поток фотографий активного проекта из базы данных.
     */
    val allPhotosFlow: Flow<List<ProgressPhotoEntity>>

    /**
     * Вставляет новую запись о фотографии в базу данных.
     */
    suspend fun insertPhoto(photoUri: String, note: String, date: Long, projectId: Long? = null)

    /**
     * Удаляет запись о фотографии из базы данных.
     */
    suspend fun deletePhoto(photo: ProgressPhotoEntity)
}
