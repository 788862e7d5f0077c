/*
 * Shows the premium purchase screen as a list of fixed rows followed by one row per store product,
 * and runs the fetch and buy flows through the shared purchase manager. A product fetch starts
 * when the fragment is created; the list first shows a placeholder row and is rebuilt on the UI
 * thread once products arrive. A buy tap posts a global loading notification, and each buy outcome
 * either shows an alert, retries after reinitializing the store once, or refreshes the account
 * profile and rebuilds the list. Hiding the loading indicator is deferred while the fragment is
 * paused and done on the next resume.
 */
package jp.obreto.mini4wd.condele.fragment.premium;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;
import java.util.List;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.fragment.common.CDLCommonListFragment;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverCenter;
import jp.obreto.mini4wd.condele.model.purchase.CDLPurchaseManager;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.model.racer.CDLRacerDetailManager;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.premium.CDLPremiumAdapter;

//********************************************************************************
// CDLPremiumFragment
//********************************************************************************
public class CDLPremiumFragment extends CDLCommonListFragment implements AdapterView.OnItemClickListener, CDLPremiumAdapter.CDLPremiumAdapterListener
{
	//////////////////////////////////////////////////////////////////////////////////
	// 定数
	//////////////////////////////////////////////////////////////////////////////////
	private static final String SAVE_RACER_ID = "save_racer_id";

	//////////////////////////////////////////////////////////////////////////////////
	// メンバ
	//////////////////////////////////////////////////////////////////////////////////
	protected CDLPremiumAdapter m_adapter             = null;
	/**
	 * Restored only in onCreate from the saved ID and released in onDetach with popRacer, so each
	 * getRacer lookup here is paired with one pop.
	 */
	private CDLRacer            m_racer               = null;   ///< 対象のレーサー
	/**
	 * Stays null until a product fetch succeeds; while null, makeAdapter adds a single type 6
	 * placeholder row instead of product rows.
	 */
	private List<ProductDetails>  m_pArrProducts        = null;   ///< アイテムリスト
	/**
	 * True only between onResume and onPause; hideLoading reads it to decide whether to hide now
	 * or later.
	 */
	private boolean             m_bResume             = false;
	/**
	 * Set when hideLoading runs while paused, and consumed and cleared by the next onResume.
	 */
	private boolean             m_bHideLoading        = false;
	/**
	 * Only ever moves from 0 to 1 and is not reset here, so a fragment instance reinitializes the
	 * store at most once for fetching; a second not-initialized result shows code 1020002.
	 */
	private int                 m_retryGetItems       = 0;      ///< アイテム取得のリトライ回数
	/**
	 * Same one-shot rule for buying; a second not-initialized buy result shows code 1030002 and
	 * hides the loading indicator.
	 */
	private int                 m_retryBuyItems       = 0;      ///< 購入処理時のリトライ回数

	//////////////////////////////////////////////////////////////////////////////////
	// 一般イベント (In: オーバーライド, Out: スーパーを呼ぶ)
	//////////////////////////////////////////////////////////////////////////////////

	/** 画面作成完了時
	 *     ParentClass : --
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		// makeAdapter must run before getPurchaseItems so the list shows the placeholder row at
		// once; the later fetch callback replaces the adapter.
		super.onActivityCreated(savedInstanceState);

		// レイアウト設定
		this.setTitle("PREMIUM");
		this.setHeaderLineColor(1);

		// リスナ設定
		m_listView.setOnItemClickListener(this);

		//--- データ設定

		// アダプタを作る
		this.makeAdapter();

		// アイテムを取得する
		this.getPurchaseItems();
	}

	/** 生成時
	 *     ParentClass : --
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// ID を元にレーサーを呼び出す
		if (m_racer == null) {
			// On a first creation the bundle is null and m_racer stays null; after recreation a
			// missing key reads as 0.
			if (savedInstanceState != null) {
				int nRacerID = savedInstanceState.getInt(SAVE_RACER_ID, 0);
				m_racer = CDLRacerDetailManager.sharedManager().getRacer(nRacerID);
			}
		}

		// まだプレミアムじゃなければ
		if (!CDLAccountManager.accountManager().getRacer().premium) {
			// Checks the logged-in account's racer, not m_racer, so a non-premium user gets the
			// help notification on every creation, recreation included.
			this.showWebPage();
		}
	}

	/** 終了時
	 *     ParentClass : --
	 */
	@Override
	public void onDetach()
	{
		super.onDetach();

		// レーサーを解放する
		if (m_racer != null) {
			CDLRacerDetailManager.sharedManager().popRacer(m_racer.identity);
		}
	}

	/** データ保存時
	 *     ParentClass : CDLCommonListFragment
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// 状態保存
		if (m_racer != null) {
			// Written only when a racer is held, so a restore without it falls back to the default
			// ID 0.
			outState.putInt(SAVE_RACER_ID, m_racer.identity);
		}
	}

	//////////////////////////////////////////////////////////////////////////////////
	// ロジック
	//////////////////////////////////////////////////////////////////////////////////

	//--------------------------------------------------------------------------------
	// UIView Delegates
	//--------------------------------------------------------------------------------
	/* アイテムタップ
	 *     ParentClass : AdapterView.OnItemClickListener
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// データ取得
		CDLTypeAdapterData data = (CDLTypeAdapterData)m_adapter.getItem(position);
		// Only the type 3 row reacts to a plain tap; buying a product row arrives through
		// premiumAdapter_onClickBuy instead.
		switch (data.type) {
			case 3:      ///< ヘルプ表示行
				this.showWebPage();
				break;
		}
	}

	//--------------------------------------------------------------------------------
	// 独自メソッド
	//--------------------------------------------------------------------------------
	/** Web のヘルプ情報表示
	 *     ParentClass : --
	 */
	public void showWebPage()
	{
		// Only posts a named notification; whichever observer listens for it decides what is
		// shown.
		CDLObserverCenter.observer().postNotify("ShowPremiumHelp");
	}

	/** リジューム通知
	 *     ParentClass : --
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		// リジュームフラグを設定する
		m_bResume = true;

		// ローディング表示の削除フラグが設定されていれば、ローディングを削除する
		if (m_bHideLoading) {

			// オブザーバー処理
			CDLObserverCenter.observer().postNotify("HideGlobalLoading");
			// Cleared so that later resumes do not post the hide notification again.
			m_bHideLoading = false;
		}
	}

	/** ポーズ通知
	 *     ParentClass : --
	 */
	@Override
	public void onPause()
	{
		super.onPause();

		// リジュームフラグを解除する
		m_bResume = false;
	}

	/** ローディング画面の終了
	 *     ParentClass : --
	 */
	public void hideLoading()
	{
		// Purchase callbacks can finish while the fragment is paused, for example behind the
		// store's purchase screen, so the hide is then postponed to onResume.
		if (m_bResume) {

			// オブザーバー処理
			CDLObserverCenter.observer().postNotify("HideGlobalLoading");

		} else {

			// 画面が現在表示状態ではないので、次に "onResume" が呼ばれた時に
			// ローディングを消す
			m_bHideLoading = true;
		}
	}

	/** アダプタを作る
	 *     ParentClass : --
	 */
	public void makeAdapter()
	{
		// スクロール関連設定
		this.setScrollPrice();

		// 新規にアイテムを作る
		List<CDLAdapterData> arr = new ArrayList<CDLAdapterData>();

		// 固定の行
		CDLTypeAdapterData data;
		// The five fixed rows use types 0 to 4 in order, so their positions equal their types, and
		// position 3 is the help row handled in onItemClick.
		data = new CDLTypeAdapterData();
		data.type = 0;
		arr.add(data);

		data = new CDLTypeAdapterData();
		data.type = 1;
		arr.add(data);

		data = new CDLTypeAdapterData();
		data.type = 2;
		arr.add(data);

		data = new CDLTypeAdapterData();
		data.type = 3;
		arr.add(data);

		data = new CDLTypeAdapterData();
		data.type = 4;
		arr.add(data);

		// アイテム
		if (m_pArrProducts != null) {
			// With 2 products the list has 7 rows; with a non-null empty list it has only the 5
			// fixed rows and no placeholder.
			for (ProductDetails item : m_pArrProducts) {

				data = new CDLTypeAdapterData();
				data.type   = 5;
				data.object = item;
				arr.add(data);
			}

		} else {

			// 取得前
			data = new CDLTypeAdapterData();
			// Placeholder for the state before any fetch succeeds, giving 6 rows in total.
			data.type = 6;
			arr.add(data);
		}

		// アダプタに設定
		m_adapter = new CDLPremiumAdapter(this.getActivity(), 0, arr);
		m_adapter.setRacer(CDLAccountManager.accountManager().getRacer());
		m_adapter.setListener(this);
		m_listView.setAdapter(m_adapter);

		// スクロールをもとに戻す
		this.resetScrollPrice();
	}

	//--------------------------------------------------------------------------------
	// PURCHASE
	//--------------------------------------------------------------------------------
	/** リスナ：アイテムの購入
	 *     ParentClass : --
	 */
	@Override
	public void premiumAdapter_onClickBuy(ArrayAdapter adapter, final ProductDetails item)
	{
		// ローディング表示
		CDLObserverCenter.observer().postNotify("ShowGlobalLoading");

		// 購入処理を開始する
		this.buyItem(item);
	}

	/** アイテムの購入
	 *     ParentClass : --
	 */
	public void buyItem(final ProductDetails item)
	{
		// The success path hides loading through getProfile, and the not-initialized path either
		// calls buyItem again or hides loading itself; every other outcome hides it directly.
		CDLPurchaseManager.sharedManager().buy(item, new CDLPurchaseManager.PurchaseBuyListener() {

			/** 購入成功
			 *     ParentClass : --
			 */
			@Override
			public void PurchaseBuy_Success()
			{
				// プロフィールを取得する
				getProfile();
			}

			/** ペイメントStore処理が初期化されていない（リトライ）
			 *     ParentClass : --
			 */
			@Override
			public void PurchaseBuy_NotInitialized()
			{
				// 初期化し直す
				purchaseBuyInitializeRetry(item);
			}

			/** 期間の延長ができない場合
			 *     ParentClass : --
			 */
			@Override
			public void PurchaseBuy_Over()
			{
				// エラー処理
				showErrorAlert(getResources().getString(R.string.you_cannot_prolong_period));
				// Pairs with the ShowGlobalLoading notification posted in
				// premiumAdapter_onClickBuy.
				hideLoading();
			}

			/** ペイメントStore処理に失敗した
			 *     ParentClass : --
			 */
			@Override
			public void PurchaseBuy_Failed(final Context context, final String msg, final int cd)
			{
				// コード 407 の場合はエラーを出さない
				if (cd != 407) {

					// エラー処理
					if (context != null)
						showErrorAlertWithCode(context.getResources().getString(R.string.premium_error_message) + "\n" + msg, 1030000 + cd);
					else
						showErrorAlertWithCode(getResources().getString(R.string.premium_error_message) + "\n" + msg, 1030000 + cd);
				}
				// Code 407 suppresses only the alert; loading is still hidden. For cd 12 the alert
				// ends with "(code:1030012)".
				hideLoading();
			}

			/** 購入は行ったが、反映処理でエラーとなった場合
			 *     ParentClass : --
			 */
			@Override
			public void PurchaseBuy_FailedAndRestart(final Context context, final String msg, final int cd)
			{
				// エラー処理
				if (context != null)
					showErrorAlertWithCode(context.getResources().getString(R.string.the_last_purchase_is_not_applied) + "\n" + msg, 1030000 + cd);
				else
					showErrorAlertWithCode(getResources().getString(R.string.the_last_purchase_is_not_applied) + "\n" + msg, 1030000 + cd);
				// Same alert path as PurchaseBuy_Failed but with the not-applied message and no
				// 407 exception.
				hideLoading();
			}

			/** ペイメントStore処理に失敗した（バックグラウンドスレッドから）
			 *     ParentClass : --
			 */
			@Override
			public void PurchaseBuy_FailedInBackThread(final Context context, final String msg, final int cd) {

				// エラー処理
				getActivity().runOnUiThread(new Runnable() {
					// These callbacks arrive off the UI thread, so both the alert and hideLoading
					// are posted to it through the activity.
					@Override
					public void run() {

						if (context != null)
							showErrorAlertWithCode(context.getResources().getString(R.string.premium_error_message) + "\n" + msg, 1030000 + cd);
						else
							showErrorAlertWithCode(getResources().getString(R.string.premium_error_message) + "\n" + msg, 1030000 + cd);
						hideLoading();
					}
				});
			}

			/** 購入は行ったが、反映処理でエラーとなった場合（バックグラウンドスレッドから）
			 *     ParentClass : --
			 */
			@Override
			public void PurchaseBuy_FailedAndRestartInBackThread(final Context context, final String msg, final int cd) {

				// エラー処理
				getActivity().runOnUiThread(new Runnable() {
					// Same UI-thread hop as the failed variant, with the not-applied message.
					@Override
					public void run() {

						if (context != null)
							showErrorAlertWithCode(context.getResources().getString(R.string.the_last_purchase_is_not_applied) + "\n" + msg, 1030000 + cd);
						else
							showErrorAlertWithCode(getResources().getString(R.string.the_last_purchase_is_not_applied) + "\n" + msg, 1030000 + cd);
						hideLoading();
					}
				});
			}
		});
	}

	/** プロフィールを取得する
	 *     ParentClass : --
	 */
	public void getProfile()
	{
		// Captured because inside the anonymous listener "this" refers to the listener, while the
		// alert helpers need the fragment.
		final Fragment fragment = this;
		CDLAccountManager.accountManager().getProfile(this.getActivity(), new CDLAccountManager.CDLAccountManagerListener() {
			@Override
			public void didSuccess(int nCode)
			{
				// 再構築
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						makeAdapter();
					}
				});

				hideLoading();
			}

			@Override
			public void didError(int nCode)
			{
				// エラー通知
				CDLAlertUtils.showServerErrorAlert(fragment);

				hideLoading();
			}

			@Override
			public void didConnectionError(int nCode)
			{
				// エラー通知
				CDLAlertUtils.showConnectionErrorAlert(fragment);

				hideLoading();
			}

			@Override
			public void didMaintenance(int nCode, String message)
			{
				// メンテ通知
				CDLAlertUtils.showMaintenanceAlertWithMessage(fragment, message);

				hideLoading();
			}
		});
	}
	//--------------------------------------------------------------------------------
	// PURCHASE GET
	//--------------------------------------------------------------------------------
	/** アイテムの取得
	 *     ParentClass : --
	 */
	public void getPurchaseItems()
	{
		// 商品の情報を取得する
		CDLPurchaseManager.sharedManager().getProducts(true, new CDLPurchaseManager.PurchaseGetProductsListener() {

			/** ペイメントStore商品取得：OK
			 *     ParentClass : --
			 */
			@Override
			public void PurchaseGetProducts_Success(List<ProductDetails> pArr)
			{
				// リストを保持
				m_pArrProducts = pArr;

				// 再描画
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						makeAdapter();
					}
				});
			}

			/** ペイメントStore商品取得：(まだ初期化できていない)
			 *     ParentClass : --
			 */
			@Override
			public void PurchaseGetProducts_NotInitialized()
			{
				// Goes through the one-shot counter, so a repeated not-initialized result ends in
				// an alert instead of looping.
				purchaseGetItemsInitializeRetry();
			}

			/** ペイメントStore商品取得：NG
			 *     ParentClass : --
			 *     処理概要：アイテムの取得
			 */
			@Override
			public void PurchaseGetProducts_Failed(String msg, int cd)
			{
				// エラー処理
				showErrorAlertWithCode(getResources().getString(R.string.premium_error_get_item) + "\n" + msg, 1020000 + cd);
			}
		});
	}

	/** アイテムの結果が(まだ初期化できていない)の場合
	 *     ParentClass : --
	 */
	public void purchaseGetItemsInitializeRetry()
	{
		// First not-initialized result: the counter is bumped before initialize so a second result
		// takes the else branch even if initialize succeeds.
		if (m_retryGetItems == 0) {

			m_retryGetItems++;

			// 初期化し直す
			CDLPurchaseManager.sharedManager().initialize(this.getActivity(), new CDLPurchaseManager.PurchaseInitializeFinishListener() {
				@Override
				public void PurchaseInitializeFinished_Success()
				{
					// Fetches again after a successful reinitialize; another not-initialized
					// result now falls to the else branch.
					getPurchaseItems();
				}

				@Override
				public void PurchaseInitializeFinished_Failed(String msg, int cd)
				{
					showErrorAlertWithCode(getResources().getString(R.string.premium_error_message), 1020000 + cd);
				}
			});
		} else {

			showErrorAlertWithCode(getResources().getString(R.string.premium_error_message), 1020002);
		}
	}

	/** アイテムの購入結果が(まだ初期化できていない)の場合
	 *     ParentClass : --
	 */
	public void purchaseBuyInitializeRetry(final ProductDetails item)
	{
		// Same one-shot pattern as the fetch retry, using a separate counter so fetch retries do
		// not use up the buy retry.
		if (m_retryBuyItems == 0) {

			m_retryBuyItems++;

			// 初期化し直す
			CDLPurchaseManager.sharedManager().initialize(this.getActivity(), new CDLPurchaseManager.PurchaseInitializeFinishListener() {
				@Override
				public void PurchaseInitializeFinished_Success()
				{
					// Calls buyItem again with the same product, without posting another loading
					// notification since one is still shown.
					buyItem(item);
				}

				@Override
				public void PurchaseInitializeFinished_Failed(String msg, int cd)
				{
					showErrorAlertWithCode(getResources().getString(R.string.premium_error_message), 1030000 + cd);
					hideLoading();
				}
			});
		} else {

			showErrorAlertWithCode(getResources().getString(R.string.premium_error_message), 1030002);
			hideLoading();
		}
	}
	//--------------------------------------------------------------------------------
	// ERROR
	//--------------------------------------------------------------------------------
	/** エラーのアラート表示
	 *     ParentClass : --
	 */
	public void showErrorAlert(String strMessage)
	{
		CDLAlertUtils.showErrorAlert(this, null, strMessage, "purchase_error", true);
	}

	/** エラーのアラート表示
	 *     ParentClass : --
	 */
	public void showErrorAlertWithCode(String strMessage, int nCode)
	{
		// Appends the code on its own line, e.g. message "X" and code 1020002 give
		// "X\n(code:1020002)".
		CDLAlertUtils.showErrorAlert(this, null, strMessage + "\n(code:" + nCode + ")", "purchase_error_code", true);
	}
}
