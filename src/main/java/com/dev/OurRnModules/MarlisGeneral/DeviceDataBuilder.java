package com.dev.OurRnModules.MarlisGeneral;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device data as getDeviceData returns it and the preregistration posts it: facts about the
 * device and the app, plus the SIM list under "phoneData".
 */
public class DeviceDataBuilder {

    private static final String LOG_TAG = "mcrmv3/DeviceData";

    /**
     * The system properties TelephonyHelper.buildSimInfo reads. Each holds one comma-separated
     * value per SIM slot.
     */
    private static final String[] gsmPropertyNames = {
            "gsm.network.type",
            "gsm.current.phone-type",
            "gsm.sim.operator.numeric",
            "gsm.sim.operator.iso-country",
            "gsm.sim.operator.alpha",
            "gsm.operator.numeric",
            "gsm.operator.iso-country",
            "gsm.operator.alpha",
            "gsm.operator.isroaming",
            "gsm.sim.state"
    };

    public static JSONObject build(Context context) throws JSONException {
        return addSimInfo(context, buildBase(context));
    }

    public static JSONObject buildBase(Context context) throws JSONException {
        JSONObject deviceData = new JSONObject();
        deviceData.put("installationId", new InstallationIdStore(context).getId());
        deviceData.put("packageName", context.getPackageName());
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            deviceData.put("appVersionName", packageInfo.versionName);
            deviceData.put("appVersionCode", packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, "no package info: " + e.getMessage());
        }
        deviceData.put("manufacturer", Build.MANUFACTURER);
        deviceData.put("brand", Build.BRAND);
        deviceData.put("model", Build.MODEL);
        deviceData.put("device", Build.DEVICE);
        deviceData.put("product", Build.PRODUCT);
        deviceData.put("osVersion", Build.VERSION.RELEASE);
        deviceData.put("sdkInt", Build.VERSION.SDK_INT);
        deviceData.put("locale", Locale.getDefault().toString());
        return deviceData;
    }

    /**
     * Adds the SIM list to the given device data and returns it.
     */
    public static JSONObject addSimInfo(Context context, JSONObject deviceData) throws JSONException {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        deviceData.put("phoneData", TelephonyHelper.buildSimInfo(context, tm, readGsmProperties()));
        return deviceData;
    }

    /**
     * android.os.SystemProperties is hidden from apps, so it is reached by reflection. Unset
     * properties read as empty and are left out.
     */
    private static Hashtable<String, String> readGsmProperties() {
        Hashtable<String, String> props = new Hashtable<>();
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            for (String name : gsmPropertyNames) {
                String value = (String) get.invoke(null, name);
                if (!JsonConverter.isNullOrEmpty(value)) {
                    props.put(name, value);
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "reading system properties: " + e.getMessage());
        }
        return props;
    }
}
