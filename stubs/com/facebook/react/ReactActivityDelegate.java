// Stand-in for React Native's ReactActivityDelegate: creates the root view, starts the app in it and shows it.
package com.facebook.react;

import android.app.Activity;

public class ReactActivityDelegate {
    private final Activity mActivity;
    private final String mMainComponentName;

    public ReactActivityDelegate(Activity activity, String mainComponentName) {
        mActivity = activity;
        mMainComponentName = mainComponentName;
    }

    protected ReactRootView createRootView() {
        return new ReactRootView(mActivity);
    }

    public ReactInstanceManager getReactInstanceManager() {
        return ((ReactApplication) mActivity.getApplication()).getReactNativeHost().getReactInstanceManager();
    }

    /**
     * Passes no launch options and keeps no root view, unlike React Native's delegate.
     */
    protected void loadApp() {
        ReactRootView rootView = createRootView();
        rootView.startReactApplication(getReactInstanceManager(), mMainComponentName);
        mActivity.setContentView(rootView);
    }
}
