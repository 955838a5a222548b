package com.zalverel.data.database.model

import com.zalverel.models.Image
import com.zalverel.utils.SettingsUtils

/**
 * The image's largest thumb as a Picture; a root-relative URL ("/wp-content/...") gets the site's
 * root URL.
 */
fun Image.toPicture(): Picture {
    val thumb = largestThumb
    val url = thumb.url.orEmpty()
    return Picture(if (url.startsWith("/")) SettingsUtils.getRootUrl() + url else url, thumb.width, thumb.height)
}

/** A missing image list gives no pictures. */
fun List<Image>?.toPictures(): List<Picture> = this?.map { it.toPicture() } ?: emptyList()
