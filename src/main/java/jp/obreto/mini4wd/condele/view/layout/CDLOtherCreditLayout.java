/*
 * Credit panel with a background image, a title image and two tappable images. makeView runs once:
 * it resets the four images through CDLLayoutUtils and attaches click handlers to the two tappable
 * ones. Each handler routes through onNS or onMini4 to the matching listener method, passing this
 * layout as the view. The listener is read at tap time, so setListener may be called before or
 * after makeView.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;

public class CDLOtherCreditLayout extends RelativeLayout {

    public interface CDLOtherCreditLayoutListener {
        public void otherCredit_onNS(View view);
        public void otherCredit_onMini4(View view);
    }

    /**
     * Keeps makeView to one run, so each click handler is attached only once.
     */
    private boolean m_bFirst = true;
    /**
     * Null until setListener is called and can be replaced at any time.
     */
    private CDLOtherCreditLayoutListener m_listener = null;

    public CDLOtherCreditLayout(Context context) {
        super(context);
    }

    public CDLOtherCreditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CDLOtherCreditLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(CDLOtherCreditLayoutListener listener) {
        m_listener = listener;
    }

    public void makeView() {
        if (m_bFirst) {
            // サイズ調整
            ImageView back = (ImageView) findViewById(R.id.other_credit_back);
            CDLLayoutUtils.resetRLLayoutParams(back);
            ImageView title = (ImageView) findViewById(R.id.other_credit_title);
            CDLLayoutUtils.resetRLLayoutParams(title);
            ImageView ns = (ImageView) findViewById(R.id.other_credit_ns);
            // The handler calls onNS instead of the listener directly, so a listener set after
            // makeView is still reached.
            ns.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onNS();
                }
            });
            CDLLayoutUtils.resetRLLayoutParams(ns);
            ImageView mini4 = (ImageView) findViewById(R.id.other_credit_mini4);
            mini4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onMini4();
                }
            });
            CDLLayoutUtils.resetRLLayoutParams(mini4);

            m_bFirst = false;
        }
    }

    /**
     * A tap is dropped when no listener is set.
     */
    protected void onNS() {
        if (m_listener != null) {
            m_listener.otherCredit_onNS(this);
        }
    }

    protected void onMini4() {
        if (m_listener != null) {
            m_listener.otherCredit_onMini4(this);
        }
    }
}
