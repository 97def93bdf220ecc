package com.garbelix.sdk.translate;

import java.util.ArrayList;
import java.util.List;

public class GPCTranslationSource{

    private String text;
    public GPCTranslationSource(String text) {
        this.text=text;
    }

    /**
     * Skips null and empty strings, so the result can be shorter than texts and indices need not
     * line up.
     */
    public List<GPCTranslationSource> createSources(List<String> texts){
        List<GPCTranslationSource> sources=new ArrayList<>();
        for(int i=0;i<texts.size();i++){
            String text=texts.get(i);
            if((text!=null)&&(!text.equals(""))){
                sources.add(new GPCTranslationSource(text));
            }
        }
        return sources;
    }

    public String getText() {
        return text;
    }

    public GPCTranslationSource() {}
}
