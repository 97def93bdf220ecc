/*
 * Implementation of ITimerFactory that adds no fields or methods of its own.
 */
package com.garbelix.sdk.utils.factory;

public class TimerFactoryImpl implements ITimerFactory {
}
