/*
 * Records the device screen to an MP4 file through a MediaProjection, a VirtualDisplay that
 * mirrors onto a MediaRecorder surface, and a main-thread handler that counts elapsed seconds.
 * Callers set the projection, may call configure, then call start, which prepares the recorder,
 * creates the display on its surface and begins recording. stop, or a recorder limit or error
 * event, ends recording and releases both objects. Progress and failures go to the optional
 * RecorderCallback.
 */
package app.record;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.OooOo_2;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;

import util.PermissionUtils;
import util.StorageUtils;

public class ScreenRecorder {

    public static final int STATE_STARTED = 1;
    public static final int STATE_READY = 2;
    public static final int STATE_STOPPING = 3;

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    public static volatile ScreenRecorder instance;
    public MediaProjection projection;
    public VirtualDisplay virtualDisplay;
    public MediaRecorder recorder;
    public String outputPath = "";
    public int width = 1080;
    public int height = 1920;
    /**
     * 2097152 bits per second, that is 2 × 1024 × 1024.
     */
    public int bitRate = 2097152;
    public boolean landscape;
    public boolean recording = false;
    public final int MSG_START = 1;
    public final int MSG_TICK = 2;
    public RecorderCallback callback;
    public String fileName = "";
    public int elapsedSeconds = 0;
    /**
     * Apart from getQuality, this only appears as the _qualityN suffix in the output file name.
     */
    public int quality = 1;

    public static ScreenRecorder getInstance() {
        if (instance == null) {
            synchronized (ScreenRecorder.class) {
                if (instance == null) {
                    instance = new ScreenRecorder();
                }
            }
        }
        return instance;
    }

    public ScreenRecorder() {
    }

    /** 创建屏幕录制虚拟显示. */
    public void createVirtualDisplay() {
        try {
            // The recorder must be prepared first, because its surface is only valid after
            // prepare; the display mirrors the screen at the configured size with density 1.
            virtualDisplay = projection.createVirtualDisplay("VirtualScreen", width, height,
                1, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(),
                null, null);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Only unknown and server-died errors stop recording; other error codes are ignored.
     */
    private void onRecorderError(MediaRecorder mediaRecorder, int errorType, int extra) {
        if (errorType == MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN ||
            errorType == MediaRecorder.MEDIA_ERROR_SERVER_DIED) {
            stop();
        }
    }

    /** Recorder事件. */
    private void onRecorderInfo(MediaRecorder mediaRecorder, int infoType, int extra) {
        // Reaching the 60 second or 100 MiB limit set in prepareRecorder ends the recording.
        if (infoType == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED ||
            infoType == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
            stop();
        }
    }

    public int getQuality() {
        return quality;
    }


    public void setCallback(RecorderCallback recorderCallback) {
        callback = recorderCallback;
    }

    public void configure(boolean landscapeMode, int videoWidth, int videoHeight, int videoQuality,
                          int videoBitRate) {
        landscape = landscapeMode;
        // A zero argument keeps the current value, so configure(true, 0, 0, 0, 0) only turns on
        // landscape and keeps 1080 by 1920, quality 1 and the default bit rate.
        if (videoQuality != 0) {
            quality = videoQuality;
        }
        if (videoWidth != 0) {
            this.width = videoWidth;
        }
        if (videoHeight != 0) {
            this.height = videoHeight;
        }
        if (videoBitRate != 0) {
            this.bitRate = videoBitRate;
        }
    }

    public void start() {
        // Without a projection there is nothing to capture, and a second start during recording is
        // ignored.
        if (projection == null || recording) {
            return;
        }
        // prepareRecorder reports its own failures through the callback, so start just returns
        // here.
        if (!prepareRecorder()) {
            return;
        }
        try {
            createVirtualDisplay();
            recorder.start();
            recording = true;
            if (callback != null) {
                callback.onStart();
            }
            if (handler != null) {
                handler.sendEmptyMessage(MSG_START);
            }
        } catch (Exception e) {
            e.printStackTrace();
            recording = false;
            if (virtualDisplay != null) {
                virtualDisplay.release();
            }
            recorder.release();
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    public void setProjection(MediaProjection projection) {
        this.projection = projection;
    }

    public void stop() {
        if (!recording) {
            return;
        }
        // Cleared before the recorder stops, so an info or error event that arrives during
        // teardown returns early instead of stopping a second time.
        recording = false;
        try {
            recorder.stop();
            recorder.reset();
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(e);
            }
            return;
        } finally {
            // Runs on both the success and the exception path, so the display and recorder are
            // released once stop gets past the recording check.
            virtualDisplay.release();
            recorder.release();
        }
        if (callback != null) {
            callback.onError(null);
            //刷新媒体库
            Context context = OooOo_2.OooO00o();
            // Asks the media scanner to index the new file; this happens only when a callback is
            // set.
            context.sendBroadcast(
                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + getOutputDir() + fileName)));
        }
    }


    public String getOutputDir() {
        // Returns the video folder under the storage root and creates it if needed, or returns
        // null when write permission is missing or the folder cannot be created.
        if (PermissionUtils.isGranted(OooOo_2.OooO00o(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            String dir = StorageUtils.getRootPath() + "/com.fxwff.yxh17/video/";
            File file = new File(dir);
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    return null;
                }
            }
            return dir;
        } else {
            return null;
        }
    }

    public boolean prepareRecorder() {
        // Each odd dimension is rounded down to an even number for H.264 encoding, so 1081 by 1921
        // becomes 1080 by 1920.
        if (width % 2 == 1) {
            width -= 1;
        }
        if (height % 2 == 1) {
            height -= 1;
        }
        // In landscape the longer side becomes the width, so 1080 by 1920 turns into 1920 by 1080.
        if (landscape && width < height) {
            int temp = width;
            width = height;
            height = temp;
        }
        recorder = new MediaRecorder();
        recorder.setOnInfoListener((mediaRecorder, infoType, extra) -> onRecorderInfo(mediaRecorder, infoType, extra));
        recorder.setOnErrorListener((mediaRecorder, errorType, extra) -> onRecorderError(mediaRecorder, errorType, extra));
        // MediaRecorder needs this order: the source first, then the output format, then the file
        // and encoder settings, then prepare.
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        // The file name is the current time as yyyyMMdd-HHmmss, followed by _quality1.mp4 at the
        // default quality.
        fileName = new SimpleDateFormat("yyyyMMdd-HHmmss").format(System.currentTimeMillis()) + "_quality" + quality + ".mp4";
        String outputDir = getOutputDir();
        outputPath = outputDir + fileName;
        recorder.setOutputFile(outputPath);
        recorder.setVideoSize(width, height);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setVideoEncodingBitRate(bitRate);
        recorder.setVideoFrameRate(18);
        recorder.setMaxDuration(60 * 1000);
        recorder.setMaxFileSize(100 * 1024 * 1024); // 100M的上限，超出停止录屏
        try {
            // The folder check sits inside the try, so a missing folder is handled like a prepare
            // failure: the recorder is released, the callback is told and false is returned.
            if (outputDir == null) {
                throw new IOException("No writable output directory");
            }
            recorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            recorder.release();
            if (callback != null) {
                callback.onError(e);
            }
            return false;
        }
        return true;
    }

    public interface RecorderCallback {

        void onStart();

        void onError(Throwable throwable);

        void onProgress(long elapsedSeconds);
    }

    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_START:
                    // A start message resets the counter and schedules the first tick one second
                    // later.
                    elapsedSeconds = 0;
                    handler.sendEmptyMessageDelayed(MSG_TICK, 1000);
                    break;
                case MSG_TICK:
                    // Each tick reports 1, 2, 3 and so on, then schedules the next; once recording
                    // is false or no callback is set, the chain ends.
                    if (recording && callback != null) {
                        callback.onProgress(elapsedSeconds += 1);
                        handler.sendEmptyMessageDelayed(MSG_TICK, 1000);
                    }
                    break;

            }
        }
    };
}
