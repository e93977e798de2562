/*
 * Exposes native Android helpers to React Native JavaScript under the module name returned by
 * getName: device data, random UUIDs, reverse geocoding, persisted consent flags for call-related
 * data, an installed-app check, intent links, runtime permissions and toasts. Most bridge methods
 * settle a Promise with a WritableMap, and several resolve with error fields instead of rejecting.
 * Permission requests span two calls: requestPermissions stores its promise in
 * mCurrentPromiseToResolve and starts PermissionRequestActivity with mPermissionsRequestCode. The
 * listener registered in the constructor later matches that code and resolves the stored promise.
 * The consent methods each build a fresh PersistentStore over the application context and read or
 * change its flags.
 */
package com.dev.OurRnModules.MarlisGeneral;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class RnModule extends ReactContextBaseJavaModule {

    private final String LOG_TAG = "mcrmv3 MarlisGeneral";
    /**
     * Request code handed to startActivityForResult and checked in onActivityResult, so results
     * from other activities of the host are ignored.
     */
    private final int mPermissionsRequestCode = 99;
    /**
     * Holds at most one pending permission promise; a second requestPermissions call before the
     * result arrives replaces the stored one, and only the stored one is settled by the listener.
     */
    private Promise mCurrentPromiseToResolve = null;

    /**
     * Settles the pending requestPermissions promise with the result of PermissionRequestActivity,
     * in the same permsForJs / resultsForJs shape as when nothing is missing.
     */
    private final ActivityEventListener mActivityEventListener = new ActivityEventListener() {
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            // Results with another request code, with nothing pending, or without a data Intent
            // return early and leave the field as it is.
            if (requestCode != mPermissionsRequestCode || mCurrentPromiseToResolve == null || data == null) {
                return;
            }
            WritableArray perms = Arguments.createArray();
            WritableArray results = Arguments.createArray();
            // The activity is expected to return parallel arrays under these extras, so results
            // index i is the grant result for perms index i.
            for (String permission : data.getStringArrayExtra("permissions")) {
                perms.pushString(permission);
            }
            for (int grantResult : data.getIntArrayExtra("grantResults")) {
                results.pushInt(grantResult);
            }

            final WritableMap resultMap = Arguments.createMap();
            resultMap.putArray("permsForJs", perms);
            resultMap.putArray("resultsForJs", results);

            // Resolved, not rejected, even when permissions were denied; JavaScript reads the
            // per-permission codes to tell grants from denials.
            mCurrentPromiseToResolve.resolve(resultMap);
            // Cleared so a later result with the same request code cannot resolve an already
            // settled promise.
            mCurrentPromiseToResolve = null;
        }

        @Override
        public void onNewIntent(Intent intent) {
        }
    };

    public RnModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Without this registration onActivityResult never reaches this module and permission
        // promises stay pending.
        reactContext.addActivityEventListener(mActivityEventListener);
    }

    /**
     * Returns the first geocoder match as a map of strings, or null on any exception, including an
     * empty match list; getReverseGeoLocation turns null into its failure result.
     */
    private WritableMap getAddressFromPosition(double latitude, double longitude) {
        try {
            Geocoder geocoder = new Geocoder(getReactApplicationContext(), Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(
                    latitude,
                    longitude,
                    // Get just a single address.
                    1);

            if (addresses.size() < 1) {
                throw new Exception("no addresses available for geolocation");
            }

            // convert "Address" to WritableMap result address
            WritableMap writableMapResultAddress = Arguments.createMap();
            final Address address = addresses.get(0);

            // String concatenation turns an absent field into the text "null" rather than leaving
            // the key out, so every key is always present.
            writableMapResultAddress.putString("addressLine0", "" + address.getAddressLine(0));
            writableMapResultAddress.putString("getAdminArea", "" + address.getAdminArea());
            writableMapResultAddress.putString("getCountryCode", "" + address.getCountryCode());
            writableMapResultAddress.putString("getCountryName", "" + address.getCountryName());
            writableMapResultAddress.putString("getLocality", "" + address.getLocality());
            writableMapResultAddress.putString("getPostalCode", "" + address.getPostalCode());
            writableMapResultAddress.putString("getSubAdminArea", "" + address.getSubAdminArea());
            writableMapResultAddress.putString("getSubLocality", "" + address.getSubLocality());
            writableMapResultAddress.putString("getSubThoroughfare", "" + address.getSubThoroughfare());
            writableMapResultAddress.putString("getThoroughfare", "" + address.getThoroughfare());

            return writableMapResultAddress;
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error getting geocoder.getFromLocation(): " + e.getMessage());
            return null;
        }
    }

    @ReactMethod
    public void getDeviceData(Promise promise) {
        Log.v(LOG_TAG, "call native method getDeviceData");

        try {
            // Any exception from building or converting the device data rejects with code "error"
            // and the exception message.
            promise.resolve(JsonConverter.toWritableMap(DeviceDataBuilder.build(getReactApplicationContext())));
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject("error", e.getMessage());
        }
    }

    @ReactMethod
    public void getManyRandUuids(int amount, Promise promise) {
        try {
            int count = 0;
            WritableArray responseUuids = Arguments.createArray();
            // Post-increment compares before adding, so exactly amount UUIDs are pushed: for 3 the
            // checks see 0, 1 and 2 and then stop at 3; zero or a negative amount yields an empty
            // array.
            while (count++ < amount) {
                responseUuids.pushString(UUID.randomUUID().toString());
            }

            WritableMap responseMap = Arguments.createMap();
            responseMap.putArray("uuids", responseUuids);
            promise.resolve(responseMap);
        } catch (Exception e) {
            promise.reject("err", e);
        }
    }

    @Override
    public String getName() {
        // JavaScript looks this module up by this string.
        return "MarlisGeneral";
    }

    @ReactMethod
    public void getRandUuid(Promise promise) {
        try {
            WritableMap responseMap = Arguments.createMap();
            responseMap.putString("uuid", UUID.randomUUID().toString());
            promise.resolve(responseMap);
        } catch (Exception e) {
            promise.reject("err", e);
        }
    }

    @ReactMethod
    public void getReverseGeoLocation(String jsLatitude, String jsLongitude, Promise promise) {
        Log.v(LOG_TAG, "getReverseGeoLocation");
        WritableMap result = Arguments.createMap();
        // Defaults to 1 meaning failure; only the success path sets 0.
        result.putInt("resultCode", 1);

        try {
            double latitude = Double.parseDouble(jsLatitude);
            double longitude = Double.parseDouble(jsLongitude);
            WritableMap writableMapResultAddress = getAddressFromPosition(latitude, longitude);

            if (null == writableMapResultAddress) {
                throw new Exception("no address available");
            }

            result.putInt("resultCode", 0);
            result.putMap("address", writableMapResultAddress);
            promise.resolve(result);
        } catch (Exception e) {
            e.printStackTrace();
            result.putInt("resultCode", 1);
            result.putString("resultMessage", e.getMessage());
            // Failures still resolve, with resultCode 1 and resultMessage, so callers must check
            // resultCode instead of catching a rejection.
            promise.resolve(result);
        }
    }

    @ReactMethod
    public void getUserConfirmedToSendCallRelatedData(Promise promise) {
        WritableMap map = Arguments.createMap();

        try {
            ReactApplicationContext ctx = this.getReactApplicationContext();
            PersistentStore store = new PersistentStore(ctx);
            boolean isPopupDisabled = store.isPopupDisabled();
            // "confirmed" and "popupDisabled" carry the same stored flag.
            map.putBoolean("confirmed", isPopupDisabled);
            map.putBoolean("popupDisabled", isPopupDisabled);
            map.putBoolean("userDeniedToSendData", store.isUserDenied());
            // Timestamps go out as strings here, built by concatenation.
            map.putString("popupDisabledAt", "" + store.getPopupDisabledAt());
            map.putString("userDeniedToSendDataAt", "" + store.getUserDeniedAt());

            promise.resolve(map);
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject("error", e.getMessage());
        }
    }

    @ReactMethod
    public void isAppInstalled(String pkgName, Promise promise) {
        Log.v(LOG_TAG, "call native method isAppInstalled");
        WritableMap map = Arguments.createMap();

        try {
            // The result is wrapped in a map so JavaScript reads it as isInstalled; exceptions
            // reject with code "error".
            boolean isInstalled = AppInstallChecker.isAppInstalled(getReactApplicationContext(), pkgName);
            map.putBoolean("isInstalled", isInstalled);

            promise.resolve(map);
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject("error", e.getMessage());
        }
    }

    @ReactMethod
    public void openIntent(String url, Promise promise) {
        Log.v(LOG_TAG, "call native method openIntent");

        WritableMap map = Arguments.createMap();

        try {
            // A URL that is not an intent link resolves with only an "error" key rather than
            // rejecting, so callers tell the cases apart by which key is present.
            boolean isIntentUrl = IntentLinkParser.isIntentLink(url);

            if (!isIntentUrl) {
                throw new Exception("no intent url");
            }

            Activity currentActivity = getCurrentActivity();
            IntentLinkParser.handleIntentLink(currentActivity, url);

            map.putBoolean("isIntentUrl", true);
            promise.resolve(map);
        } catch (Exception e) {
            map.putString("error", e.getMessage());
            promise.resolve(map);
        }
    }

    @ReactMethod
    public void requestPermissions(ReadableArray requestedPermissions, Promise promise) {
        Log.v(LOG_TAG, "call native method requestPermissions");

        // Requested names are copied to a plain array so the checker and the launched activity can
        // use them.
        String[] permissions = JsonConverter.toStringArray(requestedPermissions);

        String[] missingPermissions = PermissionChecker.getMissingPermissions(
                getReactApplicationContext(),
                permissions
        );

        // When nothing is missing no activity is started; the promise resolves at once with one
        // PERMISSION_GRANTED (0) per requested name in request order, e.g. two granted names give
        // [0, 0].
        if (missingPermissions.length < 1) {
            WritableArray results = Arguments.createArray();

            for (int i = 0; i < permissions.length; i += 1) {
                results.pushInt(PackageManager.PERMISSION_GRANTED);
            }

            final WritableMap resultMap = Arguments.createMap();
            resultMap.putArray("permsForJs", JsonConverter.copyToWritableArray(requestedPermissions));
            resultMap.putArray("resultsForJs", results);

            promise.resolve(resultMap);
            return;
        }

        // Stored before the activity check so that whatever handles the activity result can settle
        // this promise. With no current activity, nothing is launched and the promise is rejected.
        this.mCurrentPromiseToResolve = promise;
        Activity currentActivity = getCurrentActivity();

        if (currentActivity == null) {
            this.mCurrentPromiseToResolve = null;
            promise.reject("error", "no current activity");
            return;
        }

        Intent intent = new Intent(currentActivity, PermissionRequestActivity.class);
        // The full requested list is passed, not only the missing names, so the activity's results
        // can cover every requested permission.
        intent.putExtra("permissionsToRequest", permissions);
        currentActivity.startActivityForResult(intent, mPermissionsRequestCode);
    }

    @ReactMethod
    public void setUserConfirmedToSendCallRelatedDataToNull(Promise promise) {
        WritableMap map = Arguments.createMap();

        try {
            ReactApplicationContext ctx = this.getReactApplicationContext();
            PersistentStore store = new PersistentStore(ctx);
            // Resets the stored popup state so the confirmation question counts as unanswered
            // again.
            store.resetPopupState();

            map.putBoolean("setToNull", true);
            promise.resolve(map);
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject("error", e.getMessage());
        }
    }

    @ReactMethod
    public void setUserConfirmedToSendCallRelatedDataToTrue(Promise promise) {
        WritableMap map = Arguments.createMap();

        try {
            ReactApplicationContext ctx = this.getReactApplicationContext();
            PersistentStore persistentStore = new PersistentStore(ctx);
            // Persists that the popup is disabled, which later reads report as confirmed.
            persistentStore.markPopupDisabled();

            map.putBoolean("confirmed", true);
            promise.resolve(map);
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject("error", e.getMessage());
        }
    }

    @ReactMethod
    public void setUserDeniedToSendCallRelatedData(Promise promise) {
        WritableMap map = Arguments.createMap();

        try {
            ReactApplicationContext ctx = this.getReactApplicationContext();
            PersistentStore store = new PersistentStore(ctx);

            // Records the denial before the state is read back, so the returned map reflects it.
            store.markUserDenied();

            // The map reports the store's full state after the change, not only the denial.
            final boolean isPopupDisabled = store.isPopupDisabled();
            map.putBoolean("confirmed", isPopupDisabled);
            map.putBoolean("popupDisabled", isPopupDisabled);
            // Unlike getUserConfirmedToSendCallRelatedData, the timestamps here are sent as
            // numbers, cast to int from the store's values.
            map.putInt("popupDisabledAt", (int) store.getPopupDisabledAt());
            map.putBoolean("userDeniedToSendData", store.isUserDenied());
            map.putInt("userDeniedToSendDataAt", (int) store.getUserDeniedAt());

            promise.resolve(map);
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject("error", e.getMessage());
        }
    }

    @ReactMethod
    public void show(String message) {
        // Takes no promise; JavaScript gets no result back, and the toast uses the application
        // context rather than an activity.
        Toast.makeText(getReactApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
}
