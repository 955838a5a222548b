package com.zalverel.ui.article

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The post to open and the categories query string its swipe list is built from.
 */
@Parcelize
data class ArticleOptions(
    var id: Int,
    var categories: String
) : Parcelable
