/*
 * Groups the two parts of a guardian verification answer. One is the childhood data, which can
 * open the verification panel; the other is the above-adolescence label and value. Either part
 * stays null until its setter is called.
 */
package com.garbelix.sdk.norlaro.bean;

/**
 * 守护者认证，包含成人之后的数据和未成人的数据
 */

public class GPCNorlaRoGuardianVerification {

    private GPCGuardianVerificationChildhood childhood;
    private GPCGuardianVerificationAboveAdolescence aboveAdolescence;


    public GPCGuardianVerificationAboveAdolescence getAboveAdolescence() {
        return aboveAdolescence;
    }

    public GPCGuardianVerificationChildhood getChildhood() {
        return childhood;
    }

    public void setAboveAdolescence(GPCGuardianVerificationAboveAdolescence aboveAdolescence) {
        this.aboveAdolescence = aboveAdolescence;
    }

    public void setChildhood(GPCGuardianVerificationChildhood childhood) {
        this.childhood = childhood;
    }
}
