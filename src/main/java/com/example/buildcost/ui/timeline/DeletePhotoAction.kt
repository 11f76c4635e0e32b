/*
 * Callable that passes its captured photo to the view model's deletePhoto each time it is invoked.
 */
package com.example.buildcost.ui.timeline

import com.example.buildcost.data.local.database.ProgressPhotoEntity

private class DeletePhotoAction(
    private val viewModel: ProgressTimelineViewModel,
    private val photo: ProgressPhotoEntity
) : () -> Unit {
    override fun invoke() {
        viewModel.deletePhoto(photo)
    }
}
