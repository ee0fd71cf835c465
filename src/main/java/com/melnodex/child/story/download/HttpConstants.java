/*
 * Constants for writing and parsing plain HTTP request and response lines over the loopback
 * address, plus two holders. StreamChunk carries a block of response data with its position,
 * duration, size and status code, and RangeRequest keeps a request line together with its byte
 * range and HEAD flag.
 */
package com.melnodex.child.story.download;

import android.text.TextUtils;

public class HttpConstants {
    public static final int HTTP_PORT = 80;
    public static final String HTTP_REQUEST_BEGIN = "GET ";
    public static final String HTTP_REQUEST_BEGIN2 = "HEAD ";
    public static final String HTTP_REQUEST_LINE1_END = " HTTP/";
    public static final String HTTP_BODY_END = "\r\n\r\n";
    public static final String HTTP_RESPONSE_BEGIN = "HTTP/";
    public static final String LOCAL_IP_ADDRESS = "127.0.0.1";

    public static class StreamChunk {
        public byte[] data;
        public byte[] extra;
        public long position;
        public long duration;
        public long size;
        public int statusCode = 200;

        @Override
        public String toString() {
            StringBuilder b = new StringBuilder();

            try {
                // Decodes data with the platform default charset; any exception, such as null
                // data, makes toString return null.
                b.append(new String(data) + "\n");
                if (extra != null) {
                    b.append("other is " + extra.length + "\n");
                } else {
                    b.append("other is null\n");
                }

                b.append("position:" + position + "\n");
                b.append("duration:" + duration + "\n");

                return b.toString();
            } catch (Exception e) {
                return null;
            }
        }
    }

    public static class RangeRequest {
        public String url;
        public long rangeStart;
        public long rangeEnd;

        public boolean isHead;

        public void updateHeadFlag() {
            if (!TextUtils.isEmpty(url)) {
                // A line starting with "HEAD " marks a HEAD request; an empty url leaves the flag
                // unchanged.
                isHead = url.startsWith(HTTP_REQUEST_BEGIN2);
            }
        }

        public void setRange(long newEnd) {
            if (!TextUtils.isEmpty(url) && rangeEnd > 0) {
                // Plain text replacement changes every occurrence of the old end's digits, e.g.
                // end 999 to 1999 turns "bytes=0-999" into "bytes=0-1999"; nothing changes while
                // rangeEnd is 0 or less.
                url = url.replace("" + rangeEnd, "" + newEnd);
                rangeEnd = newEnd;
            }
        }
    }
}
