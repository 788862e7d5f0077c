/*
 * Caches and persists a few app settings in one private SharedPreferences file: the login token,
 * the show-help flag, the last feed-fetch time and a premium purchase flag. One eagerly created
 * instance is shared through getManager(). setContext() must be called before any read or write.
 * Until then, most getters return null, false or "" and most setters return false. The token and
 * help flag are read from storage once and then served from fields; the premium flag and feed date
 * are read from storage.
 */
package jp.obreto.mini4wd.condele.model.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CDLPreferencesManager {
	/**
	 * Created when the class loads, so getManager() never returns null. The Context it needs is
	 * supplied later by setContext().
	 */
	private static CDLPreferencesManager sharedinstance = new CDLPreferencesManager();

	private Context		m_context = null;

	/**
	 * Cached copies of stored values; null means the value has not been loaded yet.
	 */
	private String m_strToken = null;
	private Boolean m_bShowHelpFirst = null;
	private Date m_dateLastGetFeed = null;


	private CDLPreferencesManager() {
		super();
	}
	
	
	static public CDLPreferencesManager getManager() {
		return sharedinstance;
	}
	
	public void setContext(Context context) {
		m_context = context;
	}
	
	
	/**
	 * Reads storage only while the cache is null, so a missing stored token is read again on each
	 * call. Returns null whenever no context is set.
	 */
	public String getLoginToken() {
		String str = null;
		if (m_context != null) {
			if (m_strToken == null ) {
				SharedPreferences sp = m_context.getSharedPreferences("condele_preference", Context.MODE_PRIVATE);
				m_strToken = sp.getString("condele_pref_token", null);
			}
			str = m_strToken;
		}
		return str;
	}
	
	/**
	 * Writes only when no token is stored yet. If one already exists, it is left unchanged and
	 * false is returned. The cache changes only after commit() succeeds, so a failed write leaves
	 * the old state.
	 */
	public boolean setLoginToken(String str) {
		boolean ret = false;
		
		if (m_context != null) {
			// The do/while(false) lets each break skip to the single return with ret still false.
			do {
				SharedPreferences sp = m_context.getSharedPreferences("condele_preference", Context.MODE_PRIVATE);
				String strToken = sp.getString("condele_pref_token", null);
				
				if (strToken != null) {
					break;
				}
				
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("condele_pref_token", str);
				if (editor.commit()) {
					m_strToken = str;
					ret = true;
				}
			}
			while (false);
		}
		
		return ret;
	}
	
	/**
	 * The stored default is false, so a missing key reads as false and is then cached.
	 */
	public boolean getShowHelpFirst() {
		if (m_context == null) {
			return false;
		}
		
		if( m_bShowHelpFirst != null ) {
			return m_bShowHelpFirst;
		}
		
		SharedPreferences sp = m_context.getSharedPreferences("condele_preference", Context.MODE_PRIVATE);
		m_bShowHelpFirst = sp.getBoolean("condele_pref_show_help", false);
		
		return m_bShowHelpFirst;
	}
    
	/**
	 * Can only turn the flag on. A cached true returns early, before the context check, and a
	 * cleared flag can't be written back.
	 */
	public boolean setShowHelpFirst() {
		//既に設定している場合はOK
		if( m_bShowHelpFirst != null && m_bShowHelpFirst ) {
			return true;
		}
		
		if (m_context == null) {
			return false;
		}
		
		SharedPreferences sp = m_context.getSharedPreferences("condele_preference", Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("condele_pref_show_help", true);
		if (!editor.commit()) {
			return false;
		}
		
		m_bShowHelpFirst = true;
		
		return true;
	}
	
	/**
	 * Uses m_context without a null check, so setContext must have run first.
	 */
	public boolean setPremiumConsumed( Boolean bValue ) {
		SharedPreferences sp = m_context.getSharedPreferences("condele_preference", Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("condele_pref_purchase_unconsumed", bValue);
		if (!editor.commit()) {
			return false;
		}
		
		return true;
	}
	
	public Boolean getPremiumConsumed() {
		SharedPreferences sp = m_context.getSharedPreferences("condele_preference", Context.MODE_PRIVATE);
		// A missing key reads as true.
		Boolean bValue = sp.getBoolean("condele_pref_purchase_unconsumed", true);

		return bValue;
	}

	public Date getLastGetFeedDate() {
		if( m_dateLastGetFeed != null ) {
			return m_dateLastGetFeed;
		}
		
		if (m_context == null) {
			return null;
		}
		SharedPreferences sp = m_context.getSharedPreferences("condele_preference", Context.MODE_PRIVATE);
		String strLastGetFeedDate = sp.getString("condele_pref_last_get_feed_date", "");
		Date date = null;
		// True when the string is empty, which is also the default when the key is missing. Both
		// mean no fetch time is recorded.
		if( strLastGetFeedDate == null || !strLastGetFeedDate.equals("") == false ) {
			return null;
		}
		
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			date = sdf.parse(strLastGetFeedDate);
			
			// This round trip through Calendar yields a Date with the same milliseconds as the
			// parsed one.
			Calendar calNew = Calendar.getInstance();
			calNew.setTime( new Date(date.getTime()) );
			date = calNew.getTime();
		}
		catch (Exception e) {
			return null;
		}

		return date;
	}
	
	/**
	 * Returns the raw stored text, or "" when there is no context or no stored value.
	 */
	public String getLastGetFeedDateString() {
		if( m_dateLastGetFeed != null  ) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			return sdf.format( m_dateLastGetFeed );
		}
		
		if (m_context == null) {
			return "";
		}
		SharedPreferences sp = m_context.getSharedPreferences("condele_preference", Context.MODE_PRIVATE);
		String strDate = sp.getString("condele_pref_last_get_feed_date", "");
		
		return strDate;
	}

	public boolean setLastGetFeedDate(Date date) {

		boolean ret = false;
		
		do {
			if (m_context == null) {
				break;
			}

			if( date == null ) {
				break;
			}
		
			SharedPreferences sp = m_context.getSharedPreferences("condele_preference", Context.MODE_PRIVATE);
			
			SharedPreferences.Editor editor = sp.edit();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			// The pattern stops at seconds, so milliseconds are dropped. A later
			// getLastGetFeedDate returns the time cut down to the whole second.
			String strDate = sdf.format( date );
			editor.putString("condele_pref_last_get_feed_date", strDate);
			if (!editor.commit()) {
				break;
			}

			ret = true;
		}
		while( false );

		return ret;
		
	}

	/**
	 * Falls back to 0 when the package manager can't find this app's own package.
	 */
	private int getAppVersion() {
		int version = 0;
		PackageInfo packageInfo;
		try {
			packageInfo = m_context.getPackageManager().getPackageInfo(m_context.getPackageName(), 0);
			version = packageInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
		return version;
	}
}
