package account.web;

import android.view.KeyEvent;
import android.view.View;

/**
 * Back key on the web view: the activity goes back in the page when it can, else cancels.
 */
final class BackKeyListener implements View.OnKeyListener {
    final AuthWebActivity activity;

    BackKeyListener(AuthWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        // Acts on the press; the release is consumed too, so the activity does not handle it again.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            activity.onBackPressed();
        }
        return true;
    }
}
