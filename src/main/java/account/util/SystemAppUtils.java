/*
 * Answers two questions about the running app from its package data: whether it shares the system
 * user id, and whether its manifest marks it debuggable. Both methods swallow exceptions and
 * report false in that case.
 */
package account.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public final class SystemAppUtils {
    public static boolean isSystemUidApp(Context context) {
        boolean isSystemApp = false;
        // On Lollipop (API 21) and earlier, the check is skipped and the answer is false.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo pInfo = manager.getPackageInfo(context.getPackageName(), 0);
            if (pInfo != null) {
                // Only the exact shared user id "android.uid.system" counts; any other value or
                // none gives false.
                isSystemApp = "android.uid.system".equals(pInfo.sharedUserId);
            }
        } catch (Exception e) {
        }
        return isSystemApp;
    }

    public static boolean isDebuggable(Context context) {
        boolean debuggable = false;
        try {
            ApplicationInfo appInfo = context.getApplicationInfo();
            int flags = appInfo.flags;
            // Tests the FLAG_DEBUGGABLE bit in the manifest-derived flags.
            debuggable = (flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            return debuggable;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
