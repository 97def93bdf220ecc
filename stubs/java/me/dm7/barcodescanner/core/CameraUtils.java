// Stand-in for the barcode scanner library's camera helper (the library ships only as an AAR):
// opens the camera, or answers null when it cannot be opened.
package me.dm7.barcodescanner.core;

import android.hardware.Camera;

public class CameraUtils {
    public static Camera getCameraInstance(int cameraId) {
        try {
            return Camera.open(cameraId);
        } catch (Exception e) {
            return null;
        }
    }
}
