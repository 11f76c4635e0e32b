/*
 * Turns pinch and drag gestures into zoom and pan values held in shared state, keeping the scale
 * within fixed limits and the offset inside the area the enlarged content covers.
 */
package com.example.buildcost.ui.components

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class TransformGestureHandler(
    private val scale: MutableFloatState,
    private val offset: MutableState<Offset>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Each gesture step multiplies the scale by the pinch factor, held between 0.8 and 5.
        detectTransformGestures { _, pan, zoom, _ ->
            scale.floatValue = (scale.floatValue * zoom).coerceIn(0.8f, 5f)
            // At or below scale 1 the offset is zeroed, so the view stays centred.
            if (scale.floatValue > 1f) {
                // Limit panning so the scaled image cannot be dragged past its edges.
                val maxX = (size.width * (scale.floatValue - 1)) / 2f
                // For example, a 400-pixel-wide area at scale 3 gives maxX = 400 × 2 / 2 = 400.
                val maxY = (size.height * (scale.floatValue - 1)) / 2f
                // The pan is multiplied by the newly clamped scale before it is added.
                offset.value = Offset(
                    (offset.value.x + pan.x * scale.floatValue).coerceIn(-maxX, maxX),
                    (offset.value.y + pan.y * scale.floatValue).coerceIn(-maxY, maxY)
                )
            } else { offset.value = Offset.Zero }
        }
    }
}
