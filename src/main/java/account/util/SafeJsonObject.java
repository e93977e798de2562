package account.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SafeJsonObject extends JSONObject {
    public SafeJsonObject(String paramString) throws JSONException {
        super(paramString);
    }

    @Override
    public final JSONArray getJSONArray(String paramString) throws JSONException {
        if (get(paramString) == JSONObject.NULL) {
            return null;
        }
        return super.getJSONArray(paramString);
    }

    @Override
    public final JSONArray optJSONArray(String paramString) {
        Object obj = opt(paramString);
        if (obj == JSONObject.NULL) {
            return null;
        }
        if ((obj instanceof JSONArray)) {
            return (JSONArray) obj;
        }
        return null;
    }

    @Override
    public final String getString(String paramString) throws JSONException {
        String str = super.getString(paramString);
        if ((str == null) || (str.equals("null"))) {
            str = null;
        }
        return str;
    }

    @Override
    public final String optString(String paramString1, String paramString2) {
        String str = super.optString(paramString1, paramString2);
        if ((str == null) || (str.equals("null"))) {
            str = null;
        }
        return str;
    }
}
