// Stand-in for React Native's ReactNativeHost: the application's settings for its one React instance.
package com.facebook.react;

import android.app.Application;

import java.util.List;

public abstract class ReactNativeHost {
    private final Application mApplication;
    private ReactInstanceManager mReactInstanceManager;

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    /**
     * Built on the first call from the values below, then kept.
     */
    public ReactInstanceManager getReactInstanceManager() {
        if (mReactInstanceManager == null) {
            mReactInstanceManager = new ReactInstanceManager(mApplication, getJSBundle(), getPackages());
        }
        return mReactInstanceManager;
    }

    /**
     * Where the JavaScript would come from: the dev server with developer support, else the bundle
     * file when there is one, else the embedded asset.
     */
    private String getJSBundle() {
        if (getUseDeveloperSupport()) {
            return "dev server: " + getJSMainModuleName();
        }
        String jsBundleFile = getJSBundleFile();
        return jsBundleFile != null ? jsBundleFile : "assets://" + getBundleAssetName();
    }

    public abstract boolean getUseDeveloperSupport();

    protected String getJSBundleFile() {
        return null;
    }

    protected String getBundleAssetName() {
        return "index.android.bundle";
    }

    protected String getJSMainModuleName() {
        return "index.android";
    }

    protected abstract List<ReactPackage> getPackages();
}
