/*
 * WebView that holds a thin horizontal ProgressBar as a child and installs a DialogChromeClient to
 * drive it. The bar's height is 2 dp rounded to pixels: at density 3, 2*3+0.5 gives 6. It is
 * placed with AbsoluteLayout parameters at the top left.
 */
package account.web;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/***
 * Add support for progress bar in WebKit.
 */
public final class ProgressWebView extends WebView {
    ProgressBar progressBar;

    public ProgressWebView(Context context) {
        super(context);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.MATCH_PARENT, (int) (2
                * context.getResources().getDisplayMetrics().density + 0.5f), 0, 0));
        progressBar.setBackgroundColor(0xFFFFFFFF);
        addView(progressBar);
        setWebChromeClient(new DialogChromeClient(this));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        ViewGroup.LayoutParams lp = progressBar.getLayoutParams();
        if (lp instanceof AbsoluteLayout.LayoutParams) {
            AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) lp;
            // The bar is moved to the current scroll offset, so it stays at the top of the visible
            // area while the page scrolls.
            params.x = l;
            params.y = t;
            progressBar.setLayoutParams(params);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
