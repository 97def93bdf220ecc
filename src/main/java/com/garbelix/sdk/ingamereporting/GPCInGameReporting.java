package com.garbelix.sdk.ingamereporting;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.bean.GPCServerInfo;
import com.garbelix.sdk.ingamereporting.bean.GPCRuleViolation;
import com.garbelix.sdk.ingamereporting.listener.GPCInGameReportingListener;

import app.sdk.feature.ingame.report.ComplaintReporter;

/**
 * In-game complaints, reached through InstanceStub.getInGameReporting(): the current user, on the
 * server the game delegate plays, reports another player.
 */
public class GPCInGameReporting {

    /**
     * @param nickname the reporting player's character name (must not be empty)
     */
    public void report(String nickname, GPCRuleViolation violation, GPCInGameReportingListener listener) {
        GPCConfiguration configuration = GPCConfigurationManager.sharedInstance().configuration();
        GPCSession session = GPCSessionManager.sharedInstance().currentSession();
        GPCServerInfo serverInfo = configuration.getGameDelegate() == null ? null : configuration.getGameDelegate().getServerInfo();
        new ComplaintReporter(configuration.getGameId()).report(session == null ? "" : session.getUserId(), nickname,
                serverInfo == null ? 0 : serverInfo.getServerId(), violation, listener);
    }
}
