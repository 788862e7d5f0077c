/*
 * A search box that takes up to 20 characters, with a search button and a live "n/20" counter.
 * makeView, called once after inflation, scales the button, the counter and the entry's margins by
 * CDLLayoutUtils.baseScale. It also sets up the entry and hooks every text change to setTextNum. A
 * button click and a hardware Enter key-down both go to onSearchEnter, which hides the soft
 * keyboard and hands the current entry string to the listener.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;

public class CDLSearchEntryLayout extends RelativeLayout {

	/**
	 * Cleared only at the end of makeView, after every view has been set up.
	 */
	private boolean m_bFirst = true;
	
	protected CDLSearchEntryLayoutListener m_listener = null;
	
	public CDLSearchEntryLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public CDLSearchEntryLayout(Context context) {
		super(context);
	}
	
	public CDLSearchEntryLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setListener(CDLSearchEntryLayoutListener listener) {
		m_listener = listener;
	}
	
	public void makeView() {
		if (m_bFirst) {
			final float baseScale = CDLLayoutUtils.baseScale;
			ImageView iv = (ImageView)findViewById(R.id.search_entry_button);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onSearchEnter();
				}
			});
			CDLLayoutUtils.resetRLLayoutParams(iv, baseScale);
			
			EditText editText = (EditText)findViewById(R.id.search_entry_entry);
			// The margins are scaled in place on the entry's existing params. With baseScale 1.5 a
			// 10 px margin becomes 15. The int cast truncates, so a 7 px margin gives 10.5 and
			// ends up as 10.
			android.widget.RelativeLayout.LayoutParams param = (android.widget.RelativeLayout.LayoutParams)editText.getLayoutParams();
			param.topMargin = (int)(param.topMargin * baseScale);
			param.bottomMargin = (int)(param.bottomMargin * baseScale);
			param.leftMargin = (int)(param.leftMargin * baseScale);
			param.rightMargin = (int)(param.rightMargin * baseScale);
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
			
			editText.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean bRet = false;
					// Only ACTION_DOWN is acted on, so one press of Enter triggers a single search
					// rather than a second one on key-up. Returning true keeps that Enter from
					// reaching the EditText, and other keys return false so typing works normally.
					if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
						bRet = true;
						onSearchEnter();
					}
					return bRet;
				}
			});
			
			// The limit of 20 must match the "/20" written by setTextNum. setFilters replaces any
			// filters declared in the layout XML.
			editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(20)});
			// This only sets the keyboard's action key; the class adds no editor-action listener
			// of its own.
			editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			editText.setHint(getContext().getString(R.string.search_tag));
			editText.setHintTextColor(getResources().getColor(R.color.color_disable));
			
			TextView text = (TextView)findViewById(R.id.search_entry_num);
			CDLLayoutUtils.resetRLLayoutParams(text, baseScale);
			// Fills in the counter right away, for example "0/20" for an empty entry.
			setTextNum();
			
			m_bFirst = false;
		}
	}
	
	public String getEntryString() {
		EditText editText = (EditText)findViewById(R.id.search_entry_entry);
		return editText.getText().toString();
	}
	
	/**
	 * Writes the entry's current length over the fixed limit, so "abc" shows "3/20". It runs on
	 * every text change.
	 */
	public void setTextNum() {
		TextView text = (TextView)findViewById(R.id.search_entry_num);
		EditText editText = (EditText)findViewById(R.id.search_entry_entry);
		text.setText(editText.length() + "/20");
	}
	
	public void onSearchEnter() {
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden before the listener check, so it closes even when no listener is
		// set.
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
		if (m_listener != null) {
			m_listener.searchEntry_onEnter(this, getEntryString());
		}
	}
	
	public interface CDLSearchEntryLayoutListener {
		void searchEntry_onEnter(View view, String str); 
	}
}
