package jp.obreto.mini4wd.condele.model.api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONObject;

/**
 * JSONリクエストクラス<br/>
 * フォームパラメータ（getParams）で送信し、応答をJSONObjectとして受け取ります。
 */
public class CDLJSONRequest extends Request<JSONObject> {

	private final Response.Listener<JSONObject> m_listener;

	public CDLJSONRequest(int method, String url, CDLAPIRequest request, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener)
	{
		super(method, url, errorListener);
		m_listener = listener;
		// 送信系は再送しない（画像は時間をかける）
		int timeout = (request != null && request.bitmap != null) ? 30000 : DefaultRetryPolicy.DEFAULT_TIMEOUT_MS * 4;
		setRetryPolicy(new DefaultRetryPolicy(timeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		setShouldCache(false);
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response)
	{
		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response)
	{
		m_listener.onResponse(response);
	}
}
