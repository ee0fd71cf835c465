/*
 * Lazily builds one shared Gson instance under a class lock on first use, configured to write null
 * fields as JSON null instead of dropping them.
 */
package com.melnodex.child.story.data.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonHelper {

    private static Gson sGson;

    public static Gson getGson() {
        if (sGson == null) {
            synchronized (GsonHelper.class) {
                if (sGson == null) {
                    sGson = new GsonBuilder().serializeNulls().create();
                }
            }
        }

        return sGson;
    }
}
