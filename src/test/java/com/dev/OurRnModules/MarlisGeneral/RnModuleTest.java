/*
 * Robolectric tests launch MainActivity and take the RnModule instance from the React context that
 * the launch set up. They then call its methods directly with a recording Promise and check the
 * maps each one resolves with. Covered are device and SIM data before and after consent, random
 * UUIDs, reverse geocoding, the consent flags, package checks, intent links, permission requests
 * and toasts. Platform state comes from Robolectric shadows: system properties, package manager,
 * started activities, dialogs and toasts. A rejection throws inside the Promise, so it fails the
 * test at the call.
 */
package com.dev.OurRnModules.MarlisGeneral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Looper;

import com.dev.MainActivity;
import com.dev.MainApplication;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RnModuleTest {

    /** Robolectric's own Geocoder shadow keeps its address per instance; RnModule makes a new Geocoder per call. */
    @Implements(Geocoder.class)
    public static class OneAddressGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.GERMANY);
            address.setAddressLine(0, latitude + " " + longitude);
            address.setLocality("Berlin");
            address.setCountryCode("DE");
            return List.of(address);
        }
    }

    /**
     * Records the last resolved value. Any rejection throws an AssertionError that carries its
     * code and message.
     */
    private static class Rec implements Promise {
        /**
         * Stays null until resolve is called, which lets a test see that nothing has been resolved
         * yet.
         */
        Object value;

        @Override
        public void resolve(Object value) {
            this.value = value;
        }

        @Override
        public void reject(String code, String message) {
            throw new AssertionError(code + ": " + message);
        }

        @Override
        public void reject(String code, Throwable throwable) {
            throw new AssertionError(code, throwable);
        }
    }

    private MainActivity main;
    private RnModule module;

    @Before
    public void launchApp() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This relies on the activity launch above: the manager's current context is null until it
        // has been created.
        module = ((MainApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager()
                .getCurrentReactContext().getNativeModule(RnModule.class);
    }

    /**
     * Only works for methods that resolve before they return, since the value is read right after
     * the call. A later resolution is missed and the result is null.
     */
    private static ReadableMap call(Consumer<Promise> method) {
        Rec promise = new Rec();
        method.accept(promise);
        return (ReadableMap) promise.value;
    }

    @Test
    public void deviceDataHasOneEntryPerSlotWithSimFieldsOnlyAfterConsent() {
        // One comma-separated value per slot. For example, "26201" gives MCC 262 and MNC 01, and
        // the network operator "26202" gives nwMnc 02.
        String[][] props = {{"network.type", "LTE,Unknown"}, {"current.phone-type", "1,1"}, {"sim.operator.numeric", "26201,"},
                {"sim.operator.iso-country", "de,"}, {"operator.numeric", "26202,"}, {"operator.isroaming", "false,false"},
                {"sim.state", "LOADED,ABSENT"}};
        for (String[] prop : props) {
            ShadowSystemProperties.override("gsm." + prop[0], prop[1]);
        }

        ReadableMap data = call(module::getDeviceData);
        assertEquals(new InstallationIdStore(main).getId(), data.getString("installationId"));
        assertEquals("com.dev", data.getString("packageName"));
        ReadableArray sims = data.getArray("phoneData");
        assertEquals(2, sims.size());
        // Before consent the SIM fields read "nocard", even for slot 0 with its loaded card.
        assertEquals("nocard", sims.getMap(0).getString("simMcc"));
        assertEquals("nocard", sims.getMap(0).getString("simState"));

        call(module::setUserConfirmedToSendCallRelatedDataToTrue);
        sims = call(module::getDeviceData).getArray("phoneData");
        ReadableMap sim = sims.getMap(0);
        assertEquals("262", sim.getString("simMcc"));
        assertEquals("01", sim.getString("simMnc"));
        assertEquals("02", sim.getString("nwMnc"));
        assertEquals("de", sim.getString("simCountryIso"));
        assertEquals("LTE", sim.getString("nwTypeName"));
        // 13 is TelephonyManager.NETWORK_TYPE_LTE, and phone type 1 is PHONE_TYPE_GSM, which gives
        // "GSM".
        assertEquals(13, sim.getInt("nwTypeInt"));
        assertEquals("GSM", sim.getString("phoneTypeName"));
        assertEquals("READY", sim.getString("simState"));
        assertTrue(sim.getBoolean("isDefault"));
        // Slots are numbered from 0. The second slot's empty and ABSENT values give "nocard", and
        // only slot 0 is default.
        assertEquals(1, sims.getMap(1).getInt("simNumber"));
        assertEquals("nocard", sims.getMap(1).getString("simMcc"));
        assertFalse(sims.getMap(1).getBoolean("isDefault"));
    }

    @Test
    public void uuidsAreFreshAndManyGivesExactlyTheAmount() {
        String uuid = call(module::getRandUuid).getString("uuid");
        // Round-tripping through UUID.fromString checks that the string is in canonical form.
        assertEquals(uuid, UUID.fromString(uuid).toString());

        ReadableArray uuids = call(p -> module.getManyRandUuids(3, p)).getArray("uuids");
        HashSet<String> distinct = new HashSet<>();
        for (int i = 0; i < uuids.size(); i++) {
            distinct.add(UUID.fromString(uuids.getString(i)).toString());
        }
        distinct.add(uuid);
        // The three bulk UUIDs plus the single one must all differ. An amount of 0 must give an
        // empty array rather than an error.
        assertEquals(4, distinct.size());
        assertEquals(0, call(p -> module.getManyRandUuids(0, p)).getArray("uuids").size());
    }

    @Test
    @Config(shadows = OneAddressGeocoder.class)
    public void reverseGeoLocationGivesTheGeocoderAddress() {
        ReadableMap result = call(p -> module.getReverseGeoLocation("52.52", "13.405", p));
        assertEquals(0, result.getInt("resultCode"));
        ReadableMap address = result.getMap("address");
        assertEquals("52.52 13.405", address.getString("addressLine0"));
        assertEquals("Berlin", address.getString("getLocality"));
        assertEquals("DE", address.getString("getCountryCode"));
        // Keys are named after the Address getters. A missing postal code comes back as the string
        // "null", not as a missing key.
        assertEquals("null", address.getString("getPostalCode"));
    }

    @Test
    public void reverseGeoLocationErrorsResolveWithResultCode1() {
        ReadableMap result = call(p -> module.getReverseGeoLocation("north", "13.405", p));
        assertEquals(1, result.getInt("resultCode"));
        // An unparsable coordinate still resolves, with resultCode 1 and the NumberFormatException
        // message from parsing "north".
        assertEquals("For input string: \"north\"", result.getString("resultMessage"));

        // Without the shadow, Robolectric's geocoder finds no address, so the result has no
        // address key.
        result = call(p -> module.getReverseGeoLocation("52.52", "13.405", p));
        assertEquals(1, result.getInt("resultCode"));
        assertEquals("no address available", result.getString("resultMessage"));
        assertFalse(result.hasKey("address"));
    }

    @Test
    public void consentMethodsChangeAndReportTheStoredState() {
        ReadableMap state = call(module::getUserConfirmedToSendCallRelatedData);
        assertFalse(state.getBoolean("confirmed"));
        assertFalse(state.getBoolean("userDeniedToSendData"));
        // In a fresh state both flags are false, and the timestamps come back as the string "0".
        assertEquals("0", state.getString("popupDisabledAt"));

        assertTrue(call(module::setUserConfirmedToSendCallRelatedDataToTrue).getBoolean("confirmed"));
        state = call(module::getUserConfirmedToSendCallRelatedData);
        assertTrue(state.getBoolean("confirmed"));
        assertTrue(state.getBoolean("popupDisabled"));
        assertNotEquals("0", state.getString("popupDisabledAt"));

        // Converted to seconds to match the stored timestamps, which must lie within one second of
        // it.
        long now = System.currentTimeMillis() / 1000;
        ReadableMap denied = call(module::setUserDeniedToSendCallRelatedData);
        assertTrue(denied.getBoolean("userDeniedToSendData"));
        // Denying keeps confirmed true and leaves popupDisabledAt unchanged. This map gives the
        // timestamps as numbers, where the getter gives them as strings.
        assertTrue(denied.getBoolean("confirmed"));
        assertEquals(Long.parseLong(state.getString("popupDisabledAt")), denied.getInt("popupDisabledAt"));
        state = call(module::getUserConfirmedToSendCallRelatedData);
        assertTrue(state.getBoolean("userDeniedToSendData"));
        assertEquals(Long.parseLong(state.getString("userDeniedToSendDataAt")), denied.getInt("userDeniedToSendDataAt"));
        assertTrue(Math.abs(now - denied.getInt("userDeniedToSendDataAt")) <= 1);

        // Resetting to null clears both flags, and both timestamps go back to "0".
        assertTrue(call(module::setUserConfirmedToSendCallRelatedDataToNull).getBoolean("setToNull"));
        state = call(module::getUserConfirmedToSendCallRelatedData);
        assertFalse(state.getBoolean("confirmed"));
        assertFalse(state.getBoolean("userDeniedToSendData"));
        assertEquals("0", state.getString("popupDisabledAt"));
        assertEquals("0", state.getString("userDeniedToSendDataAt"));
    }

    private static void install(String packageName) throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        pm.installPackage(info);
        // Besides the package entry, adds an activity with a MAIN/LAUNCHER filter, so the package
        // also has a launchable activity.
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);
    }

    @Test
    public void isAppInstalledKnowsInstalledPackages() throws Exception {
        install("com.example.app");
        assertTrue(call(p -> module.isAppInstalled("com.example.app", p)).getBoolean("isInstalled"));
        assertFalse(call(p -> module.isAppInstalled("com.example.other", p)).getBoolean("isInstalled"));
    }

    @Test
    public void openIntentStartsInstalledApp() throws Exception {
        install("com.example.app");
        // linkType=intent marks an intent link. packageName and className give the component,
        // action gives the intent action, and extra1KV packs one string extra as
        // key___<name>_value___<value>, here topic = news.
        ReadableMap result = call(p -> module.openIntent("https://example.com/go?linkType=intent&packageName=com.example.app"
                + "&className=com.example.app.Inbox&action=android.intent.action.SEND&extra1KV=key___topic_value___news", p));
        assertTrue(result.getBoolean("isIntentUrl"));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.app", "com.example.app.Inbox"), started.getComponent());
        assertEquals(Intent.ACTION_SEND, started.getAction());
        assertEquals("news", started.getStringExtra("topic"));
        // The flags must be exactly FLAG_ACTIVITY_NEW_TASK, with no other flag set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
    }

    @Test
    public void openIntentForMissingAppAsksOrOpensWebLink() {
        String link = "https://example.com/go?linkType=intent&packageName=com.example.missing";
        ShadowActivity activity = shadowOf(main);

        // The popupLabel is URL-decoded to "Install it?". For a missing app, nothing starts until
        // the dialog's positive button is pressed.
        call(p -> module.openIntent(link + "&popupLabel=Install%20it%3F", p));
        assertNull(activity.getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Install it?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work that the click posted to the main looper, which starts the browser.
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser opens the link with its query removed.
        assertEquals(Uri.parse("https://example.com/go"), browser.getData());

        // Without a popupLabel, the web link opens at once, with no dialog.
        assertTrue(call(p -> module.openIntent(link, p)).getBoolean("isIntentUrl"));
        assertEquals(Uri.parse("https://example.com/go"), activity.getNextStartedActivity().getData());

        // Any linkType other than intent resolves with an error, has no isIntentUrl key and starts
        // nothing.
        ReadableMap result = call(p -> module.openIntent("https://example.com/go?linkType=web", p));
        assertEquals("no intent url", result.getString("error"));
        assertFalse(result.hasKey("isIntentUrl"));
        assertNull(activity.getNextStartedActivity());
    }

    @Test
    public void requestPermissionsResolvesAtOnceOrAfterPermissionRequestActivity() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        JavaOnlyArray granted = new JavaOnlyArray();
        granted.pushString(Manifest.permission.READ_PHONE_STATE);
        ReadableMap result = call(p -> module.requestPermissions(granted, p));
        assertEquals(granted.toString(), result.getArray("permsForJs").toString());
        // 0 is PERMISSION_GRANTED. Since everything was already granted, the result comes at once
        // and no activity is started.
        assertEquals("[0]", result.getArray("resultsForJs").toString());
        assertNull(shadowOf(main).getNextStartedActivity());

        JavaOnlyArray requested = new JavaOnlyArray();
        requested.pushString(Manifest.permission.READ_PHONE_STATE);
        requested.pushString(Manifest.permission.CAMERA);
        Rec promise = new Rec();
        module.requestPermissions(requested, promise);
        // CAMERA is not yet granted, so nothing resolves until PermissionRequestActivity returns.
        assertNull(promise.value);

        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(99, request.requestCode);
        PermissionRequestActivity asking = Robolectric.buildActivity(PermissionRequestActivity.class, request.intent).setup().get();
        String[] missing = {Manifest.permission.CAMERA};
        // Only the missing permission is asked for; the granted READ_PHONE_STATE is left out.
        assertEquals(List.of(missing), List.of(shadowOf(asking).getLastRequestedPermission().requestedPermissions));
        // -1 is PERMISSION_DENIED. Handling the answer must finish the asking activity.
        asking.onRequestPermissionsResult(99, missing, new int[] {-1});
        assertTrue(asking.isFinishing());
        // Delivers the asking activity's result to MainActivity under request code 99, from where
        // it reaches the module and resolves the pending promise.
        shadowOf(main).receiveResult(request.intent, shadowOf(asking).getResultCode(), shadowOf(asking).getResultIntent());

        result = (ReadableMap) promise.value;
        // The result lists only the permission that was asked for.
        assertEquals("[android.permission.CAMERA]", result.getArray("permsForJs").toString());
        assertEquals("[-1]", result.getArray("resultsForJs").toString());
        // The result code is RESULT_OK even though the permission was denied.
        assertEquals(Activity.RESULT_OK, shadowOf(asking).getResultCode());
    }

    @Test
    public void showToastsTheMessage() {
        module.show("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }
}
