// Stand-in for React Native's ReactRootView: the view a React app renders into; it stays empty here.
package com.facebook.react;

import android.content.Context;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
    public ReactRootView(Context context) {
        super(context);
    }

    /**
     * Creates the React context. No JavaScript runs, so no component is rendered into this view.
     */
    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName) {
        reactInstanceManager.createReactContextInBackground();
    }
}
