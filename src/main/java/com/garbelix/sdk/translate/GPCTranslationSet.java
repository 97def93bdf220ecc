/*
 * Keeps the request's type, languages and sources, and takes the service's answers afterwards
 * through setList or setMap. getTranslations joins answers to sources anew on each call.
 */
package com.garbelix.sdk.translate;

import com.garbelix.sdk.GPCSDKConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The answer of a translate call: one translation per source, in the sources' order.
 */
public class GPCTranslationSet {
    private final GPCSDKConstant.GPCTranslationType type;
    private final String sourceLanguage;
    private final List<GPCTranslationSource> sources;
    private final String targetLanguage;
    /**
     * Answers matched by index. They are read for every type except NAME, and for NAME too when
     * map is unset.
     */
    private List<HashMap<String, String>> list;
    private HashMap<String, HashMap<String, String>> map;

    public GPCTranslationSet(GPCSDKConstant.GPCTranslationType type, String sourceLanguage, List<GPCTranslationSource> sources, String targetLanguage) {
        this.type = type;
        this.sourceLanguage = sourceLanguage;
        this.sources = sources;
        this.targetLanguage = targetLanguage;
    }

    public void setList(List<HashMap<String, String>> list) {
        this.list = list;
    }

    public void setMap(HashMap<String, HashMap<String, String>> map) {
        this.map = map;
    }

    public GPCSDKConstant.GPCTranslationType getType() {
        return type;
    }

    /**
     * A named source is matched by its name, any other by its index; a source without an answer
     * is left out.
     */
    public List<GPCTranslation> getTranslations() {
        List<GPCTranslation> translations = new ArrayList<>();
        for (int i = 0; i < sources.size(); i++) {
            GPCTranslationSource source = sources.get(i);
            HashMap<String, String> answer = null;
            // NAME requires every source to be a GPCTranslationNamedSource, or the cast throws
            // ClassCastException. When map is null, the list branch below is used instead.
            if (type == GPCSDKConstant.GPCTranslationType.NAME && map != null) {
                answer = map.get(((GPCTranslationNamedSource) source).getName());
            } else if (list != null && i < list.size()) {
                answer = list.get(i);
            }
            if (answer != null) {
                GPCTranslation translation = new GPCTranslation(answer.get("text"), targetLanguage);
                String detected = answer.get("source_language");
                // The language the service reports wins over the one requested; sourceLanguage is
                // only the fallback when the answer has no source_language.
                translation.setSourceInfo(detected != null ? detected : sourceLanguage, source);
                translations.add(translation);
            }
        }
        return translations;
    }
}
