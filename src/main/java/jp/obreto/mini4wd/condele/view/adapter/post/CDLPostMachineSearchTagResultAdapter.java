/*
 * Lists tag search results: a header row that shows the searched tag, followed by one row per
 * part. Each row is a CDLTypeAdapterData whose type picks header or part. A part row's ln field is
 * an index into the list passed to setParts. The tag text and the parts list are read from fields
 * on each bind, so they must be set before the rows are drawn for the rows to show them.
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
import jp.obreto.mini4wd.condele.view.layout.CDLPostRelatedItemLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLTagSearchHeaderLayout;

public class CDLPostMachineSearchTagResultAdapter extends ArrayAdapter<CDLAdapterData> {
	
	private LayoutInflater layoutInflater_;
	
	/**
	 * Part rows take entries from this list by ln, and it stays null until setParts is called.
	 */
	private ArrayList<CDLPart> m_arrParts = null;
	private String m_strTag = null;
	
	// UIタイプ
	final static  public    int CDL_TYPE_HEADER = 0;
	final static  public    int CDL_TYPE_ITEM = 1;
	
	public CDLPostMachineSearchTagResultAdapter(Context context, int textViewResourceId, List<CDLAdapterData> objects) {
        super(context, textViewResourceId, objects);
        
        layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public void setParts(ArrayList<CDLPart> arr){
    	m_arrParts = arr;
    }
    
    public void setTextTag(String strTag){
    	m_strTag = strTag;
    }
    
    @Override
    public int getViewTypeCount(){
    	return 2;
    }
    
	@Override
	public int getItemViewType(int position){
    	CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);
    	// Any type other than CDL_TYPE_HEADER reports view type 1, so it shares the part-row pool.
    	if(data.type == CDL_TYPE_HEADER){
    		// 検索結果ヘッダーは0
    		return 0;
    	}else{
    		// パーツセルは1
    		return 1;
    	}
    }
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);
    	// An item whose type is neither constant gets convertView returned unchanged.
    	if(data.type == CDL_TYPE_HEADER){
    		// 検索結果ヘッダー
    		convertView = setSearchHeaderView(convertView, position);
    	}else if(data.type == CDL_TYPE_ITEM){
    		convertView = setPartView(convertView, position);
    	}
    	return convertView;
	}
	
    public View setSearchHeaderView(View convertView, int position){
    	if(convertView == null){
    		convertView = layoutInflater_.inflate(R.layout.tag_search_header, null);
    	}
    	
    	CDLTagSearchHeaderLayout layout = (CDLTagSearchHeaderLayout)convertView;
    	// m_strTag is passed as it is, which is null if setTextTag was never called.
    	layout.setTextTag(m_strTag);
    	layout.setIconWithResId(R.drawable.common_ic_parts1);
    	layout.makeView();
    	return convertView;
    }
	
    public View setPartView(View convertView, int position){
    	if(convertView == null){
    		convertView = layoutInflater_.inflate(R.layout.post_related_item, null);
    	}
    	
    	CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);
    	
    	// The part is drawn only when the list is set and ln is within its size. For example, ln 3
    	// with two parts leaves the cell as inflated or as last recycled.
    	if(m_arrParts != null){
    		if(data.ln < m_arrParts.size()){
    			CDLPart part = m_arrParts.get(data.ln);
    			CDLPostRelatedItemLayout layout = (CDLPostRelatedItemLayout)convertView;
    			// makeView runs before the image and name are set.
    			layout.makeView();
    			// パーツ画像設定
    			layout.setImage(part.image);
    			// パーツ名設定
    			layout.setName(part.name);
    		}
    	}
    	return convertView;
    }
}
