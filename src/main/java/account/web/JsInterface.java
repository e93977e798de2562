package account.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import androidx.browser.customtabs.CustomTabsIntent;
import com.accountsdk.auth.core.SdkLog;
import app.auth.callback.CustomTabsHelper;
import app.auth.callback.RedirectListener;
import account.util.UrlUtils;

import java.util.Locale;

final class JsInterface {
    final AuthWebActivity activity;
    JsBridge helper;

    JsInterface(AuthWebActivity activity) {
        this.activity = activity;
        this.helper = new JsBridge();
    }

    @JavascriptInterface
    public final void setCode(String code) {
        SdkLog.verbose("JSInterface", "setCode code = %s", code == null ? "null" : "<hidden>");
        AuthWebActivity authWebActivity = this.activity;
        int webAction = authWebActivity.webAction;
        SdkLog.verbose("JSInterfaceDummy", "onSuccess4Bind() return", new Object[0]);
        if (webAction == 5 && JsBridge.isActivityAlive(authWebActivity)) {
            Intent intent = new Intent();
            intent.putExtra("OAUTH_CODE", code);
            authWebActivity.setResult(-1, intent);
            authWebActivity.finish();
        }
    }

    @JavascriptInterface
    public final String getUsername() {
        SdkLog.verbose("JSInterface", "getUsername() return %s", "" + this.activity.username);
        if (this.activity.username == null) {
            return "";
        }
        String username = this.activity.username;
        return username;
    }

    @JavascriptInterface
    public final void onCancel() {
        SdkLog.verbose("JSInterface", "onCancel()", new Object[0]);
        AuthWebActivity authWebActivity = this.activity;
        SdkLog.verbose("JSInterfaceDummy", "onCancel() return", new Object[0]);
        if (JsBridge.isActivityAlive(authWebActivity)) {
            authWebActivity.setResult(0);
            authWebActivity.finish();
        }
    }

    @JavascriptInterface
    public final void onSuccess4Activate(String username) {
        SdkLog.verbose("JSInterface", "onSuccess4Activate username = %s", username);
        AuthWebActivity authWebActivity = this.activity;
        int i = authWebActivity.webAction;
        SdkLog.verbose("JSInterfaceDummy", "onSuccess4Activate() return", new Object[0]);
        if (i == 3 && JsBridge.isActivityAlive(authWebActivity)) {
            Intent result = new Intent();
            result.putExtra("USERNAME", username);
            authWebActivity.setResult(-1, result);
            authWebActivity.finish();
        }
    }

    @JavascriptInterface
    @Deprecated
    public final void onSuccess(String paramString1, String paramString2) {
        SdkLog.verbose("JSInterface", "onSuccess token = %s, username = %s", paramString1 == null ? "null" : "<hidden>", paramString2);
        SdkLog.warning("JSInterfaceDummy", "onSuccess is deprecated");
    }

    @JavascriptInterface
    public final String get3rdAppName() {
        SdkLog.verbose("JSInterface", "get3rdAppName()", new Object[0]);
        return JsBridge.getAppName(this.activity, this.activity.packageName);
    }

    @JavascriptInterface
    public final String get3rdVersion() {
        SdkLog.verbose("JSInterface", "get3rdVersion()", new Object[0]);
        return JsBridge.getAppVersion(this.activity, this.activity.packageName);
    }

    @JavascriptInterface
    public final String get3rdAppIconPath() {
        SdkLog.verbose("JSInterface", "get3rdAppIconPath()", new Object[0]);
        return JsBridge.getAppIconDataUrl(this.activity, this.activity.packageName);
    }

    @JavascriptInterface
    public final String getLocale() {
        SdkLog.verbose("JSInterface", "getLocale()", new Object[0]);
        Locale primaryLocale = Locale.getDefault();
        String lang = primaryLocale.getLanguage();
        String region = primaryLocale.getCountry();
        if (region == null) {
            region = "";
        }
        if (lang == null) {
            lang = "";
        }
        StringBuilder locale = new StringBuilder();
        String region2 = region.toLowerCase(Locale.US);
        locale.append(lang.toLowerCase(Locale.US)).append("-").append(region2);
        String s = locale.toString();
        SdkLog.verbose("JSInterfaceDummy", "getLocale() return %s", s);
        return s;
    }

    @JavascriptInterface
    public final void onSuccess4Auth(String result) {
        SdkLog.verbose("JSInterface", "onSuccess4Auth json = %s", result);
        JsBridge.handleSsoResult(this.activity, result);
    }

    @JavascriptInterface
    public final String getAccessToken() {
        SdkLog.verbose("JSInterface", "getAccessToken() return %s", this.activity.token == null ? "null" : "<hidden>");
        if (this.activity.token == null) {
            return "";
        }
        String accessToken = this.activity.token;
        return accessToken;
    }

    @JavascriptInterface
    public final int getAccountType() {
        SdkLog.verbose("JSInterface", "getAccountType() return %d", "" + this.activity.accountType);
        return this.activity.accountType;
    }

    @JavascriptInterface
    public final int getBindType() {
        SdkLog.verbose("JSInterface", "getBindType()", new Object[0]);
        return this.activity.bindType;
    }

    @JavascriptInterface
    public final String getAuthType() {
        SdkLog.verbose("JSInterface", "getAuthType() return %s", "" + this.activity.authType);
        if (this.activity.authType == null) {
            return "";
        }
        String authType = this.activity.authType;
        return authType;
    }

    @JavascriptInterface
    public final void onPopup(boolean popupWindow) {
        SdkLog.verbose("JSInterface", "onPopup popupWindow = %b", popupWindow);
    }

    @JavascriptInterface
    public final int getWebAction() {
        SdkLog.verbose("JSInterface", "getWebAction()", new Object[0]);
        return this.activity.webAction;
    }

    @JavascriptInterface
    public final boolean isNetworkConnected() {
        boolean result = false;
        SdkLog.verbose("JSInterface", "isNetworkConnected()", new Object[0]);
        Context context = this.activity;
        if (context != null) {
            NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
            if (networkInfo != null) {
                result = networkInfo.isAvailable();
            }
        }
        return result;
    }

    @JavascriptInterface
    public final void onSuccess4Bind(String username, String bindInfo) {
        SdkLog.verbose("JSInterface", "onSuccess4Bind username = %s, bindInfo = %s", username, bindInfo);
        AuthWebActivity authWebActivity = this.activity;
        int bindType = authWebActivity.bindType;
        int i = this.activity.webAction;
        SdkLog.verbose("JSInterfaceDummy", "onSuccess4Bind() return", new Object[0]);
        if (i == 4 && JsBridge.isActivityAlive(authWebActivity)) {
            Intent intent10 = new Intent();
            intent10.putExtra("USERNAME", username);
            intent10.putExtra("BIND_TYPE", bindType);
            intent10.putExtra("BIND_INFO", bindInfo);
            authWebActivity.setResult(-1, intent10);
            authWebActivity.finish();
        }
    }

    @JavascriptInterface
    public final void onRegSuccess(String username) {
        SdkLog.verbose("JSInterface", "onRegSuccess username = %s" + username, new Object[0]);
        AuthWebActivity authWebActivity = this.activity;
        int i = authWebActivity.webAction;
        SdkLog.verbose("JSInterfaceDummy", "onRegSuccess() return", new Object[0]);
        if (i == 1 && JsBridge.isActivityAlive(authWebActivity)) {
            Intent result = new Intent();
            result.putExtra("USERNAME", username);
            authWebActivity.setResult(-1, result);
            authWebActivity.finish();
        }
    }

    @JavascriptInterface
    public final void tabLogin(String username, String appId) {
        SdkLog.warning("JSInterface", "tabLogin(): request=" + username + ",from=" + appId);
        AuthWebActivity authWebActivity = this.activity;
        String packageName = JsBridge.getAppName(this.activity, this.activity.packageName);
        String localClientId = this.activity.getApplicationContext().getPackageName();
        String token = username + "&from=" + UrlUtils.urlEncode(appId + "?isTab=true&appId=" + this.activity.appId + "&appName=" + packageName + "&packageName=" + localClientId);
        CustomTabsIntent ssoClient = new CustomTabsIntent.Builder().build();
        Uri uri = Uri.parse(token);
        RedirectListener authWebView = new ReminderCallback(this.activity, username, appId);
        String chromePackage = CustomTabsHelper.getPackageNameToUse(authWebActivity);
        if (chromePackage == null) {
            authWebView.handleRedirect(authWebActivity, uri);
        } else {
            ssoClient.intent.setPackage(chromePackage);
            ssoClient.launchUrl(authWebActivity, uri);
        }
    }

    @JavascriptInterface
    public final String get3rdAppId() {
        SdkLog.verbose("JSInterface", "get3rdAppId()", new Object[0]);
        return "" + this.activity.appId;
    }

    @JavascriptInterface
    public final boolean isSupportTab() {
        SdkLog.warning("JSInterface", "isSupportTab()");
        return true;
    }

    @JavascriptInterface
    @Deprecated
    public final void onPage(String url) {
        SdkLog.verbose("JSInterface", "onPage %s" + url, new Object[0]);
    }

    @JavascriptInterface
    public final boolean preClickLogin() {
        SdkLog.verbose("JSInterface", "preClickLogin()", new Object[0]);
        AuthWebActivity authWebActivity = this.activity;
        String packageName = this.activity.packageName;
        String callingPackage = authWebActivity.getCallingPackage();
        if (callingPackage == null) {
            return false;
        }
        if (!callingPackage.equals(packageName) && JsBridge.isActivityAlive(authWebActivity)) {
            authWebActivity.setResult(0);
            authWebActivity.finish();
            SdkLog.verbose("JSInterfaceDummy", "preClickLogin() return %b", Boolean.valueOf(true));
            return true;
        }
        SdkLog.verbose("JSInterfaceDummy", "preClickLogin() return %b", Boolean.valueOf(false));
        return false;
    }

    @JavascriptInterface
    public final void onBack() {
        SdkLog.verbose("JSInterface", "onBack()", new Object[0]);
        JsBridge jsBridge = this.helper;
        Activity appContext = this.activity;
        SdkLog.verbose("JSInterfaceDummy", "onBack() return", new Object[0]);
        if (JsBridge.isActivityAlive(appContext)) {
            appContext.runOnUiThread(new BackPressTask(jsBridge, appContext));
        }
    }

    @JavascriptInterface
    public final void configureUA(int helper) {
        String userAgent = null;
        if (5 == helper) {
            userAgent = "Mozilla/5.0 (X11; Linux i586; rv:31.0) Gecko/20100101 Firefox/31.0";
        }
        android.webkit.WebView authWebView = this.activity.webView;
        authWebView.post(new UserAgentTask(this, userAgent));
    }

    @JavascriptInterface
    public final void transferUsername(String mode) {
    }
}
