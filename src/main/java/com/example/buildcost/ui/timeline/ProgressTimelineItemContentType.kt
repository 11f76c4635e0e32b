/*
 * Turns a per-photo content-type function into an index-based one, reading the photo from the
 * captured list on each call.
 */
package com.example.buildcost.ui.timeline

import com.example.buildcost.data.local.database.ProgressPhotoEntity

// Maps a list index to the content type of the photo at that position.
class ProgressTimelineItemContentType(
    private val contentType: (ProgressPhotoEntity) -> Any?,
    private val items: List<ProgressPhotoEntity>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An out-of-range index throws, and the result may be null.
        return contentType(items[index])
    }
}
