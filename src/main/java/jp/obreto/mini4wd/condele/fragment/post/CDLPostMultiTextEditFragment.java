/*
 * Edits one piece of multi-line text with a character counter and returns it to the caller. The
 * caller supplies the text, titles and maximum length through setData. onActivityCreated builds a
 * header and an edit layout into m_baseLayout and asks for the keyboard. Each edit updates m_str
 * and the counter through onChangeText, and onSet pops with RESULT_ON_SET and an intent holding
 * the text under EXTRA_NAME_TEXT. The fields survive recreation through the saved instance state,
 * and onDetach hides the keyboard and drops the view references.
 */
package jp.obreto.mini4wd.condele.fragment.post;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.fragment.common.CDLCommonSimpleFragment;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.view.layout.CDLPostEditMultiTextLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPostHeaderLayout;

public class CDLPostMultiTextEditFragment  extends CDLCommonSimpleFragment
        implements CDLPostEditMultiTextLayout.CDLPostEditMultiTextLayoutListener {
    public static final String fragmentTag ="post_multi_text";
    /**
     * Result code passed to popFragment together with the intent when the user sets the text.
     */
    public static final int RESULT_ON_SET = 0x01;
    public static final String EXTRA_NAME_TEXT = "text";

    private CDLPostHeaderLayout m_headerLayout = null;
    private CDLPostEditMultiTextLayout m_editTextLayout = null;

    private LayoutInflater layoutInflater_ = null;
    /**
     * m_str is the current text and is kept up to date on each edit; the titles come only from
     * setData or from saved state.
     */
    private String m_str, m_title, m_headerTitle, m_headerSubTitle;
    /**
     * Stays 0 when neither setData nor saved state supplied a value.
     */
    private int m_maxLen;

    @Override
    public void onDetach() {
        super.onDetach();

        // The window token comes from m_baseLayout, so hiding is skipped when that layout or the
        // activity is gone.
        if (getActivity() != null && m_baseLayout != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(m_baseLayout.getWindowToken(), 0);
            }
        }
        m_headerLayout = null;
        m_editTextLayout = null;
        layoutInflater_ = null;
    }

    /* Statusを保存する */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("CDL_MULTI_TEXT_STR", m_str);
        outState.putString("CDL_MULTI_TEXT_TITLE", m_title);
        outState.putString("CDL_MULTI_TEXT_HEADER_TITLE", m_headerTitle);
        outState.putString("CDL_MULTI_TEXT_HEADER_SUB_TITLE", m_headerSubTitle);
        outState.putInt("CDL_MULTI_TEXT_MAX_LEN", m_maxLen);
    }

    /* Statusを復元する */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated fragment restores here; a new one relies on setData having been called
        // before onActivityCreated reads the fields.
        if (savedInstanceState != null) {
            m_str = savedInstanceState.getString("CDL_MULTI_TEXT_STR");
            m_title =  savedInstanceState.getString("CDL_MULTI_TEXT_TITLE");
            m_headerTitle =  savedInstanceState.getString("CDL_MULTI_TEXT_HEADER_TITLE");
            m_headerSubTitle = savedInstanceState.getString("CDL_MULTI_TEXT_HEADER_SUB_TITLE");
            m_maxLen = savedInstanceState.getInt("CDL_MULTI_TEXT_MAX_LEN");
        }
    }

    /**
     * Must be called before the fragment reaches onActivityCreated, where these values fill the
     * views; later calls do not update the layouts already shown.
     */
    public void setData(String str, String title, String headerTitle, String headerSubTitle, int maxLen) {
        m_str = str;
        m_title = title;
        m_headerTitle = headerTitle;
        m_headerSubTitle = headerSubTitle;
        m_maxLen = maxLen;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitle(m_title);
        setMatchParent(true);
        setSetButton(true);

        layoutInflater_ = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Cleared so a repeated onActivityCreated does not stack a second copy of the layouts.
        m_baseLayout.removeAllViews();

        LinearLayout verticalLayout = new LinearLayout(getActivity());
        verticalLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        verticalLayout.setOrientation(LinearLayout.VERTICAL);

        m_headerLayout = (CDLPostHeaderLayout)layoutInflater_.inflate(R.layout.post_header, null);
        m_headerLayout.makeView();

        m_editTextLayout = (CDLPostEditMultiTextLayout)layoutInflater_.inflate(R.layout.post_edit_multi_text, null);
        // Text changes and the set action come back through onChangeText and onSet.
        m_editTextLayout.listener = this;
        m_editTextLayout.makeView();

        //-------------------------------------------------------------------------------------------------------//
        // データを読み込む
        //-------------------------------------------------------------------------------------------------------//
        m_headerLayout.setTitle(m_headerTitle);
        m_headerLayout.setSubTitle(m_headerSubTitle);
        m_editTextLayout.setMaxLength(m_maxLen);
        // A null text shows an empty box with a counter of 0; otherwise text "abc" with a maximum
        // of 100 gives setNum(3, 100).
        if (m_str != null) {
            m_headerLayout.setNum(m_str.length(), m_maxLen);
            m_editTextLayout.setText(m_str);
        } else {
            m_headerLayout.setNum(0, m_maxLen);
            m_editTextLayout.setText("");
        }

        verticalLayout.addView(m_headerLayout);
        verticalLayout.addView(m_editTextLayout);
        m_baseLayout.addView(verticalLayout);

        // キーボード表示
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput toggles the keyboard, so it opens it only when it is currently hidden.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    //-------------------------------------------------------------------------------------------------------//
    // リスナ
    //-------------------------------------------------------------------------------------------------------//
    @Override
    public void onSet() {
        Intent intent = new Intent();
        // Sends the last text seen by onChangeText, or the text from setData or saved state if
        // nothing was typed, which may be null.
        intent.putExtra(EXTRA_NAME_TEXT, m_str);

        CDLFragmentManager.popFragment(this, RESULT_ON_SET, intent);
    }

    @Override
    public void onChangeText(CharSequence text) {
        // Kept current on every change so that onSet and onSaveInstanceState both see the latest
        // text.
        m_str = text.toString();
        m_headerLayout.setNum(text.length(), m_maxLen);
    }
}
