package account.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public final class SystemAppUtils {
    public static boolean isSystemUidApp(Context context) {
        boolean isSystemApp = false;
        if (Build.VERSION.SDK_INT <= 21) {
            return false;
        }
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo pInfo = manager.getPackageInfo(context.getPackageName(), 0);
            if (pInfo != null) {
                isSystemApp = "android.uid.system".equals(pInfo.sharedUserId);
            }
        } catch (Exception e) {
        }
        return isSystemApp;
    }

    // Flag 2 is ApplicationInfo.FLAG_DEBUGGABLE.
    public static boolean isDebuggable(Context context) {
        boolean debuggable = false;
        try {
            ApplicationInfo appInfo = context.getApplicationInfo();
            int flags = appInfo.flags;
            debuggable = (flags & 2) != 0;
            return false | debuggable;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
