/*
 * Shows a team detail row for an application that awaits approval, with a status text, a button
 * and a divider line. makeView runs once: it adjusts the layout params of the three children, sets
 * the status text from R.string.approval_now and wires the button. A tap then calls onApplyCancel
 * on whatever listener setListener last stored.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;

public class CDLTeamDetailApplyCancelLayout extends RelativeLayout {
    /**
     * Callback fired by a tap on the button.
     */
    public interface CDLTeamDetailApplyCancelLayoutListener {
        public void onApplyCancel();
    }

    private boolean m_bFirst = true;
    /**
     * Read at tap time rather than when the click handler is made, so setListener may be called
     * before or after makeView; while this is null, taps are ignored.
     */
    private CDLTeamDetailApplyCancelLayoutListener m_listener = null;

    public CDLTeamDetailApplyCancelLayout(Context context) {
        super(context);
    }

    public CDLTeamDetailApplyCancelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CDLTeamDetailApplyCancelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListener(CDLTeamDetailApplyCancelLayoutListener listener) {
        m_listener = listener;
    }

    /**
     * Only the first call does any work; each later call returns at once.
     */
    public void makeView() {
        if (m_bFirst) {
            TextView textView = (TextView) findViewById(R.id.team_detail_apply_cancel_text);
            CDLLayoutUtils.resetRLLayoutParams(textView);
            textView.setText(this.getContext().getString(R.string.approval_now));
            ImageView imageViewButton = (ImageView) findViewById(R.id.team_detail_apply_cancel_button);
            CDLLayoutUtils.resetRLLayoutParams(imageViewButton);
            imageViewButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (m_listener != null) {
                        m_listener.onApplyCancel();
                    }
                }
            });
            ImageView imageViewLine = (ImageView) findViewById(R.id.team_detail_apply_cancel_line);
            CDLLayoutUtils.resetRLLayoutParams(imageViewLine);
            m_bFirst = false;
        }
    }
}
