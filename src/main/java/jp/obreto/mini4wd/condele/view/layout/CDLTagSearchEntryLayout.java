/*
 * Sets up a tag search entry: a title row, a text box that takes at most 20 characters, and a
 * counter that shows how many characters are typed out of 20. makeView must run once after the
 * children exist. It scales the title row and the box margins by CDLLayoutUtils.baseScale, caps
 * the input, and adds a watcher that calls setTextNum on every edit. getEntryString reads the
 * current text back, and the m_bFirst flag keeps the one-time setup from running twice.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;

public class CDLTagSearchEntryLayout extends RelativeLayout {
    /**
     * True until makeView has run its setup once; after that, makeView returns without touching
     * any view.
     */
    private boolean m_bFirst = true;

    public CDLTagSearchEntryLayout(Context context) {
        super(context);
    }

    public CDLTagSearchEntryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CDLTagSearchEntryLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void makeView() {
        if (m_bFirst) {
            // Reads the shared scale once, so every size in this pass uses the same factor.
            float baseScale = CDLLayoutUtils.baseScale;
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.tag_search_entry_title_base);
            RelativeLayout.LayoutParams rLayoutParams = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
            CDLLayoutUtils.resetRLLayoutParams(rLayoutParams, 0, 0, baseScale);
            ImageView imageView = (ImageView) linearLayout.findViewById(R.id.tag_search_entry_icon);
            CDLLayoutUtils.resetLLLayoutParams(imageView, baseScale);
            TextView textView = (TextView) linearLayout.findViewById(R.id.tag_search_entry_title);
            textView.setText(this.getContext().getString(R.string.action_search_tag));
            CDLLayoutUtils.resetLLLayoutParams(textView, baseScale);
            EditText editText = (EditText) findViewById(R.id.tag_search_entry_text);
            rLayoutParams = (RelativeLayout.LayoutParams) editText.getLayoutParams();
            // Margins are scaled in place, so a second pass would compound them: a 10px top margin
            // at scale 1.5 becomes 15, then 22. The m_bFirst guard prevents that.
            rLayoutParams.topMargin = (int) (rLayoutParams.topMargin * baseScale);
            rLayoutParams.bottomMargin = (int) (rLayoutParams.bottomMargin * baseScale);
            rLayoutParams.leftMargin = (int) (rLayoutParams.leftMargin * baseScale);
            rLayoutParams.rightMargin = (int) (rLayoutParams.rightMargin * baseScale);
            // Every keystroke, paste or deletion refreshes the counter, so it tracks the text as
            // it changes.
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    setTextNum();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // Setting this array replaces any filters the box already had, so this LengthFilter is
            // the only one. Longer input is cut to 20 characters, which matches the /20 shown by
            // setTextNum.
            InputFilter[] inputFilters = new InputFilter[1];
            inputFilters[0] = new InputFilter.LengthFilter(20);
            editText.setFilters(inputFilters);
            textView = (TextView) findViewById(R.id.tag_search_entry_num);
            CDLLayoutUtils.resetRLLayoutParams(textView, baseScale);
            // Fills the counter once up front, because the watcher only fires on later edits; for
            // an empty box it shows 0/20.
            setTextNum();
            m_bFirst = false;
        }
    }

    /**
     * Returns the text as typed, which may be empty and, once makeView has run, holds at most 20
     * characters.
     */
    public String getEntryString() {
        EditText editText = (EditText) findViewById(R.id.tag_search_entry_text);
        return editText.getText().toString();
    }

    /**
     * Builds the counter text from the box length; for example, 7 characters gives 7/20. Both
     * views are looked up by id on each call, so this works whenever the children exist.
     */
    public void setTextNum() {
        TextView textView = (TextView) findViewById(R.id.tag_search_entry_num);
        EditText editText = (EditText) findViewById(R.id.tag_search_entry_text);
        textView.setText(editText.length() + "/20");
    }
}
