package jp.obreto.mini4wd.condele.model.log;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log calls.
 */
public class CDLLogUtils {

	private static final String CDL_LOG_TAG = "CDL_MSG";

	/**
	 * ログ出力用（出力は無効化されています）
	 * @param msg		出力する文字列
	 */
	public static void showLog(String msg) {
		// Both single-argument forms pass VERBOSE. The priority overloads have empty bodies, so
		// nothing is written at any level.
		CDLLogUtils.showLog(msg, Log.VERBOSE);
	}

	/**
	 * 開発用ログ出力（出力は無効化されています）
	 * @param msg		出力する文字列
	 */
	public static void showLogDEV(String msg) {
		CDLLogUtils.showLogDEV(msg, Log.VERBOSE);
	}

	/**
	 * ログ出力用（出力は無効化されています）
	 * @param msg		出力する文字列
	 * @param priority	優先度
	 */
	public static void showLog(String msg, int priority) {
	}

	/**
	 * 開発用ログ出力（出力は無効化されています）
	 * @param msg		出力する文字列
	 * @param priority	優先度
	 */
	public static void showLogDEV(String msg, int priority) {
	}

}
