/*
 * Builds each payment call's parameter map and sends it through the shared service client with a
 * new DeviceInfoHeaderDelegate. The reply goes to a GatewayDataListener subclass, which unwraps
 * the gateway envelope and hands chosen fields of the data object to the caller's listener. On any
 * error those fields come through as null, 0 or false. The items call is the only one that uses
 * the cache-aware request, so it can answer from a cached body. The static helpers hold the keys
 * that several calls share, and ordersNoListener is also used by the purchase and subscription
 * services.
 */
package app.device.headers;

import app.payment.subscription.GameItemCatalog;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.bean.GPCPurchaseRestriction;
import com.garbelix.sdk.payment.listener.GPCPaymentAntiAddictionResultListener;
import com.garbelix.sdk.payment.listener.GPCPaymentLimitStateListener;
import com.garbelix.sdk.payment.listener.PaymentAdvanceOrderDataListener;
import com.garbelix.sdk.payment.listener.PaymentItemsAndUserLimitListener;
import com.garbelix.sdk.payment.listener.PaymentLimitStateWithPriorityListener;
import com.garbelix.sdk.payment.listener.PaymentOrdersNoListener;
import com.garbelix.sdk.payment.service.PaymentService;
import com.garbelix.sdk.payment.service.listener.ApprovalAppNotifyListener;
import com.garbelix.sdk.service.network.http.HTTPRetryStrategy;
import com.garbelix.sdk.service.request.general.ILegacyServiceClient;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The payment gateway's calls over the API gateway client, with the device headers.
 */
public class PaymentServiceImpl implements PaymentService {

    private static final String TAG = "PaymentServiceImpl";

    /**
     * Fetched once from ModulesManager's service factory when the instance is built, then used by
     * every call of this instance; being public, it can be swapped.
     */
    public ILegacyServiceClient serviceClient = ModulesManager.serviceFactory().getService();

    /**
     * Items of type AUTO_RENEWABLE_SUBSCRIPTION go to the subscription list, all others to the
     * in-app list.
     */
    public static GameItemCatalog parseCatalog(JSONObject data, boolean isRealtimePrice) throws JSONException {
        List<GPCGameItem> subsItems = new ArrayList<>();
        List<GPCGameItem> inAppItems = new ArrayList<>();
        // getJSONArray here and getInt below throw JSONException when "items" or "purchase_limit"
        // is missing, so such a data object fails the whole catalogue instead of giving an empty
        // one.
        JSONArray items = data.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            // isRealtimePrice is passed through unchanged: loadItemsAndUserLimit gives true for a
            // live body and false for a cached one.
            GPCGameItem item = GPCGameItem.createFromJsonV2(items.getJSONObject(i), isRealtimePrice);
            if (item.getType() == GPCGameItem.Type.AUTO_RENEWABLE_SUBSCRIPTION) {
                subsItems.add(item);
            } else {
                inAppItems.add(item);
            }
        }
        return new GameItemCatalog(subsItems, inAppItems, data.getInt("purchase_limit"));
    }

    /**
     * A failed live call answers with the catalogue cached for the same request when there is
     * one; a live body that cannot be read is 5001.
     */
    @Override
    public void loadItemsAndUserLimit(String userId, String channelName, String label, boolean shouldRetry, final PaymentItemsAndUserLimitListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("u_id", userId);
        params.put("channel", channelName);
        params.put("label", label);
        // Both timeout arguments are 15000; shouldRetry false swaps the default retry strategy for
        // HTTPRetryStrategy(0, 0).
        serviceClient.getRequestWithCache("/payment/items", params, 15000, 15000, shouldRetry ? HTTPRetryStrategy.defaultStrategy() : new HTTPRetryStrategy(0, 0), new DeviceInfoHeaderDelegate(), new ILegacyServiceClient.GeneralCacheRequestListener() {
            @Override
            public void onGeneralRequestFinished(GPCException exception, int statusCode, String responseString, String cachedResponseString) {
                // Starts as the request's exception and is replaced by the envelope's error or
                // 5001, so a cache answer still reports why the live call failed. Example: live
                // body is a business error and a readable cache exists, so the listener gets
                // onPaymentItemsLoadFinishedWithCache(business error, cached catalogue built with
                // isRealtimePrice false).
                GPCException error = exception;
                if (!exception.isOccurred()) {
                    try {
                        listener.onPaymentItemsLoadFinished(exception, parseCatalog(GatewayDataListener.data(responseString), true));
                        // Returning here keeps the live answer from also reaching the cache
                        // fallback and final call below.
                        return;
                    } catch (GPCException e) {
                        error = e;
                    } catch (JSONException e) {
                        LogUtils.e(TAG, "items", e);
                        error = GPCException.exception("5001");
                    }
                }
                // The cached body passes the same envelope check and parsing. Any failure there is
                // only logged, and control falls to the last line.
                if (cachedResponseString != null) {
                    try {
                        listener.onPaymentItemsLoadFinishedWithCache(error, parseCatalog(GatewayDataListener.data(cachedResponseString), false));
                        return;
                    } catch (Exception e) {
                        LogUtils.e(TAG, "cached items", e);
                    }
                }
                // Reached when the live call failed and there is no cache or it could not be read;
                // the catalogue is null.
                listener.onPaymentItemsLoadFinished(error, null);
            }
        });
    }

    @Override
    public void antiAddiction(String ssoToken, int pcId, String payMethod, double single, double daily, double monthly, String currency, final GPCPaymentAntiAddictionResultListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sso_token", ssoToken);
        params.put("pc_id", String.valueOf(pcId));
        params.put("pay_method", payMethod);
        params.put("single", String.valueOf(single));
        params.put("daily", String.valueOf(daily));
        params.put("monthly", String.valueOf(monthly));
        params.put("currency", currency);
        // Unlike the items call, this request passes no timeouts or retry strategy.
        serviceClient.postRequest("/payment/anti_addiction/check", params, new DeviceInfoHeaderDelegate(), new GatewayDataListener() {
            @Override
            public void onFinished(GPCException exception, JSONObject data) {
                // On error data is null, so restricted reads false and used quota 0. A missing
                // field gives the same through optBoolean and optDouble.
                listener.onAntiAddictionResultFinished(exception, data != null && data.optBoolean("restricted"), data == null ? 0 : data.optDouble("used_quota"));
            }
        });
    }

    @Override
    public void getAlipayOrder(String userId, String itemId, String subject, String price, String quantity, String orderInfo, String payload, PaymentOrdersNoListener listener) {
        // A non-null price adds the "price" key; subject and order_info are added on top of the
        // shared order keys.
        HashMap<String, String> params = orderParams(userId, itemId, price, quantity, payload);
        params.put("subject", subject);
        params.put("order_info", orderInfo);
        serviceClient.postRequest("/payment/alipay/order", params, new DeviceInfoHeaderDelegate(), ordersNoListener(listener));
    }

    @Override
    public void getApprovalAppNotify(String code, String userId, String itemId, String quantity, String currency, String payload, final ApprovalAppNotifyListener listener) {
        // Passing null for price leaves the "price" key out of this request entirely.
        HashMap<String, String> params = orderParams(userId, itemId, null, quantity, payload);
        params.put("code", code);
        params.put("currency", currency);
        serviceClient.postRequest("/payment/approval_app/notify", params, new DeviceInfoHeaderDelegate(), new GatewayDataListener() {
            @Override
            public void onFinished(GPCException exception, JSONObject data) {
                // Only the exception is passed on; whatever data the gateway answered is dropped.
                listener.onApprovalAppNotifyFinished(exception);
            }
        });
    }

    @Override
    public void getWeChatOrder(String userId, String itemId, String itemName, String price, String quantity, String payload, final PaymentAdvanceOrderDataListener listener) {
        HashMap<String, String> params = orderParams(userId, itemId, price, quantity, payload);
        params.put("item_name", itemName);
        serviceClient.postRequest("/payment/wechat/order", params, new DeviceInfoHeaderDelegate(), new GatewayDataListener() {
            @Override
            public void onFinished(GPCException exception, JSONObject data) {
                // The whole data object goes on as is, null on any error.
                listener.onPaymentAdvanceOrderDataFinished(exception, data);
            }
        });
    }

    @Override
    public void requestLimitState(String userId, String gameId, int pcId, GPCPurchaseRestriction purchaseRestriction, final PaymentLimitStateWithPriorityListener listener) {
        // Both overloads hit /payment/limit_state with u_id, g_id and pc_id. This one adds the
        // single, daily and monthly amounts of purchaseRestriction; the other adds the
        // anti-addiction flag and value.
        HashMap<String, String> params = limitParams(userId, gameId, pcId);
        params.put("single", String.valueOf(purchaseRestriction.getSingle()));
        params.put("daily", String.valueOf(purchaseRestriction.getDaily()));
        params.put("monthly", String.valueOf(purchaseRestriction.getMonthly()));
        serviceClient.getRequest("/payment/limit_state", params, new DeviceInfoHeaderDelegate(), new GatewayDataListener() {
            @Override
            public void onFinished(GPCException exception, JSONObject data) {
                // limit_state and priority read 0 on error or when absent.
                listener.onPaymentLimitStateFinished(exception, data == null ? 0 : data.optInt("limit_state"), data == null ? 0 : data.optInt("priority"));
            }
        });
    }

    @Override
    public void requestLimitState(String userId, String gameId, int pcId, int isEnableAntiAddiction, float antiAddictionPCQ, final GPCPaymentLimitStateListener listener) {
        HashMap<String, String> params = limitParams(userId, gameId, pcId);
        params.put("anti_addiction", String.valueOf(isEnableAntiAddiction));
        params.put("anti_addiction_pcq", String.valueOf(antiAddictionPCQ));
        serviceClient.getRequest("/payment/limit_state", params, new DeviceInfoHeaderDelegate(), new GatewayDataListener() {
            @Override
            public void onFinished(GPCException exception, JSONObject data) {
                // 0 on error or when "limit_state" is absent.
                listener.onPaymentLimitStateFinished(exception, data == null ? 0 : data.optInt("limit_state"));
            }
        });
    }

    /**
     * Only price is checked for null; the other arguments are put in as given.
     */
    private static HashMap<String, String> orderParams(String userId, String itemId, String price, String quantity, String payload) {
        HashMap<String, String> params = new HashMap<>();
        params.put("u_id", userId);
        params.put("item_id", itemId);
        if (price != null) {
            params.put("price", price);
        }
        params.put("quantity", quantity);
        params.put("payload", payload);
        return params;
    }

    /**
     * pcId becomes its decimal text, e.g. 7 gives "7".
     */
    private static HashMap<String, String> limitParams(String userId, String gameId, int pcId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("u_id", userId);
        params.put("g_id", gameId);
        params.put("pc_id", String.valueOf(pcId));
        return params;
    }

    /**
     * Hands on the "orders_no" of the gateway's answer.
     */
    public static GatewayDataListener ordersNoListener(final PaymentOrdersNoListener listener) {
        // Used for order creation here and in the purchase and subscription services, so all three
        // read the order number the same way.
        return new GatewayDataListener() {
            @Override
            public void onFinished(GPCException exception, JSONObject data) {
                // optString gives "" when "orders_no" is absent; null only on error.
                listener.onPaymentOrdersNoFinished(exception, data == null ? null : data.optString("orders_no"));
            }
        };
    }
}
