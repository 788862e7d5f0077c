/*
 * Wraps a single-line EditText already inside this FrameLayout and forwards both text changes and
 * the enter or done action to the public listener. makeView scales the margins once by
 * CDLLayoutUtils.baseScale, then attaches a text watcher and an editor-action listener; setText
 * and setMaxLength find the EditText again on each call.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;

public class CDLPostEditTextLayout extends FrameLayout {
	public interface CDLPostEditTextLayoutListener {
		public void onChangeText(CharSequence text);
		public void onEnter(CharSequence text);
	}
	
	/**
	 * Read each time an event arrives, so it may be assigned before or after makeView.
	 */
	public CDLPostEditTextLayoutListener listener = null;
	
	private boolean m_bFirst = true;
	
	/* *************************************************************************
	 * 初期化
	 **************************************************************************/
	public CDLPostEditTextLayout(Context context) {
		super(context);
	}

	public CDLPostEditTextLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CDLPostEditTextLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/* *************************************************************************
	 * 画面描写 - Single
	 **************************************************************************/
	public void makeView() {
		if (m_bFirst) {
			float base_scale = CDLLayoutUtils.baseScale;
			
			EditText editText = (EditText) findViewById(R.id.post_edit_text_box);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) editText.getLayoutParams();
			params.topMargin		= (int) (params.topMargin * base_scale);
			params.bottomMargin		= (int) (params.bottomMargin * base_scale);
			params.leftMargin		= (int) (params.leftMargin * base_scale);
			params.rightMargin		= (int) (params.rightMargin * base_scale);
			
			editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (listener != null) {
						// Gets the full current text; setText calls made after makeView also reach
						// this callback.
						listener.onChangeText(s);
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
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Covers two cases: a soft-keyboard Done action, which comes with no key
					// event, and any key event whose code is Enter.
					if ((event == null && actionId == EditorInfo.IME_ACTION_DONE)
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
						
						if (listener != null) {
							listener.onEnter(v.getText());
						}
					}
					// Returning false leaves the action unconsumed, so the EditText's own handling
					// of the action still runs after onEnter.
					return false;
				}
			});
			
			m_bFirst = false;
		}
	}
	
	/* *************************************************************************
	 * 表示更新 - d
	 **************************************************************************/
	public void setText(String text) {
		EditText editText = (EditText) findViewById(R.id.post_edit_text_box);
		editText.setText(text);
	}
	
	public void setMaxLength(int maxLength) {
		EditText editText = (EditText) findViewById(R.id.post_edit_text_box);
		// A limit of zero or less leaves the current filters in place instead of installing one,
		// so no length cap is applied in that case.
		if (maxLength > 0) {
			InputFilter filter = new InputFilter.LengthFilter(maxLength);
			editText.setFilters(new InputFilter[] { filter });
		}
	}
}
