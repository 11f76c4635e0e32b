/*
 * Exposes the stored progress photos as UI state and sends add and delete requests to the
 * repository in coroutines launched on viewModelScope.
 */
package com.example.buildcost.ui.timeline

import android.net.Uri

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.buildcost.data.local.database.ProgressPhotoEntity
import com.example.buildcost.data.local.storage.ProgressPhotoStorageManager
import com.example.buildcost.data.repository.ProgressPhotoRepository

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class ProgressTimelineViewModel(
    private val repository: ProgressPhotoRepository,
    val storageManager: ProgressPhotoStorageManager
) : ViewModel() {
    /**
     * Keeps the upstream flow collected for 5 seconds after the last subscriber leaves, so a quick
     * resubscribe does not restart it. Until the first emission arrives, the value is an empty
     * list.
     */
    val photos: StateFlow<List<ProgressPhotoEntity>> = repository.allPhotosFlow
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    fun addPhoto(uri: Uri, note: String, date: Long) {
        viewModelScope.launch {
            repository.insertPhoto(uri.toString(), note, date)
        }
    }

    fun deletePhoto(photo: ProgressPhotoEntity) {
        viewModelScope.launch {
            repository.deletePhoto(photo)
        }
    }
}
