/*
 * Keeps one shared account state for the whole process. It registers the device to obtain a login
 * token, logs in with that token, and fetches the racer profile, each through CDLAPI with this
 * object as the request listener. Each request carries an optional activity and an optional
 * listener. Every response callback moves to that activity's UI thread when one is given, then
 * branches on the request url to report a PROC_TYPE code to the listener. The profile reply
 * replaces m_racer under the same lock getRacer uses, and getEditRacer hands out a separate
 * editable copy until delEditRacer drops it.
 */
package jp.obreto.mini4wd.condele.model.account;

import android.app.Activity;

import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.log.CDLLogUtils;
import jp.obreto.mini4wd.condele.model.preferences.CDLPreferencesManager;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;

import org.json.JSONObject;

public class CDLAccountManager implements CDLAPIRequest.RequestListener {

	/**
	 * Created eagerly when the class loads, so accountManager always returns this one instance and
	 * all callers share its racer state.
	 */
	private static CDLAccountManager sharedinstance = new CDLAccountManager();

	public static CDLAccountManager accountManager() {
		return sharedinstance;
	}

	/**
	 * Codes passed to listeners to say which call finished; NONE is reported only when a request
	 * url matches none of the three endpoints.
	 */
	public static final int PROC_TYPE_NONE = 0;
	public static final int PROC_TYPE_LOGIN = 1;
	public static final int PROC_TYPE_REGIST = 2;
	public static final int PROC_TYPE_GET_PROFILE = 3;

	/**
	 * Replaced by a new object on each successful get_profile reply, so a caller holding an older
	 * reference does not see later data and has to call getRacer again.
	 */
	private CDLRacer m_racer = null;
	private CDLRacer m_racerEdit = null;

	/**
	 * On first use this returns a blank racer at once and starts a profile fetch with no activity
	 * and no listener, so the reply is handled on the network callback thread and nobody is told;
	 * later calls return whatever m_racer holds at that moment.
	 */
	public CDLRacer getRacer() {
		synchronized (this) {
			if (m_racer == null) {
				m_racer = new CDLRacer();
				getProfile(null, null);
			}
			return m_racer;
		}

	}

	/**
	 * Copies m_racer only when no edit copy exists, so repeated calls return the same object with
	 * its edits until delEditRacer clears it and the next call copies afresh.
	 */
	public CDLRacer getEditRacer() {
		if (m_racerEdit == null) {
			m_racerEdit = new CDLRacer();
			m_racerEdit.copyWithRacer(m_racer);
		}
		return m_racerEdit;
	}

	public void delEditRacer() {
		m_racerEdit = null;
	}

	/**
	 * When no token is stored this call becomes a registration: no login request is sent, and the
	 * listener hears PROC_TYPE_REGIST rather than PROC_TYPE_LOGIN.
	 */
	public void login(Activity activity, CDLAccountManagerListener listener) {

		// 登録していなければ登録する
		if (!isRegist()) {
			// 登録処理
			regist(activity, listener);
		}
		// 登録していればログイン
		else {

			CDLAPIRequest request = new CDLAPIRequest();

			request.url = "login.asp";
			request.listener = this;
			// The stored token is sent as is; the isRegist check above has just shown it is
			// non-null.
			request.values.put("token", CDLPreferencesManager.getManager()
					.getLoginToken());
			request.values.put("language",
					activity.getString(R.string.language));

			CDLAccountManagerUserInfo info = new CDLAccountManagerUserInfo();
			info.activity = activity;
			info.listener = listener;

			request.userInfo = info;

			CDLAPI.apiManager().request(request);
		}
	}

	/**
	 * Sends no parameters; the reply must carry a token, which successProcess stores so that
	 * isRegist becomes true.
	 */
	public void regist(Activity activity, CDLAccountManagerListener listener) {

		CDLAPIRequest request = new CDLAPIRequest();

		request.url = "set_account.asp";
		request.listener = this;

		CDLAccountManagerUserInfo info = new CDLAccountManagerUserInfo();
		info.activity = activity;
		info.listener = listener;

		request.userInfo = info;

		CDLAPI.apiManager().request(request);
	}

	/**
	 * A null activity makes the reply run on the callback thread and a null listener makes it
	 * silent, which is how getRacer calls it.
	 */
	public void getProfile(Activity activity, CDLAccountManagerListener listener) {

		CDLAPIRequest request = new CDLAPIRequest();

		request.url = "get_profile.asp";
		request.listener = this;

		CDLAccountManagerUserInfo info = new CDLAccountManagerUserInfo();
		info.activity = activity;
		info.listener = listener;

		request.userInfo = info;

		CDLAPI.apiManager().request(request);
	}

	public boolean isRegist() {
		return CDLPreferencesManager.getManager().getLoginToken() != null;
	}

	/**
	 * Every request built here stores a CDLAccountManagerUserInfo, so the cast holds; the
	 * maintenance and error callbacks below move threads the same way.
	 */
	@Override
	public void didReceive(final CDLAPIRequest request, final JSONObject json) {

		final CDLAccountManagerUserInfo userInfo = (CDLAccountManagerUserInfo) request.userInfo;

		if (userInfo.activity != null) {
			userInfo.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					successProcess(request, json, userInfo);
				}
			});
		} else {
			successProcess(request, json, userInfo);
		}
	}

	/**
	 * Branches on the url literals set by the request builders, so renaming an endpoint needs the
	 * same string changed here and in the maintenance, connection-error and error handlers.
	 */
	public void successProcess(final CDLAPIRequest request,
			final JSONObject json, final CDLAccountManagerUserInfo userInfo) {

		// ログイン
		if ("login.asp".equals(request.url)) {
			if (userInfo.listener != null) {
				userInfo.listener.didSuccess(PROC_TYPE_LOGIN);
			}
		}
		// 登録
		else if ("set_account.asp".equals(request.url)) {
			try {
				String token = json.getString("token");
				// A false return from saving the token is handled like a bad reply and reaches the
				// listener as didError with PROC_TYPE_REGIST.
				if (CDLPreferencesManager.getManager().setLoginToken(token)) {
					// 登録に成功したとして処理する
					if (userInfo.listener != null) {
						userInfo.listener.didSuccess(PROC_TYPE_REGIST);
					}
				} else {
					// 登録に失敗したとして処理する
					didError(request, null);
				}
			} catch (Exception e) {
				// 登録に失敗したとして処理する
				didError(request, null);
			}
		} else if ("get_profile.asp".equals(request.url)) {
			// This uses the same monitor as getRacer, so getRacer cannot hand out the new racer
			// until parsing ends. If parsing fails, the previous racer is put back.
			synchronized (CDLAccountManager.this) {
				CDLRacer oldRacer = m_racer;
				try {

					// Parsing writes straight into the new object, so a failure partway through
					// leaves a half-filled racer, which the catch then throws away.
					m_racer = new CDLRacer();

					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy/MM/dd HH:mm:ss");
					// Server times in yyyy/MM/dd HH:mm:ss are read as Tokyo wall-clock time, and
					// the parsed Date is an absolute instant, so the device time zone does not
					// shift it.
					sdf.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));

					JSONObject jsObjRacer = json.getJSONObject("racer");

					m_racer.identity = jsObjRacer.getInt("id");
					m_racer.name = jsObjRacer.getString("name");

					if (!jsObjRacer.isNull("text")) {
						m_racer.text = jsObjRacer.getString("text");
					}

					// アイコン
					JSONObject jsObjIcon = jsObjRacer.getJSONObject("image");
					// An icon id of 0 means no icon and leaves imageIcon unset; a missing image
					// object or id throws, and the old racer is restored.
					if (jsObjIcon.getInt("id") != 0) {
						m_racer.imageIcon = new CDLImage();
						m_racer.imageIcon.identity = jsObjIcon.getInt("id");
						m_racer.imageIcon.url = jsObjIcon.getString("url");
					}

					// カバーイメージ
					JSONObject jsObjCover = jsObjRacer
							.getJSONObject("coverimage");
					// Unlike the icon, the cover id may be JSON null; null and 0 both leave
					// imageCover unset.
					if (!jsObjCover.isNull("id")) {
						if (jsObjCover.getInt("id") != 0) {
							m_racer.imageCover = new CDLImage();
							m_racer.imageCover.identity = jsObjCover
									.getInt("id");
							m_racer.imageCover.url = jsObjCover
									.getString("url");
						}
					}

					// Only the integer 1 counts as on, here and for premium below; any other value
					// gives false.
					m_racer.push = jsObjRacer.getInt("push") == 1 ? true
							: false;

					// プレミアム期限
					if (jsObjRacer.isNull("premiumdate")) {
						m_racer.datePremium = null;
					} else {
						// The Calendar round trip hands back the instant that was just parsed, so
						// datePremium equals the parsed time.
						Calendar cal = Calendar.getInstance();
						String date = jsObjRacer.getString("premiumdate");
						Date dateGMT = new Date(sdf.parse(date).getTime());
						cal.setTime(dateGMT);
						m_racer.datePremium = cal.getTime();
					}

					// プレミアムフラグ
					m_racer.premium = jsObjRacer.getInt("premium") == 1 ? true
							: false;
					// 公式タイプ
					m_racer.officialType = jsObjRacer.getInt("type");

					CDLLogUtils.showLog("datePremium : "
							+ m_racer.datePremium);
					CDLLogUtils.showLog("isPremium : " + m_racer.premium);

					if (userInfo.listener != null) {
						userInfo.listener.didSuccess(PROC_TYPE_GET_PROFILE);
					}
				} catch (Exception e) {
					m_racer = oldRacer;
					didError(request, null);
				}
			}

		}
	}

	@Override
	public void didMaintenance(final CDLAPIRequest request,
			final JSONObject json) {

		final CDLAccountManagerUserInfo userInfo = (CDLAccountManagerUserInfo) request.userInfo;

		if (userInfo.activity != null) {
			userInfo.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					maintenanceProcess(request, json, userInfo);
				}
			});
		} else {
			maintenanceProcess(request, json, userInfo);
		}

	}

	/**
	 * The default text is the app resource, and a server string under the key named by
	 * maintenance_message_key replaces it when present. With no activity the key lookup throws,
	 * the empty catch absorbs it, and message stays null.
	 */
	public void maintenanceProcess(final CDLAPIRequest request,
			final JSONObject json, final CDLAccountManagerUserInfo userInfo) {
		String message = userInfo.activity == null ? null : userInfo.activity
				.getString(R.string.maintenance_message);

		try {
			message = json.getString(userInfo.activity
					.getString(R.string.maintenance_message_key));
		} catch (Exception e) {

		}

		// ログイン
		if ("login.asp".equals(request.url)) {
			if (userInfo.listener != null) {
				userInfo.listener.didMaintenance(PROC_TYPE_LOGIN, message);
			}
		}
		// 登録
		else if ("set_account.asp".equals(request.url)) {
			if (userInfo.listener != null) {
				userInfo.listener.didMaintenance(PROC_TYPE_REGIST, message);
			}
		}
		// プロフィール取得
		else if ("get_profile.asp".equals(request.url)) {
			if (userInfo.listener != null) {
				userInfo.listener.didMaintenance(PROC_TYPE_GET_PROFILE, message);
			}
		}
		// それ以外
		else {
			if (userInfo.listener != null) {
				userInfo.listener.didMaintenance(PROC_TYPE_NONE, message);
			}
		}
	}

	@Override
	public void didConnectionError(final CDLAPIRequest request,
			VolleyError error) {

		final CDLAccountManagerUserInfo userInfo = (CDLAccountManagerUserInfo) request.userInfo;

		if (userInfo.activity != null) {
			userInfo.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					connectionErrorProcess(request, userInfo);
				}
			});
		} else {
			connectionErrorProcess(request, userInfo);
		}

	}

	/**
	 * Follows the same url routing as maintenanceProcess but carries no message; any url outside
	 * the three endpoints reports PROC_TYPE_NONE.
	 */
	public void connectionErrorProcess(CDLAPIRequest request,
			final CDLAccountManagerUserInfo userInfo) {
		// ログイン
		if ("login.asp".equals(request.url)) {
			if (userInfo.listener != null) {
				userInfo.listener.didConnectionError(PROC_TYPE_LOGIN);
			}
		}
		// 登録
		else if ("set_account.asp".equals(request.url)) {
			if (userInfo.listener != null) {
				userInfo.listener.didConnectionError(PROC_TYPE_REGIST);
			}
		}
		// プロフィール取得
		else if ("get_profile.asp".equals(request.url)) {
			if (userInfo.listener != null) {
				userInfo.listener.didConnectionError(PROC_TYPE_GET_PROFILE);
			}
		}
		// それ以外
		else {
			if (userInfo.listener != null) {
				userInfo.listener.didConnectionError(PROC_TYPE_NONE);
			}
		}
	}

	/**
	 * Also called from successProcess with a null VolleyError for unusable replies, so listeners
	 * receive the same didError code for server and parse failures.
	 */
	@Override
	public void didError(final CDLAPIRequest request, VolleyError error) {

		final CDLAccountManagerUserInfo userInfo = (CDLAccountManagerUserInfo) request.userInfo;

		if (userInfo.activity != null) {
			userInfo.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					errorProcess(request, userInfo);
				}
			});
		} else {
			errorProcess(request, userInfo);
		}

	}

	public void errorProcess(CDLAPIRequest request,
			final CDLAccountManagerUserInfo userInfo) {
		// ログイン
		if ("login.asp".equals(request.url)) {
			if (userInfo.listener != null) {
				userInfo.listener.didError(PROC_TYPE_LOGIN);
			}
		}
		// 登録
		else if ("set_account.asp".equals(request.url)) {
			if (userInfo.listener != null) {
				userInfo.listener.didError(PROC_TYPE_REGIST);
			}
		}
		// プロフィール取得
		else if ("get_profile.asp".equals(request.url)) {
			if (userInfo.listener != null) {
				userInfo.listener.didError(PROC_TYPE_GET_PROFILE);
			}
		}
		// それ以外
		else {
			if (userInfo.listener != null) {
				userInfo.listener.didError(PROC_TYPE_NONE);
			}

		}
	}

	/**
	 * Context carried in request.userInfo for each request; either field may be null.
	 */
	private class CDLAccountManagerUserInfo {
		public Activity activity;
		public CDLAccountManagerListener listener;
	}

	/**
	 * Each method receives one PROC_TYPE code; the message given to didMaintenance is null when
	 * the request had no activity.
	 */
	public interface CDLAccountManagerListener {
		public void didSuccess(int type);

		public void didError(int type);

		public void didConnectionError(int type);

		public void didMaintenance(int type, String message);
	}

}
