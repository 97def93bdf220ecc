// Stand-in for the barcode scanner library's camera holder (the library ships only as an AAR):
// an opened camera with its id; no wrapper for a camera that did not open.
package me.dm7.barcodescanner.core;

import android.hardware.Camera;

public class CameraWrapper {
    public final Camera mCamera;
    public final int mCameraId;

    private CameraWrapper(Camera camera, int cameraId) {
        mCamera = camera;
        mCameraId = cameraId;
    }

    public static CameraWrapper getWrapper(Camera camera, int cameraId) {
        return camera == null ? null : new CameraWrapper(camera, cameraId);
    }
}
