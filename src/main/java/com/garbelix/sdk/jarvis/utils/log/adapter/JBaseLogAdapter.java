/*
 * Shared base for adapters: log applies the optional filter, and subclasses write in
 * logAfterFilter, using getLogMessage to turn the entry into text with the format given at
 * construction.
 */
package com.garbelix.sdk.jarvis.utils.log.adapter;

import com.garbelix.sdk.jarvis.utils.log.bean.JLogEntity;
import com.garbelix.sdk.jarvis.utils.log.filter.JLogFilter;
import com.garbelix.sdk.jarvis.utils.log.format.JLogFormat;

/**
 * Passes the entries its filter lets through (all, without a filter) to logAfterFilter.
 */
public abstract class JBaseLogAdapter implements JLogAdapter {
    private final JLogFormat logFormat;
    private JLogFilter filter;

    public JBaseLogAdapter(JLogFormat logFormat) {
        this.logFormat = logFormat;
    }

    public JLogFilter getFilter() {
        return filter;
    }

    public void setFilter(JLogFilter filter) {
        this.filter = filter;
    }

    @Override
    public void log(JLogEntity entity) {
        // A null filter lets every entry pass, so setFilter(null) turns filtering off again.
        if (filter == null || filter.isLoggable(entity)) {
            logAfterFilter(entity);
        }
    }

    protected abstract void logAfterFilter(JLogEntity entity);

    protected String getLogMessage(JLogEntity entity) {
        return logFormat.toFormatMessage(entity);
    }
}
