/*
 * Turns taps on a zoomable view into changes of shared Compose state, so anything reading scale,
 * offset or showControls reacts to them.
 */
package com.example.buildcost.ui.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class TapGestureHandler(
    private val scale: MutableFloatState,
    private val offset: MutableState<Offset>,
    private val showControls: MutableState<Boolean>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Above scale 1.2 a double tap resets to scale 1 and zero offset; at or below it, for
        // example at 1.1 after a pinch, scale jumps to 2.5 and the offset is kept.
        detectTapGestures(
            // Double tap toggles between the zoomed-in view and the default view.
            onDoubleTap = {
                if (scale.floatValue > 1.2f) { scale.floatValue = 1f; offset.value = Offset.Zero }
                else { scale.floatValue = 2.5f }
            },
            onTap = { showControls.value = !showControls.value }
        )
    }
}
