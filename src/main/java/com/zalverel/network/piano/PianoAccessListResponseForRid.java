/*
 * Maps the conversions answer as plain nested holders with getters and no logic. Any level that
 * the JSON omits stays null.
 */
package com.zalverel.network.piano;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Piano's conversion list answer, read down to each conversion's term resource id:
 * {"conversions": [{"term": {"resource": {"rid": "..."}}}]}.
 */
public class PianoAccessListResponseForRid {

    /**
     * Null when the answer has no "conversions" key. A caller walking from conversion to term,
     * resource and rid must check each step for null, because an absent level leaves its getter
     * returning null.
     */
    @SerializedName("conversions")
    private List<Conversion> conversions;

    public List<Conversion> getConversions() {
        return conversions;
    }

    public static class Conversion {
        @SerializedName("term")
        private Term term;

        public Term getTerm() {
            return term;
        }
    }

    public static class Term {
        @SerializedName("resource")
        private Resource resource;

        public Resource getResource() {
            return resource;
        }
    }

    public static class Resource {
        @SerializedName("rid")
        private String rid;

        public String getRid() {
            return rid;
        }
    }
}
