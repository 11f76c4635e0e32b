package com.example.buildcost.data.local.storage

import android.content.Context
import android.net.Uri
import java.io.File
import java.util.UUID

// Keeps progress photos as files under filesDir/progress_photos.
class ProgressPhotoStorageManager(private val context: Context) {
    private val photosDir: File
        get() = File(context.filesDir, "progress_photos").apply { mkdirs() }

    // Copies the image into app storage and returns the stored file's path, or null on failure.
    fun saveImageFromUri(uri: Uri): String? = try {
        val target = File(photosDir, "photo_${UUID.randomUUID()}.jpg")
        val input = context.contentResolver.openInputStream(uri) ?: return null
        input.use { source -> target.outputStream().use { source.copyTo(it) } }
        target.absolutePath
    } catch (e: Exception) {
        null
    }

    fun deletePhoto(pathOrUri: String): Boolean {
        val path = if (pathOrUri.startsWith("file://")) Uri.parse(pathOrUri).path else pathOrUri
        val file = File(path ?: return false)
        return file.absolutePath.startsWith(photosDir.absolutePath) && file.delete()
    }
}
