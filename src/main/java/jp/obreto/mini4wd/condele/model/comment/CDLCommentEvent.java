package jp.obreto.mini4wd.condele.model.comment;

/**
 * イベントコメントクラス<br/>
 * このクラスにイベントコメントの情報を設定し、CONDELEのイベントコメントを定義します。
 *
 */
public class CDLCommentEvent extends CDLComment {

}
