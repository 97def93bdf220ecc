/*
 * Groups the ways to bind a platform. It keeps one passport binding scene built with the
 * guideline, so results forwarded by the guideline reach that same instance.
 */
package com.garbelix.sdk.accountmanagementguideline.bindscene;

import com.garbelix.sdk.accountmanagementguideline.GPCAccountManagementGuideline;

/**
 * The ways to bind a platform to the signed-in user.
 */
public class GPCAccountBindScene {
    private final GPCPassportBindingScene passportBindingScene;

    public GPCAccountBindScene(GPCAccountManagementGuideline guideline) {
        passportBindingScene = new GPCPassportBindingScene(guideline);
    }

    public GPCPassportBindingScene getPassportBindingScene() {
        return passportBindingScene;
    }
}
