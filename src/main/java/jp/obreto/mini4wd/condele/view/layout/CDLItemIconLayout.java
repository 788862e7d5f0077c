/*
 * Shows one team as a tile: an icon image with a frame, the team name, and a member count with its
 * own icon. makeView rescales the children once and attaches a click handler to the icon that
 * calls onImage, which passes this layout to the listener if one is set. setTeamData fills the
 * tile from a CDLTeam and uses getStringWithValue to cap the member count text.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;
import jp.obreto.mini4wd.condele.model.team.CDLTeam;
import jp.obreto.mini4wd.condele.view.image.CDLImageView;

/**
 * チームアイコン部品のレイアウトクラス
 *
 */
public class CDLItemIconLayout extends RelativeLayout {
    private boolean m_bFirst = true;

    //! リスナインターフェース
    public interface CDLItemIconLayoutListener {
        public void onImage(CDLItemIconLayout layout);
    }

    private CDLItemIconLayoutListener m_listener = null;

    //! リスナを設定します。
    public void setListener(CDLItemIconLayoutListener listener){
        m_listener = listener;
    }

    //! 画像クリック時
    public void onImage() {
        if (m_listener != null) {
            m_listener.onImage(this);
        }
    }

    public CDLItemIconLayout(Context context) {
        super(context);
    }

    public CDLItemIconLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CDLItemIconLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    //! レイアウトを作成します。
    public void makeView() {
        if (m_bFirst) {
            // レイアウト調整
            float scale = CDLLayoutUtils.baseScale;

            ImageView iv;
            // チームアイコン
            iv = (ImageView)findViewById(R.id.item_icon_image);
            CDLLayoutUtils.resetRLLayoutParams(iv);
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onImage();
                }
            });
            // アイコンフレーム
            iv = (ImageView)findViewById(R.id.item_icon_image_frame);
            CDLLayoutUtils.resetRLLayoutParams(iv);

            // チーム名
            TextView tv;
            tv = (TextView) findViewById(R.id.item_icon_text);
            CDLLayoutUtils.resetRLLayoutParams(tv);
            // The team name is the only child that also has its padding rescaled, using the same
            // base scale.
            CDLLayoutUtils.resetPadding(tv, scale);

            // 人数アイコン
            iv = (ImageView)findViewById(R.id.item_icon_num_icon);
            // The member count icon is the only child here given the explicit scale argument for
            // its layout params.
            CDLLayoutUtils.resetRLLayoutParams(iv, scale);

            // 人数文字列
            tv = (TextView)findViewById(R.id.item_icon_num);
            CDLLayoutUtils.resetRLLayoutParams(tv);

            m_bFirst = false;
        }
    }

    //! チームデータを設定します。
    public void setTeamData(CDLTeam team) {
        // team must not be null, since its fields are read directly; a missing icon falls back to
        // the noimage1 drawable rather than clearing the view.
        CDLImageView iv;
        iv = (CDLImageView)findViewById(R.id.item_icon_image);
        CDLImage image = team.imageIcon;
        if (image != null) {
            iv.setImageWithUrlIconL(image.url);
        }
        else {
            iv.setImageResource(R.drawable.noimage1);
        }

        TextView tv;
        // チーム名
        tv = (TextView) findViewById(R.id.item_icon_text);
        tv.setText(team.name);
        // 人数表示
        tv = (TextView) findViewById(R.id.item_icon_num);
        String strNum = getStringWithValue(team.membercount);
        tv.setText(strNum);
    }

    //! 人数表示文字列を取得します。
    public String getStringWithValue(int nValue) {

        // Values below 1000 are shown as they are, including zero and negatives (0 gives "0", -5
        // gives "-5"). 999 gives "999" while 1000 or more gives "999+", so non-negative counts
        // never need more than four characters.
        if (nValue < 1000) {
            return "" + nValue;
        }
        else {
            // この値を超えると数値を省略表記
            return "999+";
        }
    }
}
