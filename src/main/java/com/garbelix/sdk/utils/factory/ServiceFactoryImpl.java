/*
 * Implementation of IServiceFactory that adds no fields or methods of its own.
 */
package com.garbelix.sdk.utils.factory;

public class ServiceFactoryImpl implements IServiceFactory {
}
