/*
 * Decodes one stored photo into a Bitmap and shows it in a full-screen black dialog, falling back
 * to the description text when decoding fails. Zoom and pan live in shared state objects that the
 * tap and transform gesture handlers update and the graphics layer reads. A top bar with the
 * title, an optional delete and a close button sits over the image while showControls is true.
 */
package com.example.buildcost.ui.components

import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.unit.dp
import com.example.buildcost.R

// Shows a stored photo over the whole screen; pinch or double-tap zooms, a tap toggles the bar.
@Composable
fun FullScreenImageViewerDialog(
    photoPath: String,
    contentDescription: String,
    titleText: String,
    onDismiss: () -> Unit,
    onRemove: (() -> Unit)? = null
) {
    val context = LocalContext.current
    // Keyed on photoPath, so a new path decodes again; decoding runs inside composition at the
    // image's full resolution.
    val bitmap = remember(photoPath) {
        // Any exception, such as a missing file or lost read access, becomes null, as does data
        // BitmapFactory cannot decode.
        runCatching {
            if (photoPath.startsWith("content://")) {
                context.contentResolver.openInputStream(Uri.parse(photoPath))?.use { BitmapFactory.decodeStream(it) }
            } else {
                BitmapFactory.decodeFile(photoPath.removePrefix("file://"))
            }
        }.getOrNull()
    }
    // Scale starts at 1 and offset at zero; both handlers get the same state objects, so taps and
    // pinches act on one shared zoom.
    val scale = remember { mutableFloatStateOf(1f) }
    val offset = remember { mutableStateOf(Offset.Zero) }
    val showControls = remember { mutableStateOf(true) }

    // Without the platform default width the dialog can cover the whole screen.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Box(Modifier.fillMaxSize().background(Color.Black)) {
            if (bitmap != null) {
                // Both pointerInput blocks are keyed on Unit, so their gesture loops keep running
                // across recompositions, and graphicsLayer applies scale and offset at draw time,
                // so zooming and panning do not relayout the image.
                Image(
                    bitmap = bitmap.asImageBitmap(),
                    contentDescription = contentDescription,
                    contentScale = ContentScale.Fit,
                    modifier = Modifier
                        .fillMaxSize()
                        .pointerInput(Unit, TapGestureHandler(scale, offset, showControls))
                        .pointerInput(Unit, TransformGestureHandler(scale, offset))
                        .graphicsLayer(
                            scaleX = scale.floatValue,
                            scaleY = scale.floatValue,
                            translationX = offset.value.x,
                            translationY = offset.value.y
                        )
                )
            } else {
                Text(contentDescription, color = Color.White, modifier = Modifier.align(Alignment.Center))
            }
            if (showControls.value) {
                Row(
                    Modifier.fillMaxWidth().background(Color.Black.copy(alpha = 0.6f)).padding(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(titleText, color = Color.White, modifier = Modifier.weight(1f))
                    // Delete shows only when the caller passes onRemove, and tapping it does not
                    // dismiss the dialog; that is left to onRemove.
                    if (onRemove != null) {
                        IconButton(onClick = onRemove) {
                            Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.delete), tint = Color.White)
                        }
                    }
                    IconButton(onClick = onDismiss) {
                        Icon(Icons.Default.Close, contentDescription = stringResource(R.string.close), tint = Color.White)
                    }
                }
            }
        }
    }
}


