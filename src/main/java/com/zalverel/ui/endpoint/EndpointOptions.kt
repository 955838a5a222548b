/*
 * Parcelable endpoint string and navigation type, used as this fragment's options.
 */
package com.zalverel.ui.endpoint

import android.os.Parcelable

import com.zalverel.config.type.NavigationType

import kotlinx.parcelize.Parcelize

@Parcelize
data class EndpointOptions(
        var endpoint: String,
        var type: NavigationType): Parcelable
