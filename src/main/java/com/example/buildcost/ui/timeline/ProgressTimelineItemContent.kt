/*
 * Builds the item-content lambda for a lazy list of progress photos, where each index selects a
 * photo from items. That photo is shown in a full-width Card with 16dp rounded corners, and clip
 * comes before clickable so the touch ripple stays inside the rounded shape. A tap writes the
 * photo into previewPhoto, which is state shared with the caller.
 */
package com.example.buildcost.ui.timeline

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.example.buildcost.data.local.database.ProgressPhotoEntity

// Item content for the timeline list: a rounded card that opens the photo preview when tapped.
fun ProgressTimelineItemContent(
    items: List<ProgressPhotoEntity>,
    previewPhoto: MutableState<ProgressPhotoEntity?>,
    viewModel: ProgressTimelineViewModel,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val photo = items[index]
    Card(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp))
            .clickable { previewPhoto.value = photo },
        shape = RoundedCornerShape(16.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        PhotoCardContent(
            photo,
            viewModel
        )
    }
}
