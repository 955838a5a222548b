/*
 * Identifies the post to show and the categories string passed to each fetch.
 */
package com.zalverel.ui.articledetails

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ArticleDetailsOptions(
    var postId: Int,
    var categories: String
) : Parcelable
