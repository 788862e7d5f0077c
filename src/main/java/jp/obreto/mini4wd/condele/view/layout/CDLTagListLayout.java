/*
 * Fills the tag_list_contents container with one inflated CDLTagItemLayout per string, optionally
 * highlighting the first three tags and showing delete icons. The list registers itself as each
 * item's listener and forwards item clicks to its own listener, along with the item's index.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;

public class CDLTagListLayout extends FrameLayout implements CDLTagItemLayout.CDLTagItemLayoutListener {
	public interface CDLTagListLayoutListener {
		void tagList_onTag(View view, int index);
		void tagList_onTagDelete(View view, int index);
	}
	
	protected CDLTagListLayoutListener m_listener = null;
	
	
	public CDLTagListLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public CDLTagListLayout(Context context) {
		super(context);
	}
	
	public CDLTagListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setListener(CDLTagListLayoutListener listener) {
		m_listener = listener;
	}
	
	public void setTagList(ArrayList<String> list, boolean bDelete) {
		setTagList(list, bDelete, false);
	}
	
	public void setTagList(ArrayList<String> list, boolean bDelete, boolean bShowTop) {
		LinearLayout layout = (LinearLayout)findViewById(R.id.tag_list_contents);
		// Existing chips are removed first, so a repeated call replaces the tags rather than
		// appending to them. An empty list leaves the container empty, and a null list throws on
		// size().
		layout.removeAllViews();
		if (list.size() > 0) {
			float baseScale = CDLLayoutUtils.baseScale;
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			for(int i = 0; i < list.size(); ++i) {
				String strTag = list.get(i);
				// Inflating with a null root drops the layout params from tag_item's XML, which is
				// why explicit params are set below.
				CDLTagItemLayout tagLayout = (CDLTagItemLayout)inflater.inflate(R.layout.tag_item, null);
				TextView text = (TextView)tagLayout.findViewById(R.id.tag_item_text);
				text.setText(strTag);
				
				// Highlight the first three tags
				if (bShowTop && i < 3) {
					tagLayout.setBackgroundColor(getResources().getColor(R.color.color_top_tag));
				}
				
				ImageView iv = (ImageView)tagLayout.findViewById(R.id.tag_item_delete);
				CDLLayoutUtils.resetLLLayoutParams(iv, baseScale);
				if (bDelete) {
					iv.setVisibility(View.VISIBLE);
				} else {
					iv.setVisibility(View.GONE);
				}
				
				// With baseScale 2 each chip is 120 px tall with 20 px margins. Only the first
				// chip gets a left margin, so each gap between neighbours is a single 20 px rather
				// than 40.
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int)(60.0f * baseScale));
				int margin = (int)(10.0f * baseScale);
				param.topMargin = margin;
				param.bottomMargin = margin;
				if (i == 0) {
					param.leftMargin = margin;
				}
				param.rightMargin = margin;
				tagLayout.setLayoutParams(param);
				
				// The index is the tag's position in the list, so a callback's index maps straight
				// back into it. After removing a tag, call setTagList again so that the indices
				// match the list.
				tagLayout.index = i;
				tagLayout.listener = this;
				layout.addView(tagLayout);
			}
		}
	}

	@Override
	public void onClickDelete(CDLTagItemLayout layout) {
		if (m_listener != null) {
			m_listener.tagList_onTagDelete(this, layout.index);
		}
	}
	
	@Override
	public void onClickTag(CDLTagItemLayout layout) {
		if (m_listener != null) {
			m_listener.tagList_onTag(this, layout.index);
		}
	}
}
