package com.garbelix.sdk.translate.service;

import com.garbelix.sdk.error.GPCException;

import java.util.HashMap;

/**
 * One map per source name: the translated "text" and the "source_language".
 */
public interface TranslateForNameTextsListener {
    void onTranslated(HashMap<String, HashMap<String, String>> translations);

    void onFailed(GPCException exception);
}
