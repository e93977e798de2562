/*
 * Starts an activity for a result tied to the given request code.
 */
package app.account;

import android.content.Intent;

public interface ActivityLauncher {
    public void launch(final Intent intent, int requestCode);
}
