/*
 * Checks what PelmeLixUnityActivity and UnitySupport send to the game, read back from the log
 * lines under the "UnityPlayer" tag, each shaped as object.method(message). Push extras, deep
 * links, permission results, Leanplum message events and URL opening are each driven from the
 * Android side. The static object name is reset before each test, so the game always starts out
 * not ready.
 */
package com.pelmelix.android;

import android.content.Intent;
import android.net.Uri;

import com.leanplum.Leanplum;
import com.leanplum.models.MessageArchiveData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {

    /** What the game received, as the Unity stand-in logs it. */
    private static List<String> received() {
        return ShadowLog.getLogsForTag("UnityPlayer").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Before
    public void gameNotUpYet() throws Exception {
        // sdkObjectName is private and static, so it is set back to null by reflection to keep one
        // test's ready state out of the next.
        Field sdkObjectName = UnitySupport.class.getDeclaredField("sdkObjectName");
        sdkObjectName.setAccessible(true);
        sdkObjectName.set(null, null);
    }

    @Test
    public void pushExtrasReachTheGameUnlessProfileOrDirectLink() {
        ActivityController<PelmeLixUnityActivity> controller = AppTest.launch();
        // The extras go on the launch intent before setup so the first onCreate sees them; the int
        // 3 reaches the game as the string "3".
        controller.getIntent().putExtra("title", "Hi").putExtra("count", 3);
        controller.setup();
        controller.newIntent(new Intent().putExtra("message", "Yo"));
        // An intent with a profile extra sends nothing, even when it has a title.
        controller.newIntent(new Intent().putExtra("profile", "p").putExtra("title", "x"));
        // A view intent counts as a direct link, so its title is not sent; with the game not up,
        // the link itself waits and is not sent either.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.adj.st/x")).putExtra("title", "x"));
        // The null prefix shows that push messages go out before the game has named its object.
        assertEquals(Arrays.asList("null.OnPushOpened({\"count\":\"3\",\"title\":\"Hi\"})",
                "null.OnPushOpened({\"message\":\"Yo\"})"), received());
    }

    @Test
    public void deepLinkWaitsForTheGameThenGoesWithItsSource() {
        ActivityController<PelmeLixUnityActivity> controller = AppTest.launch();
        controller.getIntent().setData(Uri.parse("https://example.com/a|b"));
        controller.setup();
        assertTrue(received().isEmpty());

        UnitySupport.setSdkObjectName("Sdk");
        // The name is set twice, yet the waiting link is sent only once.
        UnitySupport.setSdkObjectName("Sdk");
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.adj.st/x")));
        // JSONObject writes '/' as "\/". The launch link keeps its '|' and has source internal,
        // while the later view intent has source direct.
        assertEquals(Arrays.asList("Sdk.OnDeepLink({\"link\":\"https:\\/\\/example.com\\/a|b\",\"source\":\"internal\"})",
                "Sdk.OnDeepLink({\"link\":\"https:\\/\\/app.adj.st\\/x\",\"source\":\"direct\"})"), received());
    }

    @Test
    public void permissionResultsFor999GoToTheGame() {
        PelmeLixUnityActivity activity = AppTest.launch().setup().get();
        activity.onRequestPermissionsResult(1, new String[] {"A"}, new int[] {0});
        // Only request code 999 is forwarded: each permission becomes one JSON object, the objects
        // are joined with '|', and RawStatus is 0 for granted and -1 for denied, as in
        // PackageManager.
        activity.onRequestPermissionsResult(999, new String[] {"A", "B"}, new int[] {0, -1});
        assertEquals(Arrays.asList("null.TPAndroidPermissionCallback("
                + "{\"Permission\":\"A\",\"RawStatus\":0}|{\"Permission\":\"B\",\"RawStatus\":-1})"), received());
    }

    @Test
    public void inAppMessagesReachTheGameAndOpenTheirLinks() {
        PelmeLixUnityActivity activity = AppTest.launch().setup().get();
        List<String> messages = new ArrayList<>();
        PelmeLixUnityActivity.subscribeToAppMessages((id, body, recipient, time) ->
                messages.add(id + "," + body + "," + recipient + "," + time));

        // A null body arrives as an empty string, and 5500 ms arrives as 5 seconds.
        Leanplum.showMessage(new MessageArchiveData("m1", null, "u1", new Date(5500)));
        assertEquals(Arrays.asList("m1,,u1,5"), messages);
        Leanplum.closeMessage();
        assertEquals(Arrays.asList("null.MessageClosed()"), received());

        assertFalse(Leanplum.tapEmbeddedUrl("https://example.com"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(Leanplum.tapEmbeddedUrl("openurl://https%3A%2F%2Fexample.com%2Fa%3Fb%3D1"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/a?b=1", view.getDataString());
    }

    @Test
    public void openUrlFromUnityViewsTheUrl() {
        PelmeLixUnityActivity activity = AppTest.launch().setup().get();
        PelmeLixUnityActivity.openURLFromUnity("https://example.com/news");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/news", view.getDataString());
    }
}
