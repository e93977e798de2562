package app.auth.callback;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsService;

/**
 * Finds a browser that serves Custom Tabs.
 */
public final class CustomTabsHelper {
    private static final Intent VIEW_INTENT = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));

    /**
     * @return the default browser's package if it serves Custom Tabs, else null
     */
    public static String getPreferredPackage(Context context) {
        ResolveInfo info = context.getPackageManager().resolveActivity(VIEW_INTENT, 0);
        if (info == null || !servesCustomTabs(context, info.activityInfo.packageName)) {
            return null;
        }
        return info.activityInfo.packageName;
    }

    /**
     * @return the default browser if it serves Custom Tabs, else the first browser that does, or
     * null when none does
     */
    public static String getPackageNameToUse(Context context) {
        String packageName = getPreferredPackage(context);
        if (packageName != null) {
            return packageName;
        }
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(VIEW_INTENT, 0)) {
            if (servesCustomTabs(context, info.activityInfo.packageName)) {
                return info.activityInfo.packageName;
            }
        }
        return null;
    }

    private static boolean servesCustomTabs(Context context, String packageName) {
        Intent service = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
        service.setPackage(packageName);
        PackageManager pm = context.getPackageManager();
        return !pm.queryIntentServices(service, 0).isEmpty();
    }
}
