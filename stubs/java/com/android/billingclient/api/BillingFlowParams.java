// Stand-in for Google Play Billing (no Play store here); see BillingClient.
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {
    private List<ProductDetailsParams> productDetailsParams;
    private SkuDetails skuDetails;

    String getProductId() {
        return skuDetails != null ? skuDetails.getSku() : productDetailsParams.get(0).productDetails.getProductId();
    }

    String getProductType() {
        return skuDetails != null ? skuDetails.getType() : productDetailsParams.get(0).productDetails.getProductType();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParams) {
            params.productDetailsParams = productDetailsParams;
            return this;
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        /**
         * Returns the builder's own object without checks, whereas Play Billing's build throws
         * when no product details are given; here getProductId then throws NullPointerException.
         */
        public BillingFlowParams build() {
            return params;
        }
    }

    public static final class ProductDetailsParams {
        private ProductDetails productDetails;

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private final ProductDetailsParams params = new ProductDetailsParams();

            public Builder setProductDetails(ProductDetails productDetails) {
                params.productDetails = productDetails;
                return this;
            }

            public ProductDetailsParams build() {
                return params;
            }
        }
    }
}
