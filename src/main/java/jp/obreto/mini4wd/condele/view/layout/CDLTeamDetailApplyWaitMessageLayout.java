/*
 * Shows a message about pending membership requests in one text view. makeView adjusts the layout
 * params of the text once, and setTextWithNum puts the count into the string resource.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;

public class CDLTeamDetailApplyWaitMessageLayout extends FrameLayout {
    private boolean m_bFirst = true;

    public CDLTeamDetailApplyWaitMessageLayout(Context context) {
        super(context);
    }

    public CDLTeamDetailApplyWaitMessageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CDLTeamDetailApplyWaitMessageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void makeView() {
        if (m_bFirst) {
            TextView textView = (TextView) findViewById(R.id.team_detail_apply_wait_message_text);
            CDLLayoutUtils.resetFLLayoutParams(textView);
            m_bFirst = false;
        }
    }

    public void setTextWithNum(int num) {
        TextView textView = (TextView) findViewById(R.id.team_detail_apply_wait_message_text);
        String string = this.getContext().getString(R.string.membersip_request);
        // Replaces every %d in the resource text with the number, so with 3 each %d becomes 3; a
        // text without %d is shown unchanged, and no other format codes are interpreted.
        string = string.replace("%d", num + "");
        textView.setText(string);
    }
}
