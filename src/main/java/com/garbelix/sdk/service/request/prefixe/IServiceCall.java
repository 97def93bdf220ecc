package com.garbelix.sdk.service.request.prefixe;

/**
 * Calls to the API gateway's prefixed services; the service factory hands it out.
 */
public interface IServiceCall {
}
