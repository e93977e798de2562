/*
 * Walks org.json objects and arrays into React Native bridge maps and arrays. toWritableMap and
 * toWritableArray call each other for every nested object or array, so a tree of any depth comes
 * out with the same shape. Both walks test a value's type in the same order, so a value converts
 * alike whether it sits under a key or at an index. The class also turns a ReadableArray into a
 * String array or a new WritableArray, and isNullOrEmpty is the empty-string test
 * DeviceDataBuilder uses on system property values.
 */
package com.dev.OurRnModules.MarlisGeneral;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts between org.json values and the bridge's readable and writable types.
 */
public class JsonConverter {

    /**
     * Nested objects and arrays are converted too. Integers stay ints, other numbers become
     * doubles, and JSONObject.NULL becomes null.
     */
    public static WritableMap toWritableMap(JSONObject jsonObject) throws JSONException {
        WritableMap map = Arguments.createMap();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jsonObject.get(key);
            // JSONObject.NULL is a sentinel object rather than Java null, so it is matched by
            // identity first; otherwise it would reach the last branch and become the string
            // "null".
            if (value == JSONObject.NULL) {
                map.putNull(key);
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                map.putInt(key, (Integer) value);
            } else if (value instanceof Number) {
                map.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof JSONObject) {
                map.putMap(key, toWritableMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                map.putArray(key, toWritableArray((JSONArray) value));
            } else {
                // Strings, and any other type the JSON holds, are stored as their toString text.
                map.putString(key, value.toString());
            }
        }
        return map;
    }

    private static WritableArray toWritableArray(JSONArray jsonArray) throws JSONException {
        WritableArray array = Arguments.createArray();
        for (int i = 0; i < jsonArray.length(); i++) {
            Object value = jsonArray.get(i);
            if (value == JSONObject.NULL) {
                array.pushNull();
            } else if (value instanceof Boolean) {
                array.pushBoolean((Boolean) value);
            } else if (value instanceof Integer) {
                array.pushInt((Integer) value);
            } else if (value instanceof Number) {
                array.pushDouble(((Number) value).doubleValue());
            } else if (value instanceof JSONObject) {
                array.pushMap(toWritableMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                array.pushArray(toWritableArray((JSONArray) value));
            } else {
                array.pushString(value.toString());
            }
        }
        return array;
    }

    public static String[] toStringArray(ReadableArray readableArray) {
        String[] result = new String[readableArray.size()];
        for (int i = 0; i < readableArray.size(); i++) {
            result[i] = readableArray.getString(i);
        }
        return result;
    }

    /**
     * A new writable array with the same items, in the same order.
     */
    public static WritableArray copyToWritableArray(ReadableArray readableArray) {
        WritableArray result = Arguments.createArray();
        for (int i = 0; i < readableArray.size(); i++) {
            // Every Number item is read with getDouble, so an item 2 comes back as 2.0 in the
            // copy.
            switch (readableArray.getType(i)) {
                case Null:
                    result.pushNull();
                    break;
                case Boolean:
                    result.pushBoolean(readableArray.getBoolean(i));
                    break;
                case Number:
                    result.pushDouble(readableArray.getDouble(i));
                    break;
                case String:
                    result.pushString(readableArray.getString(i));
                    break;
                case Map:
                    result.pushMap(readableArray.getMap(i));
                    break;
                case Array:
                    result.pushArray(readableArray.getArray(i));
                    break;
            }
        }
        return result;
    }

    public static boolean isNullOrEmpty(String value) {
        // A null is checked first, so it never reaches length(); length() < 1 is the empty-string
        // test.
        return value == null || value.length() < 1;
    }
}
