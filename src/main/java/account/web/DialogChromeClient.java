/*
 * Shows page JavaScript alert and confirm calls as native dialogs that cannot be cancelled, and
 * drives the ProgressWebView's bar from load progress. Both dialog callbacks return true, so
 * WebView shows no dialog of its own and the page waits until result.confirm or result.cancel is
 * called. When the hosting activity is finishing, the result is cancelled at once instead.
 */
package account.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/***
 * Shows JavaScript alert and confirm dialogs and the page load progress.
 */
public final class DialogChromeClient
        extends WebChromeClient {
    /**
     * The view whose progressBar field onProgressChanged updates.
     */
    final ProgressWebView progressWebView;

    public DialogChromeClient(ProgressWebView progressWebView) {
        this.progressWebView = progressWebView;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // The WebView's context is cast to Activity, so the view must be created with an activity
        // context, as AuthWebActivity does.
        Activity act = (Activity) view.getContext();
        if (null != act && !act.isFinishing()) {
            AlertDialog.Builder b = new AlertDialog.Builder(act);
            b.setTitle("Notification").setMessage(message);
            b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });
            // The key listener consumes every key, back included, and setCancelable(false) blocks
            // other ways of dismissing. OK is therefore the only way to resolve the alert.
            b.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return true;
                }
            });
            b.setCancelable(false);
            b.create().show();
        } else {
            result.cancel();
        }
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        Activity act = (Activity) view.getContext();
        if (null != act && !act.isFinishing()) {
            AlertDialog.Builder b = new AlertDialog.Builder(act);
            b.setTitle("Notification").setMessage(message);
            b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });
            b.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            });
            // Every key is consumed and outside touches are ignored, so only OK or Cancel can
            // resolve the confirm.
            b.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return true;
                }
            });
            AlertDialog alertDialog = b.create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        } else {
            result.cancel();
        }
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // At 100 the bar hides. A lower value shows the bar again if it was hidden and sets the
        // progress. For example, 40 after a finished load makes the bar visible at 40 of 100.
        if (newProgress == 100) {
            progressWebView.progressBar.setVisibility(View.GONE);
        } else {
            if (progressWebView.progressBar.getVisibility() == View.GONE) {
                progressWebView.progressBar.setMax(100);
                progressWebView.progressBar.setVisibility(View.VISIBLE);
            }
            progressWebView.progressBar.setProgress(newProgress);
        }
        super.onProgressChanged(view, newProgress);
    }
}
