/*
 * Turns a screen-capture consent into a recording. onStartCommand obtains the MediaProjection,
 * prepares a MediaRecorder sized to the display and mirrors the screen into the recorder's surface
 * through a VirtualDisplay. onDestroy stops and releases all three. These fields are shared by the
 * two callbacks, so onDestroy relies on onStartCommand having run first.
 */
package com.obmevio.android.record.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Environment;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;

import com.obmevio.android.WGSDK;

import java.io.File;
import java.io.IOException;

/**
 * Records the screen into Movies/ through the MediaProjection whose consent result the start Intent carries;
 * the recording ends when the service is stopped.
 */
public class ScreenRecordService extends Service {

    private MediaProjection projection;
    private MediaRecorder recorder;
    private VirtualDisplay virtualDisplay;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // The start Intent itself is handed over as the consent result data, so it must be the
        // Intent that the consent activity returned, extras included.
        projection = manager.getMediaProjection(Activity.RESULT_OK, intent);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        folder.mkdirs();
        // The millisecond timestamp keeps successive recordings from overwriting each other.
        File file = new File(folder, "record_" + System.currentTimeMillis() + ".mp4");

        recorder = new MediaRecorder();
        // MediaRecorder needs the source before the output format, and the encoder, size, rate and
        // bit rate after it; other orders throw IllegalStateException.
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(intent.getIntExtra("EXTRA_VIDEO_FORMAT", MediaRecorder.OutputFormat.DEFAULT));
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setVideoSize(metrics.widthPixels, metrics.heightPixels);
        recorder.setVideoFrameRate(30);
        recorder.setVideoEncodingBitRate(6000000);
        recorder.setOutputFile(file.getPath());
        try {
            recorder.prepare();
        } catch (IOException e) {
            Log.e(WGSDK.TAG, "Screen recording: prepare failed", e);
            stopSelf();
            return START_NOT_STICKY;
        }
        // The virtual display is created only after prepare(), because getSurface() has no input
        // surface before then.
        virtualDisplay = projection.createVirtualDisplay("ScreenRecord", metrics.widthPixels, metrics.heightPixels,
                metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
        recorder.start();
        Log.d(WGSDK.TAG, "Screen recording to " + file.getPath());
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // stop() throws a RuntimeException when the recorder never started, as after a failed
        // prepare, or when it got no frames; catching it lets release still run.
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            Log.e(WGSDK.TAG, "Screen recording: stop failed", e);
        }
        recorder.release();
        if (virtualDisplay != null) {
            virtualDisplay.release();
        }
        projection.stop();
        super.onDestroy();
    }
}
