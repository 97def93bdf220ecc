package app.payment.subscription;

/**
 * 付款狀態類別
 */
public class PaidState {
    /**
     * 是否已付款
     */
    private boolean paid;

    /**
     * 是否已付款
     * @return true:已付款 false:未付款
     */
    public boolean isPaid() {
        return paid;
    }

    /**
     * Until this is called, isPaid returns false.
     */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }
}
