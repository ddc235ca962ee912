/*
 * Tests a fresh ScreenRecorder directly, not the singleton. They cover default and landscape
 * settings, an output directory that needs the storage permission, start without a projection, one
 * progress tick per second until the maximum duration ends the recording, and a failed start.
 * listen logs each callback into events: "start", each elapsed second as a Long, "finished" for
 * onError(null), or the Throwable itself. Progress is driven by idling the main looper, and the
 * end by firing the recorder's info listener.
 */
package app.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaRecorder;
import android.media.projection.MediaProjectionManager;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenRecorderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A plain instance keeps state out of getInstance and apart from other tests.
     */
    private final ScreenRecorder recorder = new ScreenRecorder();
    private final List<Object> events = new ArrayList<>();

    /**
     * Expected directory: external storage root, then the package name, then "video/".
     */
    private final String videoDir =
        Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.fxwff.yxh17/video/";

    private void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void listen() {
        recorder.setCallback(new ScreenRecorder.RecorderCallback() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onError(Throwable throwable) {
                // A null throwable means a normal end, so it is logged as "finished" to tell it
                // apart from a failure.
                events.add(throwable == null ? "finished" : throwable);
            }

            @Override
            public void onProgress(long elapsedSeconds) {
                events.add(elapsedSeconds);
            }
        });
    }

    @Test
    public void settingsRoundAndTurnForLandscape() {
        grantStorage();
        // Zeros select the defaults: 1080 by 1920, 2097152 bit/s (2 × 1024 × 1024) and quality 1.
        recorder.configure(false, 0, 0, 0, 0);
        assertEquals(1080, recorder.width);
        assertEquals(1920, recorder.height);
        assertEquals(2097152, recorder.bitRate);
        assertEquals(1, recorder.getQuality());

        // The odd sizes round down (721 to 720, 1281 to 1280), and landscape swaps them, giving a
        // 1280 by 720 video; the maximum duration is 60 seconds.
        recorder.configure(true, 721, 1281, 3, 4000000);
        recorder.prepareRecorder();
        ShadowMediaRecorder shadow = shadowOf(recorder.recorder);
        assertEquals(1280, shadow.getVideoWidth());
        assertEquals(720, shadow.getVideoHeight());
        assertEquals(4000000, shadow.getVideoEncodingBitRate());
        assertEquals(60 * 1000, shadow.getMaxDuration());
        // Dots in the path are escaped for the regex; the file name is eight digits, a dash, six
        // digits, then "_quality" and the quality level.
        assertTrue(shadow.getOutputPath(),
            shadow.getOutputPath().matches(videoDir.replace(".", "\\.") + "\\d{8}-\\d{6}_quality3\\.mp4"));
    }

    @Test
    public void outputDirNeedsStoragePermission() {
        // Without the storage permission there is no output directory; once it is granted, the
        // directory exists on disk.
        assertNull(recorder.getOutputDir());
        grantStorage();
        assertEquals(videoDir, recorder.getOutputDir());
        assertTrue(new File(videoDir).isDirectory());
    }

    @Test
    public void startWithoutProjectionDoesNothing() {
        listen();
        // With no projection set, start builds no MediaRecorder and fires no callback.
        recorder.start();
        assertNull(recorder.recorder);
        assertFalse(recorder.recording);
        assertTrue(events.isEmpty());
    }

    @Test
    public void recordsEachSecondUntilMaxDurationThenScansTheFile() {
        grantStorage();
        recorder.setProjection(ScreenCaptureConsent.projection(app));
        listen();
        recorder.start();
        assertTrue(recorder.recording);
        // Three seconds of idling give "start" and then ticks 1, 2 and 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(List.of("start", 1L, 2L, 3L), events);

        // Firing the max-duration info by hand ends the recording: the MediaRecorder is released,
        // the finish is reported and a scan broadcast for the file is sent.
        shadowOf(recorder.recorder).getInfoListener().onInfo(recorder.recorder,
            MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        assertFalse(recorder.recording);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder.recorder).getState());
        assertEquals("finished", events.get(events.size() - 1));
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals("file://" + recorder.outputPath, scan.getDataString());
    }

    @Test
    public void aFailedStartIsReportedAndScansNothing() {
        grantStorage();
        // Without a registered callback no virtual display is made, so starting fails.
        recorder.setProjection(app.getSystemService(MediaProjectionManager.class)
            .getMediaProjection(Activity.RESULT_OK, ScreenCaptureConsent.granted()));
        listen();
        recorder.start();
        recorder.stop();
        assertFalse(recorder.recording);
        assertTrue(events.get(events.size() - 1) instanceof Exception);
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }
}
