/*
 * Implements ActivityLauncher by calling startActivityForResult on the stored Activity, so the
 * result returns to that Activity with the same request code.
 */
package app.account;

import android.app.Activity;
import android.content.Intent;

/* package */final class ActivityStarter implements ActivityLauncher {
    final Activity activity;

    ActivityStarter(final AuthRequest request, final Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void launch(final Intent intent,
            final int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
