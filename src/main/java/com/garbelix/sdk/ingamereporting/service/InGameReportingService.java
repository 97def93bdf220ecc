/*
 * Contract for sending one complaint: the reporter's user id, nickname and server id, plus the
 * violation, answered through the listener.
 */
package com.garbelix.sdk.ingamereporting.service;

import com.garbelix.sdk.ingamereporting.bean.GPCRuleViolation;
import com.garbelix.sdk.ingamereporting.listener.GPCInGameReportingListener;

public interface InGameReportingService {
    void report(String userId, String nickname, int serverId, GPCRuleViolation violation, GPCInGameReportingListener listener);
}
