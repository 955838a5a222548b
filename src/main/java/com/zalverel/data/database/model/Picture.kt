/*
 * Holds a picture URL together with its width and height in one value.
 */
package com.zalverel.data.database.model

data class Picture(val url: String, val width: Int, val height: Int)
