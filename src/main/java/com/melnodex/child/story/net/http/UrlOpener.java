package com.melnodex.child.story.net.http;

import org.apache.http.NameValuePair;

import java.net.URLEncoder;
import java.util.List;

/**
 * Opens the app's HTTP addresses: processUrl makes a built address usable as a download address,
 * post sends form parameters (the feedback of LogHelper) and returns the response text, or null
 * when the request fails.
 */
public class UrlOpener {
    public static String processUrl(String url) {
        // Only spaces are escaped: " a b.mp3 " becomes "a%20b.mp3". A null url throws.
        return url.trim().replace(" ", "%20");
    }

    public String post(String url, List<? extends NameValuePair> params) {
        try {
            StringBuilder body = new StringBuilder();
            // Null or empty params still send a POST, with an empty body.
            if (params != null) {
                for (NameValuePair pair : params) {
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
                }
            }
            return HttpSender.send(url, body.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
