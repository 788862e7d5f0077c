/*
 * Runs in-app purchases of three premium products through the Play Billing client, with the app's
 * server approving each purchase. A shared singleton holds one billing connection, the current
 * activity, a product cache and three listener fields that later async callbacks read. Callers
 * must run initialize() and wait for its success before calling checkUnconsumedItem, getProducts
 * or buy. A purchase runs from buy() to the chk_charge_premium_day.asp server check, then
 * launchBillingFlow, onPurchasesUpdated, the chk_google_play_charge.asp server check and finally
 * consumeAsync. A preference flag records whether the last purchase was consumed, so only one
 * purchase is open at a time.
 */
package jp.obreto.mini4wd.condele.model.purchase;

import android.app.Activity;
import android.content.Context;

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

import java.util.ArrayList;
import java.util.List;

import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.log.CDLLogUtils;
import jp.obreto.mini4wd.condele.model.preferences.CDLPreferencesManager;

import org.json.JSONObject;

/**
 * Registered as the billing client's purchase listener in initialize(), so launchBillingFlow
 * results land in onPurchasesUpdated on this instance.
 */
public class CDLPurchaseManager implements PurchasesUpdatedListener {
    /**
     * CASE codes are what reach listeners here; for example a refused buy() reports 400, and a
     * failed consume reports 413 or 202 depending on which listener is set.
     */
    public static final int CDL_PURCHASE_ERR_CODE_CASE_NOT_INITIALIZE = 1;

    public static final int CDL_PURCHASE_ERR_CODE_CASE_CANT_INITIALIZE = 2;
    public static final int CDL_PURCHASE_ERR_CODE_CASE_UNCONSUMED_GET_FAILED = 200;
    public static final int CDL_PURCHASE_ERR_CODE_CASE_UNCONSUMED_GET_NON_HELPER = 201;
    public static final int CDL_PURCHASE_ERR_CODE_CASE_UNCONSUMED_RESULT_FAILED = 202;
    public static final int CDL_PURCHASE_ERR_CODE_CASE_INITIALIZE_RESULT_FAILED = 100;
    public static final int CDL_PURCHASE_ERR_CODE_CASE_INITIALIZE_NON_HELPER = 101;
    public static final int CDL_PURCHASE_ERR_CODE_CASE_ITEM_GET_RESULT_FAILED = 300;
    public static final int CDL_PURCHASE_ERR_CODE_CASE_BUY_ITEM_EXIST_ONE_UNCONSUMED = 400;
    public static final int CDL_PURCHASE_ERR_CODE_CASE_BUY_ITEM_VERIFY_EXCEPTION = 401;
    public static final int CDL_PURCHASE_ERR_CODE_CASE_BUY_ITEM_BUY_FAILED = 407;
    public static final int CDL_PURCHASE_ERR_CODE_CASE_BUY_ITEM_CHARGE_SERVER_NON_HANDLE = 412;
    public static final int CDL_PURCHASE_ERR_CODE_CASE_BUY_ITEM_ON_RESULT_NON_HANDLE = 406;
    public static final int CDL_PURCHASE_ERR_CODE_CASE_BUY_ITEM_CONSUMED_FAILED = 413;
    public static final int CDL_PURCHASE_ERR_CODE_CASE_STORE_APP_FAILED = 500;                               // ストアアプリ起動失敗
    public static final int CDL_PURCHASE_ERR_CODE_TYPE_INITIALIZE = 1000000;
    public static final int CDL_PURCHASE_ERR_CODE_TYPE_CHECK_UNCONSUMED = 1010000;
    public static final int CDL_PURCHASE_ERR_CODE_TYPE_GET_ITEM_LIST = 1020000;
    public static final int CDL_PURCHASE_ERR_CODE_TYPE_BUY_ITEM = 1030000;
    private static final int CDL_HANDLE_REQUEST_CODE = 10001;
    // プレミアム
    private static final String CDL_PRODUCT_KEY_030 = "jp.obreto.condele.android.purchase.subscription.premium030";
    private static final String CDL_PRODUCT_KEY_090 = "jp.obreto.condele.android.purchase.subscription.premium090";
    private static final String CDL_PRODUCT_KEY_180 = "jp.obreto.condele.android.purchase.subscription.premium180";
    // 公開鍵
    private static final String CDL_PUBLIC_KEY =
            "YOUR_PLAY_LICENSE_PUBLIC_KEY";
    /**
     * Created eagerly; clear() ends the old connection and swaps in a fresh instance, so a
     * reference held across clear() points at the old instance.
     */
    private static CDLPurchaseManager m_manager = new CDLPurchaseManager();
    private Activity m_pActivity = null;
    private BillingClient billingClient = null;
    /**
     * Product details from the last successful getProducts query; reset to null when a query
     * fails.
     */
    private List<ProductDetails> m_pArrProducts = null;
    /**
     * Listener fields are read later by async callbacks, so each holds whichever listener was
     * registered last; m_listenerBuy stays set after buy() returns.
     */
    private PurchaseInitializeFinishListener m_listenerInitializedFinish = null;
    private PurchaseCheckUnconsumedFinishedListener m_listenerCheckUnconsumedFinish = null;
    private PurchaseBuyListener m_listenerBuy = null;

    public static CDLPurchaseManager sharedManager() {
        return m_manager;
    }

    /**
     * Handles the result of launchBillingFlow. A non-OK code reports 407 to the buy listener, and
     * a null list returns with no callback. Each PURCHASED item goes to the server check. If none
     * is PURCHASED, for example a single PENDING purchase, isCanceledPurchase stays true and 407
     * is reported.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        CDLLogUtils.showLog("ResponseCode: " + billingResult.getResponseCode());

        //購入キャンセルを利用者がキャンセルしたとみなす
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            if (m_listenerBuy != null) m_listenerBuy.PurchaseBuy_Failed(m_pActivity, billingResult.getDebugMessage(), CDL_PURCHASE_ERR_CODE_CASE_BUY_ITEM_BUY_FAILED);

            return;
        }
        if (null == purchases) return;
        boolean isCanceledPurchase = true;
        for (Purchase purchase : purchases) {
            CDLLogUtils.showLog("onPurchasesUpdated purchase: " + purchase);
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            // Cleared before the server round trip so buy() refuses another purchase until
            // consumeAsync succeeds and sets it back to true.
            CDLPreferencesManager.getManager().setPremiumConsumed(false);
            // Acknowledged or not, the purchase takes the same server-check path.
            if (!purchase.isAcknowledged()) {
                checkGooglePlayCharge(purchase);
            } else {
                checkGooglePlayCharge(purchase);
            }
            isCanceledPurchase = false;
        }
        if (isCanceledPurchase) {
            if (m_listenerBuy != null) m_listenerBuy.PurchaseBuy_Failed(m_pActivity, billingResult.getDebugMessage(), CDL_PURCHASE_ERR_CODE_CASE_BUY_ITEM_BUY_FAILED);
        }
    }

    /**
     * Consumes the purchase token so the one-time product can be bought again; reached from the
     * two-argument receiveSuccessAPIOnMainThread once the chk_google_play_charge.asp request
     * reports back.
     */
    private void consumeAsync(Purchase purchase) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                // A consume failure goes to the listener that a success would reach. The
                // premium-consumed flag stays false, so buy() keeps refusing.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    if (m_listenerBuy != null)
                        m_listenerBuy.PurchaseBuy_FailedAndRestart(m_pActivity, billingResult.toString(), CDL_PURCHASE_ERR_CODE_CASE_BUY_ITEM_CONSUMED_FAILED);
                    else if (m_listenerCheckUnconsumedFinish != null)
                        m_listenerCheckUnconsumedFinish.PurchaseCheckUnconsumedFinished_FailedAndRestart(billingResult.toString(), CDL_PURCHASE_ERR_CODE_CASE_UNCONSUMED_RESULT_FAILED);
                    return;
                }
                // The flag is set to true only here, after a consume reports OK, and this is what
                // lets buy() go ahead.
                CDLPreferencesManager.getManager().setPremiumConsumed(true);

                // 購入リスナーへコールバック
                if (m_listenerBuy != null) {
                    m_listenerBuy.PurchaseBuy_Success();
                } else if (m_listenerCheckUnconsumedFinish != null) {
                    m_listenerCheckUnconsumedFinish.PurchaseCheckUnconsumedFinished_Success();
                }
            }
        });
    }

    /**
     * Drops the current connection and replaces the singleton; its listeners and the product cache
     * stay with the old instance.
     */
    public static void clear() {
        if (sharedManager().billingClient != null) {
            sharedManager().billingClient.endConnection();
        }
        m_manager = null;
        m_manager = new CDLPurchaseManager();
    }

    /**
     * Replaces any previous connection with a new client bound to this activity; the outcome
     * arrives asynchronously, so other calls should wait for PurchaseInitializeFinished_Success.
     */
    public void initialize(Activity activity, PurchaseInitializeFinishListener listener) {
        if (billingClient != null) billingClient.endConnection();

        // Establish connection to billing system
        billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
        m_pActivity = activity;
        m_listenerInitializedFinish = listener;

        final BillingClient client = billingClient;
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // The billing client is ready. You can query purchases here.
                    //コネクション成功したらセットアップ完了のリスナーを発信
                    CDLLogUtils.showLog("Billing OK");
                    // Reads the field at callback time rather than the captured client, and
                    // reports 101 if the field is null by then.
                    if (billingClient == null) {
                        if (m_listenerInitializedFinish != null)m_listenerInitializedFinish.PurchaseInitializeFinished_Failed("", CDL_PURCHASE_ERR_CODE_CASE_INITIALIZE_NON_HELPER);
                    } else {
                        if (m_listenerInitializedFinish != null) m_listenerInitializedFinish.PurchaseInitializeFinished_Success();
                    }
                } else {
                    CDLLogUtils.showLog("Billing NG");
                    // Code 100 carries the billing result text as its message.
                    if (m_listenerInitializedFinish != null) m_listenerInitializedFinish.PurchaseInitializeFinished_Failed(billingResult.toString(), CDL_PURCHASE_ERR_CODE_CASE_INITIALIZE_RESULT_FAILED);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Requires both a client and the same Activity instance that was passed to initialize(); a
     * recreated activity is a new instance and gets false.
     */
    public boolean isInitialized(Activity activity) {
        if (billingClient == null || m_pActivity != activity) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Compares m_pActivity with itself, so this reduces to billingClient being non-null.
     */
    boolean isInitialized() {
        return isInitialized(m_pActivity);
    }

    /**
     * Registers the listener first, then queries the three products. The query result is only
     * logged, and restorePurchasedItems runs whatever the response code, so this listener is
     * reached through the restore and consume steps.
     */
    public void checkUnconsumedItem(PurchaseCheckUnconsumedFinishedListener listener) {
        m_listenerCheckUnconsumedFinish = listener;

        if (!isInitialized()) {
            if (m_listenerCheckUnconsumedFinish != null) {
                m_listenerCheckUnconsumedFinish.PurchaseCheckUnconsumedFinished_NotInitialized();
            }
            return;
        }
        List<QueryProductDetailsParams.Product> arrProductList = new ArrayList<>();
        // All three IDs are queried as one-time INAPP products.
        arrProductList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(CDL_PRODUCT_KEY_030).setProductType(BillingClient.ProductType.INAPP).build());
        arrProductList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(CDL_PRODUCT_KEY_090).setProductType(BillingClient.ProductType.INAPP).build());
        arrProductList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(CDL_PRODUCT_KEY_180).setProductType(BillingClient.ProductType.INAPP).build());
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(arrProductList).build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                CDLLogUtils.showLog("productDetailsList: " + productDetailsList);
                restorePurchasedItems();
            }
        });
    }

    /**
     * With ignoreCache false and a cache present, this answers at once, even when not initialized.
     * Otherwise it queries the three products and caches the list on OK. It also runs
     * restorePurchasedItems, which may reach the check-unconsumed listener.
     */
    public void getProducts(boolean ignoreCache, PurchaseGetProductsListener listener) {
        if (!ignoreCache && m_pArrProducts != null) {
            listener.PurchaseGetProducts_Success(m_pArrProducts);
            return;
        }
        if (!isInitialized()) {
            listener.PurchaseGetProducts_NotInitialized();
            return;
        }
        List<QueryProductDetailsParams.Product> arrProductList = new ArrayList<>();
        arrProductList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(CDL_PRODUCT_KEY_030).setProductType(BillingClient.ProductType.INAPP).build());
        arrProductList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(CDL_PRODUCT_KEY_090).setProductType(BillingClient.ProductType.INAPP).build());
        arrProductList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(CDL_PRODUCT_KEY_180).setProductType(BillingClient.ProductType.INAPP).build());
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(arrProductList).build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsList) -> {
            CDLLogUtils.showLog("productDetailsList: " + productDetailsList);
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                listener.PurchaseGetProducts_Failed(billingResult.toString(), CDL_PURCHASE_ERR_CODE_CASE_ITEM_GET_RESULT_FAILED);
                // Clearing the cache forces the next call to query again.
                m_pArrProducts = null;
                return;
            }
            m_pArrProducts = productDetailsList;
            listener.PurchaseGetProducts_Success(productDetailsList);
            restorePurchasedItems();
        });
    }

    /**
     * Assumes billingClient exists, because unlike its callers it does not check isInitialized. An
     * empty list reports NoUnconsumedProduct. Otherwise every returned purchase goes to the server
     * check, whatever its purchase state.
     */
    public void restorePurchasedItems() {
        CDLLogUtils.showLog("restorePurchasedItems");
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                CDLLogUtils.showLog("purchases: " + purchases);
                if (purchases.size() == 0) {
                    if (m_listenerCheckUnconsumedFinish != null) {
                        m_listenerCheckUnconsumedFinish.PurchaseCheckUnconsumedFinished_NoUnconsumedProduct();
                    }
                    return;
                }
                for (Purchase purchase : purchases) {
                    checkGooglePlayCharge(purchase);
                }
            }
        });
    }

    /**
     * Stores the listener, then refuses with 400 while the premium-consumed flag is false, that
     * is, after a purchase whose consume has not yet succeeded. Otherwise it asks the server
     * through chk_charge_premium_day.asp, with the product id, whether buying is allowed. The
     * reply comes back through CDLPurchaseRequestListenerImpl.
     */
    public void buy(ProductDetails productDetails, PurchaseBuyListener listener) {
        m_listenerBuy = listener;
        if (!CDLPreferencesManager.getManager().getPremiumConsumed()) {
            if (m_listenerBuy != null) m_listenerBuy.PurchaseBuy_FailedAndRestart(m_pActivity, "", CDL_PURCHASE_ERR_CODE_CASE_BUY_ITEM_EXIST_ONE_UNCONSUMED);
            return;
        }

        CDLAPIRequest req = new CDLAPIRequest();
        req.url = "chk_charge_premium_day.asp";
        // The request listener captures the activity and buy listener as they are at this moment.
        req.listener = new CDLPurchaseRequestListenerImpl(m_pActivity, m_listenerBuy, productDetails, this);
        req.isShowLoading = false;
        req.values.put("productid", productDetails.getProductId());
        CDLAPI.apiManager().request(req);
    }

    /**
     * Sends the purchase's original JSON and signature to the server. The request listener gets
     * both current listeners and this manager, and the purchase travels along in userInfo.
     */
    private void checkGooglePlayCharge(Purchase purchase) {
        CDLAPIRequest req = new CDLAPIRequest();
        req.url = "chk_google_play_charge.asp";
        req.listener = new CDLConsumeRequestListenerImpl(m_pActivity, m_listenerBuy, m_listenerCheckUnconsumedFinish, this, purchase);
        req.values.put("data", purchase.getOriginalJson());
        req.values.put("signature", purchase.getSignature());
        req.userInfo = purchase;
        req.isShowLoading = false;
        CDLAPI.apiManager().request(req);
    }

    /**
     * Handles the reply to chk_charge_premium_day.asp. A verify of 0 launches the Play purchase
     * sheet for the given product, and any other value reports PurchaseBuy_Over. A missing or
     * non-integer verify throws JSONException, which is caught below as 401.
     */
    public void receiveSuccessAPIOnMainThread(CDLAPIRequest req, JSONObject json, ProductDetails productDetails) {
        if ("chk_charge_premium_day.asp".equals(req.url)) {
            try {
                int verify = json.getInt("verify");
                if (verify == 0) {
                    // Guards launchBillingFlow against a missing billing client at the time the
                    // server reply arrives.
                    if (!isInitialized()) {
                        if (m_listenerBuy != null) m_listenerBuy.PurchaseBuy_NotInitialized();
                        return;
                    }

                    List<BillingFlowParams.ProductDetailsParams> arrProducts = new ArrayList<>();
                    arrProducts.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());

                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(arrProducts).build();
                    // The returned code is not used; the purchase outcome arrives through
                    // onPurchasesUpdated.
                    billingClient.launchBillingFlow(m_pActivity, billingFlowParams).getResponseCode();
                } else {
                    if (m_listenerBuy != null) m_listenerBuy.PurchaseBuy_Over();
                    return;
                }
            } catch (Exception e) {
                if (m_listenerBuy != null) m_listenerBuy.PurchaseBuy_Failed(m_pActivity, e.toString(), CDL_PURCHASE_ERR_CODE_CASE_BUY_ITEM_VERIFY_EXCEPTION);
            }
        }
    }

    /**
     * Consumes the purchase when the request is chk_google_play_charge.asp; replies for other urls
     * do nothing.
     */
    public void receiveSuccessAPIOnMainThread(CDLAPIRequest req, Purchase purchase) {
        if ("chk_google_play_charge.asp".equals(req.url)) {
            consumeAsync(purchase);
        }
    }

    public interface PurchaseInitializeFinishListener {
        void PurchaseInitializeFinished_Success();

        void PurchaseInitializeFinished_Failed(String errMessage, int errCode);
    }

    /**
     * Outcomes of checkUnconsumedItem, reached through the restore, server-check and consume
     * steps.
     */
    public interface PurchaseCheckUnconsumedFinishedListener {
        void PurchaseCheckUnconsumedFinished_NoUnconsumedProduct();

        void PurchaseCheckUnconsumedFinished_Success();

        void PurchaseCheckUnconsumedFinished_Failed(String errMessage, int errCode);

        void PurchaseCheckUnconsumedFinished_FailedAndRestart(String errMessage, int errCode);

        void PurchaseCheckUnconsumedFinished_FailedAndRestartInBackThread(String errMessage, int errCode);

        void PurchaseCheckUnconsumedFinished_NotInitialized();
    }

    public interface PurchaseGetProductsListener {
        void PurchaseGetProducts_Success(List<ProductDetails> arrProducts);

        void PurchaseGetProducts_NotInitialized();

        void PurchaseGetProducts_Failed(String errMessage, int errCode);
    }

    /**
     * Outcomes of buy(); the InBackThread variants receive a null context when no activity is
     * available to reach the UI thread.
     */
    public interface PurchaseBuyListener {
        void PurchaseBuy_NotInitialized();

        void PurchaseBuy_Success();

        void PurchaseBuy_Over();

        void PurchaseBuy_Failed(Context context, String errMessage, int errCode);

        void PurchaseBuy_FailedInBackThread(Context context, String errMessage, int errCode);

        void PurchaseBuy_FailedAndRestart(Context context, String errMessage, int errCode);

        void PurchaseBuy_FailedAndRestartInBackThread(Context context, String errMessage, int errCode);
    }
}
