/*
 * Draws the dialog list for picking one of the events the user has entries for: a header row,
 * event rows and a loading row. Each entry is a CDLTypeAdapterData whose type picks the row; event
 * rows use its ln field as an index into the list given to setEvents, and the header shows the
 * number given to setCount. Both setters only store values, so a change appears when rows are next
 * drawn.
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
import jp.obreto.mini4wd.condele.model.event.CDLEvent;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonSubTitleLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPostRelatedItemLayout;

/**
 * エントリーイベント選択ダイアログ用
 */
public class CDLPostDiaryEntryEventAdapter extends ArrayAdapter<CDLAdapterData> {
	/**
	 * タイトル
	 */
	public static final int CDL_TYPE_TITLE = 0;	
	/**
	 * イベント情報
	 */
	public static final int CDL_TYPE_ITEMS = 1;	
	/**
	 * 読み込み中
	 */
	public static final int CDL_TYPE_LOADING = 2;
	/**
	 * レイアウトインフレータ
	 */
	private LayoutInflater		layoutInflater_;
	/**
	 * イベント情報
	 */
	private ArrayList<CDLEvent> m_arrEvents;
	/**
	 * 個数
	 */
	private int m_count;
	/**
	 * コンストラクタ
	 * @param context		Context
	 * @param textViewResId	not use
	 * @param objects		CDLTypeAdapterData
	 */
	public CDLPostDiaryEntryEventAdapter(Context context, int textViewResId, List<CDLAdapterData> objects) {
		// The resource id only reaches ArrayAdapter; rows are built by the overridden getView.
		super(context, textViewResId, objects);
		layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
		
	/**
	 * 設定イベント
	 * @param events
	 */
	public void setEvents(ArrayList<CDLEvent> events) {
		// Stores the reference it is given; event rows index into it by ln.
		m_arrEvents = events;
	}
	
	/**
	 * 個数を設定
	 */
	public void setCount(int n) {
		// Shown as text in the header row; stays 0 until set.
		m_count = n;
	}
	
	/**
	 * Any type other than title or loading maps to 1, the same fallback getView uses, so the three
	 * values returned here fit the count of 3 below.
	 */
	@Override
	public int getItemViewType(int position) {
		CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);
		//種別の判断
		if(data.type == CDLPostDiaryEntryEventAdapter.CDL_TYPE_TITLE) {
			//タイトル
			return 0;
		}
		else if(data.type == CDLPostDiaryEntryEventAdapter.CDL_TYPE_LOADING) {
			//読み込み中
			return 2;
		}
		else {
			//イベント
			return 1;
		}
	}	
	
	@Override
	public int getViewTypeCount() {
        return 3;
    }	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);
		View item = convertView;
		//種別の判断
		switch(data.type) {
		case CDLPostDiaryEntryEventAdapter.CDL_TYPE_TITLE:
			{
				item = setSubTitleView(convertView, position);
			}
			break;
		case CDLPostDiaryEntryEventAdapter.CDL_TYPE_ITEMS:
		default:
			{
				item = setItemView(convertView, position);
			}
			break;				
		case CDLPostDiaryEntryEventAdapter.CDL_TYPE_LOADING:
			{
				item = setLoadingView(convertView, position);
			}
			break;		
		}
		return item;
	}

	/**
	 * タイトルを表示
	 * @param convertView	convertView
	 * @param position		position
	 * @return　convertView
	 */
	public View setSubTitleView(View convertView, int position) {
		View item = convertView;
		if( item == null ){
			item = layoutInflater_.inflate( R.layout.common_sub_title, null );
        }
		CDLCommonSubTitleLayout layout = (CDLCommonSubTitleLayout)item;
		// The count becomes text by string concatenation, e.g. 5 is shown as "5".
		layout.setTextNum(""+m_count);
		layout.setTextTitle(this.getContext().getString(R.string.my_event_list));
		layout.setIconImage(R.drawable.common_ic_event3); 
		layout.makeView(0);
		return item;		
	}

	/**
	 * イベントを表示
	 * @param convertView	convertView
	 * @param position		position
	 * @return　convertView
	 */
	public View setItemView(View convertView, int position) {		
		View item = convertView;
		if( item == null ){
			item = layoutInflater_.inflate( R.layout.post_related_item, null );
        }
		//位置判断
    	CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);
    	CDLPostRelatedItemLayout layout = (CDLPostRelatedItemLayout)item;
    	layout.makeView();
    	// When no list is set or ln is not below its size, no image or name is set; otherwise the
    	// event's first image and its name are shown.
    	if(m_arrEvents != null && data.ln < m_arrEvents.size()) {
    		CDLEvent event = m_arrEvents.get(data.ln);
        	layout.setImage(event.images.get(0));
        	layout.setName(event.name);        	
    	}
		return item;
	}
	
	/**
	 * ローディングを出す
	 */
	public View setLoadingView(View convertView, int position) {	
		View item = convertView;
		if( item == null ){
			// The loading row takes no data, so a recycled view is returned as it is.
			item = layoutInflater_.inflate( R.layout.common_loading, null );
        }
		return item;
	}
}
