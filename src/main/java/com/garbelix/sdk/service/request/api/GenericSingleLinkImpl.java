package com.garbelix.sdk.service.request.api;

import com.garbelix.sdk.service.network.http.HTTPClient;

/**
 * A service whose requests go to the URLs exactly as given.
 */
public class GenericSingleLinkImpl extends BaseHTTPService {

    private GenericSingleLinkImpl(HTTPClient client) {
        super(client);
    }

    /** A null client is a plain HTTPClient; a null headers builder adds no headers. */
    public static GenericSingleLinkImpl create(HTTPClient client, HeadersBuilder headersBuilder) {
        GenericSingleLinkImpl service = new GenericSingleLinkImpl(client);
        service.setHeadersBuilder(headersBuilder);
        return service;
    }

    @Override
    protected String resolveURL(String url) {
        return url;
    }
}
