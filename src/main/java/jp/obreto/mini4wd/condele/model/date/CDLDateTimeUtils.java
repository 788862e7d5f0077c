/*
 * Static helpers that format Date values as strings in the device's default time zone or in the
 * Asia/Tokyo zone, and that build a locale-dependent date-time pattern for event hold dates.
 * getDefaultLocaleHoldDate gets its pattern from getDefaultHoldDateTimeFormat and passes it to
 * getDefaultLocaleDate. getServerDateFromDefaultLocale delegates to getJPDateFromDefaultLocale
 * with the fixed server pattern. No state is shared, because each call builds its own
 * SimpleDateFormat.
 */
package jp.obreto.mini4wd.condele.model.date;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import jp.obreto.mini4wd.condele.R;

@SuppressLint("SimpleDateFormat")
public class CDLDateTimeUtils {

    /**
     * サーバー(Java)用 日本時間 → デフォルトタイムゾーンの時間
     * 
     * @param date 変換元の日時
     * @return 変換後の日時 (nullまたは解析失敗時はnull)
     */
    public static Date convertJPtoDefault(Date date) {
        // A null input gives null, not an empty string.
        if (date == null)
            return null;

        // まずデフォルトタイムゾーンの文字列にする。
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // Both format and parse use the default zone and a seconds-only pattern. The round trip
        // keeps the instant but drops milliseconds, so 12:34:56.789 comes back as 12:34:56.000.
        sdf1.setTimeZone(TimeZone.getDefault());
        String jpjavastr = sdf1.format(date);

        // 文字列からデフォルトタイムゾーンの日時に戻す。(ミリ秒は切り捨て)
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        sdf2.setTimeZone(TimeZone.getDefault());
        Date resultDate = null;
        try {
            Calendar cal = Calendar.getInstance();
            // The Calendar step returns the same instant that was parsed.
            Date calDate = new Date(sdf2.parse(jpjavastr).getTime());
            cal.setTime(calDate);
            resultDate = cal.getTime();
        } catch (Exception e) {

        }

        // This stays null if the parse threw, because the catch block ignores the exception.
        return resultDate;

    }

    /**
     * Androidのデフォルト言語に従う日時のフォーマット(イベントの間)
     * 
     * @param context コンテキスト
     * @return 日時のフォーマット文字列
     */
    public static String getDefaultHoldDateTimeFormat(Context context) {
        String originalFormat = null;

        // Any exception in building the pattern falls back to the hold_date_format string
        // resource. That includes a system DateFormat that is not a SimpleDateFormat, which makes
        // the cast fail.
        try {
            SimpleDateFormat mediumDateFormat = ((SimpleDateFormat) DateFormat.getMediumDateFormat(context));
            SimpleDateFormat timeFormat = (SimpleDateFormat) DateFormat.getTimeFormat(context);

            char[] format = DateFormat.getDateFormatOrder(context);
            // Year-first orders place the weekday after the date; other orders place it in front.
            boolean isYmd = (format[0] == 'y' || format[0] == 'Y');
            String m_desc_day_of_week = "";
            // For example, a medium pattern "MMM d, yyyy" with time "h:mm a" gives "E, MMM d, yyyy
            // h:mm a". A year-first "yyyy/MM/dd" with time "H:mm" gives "yyyy/MM/dd (E) H:mm".
            if (!isYmd) {
                m_desc_day_of_week = "E, ";
            }

            originalFormat = m_desc_day_of_week + mediumDateFormat.toLocalizedPattern() + " ";

            if (isYmd) {
                originalFormat += "(E) ";
            }

            originalFormat += timeFormat.toLocalizedPattern();

        } catch (Exception e) {
            originalFormat = context.getResources().getString(R.string.hold_date_format);
        }

        return originalFormat;
    }

    /**
     * Androidのデフォルト言語に従う日時のフォーマット(イベントの間)
     */
    public static String getDefaultLocaleHoldDate(Date date, Context context) {
        // The pattern is rebuilt from the context on every call.
        return getDefaultLocaleDate(date, getDefaultHoldDateTimeFormat(context));
    }

    /**
     * Androidのデフォルト言語に従う日時のフォーマット
     */
    public static String getDefaultLocaleDate(Date date, String dateFormat) {
        String resultStr = "";

        // A null date gives an empty string.
        if (date == null)
            return resultStr;

        // dateFormat must be a valid SimpleDateFormat pattern, or the constructor throws
        // IllegalArgumentException.
        SimpleDateFormat sdf1 = new SimpleDateFormat(dateFormat);
        sdf1.setTimeZone(TimeZone.getDefault());
        return sdf1.format(date);
    }

    /**
     * Androidのデフォルト言語に従う日時 → サーバー用日時文字列(yyyy/MM/dd HH:mm:ss) サーバー保存に時刻は日本時間に変換
     */
    public static String getServerDateFromDefaultLocale(Date date) {
        // The server pattern matches the one convertJPtoDefault uses.
        return getJPDateFromDefaultLocale(date, "yyyy/MM/dd HH:mm:ss");
    }

    /**
     * Androidのデフォルト言語に従う日時 → 指定フォーマットの日本時間の日時文字列
     */
    public static String getJPDateFromDefaultLocale(Date date, String dateFormat) {
        String resultStr = "";

        if (date == null)
            return resultStr;

        SimpleDateFormat sdf1 = new SimpleDateFormat(dateFormat);
        // The output is in Japan time whatever the device zone is, so 00:30 UTC formats as 09:30.
        sdf1.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        return sdf1.format(date);
    }

}
