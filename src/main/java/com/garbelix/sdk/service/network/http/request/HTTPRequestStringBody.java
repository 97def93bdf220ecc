/*
 * Turns a string or a string map into UTF-8 bytes for the bytes body. The map constructor first
 * url-encodes the entries through encode, then replaces the plain-text content type that the
 * string constructor set with the form type.
 */
package com.garbelix.sdk.service.network.http.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A text body; built from a map it is the url-encoded form of its entries.
 */
public class HTTPRequestStringBody extends HTTPRequestBytesBody {

    public HTTPRequestStringBody(String content) {
        super(content == null ? null : content.getBytes(StandardCharsets.UTF_8));
        setContentType("text/plain; charset=UTF-8");
    }

    public HTTPRequestStringBody(HashMap<String, String> form) {
        this(encode(form));
        setContentType("application/x-www-form-urlencoded; charset=UTF-8");
    }

    /** "a=1&b=x%20y" from the map (null values as empty strings); "" for a null map. */
    public static String encode(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        if (params != null) {
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (builder.length() > 0) {
                        builder.append('&');
                    }
                    // URLEncoder writes a space as "+" and percent-encodes other reserved bytes,
                    // so {"b":"x y"} yields "b=x+y". Entries come in the map's iteration order,
                    // which a HashMap does not fix.
                    builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return builder.toString();
    }
}
