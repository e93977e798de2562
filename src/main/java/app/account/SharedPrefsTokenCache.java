package app.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Map;

/**
 * Keeps the token bundle in SharedPreferences. Strings, longs and booleans are stored as they are;
 * the TokenSource is stored by name and comes back as the enum.
 */
public final class SharedPrefsTokenCache extends BundleDates {
    private static final String PREFS_NAME = "account_sdk_token_cache";
    private static final String TOKEN_SOURCE_KEY = "com.tcl.TokenCachingStrategy.TokenSource";

    private final SharedPreferences prefs;

    public SharedPrefsTokenCache(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return the bundle last saved, or null when the cache is empty
     */
    @Override
    public Bundle load() {
        Map<String, ?> all = prefs.getAll();
        if (all.isEmpty()) {
            return null;
        }
        Bundle bundle = new Bundle();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (TOKEN_SOURCE_KEY.equals(key)) {
                bundle.putSerializable(key, TokenSource.valueOf((String) value));
            } else if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            }
        }
        return bundle;
    }

    /**
     * Replaces whatever was cached before; values of other types are not kept.
     */
    @Override
    public void save(Bundle bundle) {
        SharedPreferences.Editor editor = prefs.edit().clear();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof TokenSource) {
                editor.putString(key, ((TokenSource) value).name());
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            }
        }
        editor.apply();
    }

    @Override
    public void clear() {
        prefs.edit().clear().apply();
    }
}
