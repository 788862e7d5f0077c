package jp.obreto.mini4wd.condele.model.api;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * APIリクエストクラス<br/>
 * このクラスは[CDLAPI]にリクエストされるAPIとなります。
 *
 */
public class CDLAPIRequest {

	/** リクエストURI */
	public String url = null;
	/** データ */
	public HashMap<String,String> values = new HashMap<String,String>();
	/** リクエストリスナー */
	public RequestListener listener = null;
	/** 追加情報 */
	public Object userInfo = null;
	/** 画像データ */
	public Bitmap bitmap = null;
	/** ローディング表示するかどうか */
	public boolean isShowLoading = true;

	/**
	 * RequestListener
	 */
	public interface RequestListener {
		/**
		 * APIリクエスト完了処理
		 * 
		 * @param request APIリクエスト
		 * @param response リクエストレスポンス
		 */
		void didReceive(CDLAPIRequest request, JSONObject response);

		/**
		 * APIリクエストメンテナンス中処理
		 * 
		 * @param request APIリクエスト
		 * @param response リクエストレスポンス
		 */
		void didMaintenance(CDLAPIRequest request, JSONObject response);

		/**
		 * APIリクエストエラー完了処理（IO）
		 * 
		 * @param request APIリクエスト
		 * @param error エラー
		 */
		void didConnectionError(CDLAPIRequest request, VolleyError error);

		/**
		 * APIリクエストエラー完了処理
		 * 
		 * @param request APIリクエスト
		 * @param error エラー
		 */
		void didError(CDLAPIRequest request, VolleyError error);
	}
}
