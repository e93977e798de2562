package com.dev.OurRnModules.MarlisGeneral;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's consent state, kept in shared preferences. "popupDisabled" means the consent popup is
 * no longer needed (consent given); "userDenied" means the user declined. Each is stored with the
 * time it was marked, in seconds since the epoch, or 0 when it is not marked.
 */
public class PersistentStore {

    private static final String PREFS_NAME = "PersistentStore";
    private static final String KEY_POPUP_DISABLED = "popupDisabled";
    private static final String KEY_POPUP_DISABLED_AT = "popupDisabledAt";
    private static final String KEY_USER_DENIED = "userDenied";
    private static final String KEY_USER_DENIED_AT = "userDeniedAt";

    private final SharedPreferences prefs;

    public PersistentStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Writes the unmarked state for every value not stored yet. Stored values are kept.
     */
    public void initDefaults() {
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains(KEY_POPUP_DISABLED)) {
            editor.putBoolean(KEY_POPUP_DISABLED, false);
            editor.putLong(KEY_POPUP_DISABLED_AT, 0);
        }
        if (!prefs.contains(KEY_USER_DENIED)) {
            editor.putBoolean(KEY_USER_DENIED, false);
            editor.putLong(KEY_USER_DENIED_AT, 0);
        }
        editor.apply();
    }

    /**
     * Returns whether the stored popup-disabled flag equals the given value.
     */
    public boolean checkPopupDisabled(boolean expected) {
        return isPopupDisabled() == expected;
    }

    public boolean isPopupDisabled() {
        return prefs.getBoolean(KEY_POPUP_DISABLED, false);
    }

    public void markPopupDisabled() {
        prefs.edit()
                .putBoolean(KEY_POPUP_DISABLED, true)
                .putLong(KEY_POPUP_DISABLED_AT, System.currentTimeMillis() / 1000)
                .apply();
    }

    public boolean isUserDenied() {
        return prefs.getBoolean(KEY_USER_DENIED, false);
    }

    public void markUserDenied() {
        prefs.edit()
                .putBoolean(KEY_USER_DENIED, true)
                .putLong(KEY_USER_DENIED_AT, System.currentTimeMillis() / 1000)
                .apply();
    }

    public long getPopupDisabledAt() {
        return prefs.getLong(KEY_POPUP_DISABLED_AT, 0);
    }

    public long getUserDeniedAt() {
        return prefs.getLong(KEY_USER_DENIED_AT, 0);
    }

    /**
     * Back to the state before the user chose anything: neither value marked.
     */
    public void resetPopupState() {
        prefs.edit()
                .putBoolean(KEY_POPUP_DISABLED, false)
                .putLong(KEY_POPUP_DISABLED_AT, 0)
                .putBoolean(KEY_USER_DENIED, false)
                .putLong(KEY_USER_DENIED_AT, 0)
                .apply();
    }
}
