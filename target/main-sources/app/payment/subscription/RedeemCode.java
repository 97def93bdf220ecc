package app.payment.subscription;

/**
 * 序號類別，包含序號與二維碼
 */
public class RedeemCode {

    /**
     * 序號
     */
    private String serialNumber;
    /**
     * 二維碼 Url
     */
    private String codeUrl;

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getCodeUrl() {
        return codeUrl;
    }

    /**
     * Serial number and code URL are set independently; either stays null until its own setter
     * runs.
     */
    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setCodeUrl(String codeUrl) {
        this.codeUrl = codeUrl;
    }
}
