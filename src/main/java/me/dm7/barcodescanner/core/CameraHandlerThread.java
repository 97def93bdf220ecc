/*
 * Opens a camera off the main thread: startCamera posts the open for the given id to this
 * HandlerThread's looper, then posts the camera, wrapped with its id, back to the main looper so
 * the scanner view can set up its preview.
 */
package me.dm7.barcodescanner.core;

import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class CameraHandlerThread extends HandlerThread {
    private static final String THREAD_NAME = "CameraHandlerThread";
    private BarcodeScannerView scannerView;

    public CameraHandlerThread(BarcodeScannerView scannerView) {
        super(THREAD_NAME);
        this.scannerView = scannerView;
        // Starting here lets getLooper in startCamera return this thread's looper instead of null.
        this.start();
    }

    public static BarcodeScannerView getScannerView(CameraHandlerThread thread) {
        return thread.scannerView;
    }

    public void startCamera(final int cameraId) {
        Handler localHandler = new Handler(this.getLooper());
        localHandler.post(new Runnable() {
            @Override
            public void run() {
                final Camera camera = CameraUtils.getCameraInstance(cameraId);
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        scannerView.setupCameraPreview(CameraWrapper.getWrapper(camera, cameraId));
                    }
                });
            }
        });
    }
}
