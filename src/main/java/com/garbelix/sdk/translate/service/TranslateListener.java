package com.garbelix.sdk.translate.service;

import com.garbelix.sdk.error.GPCException;

import java.util.HashMap;
import java.util.List;

/**
 * One map per source text, in order: the translated "text" and the "source_language".
 */
public interface TranslateListener {
    void onTranslated(List<HashMap<String, String>> translations);

    void onFailed(GPCException exception);
}
