/*
 * Copies a JSON object's top-level keys into an Android Bundle, keeping ints, doubles and booleans
 * as such and storing every other value in its string form.
 */
package com.melnodex.child.story.data.parser;

import android.os.Bundle;

import java.util.Iterator;

import org.json.JSONObject;

public class BundleParser {
    public static Bundle parse(JSONObject obj) {
        Bundle b = new Bundle();
        // A null object gives an empty Bundle rather than null.
        if (null == obj || null == obj.keys()) {
            return b;
        }
        Iterator<?> iterator = obj.keys();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            try {
                Object value = obj.get(key);
                if (null == value) {
                    continue;
                }
                if (value instanceof Integer) {
                    b.putInt(key, (Integer) value);
                } else if (value instanceof Double) {
                    b.putDouble(key, (Double) value);
                } else if (value instanceof Boolean) {
                    b.putBoolean(key, (Boolean) value);
                } else {
                    // Anything else, including Long, nested objects, arrays and JSONObject.NULL,
                    // is stored through toString.
                    b.putString(key, value.toString());
                }
            } catch (Exception e) {
            }
        }
        return b;
    }
}
