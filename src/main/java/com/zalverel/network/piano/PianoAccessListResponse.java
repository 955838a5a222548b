package com.zalverel.network.piano;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Piano's access list answer: {"code": 0, "data": [{"granted": true, "expire_date": ...}, ...]}.
 */
public class PianoAccessListResponse {

    @SerializedName("code")
    private int code;

    @SerializedName("data")
    private List<Access> data;

    /**
     * True when the call succeeded (code 0) and the user holds at least one granted access.
     */
    public boolean isValidSubscription() {
        if (code != 0 || data == null) {
            return false;
        }
        for (Access access : data) {
            if (access != null && access.granted) {
                return true;
            }
        }
        return false;
    }

    static class Access {
        @SerializedName("granted")
        boolean granted;
    }
}
