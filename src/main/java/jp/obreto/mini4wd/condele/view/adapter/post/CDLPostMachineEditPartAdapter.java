/*
 * Builds the rows of a list for setting which part is attached: one row shows the part currently
 * in place, and the others are actions to select, change or remove a part. getItemViewType and
 * getView both branch on the type field of each CDLTypeAdapterData item, so a recycled view
 * returns to the builder that made it. The current-part row reads its image and name from the
 * shared CDLPostMachineManager, not from the list item. Action rows take their wording from
 * whether a part was given through setPart.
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
import jp.obreto.mini4wd.condele.model.post.CDLPostMachineManager;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonCellLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPostRelatedItemLayout;

public class CDLPostMachineEditPartAdapter extends ArrayAdapter<CDLAdapterData> {

	private LayoutInflater layoutInflater_;
	/**
	 * Only ever tested against null. Null gives the "select" wording on the action rows, and any
	 * part gives the "change" wording. The part itself is never drawn.
	 */
	private CDLPart m_part = null;
	
	// UIタイプ
	final static  public    int CDL_TYPE_BEFORE_PART = 0;
	/**
	 * The type values are also the view-type numbers that getItemViewType returns, which is why
	 * getViewTypeCount is 2.
	 */
	final static  public    int CDL_TYPE_ACTION = 1;
	
	public CDLPostMachineEditPartAdapter(Context context, int textViewResourceId, List<CDLAdapterData> objects) {
        super(context, textViewResourceId, objects);
        
        layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public void setPart(CDLPart part){
    	m_part = part;
    }

    @Override
    public int getViewTypeCount(){
    	return 2;
    }
    
	@Override
	public int getItemViewType(int position){
    	CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);
    	if(data.type == CDL_TYPE_BEFORE_PART){
    		return 0;
    	}else if(data.type == CDL_TYPE_ACTION){
    		// アクションセルは1
    		return 1;
    	}
    	// Types other than the two constants also report view type 0, so they share the recycle
    	// pool with the current-part row.
    	return 0;
    }
    
	public View getView(int position, View convertView, ViewGroup parent) {
    	CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);
    	if(data.type == CDL_TYPE_BEFORE_PART){
    		convertView = setBeforePartView(convertView, position);
    	}else if(data.type == CDL_TYPE_ACTION){
    		convertView = setActionView(convertView, position);
    	}
    	return convertView;
	}
	
    /**
     * position is unused here, so every row of this type shows the same manager part. makeView is
     * called on each bind before the image and name are filled in.
     */
    public View setBeforePartView(View convertView, int position){
    	if(convertView == null){
    		convertView = layoutInflater_.inflate(R.layout.post_related_item, null);
    	}
    	
    	CDLPostRelatedItemLayout layout = (CDLPostRelatedItemLayout)convertView;
    	layout.makeView();
    	CDLPostMachineManager manager = CDLPostMachineManager.sharedManager();
    	// The result is dereferenced without a check, so the manager must already hold a part
    	// before this row is drawn.
    	CDLPart part = manager.getBeforePart();
    	
    	// パーツ画像設定
    	layout.setImage(part.image);
    	
    	// パーツ名設定
    	layout.setName(part.name);
    	
    	return convertView;
    }
    
    /**
     * data.ln picks the action: 0 picks from the pit, 1 searches by tag, 2 adds a new part and 3
     * removes. Any other ln leaves the icon and text as they were inflated or last recycled.
     */
    public View setActionView(View convertView, int position){
    	if(convertView == null){
    		convertView = layoutInflater_.inflate(R.layout.common_cell, null);
    	}
    	
    	ImageView image = (ImageView)convertView.findViewById(R.id.common_cell_image);
    	TextView text = (TextView)convertView.findViewById(R.id.common_cell_text);
    	ImageView arrow = (ImageView)convertView.findViewById(R.id.common_cell_icon);
    	// The trailing arrow icon is hidden on every action row.
    	arrow.setVisibility(View.GONE);
    	CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);
    	
    	if(data.ln == 0){
    		// ピットから選択
    		image.setImageResource(R.drawable.common_ic_parts2);
    		if(m_part == null){
    			text.setText(getContext().getString(R.string.select_the_parts_from_the_pit));
    		}else{
    			text.setText(getContext().getString(R.string.change_the_parts_from_the_pit));
    		}
    		// Each branch sets the text colour because a recycled cell may have been the red
    		// remove row. Without the reset, a pit row that reused that cell would keep red text.
    		text.setTextColor(getContext().getResources().getColor(R.color.color_text));
    		
    	}else if(data.ln == 1){
    		// タグから選択
    		image.setImageResource(R.drawable.common_ic_search);
    		if(m_part == null){
        		text.setText(getContext().getString(R.string.select_the_parts_from_the_tag));
    		}else{
        		text.setText(getContext().getString(R.string.change_the_parts_from_the_tag));
    		}
    		text.setTextColor(getContext().getResources().getColor(R.color.color_text));
    	}else if(data.ln == 2){
    		// 新規追加
    		image.setImageResource(R.drawable.common_ic_new);
    		if(m_part == null){
        		text.setText(getContext().getString(R.string.select_the_parts_from_the_new_parts));
    		}else{
        		text.setText(getContext().getString(R.string.change_the_parts_from_the_new_parts));
    		}
    		text.setTextColor(getContext().getResources().getColor(R.color.color_text));
    	}else if(data.ln == 3){
    		// 削除
    		image.setImageResource(R.drawable.common_ic_deleat);
    		// The remove row has one wording whether m_part is set or not.
    		text.setText(getContext().getString(R.string.remove_the_parts));
    		text.setTextColor(getContext().getResources().getColor(R.color.color_red));
    	}
    	
    	CDLCommonCellLayout layout = (CDLCommonCellLayout)convertView;
    	// On this row makeView runs after the image and text are filled, whereas the current-part
    	// row runs it first.
    	layout.makeView();
    	return convertView;
    }
}
