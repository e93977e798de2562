/*
 * Reacts to any broadcast it receives by enqueueing one NotificationAsWorkManager job with
 * WorkManager, allowed to run only while a network connection is up. The intent's action is only
 * logged. The receiver does no network work itself; all of it happens later in the worker.
 */
package com.dev.OurRnModules.BootCompleted;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

public class Autostart extends BroadcastReceiver {

    private void scheduleWorkManagerForPreregister(Context context) {
        Log.v("mcrmv3/Autostart", "startWorkManagerForPreregisterDeviceAfterBootCompleted");

        // Constraints
        Constraints.Builder builder = new Constraints.Builder();
        // CONNECTED makes WorkManager hold the job until some network is available, since the
        // worker's first real steps are HTTP requests.
        builder.setRequiredNetworkType(NetworkType.CONNECTED);
        Constraints constraints = builder.build();

        // define WorkRequest instance
        OneTimeWorkRequest.Builder workRequestBuilder = new OneTimeWorkRequest.Builder(NotificationAsWorkManager.class);
        workRequestBuilder.setConstraints(constraints);
        OneTimeWorkRequest workRequest = workRequestBuilder.build();

        // put WorkRequest instance into WorkManager
        WorkManager.getInstance(context).enqueue(workRequest);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v("mcrmv3/Autostart", "receiving action: " + intent.getAction());
        scheduleWorkManagerForPreregister(context);
    }

}
