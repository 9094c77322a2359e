/*
 * Draws a shared media Uri with Coil's AsyncImage and shows a placeholder drawable until the image
 * has loaded.
 */
package com.renvevex.lime.controllers.shareMedia

import android.net.Uri
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import coil.ImageLoader
import coil.compose.AsyncImage
import com.renvevex.lime.R

/**
 * One square cell of the shared media grid, previewed through the given loader.
 */
@Composable
internal fun ShareMediaItem(mediaUri: Uri, imageLoader: ImageLoader) {
    // fillMaxWidth together with aspectRatio 1 makes the height equal the cell width. Crop then
    // fills that square and cuts off whichever side overflows, so a 400x300 image loses strips
    // from its left and right edges.
    AsyncImage(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(1f),
        model = mediaUri,
        contentDescription = stringResource(R.string.image_resize_screen_image_description),
        imageLoader = imageLoader,
        placeholder = painterResource(id = R.drawable.photo_placeholder),
        contentScale = ContentScale.Crop
    )
}
