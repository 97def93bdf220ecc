/*
 * Hands out shared HTTP, service and timer factories, each built lazily on first request and
 * reused afterwards, plus a fresh OAID generator per call. Every method is static synchronized, so
 * getters and setters share the class lock. A setter swaps the shared instance, and setting null
 * makes the next getter build the default implementation again.
 */
package com.garbelix.sdk.utils.factory;

import com.garbelix.sdk.utils.common.MSAOAIDGenerator;
import com.garbelix.util.LogUtils;

import java.util.concurrent.TimeUnit;

public final class Factory extends ModuleBaseFactory {

    private static final String TAG = "Factory";

    private static IHTTPFactory httpFactory;

    private static IServiceFactory serviceFactory;

    private static ITimerFactory timerFactory;

    public static synchronized MSAOAIDGenerator getOAIDgenerator(boolean debug) {
        // A spy registered for MSAOAIDGenerator wins over a new instance, and the debug flag then
        // has no effect.
        MSAOAIDGenerator spyTarget = getSpyObject(MSAOAIDGenerator.class);
        if (spyTarget != null) {
            LogUtils.e(TAG, spyTarget.getClass().getName() + " is a spy.");
            return spyTarget;
        }
        // Not cached: every call without a spy builds a new generator with a duration of one
        // second.
        return new MSAOAIDGenerator(debug, 1L, TimeUnit.SECONDS);
    }

    public static synchronized IHTTPFactory httpFactory() {
        if (httpFactory == null) {
            httpFactory = new HTTPFactoryImpl();
        }
        return httpFactory;
    }

    public static synchronized IServiceFactory serviceFactory() {
        if (serviceFactory == null) {
            serviceFactory = new ServiceFactoryImpl();
        }
        return serviceFactory;
    }

    public static synchronized void setHttpFactory(IHTTPFactory httpFactory) {
        Factory.httpFactory = httpFactory;
    }

    public static synchronized void setServiceFactory(IServiceFactory serviceFactory) {
        Factory.serviceFactory = serviceFactory;
    }

    public static synchronized void setTimerFactory(ITimerFactory timerFactory) {
        Factory.timerFactory = timerFactory;
    }

    public static synchronized ITimerFactory timerFactory() {
        if (timerFactory == null) {
            timerFactory = new TimerFactoryImpl();
        }

        return timerFactory;
    }
}
