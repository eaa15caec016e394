/*
 * Bridges a Unity game to the Google Play Billing client. Static entry points called from Unity
 * (init, GetOnlineList, callPay, callProductPayOver, callReorder, callRestore) parse a JSON string
 * into a map, act through the single PayClass object that _init stores in instance, and answer by
 * sending a JSON string back to the Unity object IAP_CustomIAP. Billing requests go through
 * executeServiceRequest, which reconnects when needed, and queried product details are cached in
 * static maps so a later purchase launch can find them. useProducts decides once between the
 * ProductDetails API and the older SkuDetails API, and each path reads and writes its own cache. A
 * purchase result reaches Unity through one pending SkuPurchaseFinishListener, and the last
 * completed purchase stays in the activity's SharedPreferences until callProductPayOver clears it.
 */
package com.prireren.customIap;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the billing client's purchase listener in _init, so results of purchase flows
 * launched by initiatePurchaseFlow arrive in onPurchasesUpdated.
 */
public class PayClass implements PurchasesUpdatedListener  {

    /**
     * Log tag shared by every log call here, including complain.
     */
    private static final String TAG = "CustomIAPPurchase";

    // The Google Play Billing Library code
    private BillingClient mBillingClient;
    /**
     * Set true when setup finishes with OK and false when the service disconnects;
     * executeServiceRequest reads it to choose between running a request at once and reconnecting
     * first.
     */
    private boolean mIsServiceConnected;
    /**
     * Holds the response code of the latest setup attempt and stays at -1 until
     * onBillingSetupFinished first runs.
     */
    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;

    public static final int BILLING_MANAGER_NOT_INITIALIZED  = -1;
    private Activity mActivity;
    private Set<String> mTokensToBeConsumed;
    /**
     * Set to -50 after a successful setup and to the billing response code after a failed one that
     * has a fail callback; clientInitCall sends it as fail_reason only when it differs from -50.
     * As a static int it starts at 0.
     */
    private static int _failReason;

    static void complain(String message) {
        Log.e(TAG, "**** Pay Error: " + message);
    }

    /**
     * The three init states reported to Unity; clientInitCall sends the constant's name() as the
     * init value, so renaming a constant changes the string Unity receives.
     */
    private enum InitStep{
        start,
        succeed,
        failed,
    }

    /**
     * Set by _init and read by every static bridge method and by useProducts; it is null until
     * _init has run.
     */
    public static PayClass instance;

    public Context getContext(){
        return mActivity;
    }

    /**
     * Stores the activity, builds a billing client with pending purchases enabled and this object
     * as purchase listener, then starts the first connection. The map created here is the same
     * static map clientInitCall clears and reuses.
     */
    public void _init( Activity activity) {
        instance = this;
        Log.d(TAG, "Creating Billing client.");
        mActivity = activity;
        // enablePendingPurchases lets Play return purchases in the PENDING state, which callPay
        // reports separately and records in the PayMentLastPending set.
        mBillingClient = BillingClient.newBuilder(mActivity).enablePendingPurchases().setListener(this).build();
        Log.d(TAG, "Starting setup.");
        map = new HashMap<String, Object>(2) {{
        }};
        serviceConnection();
    }

    /**
     * Reports start to Unity, then connects; on success it reports succeed, and on failure it
     * reports failed and schedules itself again ten seconds later, so an unavailable billing
     * service yields a start and failed message pair every 10 s until a setup succeeds.
     */
    void serviceConnection() {
        Log.d(TAG, "serviceConnection");
        // Sent before the connection attempt, so Unity sees start first on each round, including
        // every retry.
        clientInitCall(InitStep.start);
        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        // It also starts to report all the new purchases through onPurchasesUpdated() callback.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                // Notifying the listeners that billing client is ready
                Log.d(TAG, "Setup successful.");
                // Runs on the UI thread because startServiceConnection posts it with
                // runOnUiThread.
                clientInitCall(InitStep.succeed);
            }
        }, new Runnable() {
             @Override
             public void run() {
                 // Notify the failure and retry the connection later
                 Log.d(TAG, "Setup fail.");
                 clientInitCall(InitStep.failed);
                 // The Handler is created inside the fail runnable, which startServiceConnection
                 // posts to the UI thread, so it uses the main looper; 10 * 1000 ms is the retry
                 // delay.
                 new Handler().postDelayed(new Runnable() {
                     @Override
                     public void run() {
                         serviceConnection();
                     }
                 }, 10 * 1000);
             }
         }
        );
    }

    //lifecycle destroy
    public static void onDestroy(){
        // Static hook for the activity's destroy; it depends on instance having been set by init.
        instance._onDestroy();
    }
    public void _onDestroy() {
        Log.d(TAG, "Destroying the manager.");

        // The connection is ended and the reference cleared only when the client reports ready;
        // otherwise mBillingClient keeps its value.
        if (mBillingClient != null ) {
            if (mBillingClient.isReady()) {
                mBillingClient.endConnection();
                mBillingClient = null;
            }
        }
    }

    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    /**
     * Starts an asynchronous connection. The listener records the response code, sets the
     * connected flag on OK and posts the matching runnable with runOnUiThread. Either runnable may
     * be null, in which case only a log line is written.
     */
    public void startServiceConnection( final Runnable executeOnSuccess,  final Runnable executeOnFail) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG, "Setup finished. Response code: " + billingResult.getResponseCode());
                mBillingClientResponseCode = billingResult.getResponseCode();

                // Only BillingResponseCode.OK counts as success; every other code takes the fail
                // branch.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    // -50 marks that no failure is recorded, which clientInitCall checks before
                    // adding fail_reason.
                    _failReason = -50;

                    if (executeOnSuccess != null) {
                        mActivity.runOnUiThread(executeOnSuccess);
                    } else {
                        Log.d(TAG, "executeOnSuccess null");
                    }
                } else {
                    Log.d(TAG, "Setup fail. msg: " + billingResult.getDebugMessage());

                    if (executeOnFail != null) {
                        // The reason is recorded only when a fail runnable exists, so a failed
                        // setup without one leaves the previous value in place.
                        _failReason = billingResult.getResponseCode();
                        mActivity.runOnUiThread(executeOnFail);
                    } else {
                        Log.d(TAG, "executeOnFail null");
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only clears the flag; the next executeServiceRequest then starts a new
                // connection.
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * Returns without doing anything once _onDestroy has cleared the client. When not connected it
     * reconnects and passes the same runnable as both success and fail callback, so the request
     * runs after setup finishes whatever the setup result.
     */
    private void executeServiceRequest( Runnable runnable) {
        if (mBillingClient == null) {
            return;
        }

        if (mIsServiceConnected) {
            // Posting to the UI thread matches the reconnect path, where startServiceConnection
            // also uses runOnUiThread.
            mActivity.runOnUiThread(runnable);
        } else {
            startServiceConnection(runnable, runnable);
        }
    }

    /**
     * Returns true only when the SUBSCRIPTIONS feature check answers OK; any other code is logged
     * as a warning and gives false.
     */
    public boolean areSubscriptionsSupported() {
        BillingResult billingResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "areSubscriptionsSupported() got an error response: " + billingResult.getResponseCode());
        }
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }


    /**
     * Caches keyed by product id, filled by the query callbacks and by GetOnlineList and read by
     * initiatePurchaseFlow, so a product must be queried before it can be bought. Entries are only
     * added or replaced, never removed.
     */
    static Map<String, ProductDetails> productdetails = new HashMap<>();
    static Map<String, SkuDetails> skudetails = new HashMap<>();
    /**
     * Returns null for an id not yet queried, which initiatePurchaseFlow turns into an
     * ITEM_UNAVAILABLE reply.
     */
    public static ProductDetails getProductDetails( String  sku) {
        return productdetails.get(sku);
    }

    public static SkuDetails getSkuDetails( String  sku) {
        return skudetails.get(sku);
    }

    /**
     * ProductDetails variant: builds one query holding every in-app id as INAPP and every
     * subscription id as SUBS, so a single request covers both lists. Both lists must be non-null
     * because both are iterated.
     */
    public void querySkuDetailsAsync(final List<String> inappSkuList, final List<String> subSkuList, final ProductDetailsResponseListener listener) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                QueryProductDetailsParams query = null;
                QueryProductDetailsParams.Builder params = QueryProductDetailsParams.newBuilder();
                List<QueryProductDetailsParams.Product> products = new ArrayList<>();
                for (String skuType : inappSkuList) {
                    products.add(
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(skuType)
                                    .setProductType(BillingClient.ProductType.INAPP)
                                    .build()
                    );
                }
                for (String skuType : subSkuList) {
                    products.add(
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(skuType)
                                    .setProductType(BillingClient.ProductType.SUBS)
                                    .build()
                    );
                }
                params.setProductList(products);

                query = params.build();
                mBillingClient.queryProductDetailsAsync(
                        query,
                        new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetails) {
                                // A null result list is replaced by an empty one so the caching
                                // loop and the listener both get a list; each returned detail is
                                // cached before the listener receives a copy of the list.
                                final List<ProductDetails> skuDetails = new ArrayList<>();
                                if (productDetails == null) {
                                    productDetails = new ArrayList<ProductDetails>() {{
                                    }};
                                }
                                skuDetails.addAll(productDetails);
                                for (ProductDetails skuDetail : productDetails) {
                                    productdetails.put(skuDetail.getProductId(), skuDetail);
                                }
                                listener.onProductDetailsResponse(billingResult, skuDetails);
                            }
                        }
                );
            }
        });
    }
    /**
     * SkuDetails variant: each query takes a single type, so in-app ids are queried first and,
     * only when subscription ids exist, a SUBS query is chained from the first callback. The
     * listener is called once, with the combined list.
     */
    public void querySkuDetailsAsync(final List<String> inappSkuList, final List<String> subSkuList, final SkuDetailsResponseListener listener) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams querySkuDetailsParams = null;
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

                params.setSkusList(inappSkuList).setType(BillingClient.SkuType.INAPP);
                querySkuDetailsParams = params.build();
                mBillingClient.querySkuDetailsAsync(querySkuDetailsParams, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        final List<SkuDetails> skuDetails = new ArrayList<>();
                        if (skuDetailsList == null) {
                            skuDetailsList = new ArrayList<SkuDetails>() {{
                            }};
                        }
                        skuDetails.addAll(skuDetailsList);
                        for (SkuDetails skuDetail : skuDetailsList) {
                            skudetails.put(skuDetail.getSku(), skuDetail);
                        }
                        // With subscription ids present, the listener receives the BillingResult
                        // of the SUBS query together with the in-app results gathered so far; the
                        // in-app query's result code is not passed on.
                        if (subSkuList.size() > 0) {
                            SkuDetailsParams querySubSkuDetailsParams = null;
                            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                            params.setSkusList(subSkuList).setType(BillingClient.SkuType.SUBS);
                            querySubSkuDetailsParams = params.build();

                            mBillingClient.querySkuDetailsAsync(querySubSkuDetailsParams, new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                    if (skuDetailsList == null) {
                                        skuDetailsList = new ArrayList<>();
                                    }
                                    // skuDetails is the final list built in the outer callback, so
                                    // it already holds the in-app results; the subscription
                                    // results are appended after them.
                                    skuDetails.addAll(skuDetailsList);

                                    for (SkuDetails skuDetail : skuDetailsList) {
                                        skudetails.put(skuDetail.getSku(), skuDetail);
                                    }
                                    listener.onSkuDetailsResponse(billingResult, skuDetails);
                                }
                            });
                        } else {
                            // Without subscription ids the in-app query's own result and list go
                            // straight to the listener.
                            listener.onSkuDetailsResponse(billingResult, skuDetails);
                        }
                    }
                });
            }
        });
    }

    /**
     * Routes a Play purchase result to the single pending listener. On OK with purchases it calls
     * the listener for the first purchase whose product or sku list contains the listener's sku;
     * on any other result it calls it with a null purchase. initiatePurchaseFlow also calls this
     * directly with a built ITEM_UNAVAILABLE result.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            if (_skuPurchaseFinishListener != null) {
                for (Purchase purchase : purchases) {
                    if (useProducts()) {
                        // The check follows useProducts, since purchases on the ProductDetails
                        // path are read through getProducts and on the older path through getSkus.
                        if (purchase.getProducts().contains(_skuPurchaseFinishListener.sku)) {
                            _skuPurchaseFinishListener.onPurchasesUpdated(billingResult, purchase);
                            break;
                        }
                    } else {
                        if (purchase.getSkus().contains(_skuPurchaseFinishListener.sku)) {
                            _skuPurchaseFinishListener.onPurchasesUpdated(billingResult, purchase);
                            break;
                        }
                    }
                }
                // Cleared after the loop even when no purchase matched, in which case the listener
                // is dropped without being called.
                _skuPurchaseFinishListener = null;
            }

        } else  if (_skuPurchaseFinishListener != null) {
            // Updates that arrive while no listener is set are ignored by both branches.
            _skuPurchaseFinishListener.onPurchasesUpdated(billingResult, null);
            _skuPurchaseFinishListener = null;
        }
    }

    /**
     * Memo for useProducts: the feature check runs once per process and its answer is kept in
     * _useProducts.
     */
    static boolean useProductsCheck = false;
    static boolean _useProducts = false;
    /**
     * Asks the billing client whether the feature named by the string passed here is supported; a
     * response code of 0, which is BillingResponseCode.OK, selects the ProductDetails path and
     * anything else the SkuDetails path. It needs instance and its client set, and the first
     * answer is kept for the rest of the process.
     */
    static  boolean useProducts() {
        if (!useProductsCheck) {
            BillingResult products = null;
            products = instance.mBillingClient.isFeatureSupported("fff");
            if (products.getResponseCode() == 0) {
                _useProducts = true;
            }
            useProductsCheck = true;
        }
        return _useProducts;
    }

    /**
     * Looks up the cached details for skuId on the path useProducts picks and launches the Play
     * purchase screen; the outcome arrives later in onPurchasesUpdated. With no cached details it
     * builds an ITEM_UNAVAILABLE result with debug message no product and feeds it to
     * onPurchasesUpdated so the waiting callPay still gets a reply.
     */
    public void initiatePurchaseFlow( final String skuId) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Launching in-app purchase flow" + skuId);

                // The cache read here must match the query path GetOnlineList used, because each
                // path fills only its own map.
                if (useProducts()) {
                    ProductDetails productDetails = getProductDetails(skuId);
                    if (productDetails != null) {
                        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                                new ArrayList<>();
                        productDetailsParamsList.add(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                        .setProductDetails(productDetails)
                                        .build()
                        );
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(productDetailsParamsList)
                                .build();
                        BillingResult billingResult = mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
                    } else {
                        // Without a pending listener a missing product produces no reply at all.
                        if (_skuPurchaseFinishListener != null) {
                            BillingResult.Builder result = BillingResult.newBuilder();
                            result.setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE).setDebugMessage("no product");
                            onPurchasesUpdated(result.build(), null);
                        }
                    }
                } else {
                    // Older path: the SkuDetails stored by the SKU query are passed to
                    // setSkuDetails.
                    SkuDetails skuDetails = getSkuDetails(skuId);

                    if (skuDetails != null) {
                        BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                        BillingResult billingResult = mBillingClient.launchBillingFlow(mActivity, purchaseParams);
                    } else {
                        if (_skuPurchaseFinishListener != null) {
                            BillingResult.Builder result = BillingResult.newBuilder();
                            result.setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE).setDebugMessage("no product");

                            onPurchasesUpdated(result.build(), null);
                        }
                    }
                }
            }
        });
    }

    /**
     * One-shot holder of the id being bought and the reply to send; callPay overrides
     * onPurchasesUpdated, and the base version does nothing.
     */
    static class  SkuPurchaseFinishListener {
        String sku = "";
        void onPurchasesUpdated(BillingResult result, Purchase purchase) {}
    }
    /**
     * Only one purchase can wait at a time: a second callPay before the first finishes replaces
     * this listener, and the first caller gets no reply from onPurchasesUpdated.
     */
    private static  SkuPurchaseFinishListener _skuPurchaseFinishListener = null;


    //java unity bridge
    public static void init() {
        Log.d(TAG, "call init");
        PayClass instance = new PayClass();
        instance._init(UnityPlayer.currentActivity);
    }


    /**
     * Expects JSON with arrays ids (in-app) and subIds (subscriptions) and replies with
     * __GetOnlineListResp carrying the request keys plus success and products, an object keyed by
     * product id. For example {"ids":["a"],"subIds":[]} queries one in-app product and returns
     * products {"a":{...}}.
     */
    public static void GetOnlineList(String paramString){
        Log.d(TAG, "call GetOnlineList: " + paramString);

        // A malformed request yields an empty map here, so ids and subIds are null.
        Map<String, Object> paramDic = getAttachParamDic(paramString);
        JSONArray ids = (JSONArray) paramDic.get("ids");
        JSONArray subIds = (JSONArray) paramDic.get("subIds");
        // With both arrays empty it replies at once with an empty products object and no success
        // key, without contacting billing.
        if (ids.length() <= 0 &&  subIds.length() <=0) {
            Log.d(TAG, "GetOnlineList over no ids");
            paramDic.put("products", new JSONObject());
            clientCall("__GetOnlineListResp", paramDic);
        } else {
            // A final copy so the anonymous listeners below can add keys to the reply map.
            final Map<String, Object> paramDic_ = paramDic;
            List<String> skuList = new ArrayList<>();
            try {
                for (int i = 0; i < ids.length(); i++) {
                    skuList.add((String)ids.get(i));
                }
            } catch (JSONException e) {

            }

            List<String> subSkuList = new ArrayList<>();
            try {
                for (int i = 0; i < subIds.length(); i++) {
                    subSkuList.add((String)subIds.get(i));
                }
            } catch (JSONException e) {

            }

            // The listener type picks which querySkuDetailsAsync overload runs, so the branch must
            // follow useProducts as initiatePurchaseFlow does.
            if (useProducts()) {
                instance.querySkuDetailsAsync(skuList,
                        subSkuList,
                        new ProductDetailsResponseListener() {
                            public void onProductDetailsResponse(BillingResult result, List<ProductDetails> inventory) {
                                Log.d(TAG, "GetList: Query inventory finished.");
                                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                    Log.e(TAG, "GetOnlineList fail: " + result.getDebugMessage());
                                    // On failure the reply keeps the request keys and adds success
                                    // false, with no products key.
                                    if (paramDic_ != null) {
                                        paramDic_.put("success", false);
                                        clientCall("__GetOnlineListResp", paramDic_);
                                    }
                                } else {

                                    // Each product is cached again here before being turned into
                                    // JSON for Unity.
                                    JSONObject  products = new JSONObject();
                                    try {
                                        for (ProductDetails detail : inventory) {
                                            productdetails.put(detail.getProductId(), detail);
                                            JSONObject product = new JSONObject();
                                            // productType is 2 for subscriptions and 0 otherwise.
                                            // The price fields come from the one-time purchase
                                            // offer, and localizedPrice is the amount in micros,
                                            // so a price of 0.99 is sent as 990000.
                                            product.put("productType", detail.getProductType().equals(BillingClient.ProductType.SUBS) ? 2: 0);
                                            product.put("priceString", detail.getOneTimePurchaseOfferDetails().getFormattedPrice());
                                            product.put("title", detail.getTitle());
                                            product.put("description", detail.getDescription());
                                            product.put("currencyCode", detail.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                                            product.put("localizedPrice", detail.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
                                            products.put(detail.getProductId(), product);
                                        }
                                    } catch (JSONException e) {
                                        Log.d(TAG, "Getlist error: " + e.toString());
                                    }
                                    if (paramDic_ != null) {
                                        paramDic_.put("success", true);
                                        paramDic_.put("products", products);
                                        clientCall("__GetOnlineListResp", paramDic_);
                                    }


                                    Log.d(TAG, "Initial inventory query finished; enabling main UI.");
                                }
                            }
                        });
            } else {
                instance.querySkuDetailsAsync(skuList,
                        subSkuList,
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> inventory) {
                                Log.d(TAG, "GetList: Query inventory finished.");
                                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                    Log.e(TAG, "GetOnlineList fail" + result.getDebugMessage());
                                    if (paramDic_ != null) {
                                        paramDic_.put("success", false);
                                        clientCall("__GetOnlineListResp", paramDic_);
                                    }
                                } else {

                                    JSONObject  products = new JSONObject();
                                    try {
                                        for (SkuDetails detail : inventory) {
                                            skudetails.put(detail.getSku(), detail);
                                            JSONObject product = new JSONObject();
                                            // getType is compared with ProductType.SUBS, giving
                                            // the same 2/0 mapping as the other branch;
                                            // getPriceAmountMicros gives the same micros scale.
                                            product.put("productType", detail.getType().equals(BillingClient.ProductType.SUBS) ? 2: 0);
                                            product.put("priceString", detail.getPrice());
                                            product.put("title", detail.getTitle());
                                            product.put("description", detail.getDescription());
                                            product.put("currencyCode", detail.getPriceCurrencyCode());
                                            product.put("localizedPrice", detail.getPriceAmountMicros());
                                            products.put(detail.getSku(), product);
                                        }
                                    } catch (JSONException e) {
                                        Log.d(TAG, "Getlist error: " + e.toString());
                                    }
                                    if (paramDic_ != null) {
                                        paramDic_.put("success", true);
                                        paramDic_.put("products", products);
                                        clientCall("__GetOnlineListResp", paramDic_);
                                    }


                                    Log.d(TAG, "Initial inventory query finished; enabling main UI.");
                                }
                            }
                        });
            }
        }

    }

    /**
     * Expects JSON with productId. Without one it replies __callPayResp with success false, code 4
     * and msg no productId. Otherwise it installs a one-shot listener for that id and launches the
     * purchase flow, and the reply comes later from onPurchasesUpdated.
     */
    public static void callPay(String paramString){
        Log.d(TAG, "call callPay: " + paramString);

        Map<String, Object> paramDic = getAttachParamDic(paramString);

        String productId = (String)paramDic.get("productId");
        paramDic.put("productId", productId);
        final Map<String, Object> paramDic_ = paramDic;

        if (productId == null || productId.isEmpty()) {
            Log.d(TAG, "purchase fail no productId: " + paramString);
            if (paramDic_ != null) {
                paramDic_.put("success", false);
                paramDic_.put("code", 4);
                paramDic_.put("msg", "no productId");
                clientCall("__callPayResp", paramDic_);
            }
        } else {
            _skuPurchaseFinishListener = new SkuPurchaseFinishListener() {
                @Override
                void onPurchasesUpdated(BillingResult result, Purchase purchase) {
                    Log.d(TAG, "Purchase finished: " + result.getResponseCode());
                    // Non-OK results, including the ITEM_UNAVAILABLE reply built by
                    // initiatePurchaseFlow, go to Unity with the billing response code as code and
                    // its debug message as msg.
                    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        complain("Error purchasing: " + result.getDebugMessage());
                        if (paramDic_ != null) {
                            paramDic_.put("success", false);
                            paramDic_.put("code", result.getResponseCode());
                            paramDic_.put("msg", result.getDebugMessage());
                            clientCall("__callPayResp", paramDic_);
                        }
                    } else {
                        Log.d(TAG, "Purchase successful.");
                        // Only the first product id of the purchase is reported and stored.
                        String skuId = "";
                        if (useProducts()) {
                            skuId = purchase.getProducts().get(0);
                        } else {
                            skuId = purchase.getSkus().get(0);
                        }
                        // A purchased item is saved to preferences as the last purchase before the
                        // reply, so callReorder can resend it until callProductPayOver clears
                        // these keys.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            String orderId = purchase.getOrderId();
                            String originalJson = purchase.getOriginalJson();
                            String signature = purchase.getSignature();
                            String token = purchase.getPurchaseToken();
                            // getPreferences is per activity, so callReorder and
                            // callProductPayOver must run with the same activity to see these
                            // values.
                            SharedPreferences.Editor editor = instance.mActivity.getPreferences(Context.MODE_PRIVATE).edit();
                            editor.putString("PayMentLastProductId", skuId);
                            editor.putString("PayMentLastOrderId", orderId);
                            editor.putString("PayMentLastPurchaseData", originalJson);
                            editor.putString("PayMentLastDataSignature", signature);
                            editor.putString("PayMentLastToken", token);
                            // commit writes synchronously, so the data is stored before Unity is
                            // told of the purchase.
                            editor.commit();
                            if (paramDic_ != null) {
                                paramDic_.put("success", true);
                                paramDic_.put("productId", skuId);
                                paramDic_.put("OrderId", orderId);
                                paramDic_.put("PurchaseData", originalJson);
                                paramDic_.put("DataSignature", signature);
                                paramDic_.put("Token", token);
                                paramDic_.put("code", result.getResponseCode());
                                paramDic_.put("msg", result.getDebugMessage());

                                clientCall("__callPayResp", paramDic_);
                            }
                        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                            String orderId = purchase.getOrderId();
                            if (paramDic_ != null) {
                                paramDic_.put("success", false);
                                paramDic_.put("code", result.getResponseCode());
                                paramDic_.put("msg", "purchase pending");
                                paramDic_.put("pending", true);
                                paramDic_.put("OrderId", orderId);

                                // A new HashSet copy is made because the set returned by
                                // getStringSet must not be changed in place.
                                Set<String> pendingSet = new HashSet<String> (instance.mActivity.getPreferences(Context.MODE_PRIVATE).getStringSet("PayMentLastPending", new HashSet<String>()));
                                pendingSet.add(skuId);
                                SharedPreferences.Editor editor = instance.mActivity.getPreferences(Context.MODE_PRIVATE).edit();
                                editor.putStringSet("PayMentLastPending", pendingSet);
                                editor.commit();

                                clientCall("__callPayResp", paramDic_);
                            }
                        } else {
                            // Any other purchase state is reported with the state number as code.
                            String orderId = purchase.getOrderId();
                            complain("Error purchasing: purchase.getPurchaseState(): " + purchase.getPurchaseState());
                            if (paramDic_ != null) {
                                paramDic_.put("success", false);
                                paramDic_.put("code", purchase.getPurchaseState());
                                paramDic_.put("msg", "wrong pruchase state");
                                paramDic_.put("OrderId", orderId);
                                clientCall("__callPayResp", paramDic_);
                            }
                        }
                    }
                }
            };
            // sku must be set before the flow starts, because onPurchasesUpdated matches purchases
            // against it.
            _skuPurchaseFinishListener.sku = productId;
            instance.initiatePurchaseFlow(productId);
        }
    }
    /**
     * Finishes a purchase: expects JSON with Token, removes every last-purchase key from
     * preferences, then consumes the token so the in-app item can be bought again. The keys are
     * removed before the consume result is known, the result is only logged, and no reply is sent
     * to Unity.
     */
    public static void callProductPayOver(String paramString) {

        Log.d(TAG, "call callPay: " + paramString);

        Map<String, Object> paramDic = getAttachParamDic(paramString);
        String token = (String)paramDic.get("Token");
        Log.d(TAG, "call callProductPayOver");


        {
            // Removing these keys makes the next callReorder reply No product.
            SharedPreferences.Editor editor = instance.mActivity.getPreferences(Context.MODE_PRIVATE).edit();
            editor.remove("PayMentLastProductId");
            editor.remove("PayMentLastOrderId");
            editor.remove("PayMentLastPurchaseData");
            editor.remove("PayMentLastDataSignature");
            editor.remove("PayMentLastToken");
            editor.remove("PayMentLastPurchasePrice");
            editor.remove("PayMentLastPruchaseCurrency");
            editor.commit();
        }

        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(token)
                        .build();

        // The consume call goes straight to the client, not through executeServiceRequest, so it
        // is not wrapped in a reconnect.
        instance.mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                Log.d(TAG, "Consumption finished. Purchase: " + "ConsumeResponseListener" + billingResult.getResponseCode());
            }
        });
    }

    /**
     * Resends the purchase saved by callPay's PURCHASED branch as __callReorderResp with code 0;
     * with no saved product id it replies success false, code -1 and msg No product.
     */
    public static void callReorder() {

        Log.d(TAG, "call callReorder");
        // Parsing {} gives an empty map that is then filled with reply keys.
        Map<String, Object> paramDic =  getAttachParamDic("{}");

        SharedPreferences prefs = instance.mActivity.getPreferences(Context.MODE_PRIVATE);
        String productId = prefs.getString("PayMentLastProductId", "");
        String orderId = prefs.getString("PayMentLastOrderId", "");
        String originalJson = prefs.getString("PayMentLastPurchaseData", "");
        String signature = prefs.getString("PayMentLastDataSignature", "");
        String token = prefs.getString("PayMentLastToken", "");

        if (productId != null && !productId.isEmpty()) {
            if (paramDic != null) {
                paramDic.put("success", true);
                paramDic.put("productId", productId);
                paramDic.put("OrderId", orderId);
                paramDic.put("PurchaseData", originalJson);
                paramDic.put("DataSignature", signature);
                paramDic.put("Token", token);
                paramDic.put("code", 0);
                paramDic.put("msg", "success");
                clientCall("__callReorderResp", paramDic);
                // Setting paramDic to null after the success reply is what stops the failure reply
                // below from also being sent.
                paramDic = null;
            }
        }

        if (paramDic != null){
            paramDic.put("success", false);
            paramDic.put("code", -1);
            paramDic.put("msg", "No product");
            clientCall("__callReorderResp", paramDic);
        }
        return;

    }

    /**
     * Queries owned in-app purchases and replies __callRestoreResp with pids, a JSON array of
     * purchased items with productId, OrderId, PurchaseData, DataSignature and Token; nothing is
     * consumed here. Purchases in other states are collected by id and replace the
     * PayMentLastPending set.
     */
    public static void callRestore() {
        Log.d(TAG, "call callRestore");
        final Map<String, Object> paramDic =  getAttachParamDic("{}");

        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                // Start time for the elapsed-time log in the callback.
                final long startTime =  System.currentTimeMillis();

                PurchasesResponseListener listener = new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {

                        Log.i(TAG,"Querying purchases elapsed time: " + (System.currentTimeMillis() - startTime) + "ms");

                        // A failed query replies with success false plus the billing code and
                        // message, and stops.
                        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            Log.w(TAG, "Billing client was null or result code (" + result.getResponseCode() + ") was bad - quitting");
                            paramDic.put("success", false);
                            paramDic.put("code", result.getResponseCode());
                            paramDic.put("msg", result.getDebugMessage());

                            clientCall("__callRestoreResp", paramDic);
                            return;
                        }
                        Log.d(TAG, "Query inventory was successful.");

                        try {
                            instance.mActivity.getPreferences(Context.MODE_PRIVATE).getStringSet("PayMentLastPending", new HashSet<String>());
                            // Built from this query alone, so ids that are no longer pending drop
                            // out of the stored set when it is replaced below.
                            Set<String> peningSetNext = new HashSet<String>();

                           JSONArray pids = new JSONArray();

                            for (Purchase purchase : purchases) {
                                String sku;
                                if (useProducts()) {
                                    sku = purchase.getProducts().get(0);
                                } else  {
                                    sku = purchase.getSkus().get(0);
                                }

                                // Only PURCHASED items go to Unity; the first product id names
                                // each one.
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    JSONObject pid = new JSONObject();

                                    pid.put("productId", sku);
                                    pid.put("OrderId", purchase.getOrderId());
                                    pid.put("PurchaseData", purchase.getOriginalJson());
                                    pid.put("DataSignature", purchase.getSignature());
                                    pid.put("Token", purchase.getPurchaseToken());
                                    pids.put(pid);
                                    Log.d(TAG, "Consume pruchase" + sku);
                                }  else {
                                    peningSetNext.add(sku);
                                }
                            }
                            {
                                // The pending set is saved before the reply is sent.
                                SharedPreferences.Editor editor = instance.mActivity.getPreferences(Context.MODE_PRIVATE).edit();
                                editor.putStringSet("PayMentLastPending", peningSetNext);
                                editor.commit();
                            }


                            if (paramDic != null) {
                                paramDic.put("success", true);
                                paramDic.put("pids", pids);
                                paramDic.put("code", 0);
                                paramDic.put("msg", "success");

                                clientCall("__callRestoreResp", paramDic);
                            }

                        } catch (Exception e) {
                            // Any exception here, including JSON errors, is only logged, and Unity
                            // gets no __callRestoreResp for this call.
                            Log.d(TAG, "Consumption fail." + e.getMessage());
                        }
                    }
                };

                // Both branches ask only for in-app purchases; the string overload takes the SKU
                // type inapp.
                if (useProducts()) {
                    QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
                    instance.mBillingClient.queryPurchasesAsync(params, listener);
                } else {
                    instance.mBillingClient.queryPurchasesAsync("inapp", listener);
                }
            }
        };
        // Runs through executeServiceRequest so a disconnected client is reconnected first.
        instance.executeServiceRequest(queryToExecute);
    }



    /**
     * Copies the top-level keys of a JSON object string into a map, keeping nested values as
     * JSONArray or JSONObject. Malformed JSON is logged and yields an empty or partly filled map,
     * so callers then see null for the missing keys.
     */
    public static Map<String, Object> getAttachParamDic(String paramString){
        Map<String, Object>  paramDic = new HashMap<>();
        try {
            JSONObject json = new JSONObject(paramString);
            Iterator<String> keys = json.keys();
            while(keys.hasNext()) {
                String key = keys.next();
                Object value = json.get(key);
                paramDic.put(key, value);
            }

        } catch (JSONException e) {
            Log.d(TAG, "json error: " + e.getMessage()) ;
        }
        return paramDic;
    }

    /**
     * Serializes a reply map with JSONObject, so nested JSONObject and JSONArray values such as
     * products and pids are embedded as JSON.
     */
    public static String getAttachParamString( Map<String, Object>paramDic){
        JSONObject json = new JSONObject(paramDic);
        return json.toString();
    }

    /**
     * Shared by every init message; clientInitCall clears it so a fail_reason from an earlier
     * failure does not appear in a later start or succeed message.
     */
    private static Map<String, Object>map ;
    /**
     * Sends __OnInitialized with init set to the step name and, for failed, fail_reason when a
     * failure code was recorded. Example: a setup that fails with code 3 sends
     * {"init":"failed","fail_reason":3}.
     */
    public static void  clientInitCall(InitStep state) {

        // Normally _init has already created the map; this branch covers a call before that.
        if (map == null) {
            map = new HashMap<String, Object>(2) {{
            }};
        } else {
            map.clear();
        }

        map.put("init", state.name());
        // Only the failed state carries a reason; start and succeed send init alone.
        if (state == InitStep.failed) {
            if (_failReason != -50)
            {
                map.put("fail_reason",_failReason);
            } else {
                Log.d(TAG, "_failReason default -50");
            }
        }
        clientCall("__OnInitialized", map);
    }

    /**
     * Each reply goes to the Unity object IAP_CustomIAP through UnitySendMessage, calling the
     * method named by type with the map as a JSON string.
     */
    public static void clientCall(String type,  Map<String, Object> paramMap) {
        if (paramMap == null) {
            // A null map is replaced by an empty one, so Unity receives {} instead of nothing.
            paramMap = new HashMap<>();
        }

        UnityPlayer.UnitySendMessage("IAP_CustomIAP", type, getAttachParamString(paramMap));
    }
}
