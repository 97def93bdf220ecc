/*
 * Supplies the external payment, payment, purchase and subscription services. A spy registered
 * under the requested interface's full name is returned when there is one, and otherwise a new
 * implementation is built on every call. No instance is cached or shared between calls, and the
 * methods are not synchronized.
 */
package com.garbelix.sdk.utils.factory;

import app.device.headers.PaymentServiceImpl;
import app.device.headers.SubscriptionGatewayServiceImpl;
import app.device.headers.PurchaseServiceImpl;

import com.garbelix.sdk.payment.external.ExPaymentService;
import com.garbelix.sdk.payment.external.ExPaymentServiceImpl;
import com.garbelix.sdk.payment.service.PaymentService;
import com.garbelix.sdk.payment.service.PurchaseService;
import com.garbelix.sdk.payment.service.SubscriptionService;
import com.garbelix.util.LogUtils;

/**
 * Factory about payment
 */
public final class PaymentFactory extends ModuleBaseFactory {
    private static final String TAG = "PaymentFactory";

    /**
     * External payment service
     *
     * @return ExPaymentService
     */
    public static ExPaymentService getExPaymentService() {
        // Key example:
        // ModuleBaseFactory.addSpy("com.garbelix.sdk.payment.external.ExPaymentService", obj)
        // makes this getter return obj.
        ExPaymentService spyTarget = getSpyObject(ExPaymentService.class);
        if (spyTarget != null) {
            LogUtils.e(TAG, spyTarget.getClass().getName() + " is a spy.");
            return spyTarget;
        }
        return new ExPaymentServiceImpl();
    }

    /**
     * Payment service
     *
     * @return PaymentService
     */
    public static PaymentService getPaymentService() {
        // The error-level log runs on every call that finds a spy, not just the first.
        PaymentService spyTarget = getSpyObject(PaymentService.class);
        if (spyTarget != null) {
            LogUtils.e(TAG, spyTarget.getClass().getName() + " is a spy.");
            return spyTarget;
        }
        // The implementations for this and the next two interfaces come from the
        // app.device.headers package, unlike ExPaymentServiceImpl above.
        return new PaymentServiceImpl();
    }

    /**
     * Purchase service
     *
     * @return PurchaseService
     */
    public static PurchaseService getPurchaseService() {
        PurchaseService spyTarget = getSpyObject(PurchaseService.class);
        if (spyTarget != null) {
            LogUtils.e(TAG, spyTarget.getClass().getName() + " is a spy.");
            return spyTarget;
        }
        return new PurchaseServiceImpl();
    }

    /**
     * Subscription service
     *
     * @return SubscriptionService
     */
    public static SubscriptionService getSubscriptionService() {
        SubscriptionService spyTarget = getSpyObject(SubscriptionService.class);
        if (spyTarget != null) {
            LogUtils.e(TAG, spyTarget.getClass().getName() + " is a spy.");
            return spyTarget;
        }
        // SubscriptionService is backed by SubscriptionGatewayServiceImpl, whose name does not
        // follow the Service/ServiceImpl pairing of the other getters.
        return new SubscriptionGatewayServiceImpl();
    }
}
