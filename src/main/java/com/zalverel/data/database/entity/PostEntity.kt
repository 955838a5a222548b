/*
 * Turns network Post objects into PostEntity records and tags each record with the categories
 * string the caller passes. Images are kept two ways: as a full picture list and as a single
 * poster.
 */
package com.zalverel.data.database.entity

import com.zalverel.data.database.model.Picture
import com.zalverel.data.database.model.Swipe
import com.zalverel.data.database.model.toPicture
import com.zalverel.data.database.model.toPictures
import com.zalverel.models.Post

data class PostEntity(
    val id: Long = 0,
    val postId: Int,
    val title: String,
    val content: String,
    val permalink: String,
    val categories: String,
    val swipe: Swipe?,
    val poster: Picture?,
    val images: List<Picture>
)

/**
 * Post.id becomes postId and Post.url becomes permalink. The poster is the first of list_images,
 * converted. It is null when list_images is null or empty. images gets the whole list, which may
 * be null, through toPictures.
 */
fun Post.toEntity(categories: String): PostEntity =
    PostEntity(
        postId = this.id,
        title = this.title,
        content = this.content,
        permalink = this.url,
        swipe = this.swipe,
        poster = this.list_images?.firstOrNull()?.toPicture(),
        images = this.list_images.toPictures(),
        categories = categories
    )

/**
 * Keeps the list order, and every post gets the same categories string.
 */
fun List<Post>.toEntity(categories: String): List<PostEntity> = map { it.toEntity(categories) }
