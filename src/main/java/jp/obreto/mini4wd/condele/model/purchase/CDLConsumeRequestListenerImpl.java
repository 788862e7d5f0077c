/*
 * Handles the outcome of a purchase API request for one Purchase. It forwards success to
 * CDLPurchaseManager and failures to either a buy listener or an unconsumed-purchase check
 * listener. Each callback first checks whether an Activity was supplied. Without an Activity, only
 * the charge-check URL is reported, through the listener's background-thread failure method with
 * an empty message. With an Activity, work moves to the UI thread. There, success goes to the
 * purchase manager, and failures load a localized message and call the listener's restart method.
 * When both listeners are set, only the buy listener is notified.
 */
package jp.obreto.mini4wd.condele.model.purchase;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.android.volley.VolleyError;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;

import org.json.JSONObject;

public class CDLConsumeRequestListenerImpl implements CDLAPIRequest.RequestListener {
	/**
	 * Failure codes passed to the listeners: 408 when no Activity was available, 409 for
	 * maintenance, 410 for server errors and 411 for connection errors.
	 */
	public static final int CDL_PURCHASE_ERR_CODE_CASE_BUY_ITEM_CHARGE_SERVER_NON_ACTIVITY = 408;
	public static final int CDL_PURCHASE_ERR_CODE_CASE_BUY_ITEM_CHARGE_SERVER_MAINTENANCE = 409;
	public static final int CDL_PURCHASE_ERR_CODE_CASE_BUY_ITEM_CHARGE_SERVER_SERVER_ERROR = 410;
	public static final int CDL_PURCHASE_ERR_CODE_CASE_BUY_ITEM_CHARGE_SERVER_CONNECTION_ERROR = 411;

	private Purchase m_purchase;

	private CDLPurchaseManager m_purchaseManager;
	private CDLPurchaseManager.PurchaseBuyListener m_listenerBuy;
	private CDLPurchaseManager.PurchaseCheckUnconsumedFinishedListener m_listenerCheckUnconsumedFinish;

	private Activity m_pActivity;
	
	//***********************************************************************
	// コンストラクタ【】
	//***********************************************************************
	public CDLConsumeRequestListenerImpl(Activity pActivity, CDLPurchaseManager.PurchaseBuyListener listenerBuy, CDLPurchaseManager.PurchaseCheckUnconsumedFinishedListener listenerCheckUnconsumedFinish, CDLPurchaseManager purchseManager, Purchase purchase) {
		// Either listener may be null. The first non-null one, tried in the order buy then
		// unconsumed-check, receives failures.
		m_pActivity = pActivity;

		m_listenerBuy = listenerBuy;
		m_listenerCheckUnconsumedFinish = listenerCheckUnconsumedFinish;
		m_purchaseManager = purchseManager;
		m_purchase = purchase;
	}

	/**
	 * Without an Activity, a successful charge check is still reported as a failure with code 408,
	 * because the UI-thread success path can't run.
	 */
	@Override
	public void didReceive(CDLAPIRequest request, JSONObject json) {
		if( m_pActivity == null ) {
			// Requests to other URLs are dropped silently when there is no Activity.
			if ("chk_google_play_charge.asp".equals(request.url) == true) {
				if( m_listenerBuy != null ){
					m_listenerBuy.PurchaseBuy_FailedAndRestartInBackThread(null, "", CDL_PURCHASE_ERR_CODE_CASE_BUY_ITEM_CHARGE_SERVER_NON_ACTIVITY);
				}
				else if( m_listenerCheckUnconsumedFinish != null ){
					m_listenerCheckUnconsumedFinish.PurchaseCheckUnconsumedFinished_FailedAndRestartInBackThread("", CDL_PURCHASE_ERR_CODE_CASE_BUY_ITEM_CHARGE_SERVER_NON_ACTIVITY);;
				}
			}
			return;
		}
		// On the UI thread, success is passed on for every URL, not just the charge check, along
		// with the purchase given to the constructor.
		m_pActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				m_purchaseManager.receiveSuccessAPIOnMainThread(request, m_purchase);
			}
		});
	}

	/**
	 * Same routing as the other failures, with code 409 and the maintenance message.
	 */
	@Override
	public void didMaintenance(CDLAPIRequest request, JSONObject json) {
		final String url = request.url;

		// The background-thread variant gets a null Activity and an empty message, since no
		// resources can be loaded without an Activity.
		if( m_pActivity == null ) {
			if ("chk_google_play_charge.asp".equals(url) == true) {
				if( m_listenerBuy != null ){
					m_listenerBuy.PurchaseBuy_FailedAndRestartInBackThread(null, "", CDL_PURCHASE_ERR_CODE_CASE_BUY_ITEM_CHARGE_SERVER_MAINTENANCE);
				}
				else if( m_listenerCheckUnconsumedFinish != null ){
					m_listenerCheckUnconsumedFinish.PurchaseCheckUnconsumedFinished_FailedAndRestartInBackThread("", CDL_PURCHASE_ERR_CODE_CASE_BUY_ITEM_CHARGE_SERVER_MAINTENANCE);;
				}
			}
			return;
		}

		m_pActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The message is read from the Activity's resources, so it follows the device
				// language.
				final String strAlertMessage = m_pActivity.getResources().getString(R.string.maintenance_message);

				if ("chk_google_play_charge.asp".equals(url) == true) {
					if( m_listenerBuy != null ){
						m_listenerBuy.PurchaseBuy_FailedAndRestart(m_pActivity, strAlertMessage, CDL_PURCHASE_ERR_CODE_CASE_BUY_ITEM_CHARGE_SERVER_MAINTENANCE);
					}
					else if( m_listenerCheckUnconsumedFinish != null ){
						m_listenerCheckUnconsumedFinish.PurchaseCheckUnconsumedFinished_FailedAndRestart(strAlertMessage, CDL_PURCHASE_ERR_CODE_CASE_BUY_ITEM_CHARGE_SERVER_MAINTENANCE);;
					}
				}
			}
		});
	}

	/**
	 * Network-level failures use code 411 and the connection error message; the VolleyError itself
	 * is not passed on.
	 */
	@Override
	public void didConnectionError(CDLAPIRequest request, VolleyError error) {
		final String url = request.url;

		if( m_pActivity == null ) {
			if ("chk_google_play_charge.asp".equals(url) == true) {
				if( m_listenerBuy != null ){
					m_listenerBuy.PurchaseBuy_FailedAndRestartInBackThread(null, "", CDL_PURCHASE_ERR_CODE_CASE_BUY_ITEM_CHARGE_SERVER_CONNECTION_ERROR);
				}
				else if( m_listenerCheckUnconsumedFinish != null ){
					m_listenerCheckUnconsumedFinish.PurchaseCheckUnconsumedFinished_FailedAndRestartInBackThread("", CDL_PURCHASE_ERR_CODE_CASE_BUY_ITEM_CHARGE_SERVER_CONNECTION_ERROR);;
				}
			}
			return;
		}

		m_pActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				final String strAlertMessage = m_pActivity.getResources().getString(R.string.error_message_connection);

				if ("chk_google_play_charge.asp".equals(url) == true) {
					if( m_listenerBuy != null ){
						m_listenerBuy.PurchaseBuy_FailedAndRestart(m_pActivity, strAlertMessage, CDL_PURCHASE_ERR_CODE_CASE_BUY_ITEM_CHARGE_SERVER_CONNECTION_ERROR);
					}
					else if( m_listenerCheckUnconsumedFinish != null ){
						m_listenerCheckUnconsumedFinish.PurchaseCheckUnconsumedFinished_FailedAndRestart(strAlertMessage, CDL_PURCHASE_ERR_CODE_CASE_BUY_ITEM_CHARGE_SERVER_CONNECTION_ERROR);;
					}
				}
			}
		});
	}

	/**
	 * Other request errors use code 410 and the server error message. As in the other callbacks,
	 * only the charge-check URL reaches a listener.
	 */
	@Override
	public void didError(CDLAPIRequest request, VolleyError error) {
		final String url = request.url;

		if( m_pActivity == null ) {
			if ("chk_google_play_charge.asp".equals(url) == true) {
				if( m_listenerBuy != null ){
					m_listenerBuy.PurchaseBuy_FailedAndRestartInBackThread(null, "", CDL_PURCHASE_ERR_CODE_CASE_BUY_ITEM_CHARGE_SERVER_SERVER_ERROR);
				}
				else if( m_listenerCheckUnconsumedFinish != null ){
					m_listenerCheckUnconsumedFinish.PurchaseCheckUnconsumedFinished_FailedAndRestartInBackThread("", CDL_PURCHASE_ERR_CODE_CASE_BUY_ITEM_CHARGE_SERVER_SERVER_ERROR);;
				}
			}
			return;
		}

		m_pActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				final String strAlertMessage = m_pActivity.getResources().getString(R.string.error_message_server);

				if ("chk_google_play_charge.asp".equals(url) == true) {
					if( m_listenerBuy != null ){
						m_listenerBuy.PurchaseBuy_FailedAndRestart(m_pActivity, strAlertMessage, CDL_PURCHASE_ERR_CODE_CASE_BUY_ITEM_CHARGE_SERVER_SERVER_ERROR);
					}
					else if( m_listenerCheckUnconsumedFinish != null ){
						m_listenerCheckUnconsumedFinish.PurchaseCheckUnconsumedFinished_FailedAndRestart(strAlertMessage, CDL_PURCHASE_ERR_CODE_CASE_BUY_ITEM_CHARGE_SERVER_SERVER_ERROR);;
					}
				}
			}
		});
	}
}
