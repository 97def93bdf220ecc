package app.payment.subscription;

/**
 * Holds the serialized purchase json data.
 */
public class OriginalReceipt {
    private String originalJson;

    /**
     * Returns null until setOriginalJson is called; the string is kept exactly as given.
     */
    public String getOriginalJson() {
        return originalJson;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }
}
