/*
 * Robolectric tests for UiAccountHelper's sign-in flows. authorize either starts AuthWebActivity
 * for result, with request code 57005, or answers without UI from an open session, a cached token,
 * or the platform account provider. play drives the web page's JavaScript callback and feeds the
 * activity's result back to the helper. Every callback value lands in results in arrival order:
 * JSON strings, tokens, or error codes. The active session is static and the token cache lives in
 * shared preferences, so both outlive a single call and are cleared in setUp.
 */
package app.account.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import account.service.PlatformProviderStub;
import account.web.AuthWebActivity;
import app.account.AccountSession;
import app.account.SessionState;
import app.account.SharedPrefsTokenCache;

@RunWith(RobolectricTestRunner.class)
public class UiAccountHelperTest {
    private final List<Object> results = new ArrayList<>();
    /**
     * One recorder for all three callbacks, so tests can assert both the order and the number of
     * answers.
     */
    private final AuthResultCallback cb = new AuthResultCallback() {
        @Override
        public void onJsonResult(String jsonResult) {
            results.add(jsonResult);
        }

        @Override
        public void onTokenReceived(AccessToken token) {
            results.add(token);
        }

        @Override
        public void onError(int errorCode) {
            results.add(errorCode);
        }
    };
    private Activity host;
    private UiAccountHelper helper;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        helper = new UiAccountHelper(host, cb);
        // The active session is static and outlives the previous test.
        UiAccountHelper.clearCache();
    }

    /**
     * Precondition: the helper must have started an activity for result; the assert pins its
     * request code, and the returned intent is used to build the web activity.
     */
    private Intent authorize(AuthMode mode) {
        helper.authorize(new AuthConfig(mode), cb);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(57005, started.requestCode);
        return started.intent;
    }

    /**
     * The activity's web view is the first child of the content view.
     */
    private static WebView webView(Activity web) {
        return (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static Activity web(Intent intent) {
        return Robolectric.buildActivity(AuthWebActivity.class, intent).setup().get();
    }

    /** Plays the sign-in page's call and hands the page's result to the helper. */
    private void play(Activity web, String method, Object... args) throws Exception {
        // Calls every public method with the given name on the interface object, then hands the
        // web activity's result code and intent to the helper under the same request code, as the
        // framework would on return.
        Object js = shadowOf(webView(web)).getJavascriptInterface("androidaccountsdk");
        for (Method m : js.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                m.invoke(js, args);
            }
        }
        helper.onActivityResult(57005, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
    }

    /**
     * The username is always alice; the expiration date is placed unquoted, so it stays a JSON
     * number.
     */
    private static String page(String token, long expirationDate) {
        return "{\"ssotoken\":\"" + token + "\",\"username\":\"alice\",\"expirationDate\":" + expirationDate + "}";
    }

    /**
     * A ClassCastException here means the last callback was an error code or JSON rather than a
     * token.
     */
    private AccessToken lastToken() {
        return (AccessToken) results.get(results.size() - 1);
    }

    @Test
    public void webSignInReturnsTokenAndCachesIt() throws Exception {
        Intent intent = authorize(AuthMode.AUTH);
        assertEquals("1000001", intent.getStringExtra("APP_ID"));
        assertEquals(host.getPackageName(), intent.getStringExtra("PACKAGE_NAME"));
        assertEquals("AUTH", intent.getStringExtra("AUTH_TYPE"));
        assertEquals(AuthWebActivity.class.getName(), intent.getComponent().getClassName());
        Activity web = web(intent);
        // Built from the configuration, with bind type -1, account type 1, showWhichThirdLogin at
        // Long.MAX_VALUE, title height 0, and the redirect URI URL-encoded.
        assertEquals("https://account.example.com/login?appId=1000001&authType=AUTH&bindType=-1&accountType=1"
                        + "&showWhichThirdLogin=9223372036854775807&titleHeight=0"
                        + "&redirectUri=https%3A%2F%2Fexample.com%2Fcallback",
                shadowOf(webView(web)).getLastLoadedUrl());

        // An expirationDate of -1 yields an expiry about 90 days ahead: the remaining milliseconds
        // divided by 86,400,000 round to 90.
        play(web, "onSuccess4Auth", page("t1", -1));
        assertEquals("t1", lastToken().getToken());
        assertEquals("alice", lastToken().getUserAccount().accountName);
        long left = lastToken().getExpirationDate().getTime() - System.currentTimeMillis();
        assertEquals(90, Math.round(left / 86400000.0));
        // A successful sign-in both opens the static session and writes the token to the
        // shared-preferences cache.
        assertEquals(SessionState.OPENED, AccountSession.getActiveSession().state);
        assertEquals("t1", new SharedPrefsTokenCache(host).load().getString("com.tcl.TokenCachingStrategy.Token"));
        // A second authorize while the session is open must throw IllegalStateException.
        try {
            helper.authorize(new AuthConfig(AuthMode.AUTH), cb);
            fail();
        } catch (IllegalStateException expected) {
        }

        // After clearCache a new sign-in is allowed; an explicit expiry in milliseconds is kept
        // exactly. A count of two shows the rejected call added nothing.
        UiAccountHelper.clearCache();
        long expiry = System.currentTimeMillis() + 3600000L;
        play(web(authorize(AuthMode.AUTH)), "onSuccess4Auth", page("t2", expiry));
        assertEquals("t2", lastToken().getToken());
        assertEquals(expiry, lastToken().getExpirationDate().getTime());
        assertEquals(2, results.size());
    }

    @Test
    public void cancelErrorResultAndExpiredTokenFail() throws Exception {
        // Three failures in order: a page cancel gives -5, RESULT_FIRST_USER with ERROR_CODE 7
        // gives 7, and an expiry of 1000 ms after the epoch, long past, gives 2.
        play(web(authorize(AuthMode.AUTH)), "onCancel");
        authorize(AuthMode.AUTH);
        helper.onActivityResult(57005, Activity.RESULT_FIRST_USER, new Intent().putExtra("ERROR_CODE", 7));
        play(web(authorize(AuthMode.AUTH)), "onSuccess4Auth", page("t1", 1000));
        assertEquals(Arrays.asList(-5, 7, 2), results);
        // After the failures the session is closed as login failed and nothing is cached.
        assertEquals(SessionState.CLOSED_LOGIN_FAILED, AccountSession.getActiveSession().state);
        assertNull(new SharedPrefsTokenCache(host).load());
    }

    @Test
    public void cachedTokenOpensNewSessionWithoutUi() throws Exception {
        play(web(authorize(AuthMode.AUTH)), "onSuccess4Auth", page("t1", -1));
        // As after a restart: no session is active, the token stays cached.
        AccountSession.setActiveSession(null);
        results.clear();

        // A new host and helper find the cached token: no activity is started, the callback still
        // gets the token, and getCurrentToken reads the same one.
        Activity host2 = Robolectric.buildActivity(Activity.class).setup().get();
        new UiAccountHelper(host2, cb).authorize(new AuthConfig(AuthMode.AUTH), cb);
        assertNull(shadowOf(host2).getNextStartedActivityForResult());
        assertEquals("t1", lastToken().getToken());
        assertEquals("t1", UiAccountHelper.getCurrentToken(host2).getToken());

        // clearCache empties the cache, after which getCurrentToken returns a token with an empty
        // string rather than null.
        UiAccountHelper.clearCache();
        assertEquals("", UiAccountHelper.getCurrentToken(host2).getToken());
        assertNull(new SharedPrefsTokenCache(host2).load());
    }

    @Test
    public void restoreSessionContinuesPendingRequestOrStartsNew() throws Exception {
        // A saved entry holding only "{}" carries no usable request, so restoring gives a fresh
        // CREATED session with no pending request and the helper's callback registered.
        Bundle bad = new Bundle();
        bad.putString("com.tcl.account.sdk.Session.saveSessionKey", "{}");
        helper.restoreSession(bad);
        AccountSession fresh = AccountSession.getActiveSession();
        assertEquals(SessionState.CREATED, fresh.state);
        assertNull(fresh.pendingRequest);
        assertTrue(fresh.callbacks.contains(cb));

        // The state is saved while the sign-in page is still pending, so the restored session is
        // OPENING and the same web result completes it with exactly one callback.
        Intent intent = authorize(AuthMode.AUTH);
        Bundle saved = new Bundle();
        helper.onSaveInstanceState(saved);
        // As in a new process: the static session is gone and the host is created again.
        AccountSession.setActiveSession(null);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        helper = new UiAccountHelper(host, cb);
        helper.restoreSession(saved);
        assertEquals(SessionState.OPENING, AccountSession.getActiveSession().state);
        play(web(intent), "onSuccess4Auth", page("t1", -1));
        assertEquals("t1", lastToken().getToken());
        assertEquals(1, results.size());
        assertEquals(SessionState.OPENED, AccountSession.getActiveSession().state);
        assertEquals("t1", new SharedPrefsTokenCache(host).load().getString("com.tcl.TokenCachingStrategy.Token"));
    }

    @Test
    public void silentSignInThroughAccountService() {
        // With no account provider registered there is no current user.
        assertNull(UiAccountHelper.getCurrentUserAccount(host));
        // The stub provider is registered under the platform authority with token s1, user bob and
        // an expiry one hour ahead.
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.tcl.account.provider.PlatformProvider";
        Robolectric.buildContentProvider(PlatformProviderStub.class).create(info).get().setUser("s1",
                new UserAccount("bob", 1, "", "", true, "", "", "", ""), System.currentTimeMillis() + 3600000L);
        assertEquals("bob", UiAccountHelper.getCurrentUserAccount(host).accountName);

        // Only NO_UI_AUTH signs in silently; AUTH still opens the page.
        authorize(AuthMode.AUTH);
        // The session left by the AUTH request is dropped before the silent attempt.
        UiAccountHelper.clearCache();
        // NO_UI_AUTH takes the token and account from the provider without starting any activity
        // and opens the session.
        helper.authorize(new AuthConfig(AuthMode.NO_UI_AUTH), cb);
        assertNull(shadowOf(host).getNextStartedActivityForResult());
        assertEquals("s1", lastToken().getToken());
        assertEquals("bob", lastToken().getUserAccount().accountName);
        assertEquals(SessionState.OPENED, AccountSession.getActiveSession().state);
    }
}
