/*
 * Registers this device's Firebase Cloud Messaging token with the app's server and reacts to the
 * server's reply. requestUpdateFcmToken checks the notification permission from Android 13 onward.
 * updateFcmToken asks Firebase for the token asynchronously, and setPushToken sends it as "token"
 * to set_push_token.asp, with this object as the listener. When that request succeeds, didReceive
 * reloads the account profile; once the reload succeeds, it posts "PushTokenUpdate" to the
 * observer center. One shared instance serves every caller, including the messaging service in
 * this package.
 */
package jp.obreto.mini4wd.condele.model.push;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.log.CDLLogUtils;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverCenter;

import org.json.JSONObject;

public class CDLFcmManager implements CDLAPIRequest.RequestListener {
public static CDLFcmManager manager()
	{
		return sharedInstance;
	}
	/**
	 * Built when the class is first loaded and never reassigned, so manager() always returns the
	 * same object, and all token requests share one listener.
	 */
	private static CDLFcmManager sharedInstance = new CDLFcmManager();
	
	/**
	 * Sends the same set_push_token.asp request as setPushToken but with no "token" value. The
	 * reply still goes through didReceive and triggers the profile reload.
	 */
	public void removeId ()
	{
		CDLAPIRequest req = new CDLAPIRequest();
		req.url = "set_push_token.asp";
		req.listener = this;
		CDLAPI.apiManager().request(req);
	}

	/**
	 * Protected so that CDLFirebaseMessagingService, in the same package, can forward tokens from
	 * onNewToken.
	 */
	protected void setPushToken(String token)
	{
		CDLAPIRequest req = new CDLAPIRequest();
		req.url = "set_push_token.asp";
		req.listener = this;
		req.values.put ("token", token);
		CDLAPI.apiManager().request(req);
	}
	
	public void requestUpdateFcmToken(Activity a)
	{
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			if (ContextCompat.checkSelfPermission(a, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED)
			{
				updateFcmToken();
			}
			else
			{
				// When the permission is missing, only the system dialog is shown, with request
				// code 0. This call does not fetch the token, so a later call to updateFcmToken is
				// needed for the token to be sent.
				ActivityCompat.requestPermissions(a, new String[]{ Manifest.permission.POST_NOTIFICATIONS }, 0);
			}
		}
		else
			updateFcmToken();
	}
	
	public void updateFcmToken()
	{
		// getToken completes asynchronously. On failure the exception is logged and nothing is
		// sent; on success the token goes straight to setPushToken.
		FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                        	CDLLogUtils.showLog("e: " + task.getException().toString());
                            return;
                        }
                        // 新しく認証トークンを取得する
                        String token = task.getResult();
                        CDLLogUtils.showLog("updateFcmToken token: " + token);
                        
                        setPushToken(token);
                    }
                });
	}

	@Override
	public void didReceive(CDLAPIRequest req, JSONObject json) {
		// Only replies to set_push_token.asp are handled here. Maintenance, error and connection
		// outcomes reach the empty callbacks below and have no effect.
		if ("set_push_token.asp".equals(req.url))
		{
			try
			{
				CDLAccountManager.accountManager().getProfile(null, new CDLAccountManager.CDLAccountManagerListener() {

					@Override
					public void didSuccess(int identity) {
	          			// Observers of "PushTokenUpdate" are told only after both the token
	          			// request and the profile reload succeed.
	          			CDLObserverCenter.observer().postNotify ("PushTokenUpdate");
					}

					@Override
					public void didError(int identity) {
						
					}

					@Override
					public void didConnectionError(int identity) {
						
					}

					@Override
					public void didMaintenance(int identity, String message) {
						
					}
				});
			}
			catch (Exception ece)
			{
				
			}
		}
	}

	@Override
	public void didMaintenance(CDLAPIRequest req, JSONObject json) {
		
	}

	@Override
	public void didError(CDLAPIRequest req, VolleyError err) {
		
	}

	@Override
	public void didConnectionError(CDLAPIRequest req, VolleyError err) {
		
	}

}
