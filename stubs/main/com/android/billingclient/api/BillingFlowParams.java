// Stand-in for the Play Billing Library 1.x BillingFlowParams.
package com.android.billingclient.api;

import java.util.ArrayList;

public class BillingFlowParams {
    final String sku;
    final String type;
    final ArrayList<String> oldSkus;

    private BillingFlowParams(String sku, String type, ArrayList<String> oldSkus) {
        this.sku = sku;
        this.type = type;
        this.oldSkus = oldSkus;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String sku;
        private String type;
        private ArrayList<String> oldSkus;

        public Builder setSku(String sku) {
            this.sku = sku;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public Builder setOldSkus(ArrayList<String> oldSkus) {
            this.oldSkus = oldSkus;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(sku, type, oldSkus);
        }
    }
}
