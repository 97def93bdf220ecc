package com.garbelix.sdk;

/**
 * Hands the stubs the configuration the SDK was started with.
 */
public interface GPCConfigurationProvider {
    GPCConfiguration getConfiguration();
}
