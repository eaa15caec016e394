// Stand-in for Google Play Billing (no Play store here); see BillingClient.
// Built from a catalogue entry.
package com.android.billingclient.api;

import org.json.JSONObject;

public final class SkuDetails {
    private final JSONObject item;

    SkuDetails(JSONObject item) {
        this.item = item;
    }

    public String getSku() {
        return item.optString("id");
    }

    public String getType() {
        return item.optString("type");
    }

    public String getTitle() {
        return item.optString("title");
    }

    public String getDescription() {
        return item.optString("description");
    }

    public String getPrice() {
        return item.optString("price");
    }

    public long getPriceAmountMicros() {
        return item.optLong("priceMicros");
    }

    public String getPriceCurrencyCode() {
        return item.optString("currency");
    }
}
