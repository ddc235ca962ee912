/*
 * Robolectric tests that drive MainActivity end to end. launchAndAnswer starts the activity from
 * its launch intent, answers the storage request and replies to the consent screen with the given
 * result. The tests then idle the main looper and check the title, the output file and the
 * media-scan broadcast. With a refusal, they check instead that the activity finishes.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import app.record.ScreenCaptureConsent;
import app.record.ScreenRecorder;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshRecorder() {
        // Clears the singleton so getInstance builds a fresh recorder, because state would
        // otherwise carry over from the previous test.
        ScreenRecorder.instance = null;
    }

    /** Launches the app as its launcher does, grants the permission and answers the consent. */
    private ActivityController<MainActivity> launchAndAnswer(int resultCode, Intent data) {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.fxwff.yxh17");
        ActivityController<MainActivity> controller =
            Robolectric.buildActivity(MainActivity.class, launch).setup();
        ShadowActivity activity = shadowOf(controller.get());
        // This is the request made in onCreate; its code and permissions are passed back
        // unchanged.
        ShadowActivity.PermissionsRequest request = activity.getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Robolectric does not answer permission requests itself, so the grant is recorded and the
        // result delivered by hand.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller.get().onRequestPermissionsResult(request.requestCode,
            request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The next started activity is the consent screen; receiveResult sends resultCode and data
        // to onActivityResult.
        activity.receiveResult(activity.getNextStartedActivityForResult().intent, resultCode, data);
        return controller;
    }

    @Test
    public void recordsFromLaunchUntilClosed() {
        ActivityController<MainActivity> controller =
            launchAndAnswer(Activity.RESULT_OK, ScreenCaptureConsent.granted());
        // Idling 3.5 seconds lets progress ticks fire at 1, 2 and 3 seconds, so the title reads
        // "3" because a fourth tick is not reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals("3", controller.get().getTitle().toString());

        // Destroying stops the recorder, which reports the finish, and the title becomes the
        // output path.
        controller.pause().stop().destroy();
        String file = ScreenRecorder.getInstance().outputPath;
        assertTrue(file.endsWith(".mp4"));
        assertEquals(file, controller.get().getTitle().toString());
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals("file://" + file, scan.getDataString());
    }

    @Test
    public void refusedConsentFinishesWithoutRecording() {
        ActivityController<MainActivity> controller = launchAndAnswer(Activity.RESULT_CANCELED, null);
        assertTrue(controller.get().isFinishing());
        // A null recorder field shows that no MediaRecorder was ever prepared.
        assertNull(ScreenRecorder.getInstance().recorder);
    }
}
