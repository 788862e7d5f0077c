/*
 * Holds one circuit's data and can take a copy of another circuit's state into itself.
 * copyWithCircuit overwrites this object's fields from the source, clones the dates, and builds
 * fresh racer, image and comment objects through their own copy methods. Later edits to the nested
 * objects of either circuit then do not reach the other.
 */
package jp.obreto.mini4wd.condele.model.circuit;

import java.util.ArrayList;
import java.util.Date;

import jp.obreto.mini4wd.condele.model.comment.CDLCommentCircuit;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.object.CDLObject;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;

/**
 * サーキットクラス<br/>
 * このクラスにサーキットの情報を設定し、CONDELEのサーキットを定義します。
 *
 */
public class CDLCircuit extends CDLObject {

	/** イメージ */
	public ArrayList<CDLImage> images = new ArrayList<CDLImage>();
	/** タグ */
	public ArrayList<String> tags = new ArrayList<String>();
	/** コメント一覧 */
	public ArrayList<CDLCommentCircuit> comments = new ArrayList<CDLCommentCircuit>();
	/** 説明 */
	public String description = null;
	/** 登録日付 */
	public Date dateregist = null;
	/** 更新日付 */
	public Date datemodify = null;
	/** 登録レーサー */
	public CDLRacer racer = new CDLRacer();
	/** いいね */
	public boolean cool = false;
	/** いいね数 */
	public int coolcount = 0;
	/** 閲覧数 */
	public int viewcount = 0;
	/** コメント数 */
	public int commentcount = 0;
	/** コメントしたか */
	public boolean comment = false;
	/** 選択イメージ */
	public int selectPhotoIndex = 0;

	/**
	 * サーキットのコピーを実装する
	 *
	 * @param circuit サーキット
	 */
	public void copyWithCircuit(CDLCircuit circuit) {

		// A null source leaves this circuit unchanged.
		if (circuit == null) {
			return;
		}

		identity = circuit.identity;
		name = circuit.name;
		description = circuit.description;

		if (circuit.dateregist == null) {
			dateregist = null;
		} else {
			dateregist = (Date)circuit.dateregist.clone();
		}
		if (circuit.datemodify == null) {
			datemodify = null;
		} else {
			datemodify = (Date)circuit.datemodify.clone();
		}

		if (circuit.racer == null) {
			racer = null;
		} else {
			racer = new CDLRacer();
			racer.copyWithRacer(circuit.racer);
		}
		cool = circuit.cool;
		coolcount = circuit.coolcount;
		viewcount = circuit.viewcount;
		comment = circuit.comment;
		commentcount = circuit.commentcount;
		selectPhotoIndex = circuit.selectPhotoIndex;

		// Cleared first so images from before the copy do not remain; each source image is copied
		// into a new object.
		images.clear();
		for (CDLImage image : circuit.images) {
			CDLImage newImage = new CDLImage();
			newImage.copyWithImage(image);
			images.add(newImage);
		}
		// A new list holding the same String objects; since strings are immutable, the two lists
		// can then change independently.
		tags = (ArrayList<String>)circuit.tags.clone();
		comments.clear();
		for (CDLCommentCircuit comment : circuit.comments) {
			CDLCommentCircuit newComment = new CDLCommentCircuit();
			newComment.copyWithComment(comment);
			comments.add(newComment);
		}

	}
}
