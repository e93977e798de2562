// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: the push service can't be reached, so the token is made on the device.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging sInstance;

    /**
     * A random registration token, made once per process.
     */
    private final String mToken = UUID.randomUUID().toString();

    public static synchronized FirebaseMessaging getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseMessaging();
        }
        return sInstance;
    }

    /**
     * A task already completed with this process's token.
     */
    public Task<String> getToken() {
        return Tasks.forResult(mToken);
    }
}
