/*
 * One callback closes each in-game report with its result.
 */
package com.garbelix.sdk.ingamereporting.listener;

import com.garbelix.sdk.error.GPCException;

public interface GPCInGameReportingListener {
    /**
     * A none-exception on success.
     */
    void onFinish(GPCException exception);
}
