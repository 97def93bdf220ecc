package app.payment.subscription;

import com.garbelix.sdk.payment.bean.GPCSubscriptionPayload;

/**
 * 訂閱商品詳細資訊
 */
public class SubscriptionDetails {

    /**
     * The other fields stay null until their setters run; nothing here checks that a linked
     * product, payload or promotion token is present.
     */
    private String promotionTag;
    private String linkedProductId;
    private GPCSubscriptionPayload subscriptionPayload;
    private String promotionToken;
    /**
     * Stays false unless setChangeable is called.
     */
    private boolean isChangeable = false;

    public String getPromotionTag() {
        return promotionTag;
    }
    public GPCSubscriptionPayload getSubscriptionPayload() {
        return subscriptionPayload;
    }
    public boolean isChangeable() {
        return isChangeable;
    }
    public String getPromotionToken() {
        return promotionToken;
    }
    public void setChangeable(boolean changeable) {
        isChangeable = changeable;
    }
    public void setPromotionTag(String promotionTag) {
        this.promotionTag = promotionTag;
    }
    public void setPromotionToken(String promotionToken) {
        this.promotionToken = promotionToken;
    }
    public String getLinkedProductId() {
        return linkedProductId;
    }
    public void setLinkedProductId(String linkedProductId) {
        this.linkedProductId = linkedProductId;
    }
    public void setSubscriptionPayload(GPCSubscriptionPayload subscriptionPayload) {
        this.subscriptionPayload = subscriptionPayload;
    }
}
