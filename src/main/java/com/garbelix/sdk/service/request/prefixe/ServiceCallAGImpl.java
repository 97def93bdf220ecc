/*
 * Backs IServiceCall with one HTTPService, passed in at construction and held in a final field.
 */
package com.garbelix.sdk.service.request.prefixe;

import com.garbelix.sdk.service.request.api.HTTPService;

/**
 * IServiceCall over the API gateway service.
 */
public class ServiceCallAGImpl implements IServiceCall {
    private final HTTPService service;

    public ServiceCallAGImpl(HTTPService service) {
        this.service = service;
    }
}
