/*
 * Builds the premium status sentence for a racer. makeView scales the text label and a line image
 * once by CDLLayoutUtils.baseScale. setText then writes styled text into the label from the
 * racer's name and premium flag. The text is assembled as HTML markup and converted with
 * Html.fromHtml, so its colors and line break come from the markup, not from the TextView's
 * attributes.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;

public class CDLPremiumStatusTextLayout extends FrameLayout {

    private boolean m_bFirst;

    public CDLPremiumStatusTextLayout(@NonNull Context context) {
        super(context);
        m_bFirst = true;
    }

    public CDLPremiumStatusTextLayout(@NonNull Context context,
                                      @Nullable AttributeSet attrs) {
        super(context, attrs);
        m_bFirst = true;
    }

    public CDLPremiumStatusTextLayout(@NonNull Context context,
                                      @Nullable AttributeSet attrs,
                                      int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        m_bFirst = true;
    }

    public void makeView() {
        if (m_bFirst) {
            float scale = CDLLayoutUtils.baseScale;
            TextView textview = findViewById(R.id.premium_status_text_text);
            CDLLayoutUtils.resetFLLayoutParams(textview, scale);

            ImageView iv = findViewById(R.id.premium_status_text_line);
            CDLLayoutUtils.resetFLLayoutParams(iv, scale);

            m_bFirst = false;
        }
    }

    /**
     * Can run before or after makeView, since it only looks up the label and replaces its text.
     * The resource strings are inserted without escaping, so any markup they contain is
     * interpreted.
     */
    public void setText(CDLRacer racer) {
        // the racer name is user input, so escape it before it goes into the markup
        String name = TextUtils.htmlEncode(String.valueOf(racer.name));

        // Premium racers get the name in blue, followed by two resource strings on separate lines.
        // Other racers get the name in blue followed by the not-premium string in dark grey, all
        // on one line.
        if (racer.premium) {
            ((TextView) findViewById(R.id.premium_status_text_text)).setText(
                    Html.fromHtml(
                            "<font color=#0066bd>" +
                            name + "</font>" +
                            getContext().getString(R.string.premium_status_text1) + "<br>" +
                            getContext().getString(R.string.premium_status_text2)));
        } else {
            ((TextView) findViewById(R.id.premium_status_text_text)).setText(
                    Html.fromHtml(
                            "<font color=#0066bd>" +
                                    name + "</font>" +
                                    "<font color=#333333>" +
                                    getContext().getString(R.string.not_premium_status_text) + "</font>"));
        }
    }
}
