package com.garbelix.sdk.jarvis.utils.log.adapter;

import com.garbelix.sdk.jarvis.utils.log.bean.JLogEntity;

/**
 * A destination of log entries.
 */
public interface JLogAdapter {
    void log(JLogEntity entity);
}
