/*
 * The result of marking a delivered push message, given as an error.
 */
package com.garbelix.sdk.push.service;

import com.garbelix.sdk.error.GPCException;

public interface MessageMarkingListener {

    void onMessageMarkingFinished(GPCException exception);
}
