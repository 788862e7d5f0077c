package jp.obreto.mini4wd.condele.model.comment;

/**
 * 日記コメントクラス<br/>
 * このクラスに日記コメントの情報を設定し、CONDELEの日記コメントを定義します。
 *
 */
public class CDLCommentDiary extends CDLComment {

}
