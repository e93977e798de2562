/*
 * Runnable that sets the user agent string on the WebView reached through the JsInterface's
 * activity. It does nothing once that WebView has been destroyed and cleared.
 */
package account.web;

final class UserAgentTask implements Runnable {
    final JsInterface owner;
    final String userAgent;

    UserAgentTask(JsInterface jsInterface, String userAgent) {
        owner = jsInterface;
        this.userAgent = userAgent;
    }

    @Override
    public void run() {
        if(owner.activity.webView==null) {
            return;
        }
        owner.activity.webView.getSettings().setUserAgentString(userAgent);
    }
}
