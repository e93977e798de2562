/*
 * Hosts the React Native UI whose JavaScript entry component is registered as "main", rendered in
 * a root view that supports gesture handling. On creation it logs startup details, makes sure
 * InstallationIdStore holds an installation ID and runs the install-confirmation check in Statics.
 * Only then does it let the React activity set itself up, and it finally shows the splash screen
 * over the React root view.
 */
package com.dev;

import android.os.Bundle;
import android.util.Log;

import com.dev.OurRnModules.MarlisGeneral.InstallationIdStore;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import expo.modules.splashscreen.SplashScreenImageResizeMode;
import expo.modules.splashscreen.singletons.SplashScreen;

public class MainActivity extends ReactActivity {
    /**
     * Returns the name of the main component registered from JavaScript. This is used to schedule
     * rendering of the component.
     */
    @Override
    protected String getMainComponentName() {
        return "main";
    }

    private void logStartup() {
        Log.v("mcrmv3/MainActivity", "starting MainActivity mcrmInstallChannel: GooglePlay");
        Log.v("mcrmv3/MainActivity", "appVersionCode:32001");
        logInstallationId();
        Statics.checkInstallConfirmation(this.getBaseContext());
    }

    private void logInstallationId() {

        InstallationIdStore idStore = new InstallationIdStore(this.getApplicationContext());
        String installationId = idStore.getId();
        // A null ID means none was stored yet; the value returned by createId replaces it, so the
        // following log line prints the newly created ID.
        if (installationId == null) {
            Log.v("mcrmv3/MainActivity", "expoInstallationId was never set before, we will set it now");
            installationId = idStore.createId();
        }
        Log.v("mcrmv3/MainActivity", "expoInstallationId: " + installationId);
    }

    /**
     * Returns a {@link ReactActivityDelegate} whose root view supports gesture handling.
     */
    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName()) {
            @Override
            protected ReactRootView createRootView() {
                return new RNGestureHandlerEnabledRootView(MainActivity.this);
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Logging and the install check run before super.onCreate, so they finish before the React
        // delegate creates any views.
        logStartup();
        super.onCreate(savedInstanceState);
        SplashScreen.show(this, SplashScreenImageResizeMode.COVER, ReactRootView.class, false);
    }
}
