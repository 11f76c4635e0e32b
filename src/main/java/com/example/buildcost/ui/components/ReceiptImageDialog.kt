/*
 * Shows a receipt photo in the shared full-screen viewer, taking the title and accessibility
 * description from string resources and passing the path and callbacks through unchanged.
 */
package com.example.buildcost.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.example.buildcost.R

/**
 * onRemove defaults to null and is forwarded exactly as given.
 */
@Composable
fun ReceiptImageDialog(
    photoPath: String,
    onDismiss: () -> Unit,
    onRemove: (() -> Unit)? = null
) {
    // Wraps the shared image viewer with receipt-specific copy.
    FullScreenImageViewerDialog(
        photoPath = photoPath,
        contentDescription = stringResource(R.string.receipt_photo),
        titleText = stringResource(R.string.view_receipt),
        onDismiss = onDismiss,
        onRemove = onRemove
    )
}
