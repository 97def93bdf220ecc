/*
 * Immutable version name and build code. The general name is the name alone, and the user-agent
 * form joins both with a dot.
 */
package com.garbelix.sdk;

public class GPCVersion {
    private final String name;
    private final int code;

    public GPCVersion(String name, int code) {
        this.name = name;
        this.code = code;
    }

    public String getGeneralName() {
        return name;
    }

    /**
     * Name and build code, e.g. "v2.21.0.79".
     */
    public String getUserAgentCommentVersionName() {
        return name + "." + code;
    }
}
