/*
 * Keeps progress photo records: reads follow the active project id, inserts copy local images
 * before saving a row, deletes remove the stored file before the row.
 */
package com.example.buildcost.data.repository

import android.net.Uri
import com.example.buildcost.data.local.database.ProgressPhotoDao
import com.example.buildcost.data.local.database.ProgressPhotoEntity
import com.example.buildcost.data.local.datastore.ProjectPreferencesRepository
import com.example.buildcost.data.local.storage.ProgressPhotoStorageManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest

class ProgressPhotoRepositoryImpl(
    private val dao: ProgressPhotoDao,
    private val preferencesRepository: ProjectPreferencesRepository,
    private val storageManager: ProgressPhotoStorageManager
) : ProgressPhotoRepository {

    override val allPhotosFlow: Flow<List<ProgressPhotoEntity>> get() {
        // When the active id changes, flatMapLatest cancels the previous DAO query and emits the
        // new project's list.
        return preferencesRepository.activeProjectIdFlow.flatMapLatest { projectId ->
            dao.getPhotosByProjectFlow(projectId)
        }
    }

    override suspend fun insertPhoto(photoUri: String, note: String, date: Long, projectId: Long?) {
        val finalUri = if (photoUri.startsWith("content://") || photoUri.startsWith("file://")) {
            val uri = Uri.parse(photoUri)
            // Copied into app storage; a null result keeps the original URI.
            storageManager.saveImageFromUri(uri) ?: photoUri
        } else {
            photoUri
        }
        
        // An explicit projectId wins; otherwise the current active id is read once, not observed.
        val targetProjectId = projectId ?: preferencesRepository.activeProjectIdFlow.first()
        
        val entity = ProgressPhotoEntity(
            projectId = targetProjectId,
            photoUri = finalUri,
            date = date,
            note = note
        )
        dao.insertPhoto(entity)
    }

    override suspend fun deletePhoto(photo: ProgressPhotoEntity) {
        if (!photo.photoUri.startsWith("content://") && !photo.photoUri.startsWith("http")) {
            storageManager.deletePhoto(photo.photoUri)
        }
        dao.deletePhoto(photo)
    }
}
