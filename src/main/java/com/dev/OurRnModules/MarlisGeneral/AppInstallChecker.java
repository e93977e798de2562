package com.dev.OurRnModules.MarlisGeneral;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInstallChecker {

    /**
     * True when the package manager knows the package, i.e. it is installed for this user.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
