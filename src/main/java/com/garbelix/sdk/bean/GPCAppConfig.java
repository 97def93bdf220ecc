/*
 * Mutable Serializable bean for one config document: getters and setters over eight fields with no
 * checks, so any field may stay null, and localConfig false, until set.
 */
package com.garbelix.sdk.bean;

import java.io.Serializable;

/**
 * A named config document of the app config service: its identity and its raw content.
 */
public class GPCAppConfig implements Serializable {
    /**
     * An explicit serialVersionUID keeps Java serialization from computing one from the class
     * shape.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * Kept as a string; no date parsing happens here.
     */
    private String updateAt;
    private String protocolNumber;
    private String source;
    /**
     * Holds the document content unparsed; the bean does not interpret it.
     */
    private String rawString;
    private String clientIP;
    private String node;
    /**
     * Defaults to false, so a bean reads as coming from the service unless setLocalConfig(true) is
     * called.
     */
    private boolean localConfig;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }

    public String getProtocolNumber() {
        return protocolNumber;
    }

    public void setProtocolNumber(String protocolNumber) {
        this.protocolNumber = protocolNumber;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getRawString() {
        return rawString;
    }

    public void setRawString(String rawString) {
        this.rawString = rawString;
    }

    public String getClientIP() {
        return clientIP;
    }

    public void setClientIP(String clientIP) {
        this.clientIP = clientIP;
    }

    public String getNode() {
        return node;
    }

    public void setNode(String node) {
        this.node = node;
    }

    /** True when the config comes from the local backup rather than the service. */
    public boolean isLocalConfig() {
        return localConfig;
    }

    public void setLocalConfig(boolean localConfig) {
        this.localConfig = localConfig;
    }
}
