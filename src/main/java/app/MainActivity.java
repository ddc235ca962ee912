/*
 * Asks for storage permission on create, then asks for the system screen-capture consent once any
 * permission answer arrives. An OK consent becomes a MediaProjection, which is handed to the
 * shared ScreenRecorder together with a callback that updates the title, and then the recorder
 * starts. A refusal finishes the activity. The title shows "Recording", then the elapsed seconds,
 * then the output path or the error text.
 */
package app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import app.record.ScreenRecorder;

/** 启动页: 申请存储权限和录屏授权, 然后开始录屏, 标题显示录制状态. */
public class MainActivity extends Activity {

    /**
     * Only REQUEST_CAPTURE is checked when results come back; the permission answer is acted on
     * whatever its code.
     */
    private static final int REQUEST_PERMISSION = 1;
    private static final int REQUEST_CAPTURE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        MediaProjectionManager manager = getSystemService(MediaProjectionManager.class);
        startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        if (resultCode != RESULT_OK) {
            // Refused consent finishes the activity before the recorder is given anything, so no
            // recorder gets prepared.
            finish();
            return;
        }
        ScreenRecorder recorder = ScreenRecorder.getInstance();
        MediaProjection projection =
            getSystemService(MediaProjectionManager.class).getMediaProjection(resultCode, data);
        // Android 14 and later refuse a virtual display unless a callback is registered first.
        projection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                recorder.stop();
            }
        }, null);
        // The projection and the callback must both be set before start, because start with no
        // projection does nothing.
        recorder.setProjection(projection);
        recorder.setCallback(new ScreenRecorder.RecorderCallback() {
            @Override
            public void onStart() {
                setTitle("Recording");
            }

            @Override
            public void onError(Throwable throwable) {
                // null means the recording finished and the file is written.
                setTitle(throwable == null ? recorder.outputPath : throwable.toString());
            }

            @Override
            public void onProgress(long elapsedSeconds) {
                // After 3.5 seconds of recording the title reads "3".
                setTitle(String.valueOf(elapsedSeconds));
            }
        });
        recorder.start();
    }

    @Override
    protected void onDestroy() {
        // Stopping reports the finish through onError(null), so the title becomes the output path.
        ScreenRecorder.getInstance().stop();
        super.onDestroy();
    }
}
