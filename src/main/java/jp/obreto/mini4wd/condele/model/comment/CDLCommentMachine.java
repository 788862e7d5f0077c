package jp.obreto.mini4wd.condele.model.comment;

/**
 * マシンコメントクラス<br/>
 * このクラスにマシンコメントの情報を設定し、CONDELEのマシンコメントを定義します。
 *
 */
public class CDLCommentMachine extends CDLComment {

}
