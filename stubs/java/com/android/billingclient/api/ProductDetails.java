// Stand-in for Google Play Billing (no Play store here); see BillingClient.
// Built from a catalogue entry; every entry carries its one price.
package com.android.billingclient.api;

import org.json.JSONObject;

public final class ProductDetails {
    private final JSONObject item;

    ProductDetails(JSONObject item) {
        this.item = item;
    }

    public String getProductId() {
        return item.optString("id");
    }

    public String getProductType() {
        return item.optString("type");
    }

    public String getTitle() {
        return item.optString("title");
    }

    public String getDescription() {
        return item.optString("description");
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return new OneTimePurchaseOfferDetails(item);
    }

    public static final class OneTimePurchaseOfferDetails {
        private final JSONObject item;

        OneTimePurchaseOfferDetails(JSONObject item) {
            this.item = item;
        }

        public String getFormattedPrice() {
            return item.optString("price");
        }

        public long getPriceAmountMicros() {
            return item.optLong("priceMicros");
        }

        public String getPriceCurrencyCode() {
            return item.optString("currency");
        }
    }
}
