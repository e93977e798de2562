/*
 * Static helpers that read another package's icon, label and version from PackageManager, and turn
 * a JSON sign-in payload into the activity result. handleSsoResult is reached from onNewIntent. It
 * parses the payload, builds a UserAccount and an Intent with token, account and date extras, then
 * sets RESULT_OK and finishes the activity. A lookup of an unknown package is logged and yields
 * null, or an empty string for the version.
 */
package account.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;

import org.json.JSONObject;

import app.account.Logger;
import account.util.SafeJsonObject;
import app.account.model.UserAccount;

@SuppressWarnings("unused")
public final class JsBridge {

    /**
     * Returns the icon as a PNG data URL, or null when the package is not found. A
     * BitmapDrawable's bitmap is used as is; any other drawable is drawn into a new ARGB_8888
     * bitmap at its intrinsic size. PNG is lossless, so the quality value 40 does not change the
     * output.
     */
    public static String getAppIconDataUrl(Context context, String packageName) {
        String iconPath = null;
        PackageManager pm = context.getPackageManager();
        try {
            Drawable drawable = pm.getApplicationIcon(packageName);
            Bitmap bitmap;
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
                bitmap = bmpDrawable.getBitmap();
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 40, bos);
            // Base64.DEFAULT inserts line breaks into the encoded text of the URL.
            iconPath = "data:image/png;base64," + Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("JSInterfaceDummy", e);
        }
        Logger.logFormat("JSInterfaceDummy", "get3rdAppIconPath() return %s", iconPath);
        return iconPath;
    }

    /**
     * GET_UNINSTALLED_PACKAGES also finds packages that were removed but kept their data. The
     * result is null when the package is unknown or has no label.
     */
    public static String getAppName(Context context, String packageName) {
        String appName = null;
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info =
                    pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            CharSequence cs = info.loadLabel(pm);
            if (cs != null) {
                appName = cs.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("JSInterfaceDummy", e);
        }
        Logger.logFormat("JSInterfaceDummy", "get3rdAppName() return %s", appName);
        return appName;
    }

    /**
     * Returns the version name. Because versionName starts as an empty string, the result is empty
     * when the name is empty, missing, or the lookup fails.
     */
    public static String getAppVersion(Context context, String packageName) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            Logger.logFormat("JSInterfaceDummy", "get3rdVersion() return %s", versionName);
            if (TextUtils.isEmpty(versionName)) {
                return "";
            }
        } catch (Exception e) {
            Logger.error("JSInterfaceDummy", e);
        }
        Logger.logFormat("JSInterfaceDummy", "get3rdVersion() return %s", versionName);
        return versionName;
    }

    /**
     * Only an activity that is still alive gets a result. Missing JSON fields read as empty
     * strings or 0, so any verifyStatus other than 1 marks the user as simple. An expirationDate
     * of -1 becomes now plus 90 days, while a missing one stays 0. Parse failures are logged and
     * the activity stays open.
     */
    public static void handleSsoResult(Activity webActivity, String desCode) {
        if (!isActivityAlive(webActivity)) {
            return;
        }
        try {
            JSONObject json = new SafeJsonObject(desCode);
            String token = json.optString("ssotoken");
            String nickName = json.optString("username");
            int accountType = json.optInt("accountType");
            String email = json.optString("email");
            String mobile = json.optString("phone");
            int verifyStatus = json.optInt("verifyStatus");
            boolean isSimpleUser = true;
            if (verifyStatus == 1) {
                isSimpleUser = false;
            }
            long expirationDate = json.optLong("expirationDate");
            String headpicUrl = json.optString("headpic");
            String realName = json.optString("nickname");
            String birthday = json.optString("birthday");
            String userSex = json.optString("sex");

            UserAccount user = new UserAccount(nickName, accountType, email, mobile, isSimpleUser,
                    headpicUrl, realName, birthday, userSex);
            Intent result = new Intent();
            result.putExtra("com.tcl.TokenCachingStrategy.Token", token);
            result.putExtra("com.tcl.TokenCachingStrategy.IsSSO", false);
            result.putExtra("com.tcl.TokenCachingStrategy.UserAccount", user.toString());
            // lastRefreshDate is read before the 90 days are added, so both dates share one base:
            // with now at T, the -1 case gives an expiration of T plus 90 days.
            Calendar calendar = Calendar.getInstance();
            long lastRefreshDate = calendar.getTimeInMillis();
            if (expirationDate == -1) {
                calendar.add(Calendar.DAY_OF_MONTH, 90);
                expirationDate = calendar.getTimeInMillis();
            }
            result.putExtra("com.tcl.TokenCachingStrategy.ExpirationDate", expirationDate);
            result.putExtra("com.tcl.TokenCachingStrategy.LastRefreshDate", lastRefreshDate);
            webActivity.setResult(Activity.RESULT_OK, result);
            webActivity.finish();
        } catch (Exception e) {
            Logger.error("JSInterfaceDummy", e);
        }
    }

    /**
     * Alive means not finishing and, where isDestroyed exists (API 17 and later), not destroyed.
     */
    static boolean isActivityAlive(Activity activity) {
        if (activity.isFinishing()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            return false;
        }
        return true;
    }

}
