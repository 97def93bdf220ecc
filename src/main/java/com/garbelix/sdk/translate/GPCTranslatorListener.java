/*
 * Success yields the joined set; failure yields the exception together with the list of sources.
 */
package com.garbelix.sdk.translate;

import com.garbelix.sdk.error.GPCException;

import java.util.List;

public interface GPCTranslatorListener {
    void onTranslated(GPCTranslationSet translationSet);

    void onFailed(GPCException exception, List<GPCTranslationSource> sources);
}
