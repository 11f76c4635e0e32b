/*
 * Callable that, when invoked, stores its captured photo in a shared Compose state, so composables
 * reading that state recompose showing it.
 */
package com.example.buildcost.ui.timeline

import androidx.compose.runtime.MutableState
import com.example.buildcost.data.local.database.ProgressPhotoEntity

private class SetPreviewPhotoAction(
    private val photo: ProgressPhotoEntity,
    private val previewPhoto: MutableState<ProgressPhotoEntity?>
) : () -> Unit {
    override fun invoke() {
        // Writes the photo into the shared preview state to show it
        previewPhoto.value = photo
    }
}
