/*
 * Adds an auto-reply flag to a comment; the copy method overloads rather than overrides the
 * parent's, so a CDLComment-typed argument skips isAuto.
 */
package jp.obreto.mini4wd.condele.model.comment;

/**
 * チームメッセージクラス<br/>
 * このクラスにチームメッセージの情報を設定し、CONDELEのチームメッセージを定義します。
 *
 */
public class CDLMessageTeam extends CDLComment {

	/** オートリプライ */
	public boolean isAuto = false;

	/**
	 * チームメッセージのコピーを実装する
	 *
	 * @param comment コメント
	 */
	public void copyWithComment(CDLMessageTeam comment) {
		super.copyWithComment(comment);
		isAuto = comment.isAuto;
	}
}
