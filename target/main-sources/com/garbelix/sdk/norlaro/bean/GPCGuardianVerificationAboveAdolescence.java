package com.garbelix.sdk.norlaro.bean;

/**
 * 守护者认证，成人之后的内容
 */

public class GPCGuardianVerificationAboveAdolescence {

    /**
     * Label and value stay null and 0 until set.
     */
    private String label;
    private int value;

    public String getLabel() {
        return label;
    }

    public int getValue() {
        return value;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
