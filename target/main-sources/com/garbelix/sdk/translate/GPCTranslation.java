package com.garbelix.sdk.translate;

/**
 * Translate source and translation
 *
 *
 */
public class GPCTranslation {

    private String language;
    private String text;
    private String sourceLanguage;
    private GPCTranslationSource source;

    public GPCTranslation(String text,  String targetLanguage) {
        this.text=text;
        this.language=targetLanguage;
    }

    public String getLanguage() {
        return language;
    }

    public String getSourceLanguage(){
       return this.sourceLanguage;
    }

    /**
     * setSourceInfo must have run first, because source is null until then.
     */
    public String getSourceText(){
        return this.source.getText();
    }

    public String getText() {
        return text;
    }

    public void setSourceInfo(String sourceLanguage,GPCTranslationSource source){
        this.sourceLanguage=sourceLanguage;
        this.source=source;
    }
}
