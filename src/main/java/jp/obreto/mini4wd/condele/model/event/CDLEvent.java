/*
 * Model of an event with images, comments, description, hold date, place, racer, counters and
 * entry flags. copyWithEvent copies another event into this one: the images, dates and racer get
 * fresh copies, while the strings and primitive fields are assigned directly.
 */
package jp.obreto.mini4wd.condele.model.event;

import java.util.ArrayList;
import java.util.Date;

import jp.obreto.mini4wd.condele.model.comment.CDLCommentEvent;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.object.CDLObject;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;

public class CDLEvent extends CDLObject {
    /** 画像データ配列 */
    public ArrayList<CDLImage> images = new ArrayList<CDLImage>();
    /** コメントの配列 */
    public ArrayList<CDLCommentEvent> comments = new ArrayList<CDLCommentEvent>();
    /** 詳細 */
    public String description = null;
    /** 開催日時 */
    public Date dateHold = null;
    /** 開催場所 */
    public String place = null;
    /** 登録日時 */
    public Date dateregist = null;
    /** 変更日時 */
    public Date datemodify = null;
    /**　ユーザ情報 */
    public CDLRacer   racer        = new CDLRacer();
    /** クール */
    public boolean cool = false;
    /** クール数 */
    public int coolcount = 0;
    /** 閲覧数 */
    public int viewcount = 0;
    /** コメント判定 */
    public boolean comment = false;
    /** コメント数 */
    public int commentcount = 0;
    /** エントリーしてる人数 */
    public int entrycount = 0;
    /** 自分のエントリー人数 */
    public int entrycountself = 0;
    /** イベントお疲れ様フラグ */
    public boolean endevent = false;
    /** エントリーリストのフラグ */
    public boolean entrylist = false;
    /** 選択中の写真のインデックス */
    public int selectPhotoIndex = 0;
    /** エントリーレーサの個数 */
    public int entryracercount = 0;



    /**
     * コンストラクタ
     */
    public CDLEvent(){
    }

    /**
     * There is no null check here, unlike copyWithDiary, so event must be non-null or a
     * NullPointerException is thrown.
     */
    public void copyWithEvent(CDLEvent event){

        this.identity    = event.identity;
        this.name        = event.name;
        // Images are cleared before copying, so none from this object's earlier state are left
        // behind.
        this.images.clear();
        for (CDLImage image : event.images) {
            CDLImage img = new CDLImage();
            img.copyWithImage(image);
            this.images.add(img);
        }
        this.description = event.description;
        // Dates are cloned so the two events never share a mutable Date.
        this.dateHold    = (event.dateHold == null) ? null : (Date)event.dateHold.clone();
        this.place   = event.place;
        this.dateregist  = (event.dateregist == null) ? null : (Date)event.dateregist.clone();
        this.datemodify  = (event.datemodify == null) ? null : (Date)event.datemodify.clone();

        // A null racer stays null; otherwise a separate CDLRacer is filled through copyWithRacer.
        if (event.racer == null) {
            this.racer = null;
        }
        else {
            this.racer = new CDLRacer();
            this.racer.copyWithRacer(event.racer);
        }

        // The comments list is never touched, so this object keeps whatever comments it already
        // had.
        this.cool         = event.cool;
        this.coolcount    = event.coolcount;
        this.viewcount = event.viewcount;
        this.comment = event.comment;
        this.commentcount = event.commentcount;
        this.entrycount = event.entrycount;
        this.entrycountself = event.entrycountself;
        this.endevent = event.endevent;
        this.entrylist = event.entrylist;
        this.selectPhotoIndex = event.selectPhotoIndex;
        // entryracercount is copied separately from entrycount and entrycountself; all three are
        // independent fields.
        this.entryracercount = event.entryracercount;

    }
}
