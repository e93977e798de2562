/*
 * Redirect listener that calls the page's reminderUser JavaScript function on the UI thread,
 * passing the token and from values joined as token&from=from. The Activity and Uri given to
 * handleRedirect are not used; the stored AuthWebActivity's WebView is used instead, and nothing
 * runs once onDestroy has cleared it.
 */
package account.web;

import android.app.Activity;
import android.net.Uri;

import app.account.Logger;
import app.auth.callback.RedirectListener;

final class ReminderCallback implements RedirectListener {
    final AuthWebActivity activity;
    String token;
    String from;

    ReminderCallback(AuthWebActivity activity, String token, String from) {
        this.activity = activity;
        this.token = token;
        this.from = from;
    }

    @Override
    public void handleRedirect(Activity act, Uri uri) {
        // Run on UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.debug("reminderUser", "javascript:reminderUser('" + token + "&from=" + from + "')");
                if(activity.webView==null) {
                    return ;
                }
                activity.webView.loadUrl("javascript:reminderUser('" + token + "&from=" + from
                        + "')");
            }
        });
    }
}
