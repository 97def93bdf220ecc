/*
 * Runs the CDN uploader against the test backend routes under Robolectric. Each test starts the
 * game, writes a small video into its cache folder, and passes it to the uploader together with
 * one shared listener. The listener records start, progress and the returned download URL in
 * events, and any errors in failures. url() runs the main looper until a URL or a failure arrives.
 * The tests then check the stored bytes, the shelf days the backend recorded, and the error codes
 * with their nested causes.
 */
package com.garbelix.sdk.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.storage.bean.GPCStorageShelfTime;
import com.garbelix.sdk.storage.bean.GPCStorageUpload;
import com.garbelix.sdk.storage.listener.GPCCDNUploaderListener;
import com.syvitia.android.clashoflords2it.PassportSignIn;
import com.syvitia.android.clashoflords2it.TestGame;
import com.syvitia.android.clashoflords2it.col;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.StorageRoutes;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    /**
     * Callbacks in arrival order: "start", then "progress" for each report, then the download URL.
     * url() returns the last entry, so it relies on the URL being last once its wait ends.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Only onFailure adds here. url() requires this list to stay empty, and
     * failuresCarryTheUploadCodes reads it by index in call order.
     */
    private final List<GPCException> failures = new ArrayList<>();
    private final GPCCDNUploaderListener listener = new GPCCDNUploaderListener() {
        @Override
        public void onStart() {
            events.add("start");
        }

        @Override
        public void onProgress(long currentByte, long totalByte) {
            events.add("progress");
        }

        @Override
        public void onSuccess(String downloadURL) {
            events.add(downloadURL);
        }

        @Override
        public void onFailure(GPCException exception) {
            failures.add(exception);
        }
    };

    /**
     * Writes the UTF-8 bytes of "frames" to clip.mp4 in the game's cache dir, replacing any
     * earlier copy, and returns its path. The first test reads these same bytes back from the URL.
     */
    private String video(col game) throws Exception {
        File file = new File(game.getCacheDir(), "clip.mp4");
        Files.write(file.toPath(), "frames".getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    private String url() {
        // Waits until some callback starts with "http" or any failure is recorded. If a failure
        // arrived, the next assertion fails and shows the failure list.
        TestGame.idleUntil(() -> events.stream().anyMatch(e -> e.startsWith("http")) || !failures.isEmpty());
        assertEquals(List.of(), failures);
        return events.get(events.size() - 1);
    }

    @Test
    public void uploadAnswersTheUrlOfTheStoredFile() throws Exception {
        col game = TestGame.start();
        // A signed-in session is set up before uploading through the main stub's storage; the
        // other tests in this file upload without signing in.
        PassportSignIn.useFacebookSession(game, "uploader@example.com");
        col.m_mainStub.getInstanceStub().getStorage().getCDNUploader().upload(video(game), listener);

        String url = url();
        assertEquals("start", events.get(0));
        // The URL is also the assertion message, so a failed suffix check prints the whole URL.
        assertTrue(url, url.endsWith(".mp4"));
        // Opening the returned URL fetches the stored object, whose bytes must equal those that
        // video() wrote.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals("frames".getBytes(StandardCharsets.UTF_8), in.readAllBytes());
        }
    }

    @Test
    public void preparedShelfTimeUploadKeepsTheDays() throws Exception {
        col game = TestGame.start();
        // This uploader comes from a new GPCStorage rather than the main stub. Splitting the
        // upload into prepare and perform makes its unique name known before sending.
        GPCCDNUploader uploader = new GPCStorage().getCDNUploader();
        GPCStorageUpload upload = uploader.prepare(video(game), new GPCStorageShelfTime(7));
        uploader.perform(upload, listener);

        // The unique name from prepare must end the URL and also key the shelf days recorded by
        // StorageRoutes, so the 7 passed in comes back as 7.
        assertTrue(url().endsWith("/" + upload.getUniqueName()));
        assertEquals(Integer.valueOf(7), StorageRoutes.shelfDays.get(upload.getUniqueName()));
    }

    @Test
    public void failuresCarryTheUploadCodes() throws Exception {
        col game = TestGame.start();
        GPCCDNUploader uploader = new GPCStorage().getCDNUploader();
        // Three uploads share one listener: a missing file with no shelf time, a missing file with
        // 7 days, and a real file with 0 days. The codes below match them in that order.
        uploader.upload(new File(game.getCacheDir(), "missing.mp4").getPath(), listener);
        uploader.upload(new File(game.getCacheDir(), "missing.mp4").getPath(), new GPCStorageShelfTime(7), listener);
        uploader.upload(video(game), new GPCStorageShelfTime(0), listener);
        TestGame.idleUntil(() -> failures.size() == 3);

        // Each index of failures is compared with the same index here, so the order of the three
        // calls above matters.
        String[] codes = {"400206", "400106", "400101"};
        for (int i = 0; i < codes.length; i++) {
            assertEquals(codes[i], failures.get(i).getCode());
        }
        // The first failure has no cause. The third wraps a refusal with code 8000, whose own
        // cause carries StorageRoutes.BAD_SHELF_TIME as a string.
        assertNull(failures.get(0).getUnderlyingException());
        GPCException refusal = failures.get(2).getUnderlyingException();
        assertEquals("8000", refusal.getCode());
        assertEquals(String.valueOf(StorageRoutes.BAD_SHELF_TIME), refusal.getUnderlyingException().getCode());
    }
}
