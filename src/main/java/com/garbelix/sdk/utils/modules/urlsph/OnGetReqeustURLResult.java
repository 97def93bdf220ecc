package com.garbelix.sdk.utils.modules.urlsph;

/**
 * Gets a URL that the URL generator has built ("" when it has no template for it).
 */
public interface OnGetReqeustURLResult {
    void OnComplete(String url);
}
