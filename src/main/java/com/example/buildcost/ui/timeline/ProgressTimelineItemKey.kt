/*
 * Turns a per-photo key selector into an index-based key function by looking up the photo in the
 * captured list on each call.
 */
package com.example.buildcost.ui.timeline

import com.example.buildcost.data.local.database.ProgressPhotoEntity

// Maps a list index to the key of the photo at that position.
class ProgressTimelineItemKey(
    private val keySelector: (ProgressPhotoEntity) -> Any,
    private val items: List<ProgressPhotoEntity>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // An index outside items throws IndexOutOfBoundsException.
        val photo = items[index]
        return keySelector(photo)
    }
}
