/*
 * Hosts the account sign-in web flow in a full-screen WebView. onCreate copies the launch extras
 * into fields, configures a ProgressWebView, removes all cookies, installs a WebViewClient,
 * registers a JsInterface under the name androidaccountsdk, and loads the URL that AuthUrlBuilder
 * composes from those fields. The caller gets its result through setResult: RESULT_CANCELED from
 * the back key, or the result that JsBridge.handleSsoResult builds when onNewIntent receives a
 * json extra. onPause and onResume pause and resume the WebView through reflection, tracked by the
 * paused flag, and finish and onDestroy tear the WebView down in that order.
 */
package account.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Method;

import app.account.AuthUrlBuilder;
import app.account.Logger;
import app.auth.callback.CustomTabsHelper;
import account.util.SystemAppUtils;
import app.account.model.SdkInitializer;

public class AuthWebActivity extends Activity {
    /**
     * Launch parameters are copied from the Intent in onCreate. These defaults only survive when
     * there is no Intent, because an absent string extra overwrites them with null.
     */
    String packageName = null;
    String appId = null;
    int bindType = -1;
    String authType = "AUTH";
    String token;
    String username;
    int accountType;
    int webAction;
    /**
     * Created in onCreate and set to null in onDestroy. ReminderCallback and UserAgentTask check
     * it for null before they touch it.
     */
    WebView webView;

    /**
     * Bit mask passed on to AuthUrlBuilder. It is Long.MAX_VALUE, with every bit but the sign bit
     * set, when the showWhichThirdLogin extra is absent.
     */
    private long thirdLoginMask;
    private int titleHeight;
    private String titleColor;
    private String redirectUri;
    /**
     * Teardown is posted to the UI thread so finish can be called from any thread. The chrome
     * client is dropped, the bridge is removed, history and cache are cleared and loading is
     * stopped before the real finish runs.
     */
    @Override
    public void finish() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.setWebChromeClient(null);
                    // removeJavascriptInterface exists only from API 11, which is why the call is
                    // guarded.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        webView.removeJavascriptInterface("androidaccountsdk");
                    }
                    webView.clearHistory();
                    webView.clearCache(true);
                    webView.stopLoading();
                }
                AuthWebActivity.super.finish();
            }
        });
    }

    /**
     * Back first walks the WebView's history. Only when no page is left to go back to does it
     * report RESULT_CANCELED and close.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        SdkInitializer.init(getApplicationContext());

        Intent intent = getIntent();
        if (intent != null) {
            // When an extra is absent, WEB_ACTION defaults to 0, BIND_TYPE to -1, ACCOUNT_TYPE to
            // 1 and H5TITLE_HEIGHT to 0.
            webAction = intent.getIntExtra("WEB_ACTION", 0);

            bindType = intent.getIntExtra("BIND_TYPE", -1);
            authType = intent.getStringExtra("AUTH_TYPE");
            token = intent.getStringExtra("com.tcl.TokenCachingStrategy.Token");
            appId = intent.getStringExtra("APP_ID");
            packageName = intent.getStringExtra("PACKAGE_NAME");
            username = intent.getStringExtra("USERNAME");
            accountType = intent.getIntExtra("ACCOUNT_TYPE",1);
            thirdLoginMask = intent.getLongExtra("showWhichThirdLogin", Long.MAX_VALUE);
            titleHeight = intent.getIntExtra("H5TITLE_HEIGHT", 0);
            titleColor = intent.getStringExtra("H5TITLE_COLOR");
            redirectUri = intent.getStringExtra("REDIRECT_URI");
        }

        // The keyboard starts hidden and the window resizes when it opens, so page form fields are
        // not left underneath it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 初始化webview
        webView = new ProgressWebView(this);
        // The layer type is set twice: to none here, then to software through reflection below.
        // The later call wins when it succeeds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Any Throwable from the reflective call is logged, and the earlier layer type then stays
        // in effect.
        try {
            @SuppressWarnings("rawtypes")
            Class[] parameterTypes = {int.class, Paint.class};
            Method method;
            method = WebView.class.getMethod("setLayerType", parameterTypes);
            method.setAccessible(true);
            method.invoke(webView, new Object[]{View.LAYER_TYPE_SOFTWARE, null});
        } catch (Throwable e) {
            Logger.error("WebActivity",e);
        }
        setContentView(webView);
        WebSettings webSettings = webView.getSettings();
        // 允许JS调用
        webSettings.setJavaScriptEnabled(true);
        // Form data is kept, but the WebView does not save passwords.
        webSettings.setSaveFormData(true);
        webSettings.setSavePassword(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        // Remote debugging of page contents is turned on only on KitKat and later, and only when
        // the app is debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (SystemAppUtils.isDebuggable(getApplicationContext())) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        // setNavDump is looked up by reflection. Where it does not exist, the Throwable is logged
        // and setup carries on.
        try {
            @SuppressWarnings("rawtypes")
            Class[] parameterTypes = {boolean.class};
            Method method;
            method = WebSettings.class.getMethod("setNavDump", parameterTypes);
            method.setAccessible(true);
            method.invoke(webSettings, new Object[]{false});
        } catch (Throwable e) {
            Logger.error("WebActivity",e);
        }
        // DOM storage and an application cache in the app's cache directory are enabled for the
        // page's scripts.
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024); // 8MB
        webSettings.setAppCachePath(getApplicationContext().getCacheDir()
                .getAbsolutePath());
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        // 清除Cookies
        CookieSyncManager.createInstance(this);
        // Every cookie is removed before the first load, so each sign-in starts without a stored
        // web session.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        // 处理手机上的返回按钮
        webView.setOnKeyListener(new BackKeyListener(this));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.logFormat("WebActivity", "onPageFinished url = %s", url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Logger.logFormat("WebActivity", "onPageStarted url = %s", url);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                Log.i("onReceivedSslError", "onReceivedSslError");
                // A page that fails the certificate check is never loaded.
                handler.cancel();
            }

            // Every navigation is handled here and true is always returned. mailto links go to an
            // ACTION_SENDTO activity, and a failure to start it is only logged. Any other URL is
            // loaded back into the same WebView.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("URL", url);
                if (url.startsWith("mailto:")) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    try {
                        startActivity(intent);
                    } catch (RuntimeException e) {
                        Logger.error("WebActivity",e);
                    } catch (Exception e) {
                        Logger.error("WebActivity",e);
                    }
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

        });
        // 移除系统注入的JS接口
        try {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            webView.removeJavascriptInterface("accessibility");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            webView.removeJavascriptInterface("accessibilityTraversal");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The bridge object is registered under androidaccountsdk, the same name that finish
        // removes. The call goes through reflection, and any failure is only printed, which leaves
        // the page without the bridge.
        try {
            String methodName = "addJavascript" + "Interface";
            Method addJavascriptInterface = WebView.class
                    .getMethod(methodName, Object.class, String.class);
            addJavascriptInterface
                    .invoke(webView, new JsInterface(this), "androidaccountsdk");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The URL is built only after all extras are read. If there was no Intent, the field
        // defaults are used as input.
        String url = AuthUrlBuilder.buildUrl(
                webAction, bindType, authType, token, username, accountType, thirdLoginMask, titleHeight, titleColor, this.redirectUri,appId);
        Logger.info("WebView load", url);
        webView.loadUrl(url);
        // The preferred custom-tab package is only looked up and logged; it has no effect on the
        // load.
        String preferredPackage = CustomTabsHelper.getPreferredPackage(this);
        Logger.debug("pa", TextUtils.isEmpty(preferredPackage) ? "null" : preferredPackage);
    }

    /**
     * The WebView is removed from its parent before it is destroyed, and the field is cleared.
     * Later callbacks that check webView for null then do nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.setVisibility(View.GONE);
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        paused = false;
    }

    /**
     * A new Intent with a non-empty json extra is treated as a sign-in result; handleSsoResult
     * sets RESULT_OK and finishes. Any other new Intent is ignored, and getIntent keeps returning
     * the original one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        String desCode = intent.getStringExtra("json");
        if (!TextUtils.isEmpty(desCode)) {
            JsBridge.handleSsoResult(this, desCode);
        }
    }
    /**
     * WebView.onPause is called through reflection. paused is set only after that call returns, so
     * onResume only resumes a WebView that was actually paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (webView != null) {
                Method method = webView.getClass().getMethod("onPause");
                method.invoke(webView);
                paused = true;
            }
        } catch (RuntimeException e) {
            Logger.error("WebActivity",e);
        } catch (Exception e) {
            Logger.error("WebActivity",e);
        }
    }
    /**
     * Set by onPause, and cleared by onResume and onDestroy.
     */
    private boolean paused = false;
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (paused) {
                if (webView != null) {
                    Method method = WebView.class.getMethod("onResume");
                    method.invoke(webView);
                }
                paused = false;
            }
        } catch (RuntimeException e) {
            Logger.error("WebActivity",e);
        } catch (Exception e) {
            Logger.error("WebActivity",e);
        }
    }

}
