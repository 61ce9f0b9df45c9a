/*
 * Null-tolerant getters over org.json objects and arrays. Each returns a fixed fallback instead of
 * throwing when the container is null or the key is absent, and a few key names get special
 * defaults.
 */
package com.ali.nooreddine.videodownloader.utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Json {

    public static final List<String> errors = new ArrayList<String>();

    public Json() {
    }

    public static JSONObject getJsonObject_FromJsonArray(JSONArray jsonArray, int index) {
        return jsonArray != null ? jsonArray.optJSONObject(index)
                : null;
    }

    public static String getString_FromJsonObject(JSONObject object, String key) {
        // A missing key and an explicit JSON null both give null. Other values are turned into
        // text by optString, so 5 becomes "5".
        return object != null && object.has(key) && !object.isNull(key) ? object.optString(key)
                : null;
    }

    public static Boolean getBoolean_FromJsonObject(JSONObject object, String key) {
        // A null object yields false. A missing key yields true for the three names below,
        // compared case-insensitively, and false for any other name.
        Boolean bool = false;
        if (object != null) {
            if (object.has(key)) {
                bool = object.optBoolean(key);
            } else if (key.equalsIgnoreCase("boarded")) {
                bool = true;
            } else if (key.equalsIgnoreCase("AllowBooking")) {
                bool = true;
            } else if (key.equalsIgnoreCase("checkedIn")) {
                bool = true;
            } else {
                bool = false;
            }
        }
        return bool;
    }

    public static JSONObject getJsonObject_FromJsonObject(JSONObject object, String key) {
        JSONObject obj = null;
        if (object != null) {
            // A null object gives null, a missing key gives an empty object, and a present value
            // that is not an object gives null from optJSONObject.
            obj = new JSONObject();
            if (object.has(key)) {
                obj = object.optJSONObject(key);
            }
        }
        return obj;
    }

    public static int getInteger_FromJsonObject(JSONObject object, String key) {
        // Returns -1 when the object is null or the key is missing. A present non-numeric value
        // gives 0 from optInt.
        return object != null && object.has(key) ? object.optInt(key)
                : -1;
    }

    public static JSONArray getJsonArray_FromJsonObject(JSONObject object, String key) {
        JSONArray jsonArray = null;
        if (object != null) {
            jsonArray = new JSONArray();
            if (object.has(key)) {
                jsonArray = object.optJSONArray(key);
            } else if (key.equalsIgnoreCase("passengers")) {
                jsonArray = object.optJSONArray("passenger");
            }
        }
        return jsonArray;
    }


}
