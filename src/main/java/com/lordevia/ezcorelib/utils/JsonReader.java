/*
 * Reads a boolean from a JSON object and returns false when the object is null, the key is absent,
 * or the value cannot be read as a boolean.
 */
package com.lordevia.ezcorelib.utils;

import com.lordevia.ezcorelib.logging.EZLog;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonReader {
    public static boolean getBoolean(JSONObject jsonObject, String identifier) {
        boolean result = false;

        if (jsonObject != null) {
            if (jsonObject.has(identifier)) {
                try {
                    // org.json also accepts the strings "true" and "false" here. Any other value
                    // throws, and the exception is logged.
                    result = jsonObject.getBoolean(identifier);
                } catch (JSONException e) {
                    EZLog.w(e.toString());
                }
            }
        }

        return result;
    }
}
