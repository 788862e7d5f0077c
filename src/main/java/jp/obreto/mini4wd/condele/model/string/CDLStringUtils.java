/*
 * Turns the gap between two dates into a localized "ago" phrase: minutes when under one hour,
 * hours when under one day, otherwise days. Each unit is found by dividing the millisecond
 * difference and dropping the remainder.
 */
package jp.obreto.mini4wd.condele.model.string;

import android.content.Context;

import java.util.Date;

import jp.obreto.mini4wd.condele.R;

public class CDLStringUtils {
	/**
	 * Returns an empty string if either date is null. Example: a 90-minute gap is not under one
	 * hour but is under one day, so diffHour gives 1 and the result is "1 " plus the hours-ago
	 * string.
	 */
	public static String getRelativeTime(Date date, Date now, Context context){
		if(date == null || now == null){
			return "";
		}
		
		String ret = "";
		if(isWithinOneHour(date, now)){
			ret = diffMinute(date, now) + " " + context.getString(R.string.minutes_ago);
		}else if(isWithinOneDay(date, now)){
			ret = diffHour(date, now) + " " + context.getString(R.string.hours_ago);
		}else{
			ret = diffDay(date, now) + " "  + context.getString(R.string.days_ago);
		}
		
		return ret;
	}
	
	public static boolean isWithinOneHour(Date date, Date now){
		// A date later than now gives a negative diff, which counts as within one hour.
		long diff = now.getTime() - date.getTime();
		if(diff < 1000*60*60){
			return true;
		}
		
		return false;
	}
	
	public static boolean isWithinOneDay(Date date, Date now){
		long diff = now.getTime() - date.getTime();
		if(diff < 1000*60*60*24){
			return true;
		}
		
		return false;
	}
	
	public static int diffMinute(Date date, Date now){
		int ret = 0;
		long diff = now.getTime() - date.getTime();
		long r = diff/(1000*60);
		ret = (int)r;
		
		return ret;
	}
	
	public static int diffHour(Date date, Date now){
		int ret = 0;
		long diff = now.getTime() - date.getTime();
		long r = diff/(1000*60*60);
		ret = (int)r;
		
		return ret;
	}
	
	public static int diffDay(Date date, Date now){
		int ret = 0;
		long diff = now.getTime() - date.getTime();
		// 86,400,000 ms per day still fits in an int, so the divisor does not overflow.
		long r = diff/(1000*60*60*24);
		ret = (int)r;
		
		return ret;
	}
}
