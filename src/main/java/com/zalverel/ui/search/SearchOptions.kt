/*
 * Wraps one mutable search string so it can travel in an Intent; SearchActivity reads it at start
 * and overwrites it on each new submission.
 */
package com.zalverel.ui.search

import android.os.Parcel
import android.os.Parcelable

data class SearchOptions(var searchValue: String) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(searchValue)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<SearchOptions> = object : Parcelable.Creator<SearchOptions> {
          // The non-null property never writes a null string, and !! throws if one arrives anyway.
          override fun createFromParcel(parcel: Parcel): SearchOptions =
            SearchOptions(parcel.readString()!!)

          override fun newArray(size: Int): Array<SearchOptions?> = arrayOfNulls(size)

        }
    }
}
