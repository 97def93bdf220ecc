/*
 * Models one sellable item parsed from a server JSON object, with two factories for two key
 * layouts: createFromJSON reads "pc_"-prefixed keys and createFromJsonV2 reads plain keys plus a
 * list of promotions. Both factories set identity, points, type, category and flag first, then
 * pass the same JSON object to GPCGameItemPurchase and GPCGameItemPricing, using the already-set
 * id and type for pricing, and finish with an empty promotion pricing marked real-time. The nested
 * Type, Category and Flag classes hold the int codes stored in the type, category and flag fields.
 */
package com.garbelix.sdk.payment.bean;

import com.garbelix.sdk.annotation.FiledDocItem;
import com.garbelix.sdk.payment.GPCGameItemPriceSource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事先定义好的商品
 */
public class GPCGameItem implements Serializable {
    @FiledDocItem(description = "商品 ID", isNotNull = true)
    private Integer id;
    /**
     * Stays null unless the JSON carries a non-null sc_id or related_sc_id.
     */
    @FiledDocItem(description = "消耗类计时商品关联的订阅ID")
    private Integer associatedSubscriptionItemId;
    @FiledDocItem(description = "显示名称")
    private String title;
    @FiledDocItem(description = "商品原始点数（不包含赠送）")
    private Integer point;
    /**
     * From pc_free_point in the old layout; in the V2 layout it is the sum of the free points of
     * every present_list entry, or 0 when there is none.
     */
    @FiledDocItem(description = "赠送的免费点数")
    private Integer freePoints;

    /**
     * Holds a Type constant; it also selects the price tag configuration when pricing is built.
     */
    @FiledDocItem(description = "商品类型（1-消耗类商品，2-订阅类商品）")
    private int type;
    @FiledDocItem(description = "商品分类")
    private int category;
    /**
     * Holds a Flag constant, or 0 when the V2 JSON has no flag.
     */
    @FiledDocItem(description = "商品的销售状态")
    private int flag;
    /**
     * Both factories read it with getInt, so only a whole-number rate is stored despite the double
     * type.
     */
    @FiledDocItem(description = "获得到的积分")
    private double creditRate;
    /**
     * Null unless the JSON has a non-null promotion_tag.
     */
    private String promotionTag; //优惠标识
    /**
     * Neither factory sets details or pricingGroups; they stay null until their setters are
     * called.
     */
    private GPCGameItemDetails details; //商品详情对象
    private List<GPCGameItemPromotion> promotions; //商品额外优惠条件

    private List<GPCGameItemPricingGroup> pricingGroups;

    private GPCGameItemPurchase purchase;

    private GPCGameItemPromotionPricing promotionPrice; //优惠价格对象

    private GPCGameItemPricing price;

    /**
     * Parses the old layout; getInt and getString throw JSONException when a required key is
     * missing or has the wrong type, and the price is always marked as real-time.
     */
    @Deprecated
    public static GPCGameItem createFromJSON(JSONObject JSON) throws JSONException {
        GPCGameItem item = new GPCGameItem();

        item.id = JSON.getInt("pc_id");
        item.title = JSON.getString("pc_name");
        item.point = JSON.getInt("pc_point");
        item.freePoints = JSON.getInt("pc_free_point");
        item.type = JSON.getInt("pc_type");
        item.category = JSON.getInt("pc_category");
        item.flag = JSON.getInt("pc_flag");

        // isNull is true for both an absent key and JSON null, so in either case the field stays
        // null.
        if (! JSON.isNull("sc_id")) {
            item.associatedSubscriptionItemId = JSON.getInt("sc_id");
        }

        item.creditRate = JSON.getInt("pc_credit_rate");
        // Purchase data is read from the same top-level object, not from a nested key.
        item.purchase = GPCGameItemPurchase.createFromJSON(JSON);

        // Must follow the id and type assignments above, since pricing is keyed by id and takes
        // its tag config from type.
        item.price = GPCGameItemPricing.create(item.id, item.getType(), JSON, GPCGameItemPriceSource.GPCGameItemPriceSourceRealTime);

        // Starts with null content whatever the JSON holds.
        item.promotionPrice = new GPCGameItemPromotionPricing(null, GPCGameItemPriceSource.GPCGameItemPriceSourceRealTime);
        if (! JSON.isNull("promotion_tag")) {
            item.promotionTag = JSON.getString("promotion_tag");
        }

        return item;
    }

    /**
     * Parses the V2 layout: id, name, point, type and category are required, while flag,
     * present_list, related_sc_id, credit_rate and promotion_tag are optional; isRealtimePrice
     * chooses a real-time or cached price source.
     */
    public static GPCGameItem createFromJsonV2(JSONObject JSON, boolean isRealtimePrice) throws JSONException {
        GPCGameItem item = new GPCGameItem();

        item.setId(JSON.getInt("id"));
        item.setTitle(JSON.getString("name"));
        item.setPoint(JSON.getInt("point"));
        item.setType(JSON.getInt("type"));
        item.setCategory(JSON.getInt("category"));

        if (! JSON.isNull("flag")) {
            item.setFlag(JSON.getInt("flag"));
        }

        // Free points are summed while parsing promotions; for two entries with 100 and 50 free
        // points the item gets 150, and without present_list it gets 0 while promotions stays null
        // rather than an empty list.
        int freePoints = 0;
        if (! JSON.isNull("present_list")) {
            JSONArray promotions = JSON.getJSONArray("present_list");
            ArrayList<GPCGameItemPromotion> itemPromotions = new ArrayList<>();
            for (int i = 0; i < promotions.length(); i++) {
                GPCGameItemPromotion promotion = GPCGameItemPromotion.createFromJson(promotions.getJSONObject(i));
                freePoints += promotion.getFreePoints();
                itemPromotions.add(promotion);
            }
            item.setPromotions(itemPromotions);
        }
        item.setFreePoints(freePoints);

        if (! JSON.isNull("related_sc_id")) {
            item.setAssociatedSubscriptionItemId(JSON.getInt("related_sc_id"));
        }

        // Left at 0.0 when the key is absent or null.
        if (! JSON.isNull("credit_rate")) {
            item.setCreditRate(JSON.getInt("credit_rate"));
        }

        item.setPurchase(GPCGameItemPurchase.createFromJsonV2(JSON));

        GPCGameItemPriceSource priceSource = isRealtimePrice ? GPCGameItemPriceSource.GPCGameItemPriceSourceRealTime : GPCGameItemPriceSource.GPCGameItemPriceSourceCache;

        item.price = GPCGameItemPricing.create(item.id, item.getType(), JSON, priceSource);

        // The promotion pricing is marked real-time even when the base price comes from cache.
        item.promotionPrice = new GPCGameItemPromotionPricing(null, GPCGameItemPriceSource.GPCGameItemPriceSourceRealTime);
        if (! JSON.isNull("promotion_tag")) {
            item.promotionTag = JSON.getString("promotion_tag");
        }

        return item;
    }

    public synchronized Integer getAssociatedSubscriptionItemId() {
        return associatedSubscriptionItemId;
    }

    public synchronized int getCategory() {
        return category;
    }

    public synchronized double getCreditRate() {
        return creditRate;
    }

    public GPCGameItemDetails getDetails() {
        return details;
    }

    public synchronized int getFlag() {
        return flag;
    }

    public synchronized Integer getFreePoints() {
        return freePoints;
    }

    public synchronized Integer getId() {
        return id;
    }

    public synchronized Integer getPoint() {
        return point;
    }

    /**
     * Returns the GPCGameItemPricing that both factories build, so it is non-null for any item
     * they create.
     */
    public GPCGameItemPricing getPricing() {
        return price;
    }

    public List<GPCGameItemPricingGroup> getPricingGroups() {
        return pricingGroups;
    }

    public GPCGameItemPromotionPricing getPromotionPrice() {
        return promotionPrice;
    }

    public String getPromotionTag() {
        return promotionTag;
    }

    public List<GPCGameItemPromotion> getPromotions() {
        return promotions;
    }

    @Deprecated
    public synchronized GPCGameItemPurchase getPurchase() {
        return purchase;
    }

    public synchronized String getTitle() {
        return title;
    }

    public synchronized int getType() {
        return type;
    }

    public void setAssociatedSubscriptionItemId(Integer associatedSubscriptionItemId) {
        this.associatedSubscriptionItemId = associatedSubscriptionItemId;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setCreditRate(double creditRate) {
        this.creditRate = creditRate;
    }

    public void setDetails(GPCGameItemDetails details) {
        this.details = details;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setFreePoints(Integer freePoints) {
        this.freePoints = freePoints;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setPoint(Integer point) {
        this.point = point;
    }

    public void setPricingGroups(List<GPCGameItemPricingGroup> pricingGroups) {
        this.pricingGroups = pricingGroups;
    }

    public void setPromotionPrice(GPCGameItemPromotionPricing promotionPrice) {
        this.promotionPrice = promotionPrice;
    }

    public void setPromotionTag(String promotionTag) {
        this.promotionTag = promotionTag;
    }

    public void setPromotions(List<GPCGameItemPromotion> promotions) {
        this.promotions = promotions;
    }

    public void setPurchase(GPCGameItemPurchase purchase) {
        this.purchase = purchase;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Leaves out details, pricingGroups, purchase, promotionPrice and promotionTag; price is
     * printed through its own toString.
     */
    @Override
    public String toString() {
        return "GPCGameItem{" +
                "id=" + id +
                ", associatedSubscriptionItemId=" + associatedSubscriptionItemId +
                ", title='" + title + '\'' +
                ", point=" + point +
                ", freePoints=" + freePoints +
                ", type=" + type +
                ", category=" + category +
                ", flag=" + flag +
                ", creditRate=" + creditRate +
                ", price=" + price +
                ", promotions=" + promotions +
                '}';
    }

    /**
     * Codes for the type field: 1 consumable, 2 auto-renewable subscription.
     */
    public static class Type implements Serializable {
        public static final int CONSUMABLE = 1;
        public static final int AUTO_RENEWABLE_SUBSCRIPTION = 2;
    }

    /**
     * Codes for the category field; the values are not contiguous, so compare against the
     * constants rather than ranges.
     */
    public static class Category implements Serializable {
        public static final int CASH = 1;
        public static final int COIN = 2;
        public static final int GOLD = 3;
        public static final int SILVER = 4;
        public static final int ACTIVITY = 6;
        public static final int FRAUD = 11;
        public static final int REDEEMED_IN_STORE = 15;
        public static final int STORE_POINT = 16;
        public static final int SERVICE = 99;
    }

    public static class Flag implements Serializable {
        public static final int NORMAL = 1;
        public static final int DISCOUNTED = 2;
        public static final int HOT = 3;
        public static final int NEW = 4;
    }
}
