/*
 * Creates subscription orders and notifies the gateway of subscription purchases. It reuses
 * PurchaseServiceImpl's parameter builders and PaymentServiceImpl's orders_no listener, so these
 * requests match the in-app ones in keys and answer handling but go to the subscription paths. The
 * notify answer becomes a SubscriptionResult.
 */
package app.device.headers;

import app.payment.subscription.SubscriptionResult;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.listener.PaymentOrdersNoListener;
import com.garbelix.sdk.payment.listener.SubscriptionNotifyListener;
import com.garbelix.sdk.payment.service.SubscriptionService;
import com.garbelix.sdk.payment.service.bean.GPCNotifySubscriptionResultState;
import com.garbelix.sdk.service.request.general.ILegacyServiceClient;
import com.garbelix.sdk.utils.modules.ModulesManager;

import org.json.JSONObject;

/**
 * The gateway's subscription calls over the API gateway client, with the device headers.
 */
public class SubscriptionGatewayServiceImpl implements SubscriptionService {

    /**
     * Fetched once from ModulesManager's service factory at construction; public, so it can be
     * swapped.
     */
    public ILegacyServiceClient serviceClient = ModulesManager.serviceFactory().getService();

    @Override
    public void createOrder(String userId, String gameId, String itemId, String payload, PaymentOrdersNoListener listener) {
        serviceClient.postRequest("/payment/subscription/orders/create", PurchaseServiceImpl.orderParams(userId, gameId, itemId, payload), new DeviceInfoHeaderDelegate(), PaymentServiceImpl.ordersNoListener(listener));
    }

    /**
     * A notification the gateway refuses still answers a result, in FAILURE state with the
     * gateway's message.
     */
    @Override
    public void notifySubscription(String userId, GPCPaymentClientPurchase purchase, final SubscriptionNotifyListener listener) {
        serviceClient.postRequest("/payment/subscription/notify", PurchaseServiceImpl.purchaseParams(userId, purchase), new DeviceInfoHeaderDelegate(), new GatewayDataListener() {
            @Override
            public void onFinished(GPCException exception, JSONObject data) {
                // Stays null when the request or envelope failed, so the listener then gets the
                // exception and a null result.
                SubscriptionResult result = null;
                if (data != null) {
                    result = new SubscriptionResult();
                    // A missing "success" reads false and gives FAILURE; a missing "message" gives
                    // "".
                    result.state = data.optBoolean("success") ? GPCNotifySubscriptionResultState.SUCCESS : GPCNotifySubscriptionResultState.FAILURE;
                    result.message = data.optString("message");
                }
                listener.onSubscriptionNotifyFinished(exception, result);
            }
        });
    }
}
