package com.garbelix.sdk.norlaro.bean;

import java.util.HashMap;

/**
 * 协议签署选项
 */

public class GPCNorlaRoOption {

    private String label;
    private int required;
    /**
     * Starts as an empty map, but setVariables can replace it with null. The getter returns the
     * live map, not a copy.
     */
    private HashMap<String, GPCAgreement> variables = new HashMap<String, GPCAgreement>();


    public String getLabel() {
        return label;
    }

    public int getRequired() {
        return required;
    }

    public HashMap<String, GPCAgreement> getVariables() {
        return variables;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setRequired(int required) {
        this.required = required;
    }

    public void setVariables(HashMap<String, GPCAgreement> variables) {
        this.variables = variables;
    }
}
