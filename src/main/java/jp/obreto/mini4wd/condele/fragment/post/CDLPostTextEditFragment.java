/*
 * Single-line text editor pushed by the post screens. The caller calls setData with the initial
 * text, titles and maximum length before pushing, and onSaveInstanceState and onCreate carry these
 * values across recreation. onActivityCreated builds a header with a character counter above the
 * edit field. Each text change updates m_str and the counter and strips line breaks. The set
 * button or Enter pops back with RESULT_ON_SET and the current text under EXTRA_NAME_TEXT.
 */
package jp.obreto.mini4wd.condele.fragment.post;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.fragment.common.CDLCommonSimpleFragment;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.view.layout.CDLPostEditTextLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPostHeaderLayout;

public class CDLPostTextEditFragment extends CDLCommonSimpleFragment implements CDLPostEditTextLayout.CDLPostEditTextLayoutListener {
	public static final int RESULT_ON_SET = 1;
	public static final String EXTRA_NAME_TEXT = "text";
	public static final String fragmentTag = "post_text";
	
	/**
	 * Counts consecutive text changes that still held line breaks. After 10, stripping stops until
	 * a change without breaks resets it to 0.
	 */
	protected int nMatch = 0;
	private LayoutInflater layoutInflater_ = null;
	private CDLPostHeaderLayout m_headerLayout;
	private CDLPostEditTextLayout m_editTextLayout;

	private String m_str;
	private String m_title;
	private String m_headerTitle;
	private String m_headerSubTitle;
	private int m_maxLen;
	
	@Override
	public void onDetach() {
		// Hides the soft keyboard opened in onActivityCreated and drops the view references so
		// they are not held after detaching.
		super.onDetach();
		
    	//キーボードを閉じる
    	if (this.getActivity() != null && m_baseLayout != null) {
			InputMethodManager inputMgr = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputMgr != null) {
				inputMgr.hideSoftInputFromWindow(m_baseLayout.getWindowToken(), 0);
			}
    	}

    	m_headerLayout = null;
    	m_editTextLayout = null;
		layoutInflater_ = null;
	}
	
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read back in onCreate.
		outState.putString("CDL_TEXT_STR", m_str);
		outState.putString("CDL_TEXT_TITLE", m_title);
		outState.putString("CDL_TEXT_HEADER_TITLE", m_headerTitle);
		outState.putString("CDL_TEXT_HEADER_SUB_TITLE", m_headerSubTitle);
		outState.putInt("CDL_TEXT_MAX_LEN", m_maxLen);
	}


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			m_str = savedInstanceState.getString("CDL_TEXT_STR");
			m_title = savedInstanceState.getString("CDL_TEXT_TITLE");
			m_headerTitle = savedInstanceState.getString("CDL_TEXT_HEADER_TITLE");
			m_headerSubTitle = savedInstanceState.getString("CDL_TEXT_HEADER_SUB_TITLE");
			m_maxLen = savedInstanceState.getInt("CDL_TEXT_MAX_LEN");
		}
    }
	
	/**
	 * Must be called before onActivityCreated, which dereferences m_title. subTitle becomes the
	 * header title and sub_subTitle the header subtitle.
	 */
	public void setData(final String str, final String title, final String subTitle, final String sub_subTitle, final int maxLen) {
		m_str = str;
		m_title = title;
		m_headerTitle = subTitle;
		m_headerSubTitle = sub_subTitle;
		m_maxLen = maxLen;
	}
	
	  @Override
	  public void onActivityCreated(Bundle savedInstanceState) {
		  super.onActivityCreated(savedInstanceState);

  			this.setTitle(m_title.toString());
  			this.setMatchParent(true);
  			this.setSetButton(true);
  			
			layoutInflater_ = (LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	m_baseLayout.removeAllViews();
        	
  			LinearLayout layout = new LinearLayout(this.getActivity());
        	FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        	layout.setLayoutParams(lp);
        	layout.setOrientation(LinearLayout.VERTICAL);

        	m_headerLayout = (CDLPostHeaderLayout) layoutInflater_.inflate(R.layout.post_header, null);
        	m_headerLayout.makeView();
        	
        	
        	m_editTextLayout= (CDLPostEditTextLayout) layoutInflater_.inflate(R.layout.post_edit_text, null);
        	m_editTextLayout.listener = this;
        	m_editTextLayout.makeView();

    		m_headerLayout.setTitle(m_headerTitle);
    		m_headerLayout.setSubTitle(m_headerSubTitle);
    		
    		m_editTextLayout.setMaxLength(m_maxLen);
    		// A null initial text shows as empty with a count of 0 out of maxLen.
    		if (m_str != null) {
		  		m_headerLayout.setNum(m_str.length(), m_maxLen);
        		m_editTextLayout.setText(m_str);
    		}else {
		  		m_headerLayout.setNum(0, m_maxLen);
        		m_editTextLayout.setText("");
    		}

        	layout.addView(m_headerLayout);
        	layout.addView(m_editTextLayout);
        	    	
        	m_baseLayout.addView(layout);
			InputMethodManager inputMgr = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// Toggles the soft keyboard so the user can type straight away.
			inputMgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
	  }

	  /**
	   * Returns m_str, which is the latest edited text or the text from setData if nothing
	   * changed.
	   */
	  public void onSet() {
		  Intent intent = new Intent();
		  intent.putExtra(EXTRA_NAME_TEXT, m_str);
		  CDLFragmentManager.popFragment(this, RESULT_ON_SET, intent);
	  }
	
		//--CDLPostEditTextLayout
	  	public void onChangeText(CharSequence s){
            m_str = s.toString();
            m_headerLayout.setNum(m_str.length(), m_maxLen);
            // Line breaks (CRLF, LF, CR, U+2028, U+2029, U+0085) are removed and written back.
            // Example: "ab\ncd" becomes "abcd", and a later change without breaks resets nMatch to
            // 0.
            String str = m_str;
            //checkReturnCharacter
            if (str.matches("(.*(\r\n|[\n" +
            		"\r" +
            		"\u2028" +
            		"\u2029" +
            		"\u0085])+.*)+") && nMatch < 10) {
            	String result = str.replaceAll("\r\n|[\n" +
                		"\r" +
                		"\u2028" +
                		"\u2029" +
                		"\u0085]", "");
            	m_editTextLayout.setText(result);
            	nMatch++;
            }else {
            	nMatch = 0;
            }
		}
		
	  	/**
	  	 * Pressing Enter submits the text the same way the set button does.
	  	 */
	  	public void onEnter(CharSequence s) {
	  		this.onSet();
	  	}
}
