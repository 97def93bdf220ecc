package com.garbelix.sdk.risk.service;

/**
 * The risk-management service that MiscFactory.getRiskService() hands out.
 */
public interface RiskService {
}
