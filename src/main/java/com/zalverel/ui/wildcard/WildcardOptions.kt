/*
 * Carries a tab index and a horizontal flag as a Parcelable, writing both fields as ints.
 */
package com.zalverel.ui.wildcard

import android.os.Parcel
import android.os.Parcelable

data class WildcardOptions(
        val tabId: Int = 0,
        val horizontal: Boolean = false
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(tabId)
        // Stored as 1 or 0; createFromParcel reads the fields in this same order and treats any
        // nonzero int as true.
        out.writeInt(if (horizontal) 1 else 0)
    }

    companion object {

        @JvmField val CREATOR: Parcelable.Creator<WildcardOptions> = object : Parcelable.Creator<WildcardOptions> {
            override fun createFromParcel(parcel: Parcel): WildcardOptions {
                return WildcardOptions(parcel.readInt(), parcel.readInt() != 0)
            }

            override fun newArray(size: Int): Array<WildcardOptions?> {
                return arrayOfNulls(size)
            }
        }
    }
}
