/*
 * Receives the app server's reply to the chk_charge_premium_day.asp request built by one buy()
 * call and relays it to the purchase manager or the buy listener. With an activity, each outcome
 * is posted to the activity's UI thread. A normal reply goes to the manager's three-argument
 * receiveSuccessAPIOnMainThread along with the saved product. Maintenance, connection and server
 * errors report PurchaseBuy_Failed with a message from resources. Without an activity, outcomes go
 * to the InBackThread callbacks with a null context and codes 402 to 405, and error callbacks for
 * other urls report nothing.
 */
package jp.obreto.mini4wd.condele.model.purchase;

import android.app.Activity;

import com.android.billingclient.api.ProductDetails;
import com.android.volley.VolleyError;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;

import org.json.JSONObject;

/**
 * Holds the activity, buy listener and product captured when buy() built the request; a later
 * initialize() does not update them.
 */
public class CDLPurchaseRequestListenerImpl implements CDLAPIRequest.RequestListener {
    /**
     * Codes 402 to 405 extend the manager's 4xx buy codes.
     */
    public static final int CDL_PURCHASE_ERR_CODE_CASE_BUY_ITEM_VERIFY_NON_ACTIVITY = 402;
    public static final int CDL_PURCHASE_ERR_CODE_CASE_BUY_ITEM_VERIFY_MAINTENANCE = 403;
    public static final int CDL_PURCHASE_ERR_CODE_CASE_BUY_ITEM_VERIFY_SERVER_ERROR = 404;
    public static final int CDL_PURCHASE_ERR_CODE_CASE_BUY_ITEM_VERIFY_CONNECTION_ERROR = 405;
    private Activity m_pActivity;
    private CDLPurchaseManager.PurchaseBuyListener m_listenerBuy;
    private ProductDetails m_details;
    private CDLPurchaseManager m_purchaseManager;

    public CDLPurchaseRequestListenerImpl(Activity activity, CDLPurchaseManager.PurchaseBuyListener listenerBuy, ProductDetails pDetails, CDLPurchaseManager manager) {
        m_pActivity = activity;
        m_listenerBuy = listenerBuy;
        m_details = pDetails;
        m_purchaseManager = manager;
    }

    @Override
    public void didReceive(CDLAPIRequest _req, JSONObject _json) {
        // Without an activity there is no way onto the UI thread, so the buy listener gets 402
        // through the InBackThread callback with a null context, and the purchase goes no further.
        if (m_pActivity == null) {
            if ("chk_charge_premium_day.asp".equals(_req.url)) {
                if (m_listenerBuy != null)
                    m_listenerBuy.PurchaseBuy_FailedInBackThread(null, "", CDL_PURCHASE_ERR_CODE_CASE_BUY_ITEM_VERIFY_NON_ACTIVITY);
            }
            return;
        }

        // Hands the reply to the manager on the UI thread together with the product details
        // captured at buy() time, which launchBillingFlow needs.
        m_pActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_purchaseManager.receiveSuccessAPIOnMainThread(_req, _json, m_details);
            }
        });
    }

    @Override
    public void didMaintenance(CDLAPIRequest _req, JSONObject _json) {
        final String url = _req.url;
        if (m_pActivity == null) {
            if ("chk_charge_premium_day.asp".equals(url)) {
                if (m_listenerBuy != null)
                    m_listenerBuy.PurchaseBuy_FailedInBackThread(null, "", CDL_PURCHASE_ERR_CODE_CASE_BUY_ITEM_VERIFY_MAINTENANCE);
            }
            return;
        }

        m_pActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The message is read from the activity's resources inside the runnable, so this
                // runs on the UI thread.
                String strMessage = m_pActivity.getResources().getString(R.string.maintenance_message);
                if ("chk_charge_premium_day.asp".equals(url)) {
                    if (m_listenerBuy != null)
                        m_listenerBuy.PurchaseBuy_Failed(m_pActivity, strMessage, CDL_PURCHASE_ERR_CODE_CASE_BUY_ITEM_VERIFY_MAINTENANCE);
                }
            }
        });
    }

    @Override
    public void didConnectionError(CDLAPIRequest _req, VolleyError error) {
        final String url = _req.url;

        // Follows the same pattern as didMaintenance, using code 405 and the connection error
        // message.
        if (m_pActivity == null) {
            if ("chk_charge_premium_day.asp".equals(url)) {
                if (m_listenerBuy != null)
                    m_listenerBuy.PurchaseBuy_FailedInBackThread(null, "", CDL_PURCHASE_ERR_CODE_CASE_BUY_ITEM_VERIFY_CONNECTION_ERROR);
            }
            return;
        }

        m_pActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String strMessage = m_pActivity.getResources().getString(R.string.error_message_connection);
                if ("chk_charge_premium_day.asp".equals(url)) {
                    if (m_listenerBuy != null)
                        m_listenerBuy.PurchaseBuy_Failed(m_pActivity, strMessage, CDL_PURCHASE_ERR_CODE_CASE_BUY_ITEM_VERIFY_CONNECTION_ERROR);
                }
            }
        });
    }

    @Override
    public void didError(CDLAPIRequest _req, VolleyError error) {
        final String url = _req.url;

        // Follows the same pattern, using code 404 and the server error message.
        if (m_pActivity == null) {
            if ("chk_charge_premium_day.asp".equals(url)) {
                if (m_listenerBuy != null)
                    m_listenerBuy.PurchaseBuy_FailedInBackThread(null, "", CDL_PURCHASE_ERR_CODE_CASE_BUY_ITEM_VERIFY_SERVER_ERROR);
            }
            return;
        }

        m_pActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String strMessage = m_pActivity.getResources().getString(R.string.error_message_server);
                if ("chk_charge_premium_day.asp".equals(url)) {
                    if (m_listenerBuy != null)
                        m_listenerBuy.PurchaseBuy_Failed(m_pActivity, strMessage, CDL_PURCHASE_ERR_CODE_CASE_BUY_ITEM_VERIFY_SERVER_ERROR);
                }
            }
        });
    }
}
