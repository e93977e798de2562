// Stand-in for React Native's ReactInstanceManager: creates the React context and its native modules; no JavaScript runs.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public class ReactInstanceManager {
    private final Application mApplication;
    private final String mJSBundle;
    private final List<ReactPackage> mPackages;
    private ReactApplicationContext mCurrentReactContext;

    ReactInstanceManager(Application application, String jsBundle, List<ReactPackage> packages) {
        mApplication = application;
        mJSBundle = jsBundle;
        mPackages = packages;
    }

    /**
     * Creates the context and every package's modules, once. Runs at once on the calling thread.
     */
    public void createReactContextInBackground() {
        // A second call returns quietly here, while React Native's manager fails an assertion.
        if (mCurrentReactContext != null) {
            return;
        }
        Log.v("ReactNative", "creating the React context; bundle " + mJSBundle + " is not run here");
        ReactApplicationContext reactContext = new ReactApplicationContext(mApplication);
        for (ReactPackage reactPackage : mPackages) {
            reactContext.addNativeModules(reactPackage.createNativeModules(reactContext));
        }
        mCurrentReactContext = reactContext;
    }

    /**
     * Null until createReactContextInBackground has run.
     */
    public ReactApplicationContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    public void onHostResume(Activity activity) {
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostResume(activity);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
