package com.zalverel.data.database.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The post JSON's "swipe" object: the ids of the posts before and after this one, null at either
 * end.
 */
data class Swipe(
    @SerializedName("previous") val previous: Int? = null,
    @SerializedName("next") val next: Int? = null
) : Serializable
