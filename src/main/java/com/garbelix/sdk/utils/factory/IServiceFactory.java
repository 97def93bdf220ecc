package com.garbelix.sdk.utils.factory;

/**
 * Builds the SDK's services; Factory.serviceFactory() hands out the one in use.
 */
public interface IServiceFactory {
}
