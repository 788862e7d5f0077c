/*
 * Model of a race diary entry with its images, comments, tags, racer, machines, circuits, events,
 * counters, mood and lock messages. copyWithDiary overwrites this object from another diary. It
 * gives dates, the racer and every list element fresh copies, so later edits to either object do
 * not reach the other. The tag list is copied into a new list whose String elements are shared.
 */
package jp.obreto.mini4wd.condele.model.diary;

import java.util.ArrayList;
import java.util.Date;

import jp.obreto.mini4wd.condele.model.circuit.CDLCircuit;
import jp.obreto.mini4wd.condele.model.comment.CDLCommentDiary;
import jp.obreto.mini4wd.condele.model.event.CDLEvent;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.machine.CDLMachine;
import jp.obreto.mini4wd.condele.model.object.CDLObject;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;

/**
 * 出走日記のモデル
 */
public class CDLDiary extends CDLObject {

    /** 気分　嬉しい */
    public static final int MOOD_HAPPY = 1;
    /**  気分　普通*/
    public static final int MOOD_NORMAL = 2;
    /** 気分　悲しい */
    public static final int MOOD_SAD   = 3;
    /** 気分　辛い */
    public static final int MOOD_BAD   = 4;
    
    /** 画像データ配列 */
    public ArrayList<CDLImage> images = new ArrayList<CDLImage>();

    /** コメントの配列 */
    public ArrayList<CDLCommentDiary> comments = new ArrayList<CDLCommentDiary>();

    /** 出走日記に付けられているタグ */
    public ArrayList<String> tags = new ArrayList<String>();

    /** 詳細 */
    public String description = null;

    /** 登録日時 */
    public Date dateregist = null;

    /** 変更日時 */
    public Date datemodify = null;

    /** 固定日時 */
    public Date dateLock = null;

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
    
    /** 選択中の写真のインデックス */
    public int selectPhotoIndex = 0;

    /**　使用マシンの配列 */
    public ArrayList<CDLMachine> machines = new ArrayList<CDLMachine>();

    /**　使用サーキットの配列*/
    public ArrayList<CDLCircuit> circuits = new ArrayList<CDLCircuit>();
    
    /** 使用している大会の配列 */
    public ArrayList<CDLEvent> events = new ArrayList<CDLEvent>();
    
    /**　気分 */
    public int mood = MOOD_HAPPY;
    
    /*　日記固定用メッセージ */
    public String messageLock = "";
    
    public String messageLockJA = "";
    
    /**
     * コピーする
     *
     * @param diary 様々な情報を格納したクラス(コピー元)
     */
    public void copyWithDiary(CDLDiary diary)
    {
        // A null source leaves this object unchanged.
        if (diary == null) {
            return;
        }


        // identity and name come from CDLObject and are copied as they are.
        this.identity    = diary.identity;
        this.name        = diary.name;
        this.description = diary.description;
        // Dates are cloned because Date is mutable, so changing the copy's date does not change
        // the source's.
        this.dateregist  = (diary.dateregist == null) ? null : (Date)diary.dateregist.clone();
        this.datemodify  = (diary.datemodify == null) ? null : (Date)diary.datemodify.clone();
        this.dateLock  = (diary.dateLock == null) ? null : (Date)diary.dateLock.clone();
        
        // A null racer in the source stays null here. Otherwise a new CDLRacer is filled through
        // copyWithRacer, so the two diaries never share one racer object.
        if (diary.racer == null) {
            this.racer = null;
        }
        else {
            this.racer = new CDLRacer();
            this.racer.copyWithRacer(diary.racer);
        }

        this.cool         = diary.cool;
        this.comment      = diary.comment;
        this.coolcount    = diary.coolcount;
        this.viewcount    = diary.viewcount;
        this.commentcount = diary.commentcount;
        this.selectPhotoIndex = diary.selectPhotoIndex;

        // 画像
        this.images.clear();
        // The list is cleared first, so images from this object's earlier state do not stay. Each
        // image is then copied into a new CDLImage.
        for (CDLImage image : diary.images) {
            CDLImage img = new CDLImage();
            img.copyWithImage(image);
            this.images.add(img);
        }

        // タグ
        this.tags = (ArrayList<String>)diary.tags.clone();

        // コメント
        this.comments.clear();
        // Comments are deep-copied one by one through copyWithComment, the same way as images.
        for (CDLCommentDiary comment : diary.comments) {
            CDLCommentDiary repl = new CDLCommentDiary();
            repl.copyWithComment(comment);
            this.comments.add(repl);
        }
        // マシン
        this.machines.clear();
        // Machines, circuits and events follow the same clear-then-copy pattern, so each list
        // keeps the source's order and length.
        for (CDLMachine machine : diary.machines) {
            CDLMachine mach = new CDLMachine();
            mach.copyWithMachine(machine);
            this.machines.add(mach);
        }
        // サーキット
        this.circuits.clear();
        for (CDLCircuit circuit : diary.circuits) {
            CDLCircuit cir = new CDLCircuit();
            cir.copyWithCircuit(circuit);
            this.circuits.add(cir);
        }
        // 大会
        this.events.clear();
        // Each event is copied through CDLEvent.copyWithEvent. That method copies the event's
        // images but not its comments, so copied events start with empty comment lists.
        for (CDLEvent event : diary.events) {
            CDLEvent eve = new CDLEvent();
            eve.copyWithEvent(event);
            this.events.add(eve);
        }
        
        // 気分・固定メッセージ
        this.mood = diary.mood;
        // The lock messages are immutable Strings, so sharing the references is enough.
        this.messageLock = diary.messageLock;
        this.messageLockJA = diary.messageLockJA;
    }


}
