package com.garbelix.sdk.translate.service;

/**
 * Translates texts through the API gateway. texts is a JSON array: of strings, or of one-key
 * objects (name to text) for named texts; from tells the kind of call.
 */
public interface TranslationService {
    void translate(String texts, int timeout, int from, TranslateListener listener);

    void translateForNameTexts(String namedTexts, int timeout, int from, TranslateForNameTextsListener listener);
}
