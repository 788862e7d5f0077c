/*
 * Credit panel with a background image, a title image, two tappable images and a text label.
 * makeView runs once: it resets all five views through CDLLayoutUtils and gives each tappable
 * image a click handler. Each handler goes through a protected hook (onTamiya or onMini4WD) to the
 * matching listener method, passing this layout. Because the hooks read m_listener when the tap
 * happens, the listener can be set or changed after makeView.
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

public class CDLOtherCreditTamiyaLayout extends RelativeLayout {

    public interface CDLOtherCreditTamiyaLayoutListener {
        public void otherCreditTamiya_onTamiya(View view);
        public void otherCreditTamiya_onMini4WD(View view);
    }

    /**
     * Stays true until makeView has run, so handlers and resets are applied only once.
     */
    private boolean m_bFirst = true;
    /**
     * Null means taps are ignored; set through setListener.
     */
    private CDLOtherCreditTamiyaLayoutListener m_listener = null;

    public CDLOtherCreditTamiyaLayout(Context context) {
        super(context);
    }

    public CDLOtherCreditTamiyaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CDLOtherCreditTamiyaLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(CDLOtherCreditTamiyaLayoutListener listener) {
        m_listener = listener;
    }

    public void makeView() {
        if (m_bFirst) {
            // サイズ調整
            ImageView tamiyaBack = (ImageView) findViewById(R.id.other_credit_tamiya_back);
            CDLLayoutUtils.resetRLLayoutParams(tamiyaBack);
            ImageView tamiyaTitle = (ImageView) findViewById(R.id.other_credit_tamiya_title);
            CDLLayoutUtils.resetRLLayoutParams(tamiyaTitle);
            ImageView tamiya = (ImageView) findViewById(R.id.other_credit_tamiya_tamiya);
            // Click handlers are attached before the layout reset; both happen only on the first
            // makeView.
            tamiya.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onTamiya();
                }
            });
            CDLLayoutUtils.resetRLLayoutParams(tamiya);
            ImageView mini4wd = (ImageView) findViewById(R.id.other_credit_tamiya_mini4wd);
            mini4wd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onMini4WD();
                }
            });
            CDLLayoutUtils.resetRLLayoutParams(mini4wd);
            // The text label is only reset, not made clickable.
            TextView shohyo = (TextView) findViewById(R.id.other_credit_tamiya_shohyo);
            CDLLayoutUtils.resetRLLayoutParams(shohyo);

            m_bFirst = false;
        }
    }

    /**
     * Passes this layout rather than the tapped image, so the receiver sees the whole panel as the
     * source.
     */
    protected void onTamiya() {
        if (m_listener != null) {
            m_listener.otherCreditTamiya_onTamiya(this);
        }
    }

    protected void onMini4WD() {
        if (m_listener != null) {
            m_listener.otherCreditTamiya_onMini4WD(this);
        }
    }
}
