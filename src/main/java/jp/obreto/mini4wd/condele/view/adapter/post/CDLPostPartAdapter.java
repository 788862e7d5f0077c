/*
 * Drives the form for posting a part. It has an image row, headers with counters, name and
 * description rows, a tag list with an add-tag row, and a post button. Each row is a
 * CDLTypeAdapterData whose type picks a builder in getView, and the content comes from the CDLPart
 * given through setPart. That part must be set before the list draws, because both getItemViewType
 * and the builders read it. Name and description rows switch between a prompt layout and a text
 * layout depending on whether the field is empty, and getItemViewType applies the same test so
 * recycling hands each builder the layout it casts to. Deleting a tag edits the part's tag list
 * and refreshes the adapter. The post button reports to the listener set with setListener.
 */
package jp.obreto.mini4wd.condele.view.adapter.post;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.part.CDLPart;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.image.CDLImageView;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonButtonCellLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPostActionLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPostHeaderLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPostImageLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPostTextLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLTagListLayout;

public class CDLPostPartAdapter extends ArrayAdapter<CDLAdapterData> implements CDLCommonButtonCellLayout.CDLCommonButtonCellLayoutListener {

	/**
	 * The part being edited. Its name, description, tags and image are read on each bind, and its
	 * tags list is changed in place when a tag is deleted.
	 */
	protected CDLPart m_part;
	protected CDLPostPartAdapterListener m_listener = null;
	protected LayoutInflater layoutInflater_;
	
	// UIタイプ
	final static  public    int CDL_TYPE_POST_IMAGE		= 0;
	/**
	 * Nine row types map onto six view types. All headers share one, and the prompt layout is
	 * shared by an empty name, an empty description and the add-tag row.
	 */
	final static  public    int CDL_TYPE_POST_NAME_HEADER	= 1;
	final static  public    int CDL_TYPE_POST_NAME_ACTION	= 2;
	final static  public    int CDL_TYPE_POST_TEXT_HEADER	= 3;
	final static  public    int CDL_TYPE_POST_TEXT_ACTION	= 4;
	final static  public    int CDL_TYPE_POST_TAG_HEADER	= 5;
	final static  public    int CDL_TYPE_POST_TAG_LIST		= 6;
	final static  public    int CDL_TYPE_POST_TAG_ACTION	= 7;
	final static  public    int CDL_TYPE_POST_BUTTON		= 8;

	public CDLPostPartAdapter(Context context, int textViewResourceId, List<CDLAdapterData> objects) {
        super(context, textViewResourceId, objects);
        
        layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public void setListener(CDLPostPartAdapterListener listener){
    	m_listener = listener;
    }
    
    public void setPart(CDLPart part){
    	m_part = part;
    }
    
    @Override
    public int getViewTypeCount(){
    	// Must exceed the largest value getItemViewType returns, which is 5, hence 6.
    	return 6;
    }
    
	@Override
	public int getItemViewType(int position){
    	CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);
    	switch(data.type){
    	case CDL_TYPE_POST_IMAGE:
    		// 画像セルは0
    		return 0;
    	case CDL_TYPE_POST_NAME_HEADER:
    	case CDL_TYPE_POST_TEXT_HEADER:
    	case CDL_TYPE_POST_TAG_HEADER:
    		// ヘッダーセルは1
    		return 1;
    	case CDL_TYPE_POST_NAME_ACTION:
    		// A null or empty name uses the prompt layout (2), and any other name uses the text
    		// layout (3). getView makes the same choice, so the two tests must change together or
    		// a recycled view will be cast to the wrong layout.
    		if(m_part.name == null || m_part.name.length() == 0){
    			// 名前アクションセルは2
    			return 2;
    		}else{
    			return 3;
    		}
    	case CDL_TYPE_POST_TEXT_ACTION:
    		if(m_part.description == null || m_part.description.length() == 0){
    			// テキストアクションセルは2
    			return 2;
    		}else{
    			return 3;
    		}
    	case CDL_TYPE_POST_TAG_ACTION:
    		// タグアクションセルは2
    		return 2;
    	case CDL_TYPE_POST_TAG_LIST:
    		// タグリストは4
    		return 4;
    	case CDL_TYPE_POST_BUTTON:
    		// ボタンは5
    		return 5;
    	default:
    		break;
    	}
    	// Unknown types report 0, and getView does not build them, so it returns their convertView
    	// as is.
    	return 0;
    }
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);
    	switch(data.type){
    	case CDL_TYPE_POST_IMAGE:
    		convertView = setPhotoView(convertView, position);
    		break;
    	case CDL_TYPE_POST_NAME_HEADER:
    	case CDL_TYPE_POST_TEXT_HEADER:
    	case CDL_TYPE_POST_TAG_HEADER:
    		convertView = setHeaderView(convertView, position);
    		break;
    	case CDL_TYPE_POST_NAME_ACTION:
    		if(m_part.name == null || m_part.name.length() == 0){
    			convertView = setActionView(convertView, position);
    		}else{
    			convertView = setTextView(convertView, position);
    		}
    		break;
    	case CDL_TYPE_POST_TEXT_ACTION:
    		if(m_part.description == null || m_part.description.length() == 0){
    			convertView = setActionView(convertView, position);
    		}else{
    			convertView = setTextView(convertView, position);
    		}
    		break;
    	case CDL_TYPE_POST_TAG_LIST:
    		convertView = setTagView(convertView, position);
    		break;
    	case CDL_TYPE_POST_TAG_ACTION:
    		convertView = setActionView(convertView, position);
    		break;
    	case CDL_TYPE_POST_BUTTON:
    		convertView = setButtonView(convertView, position);
    		break;
    	default:
    		break;
    	}
    	return convertView;
    }
    
    public View setPhotoView(View convertView, int position){
    	if(convertView == null){
    		convertView = layoutInflater_.inflate(R.layout.post_image, null);
    	}
    	
    	CDLPostImageLayout layout = (CDLPostImageLayout)convertView;
    	layout.makeView();
    	CDLImageView iv = (CDLImageView)convertView.findViewById(R.id.post_image_image);
    	
    	// A bitmap already held in memory is used first, and the image is loaded from its URL only
    	// when that bitmap is null. m_part.image must be non-null for this row.
    	if(m_part.image.bitmap != null){
    		iv.setImageBitmap(m_part.image.bitmap);
    	}else{
    		iv.setImageWithUrlDetailL(m_part.image.url);
    	}
    	
    	return convertView;
    }
    
    public View setHeaderView(View convertView, int position){
    	if(convertView == null){
    		convertView = layoutInflater_.inflate(R.layout.post_header, null);
    	}
    	
    	CDLPostHeaderLayout layout = (CDLPostHeaderLayout)convertView;
    	// ヘッダーレイアウトの作成
    	layout.makeView();
    	CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);
    	
    	switch(data.type){
    	case CDL_TYPE_POST_NAME_HEADER:
    		layout.setTitle(getContext().getString(R.string.parts_name));
    		layout.setRequired(true);
        	// A null name counts as length 0 against a limit of 40. For example, a 12-character
        	// name passes 12 and 40 to setNum.
        	if(m_part.name == null){
        		layout.setNum(0, 40);
        	}else{
        		layout.setNum(m_part.name.length(), 40);
        	}
    		break;
    	case CDL_TYPE_POST_TEXT_HEADER:
    		layout.setTitle(getContext().getString(R.string.description));
    		layout.setRequired(false);
        	if(m_part.description == null){
        		layout.setNum(0, 1000);
        	}else{
        		// The description uses the same rule with a limit of 1000, so a 250-character text
        		// passes 250 and 1000.
        		layout.setNum(m_part.description.length(), 1000);
        	}
    		break;
    	case CDL_TYPE_POST_TAG_HEADER:
    		layout.setTitle(getContext().getString(R.string.tag));
    		layout.setRequired(false);
        	// The tag header passes 0 and 0, whatever the number of tags.
        	layout.setNum(0, 0);
    		break;
    	default:
    		break;
    	}
    	return convertView;
    }
    
    public View setActionView(View convertView, int position){
    	if(convertView == null){
    		convertView = layoutInflater_.inflate(R.layout.post_action, null);
    	}
    	
    	CDLPostActionLayout layout = (CDLPostActionLayout)convertView;
    	layout.makeView();
    	
    	CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);
    	TextView text = (TextView)layout.findViewById(R.id.post_action_text);
    	ImageView plus = (ImageView)layout.findViewById(R.id.post_action_plus);
    	
    	switch(data.type){
    	case CDL_TYPE_POST_NAME_ACTION:
    		text.setText(getContext().getString(R.string.enter_the_parts_name_by_tapping));
    		// Each branch sets the plus icon's visibility because prompt cells are recycled
    		// between these three types. It is shown only on the add-tag row.
    		plus.setVisibility(View.GONE);
    		break;
    	case CDL_TYPE_POST_TEXT_ACTION:
    		text.setText(getContext().getString(R.string.edit_profile_description_empty));
    		plus.setVisibility(View.GONE);
    		break;
    	case CDL_TYPE_POST_TAG_ACTION:
    		text.setText(getContext().getString(R.string.add_tag));
    		plus.setVisibility(View.VISIBLE);
    		break;
    	default:
    		break;
    	}
    	
    	return convertView;
    }
    
    public View setTextView(View convertView, int position){
    	if(convertView == null){
    		convertView = layoutInflater_.inflate(R.layout.post_text, null);
    	}
    	CDLPostTextLayout layout = (CDLPostTextLayout)convertView;
    	layout.makeView();
    	CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);
    	
    	switch(data.type){
    	case CDL_TYPE_POST_NAME_ACTION:
    		// This builder is only reached for a non-empty field, because getView checks before
    		// calling it.
    		layout.setText(m_part.name);
    		break;
    	case CDL_TYPE_POST_TEXT_ACTION:
    		layout.setText(m_part.description);
    		break;
    	default:
    		break;
    	}
    	return convertView;
    }
    
    public View setTagView(View convertView, int position){
    	if(convertView == null){
    		convertView = layoutInflater_.inflate(R.layout.tag_list, null);
    	}
		CDLTagListLayout layout = (CDLTagListLayout)convertView;
		// The second argument is true here, while CDLPostMachineSearchTagAdapter passes false.
		layout.setTagList(m_part.tags, true);
		// The anonymous listener below uses this reference to refresh the adapter. A new listener
		// replaces the old one on every bind.
		final CDLPostPartAdapter that = this;
		
		// タグ編集アクション
		layout.setListener(new CDLTagListLayout.CDLTagListLayoutListener(){

			@Override
			public void tagList_onTag(View view, int index) {
				// リストタグ押下は何もしない
			}
			
			@Override
			public void tagList_onTagDelete(View view, int index) {
				// Removes the tag at the tapped index from the part's own list, then refreshes so
				// the tag list is rebuilt from the shortened list.
				m_part.tags.remove(index);
				that.notifyDataSetChanged();
			}
		});
		
    	return convertView;
    }
    
    public View setButtonView(View convertView, int position){
    	if(convertView == null){
    		convertView = layoutInflater_.inflate(R.layout.common_button_cell, null);
    	}
    	CDLCommonButtonCellLayout layout = (CDLCommonButtonCellLayout)convertView;
    	// The listener is set on every bind so that a recycled button cell still reports to this
    	// adapter.
    	layout.setListener(this);
    	layout.makeView();
    	return convertView;
    }
    
    public interface CDLPostPartAdapterListener{
    	public void postPartAdapter_onPost(ArrayAdapter adapter);
    }

	@Override
	public void commonButtonCell_OnButton(View view) {
		if(m_listener != null){
			// The adapter passes itself as the argument. Nothing happens if no listener was set.
			m_listener.postPartAdapter_onPost(this);
		}
	}
}
