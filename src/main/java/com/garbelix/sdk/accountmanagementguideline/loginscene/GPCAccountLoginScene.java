/*
 * Keeps one passport login scene built from the guideline for its lifetime, so results forwarded
 * by the guideline reach the scene that started the sign-in.
 */
package com.garbelix.sdk.accountmanagementguideline.loginscene;

import com.garbelix.sdk.accountmanagementguideline.GPCAccountManagementGuideline;

/**
 * The ways to sign in to another user.
 */
public class GPCAccountLoginScene {
    private final GPCPassportLoginScene passportLoginScene;

    public GPCAccountLoginScene(GPCAccountManagementGuideline guideline) {
        passportLoginScene = new GPCPassportLoginScene(guideline);
    }

    public GPCPassportLoginScene getPassportLoginScene() {
        return passportLoginScene;
    }
}
