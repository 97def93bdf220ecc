/*
 * Carries optional settings for one purchase request, read once by named keys from a
 * GPCPaymentParams: product type, offer token, replaced item id and purchase token, proration
 * mode, promotion token and extra data. The type and the extra data are fixed at construction. The
 * other fields can be replaced afterwards through setters.
 */
package billing.purchase;

import billing.constants.ProrationMode;

import com.garbelix.sdk.payment.bean.GPCPaymentParams;

public class PurchaseExtras {

    private final int type;
    private String offerToken;
    private String olderItemId;
    private int prorationMode = ProrationMode.DEFERRED;

    private String oldPurchaseToken;

    private String promotionToken;

    private String extraData;

    /**
     * The key strings must match those the caller stored in the params object. The values are
     * copied into fields here, so later changes to the params object do not reach this instance.
     */
    public PurchaseExtras(GPCPaymentParams purchaseExtraParams) {
        this.type = purchaseExtraParams.getType();
        this.offerToken = purchaseExtraParams.getParamString("offerToken");
        this.olderItemId = purchaseExtraParams.getParamString("olderItemId");
        this.prorationMode = purchaseExtraParams.getParamInt("prorationMode");
        this.oldPurchaseToken = purchaseExtraParams.getParamString("oldPurchaseToken");
        this.promotionToken = purchaseExtraParams.getParamString("promotionToken");
        this.extraData = purchaseExtraParams.getParamString("extraData");
    }

    public String getOldPurchaseToken() {
        return oldPurchaseToken;
    }

    public String getPromotionToken() {
        return promotionToken;
    }

    public int getProrationMode() {
        return prorationMode;
    }

    public String getOlderItemId() {
        return olderItemId;
    }

    public int getType() {
        return type;
    }

    public String getExtraData() {
        return extraData;
    }

    public String getOfferToken() {
        return offerToken;
    }

    public void setOldPurchaseToken(String oldPurchaseToken) {
        this.oldPurchaseToken = oldPurchaseToken;
    }

    public void setPromotionToken(String promotionToken) {
        this.promotionToken = promotionToken;
    }

    public void setOlderItemId(String olderItemId) {
        this.olderItemId = olderItemId;
    }

    public void setOfferToken(String offerToken) {
        this.offerToken = offerToken;
    }

    /**
     * Accepts any int, with no check that it is one of the ProrationMode codes.
     */
    public void setProrationMode(int prorationMode) {
        this.prorationMode = prorationMode;
    }
}
