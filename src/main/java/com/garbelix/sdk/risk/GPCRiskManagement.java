package com.garbelix.sdk.risk;

/**
 * The risk-management feature the game reaches through InstanceStub.getRiskManagement().
 */
public class GPCRiskManagement {
}
