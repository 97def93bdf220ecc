package com.garbelix.sdk.utils.modules;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.service.helper.prefixengine.RuleType;
import com.garbelix.sdk.utils.common.GPCServiceURLBuilder;

/**
 * Hands out the URL builder of a kind of service from the configuration's base URLs.
 */
public class ServiceURLBuilderManager extends BaseModule {

    /** The builder for the rule's base URL, followed by the path prefix (may be ""). */
    public GPCServiceURLBuilder getServiceURLBuilder(GPCConfiguration configuration, RuleType ruleType, String prefix) {
        String base = configuration.getApiGatewayBaseUrl();
        return new GPCServiceURLBuilder(prefix == null || prefix.isEmpty() ? base : new GPCServiceURLBuilder(base).build(prefix));
    }
}
