package com.garbelix.sdk.payment.bean;

import java.io.Serializable;

public class GPCPurchaseRestrictionText implements Serializable{

    private String restrcied;
    
    public GPCPurchaseRestrictionText(String restrcied) {
        this.restrcied = restrcied;
    }
    
    public String restrcied() {
        return restrcied;
    }
    
    /**
     * Replaces every "{usedQuota}" with the double's text, e.g. 3 becomes "3.0". A null template
     * gives "".
     */
    public String restrciedOf(double usedQuote) {
        if (restrcied == null) return "";
        return restrcied.replace("{usedQuota}", usedQuote + "");
    }
}
