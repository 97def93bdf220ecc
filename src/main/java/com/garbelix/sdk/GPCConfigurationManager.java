/*
 * Process-wide holder of one GPCConfiguration. It starts as an empty configuration with no fields
 * set, and readers get whichever object setConfiguration stored last.
 */
package com.garbelix.sdk;

/**
 * Holds the configuration that ModulesManager was initialised with.
 */
public class GPCConfigurationManager {
    private static final GPCConfigurationManager instance = new GPCConfigurationManager();

    private GPCConfiguration configuration = new GPCConfiguration();

    public static GPCConfigurationManager sharedInstance() {
        return instance;
    }

    public GPCConfiguration configuration() {
        return configuration;
    }

    public void setConfiguration(GPCConfiguration configuration) {
        this.configuration = configuration;
    }
}
