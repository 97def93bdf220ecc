package com.garbelix.sdk.accountmanagementguideline;

import com.garbelix.sdk.account.GPCSession;

/**
 * What the game supplies to the guideline: the session whose user it manages.
 */
public interface GPCAccountManagementGuidelineCompatProxy {
    GPCSession getSession();
}
