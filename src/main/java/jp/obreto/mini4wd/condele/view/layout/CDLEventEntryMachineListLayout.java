/*
 * Represents one row of the event machine selection list, with a catalog image, a machine name and
 * a selection frame found by their view ids. makeView rescales those three children once, and
 * setImage and setName then fill in the image and name. setIndex and getIndex keep a row position
 * for the caller. The children must already be inflated inside this layout, because every method
 * looks them up with findViewById.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;
import jp.obreto.mini4wd.condele.view.image.CDLImageView;

/**
 * イベントマシン選択画面リストのレイアウトクラス
 *
 */
public class CDLEventEntryMachineListLayout extends RelativeLayout {
    /**
     * Set to false at the end of makeView, so later calls skip the rescaling entirely.
     */
    private boolean m_bFirst = true;
    /**
     * Kept only for the caller; nothing in this class reads it except getIndex.
     */
    private int m_nIndex = 0;   //! インデックス

    //! リスナインターフェース
    public interface CDLEventEntryMachineListLayoutListener {

    }

    private CDLEventEntryMachineListLayoutListener m_listener = null;

    //! リスナを設定します。
    public void setListener(CDLEventEntryMachineListLayoutListener listener){
        m_listener = listener;
    }
    //! インデックスを設定します。
    public void setIndex(int nIndex) {
        m_nIndex = nIndex;
    }
    //! インデックスを取得します。
    public int getIndex() {
        return m_nIndex;
    }

    public CDLEventEntryMachineListLayout(Context context) {
        super(context);
    }

    public CDLEventEntryMachineListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CDLEventEntryMachineListLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    //! レイアウトを作成します。
    public void makeView() {
        if (m_bFirst) {
            // レイアウト調整
            float scale = CDLLayoutUtils.baseScale;

            ImageView iv;
            // カタログ画像
            iv = (ImageView)findViewById(R.id.event_entry_machine_list_image);
            CDLLayoutUtils.resetRLLayoutParams(iv, scale);

            // マシン名
            TextView tv;
            tv = (TextView) findViewById(R.id.event_entry_machine_list_name);
            CDLLayoutUtils.resetRLLayoutParams(tv, scale);

            // 選択枠
            iv = (ImageView)findViewById(R.id.event_entry_machine_list_grid);
            CDLLayoutUtils.resetRLLayoutParams(iv, scale);

            m_bFirst = false;
        }
    }

    //! カタログ画像を設定します。
    public void setImage(CDLImage imageIcon) {
        CDLImageView iv;
        iv = (CDLImageView)findViewById(R.id.event_entry_machine_list_image);

        // A null image clears the view with resource id 0 instead of showing a placeholder, so a
        // row that is set again does not keep its previous picture.
        if (imageIcon != null) {
            iv.setImageWithUrlIconM(imageIcon.url);
        }
        else {
            // 画像なし
            iv.setImageResource(0);
        }
    }

    //! マシン名を設定します。
    public void setName(String name) {
        TextView tv;
        tv = (TextView)findViewById(R.id.event_entry_machine_list_name);
        tv.setText(name);
    }
}
