/*
 * Robolectric tests launch MainActivity and check it through the messages it logs and the state it
 * stores. The first test launches twice in one application: the installation id must be created
 * once and then kept, consent must still be asked, and the content frame must hold the expected
 * views. The second test installs an updated system package under the name the app checks: consent
 * is then marked as given on the first launch and only read back on the second.
 */
package com.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;

import com.dev.OurRnModules.MarlisGeneral.InstallationIdStore;
import com.dev.OurRnModules.MarlisGeneral.PersistentStore;
import com.facebook.react.ReactRootView;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Keeps only the message texts logged under one tag. ShadowLog holds every line logged during
     * the test, so messages from both launches land in one list.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void launchKeepsInstallationIdChecksConsentAndShowsRootViewUnderSplash() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The second launch reuses the same application and storage. Its id line must repeat the
        // stored value, and the "never set" message must appear only once, which shows the id is
        // read back rather than made again.
        Robolectric.buildActivity(MainActivity.class).setup();

        List<String> messages = logs("mcrmv3/MainActivity");
        assertEquals(1, Collections.frequency(messages, "expoInstallationId was never set before, we will set it now"));
        String storedId = new InstallationIdStore(RuntimeEnvironment.getApplication()).getId();
        List<String> loggedIds = messages.stream().filter(m -> m.startsWith("expoInstallationId: ")).collect(Collectors.toList());
        assertEquals(Collections.nCopies(2, "expoInstallationId: " + storedId), loggedIds);
        // 36 characters is the length of a UUID written in its hyphenated text form.
        assertEquals(36, storedId.length());

        assertTrue(logs("mcrmv3/Statics").contains("we respect privacy, popup-confirm needed"));
        assertFalse(new PersistentStore(activity).isPopupDisabled());

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The gesture-handler root view must come first. The second child is only required not to
        // be a ReactRootView, so its exact type is left open.
        assertEquals(2, content.getChildCount());
        assertTrue(content.getChildAt(0) instanceof RNGestureHandlerEnabledRootView);
        assertFalse(content.getChildAt(1) instanceof ReactRootView);
    }

    @Test
    public void systemAppNeedsNoConsentAndIsNotAskedAgain() {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo systemApp = new PackageInfo();
        systemApp.packageName = "com.alcatel.mcrm";
        systemApp.applicationInfo = new ApplicationInfo();
        // FLAG_UPDATED_SYSTEM_APP is the platform's flag for a system app that was updated after
        // the system image shipped.
        systemApp.applicationInfo.flags = ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
        shadowOf(context.getPackageManager()).installPackage(systemApp);

        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(new PersistentStore(context).isPopupDisabled());
        // The assertion compares the whole Statics log across both launches, so exactly these two
        // lines must appear in this order. The second launch must only find the flag that the
        // first launch stored.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(List.of("this is a systemapp with an update from Google Play Store", "confirmPopup was set in the past:"),
                logs("mcrmv3/Statics"));
    }
}
