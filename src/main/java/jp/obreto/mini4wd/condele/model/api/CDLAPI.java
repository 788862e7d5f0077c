/*
 * Sends app API calls through one shared Volley queue and routes each reply to the listener held
 * by the request. setContext must run first to create the queue; until then request returns
 * without sending anything. request picks GET, form POST or JPEG upload from the request's fields,
 * adds headers and posts a show-loading notification. The two listeners sort the outcome into
 * didReceive, didMaintenance, didConnectionError or didError, then post the matching hide-loading
 * notification.
 */
package jp.obreto.mini4wd.condele.model.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import jp.obreto.mini4wd.condele.model.CDLConst;
import jp.obreto.mini4wd.condele.model.log.CDLLogUtils;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverCenter;
import jp.obreto.mini4wd.condele.model.preferences.CDLPreferencesManager;

import org.json.JSONObject;

/**
 * CONDELE APIマネージャ
 * このクラスはapiを司ります
 *
 */
public class CDLAPI {

	/**
	 * Created eagerly when the class loads; the private constructor keeps this the only instance.
	 */
	private static CDLAPI sharedinstance = new CDLAPI();
	/**
	 * Null until setContext runs; each later call replaces it with a new queue.
	 */
	private RequestQueue m_queue = null;

	/**
	 * インスタンスを取得する
	 *
	 * @return インスタンス
	 */
	public static CDLAPI apiManager() {
		return sharedinstance;
	}

	private CDLAPI() {
	}

	/**
	 * Contextを設定する
	 *
	 * @param context
	 */
	public void setContext(Context context) {
		m_queue = Volley.newRequestQueue(context);
	}

	/**
	 * APIリクエストを実行する
	 *
	 * @param request リクエスト
	 */
	public void request(CDLAPIRequest request) {

		// リクエストの設定を確認する
		if (request.url == null) {
			// Both early returns come before the show-loading notification, so a dropped request
			// never leaves a loader shown without a matching hide.
			return;
		}
		if (m_queue == null) {
			return;
		}

		String uri = request.url;
		// A url containing "http" anywhere is sent as given; any other url is treated as a
		// relative path and appended to the fixed base address.
		if (!request.url.contains("http")) {
			uri = "https://api.app.example/" + request.url;
		}

		// テキストの場合
		int method;
		if (request.bitmap == null) {
			method = Request.Method.GET;
			// An empty values map gives a GET; one or more entries switch to POST, and getParams
			// hands that same map to Volley as form parameters.
			if (request.values.size() > 0) {
				method = Request.Method.POST;
			}
			final CDLAPIRequest finalRequest = request;
			final int finalMethod = method;
			CDLJSONRequest jsonRequest = new CDLJSONRequest(finalMethod, uri, request, getResponseListener(request), getResponseErrorListener(request)) {
				@Override
				protected Map<String, String> getParams() {
					return finalRequest.values;
				}
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					// Headers are built when Volley asks for them, not when the request is queued.
					return getCDLHeader();
				}
			};

			m_queue.add(jsonRequest);
		}
		// 画像の場合
		else {
			// Any bitmap forces POST, and because getBody is replaced here the body carries only
			// the JPEG bytes, so values are not sent in this branch.
			method = Request.Method.POST;
			final CDLAPIRequest finalRequest = request;
			final int finalMethod = method;
			CDLJSONRequest imageRequest = new CDLJSONRequest(finalMethod, uri, request, getResponseListener(request), getResponseErrorListener(request)) {

				@Override
				public byte[] getBody() {
					byte[] body = null;
					try {
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						// Compresses in memory at quality 98; if any step throws, getBody returns
						// null.
						finalRequest.bitmap.compress(Bitmap.CompressFormat.JPEG, 98, bos);
						bos.flush();
						body = bos.toByteArray();
						bos.close();
					}catch (Exception e) {
						body = null;
					}
					return body;

				}

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					return getCDLHeader();
				}

				@Override
				public String getBodyContentType() {
					return "image/jpg";
				}

			};
			m_queue.add(imageRequest);
		}

		// ローディング表示の場合
		if (request.isShowLoading) {
			// The listeners below post HideGlobalLoading under the same flag, read again when the
			// reply arrives, so it must stay unchanged while the request is in flight to keep show
			// and hide paired.
			CDLObserverCenter.observer().postNotify("ShowGlobalLoading");
		}
	}

	// --------------------------------------------------------------------------------
	// パラメータ
	// --------------------------------------------------------------------------------
	private static Map<String, String> getCDLHeader() {
		// A new map on each call, holding x-token only when a login token is stored, plus the
		// x-client string joined from the CDLConst values with hyphens.
		Map<String, String> headers = new HashMap<String, String>();

		// 引き継ぎTOKEN
		String token = CDLPreferencesManager.getManager().getLoginToken();
		if (token != null) {
			headers.put("x-token", token);
		}

		// CLIENT INFORMATION
		String client = CDLConst.CDL_CLIENT_APPLICATION + "-" + CDLConst.CDL_CLIENT_PLATFORM + "-" + CDLConst.CDL_CLIENT_MARKET + "-2.1.1";
		headers.put("x-client", client);

		return headers;
	}

	// --------------------------------------------------------------------------------
	// ListenerResponse
	// --------------------------------------------------------------------------------
	private static Response.Listener<JSONObject> getResponseListener(final CDLAPIRequest request) {

		final CDLAPIRequest finalRequest = request;
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

				// 判定値を取り出す
				String result = "error";
				// result falls back to "error" and maintenance to 0 when the key is missing or of
				// the wrong type, so a reply with no result is reported as an error.
				try {
					result = response.getString("result");
				} catch (Exception e) {
				}

				int maintenance = 0;
				try {
					maintenance = response.getInt("maintenance");
				} catch (Exception e) {
				}

				// リスナーが存在する場合
				if (finalRequest.listener != null) {
					// 成功の場合
					if ("success".equals(result)) {
						// メンテナンス状態ではない
						if (maintenance == 0) {
							// Example: result "success" with maintenance 0 reaches didReceive;
							// with maintenance 1 or any other nonzero value it reaches
							// didMaintenance; any result other than "success" reaches didError
							// with a null error.
							finalRequest.listener.didReceive(finalRequest, response);
						}
						// メンテナンス状態の場合
						else {
							finalRequest.listener.didMaintenance(finalRequest, response);
						}
					}
					// エラーの場合
					else if ("error".equals(result)) {
						finalRequest.listener.didError(finalRequest, null);
					}
					// その他
					else {
						finalRequest.listener.didError(finalRequest, null);
					}
				}

				// ローディング表示の場合
				if (finalRequest.isShowLoading) {
					CDLObserverCenter.observer().postNotify("HideGlobalLoading");
				}
			}
		};
	}

	// --------------------------------------------------------------------------------
	// ListenerErrorResponse
	// --------------------------------------------------------------------------------
	private static Response.ErrorListener getResponseErrorListener(final CDLAPIRequest request) {

		final CDLAPIRequest finalRequest = request;
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				// Every Volley failure is logged at WARN level before it is sorted.
				CDLLogUtils.showLog("error:" + error.toString(), Log.WARN);

				// リスナーが存在する場合
				if (finalRequest.listener != null) {

					// Only timeouts and network errors go to didConnectionError; auth, parse,
					// server and any other failure go to didError with the Volley error attached.
					if (error instanceof AuthFailureError) {
						finalRequest.listener.didError(finalRequest, error);
					} else if (error instanceof TimeoutError) {
						finalRequest.listener.didConnectionError(finalRequest, error);
					} else if (error instanceof NetworkError) {
						finalRequest.listener.didConnectionError(finalRequest, error);
					} else if (error instanceof ParseError) {
						finalRequest.listener.didError(finalRequest, error);
					} else if (error instanceof ServerError) {
						finalRequest.listener.didError(finalRequest, error);
					} else {
						finalRequest.listener.didError(finalRequest, error);
					}
				}

				// ローディング表示の場合
				if (finalRequest.isShowLoading) {
					CDLObserverCenter.observer().postNotify("HideGlobalLoading");
				}
			}
		};
	}

}
