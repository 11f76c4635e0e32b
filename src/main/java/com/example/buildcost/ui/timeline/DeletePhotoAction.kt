/*
 * Callable that passes its captured photo to the view model's deletePhoto each time it is invoked.
 */
package com.example.buildcost.ui.timeline

private class DeletePhotoAction(
    private val viewModel: ProgressTimelineViewModel,
    private val photo: com.example.buildcost.data.local.database.ProgressPhotoEntity
) : () -> Unit {
    override fun invoke() {
        viewModel.deletePhoto(photo)
    }
}
