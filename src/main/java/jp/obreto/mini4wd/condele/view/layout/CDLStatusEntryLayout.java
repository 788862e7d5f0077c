/*
 * A status-posting box made of an EditText, a character counter, a post button and a footer image.
 * makeView scales these once and routes three events to the listener, each with this layout and
 * the current text: every text change goes to onChangeText, Done or Enter goes to onEnter, and the
 * post button goes to onPostStatus. The layout does no counting of its own. Callers set the limit
 * with setMaxLength and update the counter with setTextNum, for example from onChangeText.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;

public class CDLStatusEntryLayout extends RelativeLayout {
	public interface CDLStatusEntryLayoutListener {
		void onEnter(CDLStatusEntryLayout layout, CharSequence charSequence);
		void onChangeText(CDLStatusEntryLayout layout, CharSequence charSequence);
		void onPostStatus(CDLStatusEntryLayout layout, CharSequence charSequence);
	}
	
	private boolean m_bFirst = true;
	
	private CDLStatusEntryLayoutListener m_listener = null;
	
	
	public CDLStatusEntryLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public CDLStatusEntryLayout(Context context) {
		super(context);
	}
	
	public CDLStatusEntryLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setListener(CDLStatusEntryLayoutListener listener) {
		m_listener = listener;
	}
	
	public void makeView() {
		if (m_bFirst) {
			float baseScale = CDLLayoutUtils.baseScale;
			EditText editText = (EditText)findViewById(R.id.status_entry_entry);
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)editText.getLayoutParams();
			// The entry's params are rescaled using its own current width and height.
			CDLLayoutUtils.resetRLLayoutParams(param, param.width, param.height, baseScale);
			// Captured so the anonymous listeners can pass the outer layout, since inside them
			// "this" is the listener object.
			final CDLStatusEntryLayout layout = this;
			editText.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (m_listener != null) {
						// s is the live text passed in by TextWatcher; call toString on it to keep
						// a snapshot.
						m_listener.onChangeText(layout, s);
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					// Because && binds tighter than ||, this fires for a soft-keyboard Done action
					// with no event, or for any key event whose key code is Enter.
					if (event == null && actionId == EditorInfo.IME_ACTION_DONE
							|| event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						if (m_listener != null) {
							m_listener.onEnter(layout, v.getText());
						}
					}
					// Returning false leaves the TextView's default handling in place, such as
					// closing the keyboard on Done.
					return false;
				}
			});
			TextView text = (TextView)findViewById(R.id.status_entry_num);
			CDLLayoutUtils.resetRLLayoutParams(text, baseScale);
			
			ImageView iv = (ImageView)findViewById(R.id.status_entry_post);
			CDLLayoutUtils.resetRLLayoutParams(iv, baseScale);
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onPostButton();
				}
			});
			
			iv = (ImageView)findViewById(R.id.status_entry_footer);
			CDLLayoutUtils.resetRLLayoutParams(iv, baseScale);
			
			m_bFirst = false;
		}
	}
	
	public void setText(String text) {
		EditText editText = (EditText)findViewById(R.id.status_entry_entry);
		editText.setText(text);
	}
	
	/**
	 * Replaces all existing filters with a single length limit of num characters.
	 */
	public void setMaxLength(int num) {
		EditText editText = (EditText)findViewById(R.id.status_entry_entry);
		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(num);
		editText.setFilters(filterArray);
	}
	
	/**
	 * Writes the counter as given, so setTextNum(12, 140) shows "12/140". No check is made that
	 * count is at most num.
	 */
	public void setTextNum(int count, int num) {
		TextView text = (TextView)findViewById(R.id.status_entry_num);
		text.setText(count + "/" + num);
	}
	
	private void onPostButton() {
		if (m_listener != null) {
			EditText editText = (EditText)findViewById(R.id.status_entry_entry);
			// This passes the EditText's Editable rather than a String, so a listener that keeps
			// it will see later edits.
			m_listener.onPostStatus(this, editText.getText());
		}
	}
}
