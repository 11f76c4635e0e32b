/*
 * Callable that, when invoked, stores its captured photo in a shared Compose state, so composables
 * reading that state recompose showing it.
 */
package com.example.buildcost.ui.timeline

private class SetPreviewPhotoAction(
    private val photo: com.example.buildcost.data.local.database.ProgressPhotoEntity,
    private val previewPhotoDelegate: androidx.compose.runtime.MutableState<com.example.buildcost.data.local.database.ProgressPhotoEntity?>
) : () -> Unit {
    override fun invoke() {
        // Writes through the delegated preview state to show this photo
        previewPhotoDelegate.value = photo
    }
}
