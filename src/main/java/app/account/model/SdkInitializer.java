/*
 * Performs one-time SDK setup. It records the application context, configures logging, reads the
 * app id and redirect URI from manifest meta-data into public static fields, and then initializes
 * the authorization URL builder. init is synchronized and guarded by a flag that is set only after
 * every step returns. Concurrent or repeated calls therefore run the setup once, and a call that
 * throws lets a later call retry.
 */
package app.account.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.account.AccountSession;
import app.account.AuthUrlBuilder;
import app.account.Logger;
import account.util.ManifestUtils;

public class SdkInitializer {
    private static boolean configLoaded;
    private static boolean initialized;
    public static String appId;
    public static String redirectUri;

    static void logConfigState() {
        if (!SdkInitializer.configLoaded) {
            Logger.setEnabled(false, Log.ERROR);
            return;
        }
        Logger.setEnabled(true, Log.VERBOSE);
        Logger.setLevel(1, null);
    }

    static void readAppConfig(android.content.Context context) {
        if (context == null) {
            return;
        }

        appId = ManifestUtils.readMetaData(context, "TCL_APPID");
        // A missing value is only logged; the field still takes whatever the lookup returned, so
        // later readers must handle an empty value.
        if (TextUtils.isEmpty(appId)) {
            Logger.error(SdkInitializer.class.getSimpleName(), "no app id for sdk");
        }

        redirectUri = ManifestUtils.readMetaData(context, "REDIRECT_URI");
        if (TextUtils.isEmpty(redirectUri)) {
            Logger.error(SdkInitializer.class.getSimpleName(), "no redirect_uri for sdk");
        }
    }

    /**
     * 获取sdk主体模块系统信息，进行初始化
     */
    public static synchronized void init(Context context) {
        if (SdkInitializer.initialized) {
            return;
        }
        AccountSession.initAppContext(context);

        // sdk日志级别
        logConfigState();

        // 读取ak信息
        readAppConfig(context);

        // 初始化授权登录接口
        AuthUrlBuilder.initialize(context);

        SdkInitializer.initialized = true;
    }
}
