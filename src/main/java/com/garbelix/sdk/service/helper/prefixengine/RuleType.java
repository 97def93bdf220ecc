package com.garbelix.sdk.service.helper.prefixengine;

/**
 * The kinds of service whose base URL the URL builders resolve.
 */
public enum RuleType {
    APIGATEWAY
}
