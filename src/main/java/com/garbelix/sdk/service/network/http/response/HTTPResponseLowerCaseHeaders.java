/*
 * Flattens raw headers to one value per lower-cased name so that lookups ignore case.
 */
package com.garbelix.sdk.service.network.http.response;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Response headers looked up whatever the case of their names.
 */
public class HTTPResponseLowerCaseHeaders {
    private final Map<String, String> headers = new HashMap<>();

    public HTTPResponseLowerCaseHeaders(Map<String, List<String>> raw) {
        if (raw != null) {
            for (Map.Entry<String, List<String>> entry : raw.entrySet()) {
                // Entries with a null name or no values are skipped, and only the first value is
                // kept. Names that differ only in case land on one key, and whichever comes last
                // in iteration keeps it.
                if (entry.getKey() != null && entry.getValue() != null && !entry.getValue().isEmpty()) {
                    headers.put(entry.getKey().toLowerCase(Locale.ROOT), entry.getValue().get(0));
                }
            }
        }
    }

    public String getHeaderWithLowerCaseKey(String name) {
        return headers.get(name.toLowerCase(Locale.ROOT));
    }
}
