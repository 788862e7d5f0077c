/*
 * Wraps a multi-line EditText that already sits inside this FrameLayout. makeView scales its
 * margins once by CDLLayoutUtils.baseScale and attaches a watcher that forwards each text change
 * to the public listener field; setText and setMaxLength look the EditText up again on every call.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;

public class CDLPostEditMultiTextLayout extends FrameLayout {
	public interface CDLPostEditMultiTextLayoutListener {
		public void onChangeText(CharSequence text);
	}
	
	/**
	 * Public and read when each change happens, so it can be set or replaced at any time after
	 * makeView without re-wiring the watcher.
	 */
	public CDLPostEditMultiTextLayoutListener listener = null;
	
	private boolean m_bFirst = true;

	/* *************************************************************************
	 * 初期化
	 **************************************************************************/
	public CDLPostEditMultiTextLayout(Context context) {
		super(context);
	}

	public CDLPostEditMultiTextLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CDLPostEditMultiTextLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/* *************************************************************************
	 * 画面描写 - Single
	 **************************************************************************/
	public void makeView() {
		if (m_bFirst) {
			float base_scale = CDLLayoutUtils.baseScale;
			
			EditText editText = (EditText) findViewById(R.id.post_edit_multi_text_box);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) editText.getLayoutParams();
			// Each margin is multiplied and cut to an int, for example a top margin of 10 with
			// baseScale 1.5 becomes 15; the flag stops this from compounding on later calls.
			params.topMargin		= (int) (params.topMargin * base_scale);
			params.bottomMargin		= (int) (params.bottomMargin * base_scale);
			params.leftMargin		= (int) (params.leftMargin * base_scale);
			params.rightMargin		= (int) (params.rightMargin * base_scale);

			editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (listener != null) {
						// Receives the whole current text, not just the changed range; because
						// setText also fires the watcher, the listener sees programmatic text as
						// well once makeView has run.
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
			
			m_bFirst = false;
		}
	}
	
	/* *************************************************************************
	 * 表示更新 - d
	 **************************************************************************/
	public void setText(String text) {
		EditText editText = (EditText) findViewById(R.id.post_edit_multi_text_box);
		editText.setText(text);
	}
	
	public void setMaxLength(int maxLength) {
		EditText editText = (EditText) findViewById(R.id.post_edit_multi_text_box);
		// Replaces every filter on the EditText with this one length limit.
		InputFilter filter = new InputFilter.LengthFilter(maxLength);
		editText.setFilters(new InputFilter[] { filter });
	}
}
