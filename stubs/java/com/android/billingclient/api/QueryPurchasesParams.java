// Stand-in for Google Play Billing's QueryPurchasesParams: the product type to list.
package com.android.billingclient.api;

public class QueryPurchasesParams {
    String productType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final QueryPurchasesParams params = new QueryPurchasesParams();

        public Builder setProductType(String productType) {
            params.productType = productType;
            return this;
        }

        /**
         * Unlike the library, a missing type is not rejected.
         */
        public QueryPurchasesParams build() {
            return params;
        }
    }
}
