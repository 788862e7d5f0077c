/*
 * Shows pit parts for picking one. The list has a subtitle row with a count, a row holding a post
 * button, and then the part rows. The item's type picks the builder: TITLE and NEW have their own
 * view types, and every other type falls to the part row. Part rows index through ln into the list
 * from setParts. Pressing the post button reaches commonPostButton_onButton, which calls onNewPost
 * on the listener from setListener.
 */
package jp.obreto.mini4wd.condele.view.adapter.post;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.part.CDLPart;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonPostButtonLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonSubTitleLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPostRelatedItemLayout;

public class CDLPostMachineSelectPitPartAdapter extends ArrayAdapter<CDLAdapterData> implements CDLCommonPostButtonLayout.CDLCommonPostButtonLayoutListener {
	
	private LayoutInflater layoutInflater_;
	
	private CDLPostMachineSelectPitPartAdapterListener m_listener = null;
	
	/**
	 * Not initialised, so part rows stay blank until setParts is called.
	 */
	private ArrayList<CDLPart> m_arrParts;
	
	// UIタイプ
	final static  public    int CDL_TYPE_TITLE = 0;
	final static  public    int CDL_TYPE_NEW = 1;
	/**
	 * Besides tagging part rows, this value 2 is subtracted from the row count in setSubTitleView
	 * as the number of non-part rows.
	 */
	final static  public    int CDL_TYPE_ITEMS = 2;
	
	public CDLPostMachineSelectPitPartAdapter(Context context, int textViewResourceId, List<CDLAdapterData> objects) {
        super(context, textViewResourceId, objects);
        
        layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public void setListener(CDLPostMachineSelectPitPartAdapterListener listener){
    	m_listener = listener;
    }
    
    public void setParts(ArrayList<CDLPart> arr){
    	m_arrParts = arr;
    }
    
    @Override
    public int getViewTypeCount(){
    	return 3;
    }
    
	@Override
	public int getItemViewType(int position){
    	CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);
    	// Any type that is neither TITLE nor NEW is treated as a part row with view type 2.
    	if(data.type == CDL_TYPE_TITLE){
    		// タイトルセルは0
    		return 0;
    	}else if(data.type == CDL_TYPE_NEW){
    		// 新規セルは1
    		return 1;
    	}else{
    		// 一覧パーツセルは2
    		return 2;
    	}
    }
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);
    	if(data.type == CDL_TYPE_TITLE){
    		convertView = setSubTitleView(convertView, position);
    	}else if(data.type == CDL_TYPE_NEW){
    		convertView = setNewView(convertView, position);
    	}else{
    		convertView = setPartView(convertView, position);
    	}
    	return convertView;
	}
	
    public View setSubTitleView(View convertView, int position){
    	if(convertView == null){
    		convertView = layoutInflater_.inflate(R.layout.common_sub_title, null);
    	}
    	CDLCommonSubTitleLayout layout = (CDLCommonSubTitleLayout)convertView;
    	layout.setTextTitle(getContext().getString(R.string.post_parts_list));
    	// The number shown is the total rows minus 2, for the title and the new row. With 7 rows
    	// it shows "5". This holds only while the adapter has exactly one of each of those rows.
    	layout.setTextNum("" + (getCount() - CDL_TYPE_ITEMS));
    	layout.setIconImage(R.drawable.common_ic_parts3);
    	layout.makeView(0);
    	return convertView;
    }
    
    public View setNewView(View convertView, int position){
    	if(convertView == null){
    		convertView = layoutInflater_.inflate(R.layout.common_post_button, null);
    	}
    	CDLCommonPostButtonLayout layout = (CDLCommonPostButtonLayout)convertView;
    	// The listener is reset on every bind so that a recycled button still calls this adapter.
    	layout.setListener(this);
    	layout.makeView();
    	return convertView;
    }
    
    public View setPartView(View convertView, int position){
    	if(convertView == null){
    		convertView = layoutInflater_.inflate(R.layout.post_related_item, null);
    	}
    	
    	CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);
    	
    	if(m_arrParts != null){
    		// The part is drawn only when the list is set and ln is below its size. Otherwise the
    		// cell keeps its inflated or recycled content.
    		if(data.ln < m_arrParts.size()){
    			CDLPart part = m_arrParts.get(data.ln);
    			CDLPostRelatedItemLayout layout = (CDLPostRelatedItemLayout)convertView;
    			layout.makeView();
    			// パーツ画像設定
    			layout.setImage(part.image);
    			// パーツ名設定
    			layout.setName(part.name);
    		}
    	}
    	return convertView;
    }
    
    public interface CDLPostMachineSelectPitPartAdapterListener{
    	public void onNewPost();
    }

	@Override
	public void commonPostButton_onButton(View view) {
		// If no listener is set, the press is dropped.
		if(m_listener != null){
			m_listener.onNewPost();
		}
	}
}
