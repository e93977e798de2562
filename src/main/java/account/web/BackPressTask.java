/*
 * Runnable that triggers the activity's back handling. The JsBridge argument is ignored and not
 * stored.
 */
package account.web;

import android.app.Activity;

final class BackPressTask implements Runnable {
    final Activity activity;

    BackPressTask(JsBridge dummy, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.onBackPressed();
    }
}
