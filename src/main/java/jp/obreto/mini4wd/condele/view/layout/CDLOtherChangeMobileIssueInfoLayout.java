/*
 * Displays an info text, a code shown inside a button frame, and a notes text, with a shadow image
 * behind them. makeView resets these views once through CDLLayoutUtils. It uses the
 * relative-layout reset for direct children and the frame-layout reset for the background image
 * and code text inside the button frame. The three setters only change text and can be called
 * before or after makeView.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;

// 機種変情報 表示レイアウト
public class CDLOtherChangeMobileIssueInfoLayout extends RelativeLayout {

    /**
     * Keeps makeView to a single run, so no view is reset twice.
     */
    private boolean m_bFirst = true;

    public CDLOtherChangeMobileIssueInfoLayout(Context context) {
        super(context);
    }

    public CDLOtherChangeMobileIssueInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CDLOtherChangeMobileIssueInfoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void makeView() {
        if (m_bFirst) {
            ImageView shadow = (ImageView) findViewById(R.id.other_change_mobile_issue_info_shadow);
            CDLLayoutUtils.resetRLLayoutParams(shadow);
            TextView info = (TextView) findViewById(R.id.other_change_mobile_issue_info_info);
            CDLLayoutUtils.resetRLLayoutParams(info);
            FrameLayout buttonLayout = (FrameLayout) findViewById(R.id.other_change_mobile_issue_info_action);
            // The frame goes through the overload that takes a parameter object plus its current
            // width and height, not the view overload used for the other children. The cast
            // requires the frame to sit directly in this RelativeLayout.
            RelativeLayout.LayoutParams paramsBase = (RelativeLayout.LayoutParams) buttonLayout.getLayoutParams();
            CDLLayoutUtils.resetRLLayoutParams(paramsBase, paramsBase.width, paramsBase.height);
            // Looked up inside buttonLayout and reset with the frame-layout variant, because these
            // children sit in a FrameLayout whose parameters differ from a RelativeLayout's.
            ImageView back = (ImageView) buttonLayout.findViewById(R.id.other_change_mobile_issue_info_action_back);
            CDLLayoutUtils.resetFLLayoutParams(back);
            TextView code = (TextView) buttonLayout.findViewById(R.id.other_change_mobile_issue_info_action_text);
            CDLLayoutUtils.resetFLLayoutParams(code);
            CDLLayoutUtils.resetPadding(code);
            TextView notes = (TextView) findViewById(R.id.other_change_mobile_issue_info_notes);
            CDLLayoutUtils.resetRLLayoutParams(notes);

            m_bFirst = false;
        }
    }

    public void setInfo(String title) {
        TextView text = (TextView) findViewById(R.id.other_change_mobile_issue_info_info);
        text.setText(title);
    }

    /**
     * Searches inside the button frame, matching how makeView finds the same text view.
     */
    public void setCode(String code) {
        FrameLayout buttonLayout = (FrameLayout) findViewById(R.id.other_change_mobile_issue_info_action);
        TextView text = (TextView) buttonLayout.findViewById(R.id.other_change_mobile_issue_info_action_text);
        text.setText(code);
    }

    public void setNotes(String text) {
        TextView mess = (TextView) findViewById(R.id.other_change_mobile_issue_info_notes);
        mess.setText(text);
    }
}
