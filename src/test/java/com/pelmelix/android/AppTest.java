/*
 * Starts PelmeLixUnityActivity from the app's launch intent under Robolectric and checks what it
 * exposes. That covers the static activity reference and the activityActive flag as the lifecycle
 * moves, a null Firebase token with a logged failure when no project is set up, and the device
 * info JSON from NativeAppInfo. Other tests in the package share launch.
 */
package com.pelmelix.android;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Only builds the controller, so callers may change its intent before setup() runs create,
     * start and resume. Using the package manager's launch intent also checks that the manifest
     * marks this activity as the launcher.
     */
    static ActivityController<PelmeLixUnityActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(PelmeLixUnityActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    @Test
    public void launchIntentStartsTheActivityWhichTracksWhetherItIsActive() {
        ActivityController<PelmeLixUnityActivity> controller = launch().setup();
        PelmeLixUnityActivity activity = controller.get();
        assertSame(activity, PelmeLixUnityActivity.getActivity());
        assertTrue(PelmeLixUnityActivity.activityActive);
        controller.pause();
        assertFalse(PelmeLixUnityActivity.activityActive);
        controller.resume();
        assertTrue(PelmeLixUnityActivity.activityActive);
        controller.pause().stop().destroy();
        assertFalse(PelmeLixUnityActivity.activityActive);

        // No Firebase project here: the token lookup ends in the code's own logged failure.
        assertNull(activity.getFirebaseMessagingToken());
        assertTrue(ShadowLog.getLogsForTag("PelmeLixUnityActivity").stream()
                .anyMatch(log -> log.msg.equals("Firebase not yet initialised")));
    }

    @Test
    public void deviceInfoHoldsTheManifestVersionsAndTheDeviceFamily() throws Exception {
        PelmeLixUnityActivity activity = launch().setup().get();
        JSONObject info = new JSONObject(NativeAppInfo.getCompleteDeviceInfo(activity));
        // Package name, version name and version code come from the test build's manifest, and
        // each is read back as a string.
        assertEquals("com.obbeno.TerraGenesis", info.getString("packageName"));
        assertEquals("6.36", info.getString("versionName"));
        assertEquals("390", info.getString("versionCode"));
        assertEquals("phone", info.getString("deviceFamily"));

        // A screen 800dp wide makes a newly launched activity report tablet.
        RuntimeEnvironment.setQualifiers("w800dp-h1280dp-mdpi");
        assertEquals("tablet", NativeAppInfo.getDeviceFamily(launch().setup().get()));
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-mdpi");
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Back on a phone-sized screen, a device with no phone radio still counts as a tablet.
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        assertEquals("tablet", NativeAppInfo.getDeviceFamily(activity));
    }
}
