/*
 * Checks that CameraHandlerThread.startCamera(0) ends with setupCameraPreview running on the main
 * looper's thread, with a wrapper that holds an opened camera whose id is 0.
 */
package me.dm7.barcodescanner.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.syvitia.android.clashoflords2it.TestGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraHandlerThreadTest {

    @Test
    public void cameraOpensInBackgroundAndPreviewIsSetUpOnMainThread() {
        // One-element arrays let the anonymous subclass hand its results back to the test, because
        // captured locals must be final.
        final CameraWrapper[] preview = new CameraWrapper[1];
        final Thread[] previewThread = new Thread[1];
        BarcodeScannerView scannerView = new BarcodeScannerView(TestGame.start()) {
            @Override
            public void setupCameraPreview(CameraWrapper cameraWrapper) {
                preview[0] = cameraWrapper;
                previewThread[0] = Thread.currentThread();
            }
        };

        new CameraHandlerThread(scannerView).startCamera(0);
        // The callback may arrive after startCamera returns, so the test idles TestGame until a
        // thread has been recorded; asserting at once could find nulls.
        TestGame.idleUntil(() -> previewThread[0] != null);

        assertSame(Looper.getMainLooper().getThread(), previewThread[0]);
        assertNotNull(preview[0].mCamera);
        assertEquals(0, preview[0].mCameraId);
    }
}
