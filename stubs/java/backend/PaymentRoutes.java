/*
 * Stand-in for the maker's payment gateway: the item catalogue of the requested channel and labels with the
 * user's purchase limit (backend/payment_items.json, a default and per user), in-app and subscription orders, the check of store
 * purchases against those orders, purchase limits and anti-addiction caps, and the orders of
 * external payment services. Orders and spending live in memory.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PaymentRoutes {
    public static final int ITEM_NOT_FOUND = 120301;
    public static final int ORDER_NOT_FOUND = 120302;
    public static final int ORDER_ALREADY_DELIVERED = 120303;
    public static final int BAD_REQUEST = 120304;

    /** Orders by number: u_id, g_id, item_id, payload, kind, delivered. */
    public static final Map<String, JSONObject> ORDERS = new ConcurrentHashMap<>();
    /** Amount spent per sso token, as the anti-addiction check counts it. */
    public static final Map<String, Double> SPENT = new ConcurrentHashMap<>();
    /** The approval-app payments notified. */
    public static final Map<String, JSONObject> APPROVALS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ORDER = new AtomicInteger(1);
    /** While true the item catalogue is out of service (answers 503), as in an outage. */
    public static volatile boolean itemsUnavailable;

    static void register(BackendServer s) {
        s.route("/payment/items", r -> {
            if (itemsUnavailable) {
                return new BackendServer.Raw(503, "text/plain", new byte[0]);
            }
            JSONObject catalogue = catalogue();
            int limit = catalogue.getJSONObject("user_purchase_limits").optInt(required(r, "u_id"), catalogue.getInt("purchase_limit"));
            catalogue.remove("user_purchase_limits");
            return catalogue.put("purchase_limit", limit).put("items", sold(catalogue.getJSONArray("items"), r.param("channel"), r.param("label")));
        });
        s.route("/payment/orders/create", r -> newOrder(r, "inapp"));
        s.route("/payment/subscription/orders/create", r -> newOrder(r, "subs"));
        s.route("/payment/purchase/verify", r -> {
            JSONObject order = deliver(r, "inapp");
            return new JSONObject().put("u_id", order.getString("u_id")).put("orders_no", order.getString("orders_no"))
                    .put("item_id", order.getString("item_id"));
        });
        s.route("/payment/subscription/notify", r -> {
            try {
                deliver(r, "subs");
                return new JSONObject().put("success", true).put("message", "subscribed");
            } catch (BackendServer.BusinessError e) {
                return new JSONObject().put("success", false).put("message", "refused " + e.code);
            }
        });
        s.route("/payment/anti_addiction/check", r -> {
            double price = price(item(required(r, "pc_id")), r.param("currency"));
            String token = required(r, "sso_token");
            double spent = SPENT.getOrDefault(token, 0.0);
            boolean restricted = exceeds(price, cap(r, "single")) || exceeds(spent + price, cap(r, "daily"))
                    || exceeds(spent + price, cap(r, "monthly"));
            if (!restricted) {
                SPENT.put(token, spent + price);
            }
            return new JSONObject().put("restricted", restricted).put("used_quota", spent);
        });
        s.route("/payment/limit_state", r -> {
            JSONObject item = item(required(r, "pc_id"));
            double price = price(item, "USD");
            double spent = delivered(required(r, "u_id"));
            int priority = 0;
            if (r.param("anti_addiction") != null) {
                priority = "1".equals(r.param("anti_addiction")) && exceeds(price, Double.parseDouble(r.param("anti_addiction_pcq"))) ? 1 : 0;
            } else if (exceeds(price, cap(r, "single"))) {
                priority = 1;
            } else if (exceeds(spent + price, cap(r, "daily"))) {
                priority = 2;
            } else if (exceeds(spent + price, cap(r, "monthly"))) {
                priority = 3;
            }
            return new JSONObject().put("limit_state", priority > 0 ? 1 : 0).put("priority", priority);
        });
        s.route("/payment/alipay/order", r -> new JSONObject().put("orders_no", order(r, "alipay").getString("orders_no")));
        s.route("/payment/wechat/order", r -> {
            JSONObject order = order(r, "wechat");
            return new JSONObject().put("orders_no", order.getString("orders_no")).put("prepay_id", "wx" + order.getString("orders_no"));
        });
        s.route("/payment/approval_app/notify", r -> {
            item(required(r, "item_id"));
            APPROVALS.put(required(r, "code"), new JSONObject(r.params));
            return new JSONObject();
        });
    }

    static JSONObject catalogue() throws JSONException {
        return new JSONObject(BackendServer.resource("payment_items.json"));
    }

    /**
     * The items of the channel (all without one) whose label is among the comma-separated labels
     * (all for an empty list).
     */
    private static JSONArray sold(JSONArray items, String channel, String labels) throws JSONException {
        List<String> wanted = labels == null || labels.isEmpty() ? null : Arrays.asList(labels.split(","));
        JSONArray sold = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if ((channel == null || item.getJSONArray("channels").toString().contains(JSONObject.quote(channel)))
                    && (wanted == null || wanted.contains(item.getString("label")))) {
                sold.put(item);
            }
        }
        return sold;
    }

    private static String required(BackendServer.Request r, String name) {
        String value = r.param(name);
        if (value == null || value.isEmpty()) {
            throw new BackendServer.BusinessError(BAD_REQUEST, name);
        }
        return value;
    }

    private static JSONObject item(String itemId) throws JSONException {
        JSONArray items = catalogue().getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            if (itemId.equals(items.getJSONObject(i).optString("id"))) {
                return items.getJSONObject(i);
            }
        }
        throw new BackendServer.BusinessError(ITEM_NOT_FOUND, itemId);
    }

    /** The item's price in the currency, else in USD; 0 without a price. */
    private static double price(JSONObject item, String currency) {
        JSONObject prices = item.optJSONObject("price_cfg");
        if (prices == null) {
            return 0;
        }
        return prices.has(currency == null ? "" : currency) ? prices.optDouble(currency) : prices.optDouble("USD", 0);
    }

    /** A negative cap allows nothing. */
    private static boolean exceeds(double amount, double cap) {
        return cap < 0 || amount > cap;
    }

    private static double cap(BackendServer.Request r, String name) {
        return r.param(name) == null ? Double.MAX_VALUE : Double.parseDouble(r.param(name));
    }

    private static double delivered(String userId) throws JSONException {
        double sum = 0;
        for (JSONObject order : ORDERS.values()) {
            if (userId.equals(order.getString("u_id")) && order.optBoolean("delivered")) {
                sum += price(item(order.getString("item_id")), "USD");
            }
        }
        return sum;
    }

    private static JSONObject order(BackendServer.Request r, String kind) throws JSONException {
        JSONObject item = item(required(r, "item_id"));
        boolean subscription = item.getInt("type") == 2;
        if (subscription != "subs".equals(kind) && ("inapp".equals(kind) || "subs".equals(kind))) {
            throw new BackendServer.BusinessError(BAD_REQUEST, "item_id");
        }
        String ordersNo = "GPC" + NEXT_ORDER.getAndIncrement();
        JSONObject order = new JSONObject(r.params).put("kind", kind).put("orders_no", ordersNo).put("u_id", required(r, "u_id"));
        ORDERS.put(ordersNo, order);
        return order;
    }

    private static JSONObject newOrder(BackendServer.Request r, String kind) throws JSONException {
        JSONObject payload = new JSONObject(required(r, "payload"));
        JSONObject gatewayPayload = "subs".equals(kind) ? new JSONObject(payload.getString("payload")) : payload;
        if ("5".equals(gatewayPayload.optString("pm_type")) && gatewayPayload.optString("rmid").isEmpty()) {
            throw new BackendServer.BusinessError(BAD_REQUEST, "rmid");
        }
        return new JSONObject().put("orders_no", order(r, kind).getString("orders_no"));
    }

    /** Finds the order of a store receipt by its obfuscated account id and marks it delivered. */
    private static JSONObject deliver(BackendServer.Request r, String kind) throws JSONException {
        JSONObject receipt = new JSONObject(required(r, "receipt"));
        JSONObject order = ORDERS.get(receipt.optString("obfuscatedAccountId"));
        if (order == null || !kind.equals(order.getString("kind")) || !order.getString("item_id").equals(receipt.optString("productId"))
                || !order.getString("u_id").equals(required(r, "u_id")) || receipt.optInt("purchaseState") != 1) {
            throw new BackendServer.BusinessError(ORDER_NOT_FOUND, null);
        }
        synchronized (order) {
            if (order.optBoolean("delivered")) {
                throw new BackendServer.BusinessError(ORDER_ALREADY_DELIVERED, null);
            }
            order.put("delivered", true).put("purchase_token", receipt.optString("purchaseToken"));
        }
        return order;
    }
}
