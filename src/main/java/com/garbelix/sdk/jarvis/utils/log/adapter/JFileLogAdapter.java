package com.garbelix.sdk.jarvis.utils.log.adapter;

import com.garbelix.sdk.jarvis.utils.log.bean.JLogEntity;
import com.garbelix.sdk.jarvis.utils.log.format.JLogFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Appends each entry, one line per entry, to a file per day ("yyyy-MM-dd.log") in a folder.
 */
public class JFileLogAdapter extends JBaseLogAdapter {
    private final File dir;

    public JFileLogAdapter(JLogFormat logFormat, String dir) {
        super(logFormat);
        this.dir = new File(dir);
    }

    @Override
    protected synchronized void logAfterFilter(JLogEntity entity) {
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(entity.getDate());
        dir.mkdirs();
        try (Writer out = new OutputStreamWriter(new FileOutputStream(new File(dir, day + ".log"), true), StandardCharsets.UTF_8)) {
            out.write(getLogMessage(entity));
            out.write('\n');
        } catch (IOException ignored) {
            // A log line that can't be written is dropped; logging must not fail the caller.
        }
    }
}
