package com.garbelix.sdk.translate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A source text tagged with a name, which becomes its key in the request payload.
 */
public class GPCTranslationNamedSource extends GPCTranslationSource {

    private String name;
    private String text;

    public GPCTranslationNamedSource(String name, String text) {
        super(text);
            this.name=name;
            this.text=text;
    }

    /**
     * Drops null and empty texts. Output order follows HashMap key iteration, not insertion order.
     */
    public List<GPCTranslationNamedSource> createSources(HashMap<String,String> namedTexts){
        List<GPCTranslationNamedSource> sources=new ArrayList<>();
        for(String name : namedTexts.keySet()){
            String text=namedTexts.get(name);
            if((text!=null)&&(!text.equals(""))){
                sources.add(new GPCTranslationNamedSource(name,text));
            }
        }
        return sources;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getText() {
        return text;
    }

    public GPCTranslationNamedSource() {}
}
