package com.garbelix.sdk.jarvis.utils.log.filter;

import com.garbelix.sdk.jarvis.utils.log.bean.JLogEntity;

/**
 * Decides which entries an adapter writes.
 */
public interface JLogFilter {
    boolean isLoggable(JLogEntity entity);
}
