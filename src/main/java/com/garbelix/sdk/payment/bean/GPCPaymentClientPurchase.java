/*
 * Snapshot of a billing Purchase taken at construction: its values are read once into final
 * fields, together with the item type the caller supplies. Later reads never go back to the
 * Purchase.
 */
package com.garbelix.sdk.payment.bean;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Store-neutral purchase, built from a store purchase with the item type it was bought as.
 */
public class GPCPaymentClientPurchase {

    /**
     * Re-exported billing states, so callers can compare getPurchaseState() without importing the
     * billing library.
     */
    public static final int PURCHASE_STATE_PURCHASED = Purchase.PurchaseState.PURCHASED;
    public static final int PURCHASE_STATE_PENDING = Purchase.PurchaseState.PENDING;

    private final String itemType;
    private final String sku;
    private final String orderId;
    private final String purchaseToken;
    private final int purchaseState;
    private final boolean acknowledged;
    private final String originalJson;
    private final String signature;
    private final String obfuscatedAccountId;

    public GPCPaymentClientPurchase(String itemType, Purchase purchase) {
        List<String> products = purchase.getProducts();
        this.itemType = itemType;
        // Only the first product id is kept: products [a, b] yield sku "a", and an empty list
        // yields null.
        this.sku = products.isEmpty() ? null : products.get(0);
        this.orderId = purchase.getOrderId();
        this.purchaseToken = purchase.getPurchaseToken();
        this.purchaseState = purchase.getPurchaseState();
        this.acknowledged = purchase.isAcknowledged();
        this.originalJson = purchase.getOriginalJson();
        this.signature = purchase.getSignature();
        Purchase.AccountIdentifiers ids = purchase.getAccountIdentifiers();
        this.obfuscatedAccountId = ids == null ? null : ids.getObfuscatedAccountId();
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    @Override
    public String toString() {
        // Prints the item type and the full original JSON, as GPCPaymentClientPurchase{T:<json>}
        // for item type T; the signature is left out.
        return "GPCPaymentClientPurchase{" + itemType + ":" + originalJson + "}";
    }
}
