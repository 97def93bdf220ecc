package com.garbelix.sdk.jarvis.utils.log.format;

import com.garbelix.sdk.jarvis.utils.log.bean.JLogEntity;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Turns a log entry into the text an adapter writes.
 */
public interface JLogFormat {
    String toFormatMessage(JLogEntity entity);

    default String getStackTraceString(Throwable e) {
        if (e == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
