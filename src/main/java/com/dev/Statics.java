/*
 * Decides whether the consent popup still needs showing, and records in PersistentStore when it
 * does not. A disabled flag stored earlier ends the check at once. Otherwise the popup is disabled
 * for the aota and preinstall channels, or when a specific package is installed as a system app or
 * an updated system app. In every other case nothing is stored, and a log line only notes that
 * confirmation is needed.
 */
package com.dev;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.dev.OurRnModules.MarlisGeneral.PersistentStore;

public class Statics {
    private static String logTag = "mcrmv3/Statics";

    public static void checkInstallConfirmation(Context ctx) {
        PersistentStore persistentStore = new PersistentStore(ctx);
        persistentStore.initDefaults();

        boolean isPopupDisabledFromPast = persistentStore.checkPopupDisabled(true);
        if (isPopupDisabledFromPast) {
            Log.v(logTag, "confirmPopup was set in the past:");
            return;
        }

        // not confirmed or disabled by user in the past

        // some variants should not have this popup at all
        String installChannelName = "GooglePlay".toLowerCase();
        if (installChannelName.equals("aota") || installChannelName.equals("preinstall")) {
            persistentStore.markPopupDisabled();
            return;
        }

        boolean isSystemApplication = false;
        PackageManager packageManager = ctx.getPackageManager();
        try {
            ApplicationInfo tclExperience = packageManager.getApplicationInfo("com.alcatel.mcrm", 0);
            // The mask tests both flags at once, so either bit being set marks the package as
            // system-installed.
            isSystemApplication = ((tclExperience.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0);
            if (isSystemApplication) {
                // the app was installed as system-app -> consent already confirmed
                Log.v(logTag, "this is a systemapp with an update from Google Play Store");
                persistentStore.markPopupDisabled();
            } else {
                Log.v(logTag, "this is not a systemapp");
            }
        } catch (Exception e) {
            // The NameNotFoundException that getApplicationInfo throws when the package is absent
            // lands here, leaving isSystemApplication false so the popup stays required.
            Log.v(logTag, "getUserConfirmedToSendCallRelatedData:" + e.getMessage(), e);
        }

        if (!isSystemApplication) {
            Log.v(logTag, "we respect privacy, popup-confirm needed");
        }
    }
}
