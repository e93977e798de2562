/*
 * JSONObject subclass that turns JSON null, and string values that read as the text "null", into
 * Java null from its array and string getters instead of returning a placeholder object or the
 * text "null".
 */
package account.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SafeJsonObject extends JSONObject {
    public SafeJsonObject(String json) throws JSONException {
        super(json);
    }

    @Override
    public final JSONArray getJSONArray(String name) throws JSONException {
        // A missing key still throws from get; only an explicit JSON null gives null here.
        if (get(name) == JSONObject.NULL) {
            return null;
        }
        return super.getJSONArray(name);
    }

    @Override
    public final JSONArray optJSONArray(String name) {
        // Missing keys, JSON null and values of any non-array type all give null.
        Object obj = opt(name);
        if (obj == JSONObject.NULL) {
            return null;
        }
        if ((obj instanceof JSONArray)) {
            return (JSONArray) obj;
        }
        return null;
    }

    @Override
    public final String getString(String name) throws JSONException {
        String str = super.getString(name);
        // A genuine string value "null" also comes back as Java null, since it cannot be told
        // apart here.
        if ((str == null) || (str.equals("null"))) {
            str = null;
        }
        return str;
    }

    @Override
    public final String optString(String name, String fallback) {
        String str = super.optString(name, fallback);
        // A fallback of null or "null" also leads to a null result.
        if ((str == null) || (str.equals("null"))) {
            str = null;
        }
        return str;
    }
}
