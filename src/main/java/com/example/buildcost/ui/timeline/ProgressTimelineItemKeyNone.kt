/*
 * Always returns null, ignoring its argument, for use as an item-to-content-type function.
 */
package com.example.buildcost.ui.timeline

// Default content type for timeline items: no content type.
object ProgressTimelineItemKeyNone : Function1<Any?, Nothing?> {
    override fun invoke(p1: Any?): Nothing? = null
}
