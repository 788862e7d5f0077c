/*
 * Holds one comment's author, text and date, with a copy method that clones the date and builds a
 * new racer copy.
 */
package jp.obreto.mini4wd.condele.model.comment;

import java.util.Date;

import jp.obreto.mini4wd.condele.model.object.CDLObject;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;

/**
 * コメントクラス<br/>
 * このクラスにコメントの情報を設定し、CONDELEのコメントを定義します。
 *
 */
public class CDLComment extends CDLObject {

	/** レーサー */
	public CDLRacer racer = null;
	/** 内容 */
	public String text = null;
	/** 日付 */
	public Date date = null;

	/**
	 * コメントのコピーを実装する
	 *
	 * @param comment コメント
	 */
	public void copyWithComment(CDLComment comment) {

		// The source must be non-null; only racer, text and date are copied, so inherited fields
		// such as identity keep their current values.
		if (comment.racer == null) {
			racer = null;
		} else {
			racer = new CDLRacer();
			racer.copyWithRacer(comment.racer);
		}
		text = comment.text;

		if (comment.date == null) {
			date = null;
		} else {
			date = (Date)comment.date.clone();
		}
	}
}
