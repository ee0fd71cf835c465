package lib.common.base.codec;

import android.util.Base64;

/**
 * Encodes bytes for a URL parameter of the content requests (the "oriurl" of the redirect
 * request): URL-safe Base64 of the first len bytes, without padding or line breaks, so the result
 * can sit in a query string as it is.
 */
public class ByteEncoder {

    public static byte[] encode(byte[] data, int len) {
        // len must not exceed data.length. Without padding, 3 bytes give 4 characters and 4 bytes
        // give 6.
        return Base64.encode(data, 0, len, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
