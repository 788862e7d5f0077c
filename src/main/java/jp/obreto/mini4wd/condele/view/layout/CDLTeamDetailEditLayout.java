/*
 * Shows an edit button over a background image on a team detail screen. makeView adjusts both
 * images once and wires the edit image. A tap forwards to onEdit on the listener stored by
 * setListener, which is read at tap time, so the two can be set up in either order.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;

public class CDLTeamDetailEditLayout extends FrameLayout {
    public interface CDLTeamDetailEditLayoutListener {
        public void onEdit();
    }

    private boolean m_bFirst = true;
    /**
     * While this is null, taps on the edit image are ignored.
     */
    private CDLTeamDetailEditLayoutListener m_listener = null;

    public CDLTeamDetailEditLayout(Context context) {
        super(context);
    }

    public CDLTeamDetailEditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CDLTeamDetailEditLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListener(CDLTeamDetailEditLayoutListener listener) {
        m_listener = listener;
    }

    public void makeView() {
        if (m_bFirst) {
            ImageView imageViewBack = (ImageView) findViewById(R.id.team_detail_edit_back);
            // Only the edit image gets a click handler; the background image is only laid out.
            CDLLayoutUtils.resetFLLayoutParams(imageViewBack);
            ImageView imageViewEdit = (ImageView) findViewById(R.id.team_detail_edit_edit);
            CDLLayoutUtils.resetFLLayoutParams(imageViewEdit);
            imageViewEdit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (m_listener != null) {
                        m_listener.onEdit();
                    }
                }
            });
            m_bFirst = false;
        }
    }
}
