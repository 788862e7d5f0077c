/*
 * Shows a team detail apply button and a divider line. makeView runs once to adjust the layout
 * params of both images and to attach a click handler. A tap forwards to onApply on the listener
 * stored by setListener, which is checked at tap time, so it may be set before or after makeView.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;

public class CDLTeamDetailApplyLayout extends RelativeLayout {
    /**
     * Callback fired by a tap on the apply button.
     */
    public interface CDLTeamDetailApplyLayoutListener {
        public void onApply();
    }

    private boolean m_bFirst = true;
    /**
     * Null until setListener is called; while it is null, taps on the button do nothing.
     */
    private CDLTeamDetailApplyLayoutListener m_listener = null;

    public CDLTeamDetailApplyLayout(Context context) {
        super(context);
    }

    public CDLTeamDetailApplyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CDLTeamDetailApplyLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListener(CDLTeamDetailApplyLayoutListener listener) {
        m_listener = listener;
    }

    /**
     * Only the first call does any work, guarded by m_bFirst.
     */
    public void makeView() {
        if (m_bFirst) {
            ImageView imageViewButton = (ImageView) findViewById(R.id.team_detail_apply_button);
            CDLLayoutUtils.resetRLLayoutParams(imageViewButton);
            imageViewButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (m_listener != null) {
                        m_listener.onApply();
                    }
                }
            });
            ImageView imageViewLine = (ImageView) findViewById(R.id.team_detail_apply_line);
            CDLLayoutUtils.resetRLLayoutParams(imageViewLine);
            m_bFirst = false;
        }
    }
}
