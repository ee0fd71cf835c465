package com.base.core.codec;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Encodes a text parameter of the content requests (the search keyword) as the request protocol
 * carries it: URL-safe Base64 of the UTF-8 bytes, without padding or line breaks.
 */
public class TextEncoder {

    public static String encode(String text) {
        // Null text throws NullPointerException. URL-safe output uses - and _ instead of + and /.
        return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
