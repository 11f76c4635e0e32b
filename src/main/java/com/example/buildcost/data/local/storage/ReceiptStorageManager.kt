package com.example.buildcost.data.local.storage

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import java.util.UUID

// Keeps receipt photos as files under filesDir/receipts and hands out camera target URIs.
class ReceiptStorageManager(private val context: Context) {
    private val receiptsDir: File
        get() = File(context.filesDir, "receipts").apply { mkdirs() }

    // A FileProvider URI for a new empty cache file that the camera writes into.
    fun createTempPictureUri(): Uri {
        val file = File(context.cacheDir, "receipt_${UUID.randomUUID()}.jpg")
        file.createNewFile()
        return FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    }

    // Copies the image into app storage and returns the stored file's path, or null on failure.
    fun saveImageFromUri(uri: Uri): String? = try {
        val target = File(receiptsDir, "receipt_${UUID.randomUUID()}.jpg")
        val input = context.contentResolver.openInputStream(uri) ?: return null
        input.use { source -> target.outputStream().use { source.copyTo(it) } }
        target.absolutePath
    } catch (e: Exception) {
        null
    }

    // Deletes a stored receipt given as a path or file:// URI; other URIs are left alone.
    fun deleteReceipt(pathOrUri: String): Boolean {
        val path = if (pathOrUri.startsWith("file://")) Uri.parse(pathOrUri).path else pathOrUri
        val file = File(path ?: return false)
        return file.absolutePath.startsWith(receiptsDir.absolutePath) && file.delete()
    }

    fun clearAllReceipts() {
        receiptsDir.listFiles()?.forEach { it.delete() }
    }
}
