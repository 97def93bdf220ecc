/*
 * Implements RiskService without declaring any field or method of its own.
 */
package gamesdk.core.modules.risk.service;

import com.garbelix.sdk.risk.service.RiskService;

public class RiskServiceImpl implements RiskService {
}
