/*
 * An edit bar with background, edit and delete images. The first makeView call passes all three to
 * CDLLayoutUtils with the base scale and sends taps on the edit and delete images to the matching
 * listener method.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;

public class CDLDetailEditLayout extends FrameLayout {

	/**
	 * onEdit fires from taps on the edit image and onDelete from taps on the delete image; neither
	 * receives an argument.
	 */
	public interface CDLDetailEditLayoutListener {
		public void onEdit();

		public void onDelete();
	}

	private boolean m_bFirst = true;

	private CDLDetailEditLayoutListener m_listener = null;

	public CDLDetailEditLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CDLDetailEditLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CDLDetailEditLayout(Context context) {
		super(context);
	}

	/**
	 * Can be set before or after makeView, since the click handlers read m_listener when a tap
	 * happens, not when they are attached.
	 */
	public void setListener(CDLDetailEditLayoutListener listener) {
		m_listener = listener;
	}

	public void makeView() {
		if (m_bFirst) {
			float scale = CDLLayoutUtils.baseScale;

			ImageView back = (ImageView) findViewById(R.id.detail_edit_back);
			CDLLayoutUtils.resetFLLayoutParams(back, scale);

			ImageView edit = (ImageView) findViewById(R.id.detail_edit_edit);
			CDLLayoutUtils.resetFLLayoutParams(edit, scale);
			// The listener is checked for null at tap time, so a tap with no listener set does
			// nothing.
			edit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					if (m_listener != null) {
						m_listener.onEdit();
					}

				}
			});

			ImageView delete = (ImageView) findViewById(R.id.detail_edit_delete);
			CDLLayoutUtils.resetFLLayoutParams(delete, scale);
			delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					if (m_listener != null) {
						m_listener.onDelete();
					}
				}
			});

			m_bFirst = false;
		}
	}

}
