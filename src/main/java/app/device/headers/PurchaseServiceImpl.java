/*
 * Sends in-app order creation and purchase verification through the shared service client with the
 * device headers. The two public static builders are also used by SubscriptionGatewayServiceImpl,
 * so subscription requests carry the same keys. Order creation answers through
 * PaymentServiceImpl's orders_no listener. Verification turns the gateway's data object into a
 * GPCPaymentGatewayResult.
 */
package app.device.headers;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.bean.GPCPaymentGatewayResult;
import com.garbelix.sdk.payment.listener.PaymentGatewayResultListener;
import com.garbelix.sdk.payment.listener.PaymentOrdersNoListener;
import com.garbelix.sdk.payment.service.PurchaseService;
import com.garbelix.sdk.service.request.general.ILegacyServiceClient;
import com.garbelix.sdk.utils.modules.ModulesManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The gateway's in-app purchase calls over the API gateway client, with the device headers.
 */
public class PurchaseServiceImpl implements PurchaseService {

    /**
     * Fetched once from ModulesManager's service factory at construction and used by both calls;
     * public, so it can be swapped.
     */
    public ILegacyServiceClient serviceClient = ModulesManager.serviceFactory().getService();

    /**
     * Order parameters shared with the subscription orders.
     */
    public static HashMap<String, String> orderParams(String userId, String gameId, String itemId, String payload) {
        HashMap<String, String> params = new HashMap<>();
        params.put("u_id", userId);
        params.put("g_id", gameId);
        params.put("item_id", itemId);
        params.put("payload", payload);
        return params;
    }

    /**
     * What the gateway needs to check a store purchase: the store's receipt and signature.
     */
    public static HashMap<String, String> purchaseParams(String userId, GPCPaymentClientPurchase purchase) {
        HashMap<String, String> params = new HashMap<>();
        params.put("u_id", userId);
        // The purchase's original JSON and signature go in unchanged, as "receipt" and
        // "signature".
        params.put("receipt", purchase.getOriginalJson());
        params.put("signature", purchase.getSignature());
        return params;
    }

    @Override
    public void createOrder(String userId, String gameId, String itemId, String payload, PaymentOrdersNoListener listener) {
        // The listener gets orders_no: "" when the answer lacks it, null on error.
        serviceClient.postRequest("/payment/orders/create", orderParams(userId, gameId, itemId, payload), new DeviceInfoHeaderDelegate(), PaymentServiceImpl.ordersNoListener(listener));
    }

    @Override
    public void verifyPurchase(String userId, GPCPaymentClientPurchase purchase, final PaymentGatewayResultListener listener) {
        serviceClient.postRequest("/payment/purchase/verify", purchaseParams(userId, purchase), new DeviceInfoHeaderDelegate(), new GatewayDataListener() {
            @Override
            public void onFinished(GPCException exception, JSONObject data) {
                // createFromJson only ever sees a non-null data object; on error the listener gets
                // null.
                listener.onPaymentGatewayResultFinished(exception, data == null ? null : GPCPaymentGatewayResult.createFromJson(data));
            }
        });
    }
}
