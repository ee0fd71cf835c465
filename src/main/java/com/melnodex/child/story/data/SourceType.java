/*
 * Names where a video comes from, using a lower-case code both for Gson, through SerializedName,
 * and for the StringCodable serialize and deserialize pair, which round-trip through getCode and
 * parse.
 */
package com.melnodex.child.story.data;

import com.google.gson.annotations.SerializedName;

import com.melnodex.child.story.json.StringCodable;

public enum SourceType implements StringCodable<SourceType> {

    @SerializedName("melnodex") Melnodex("melnodex"),
    @SerializedName("web") Web("web"),
    @SerializedName("iqiyi") Iqiyi("iqiyi"),
    @SerializedName("youku") Youku("youku"),
    @SerializedName("other") Other("other");

    private String mCode = "melnodex";

    SourceType(String code) {
        mCode = code;
    }


    /**
     * Unknown or null codes map to Melnodex, so parsing never fails.
     */
    public static SourceType parse(String code) {
        // Matching is exact and case-sensitive, so "Youku" falls through to Melnodex; the code
        // "melnodex" itself also reaches Melnodex through the fallback.
        if ("youku".equals(code)) {
            return Youku;
        }
        if ("web".equals(code)) {
            return Web;
        }
        if ("iqiyi".equals(code)) {
            return Iqiyi;
        }
        if ("other".equals(code)) {
            return Other;
        }
        return Melnodex;
    }

    public String getCode() {

        return mCode;
    }

    @Override
    public String serialize() {
        return getCode();
    }

    @Override
    public SourceType deserialize(String serialized) {
        return parse(serialized);
    }
}
