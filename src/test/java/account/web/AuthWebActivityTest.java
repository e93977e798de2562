/*
 * Robolectric tests for AuthWebActivity that act as the sign-in web page by calling the JavaScript
 * interface the activity registers under "androidaccountsdk". Each open call builds and fully sets
 * up a fresh activity and replaces the shared controller, web and js fields, so later asserts
 * always refer to the newest activity. Tests then play page callbacks, key presses, dialogs or
 * certificate errors and check the loaded URL, web view calls, or the result code and intent the
 * activity finished with.
 */
package account.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AuthWebActivityTest {
    private ActivityController<AuthWebActivity> controller;
    private AuthWebActivity web;
    private JsInterface js;

    /**
     * The controller is kept so a later test can deliver newIntent to the same activity; setup()
     * runs create through resume, so the web view and its interface exist before the lookup.
     */
    private void open(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthWebActivity.class).putExtras(extras);
        controller = Robolectric.buildActivity(AuthWebActivity.class, intent).setup();
        web = controller.get();
        js = (JsInterface) shadowOf(web.webView).getJavascriptInterface("androidaccountsdk");
    }

    /**
     * Bind type is fixed at 2 here, which the bind case later expects back in its result; the
     * prefix check requires the page path followed by "?", so the URL must carry a query string,
     * e.g. web action 4 must load bind?.
     */
    private void open(int webAction, String page) {
        open(new Intent().putExtra("WEB_ACTION", webAction).putExtra("BIND_TYPE", 2));
        assertTrue(shadowOf(web.webView).getLastLoadedUrl().startsWith("https://account.example.com/" + page + "?"));
    }

    /** The back key as it reaches the listener the activity set on the web view. */
    private void backKey() {
        // View has no getter for its key listener, so it is read by reflection from the
        // mListenerInfo.mOnKeyListener fields; this hits exactly the listener the activity
        // installed instead of dispatching a real key event.
        View.OnKeyListener listener = ReflectionHelpers.getField(
                ReflectionHelpers.getField(web.webView, "mListenerInfo"), "mOnKeyListener");
        // Both the down and the up event must be consumed, since each onKey call is asserted to
        // return true.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            assertTrue(listener.onKey(web.webView, KeyEvent.KEYCODE_BACK, new KeyEvent(action, KeyEvent.KEYCODE_BACK)));
        }
    }

    /**
     * Precondition for every caller: the activity has already finished with RESULT_OK; it returns
     * the intent set as the result.
     */
    private Intent result() {
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        return shadowOf(web).getResultIntent();
    }

    @Test
    public void webActionsReturnTheirResults() {
        // Register flow: the activation callback and setCode arrive first, yet the activity must
        // stay open until onRegSuccess, which alone finishes it with the username.
        open(1, "register");
        js.onSuccess4Activate("bob");
        js.setCode("c1");
        assertFalse(web.isFinishing());
        js.onRegSuccess("bob");
        assertEquals("bob", result().getStringExtra("USERNAME"));

        // Web action 3 finishes as soon as the activation callback arrives.
        open(3, "activate");
        js.onSuccess4Activate("bob");
        assertEquals("bob", result().getStringExtra("USERNAME"));

        // The bind result carries the username, the bind type 2 from the launching extras, and the
        // info string passed by the page.
        open(4, "bind");
        js.onSuccess4Bind("bob", "info");
        Intent bind = result();
        assertEquals("bob", bind.getStringExtra("USERNAME"));
        assertEquals(2, bind.getIntExtra("BIND_TYPE", 0));
        assertEquals("info", bind.getStringExtra("BIND_INFO"));

        // Web action 5 finishes on setCode and returns the code as OAUTH_CODE.
        open(5, "oauth/code");
        js.setCode("c1");
        assertEquals("c1", result().getStringExtra("OAUTH_CODE"));
    }

    @Test
    public void gettersAnswerFromIntentAndDevice() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The package name is the app's own, so the later icon lookup finds the icon installed on
        // the shadow package manager.
        open(new Intent().putExtra("WEB_ACTION", 4).putExtra("BIND_TYPE", 2).putExtra("AUTH_TYPE", "AUTH")
                .putExtra("com.tcl.TokenCachingStrategy.Token", "t1").putExtra("APP_ID", "1000001")
                .putExtra("PACKAGE_NAME", pkg).putExtra("USERNAME", "bob").putExtra("ACCOUNT_TYPE", 3));
        // The locale comes back in lower case with a hyphen, and app name and version are what the
        // test app's configuration yields.
        assertEquals("en-us", js.getLocale());
        assertEquals("Dev", js.get3rdAppName());
        assertEquals("3.2.1", js.get3rdVersion());
        // The icon must be installed before the getter runs; the getter returns it as a base64 PNG
        // data URI.
        shadowOf(web.getPackageManager()).setApplicationIcon(pkg,
                new BitmapDrawable(web.getResources(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        assertTrue(js.get3rdAppIconPath().startsWith("data:image/png;base64,"));
        assertEquals("1000001", js.get3rdAppId());
        assertEquals("t1", js.getAccessToken());
        assertEquals("bob", js.getUsername());
        assertEquals("AUTH", js.getAuthType());
        assertEquals(3, js.getAccountType());
        assertEquals(2, js.getBindType());
        assertEquals(4, js.getWebAction());
        // Robolectric starts with an active network; clearing the active network info makes the
        // same getter return false.
        assertTrue(js.isNetworkConnected());
        shadowOf((ConnectivityManager) web.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(js.isNetworkConnected());

        // With no extras the getters fall back to empty strings, bind type -1, account type 1 and
        // web action 0.
        open(new Intent());
        assertEquals(Arrays.asList("", "", "", -1, 1, 0),
                Arrays.asList(js.getAccessToken(), js.getUsername(), js.getAuthType(), js.getBindType(),
                        js.getAccountType(), js.getWebAction()));
    }

    @Test
    public void tabLoginBackAndNewIntentResult() {
        open(new Intent());
        // tabLogin loads a javascript: URL that calls reminderUser with the username and "&from="
        // plus the given URL joined into one argument.
        js.tabLogin("u1", "https://a");
        assertEquals("javascript:reminderUser('u1&from=https://a')", shadowOf(web.webView).getLastLoadedUrl());

        // With history available, the page's onBack and the back key both step back in the web
        // view instead of finishing, giving two goBack calls.
        shadowOf(web.webView).setCanGoBack(true);
        js.onBack();
        backKey();
        assertEquals(2, shadowOf(web.webView).getGoBackInvocations());

        // A new intent carrying a sign-in JSON finishes the activity with the token and a user
        // account JSON that contains the username.
        controller.newIntent(new Intent().putExtra("json", "{\"ssotoken\":\"t1\",\"username\":\"bob\",\"expirationDate\":-1}"));
        Intent signIn = result();
        assertEquals("t1", signIn.getStringExtra("com.tcl.TokenCachingStrategy.Token"));
        assertTrue(signIn.getStringExtra("com.tcl.TokenCachingStrategy.UserAccount").contains("\"bob\""));

        // On a fresh activity with no history, onBack finishes with RESULT_CANCELED instead of
        // going back.
        open(new Intent());
        js.onBack();
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(web).getResultCode());
    }

    @Test
    public void pageDialogsAnswerAndProgressShows() {
        open(new Intent());
        List<JsResult> answered = new ArrayList<>();
        DialogChromeClient chrome = (DialogChromeClient) shadowOf(web.webView).getWebChromeClient();
        // The method reference serves as the JsResult's receiver, so a result lands in the list
        // only once confirm or cancel is called on it.
        JsResult alertResult = new JsResult(answered::add);
        // Returning true means the activity shows its own dialog instead of the web view's default
        // handling.
        assertTrue(chrome.onJsAlert(web.webView, "u", "hello", alertResult));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("hello", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Nothing is answered while the dialog is only shown; the answer waits for a button.
        assertTrue(answered.isEmpty());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted, so the answer is recorded before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(alertResult), answered);
        // The positive button confirms, which sets the result to true.
        assertTrue(alertResult.getResult());

        JsResult confirmResult = new JsResult(answered::add);
        assertTrue(chrome.onJsConfirm(web.webView, "u", "sure?", confirmResult));
        assertEquals("sure?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button on a confirm dialog cancels the JsResult rather than confirming it.
        assertTrue(shadowOf(confirmResult).wasCancelled());

        ProgressWebView view = (ProgressWebView) web.webView;
        // Progress 100 hides the bar; any lower value shows it again with that value, e.g. 40
        // shows 40.
        chrome.onProgressChanged(view, 100);
        assertEquals(View.GONE, view.progressBar.getVisibility());
        chrome.onProgressChanged(view, 40);
        assertEquals(View.VISIBLE, view.progressBar.getVisibility());
        assertEquals(40, view.progressBar.getProgress());
    }

    @Test
    public void certificateErrorCancelsTheLoad() {
        open(new Intent());
        List<String> answers = new ArrayList<>();
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.add("proceed");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        };
        // The error object is null here; the client still answers, and the only answer recorded
        // must be cancel, never proceed.
        shadowOf(web.webView).getWebViewClient().onReceivedSslError(web.webView, handler, null);
        assertEquals(Arrays.asList("cancel"), answers);
    }
}
