/*
 * Wraps a title and a description text view. makeView applies the CDLLayoutUtils layout and
 * padding resets to them once. setTitle and setDescription write text at any time, because each
 * looks its view up again on every call.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;

public class CDLOtherChangeMobileDescriptionLayout extends LinearLayout {

    /**
     * Guards makeView so the resets run only on the first call.
     */
    private boolean m_bFirst = true;

    public CDLOtherChangeMobileDescriptionLayout(Context context) {
        super(context);
    }

    public CDLOtherChangeMobileDescriptionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CDLOtherChangeMobileDescriptionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void makeView() {
        if (m_bFirst) {
            TextView title = (TextView) findViewById(R.id.other_change_mobile_description_title);
            CDLLayoutUtils.resetLLLayoutParams(title);
            TextView info = (TextView) findViewById(R.id.other_change_mobile_description_text);
            CDLLayoutUtils.resetLLLayoutParams(info);
            // Only the description text also gets its padding reset; the title gets a layout reset
            // alone.
            CDLLayoutUtils.resetPadding(info);

            m_bFirst = false;
        }
    }

    /**
     * Does not depend on makeView having run, since the view is found fresh here.
     */
    public void setTitle(String title) {
        TextView text = (TextView) findViewById(R.id.other_change_mobile_description_title);
        text.setText(title);
    }

    public void setDescription(String text) {
        TextView mess = (TextView) findViewById(R.id.other_change_mobile_description_text);
        mess.setText(text);
    }
}
