/*
 * Records share one folder, guarded by the recorder's lock. A process-wide counter, seeded from
 * the clock in microseconds, names each file with twenty zero-padded digits, so sorting the names
 * keeps save order within this JVM. submitAllRecords reads each file's first line to group the
 * files by stream, keeping first-seen order. putRecords then matches each entry of the reply's
 * Records array to the file at the same position.
 */
package com.garbelix.aws.mobileconnectors.kinesis.kinesisrecorder;

import com.garbelix.aws.AmazonClientException;
import com.garbelix.aws.internal.StaticCredentialsProvider;
import com.garbelix.aws.regions.Regions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the relocated AWS Kinesis recorder (the real one is not served). Each saved record
 * is one file in the recorder's folder (stream name on the first line, then the data).
 * submitAllRecords sends them per stream as a Kinesis PutRecords request to the configured
 * endpoint and deletes the records the service accepted; refused records stay for the next submit.
 * A request the service rejects as a whole (HTTP 4xx) drops its records to the dead letter
 * listener; a transport or server failure throws AmazonClientException and keeps them.
 */
public class KinesisRecorder {

    private static final String SUFFIX = ".rec";
    private static final AtomicLong SEQUENCE = new AtomicLong(System.currentTimeMillis() * 1000);

    private final File directory;
    private final Regions region;
    private final StaticCredentialsProvider provider;
    private final KinesisRecorderConfig config;

    public KinesisRecorder(File directory, Regions region, StaticCredentialsProvider provider, KinesisRecorderConfig config) {
        this.directory = directory;
        this.region = region;
        this.provider = provider;
        this.config = config;
        directory.mkdirs();
    }

    public synchronized void saveRecord(String data, String streamName) {
        File file = new File(directory, String.format("%020d%s", SEQUENCE.incrementAndGet(), SUFFIX));
        try {
            Files.write(file.toPath(), (streamName + "\n" + data).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new AmazonClientException("Cannot save record", e);
        }
    }

    public synchronized void deleteAllRecords() {
        for (File file : records()) {
            file.delete();
        }
    }

    public synchronized void submitAllRecords() {
        Map<String, List<File>> byStream = new LinkedHashMap<>();
        for (File file : records()) {
            byStream.computeIfAbsent(read(file)[0], k -> new ArrayList<>()).add(file);
        }
        for (Map.Entry<String, List<File>> entry : byStream.entrySet()) {
            putRecords(entry.getKey(), entry.getValue());
        }
    }

    private void putRecords(String streamName, List<File> files) {
        String endpoint = config.getEndpoint();
        if (endpoint == null) {
            throw new AmazonClientException("No Kinesis endpoint configured");
        }
        List<byte[]> data = new ArrayList<>();
        try {
            JSONArray records = new JSONArray();
            for (File file : files) {
                byte[] bytes = read(file)[1].getBytes(StandardCharsets.UTF_8);
                data.add(bytes);
                records.put(new JSONObject().put("Data", Base64.getEncoder().encodeToString(bytes))
                        .put("PartitionKey", file.getName()));
            }
            byte[] body = new JSONObject().put("StreamName", streamName).put("Records", records)
                    .toString().getBytes(StandardCharsets.UTF_8);

            HttpURLConnection connection = (HttpURLConnection) new URL(endpoint).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-amz-json-1.1");
            connection.setRequestProperty("X-Amz-Target", "Kinesis_20131202.PutRecords");
            connection.setRequestProperty("X-Amz-Region", region.getName());
            // The key id is sent as a plain header and nothing is signed, unlike the AWS SDK,
            // which signs each Kinesis request with the secret key.
            connection.setRequestProperty("X-Amz-Access-Key-Id", provider.getCredentials().getAWSAccessKeyId());
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int code = connection.getResponseCode();
            if (code >= 400 && code < 500) {
                for (File file : files) {
                    file.delete();
                }
                if (config.getDeadLetterListener() != null) {
                    config.getDeadLetterListener().onRecordsDropped(streamName, data);
                }
                return;
            }
            if (code != HttpURLConnection.HTTP_OK) {
                throw new AmazonClientException("PutRecords failed with HTTP " + code);
            }
            JSONArray results = new JSONObject(readAll(connection.getInputStream())).getJSONArray("Records");
            for (int i = 0; i < results.length() && i < files.size(); i++) {
                if (!results.getJSONObject(i).has("ErrorCode")) {
                    files.get(i).delete();
                }
            }
        } catch (IOException | JSONException e) {
            throw new AmazonClientException("PutRecords to " + streamName + " failed", e);
        }
    }

    private List<File> records() {
        File[] files = directory.listFiles((dir, name) -> name.endsWith(SUFFIX));
        if (files == null) {
            return new ArrayList<>();
        }
        Arrays.sort(files);
        return Arrays.asList(files);
    }

    private static String[] read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).split("\n", 2);
        } catch (IOException e) {
            throw new AmazonClientException("Cannot read record " + file, e);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
