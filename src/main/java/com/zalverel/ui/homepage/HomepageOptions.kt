/*
 * Carries the homepage's optional post id and url plus two origin flags through a Parcel, writing
 * and reading the fields in one fixed order so an Intent or Bundle can hold them.
 */
package com.zalverel.ui.homepage

import android.os.Parcel
import android.os.Parcelable

data class HomepageOptions(
    val postId: Int?,
    val url: String?,
    val fromPush: Boolean = false,
    val fromLinking: Boolean = false
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A presence flag precedes the post id so that null can be restored
        if (postId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(postId)
        }
        parcel.writeString(url)
        parcel.writeInt(if (fromPush) 1 else 0)
        parcel.writeInt(if (fromLinking) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HomepageOptions> = object : Parcelable.Creator<HomepageOptions> {
          // Reads must follow the write order exactly: flag, then the id only when the flag is
          // nonzero, then url and the two 0/1 booleans; a null id takes one int, a set id takes
          // two.
          override fun createFromParcel(parcel: Parcel): HomepageOptions = HomepageOptions(
            postId = if (parcel.readInt() == 0) null else parcel.readInt(),
            url = parcel.readString(),
            fromPush = parcel.readInt() != 0,
            fromLinking = parcel.readInt() != 0
          )

            override fun newArray(size: Int): Array<HomepageOptions?> = arrayOfNulls(size)

        }
    }
}
