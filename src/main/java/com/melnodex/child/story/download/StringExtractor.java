package com.melnodex.child.story.download;

/**
 * Cuts header values out of raw HTTP text for HttpParser.
 */
public class StringExtractor {

    /**
     * The text after the first start up to the next end; "" when either is absent.
     */
    public static String between(String src, String start, String end) {
        int from = src.indexOf(start);
        if (from < 0) {
            return "";
        }
        from += start.length();
        // The end is searched only after the start, so between("a=1;b=2", "b=", ";") gives ""
        // because no ';' follows.
        int to = src.indexOf(end, from);
        if (to < 0) {
            return "";
        }
        return src.substring(from, to);
    }
}
