/*
 * Copies text to the system clipboard as plain text and shows a long toast telling the user it was
 * copied.
 */
package jp.obreto.mini4wd.condele.model.clipboard;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import jp.obreto.mini4wd.condele.R;

/**
 * クリップボードマネージャクラス<br/>
 * このクラスは、クリップボードのコントロールを提供します。
 *
 */
public class CDLClipboardManager {

	/**
	 * テキストをクリップボードに設定する
	 *
	 * @param context
	 * @param text テキスト
	 */
	public static void setTextToClipboard(Context context, CharSequence text) {

		ClipData.Item clipString = new ClipData.Item(text);
		// The clip is labelled "text_data" with the plain-text MIME type; setPrimaryClip replaces
		// whatever the clipboard held.
		ClipDescription desc = new ClipDescription("text_data", new String[]{ ClipDescription.MIMETYPE_TEXT_PLAIN });
		ClipData data = new ClipData(desc, clipString);
		ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		manager.setPrimaryClip(data);

		Toast.makeText(context, context.getString(R.string.copied_to_the_clipboard), Toast.LENGTH_LONG).show();
	}
}
