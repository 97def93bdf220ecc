package com.garbelix.sdk.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.storage.service.UploadListener;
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
import storage.upload.StorageServiceImpl;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private final List<String> events = new ArrayList<>();
    private final List<GPCException> failures = new ArrayList<>();
    private final UploadListener listener = new UploadListener() {
        @Override
        public void onStart() {
            events.add("start");
        }

        @Override
        public void onProgress(long currentByte, long totalByte) {
            events.add("progress");
        }

        @Override
        public void onSuceess(String downloadURL) {
            events.add(downloadURL);
        }

        @Override
        public void onFailure(GPCException exception) {
            failures.add(exception);
        }
    };

    private File video(col game) throws Exception {
        File file = new File(game.getCacheDir(), "clip.mp4");
        Files.write(file.toPath(), "frames".getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void uploadWithTheWebTokenAnswersTheFileUrl() throws Exception {
        col game = TestGame.start();
        PassportSignIn.useFacebookSession(game, "uploader@example.com");
        new StorageServiceImpl().upload(video(game).getPath(), "a1b2c3.mp4", "1051019902", 1700000000123L, listener);
        TestGame.idleUntil(() -> events.stream().anyMatch(e -> e.startsWith("http")) || !failures.isEmpty());

        assertEquals(List.of(), failures);
        assertEquals("start", events.get(0));
        String url = events.get(events.size() - 1);
        assertTrue(url, url.endsWith("/storage/cdn/a1b2c3.mp4"));
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals("frames".getBytes(StandardCharsets.UTF_8), in.readAllBytes());
        }
    }

    @Test
    public void shelfTimeUploadKeepsTheDaysAndARefusalIsWrapped() throws Exception {
        col game = TestGame.start();
        StorageServiceImpl service = new StorageServiceImpl();
        service.uploadWithTimeValidity(video(game).getPath(), "d4e5f6.mp4", "1051019902", 7, -1, listener);
        service.uploadWithTimeValidity(video(game).getPath(), "g7h8i9.mp4", "1051019902", 0, -1, listener);
        TestGame.idleUntil(() -> !failures.isEmpty() && events.stream().anyMatch(e -> e.startsWith("http")));

        assertEquals(Integer.valueOf(7), StorageRoutes.shelfDays.get("d4e5f6.mp4"));
        assertEquals("8000", failures.get(0).getCode());
        assertEquals(String.valueOf(StorageRoutes.BAD_SHELF_TIME), failures.get(0).getUnderlyingException().getCode());
    }
}
