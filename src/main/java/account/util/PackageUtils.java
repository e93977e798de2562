package account.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class PackageUtils {
    public static boolean canResolveIntent(Context context, Intent intent) {
        // True when some activity can handle the intent; flags 0 means no extra match filtering.
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    /**
     * Returns true only when the named package is installed and its versionCode is at least the
     * one given, so installed 12 against required 10 is true and equal codes are also true. A
     * package that is not found leaves packageInfo null and gives false.
     */
    public static boolean isPackageAtLeastVersion(Context context, String name, int versionCode) {
        int installedVersion = 0;
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(name, 0);
            installedVersion = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (packageInfo == null || installedVersion < versionCode) {
            return false;
        }
        return true;
    }
}
