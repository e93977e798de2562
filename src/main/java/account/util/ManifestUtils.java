/*
 * Reads one application meta-data entry from the app's own manifest and returns it as a string. It
 * returns null if the package lookup fails (which is logged), if there is no meta-data bundle or
 * if the key is absent. Non-string values are converted with toString, so an integer entry 42
 * comes back as "42".
 */
package account.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.accountsdk.auth.core.SdkLog;

public final class ManifestUtils {
    public static String readMetaData(Context context, String key) {
        if(context == null) {
            // Fails fast because getPackageManager would otherwise throw on null.
            throw new IllegalArgumentException("null==applicationContext");
        }
        PackageManager packageManager = context.getPackageManager();
        Object value = null;
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                value = info.metaData.get(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            SdkLog.logException(e);
            SdkLog.error("AccountSDK", "Could not read the name(%s) in the manifest file.", key);
            return null;
        }
        if (value == null) {
            return null;
        }
        return value.toString();
    }
}
