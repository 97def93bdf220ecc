package com.garbelix.sdk.utils.common;

/**
 * Resolves a service path against its base URL; an absolute URL stays as it is.
 */
public class GPCServiceURLBuilder {
    private final String baseURL;

    public GPCServiceURLBuilder(String baseURL) {
        this.baseURL = baseURL == null ? "" : baseURL;
    }

    /** "http://host/" and "/a/b" give "http://host/a/b". */
    public String build(String path) {
        if (path == null || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        String base = baseURL.endsWith("/") ? baseURL.substring(0, baseURL.length() - 1) : baseURL;
        return base + (path.startsWith("/") ? path : "/" + path);
    }
}
