/*
 * Header with an image, a title and a version text. makeView applies the CDLLayoutUtils layout
 * resets once. setTitle and setVersion look up their view on every call, so they work whether or
 * not makeView has run.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;

public class CDLOtherHeaderLayout extends RelativeLayout {

    /**
     * Guards makeView so the three resets happen only on its first call.
     */
    private boolean m_bFirst = true;

    public CDLOtherHeaderLayout(Context context) {
        super(context);
    }

    public CDLOtherHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CDLOtherHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void makeView() {
        if (m_bFirst) {
            ImageView back = (ImageView) findViewById(R.id.other_header_back);
            CDLLayoutUtils.resetRLLayoutParams(back);
            TextView title = (TextView) findViewById(R.id.other_header_title);
            CDLLayoutUtils.resetRLLayoutParams(title);
            TextView version = (TextView) findViewById(R.id.other_header_version);
            CDLLayoutUtils.resetRLLayoutParams(version);

            m_bFirst = false;
        }
    }

    /**
     * Replaces the title text each time it is called.
     */
    public void setTitle(String title) {
        TextView text = (TextView) findViewById(R.id.other_header_title);
        text.setText(title);
    }

    /**
     * Writes the given string unchanged; any formatting of the version is left to the caller.
     */
    public void setVersion(String version) {
        TextView text = (TextView) findViewById(R.id.other_header_version);
        text.setText(version);
    }
}
