/*
 * Receives a redirect Uri together with the Activity it arrived in.
 */
package app.auth.callback;

import android.app.Activity;
import android.net.Uri;

public interface RedirectListener {
    public void handleRedirect(Activity activity, Uri data);
}
