/*
 * Robolectric tests send ACTION_BOOT_COMPLETED and follow the background work it starts against a
 * local PreregistrationServer. Each run is judged by the "stopThisService" log line that ends it
 * and by the routing requests (mccs) and device data (received) the server recorded. setUp points
 * devicereg.serverBaseUrl at the server, fakes a validated internet connection and resets
 * WorkManager and androidx.startup, so each test works on its own application; tearDown undoes the
 * server and the property. The broadcast and the work finish asynchronously, so the tests poll the
 * main looper until an expected log line shows up.
 */
package com.dev.OurRnModules.BootCompleted;

import static java.util.Arrays.asList;
import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import com.dev.OurRnModules.MarlisGeneral.InstallationIdStore;
import com.dev.OurRnModules.MarlisGeneral.PersistentStore;

import devicereg.PreregistrationServer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * A boot broadcast reaches Autostart, whose worker asks the local replacement servers.
 */
@RunWith(RobolectricTestRunner.class)
public class AutostartTest {
    /**
     * Prefix of the line that ends a run. The rest of the line names the outcome, e.g.
     * "notification successfully done" or "onError reached retry limit:0".
     */
    private static final String END = "stopThisService:try to stop WorkManager ";

    private final PreregistrationServer server = new PreregistrationServer();
    private Context context;

    @Before
    public void setUp() throws Exception {
        server.start();
        System.setProperty("devicereg.serverBaseUrl", server.baseUrl());
        context = RuntimeEnvironment.getApplication();

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // Attaches INTERNET and VALIDATED capabilities to the active network, so connectivity
        // checks see a working connection.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);

        // A device's package manager names the app's process after its package; WorkManager
        // schedules only in that process.
        context.getApplicationInfo().processName = context.getPackageName();
        // WorkManager and androidx.startup keep the application they first saw; forget it.
        WorkManagerImpl.setDelegate(null);
        // Both singletons live in private static fields, so they can only be cleared through
        // reflection.
        clearStatic(WorkManagerImpl.class, "sDefaultInstance");
        clearStatic(AppInitializer.class, "sInstance");
        // Running InitializationProvider makes androidx.startup run its initializers,
        // WorkManager's among them, against the current application.
        Robolectric.setupContentProvider(InitializationProvider.class);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("devicereg.serverBaseUrl");
    }

    @Test
    public void bootPreregistersDeviceDataUnderSimMcc() throws Exception {
        // Consent is marked as given before boot. Without it, as RnModuleTest shows, the SIM
        // fields read "nocard" instead of real values.
        new PersistentStore(context).markPopupDisabled();
        // These properties hold one comma-separated value per SIM slot. Slot 0 has operator 26201
        // and a loaded card; slot 1 is empty or absent.
        ShadowSystemProperties.override("gsm.network.type", "LTE,Unknown");
        ShadowSystemProperties.override("gsm.sim.operator.numeric", "26201,");
        ShadowSystemProperties.override("gsm.operator.numeric", "26201,");
        ShadowSystemProperties.override("gsm.sim.state", "LOADED,ABSENT");
        boot(1);
        assertEquals(asList(END + "notification successfully done"), ends());
        JSONObject deviceData = server.received().get(0);
        assertEquals(new InstallationIdStore(context).getId(), deviceData.getString("installationId"));
        JSONArray phoneData = deviceData.getJSONArray("phoneData");
        assertEquals(2, phoneData.length());
        // The MCC is the first three digits of "26201", and the LOADED card is reported as
        // "READY".
        assertEquals("262", phoneData.getJSONObject(0).getString("simMcc"));
        assertEquals("READY", phoneData.getJSONObject(0).getString("simState"));

        // With no SIM operator and both slots absent, the second run routes under "000". Hence the
        // server sees the MCCs 262 and then 000, plus one device-data upload per boot.
        ShadowSystemProperties.override("gsm.sim.operator.numeric", "");
        ShadowSystemProperties.override("gsm.sim.state", "ABSENT,ABSENT");
        boot(2);
        assertEquals(asList("262", "000"), server.mccs());
        assertEquals(2, server.received().size());
    }

    @Test
    public void serverDelayBringsOneMorePreregistration() throws Exception {
        // The first upload is answered with a one-second "come back" delay. The worker waits and
        // uploads once more, so two uploads go out on a single routing request.
        server.addDelays(1);
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        await(() -> !server.received().isEmpty());
        long first = System.currentTimeMillis();
        await(() -> !ends().isEmpty());
        // The run must end about one second after the first upload. The bound of 900 ms is set a
        // little below that delay.
        assertTrue(System.currentTimeMillis() - first >= 900);
        assertEquals(asList(END + "notification successfully done"), ends());
        assertEquals(2, server.received().size());
        assertEquals(1, server.mccs().size());
    }

    @Test
    public void routingFailureStopsWithoutPreregistration() throws Exception {
        // Routing answered with 503 must end the run without any upload and log an error that
        // carries the status.
        server.setRoutingStatus(503);
        boot(1);
        assertEquals(asList(END + "onError reached retry limit:0"), ends());
        assertTrue(ShadowLog.getLogsForTag("mcrmv3/WorkManag").stream()
                .anyMatch(l -> l.msg.startsWith("Error: getMccAndNotification:") && l.msg.contains("503")));
        assertEquals(1, server.mccs().size());
        assertTrue(server.received().isEmpty());
    }

    @Test
    public void errorAfterSuccessSchedulesRetry() throws Exception {
        server.addDelays(1);
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Waits for the delay reply to arrive, then stops the server, so that the repeated upload
        // fails.
        await(() -> logged("Server told me to come back in 1 Seconds"));
        server.stop();
        // Also stopping on an end line lets a wrong outcome fail right away instead of after the
        // full wait. The run must schedule a retry in 1800 s rather than end.
        await(() -> logged("Errors: scheduling retry in 1800 Seconds") || !ends().isEmpty());
        assertTrue(ends().isEmpty());
        assertTrue(logged("Errors: scheduling retry in 1800 Seconds"));
    }

    private static boolean logged(String msg) {
        return ShadowLog.getLogsForTag("mcrmv3/WorkManag").stream().anyMatch(l -> l.msg.equals(msg));
    }

    /**
     * ShadowLog keeps the end lines of earlier runs, so ends counts them in total: boot(2) waits
     * for the second run, not just any run.
     */
    private void boot(int ends) throws InterruptedException {
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        await(() -> ends().size() >= ends);
    }

    private static List<String> ends() {
        return ShadowLog.getLogsForTag("mcrmv3/WorkManag").stream()
                .map(l -> l.msg).filter(m -> m.startsWith(END)).collect(toList());
    }

    /**
     * Runs the main looper until done holds, for at most 10 s.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // The wait is 1000 rounds of idling plus a 10 ms sleep. On timeout it returns without
        // error and leaves the failure to the assertions that follow.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        // field.set(null, ...) works only because these fields are static, which gives them no
        // owning instance.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
