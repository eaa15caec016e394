// Stand-in for Google Play Billing (no Play store here); see BillingClient.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String productId;
    final String productType;
    private final int state;
    private final String orderId;
    private final String token;
    private final String originalJson;
    private final String signature;

    Purchase(String productId, String productType, int state, String orderId, String token, String originalJson, String signature) {
        this.productId = productId;
        this.productType = productType;
        this.state = state;
        this.orderId = orderId;
        this.token = token;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public List<String> getSkus() {
        return getProducts();
    }

    public int getPurchaseState() {
        return state;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
