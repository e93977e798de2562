package com.dev;

import android.content.Context;
import android.content.Intent;

import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric (README): Robolectric creates MainApplication from the manifest,
 * this class does what the device does at process start and launches the launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A device creates the manifest's content providers at process start; Robolectric does not.
        Robolectric.setupContentProvider(InitializationProvider.class);

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        Robolectric.buildActivity(launcher.asSubclass(android.app.Activity.class), launch).setup();
        System.out.println("started " + launcher.getName() + " in " + context.getApplicationContext().getClass().getName());
    }
}
