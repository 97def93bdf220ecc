package com.garbelix.sdk.accountmanagementguideline.loginscene;

/**
 * The check of a passport: whether it is bound, to which user, and the context that signs in with it.
 */
public class GPCPassportLoginResult {
    private final boolean hasBound;
    private final String userId;
    private final GPCPassportLoginContext context;

    public GPCPassportLoginResult(boolean hasBound, String userId, GPCPassportLoginContext context) {
        this.hasBound = hasBound;
        this.userId = userId;
        this.context = context;
    }

    public boolean isHasBound() {
        return hasBound;
    }

    /**
     * Null when not bound.
     */
    public String getUserId() {
        return userId;
    }

    public GPCPassportLoginContext getContext() {
        return context;
    }
}
