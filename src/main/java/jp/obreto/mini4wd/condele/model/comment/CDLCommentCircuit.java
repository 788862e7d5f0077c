package jp.obreto.mini4wd.condele.model.comment;

/**
 * サーキットコメントクラス<br/>
 * このクラスにサーキットコメントの情報を設定し、CONDELEのサーキットコメントを定義します。
 *
 */
public class CDLCommentCircuit extends CDLComment {

}
