/*
 * Always returns null, ignoring its argument, for use as an item-to-content-type function.
 */
package com.example.buildcost.ui.timeline

// Default content type for timeline items: no content type.
object ProgressTimelineItemNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
