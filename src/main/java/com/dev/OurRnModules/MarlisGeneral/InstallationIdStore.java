package com.dev.OurRnModules.MarlisGeneral;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Keeps the installation id in shared preferences, so it stays the same across restarts.
 */
public class InstallationIdStore {

    private static final String PREFS_NAME = "InstallationIdStore";
    private static final String KEY_INSTALLATION_ID = "installationId";

    private final SharedPreferences prefs;

    public InstallationIdStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns null until createId() has stored an id.
     */
    public String getId() {
        return prefs.getString(KEY_INSTALLATION_ID, null);
    }

    /**
     * Makes a new random id, stores it in place of any earlier one and returns it.
     */
    public String createId() {
        String installationId = UUID.randomUUID().toString();
        prefs.edit().putString(KEY_INSTALLATION_ID, installationId).apply();
        return installationId;
    }
}
