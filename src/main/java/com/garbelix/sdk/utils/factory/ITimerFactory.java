package com.garbelix.sdk.utils.factory;

/**
 * Builds the SDK's timers; Factory.timerFactory() hands out the one in use.
 */
public interface ITimerFactory {
}
