// Stand-in for the barcode scanner library's camera view (the library ships only as an AAR):
// it takes the camera for its preview and draws nothing.
package me.dm7.barcodescanner.core;

import android.content.Context;
import android.widget.FrameLayout;

public class BarcodeScannerView extends FrameLayout {
    public BarcodeScannerView(Context context) {
        super(context);
    }

    public void setupCameraPreview(CameraWrapper cameraWrapper) {
    }
}
