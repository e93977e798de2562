/*
 * JsInterface is the JavaScript bridge for an AuthWebActivity's WebView, so page script calls
 * these methods on the WebView's bridge thread rather than the UI thread. Getters read fields of
 * the activity, and string getters return "" instead of null. Each success callback acts only when
 * the activity's webAction equals that callback's own value and the activity is still alive. It
 * then sets an OK result with extras and finishes the activity. UI work such as going back or
 * changing the user agent is posted to the UI thread or the WebView.
 */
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
    /**
     * Passed to BackPressTask when onBack posts it to the UI thread.
     */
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
        SdkLog.verbose("JSInterfaceDummy", "onSuccess4Bind() return");
        // The code is delivered only when webAction is 5; otherwise the call is ignored and the
        // activity stays open.
        if (webAction == 5 && JsBridge.isActivityAlive(authWebActivity)) {
            Intent intent = new Intent();
            // The raw code goes into the result extra, while the logs above show only "<hidden>".
            intent.putExtra("OAUTH_CODE", code);
            authWebActivity.setResult(Activity.RESULT_OK, intent);
            authWebActivity.finish();
        }
    }

    @JavascriptInterface
    public final String getUsername() {
        SdkLog.verbose("JSInterface", "getUsername() return %s", "" + this.activity.username);
        if (this.activity.username == null) {
            return "";
        }
        return this.activity.username;
    }

    @JavascriptInterface
    public final void onCancel() {
        SdkLog.verbose("JSInterface", "onCancel()");
        AuthWebActivity authWebActivity = this.activity;
        SdkLog.verbose("JSInterfaceDummy", "onCancel() return");
        // Cancels regardless of webAction, as long as the activity has not been destroyed or
        // finished.
        if (JsBridge.isActivityAlive(authWebActivity)) {
            authWebActivity.setResult(Activity.RESULT_CANCELED);
            authWebActivity.finish();
        }
    }

    @JavascriptInterface
    public final void onSuccess4Activate(String username) {
        SdkLog.verbose("JSInterface", "onSuccess4Activate username = %s", username);
        AuthWebActivity authWebActivity = this.activity;
        int webAction = authWebActivity.webAction;
        SdkLog.verbose("JSInterfaceDummy", "onSuccess4Activate() return");
        // Acts only when webAction is 3.
        if (webAction == 3 && JsBridge.isActivityAlive(authWebActivity)) {
            Intent result = new Intent();
            result.putExtra("USERNAME", username);
            authWebActivity.setResult(Activity.RESULT_OK, result);
            authWebActivity.finish();
        }
    }

    @JavascriptInterface
    @Deprecated
    public final void onSuccess(String token, String username) {
        SdkLog.verbose("JSInterface", "onSuccess token = %s, username = %s", token == null ? "null" : "<hidden>", username);
        SdkLog.warning("JSInterfaceDummy", "onSuccess is deprecated");
    }

    @JavascriptInterface
    public final String get3rdAppName() {
        SdkLog.verbose("JSInterface", "get3rdAppName()");
        // Each of the three app-info getters looks up the package stored in the activity's
        // packageName field.
        return JsBridge.getAppName(this.activity, this.activity.packageName);
    }

    @JavascriptInterface
    public final String get3rdVersion() {
        SdkLog.verbose("JSInterface", "get3rdVersion()");
        return JsBridge.getAppVersion(this.activity, this.activity.packageName);
    }

    @JavascriptInterface
    public final String get3rdAppIconPath() {
        SdkLog.verbose("JSInterface", "get3rdAppIconPath()");
        return JsBridge.getAppIconDataUrl(this.activity, this.activity.packageName);
    }

    @JavascriptInterface
    public final String getLocale() {
        SdkLog.verbose("JSInterface", "getLocale()");
        Locale primaryLocale = Locale.getDefault();
        String lang = primaryLocale.getLanguage();
        String region = primaryLocale.getCountry();
        // Null parts become empty, so a locale with no country yields something like "en-".
        if (region == null) {
            region = "";
        }
        if (lang == null) {
            lang = "";
        }
        StringBuilder locale = new StringBuilder();
        // Lower-cases both parts with Locale.US so the result does not depend on the device
        // locale, e.g. en_US gives "en-us".
        locale.append(lang.toLowerCase(Locale.US)).append("-").append(region.toLowerCase(Locale.US));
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
        // Returns "" instead of null so the script always receives a string.
        if (this.activity.token == null) {
            return "";
        }
        return this.activity.token;
    }

    @JavascriptInterface
    public final int getAccountType() {
        SdkLog.verbose("JSInterface", "getAccountType() return %d", "" + this.activity.accountType);
        return this.activity.accountType;
    }

    @JavascriptInterface
    public final int getBindType() {
        SdkLog.verbose("JSInterface", "getBindType()");
        return this.activity.bindType;
    }

    @JavascriptInterface
    public final String getAuthType() {
        SdkLog.verbose("JSInterface", "getAuthType() return %s", "" + this.activity.authType);
        if (this.activity.authType == null) {
            return "";
        }
        return this.activity.authType;
    }

    @JavascriptInterface
    public final void onPopup(boolean popupWindow) {
        SdkLog.verbose("JSInterface", "onPopup popupWindow = %b", popupWindow);
    }

    @JavascriptInterface
    public final int getWebAction() {
        SdkLog.verbose("JSInterface", "getWebAction()");
        return this.activity.webAction;
    }

    @JavascriptInterface
    public final boolean isNetworkConnected() {
        boolean result = false;
        SdkLog.verbose("JSInterface", "isNetworkConnected()");
        Context context = this.activity;
        if (context != null) {
            // True only when there is an active network and it reports itself available; no active
            // network gives false.
            NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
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
        // Read before the check so the bind type the page is using goes back in the result.
        int bindType = authWebActivity.bindType;
        int webAction = this.activity.webAction;
        SdkLog.verbose("JSInterfaceDummy", "onSuccess4Bind() return");
        // Acts only when webAction is 4.
        if (webAction == 4 && JsBridge.isActivityAlive(authWebActivity)) {
            Intent intent = new Intent();
            intent.putExtra("USERNAME", username);
            intent.putExtra("BIND_TYPE", bindType);
            intent.putExtra("BIND_INFO", bindInfo);
            authWebActivity.setResult(Activity.RESULT_OK, intent);
            authWebActivity.finish();
        }
    }

    @JavascriptInterface
    public final void onRegSuccess(String username) {
        SdkLog.verbose("JSInterface", "onRegSuccess username = %s" + username);
        AuthWebActivity authWebActivity = this.activity;
        int webAction = authWebActivity.webAction;
        SdkLog.verbose("JSInterfaceDummy", "onRegSuccess() return");
        // Acts only when webAction is 1.
        if (webAction == 1 && JsBridge.isActivityAlive(authWebActivity)) {
            Intent result = new Intent();
            result.putExtra("USERNAME", username);
            authWebActivity.setResult(Activity.RESULT_OK, result);
            authWebActivity.finish();
        }
    }

    @JavascriptInterface
    public final void tabLogin(String username, String appId) {
        SdkLog.warning("JSInterface", "tabLogin(): request=" + username + ",from=" + appId);
        AuthWebActivity authWebActivity = this.activity;
        String appName = JsBridge.getAppName(this.activity, this.activity.packageName);
        String localClientId = this.activity.getApplicationContext().getPackageName();
        // The username argument is the start of the URL; everything after "&from=" is one encoded
        // value built from appId plus a query with isTab, this activity's appId, its app name and
        // the local package name.
        String url = username + "&from=" + UrlUtils.urlEncode(appId + "?isTab=true&appId=" + this.activity.appId + "&appName=" + appName + "&packageName=" + localClientId);
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
        Uri uri = Uri.parse(url);
        RedirectListener redirectListener = new ReminderCallback(this.activity, username, appId);
        String chromePackage = CustomTabsHelper.getPackageNameToUse(authWebActivity);
        // With no custom-tab browser package found, the URI goes straight to the redirect listener
        // instead of being launched.
        if (chromePackage == null) {
            redirectListener.handleRedirect(authWebActivity, uri);
        } else {
            // Pins the custom tab to the chosen browser package before launching.
            customTabsIntent.intent.setPackage(chromePackage);
            customTabsIntent.launchUrl(authWebActivity, uri);
        }
    }

    @JavascriptInterface
    public final String get3rdAppId() {
        SdkLog.verbose("JSInterface", "get3rdAppId()");
        return "" + this.activity.appId;
    }

    @JavascriptInterface
    public final boolean isSupportTab() {
        SdkLog.warning("JSInterface", "isSupportTab()");
        // Always reports support, whatever the device has installed.
        return true;
    }

    @JavascriptInterface
    @Deprecated
    public final void onPage(String url) {
        SdkLog.verbose("JSInterface", "onPage %s" + url);
    }

    @JavascriptInterface
    public final boolean preClickLogin() {
        SdkLog.verbose("JSInterface", "preClickLogin()");
        AuthWebActivity authWebActivity = this.activity;
        String packageName = this.activity.packageName;
        // Null when the activity was not started for a result, and then the login click is not
        // blocked.
        String callingPackage = authWebActivity.getCallingPackage();
        if (callingPackage == null) {
            return false;
        }
        // A caller other than packageName cancels and closes the activity and returns true; a
        // matching caller, or an activity that is already finishing, returns false.
        if (!callingPackage.equals(packageName) && JsBridge.isActivityAlive(authWebActivity)) {
            authWebActivity.setResult(Activity.RESULT_CANCELED);
            authWebActivity.finish();
            SdkLog.verbose("JSInterfaceDummy", "preClickLogin() return %b", true);
            return true;
        }
        SdkLog.verbose("JSInterfaceDummy", "preClickLogin() return %b", false);
        return false;
    }

    @JavascriptInterface
    public final void onBack() {
        SdkLog.verbose("JSInterface", "onBack()");
        Activity activity = this.activity;
        SdkLog.verbose("JSInterfaceDummy", "onBack() return");
        if (JsBridge.isActivityAlive(activity)) {
            // Runs the back action on the UI thread, since bridge methods are called off that
            // thread.
            activity.runOnUiThread(new BackPressTask(this.helper, activity));
        }
    }

    @JavascriptInterface
    public final void configureUA(int type) {
        String userAgent = null;
        // Only type 5 selects a specific user-agent string; any other type passes null to
        // UserAgentTask.
        if (5 == type) {
            userAgent = "Mozilla/5.0 (X11; Linux i586; rv:31.0) Gecko/20100101 Firefox/31.0";
        }
        // Posted to the WebView so the change runs on its thread, not the bridge thread.
        this.activity.webView.post(new UserAgentTask(this, userAgent));
    }

    @JavascriptInterface
    public final void transferUsername(String mode) {
    }
}
