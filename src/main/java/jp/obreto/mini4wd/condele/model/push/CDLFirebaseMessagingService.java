/*
 * Receives Firebase messages and token changes for the app, and hands each new token to
 * CDLFcmManager for upload. An incoming message can yield up to two local notifications. The first
 * comes from its notification payload and shows that payload's title and body. The second comes
 * from its data payload, whose numeric "tp" picks the text built by makeMessage. Both go to
 * channel "Default" with notification ID 0, and tapping either opens CDLRootActivity with the push
 * type and value as extras.
 */
package jp.obreto.mini4wd.condele.model.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.activity.CDLRootActivity;

public class CDLFirebaseMessagingService extends FirebaseMessagingService
{
    @Override
    public void onNewToken(String token)
    {
    	super.onNewToken(token);
    	// Forwards each refreshed token so the server receives the latest one for this device.
    	CDLFcmManager.manager().setPushToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        // プッシュを受信した際の処理
    	super.onMessageReceived(remoteMessage);

		// Notification payloads carry their own title and body. Their tap intent gets type 0 and a
		// null value. The vibration pattern waits 0 ms, vibrates 300 ms, pauses 100 ms and
		// vibrates 300 ms again.
		if (remoteMessage.getNotification() != null)
		{
			NotificationCompat.Builder pushIntent =
					new NotificationCompat.Builder(this,"Default")
			        .setSmallIcon(R.drawable.smallicon)
			        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_condele))
			        .setDefaults(Notification.DEFAULT_SOUND).setContentTitle(remoteMessage.getNotification().getTitle())
			        .setContentText(remoteMessage.getNotification().getBody()).setVibrate(new long[]{0, 300, 100, 300})
					.setContentIntent(makeContentIntent(0, null));

			NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			// Creating a channel whose ID already exists does not change its importance, so
			// repeating this on every message keeps the settings of the first creation.
			notificationManager.createNotificationChannel(new NotificationChannel("Default", "Con-d'Ele", NotificationManager.IMPORTANCE_DEFAULT));
			// Because ID 0 is reused, each new notification replaces the one shown before it,
			// including the one from the data payload below.
			notificationManager.notify( 0, pushIntent.build() );
		}

		// Data payload keys: tp is the type, msg and msgen the texts chosen by language, args the
		// value formatted into the type's string, and val the value passed on to the tap intent.
		Map<String,String> mssArray = remoteMessage.getData();
		if (mssArray.size() > 0)
		{
			String typeString = mssArray.get("tp");
			String messageString = mssArray.get("msg");
			String messageEnString = mssArray.get("msgen");
			String argsString = mssArray.get("args");
			String valueString = mssArray.get("val");

			int type;
			try
			{
				// A missing or non-numeric tp makes parseInt throw, and the whole data payload is
				// then skipped without a notification.
				type = Integer.parseInt(typeString);
			}
			catch (Exception e)
			{
				return;
			}

			// For example, tp "5" with args "X" gives the you_were_followed string formatted with
			// "X". Type 13 falls to the default branch and shows the language-chosen server text.
			String finalMessageString = makeMessage(type ,argsString, messageString, messageEnString);

			NotificationCompat.Builder pushIntent =
					new NotificationCompat.Builder(this,"Default")
                    .setSmallIcon(R.drawable.smallicon)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_condele))
                    .setDefaults(Notification.DEFAULT_SOUND).setContentTitle("concours d'Elegance")
                    .setContentText(finalMessageString).setVibrate(new long[]{0, 300, 100, 300})
					.setContentIntent(makeContentIntent(type, valueString));

			NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(new NotificationChannel("Default", "Con-d'Ele", NotificationManager.IMPORTANCE_DEFAULT));
			notificationManager.notify( 0, pushIntent.build() );
		}
    }
    
	// The tap opens CDLRootActivity, whose TOP tab opens the screen of the push type and value.
	private PendingIntent makeContentIntent(int type, String value)
	{
		// CLEAR_TOP finishes any activities above an existing CDLRootActivity in the task instead
		// of stacking another one on top.
		Intent notificationIntent = new Intent(this, CDLRootActivity.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notificationIntent.putExtra("PushType", type);
		notificationIntent.putExtra("PushValue", value);

		// From API 31, a PendingIntent must state its mutability, so FLAG_IMMUTABLE is added
		// there.
		if (android.os.Build.VERSION.SDK_INT >= 31) {
			// Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent, so the extras
			// of the newest notification replace those of earlier ones.
			return PendingIntent.getActivity(this,0,
					notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}
		return PendingIntent.getActivity(this,0,
				notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/*
	  1		言語に応じたメッセージ本文
	  2		フォローしているオーナーが機体を作成
	  3		チームに新着メンバーリクエスト
	  4		チームに新着メッセージ
	  5		フォローされた
	  6		自分のマシンにコメント
	  7		自分のパーツにコメント
	  8		自分のサーキットにコメント
	  9		メッセージ受信
	  10	イベントにコメント
	  11	日記にコメント
	  12	プレミアの残り期限
	*/
    private String	makeMessage(int type, String args, String msgJp, String msgEn)
    {
    	String str;
    	
    	// Case 1 shares the default branch, so any type not listed, such as 0 or a negative
    	// number, shows the raw server text.
    	switch (type)
    	{
    	case 1:
    	default:
    		// Any language value other than "jp" gets the English text, which is null if msgen was
    		// absent.
    		if ("jp".equals(getString(R.string.language)))
    			str = msgJp;
    		else
    			str = msgEn;
    		break;
    		
    	case 2:
    		// Types 2 to 12 ignore the server texts and format a local string resource with args
    		// as its single argument.
    		str = getString(R.string.owner_whom_you_follow_posted_a_new_machine, args);
    		break;
    		
    	case 3:
    		str = getString(R.string.new_members_request_in_your_team, args);
    		break;

    	case 4:
    		str = getString(R.string.new_message_in_your_team, args);
    		break;

    	case 5:
    		str = getString(R.string.you_were_followed, args);
    		break;

    	case 6:
    		str = getString(R.string.new_comment_in_your_machine, args);
    		break;

    	case 7:
    		str = getString(R.string.new_comment_in_your_parts, args);
    		break;

    	case 8:
    		str = getString(R.string.new_comment_in_your_circuit, args);
    		break;

    	case 9:
    		str = getString(R.string.new_message_for_you, args);
    		break;

    	case 10:
    		str = getString(R.string.new_comment_in_your_event, args);
    		break;

    	case 11:
    		str = getString(R.string.new_comment_in_your_diary, args);
    		break;

    	case 12:
    		str = getString(R.string.premium_date_is_left, args);
    		break;
    	}
    	
    	return str;
    }
}
