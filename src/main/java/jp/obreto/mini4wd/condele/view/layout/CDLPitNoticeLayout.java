/*
 * Renders one notification row. setNotice stores the row position, shows or hides the acting
 * racer's icon, and colours the row and icon frame by read state. It then picks one of the private
 * setNotice helpers from the hundreds range of the notice type; each helper fills the object
 * image, its frame and the message text. The relative date is written last. makeView must run once
 * after the child views exist: it rescales them with CDLLayoutUtils.baseScale and sends taps on
 * the racer icon and object image to the listener, together with the position from the last
 * setNotice call.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Date;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.circuit.CDLCircuit;
import jp.obreto.mini4wd.condele.model.diary.CDLDiary;
import jp.obreto.mini4wd.condele.model.event.CDLEvent;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;
import jp.obreto.mini4wd.condele.model.machine.CDLMachine;
import jp.obreto.mini4wd.condele.model.notice.CDLNotice;
import jp.obreto.mini4wd.condele.model.part.CDLPart;
import jp.obreto.mini4wd.condele.model.string.CDLStringUtils;
import jp.obreto.mini4wd.condele.model.team.CDLTeam;
import jp.obreto.mini4wd.condele.view.image.CDLImageView;

public class CDLPitNoticeLayout extends RelativeLayout {

    /**
     * Callback for taps in this row. Both methods get this layout and the position last passed to
     * setNotice, so one listener can serve many rows.
     */
    public interface CDLPitNoticeLayoutListener {
        public void pitNotice_onRacerIcon(View v, int index);
        public void pitNotice_onObjectImage(View v, int index);
    }

    // member
    private boolean m_bFirst = true;
    /**
     * When null, taps on the icon and object image are ignored, because onRacerIcon and
     * onObjectImage check it first.
     */
    private CDLPitNoticeLayoutListener m_listener = null;
    /**
     * Row index reported to the listener. It is 0 until setNotice is first called.
     */
    private int m_position = 0;

    // constructor
    public CDLPitNoticeLayout(Context context) {
        super(context);
    }
    public CDLPitNoticeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public CDLPitNoticeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // リスナーセット
    public void setListener(CDLPitNoticeLayoutListener listener) {
        // Replacing the listener takes effect on the next tap, because the click handlers look up
        // m_listener when they fire.
        m_listener = listener;
    }

    // 初回resetLayoutParams！
    public void makeView() {
        if (m_bFirst == true) {
            float baseScale = CDLLayoutUtils.baseScale;
            // Iconを中から処理する
            ImageView iconImage = (ImageView) this.findViewById(R.id.pit_notice_icon);
            // Each child view is passed with the same base scale, so the icon, frames, line and
            // texts are resized together.
            CDLLayoutUtils.resetRLLayoutParams(iconImage, baseScale);
            // The anonymous listener calls the protected onRacerIcon, so a subclass can override
            // what a tap does without rewiring the view.
            iconImage.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {onRacerIcon();}});
            ImageView iconFrame = (ImageView) this.findViewById(R.id.pit_notice_icon_frame);
            CDLLayoutUtils.resetRLLayoutParams(iconFrame, baseScale);
            // オブジェクトイメージを処理する
            ImageView objectImage = (ImageView) this.findViewById(R.id.pit_notice_object_icon);
            CDLLayoutUtils.resetRLLayoutParams(objectImage, baseScale);
            objectImage.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {onObjectImage();}});
            ImageView objectFrame = (ImageView) this.findViewById(R.id.pit_notice_object_icon_frame);
            CDLLayoutUtils.resetRLLayoutParams(objectFrame, baseScale);
            // ライン
            ImageView lineView = (ImageView) this.findViewById(R.id.pit_notice_line);
            CDLLayoutUtils.resetRLLayoutParams(lineView, baseScale);
            // テキスト周り
            TextView textText = (TextView) this.findViewById(R.id.pit_notice_text);
            CDLLayoutUtils.resetRLLayoutParams(textText, baseScale);
            // 日付テキスト
            TextView dateText = (TextView) this.findViewById(R.id.pit_notice_date);
            CDLLayoutUtils.resetRLLayoutParams(dateText, baseScale);
            // FLAGを落として通常に戻す
            m_bFirst = false;
        }
    }

    // リスナー処理
    protected void onRacerIcon() {
        // Passes this layout and m_position as they are when the tap happens, so a later setNotice
        // changes the index that earlier-wired clicks report.
        if (m_listener != null) m_listener.pitNotice_onRacerIcon(this, m_position);
    }
    protected void onObjectImage() {
        if (m_listener != null) m_listener.pitNotice_onObjectImage(this, m_position);
    }

    /**
     * Position is stored even when notice is null, but all view updates are skipped then, so the
     * row keeps whatever the previous notice showed. subscribeDate is the reference time for the
     * relative date string.
     */
    public void setNotice(CDLNotice notice, Date subscribeDate, int position) {

        m_position = position;
        if (notice != null) {
            // アクションユーザーのアイコン
            CDLImageView iconImage = (CDLImageView) this.findViewById(R.id.pit_notice_icon);
            // An actionRacer identity of 0 hides the racer icon. With a nonzero identity the icon
            // is shown, loaded from imageIcon.url, or set to the noimage drawable when there is no
            // image.
            if (notice.actionRacer.identity == 0) {
                iconImage.setVisibility(View.INVISIBLE);
            } else {
                if (notice.actionRacer.imageIcon != null) {
                    iconImage.setVisibility(View.VISIBLE);
                    iconImage.setImageWithUrlIconM(notice.actionRacer.imageIcon.url);
                } else {
                    iconImage.setVisibility(View.VISIBLE);
                    iconImage.setImageResource(R.drawable.noimage);
                }
            }
            ImageView iconFrame = (ImageView) this.findViewById(R.id.pit_notice_icon_frame);
            // Read state sets both the icon frame drawable and the whole row background. Both are
            // set on each call, so a reused view never keeps the other state's look.
            if (notice.read == true) {
                iconFrame.setImageResource(R.drawable.detail_ic_racer);
                this.setBackgroundColor(getResources().getColor(R.color.color_default)); // default
            } else {
                iconFrame.setImageResource(R.drawable.pit_unread_ic_cover);
                this.setBackgroundColor(getResources().getColor(R.color.color_unread)); // unread
            }

            // Notice TYPEによってわける
            if (100 < notice.type && notice.type < 200) { // machine
                this.setNoticeMachine(notice);
            } else if (200 < notice.type && notice.type < 300) { // parts
                this.setNoticePart(notice);
            } else if (300 < notice.type && notice.type < 400) { // circuit
                this.setNoticeCircuit(notice);
            } else if (400 < notice.type && notice.type < 500) { // racer
                this.setNoticeRacer(notice);
            } else if (500 < notice.type && notice.type < 600) { // team
                this.setNoticeTeam(notice);
            } else if (600 < notice.type && notice.type < 700) { // message
                this.setNoticeMessage(notice);
            } else if (700 < notice.type && notice.type < 800) { // event
                this.setNoticeEvent(notice);
            } else if (800 < notice.type && notice.type < 900) { // diary
                this.setNoticeDiary(notice);
            } else if (900 < notice.type && notice.type < 1000) { // premium
                this.setNoticePremium(notice);
            } else { // それ以外
                this.setNoticeAll(notice);
            }
            TextView dateText = (TextView) this.findViewById(R.id.pit_notice_date);
            // Written for every non-null notice whatever its type, with notice.regist measured
            // against subscribeDate.
            dateText.setText(CDLStringUtils.getRelativeTime(notice.regist, subscribeDate, getContext()));
        }
    }
    // マシン
    private void setNoticeMachine(CDLNotice notice) {
        // The type range is the only check that notice.object is a CDLMachine. A 1xx notice
        // carrying a different object would throw ClassCastException here.
        CDLMachine machine = (CDLMachine) notice.object;
        // オブジェクトイメージ（マシンイメージ）の設定
        CDLImageView objectImage = (CDLImageView) this.findViewById(R.id.pit_notice_object_icon);
        ImageView frame = (ImageView) this.findViewById(R.id.pit_notice_object_icon_frame);
        // The object frame is hidden for machines. Only setNoticeTeam shows it, so each other
        // helper must set it again to undo a team row.
        frame.setVisibility(View.INVISIBLE);
        // Only the first machine image is shown. An empty list hides the object image rather than
        // showing a placeholder.
        if (machine.images.size() > 0) {
            objectImage.setVisibility(View.VISIBLE);
            objectImage.setImageWithUrlDetailSS(machine.images.get(0).url);
        } else {
            objectImage.setVisibility(View.INVISIBLE);
        }
        // アクションユーザーの名前とメッセージ
        String racerName = "<font color=#00abbd>"+notice.actionRacer.name+"</font>";
        String machineName = "<font color=#00abbd>"+machine.name+"</font>";
        String pre = "";
        String post = "";
        // Codes 101 to 105 each pick a pre/post resource pair. Any other 1xx code, for example
        // 150, leaves both empty, and the text is just the two coloured names run together.
        if (notice.type == 101) {
            pre = getContext().getString(R.string.notice_follower_post_new_machine1);
            post = getContext().getString(R.string.notice_follower_post_new_machine2);
        } else if (notice.type == 102) {
            pre = getContext().getString(R.string.notice_follower_edit_machine1);
            post = getContext().getString(R.string.notice_follower_edit_machine2);
        } else if (notice.type == 103) {
            pre = getContext().getString(R.string.notice_written_comment_on_your_machine1);
            post = getContext().getString(R.string.notice_written_comment_on_your_machine2);
        } else if (notice.type == 104) {
            pre = getContext().getString(R.string.notice_written_comment_on_relevant_machine1);
            post = getContext().getString(R.string.notice_written_comment_on_relevant_machine2);
        } else if (notice.type == 105) {
            pre = getContext().getString(R.string.notice_someone_cool_your_machine1);
            post = getContext().getString(R.string.notice_someone_cool_your_machine2);
        }
        // The message reads racer name, pre text, machine name, post text. The resource strings
        // must be written to fit that order.
        String text = racerName+pre+machineName+post;
        TextView textText = (TextView) this.findViewById(R.id.pit_notice_text);
        textText.setText(Html.fromHtml(text));
    }
    // パーツ
    private void setNoticePart(CDLNotice notice) {
        // A 2xx notice must carry a CDLPart, or the cast throws.
        CDLPart part = (CDLPart) notice.object;
        // オブジェクトイメージ（パーツイメージ）の設定
        CDLImageView objectImage = (CDLImageView) this.findViewById(R.id.pit_notice_object_icon);
        ImageView frame = (ImageView) this.findViewById(R.id.pit_notice_object_icon_frame);
        frame.setVisibility(View.INVISIBLE);
        // Parts have one optional image, not a list, so the null check decides whether the object
        // image is shown.
        if (part.image != null) {
            objectImage.setVisibility(View.VISIBLE);
            objectImage.setImageWithUrlDetailSS(part.image.url);
        } else {
            objectImage.setVisibility(View.INVISIBLE);
        }
        // アクションユーザーの名前とメッセージ
        String racerName = "<font color=#00abbd>"+notice.actionRacer.name+"</font>";
        String partName = "<font color=#00abbd>"+part.name+"</font>";
        String pre = "";
        String post = "";
        // Codes 201 to 205 map to resource pairs. Other 2xx codes produce only the two names.
        if (notice.type == 201) {
            pre = getContext().getString(R.string.notice_follower_post_new_parts1);
            post = getContext().getString(R.string.notice_follower_post_new_parts2);
        } else if (notice.type == 202) {
            pre = getContext().getString(R.string.notice_follower_edit_parts1);
            post = getContext().getString(R.string.notice_follower_edit_parts2);
        } else if (notice.type == 203) {
            pre = getContext().getString(R.string.notice_written_comment_on_your_parts1);
            post = getContext().getString(R.string.notice_written_comment_on_your_parts2);
        } else if (notice.type == 204) {
            pre = getContext().getString(R.string.notice_written_comment_on_relevant_parts1);
            post = getContext().getString(R.string.notice_written_comment_on_relevant_parts2);
        } else if (notice.type == 205) {
            pre = getContext().getString(R.string.notice_someone_cool_your_parts1);
            post = getContext().getString(R.string.notice_someone_cool_your_parts2);
        }
        // Same order as the machine message: racer, pre text, part name, post text.
        String text = racerName+pre+partName+post;
        TextView textText = (TextView) this.findViewById(R.id.pit_notice_text);
        textText.setText(Html.fromHtml(text));
    }
    // サーキット
    private void setNoticeCircuit(CDLNotice notice) {
        // A 3xx notice must carry a CDLCircuit, or the cast throws.
        CDLCircuit circuit = (CDLCircuit) notice.object;
        // オブジェクトイメージ（サーキットイメージ）の設定
        CDLImageView objectImage = (CDLImageView) this.findViewById(R.id.pit_notice_object_icon);
        ImageView frame = (ImageView) this.findViewById(R.id.pit_notice_object_icon_frame);
        frame.setVisibility(View.INVISIBLE);
        // As with machines, only the first image is used, and an empty list hides the object
        // image.
        if (circuit.images.size() > 0) {
            objectImage.setVisibility(View.VISIBLE);
            objectImage.setImageWithUrlDetailSS(circuit.images.get(0).url);
        } else {
            objectImage.setVisibility(View.INVISIBLE);
        }
        // アクションユーザーの名前とメッセージ
        String racerName = "<font color=#00abbd>"+notice.actionRacer.name+"</font>";
        String circuitName = "<font color=#00abbd>"+circuit.name+"</font>";
        String pre = "";
        String post = "";
        // Codes 301 to 305 map to resource pairs. Other 3xx codes leave pre and post empty.
        if (notice.type == 301) {
            pre = getContext().getString(R.string.notice_follower_post_new_circuit1);
            post = getContext().getString(R.string.notice_follower_post_new_circuit2);
        } else if (notice.type == 302) {
            pre = getContext().getString(R.string.notice_follower_edit_circuit1);
            post = getContext().getString(R.string.notice_follower_edit_circuit2);
        } else if (notice.type == 303) {
            pre = getContext().getString(R.string.notice_written_comment_on_your_circuit1);
            post = getContext().getString(R.string.notice_written_comment_on_your_circuit2);
        } else if (notice.type == 304) {
            pre = getContext().getString(R.string.notice_written_comment_on_relevant_circuit1);
            post = getContext().getString(R.string.notice_written_comment_on_relevant_circuit2);
        } else if (notice.type == 305) {
            pre = getContext().getString(R.string.notice_someone_cool_your_circuit1);
            post = getContext().getString(R.string.notice_someone_cool_your_circuit2);
        }
        String text = racerName+pre+circuitName+post;
        TextView textText = (TextView) this.findViewById(R.id.pit_notice_text);
        textText.setText(Html.fromHtml(text));
    }

    // ユーザー
    private void setNoticeRacer(CDLNotice notice) {
        // オブジェクトイメージ（未使用）の設定
        CDLImageView objectImage = (CDLImageView) this.findViewById(R.id.pit_notice_object_icon);
        ImageView frame = (ImageView) this.findViewById(R.id.pit_notice_object_icon_frame);
        // Racer notices have no object, so both the object image and its frame are hidden,
        // clearing anything left from a previous notice.
        objectImage.setVisibility(View.INVISIBLE);
        frame.setVisibility(View.INVISIBLE);
        // アクションユーザーの名前とメッセージ
        String racerName = "<font color=#00abbd>"+notice.actionRacer.name+"</font>";
        String message = "";
        // Only 401 and 402 add a message. Any other 4xx code shows just the coloured racer name.
        if (notice.type == 401) {
            message = getContext().getString(R.string.notice_you_follow_up_someone);
        } else if (notice.type == 402) {
            message = getContext().getString(R.string.notice_follower_edit_profile);
        }
        String text = racerName+message;
        TextView textText = (TextView) this.findViewById(R.id.pit_notice_text);
        textText.setText(Html.fromHtml(text));
    }
    // チーム
    private void setNoticeTeam(CDLNotice notice) {
        // A 5xx notice must carry a CDLTeam, or the cast throws.
        CDLTeam team = (CDLTeam) notice.object;
        // オブジェクトイメージ（チームイメージ、無い場合はデフォチームアイコン）の設定
        CDLImageView objectImage = (CDLImageView) this.findViewById(R.id.pit_notice_object_icon);
        ImageView frame = (ImageView) this.findViewById(R.id.pit_notice_object_icon_frame);
        // Team rows are the only ones that show the object frame. When the team has an icon, the
        // frame drawable follows the read state in the same way as the racer icon frame in
        // setNotice.
        if (team.imageIcon != null) {
            frame.setVisibility(View.VISIBLE);
            objectImage.setVisibility(View.VISIBLE);
            objectImage.setImageWithUrlIconM(team.imageIcon.url);
            if (notice.read == true) {
                frame.setImageResource(R.drawable.detail_ic_racer);
            } else {
                frame.setImageResource(R.drawable.pit_unread_ic_cover);
            }
        } else {
            // Without a team icon, a nonzero realId still shows the noimage1 placeholder inside a
            // read-state frame. A realId of 0 hides both the image and the frame.
            if (notice.realId != 0) {
                frame.setVisibility(View.VISIBLE);
                objectImage.setVisibility(View.VISIBLE);
                objectImage.setImageResource(R.drawable.noimage1);
                if (notice.read == true) {
                    frame.setImageResource(R.drawable.detail_ic_racer);
                } else {
                    frame.setImageResource(R.drawable.pit_unread_ic_cover);
                }
            } else {
                frame.setVisibility(View.INVISIBLE);
                objectImage.setVisibility(View.INVISIBLE);
            }
        }
        // アクションユーザーの名前とメッセージ
        String racerName = "<font color=#00abbd>"+notice.actionRacer.name+"</font>";
        String teamName = "<font color=#00abbd>"+team.name+"</font>";
        String pre = "";
        String mid = "";
        String post = "";
        // Team messages take three pieces so the team name and racer name can be placed between
        // them. Code 504 sets only pre and mid, and post stays empty.
        if (notice.type == 501) {
            pre = getContext().getString(R.string.notice_your_team_new_apply1);
            mid = getContext().getString(R.string.notice_your_team_new_apply2);
            post = getContext().getString(R.string.notice_your_team_new_apply3);
        } else if (notice.type == 502) {
            pre = getContext().getString(R.string.notice_your_team_new_member1);
            mid = getContext().getString(R.string.notice_your_team_new_member2);
            post = getContext().getString(R.string.notice_your_team_new_member3);
        } else if (notice.type == 503) {
            pre = getContext().getString(R.string.notice_your_team_new_message1);
            mid = getContext().getString(R.string.notice_your_team_new_message2);
            post = getContext().getString(R.string.notice_your_team_new_message3);
        } else if (notice.type == 504) {
            pre = getContext().getString(R.string.notice_allow_your_apply_for_team1);
            mid = getContext().getString(R.string.notice_allow_your_apply_for_team2);
        }
        String text = "";
        TextView textText = (TextView) this.findViewById(R.id.pit_notice_text);
        // For 504 the racer name is left out, giving pre, team, mid. Other codes give pre, team,
        // mid, racer, post. For example, 502 reads new_member1, team name, new_member2, racer
        // name, new_member3.
        if (notice.type == 504) {

            text = pre+teamName+mid;
            textText.setText(Html.fromHtml(text));
        } else {
            text = pre+teamName+mid+racerName+post;
            textText.setText(Html.fromHtml(text));
        }
    }
    // メッセージ
    private void setNoticeMessage(CDLNotice notice) {
        // オブジェクトイメージ（これはもう決まってる）の設定
        CDLImageView objectImage = (CDLImageView) this.findViewById(R.id.pit_notice_object_icon);
        ImageView frame = (ImageView) this.findViewById(R.id.pit_notice_object_icon_frame);
        frame.setVisibility(View.INVISIBLE);
        // Message rows always show the fixed message_new_ic drawable, with the frame hidden.
        objectImage.setImageResource(R.drawable.message_new_ic);
        objectImage.setVisibility(View.VISIBLE);
        // アクションユーザーの名前とメッセージ
        String racerName = "<font color=#00abbd>"+notice.actionRacer.name+"</font>";
        String text = "";
        // Codes 601 and 602 are the only ones that set text. Any other 6xx code leaves it empty,
        // so the row shows no message text.
        if (notice.type == 601) {
            text = racerName+getContext().getString(R.string.notice_allow_message_recived);
        } else if (notice.type == 602) {
            // For 602 the coloured racer name appears twice, before each of the two resource
            // pieces.
            text = racerName+getContext().getString(R.string.notice_allow_message_follow1)+racerName+getContext().getString(R.string.notice_allow_message_follow2);
        }
        TextView textText = (TextView) this.findViewById(R.id.pit_notice_text);
        textText.setText(Html.fromHtml(text));
    }
    // イベント
    private void setNoticeEvent(CDLNotice notice) {
        // A 7xx notice must carry a CDLEvent, or the cast throws.
        CDLEvent event = (CDLEvent) notice.object;
        // オブジェクトイメージ（イベントイメージ）の設定
        CDLImageView objectImage = (CDLImageView) this.findViewById(R.id.pit_notice_object_icon);
        ImageView frame = (ImageView) this.findViewById(R.id.pit_notice_object_icon_frame);
        frame.setVisibility(View.INVISIBLE);
        // Only the first event image is shown. An empty list hides the object image.
        if (event.images.size() > 0) {
            objectImage.setVisibility(View.VISIBLE);
            objectImage.setImageWithUrlDetailSS(event.images.get(0).url);
        } else {
            objectImage.setVisibility(View.INVISIBLE);
        }
        // アクションユーザーの名前とメッセージ
        String racerName = "<font color=#00abbd>"+notice.actionRacer.name+"</font>";
        String eventName = "<font color=#00abbd>"+event.name+"</font>";
        // notice.message is coloured like the names. It is used only by the 708 and 709 texts
        // built below.
        String messageName = "<font color=#00abbd>"+notice.message+"</font>";
        String pre = "";
        String post = "";
        String later = "";
        // Codes 701 to 709 each set pre and post. Only 708 and 709 also set later.
        if (notice.type == 701) {
            pre = getContext().getString(R.string.notice_follower_post_new_event1);
            post = getContext().getString(R.string.notice_follower_post_new_event2);
        } else if (notice.type == 702) {
            pre = getContext().getString(R.string.notice_follower_edit_event1);
            post = getContext().getString(R.string.notice_follower_edit_event2);
        } else if (notice.type == 703) {
            pre = getContext().getString(R.string.notice_written_comment_on_your_event1);
            post = getContext().getString(R.string.notice_written_comment_on_your_event2);
        } else if (notice.type == 704) {
            pre = getContext().getString(R.string.notice_written_comment_on_relevant_event1);
            post = getContext().getString(R.string.notice_written_comment_on_relevant_event2);
        } else if (notice.type == 705) {
            pre = getContext().getString(R.string.notice_someone_cool_your_event1);
            post = getContext().getString(R.string.notice_someone_cool_your_event2);
        } else if (notice.type == 706) {
            pre = getContext().getString(R.string.notice_someone_entry_your_event1);
            post = getContext().getString(R.string.notice_someone_entry_your_event2);
        } else if (notice.type == 707) {
            pre = getContext().getString(R.string.notice_someone_entry_cancel_your_event1);
            post = getContext().getString(R.string.notice_someone_entry_cancel_your_event2);
        } else if (notice.type == 708) {
            pre = getContext().getString(R.string.notice_day_left_hold_event1);
            post = getContext().getString(R.string.notice_day_left_hold_event2);
            later = getContext().getString(R.string.notice_day_left_hold_event3);
        } else if (notice.type == 709) {
            pre = getContext().getString(R.string.notice_week_left_hold_event1);
            post = getContext().getString(R.string.notice_week_left_hold_event2);
            later = getContext().getString(R.string.notice_week_left_hold_event3);
        }
        String text = "";
        TextView textText = (TextView) this.findViewById(R.id.pit_notice_text);
        // For 708 and 709 the coloured notice.message and the later text follow the post text. For
        // example, 709 reads racer, week_left1, event name, week_left2, message, week_left3. Every
        // other 7xx code stops after post.
        if (notice.type == 708 || notice.type == 709) {
            text = racerName+pre+eventName+post+messageName+later;
            textText.setText(Html.fromHtml(text));
        } else {
            text = racerName+pre+eventName+post;
            textText.setText(Html.fromHtml(text));
        }
    }
    // 日記
    private void setNoticeDiary(CDLNotice notice) {
        // An 8xx notice must carry a CDLDiary, or the cast throws.
        CDLDiary diary = (CDLDiary) notice.object;
        // オブジェクトイメージ（日記イメージ）の設定
        CDLImageView objectImage = (CDLImageView) this.findViewById(R.id.pit_notice_object_icon);
        ImageView frame = (ImageView) this.findViewById(R.id.pit_notice_object_icon_frame);
        frame.setVisibility(View.INVISIBLE);
        // Only the first diary image is shown. An empty list hides the object image.
        if (diary.images.size() > 0) {
            objectImage.setVisibility(View.VISIBLE);
            objectImage.setImageWithUrlDetailSS(diary.images.get(0).url);
        } else {
            objectImage.setVisibility(View.INVISIBLE);
        }
        // アクションユーザーの名前とメッセージ
        String racerName = "<font color=#00abbd>"+notice.actionRacer.name+"</font>";
        String diaryName = "<font color=#00abbd>"+diary.name+"</font>";
        String pre = "";
        String post = "";
        // Codes 801 to 805 map to resource pairs. Other 8xx codes leave pre and post empty.
        if (notice.type == 801) {
            pre = getContext().getString(R.string.notice_follower_post_new_diary1);
            post = getContext().getString(R.string.notice_follower_post_new_diary2);
        } else if (notice.type == 802) {
            pre = getContext().getString(R.string.notice_follower_edit_diary1);
            post = getContext().getString(R.string.notice_follower_edit_diary2);
        } else if (notice.type == 803) {
            pre = getContext().getString(R.string.notice_written_comment_on_your_diary1);
            post = getContext().getString(R.string.notice_written_comment_on_your_diary2);
        } else if (notice.type == 804) {
            pre = getContext().getString(R.string.notice_written_comment_on_relevant_diary1);
            post = getContext().getString(R.string.notice_written_comment_on_relevant_diary2);
        } else if (notice.type == 805) {
            pre = getContext().getString(R.string.notice_someone_cool_your_diary1);
            post = getContext().getString(R.string.notice_someone_cool_your_diary2);
        }
        // Same order as the other object notices: racer, pre text, diary name, post text.
        String text = racerName+pre+diaryName+post;
        TextView textText = (TextView) this.findViewById(R.id.pit_notice_text);
        textText.setText(Html.fromHtml(text));
    }
    // プレミアム
    private void setNoticePremium(CDLNotice notice) {
        // オブジェクトイメージの設定
        CDLImageView objectImage = (CDLImageView) this.findViewById(R.id.pit_notice_object_icon);
        ImageView frame = (ImageView) this.findViewById(R.id.pit_notice_object_icon_frame);
        // Premium rows always show the fixed message_premium_ic drawable with no frame.
        objectImage.setImageResource(R.drawable.message_premium_ic);
        objectImage.setVisibility(View.VISIBLE);
        frame.setVisibility(View.INVISIBLE);
        // 値とメッセージ
        String message = "<font color=#00abbd>"+notice.value+"</font>";
        String pre = "";
        String post = "";
        // 901 uses the week pair and 902 the day pair. Other 9xx codes show only the coloured
        // value.
        if (notice.type == 901) {
            pre = getContext().getString(R.string.notice_premium_limit_week1);
            post = getContext().getString(R.string.notice_premium_limit_week2);
        } else if (notice.type == 902) {
            pre = getContext().getString(R.string.notice_premium_limit_day1);
            post = getContext().getString(R.string.notice_premium_limit_day2);
        }
        // The text reads pre text, value, post text, with no racer name.
        String text = pre+message+post;
        TextView textText = (TextView) this.findViewById(R.id.pit_notice_text);
        textText.setText(Html.fromHtml(text));
    }
    // それ以外
    private void setNoticeAll(CDLNotice notice) {
        // オブジェクトイメージの設定
        CDLImageView objectImage = (CDLImageView) this.findViewById(R.id.pit_notice_object_icon);
        ImageView frame = (ImageView) this.findViewById(R.id.pit_notice_object_icon_frame);
        // Both object views are hidden, so a fallback row shows no image, even if a previous
        // notice on this view had one.
        objectImage.setVisibility(View.INVISIBLE);
        frame.setVisibility(View.INVISIBLE);

        TextView textText = (TextView) this.findViewById(R.id.pit_notice_text);
        // notice.message is set as plain text without Html.fromHtml, so any markup in it is shown
        // as written, unlike the other helpers.
        textText.setText(notice.message);
    }
}
