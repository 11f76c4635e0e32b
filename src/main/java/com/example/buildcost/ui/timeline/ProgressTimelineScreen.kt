/*
 * Lists ProgressPhotoEntity rows from the view model's photos flow and lets the user add, preview
 * and delete them. The Add button opens the system image picker; a picked Uri is parked in
 * pickedUri, which shows a note dialog, and only Save calls addPhoto. previewPhoto is shared with
 * the list items through timelineItems, and when set it shows a full-screen viewer that can remove
 * the photo. PhotoCardContent decodes each stored file at reduced size and offers a direct delete.
 */
package com.example.buildcost.ui.timeline

import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.buildcost.R
import com.example.buildcost.data.local.database.ProgressPhotoEntity
import com.example.buildcost.domain.util.DateFormatter
import com.example.buildcost.ui.components.FullScreenImageViewerDialog

// The build's progress photos, newest first; a picked image is stored with a note.
@Composable
fun ProgressTimelineScreen(viewModel: ProgressTimelineViewModel) {
    val photos by viewModel.photos.collectAsState()
    // Held as a MutableState rather than through a delegate so the object itself can be passed to
    // timelineItems, letting list items set it.
    val previewPhoto = remember { mutableStateOf<ProgressPhotoEntity?>(null) }
    var pickedUri by remember { mutableStateOf<Uri?>(null) }
    // A cancelled pick returns null and is ignored, leaving any earlier state as it was.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) pickedUri = uri
    }

    Column(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(vertical = 8.dp)) {
            Text(stringResource(R.string.nav_timeline), style = MaterialTheme.typography.headlineSmall, modifier = Modifier.weight(1f))
            Button(onClick = { picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) }) {
                Text(stringResource(R.string.add))
            }
        }
        // The empty-state texts sit above the LazyColumn, which is still composed, just with no
        // items.
        if (photos.isEmpty()) {
            Text(stringResource(R.string.no_progress_photos), style = MaterialTheme.typography.titleMedium)
            Text(stringResource(R.string.timeline_empty_subtitle), style = MaterialTheme.typography.bodySmall)
        }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            timelineItems(photos, previewPhoto, viewModel)
        }
    }

    // The note is keyed on the Uri, so another image starts with an empty note; the photo's date
    // is the moment Save is tapped, not when the picture was taken.
    pickedUri?.let { uri ->
        var note by remember(uri) { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { pickedUri = null },
            title = { Text(stringResource(R.string.photo_preview)) },
            text = { OutlinedTextField(note, { note = it }, label = { Text(stringResource(R.string.description)) }) },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.addPhoto(uri, note.trim(), System.currentTimeMillis())
                    pickedUri = null
                }) { Text(stringResource(R.string.save)) }
            },
            dismissButton = { TextButton(onClick = { pickedUri = null }) { Text(stringResource(R.string.cancel)) } }
        )
    }

    // The viewer's title falls back to the short date when the note is blank; removing deletes
    // through the view model and closes the viewer in the same click.
    previewPhoto.value?.let { photo ->
        FullScreenImageViewerDialog(
            photoPath = photo.photoUri,
            contentDescription = stringResource(R.string.photo_preview),
            titleText = photo.note.ifBlank { DateFormatter.formatShort(photo.date) },
            onDismiss = { previewPhoto.value = null },
            onRemove = {
                viewModel.deletePhoto(photo)
                previewPhoto.value = null
            }
        )
    }
}

private fun LazyListScope.timelineItems(
    photos: List<ProgressPhotoEntity>,
    previewPhoto: MutableState<ProgressPhotoEntity?>,
    viewModel: ProgressTimelineViewModel
) {
    // Items are keyed through ProgressTimelineItemKey from each photo's id, and their content type
    // comes from ProgressTimelineItemNoContentType, which returns null for every item.
    items(
        count = photos.size,
        key = ProgressTimelineItemKey({ it.id }, photos),
        contentType = ProgressTimelineItemContentType(ProgressTimelineItemNoContentType, photos),
        itemContent = ProgressTimelineItemContent(photos, previewPhoto, viewModel)
    )
}

// The card body of one photo: the image, its date and note, and a delete button.
@Composable
fun PhotoCardContent(photo: ProgressPhotoEntity, viewModel: ProgressTimelineViewModel) {
    // Decoding is remembered per path, so recomposition does not read the file again; runCatching
    // turns a thrown error into null, and decodeFile itself gives null for a file it cannot
    // decode.
    val bitmap = remember(photo.photoUri) {
        runCatching {
            // inSampleSize 4 cuts each side to a quarter, so a 4000×3000 photo decodes as
            // 1000×750, a sixteenth of the pixels.
            BitmapFactory.decodeFile(photo.photoUri, BitmapFactory.Options().apply { inSampleSize = 4 })
        }.getOrNull()
    }
    Column {
        // With no bitmap the card shows just the date, note and delete row.
        if (bitmap != null) {
            Image(
                bitmap = bitmap.asImageBitmap(),
                contentDescription = photo.note,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxWidth().height(200.dp)
            )
        }
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(DateFormatter.formatShort(photo.date), style = MaterialTheme.typography.labelMedium)
                // A blank note adds no line, though the Image above still takes the note as its
                // description.
                if (photo.note.isNotBlank()) Text(photo.note)
            }
            // Deletes at once through the view model, with no confirmation dialog.
            IconButton(onClick = { viewModel.deletePhoto(photo) }) {
                Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.delete_photo))
            }
        }
    }
}
