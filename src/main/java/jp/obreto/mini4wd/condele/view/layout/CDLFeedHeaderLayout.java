package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.feed.CDLFeedUnReadManager;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;

/**
 * フィードヘッダーのレイアウトクラス
 *
 */
public class CDLFeedHeaderLayout extends RelativeLayout {
    /**
     * setTab compares against these values. NONE, or any other number, matches no branch and
     * leaves the tab images as they were.
     */
    public static final int  CDL_FEED_TAB_TYPE_NONE = -1;    //!< タブ種別
    public static final int  CDL_FEED_TAB_TYPE_MACHINE = 0;    //!< タブ種別 マシン
    public static final int  CDL_FEED_TAB_TYPE_PART = 1;    //!< タブ種別 パーツ
    public static final int  CDL_FEED_TAB_TYPE_CIRCUIT = 2;    //!< タブ種別 サーキット
    public static final int  CDL_FEED_TAB_TYPE_MESSAGE = 3;    //!< タブ種別 メッセージ
    public static final int  CDL_FEED_TAB_TYPE_EVENT = 4;    //!< タブ種別 イベント
    public static final int  CDL_FEED_TAB_TYPE_DIARY = 5;    //!< タブ種別 DIARY

    //! リスナインターフェース
    public interface CDLFeedHeaderLayoutListener {
        /**
         * Every callback receives this header layout, not the ImageView that was tapped.
         */
        public void feedHeader_onMachine(View view);
        public void feedHeader_onPart(View view);
        public void feedHeader_onCircuit(View view);
        public void feedHeader_onMessage(View view);
        public void feedHeader_onEvent(View view);
        public void feedHeader_onDiary(View view);
    }

    /**
     * Cleared at the end of makeView, so the params reset and click wiring happen only once.
     */
    protected boolean m_bFirst = true;
    protected CDLFeedHeaderLayoutListener m_listener = null;

    //! リスナを設定します。
    public void setListener(CDLFeedHeaderLayoutListener listener){
        m_listener = listener;
    }

    public CDLFeedHeaderLayout(Context context) {
        super(context);
    }

    public CDLFeedHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CDLFeedHeaderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    //! レイアウトを作成します。
    public void makeView() {
        // Tab click listeners are attached only here. Taps do nothing until makeView has run.
        if (m_bFirst) {
            ImageView iv;
            // スクロール用現在地表示
            iv = (ImageView)findViewById(R.id.feed_header_scroll_back);
            CDLLayoutUtils.resetRLLayoutParams(iv);

            // マシンタブボタン
            iv = (ImageView)findViewById(R.id.feed_header_machine);
            CDLLayoutUtils.resetRLLayoutParams(iv);
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onMachine();
                }
            });
            // パーツタブボタン
            iv = (ImageView)findViewById(R.id.feed_header_part);
            CDLLayoutUtils.resetRLLayoutParams(iv);
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPart();
                }
            });
            // サーキットタブボタン
            iv = (ImageView)findViewById(R.id.feed_header_circuit);
            CDLLayoutUtils.resetRLLayoutParams(iv);
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCircuit();
                }
            });
            // つぶやきタブボタン
            iv = (ImageView)findViewById(R.id.feed_header_tweet);
            CDLLayoutUtils.resetRLLayoutParams(iv);
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onMessage();
                }
            });
            // イベントタブボタン
            iv = (ImageView)findViewById(R.id.feed_header_event);
            CDLLayoutUtils.resetRLLayoutParams(iv);
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onEvent();
                }
            });
            // ダイアリーボタン
            iv = (ImageView)findViewById(R.id.feed_header_diary);
            CDLLayoutUtils.resetRLLayoutParams(iv);
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onDiary();
                }
            });
            // マシン用バッジ
            TextView tv;
            tv = (TextView)findViewById(R.id.feed_header_machine_badge);
            CDLLayoutUtils.resetRLLayoutParams(tv);

            // パーツ用バッジ
            tv = (TextView)findViewById(R.id.feed_header_part_badge);
            CDLLayoutUtils.resetRLLayoutParams(tv);

            // サーキット用バッジ
            tv = (TextView)findViewById(R.id.feed_header_circuit_badge);
            CDLLayoutUtils.resetRLLayoutParams(tv);

            // つぶやき用バッジ
            tv = (TextView)findViewById(R.id.feed_header_tweet_badge);
            CDLLayoutUtils.resetRLLayoutParams(tv);

            // イベント用バッジ
            tv = (TextView)findViewById(R.id.feed_header_event_badge);
            CDLLayoutUtils.resetRLLayoutParams(tv);

            // ダイアリー用バッジ
            tv = (TextView)findViewById(R.id.feed_header_diary_badge);
            CDLLayoutUtils.resetRLLayoutParams(tv);



            m_bFirst = false;
        }
    }

    //! 選択タブを設定します。
    public void setTab(int nTabType) {
        // Each branch sets all six images, so exactly one tab shows its "on" image. An unmatched
        // type changes none of them.
        ImageView iv_mach;
        ImageView iv_part;
        ImageView iv_cir;
        ImageView iv_tw;
        ImageView iv_eve;
        ImageView iv_diary;

        iv_mach =  (ImageView)findViewById(R.id.feed_header_machine);
        iv_part =  (ImageView)findViewById(R.id.feed_header_part);
        iv_cir =   (ImageView)findViewById(R.id.feed_header_circuit);
        iv_tw =    (ImageView)findViewById(R.id.feed_header_tweet);
        iv_eve =   (ImageView)findViewById(R.id.feed_header_event);
        iv_diary = (ImageView)findViewById(R.id.feed_header_diary);

        if (nTabType == CDL_FEED_TAB_TYPE_MACHINE) {
            iv_mach.setImageResource(R.drawable.feed_tab_machine_on);
            iv_part.setImageResource(R.drawable.feed_tab_parts_off);
            iv_cir.setImageResource(R.drawable.feed_tab_circuit_off);
            iv_tw.setImageResource(R.drawable.feed_tab_tweet_off);
            iv_eve.setImageResource(R.drawable.feed_tab_event_off);
            iv_diary.setImageResource(R.drawable.feed_tab_diary_off);
        } else if (nTabType == CDL_FEED_TAB_TYPE_PART) {
            iv_mach.setImageResource(R.drawable.feed_tab_machine_off);
            iv_part.setImageResource(R.drawable.feed_tab_parts_on);
            iv_cir.setImageResource(R.drawable.feed_tab_circuit_off);
            iv_tw.setImageResource(R.drawable.feed_tab_tweet_off);
            iv_eve.setImageResource(R.drawable.feed_tab_event_off);
            iv_diary.setImageResource(R.drawable.feed_tab_diary_off);
        } else if (nTabType == CDL_FEED_TAB_TYPE_CIRCUIT) {
            iv_mach.setImageResource(R.drawable.feed_tab_machine_off);
            iv_part.setImageResource(R.drawable.feed_tab_parts_off);
            iv_cir.setImageResource(R.drawable.feed_tab_circuit_on);
            iv_tw.setImageResource(R.drawable.feed_tab_tweet_off);
            iv_eve.setImageResource(R.drawable.feed_tab_event_off);
            iv_diary.setImageResource(R.drawable.feed_tab_diary_off);
        } else if (nTabType == CDL_FEED_TAB_TYPE_MESSAGE) {
            iv_mach.setImageResource(R.drawable.feed_tab_machine_off);
            iv_part.setImageResource(R.drawable.feed_tab_parts_off);
            iv_cir.setImageResource(R.drawable.feed_tab_circuit_off);
            iv_tw.setImageResource(R.drawable.feed_tab_tweet_on);
            iv_eve.setImageResource(R.drawable.feed_tab_event_off);
            iv_diary.setImageResource(R.drawable.feed_tab_diary_off);
        } else if (nTabType == CDL_FEED_TAB_TYPE_EVENT) {
            iv_mach.setImageResource(R.drawable.feed_tab_machine_off);
            iv_part.setImageResource(R.drawable.feed_tab_parts_off);
            iv_cir.setImageResource(R.drawable.feed_tab_circuit_off);
            iv_tw.setImageResource(R.drawable.feed_tab_tweet_off);
            iv_eve.setImageResource(R.drawable.feed_tab_event_on);
            iv_diary.setImageResource(R.drawable.feed_tab_diary_off);
        } else if (nTabType == CDL_FEED_TAB_TYPE_DIARY) {
            iv_mach.setImageResource(R.drawable.feed_tab_machine_off);
            iv_part.setImageResource(R.drawable.feed_tab_parts_off);
            iv_cir.setImageResource(R.drawable.feed_tab_circuit_off);
            iv_tw.setImageResource(R.drawable.feed_tab_tweet_off);
            iv_eve.setImageResource(R.drawable.feed_tab_event_off);
            iv_diary.setImageResource(R.drawable.feed_tab_diary_on);
        }
    }

    //! バッジを設定します。
    public void setBadge() {
        TextView tv_mach;
        TextView tv_part;
        TextView tv_cir;
        TextView tv_tw;
        TextView tv_eve;
        TextView tv_diary;

        int nBadgeNum;

        tv_mach = (TextView)findViewById(R.id.feed_header_machine_badge);
        tv_part = (TextView)findViewById(R.id.feed_header_part_badge);
        tv_cir = (TextView)findViewById(R.id.feed_header_circuit_badge);
        tv_tw = (TextView)findViewById(R.id.feed_header_tweet_badge);
        tv_eve = (TextView)findViewById(R.id.feed_header_event_badge);
        tv_diary = (TextView)findViewById(R.id.feed_header_diary_badge);

        // マシンバッジ
        nBadgeNum = CDLFeedUnReadManager.sharedManager().getMachineCount();
        // Only exactly zero hides the badge. GONE removes it from the layout rather than keeping
        // its space.
        if (nBadgeNum == 0) {
            tv_mach.setVisibility(View.GONE);
        } else {
            tv_mach.setVisibility(View.VISIBLE);
            String str = getStrBadgeNum(nBadgeNum);
            tv_mach.setText(str);
        }
        // パーツバッジ
        nBadgeNum = CDLFeedUnReadManager.sharedManager().getPartCount();
        if (nBadgeNum == 0) {
            tv_part.setVisibility(View.GONE);
        } else {
            tv_part.setVisibility(View.VISIBLE);
            String str = getStrBadgeNum(nBadgeNum);
            tv_part.setText(str);
        }
        // サーキットバッジ
        nBadgeNum = CDLFeedUnReadManager.sharedManager().getCircuitCount();
        if (nBadgeNum == 0) {
            tv_cir.setVisibility(View.GONE);
        } else {
            tv_cir.setVisibility(View.VISIBLE);
            String str = getStrBadgeNum(nBadgeNum);
            tv_cir.setText(str);
        }
        // つぶやきバッジ
        nBadgeNum = CDLFeedUnReadManager.sharedManager().getMessageCount();
        if (nBadgeNum == 0) {
            tv_tw.setVisibility(View.GONE);
        } else {
            tv_tw.setVisibility(View.VISIBLE);
            String str = getStrBadgeNum(nBadgeNum);
            tv_tw.setText(str);
        }
        // イベントバッジ
        nBadgeNum = CDLFeedUnReadManager.sharedManager().getEventCount();
        if (nBadgeNum == 0) {
            tv_eve.setVisibility(View.GONE);
        } else {
            tv_eve.setVisibility(View.VISIBLE);
            String str = getStrBadgeNum(nBadgeNum);
            tv_eve.setText(str);
        }
        // ダイアリーバッジ
        nBadgeNum = CDLFeedUnReadManager.sharedManager().getDiaryCount();
        if (nBadgeNum == 0) {
            tv_diary.setVisibility(View.GONE);
        } else {
            tv_diary.setVisibility(View.VISIBLE);
            String str = getStrBadgeNum(nBadgeNum);
            tv_diary.setText(str);
        }
    }

    /**
     * These handlers forward only when a listener is set. Taps before setListener are dropped.
     */
    protected void onMachine() {
        if (m_listener != null) {
            m_listener.feedHeader_onMachine(this);
        }
    }
    protected void onPart() {
        if (m_listener != null) {
            m_listener.feedHeader_onPart(this);
        }
    }
    protected void onCircuit() {
        if (m_listener != null) {
            m_listener.feedHeader_onCircuit(this);
        }
    }
    protected void onMessage() {
        if (m_listener != null) {
            m_listener.feedHeader_onMessage(this);
        }
    }
    protected void onEvent() {
        if (m_listener != null) {
            m_listener.feedHeader_onEvent(this);
        }
    }

    protected void onDiary() {
        if (m_listener != null) {
            m_listener.feedHeader_onDiary(this);
        }
    }

    //! バッジに表示する文字列を数字を元に取得します。
    protected String getStrBadgeNum(int nNum) {
        // Numbers below 100, including negatives, are shown as written, e.g. 7 -> "7" and -2 ->
        // "-2". 100 and above become "99+".
        String str = "";
        if (nNum < 100) {
            // String concatenation turns the int into its decimal text.
            str += nNum;
        }
        else {
            str = "99+";
        }

        return str;
    }

    //! スクロールを指定位置にセットします。
    public void setScrollPostision(final int x) {
        // Declared final so the Runnable below can use it.
        final HorizontalScrollView scroll = (HorizontalScrollView)findViewById(R.id.feed_header_scroll_scroll);
        // With no scroll view in this layout the call is silently ignored.
        if (scroll == null) return;
        // The scroll view stays hidden until the deferred scroll runs, so it is never seen at its
        // old offset before the jump.
        scroll.setVisibility(View.INVISIBLE);
        // 表示前のスレッドなので無効の場合にイベントを使う。
        Handler handler = new Handler();
        // The scroll is posted to run on a later turn of the message loop. Running it now, before
        // the view is laid out, may not apply the offset.
        handler.post(new Runnable() {
            public void run() {
                // scrollBy is relative, e.g. current 50 plus x = 120 ends at 170. Restoring a
                // saved position assumes the view starts at 0.
                scroll.scrollBy(x, 0);
                scroll.setVisibility(View.VISIBLE);
            }
        });
    }

    //! スクロールの位置を取得します。
    public int getScrollPostision() {
        HorizontalScrollView scroll = (HorizontalScrollView)findViewById(R.id.feed_header_scroll_scroll);
        // A missing scroll view reports 0, the same value as an unscrolled view.
        if (scroll == null) {
            return 0;
        }
        return scroll.getScrollX();
    }
}
