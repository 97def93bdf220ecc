package app.payment.subscription;

/**
 * 購物狀態類別
 */
public class PurchaseStatus {

    /**
     * Public fields with no setters; purchaseCount starts at 0 and paid at false.
     */
    public int purchaseCount;
    public boolean paid;

}
