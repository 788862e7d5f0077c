/*
 * Models one part: image, description, tags, comments, dates, owning racer, and flags with
 * counters for cool, pit, views and comments. copyWithPart overwrites this part with another
 * part's data. The image, dates, racer and each comment become newly created objects, while
 * strings, flags and counters are assigned directly. After a copy, changing the source's image,
 * dates or racer through their own methods does not reach this part.
 */
package jp.obreto.mini4wd.condele.model.part;

import java.util.ArrayList;
import java.util.Date;

import jp.obreto.mini4wd.condele.model.comment.CDLCommentPart;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.object.CDLObject;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;

public class CDLPart extends CDLObject {
	
	public CDLImage image = null;						// 代表画像
	public String description = null;					// 説明
	
	public ArrayList<CDLCommentPart> comments;			// コメント
	public ArrayList<String> tags;						// タグ
	
	public Date dateregist = null;	// 登録日付
	public Date datemodify = null;	// 変更日付
	public CDLRacer racer;			// レーサ
	
	public boolean cool = false;	// いいね
	public int coolcount = 0;
	
	public boolean pit = false;		// ピット
	public int pitcount = 0;
	
	public int viewcount = 0;		// 閲覧数
	
	public boolean comment = false;	// コメント
	public int commentcount = 0;
	
	public CDLPart() {
		image = null;
		description = null;

		comments = new ArrayList<CDLCommentPart>();
		tags = new ArrayList<String>();
		
		dateregist = null;
		datemodify = null;
		// A new part starts with an empty racer rather than null. copyWithPart can still set it to
		// null when the source part has none.
		racer = new CDLRacer();
		
		cool = false;
		coolcount = 0;
		
		pit = false;
		pitcount = 0;
		
		viewcount = 0;
		
		comment = false;
		commentcount = 0;

	}
	
	/**
	 * 部品 複製
	 * @param cdlPart
	 */
	public void copyWithPart(CDLPart cdlPart) {
		// 基本情報
		identity = cdlPart.identity;
		name = cdlPart.name;
		
		// 画像
		if (cdlPart.image == null) {
			image = null;
		} else {
			image = new CDLImage();
			image.copyWithImage(cdlPart.image);
		}
		
		// 説明
		description = cdlPart.description;
		
		// 登録日付
		if (cdlPart.dateregist == null) {
			dateregist = null;
		} else {
			// Date objects are mutable, so cloning keeps later changes to the source's dates out
			// of this copy.
			dateregist = (Date)cdlPart.dateregist.clone();
		}
		// 変更日付
		if (cdlPart.datemodify == null) {
			datemodify = null;
		} else {
			datemodify = (Date)cdlPart.datemodify.clone();
		}
		
		// レーサー
		if (cdlPart.racer == null) {
			racer = null;
		} else {
			racer = new CDLRacer();
			racer.copyWithRacer(cdlPart.racer);
		}
		
		// 状態
		cool = cdlPart.cool;
		coolcount = cdlPart.coolcount;
		pit = cdlPart.pit;
		pitcount = cdlPart.pitcount;
		viewcount = cdlPart.viewcount;			// 閲覧数
		comment = cdlPart.comment;				// コメント
		commentcount = cdlPart.commentcount;	// コメント数
		
		// タグ
		tags = (ArrayList<String>)cdlPart.tags.clone();
		
		// コメント
		comments.clear();
		for (CDLCommentPart cdlComment : cdlPart.comments) {
			// Each source comment is copied into a newly created CDLCommentPart, so the two parts
			// hold different comment objects.
			CDLCommentPart comment = new CDLCommentPart();
			comment.copyWithComment(cdlComment);
			comments.add(comment);
		}
	}
	
}
