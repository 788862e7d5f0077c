package jp.obreto.mini4wd.condele.model.comment;

/**
 * パーツコメントクラス<br/>
 * このクラスにパーツコメントの情報を設定し、CONDELEのパーツコメントを定義します。
 *
 */
public class CDLCommentPart extends CDLComment {

}
