package frame.core.common.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads values from a JSONObject, giving the default for a null object, a missing key or a value
 * of the wrong type.
 */
public class JsonUtils {

    /**
     * The default is 0.
     */
    public static int getInt(JSONObject json, String key) {
        return getInt(json, key, 0);
    }

    public static int getInt(JSONObject json, String key, int def) {
        // optInt also reads numeric strings and truncates doubles; for example, "12" or 12.9 gives
        // 12.
        return json == null ? def : json.optInt(key, def);
    }

    public static long getLong(JSONObject json, String key, long def) {
        return json == null ? def : json.optLong(key, def);
    }

    public static double getDouble(JSONObject json, String key, double def) {
        return json == null ? def : json.optDouble(key, def);
    }

    public static boolean getBoolean(JSONObject json, String key, boolean def) {
        return json == null ? def : json.optBoolean(key, def);
    }

    public static String getString(JSONObject json, String key, String def) {
        // The isNull check makes a JSON null give def instead of the text "null".
        if (json == null || !json.has(key) || json.isNull(key)) {
            return def;
        }
        // A non-string value comes back as its text; for example, 5 gives "5".
        return json.optString(key, def);
    }

    /** The raw text of the value (also of an array or object); throws when the key is missing. */
    public static String getString(JSONObject json, String key) throws JSONException {
        if (json == null) {
            throw new JSONException("no object for " + key);
        }
        return json.getString(key);
    }

    /** Null when absent or not an object. */
    public static JSONObject getJSONObject(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }

    /** Null when absent or not an array. */
    public static JSONArray getJSONArray(JSONObject json, String key) {
        return json == null ? null : json.optJSONArray(key);
    }

    /**
     * The overload is picked by the type of def; for example, 0L reads a long, while a plain 0
     * reads an int.
     */
    public static int getValue(JSONObject json, String key, int def) {
        return getInt(json, key, def);
    }

    public static long getValue(JSONObject json, String key, long def) {
        return getLong(json, key, def);
    }

    public static double getValue(JSONObject json, String key, double def) {
        return getDouble(json, key, def);
    }

    public static boolean getValue(JSONObject json, String key, boolean def) {
        return getBoolean(json, key, def);
    }

    public static String getValue(JSONObject json, String key, String def) {
        return getString(json, key, def);
    }
}
