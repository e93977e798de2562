package com.dev.OurRnModules.MarlisGeneral;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionChecker {

    /**
     * The given permissions that are not granted yet, in the given order. Empty when all are
     * granted, so no request is needed.
     */
    public static String[] getMissingPermissions(Context context, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }

    /**
     * Checked again when the request is made, so only what is still missing is asked for.
     */
    public static String[] getPermissionsToRequest(Activity activity, String[] permissions) {
        return getMissingPermissions(activity, permissions);
    }

    /**
     * Reading the number goes through the subscription manager, which needs READ_PHONE_STATE.
     */
    public static boolean canReadPhoneNumber(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }
}
