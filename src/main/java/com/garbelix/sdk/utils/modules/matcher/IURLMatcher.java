package com.garbelix.sdk.utils.modules.matcher;

/**
 * Gives the URL that a named service is reached at.
 */
public interface IURLMatcher {
    String getUrl();
}
