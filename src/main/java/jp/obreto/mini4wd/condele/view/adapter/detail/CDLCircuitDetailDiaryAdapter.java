/*
 * Lists a circuit's diaries as a header row followed by rows of two diaries each, with an optional
 * loading row, choosing each row's layout from the entry's type code. setDiaries supplies the
 * diaries for the rows, and setDiaryCount supplies the number shown in the header. Row positions
 * map to diary indexes on the assumption that the header sits at position 0. A tap on a cell comes
 * back through items2Value_onClickItem, which turns the row and column into a diary index for the
 * listener.
 */
package jp.obreto.mini4wd.condele.view.adapter.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.diary.CDLDiary;
import jp.obreto.mini4wd.condele.model.item.CDLItem;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonSubTitleLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLItems2ValueLayout;

public class CDLCircuitDetailDiaryAdapter extends ArrayAdapter<CDLAdapterData> implements CDLItems2ValueLayout.CDLItems2ValueLayoutListener {
	/**
	 * These type codes double as recycle types, so getItemViewType returns them unchanged, within
	 * the count of 3.
	 */
	public static final int CDL_TYPE_CIRCUIT_DETAIL_DIARY_HEADER	= 0;
	public static final int CDL_TYPE_CIRCUIT_DETAIL_DIARY_ITEM		= 1;
	public static final int CDL_TYPE_CIRCUIT_DETAIL_DIARY_LOADING	= 2;
	
	//////////////////////////////////////////////////////////////////////
	// 型参照
	public interface CDLCircuitDetailDiaryAdapterListener {
		public abstract void circuitDetailDiary_onClickItem( int index );
	}
	
	//////////////////////////////////////////////////////////////////////
	// メンバ変数
	private ArrayList<CDLDiary> m_diaries = null;
	/**
	 * Shown in the header on its own terms, apart from m_diaries.size(), so it can differ from the
	 * number of diaries loaded.
	 */
	private int m_nDiaryCount = 0;
	
	private LayoutInflater layoutInflater_;
	
	private CDLCircuitDetailDiaryAdapterListener m_listener = null;
	
	//////////////////////////////////////////////////////////////////////
	// 生成・破棄
	public CDLCircuitDetailDiaryAdapter( Context context, int textViewResourceId, List<CDLAdapterData> objects ) {
		super( context, textViewResourceId, objects );
		layoutInflater_ = ( LayoutInflater ) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	}
	
	//////////////////////////////////////////////
	// コールバックの設定
	public void setListener( CDLCircuitDetailDiaryAdapterListener listener ) {
		m_listener = listener;
	}
	
	//////////////////////////////////////////////
	// 日記データの設定
	public void setDiaries( ArrayList<CDLDiary> diaries ) {
		m_diaries = diaries;
	}
	public void setDiaryCount( int nDiaryCount ) {
		m_nDiaryCount = nDiaryCount;
	}
	
	//////////////////////////////////////////////////////////////////////
	// イベントの取得
	@Override
	public int getViewTypeCount() {
        return 3;
    }
 
	@Override
	public int getItemViewType( int position ) {
		CDLTypeAdapterData data = (CDLTypeAdapterData)getItem( position );
		switch ( data.type ) {
		case CDLCircuitDetailDiaryAdapter.CDL_TYPE_CIRCUIT_DETAIL_DIARY_HEADER:
			return CDL_TYPE_CIRCUIT_DETAIL_DIARY_HEADER;
		case CDLCircuitDetailDiaryAdapter.CDL_TYPE_CIRCUIT_DETAIL_DIARY_ITEM:
			return CDL_TYPE_CIRCUIT_DETAIL_DIARY_ITEM;
		case CDLCircuitDetailDiaryAdapter.CDL_TYPE_CIRCUIT_DETAIL_DIARY_LOADING:
			return CDL_TYPE_CIRCUIT_DETAIL_DIARY_LOADING;
		}
		// Unknown codes fall back to the header's recycle type; getView then returns convertView
		// unchanged.
		return 0;
	}
	
	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {
		View viewRet = convertView;
		
		CDLTypeAdapterData data = (CDLTypeAdapterData)getItem( position );
		switch ( data.type ) {
		case CDLCircuitDetailDiaryAdapter.CDL_TYPE_CIRCUIT_DETAIL_DIARY_HEADER:
			viewRet = setSubTitleView( convertView, position );
			break;
			
		case CDLCircuitDetailDiaryAdapter.CDL_TYPE_CIRCUIT_DETAIL_DIARY_ITEM:
			viewRet = setItemView( convertView, position );
			break;
			
		case CDLCircuitDetailDiaryAdapter.CDL_TYPE_CIRCUIT_DETAIL_DIARY_LOADING:
			viewRet = setLoadingView( convertView, position );
			break;
		}
		
		return viewRet;
	}
	
	public View setSubTitleView( View convertView, int position ) {
		View viewRet = convertView;
		if ( convertView == null ) {
			viewRet = layoutInflater_.inflate(
					R.layout.common_sub_title, null );
		}
		
		CDLCommonSubTitleLayout subTitleLayout = (CDLCommonSubTitleLayout)viewRet;	
		subTitleLayout.setTextTitle( getContext().getString( R.string.diaies_title ) );
		// The count is shown only once a diary list is set. Without one, the header reads "0" even
		// if setDiaryCount was called.
		if ( m_diaries != null ) {
			String strLabel = m_nDiaryCount + "";
			subTitleLayout.setTextNum( strLabel );
		} else {
			subTitleLayout.setTextNum( "0" );
		}
		subTitleLayout.setIconImage( R.drawable.common_ic_diary1 );
		subTitleLayout.makeView( 1 );
		
		return viewRet;
	}
	
	public View setItemView( View convertView, int position ) {
		View viewRet = convertView;
		if ( convertView == null ) {
			viewRet = layoutInflater_.inflate(
					R.layout.items2_value, null );
		}
		
		CDLItems2ValueLayout categoryLayout = (CDLItems2ValueLayout)viewRet;	
		categoryLayout.makeView();
		// The listener is registered on every bind, so a recycled row keeps reporting taps to this
		// adapter.
		categoryLayout.setListener( this );
		
		// 1行に2件ずつ表示する（先頭行はヘッダ）
		if ( m_diaries != null ) {
			CDLItem item1 = null;
			// Row position p covers diaries 2(p-1) and 2(p-1)+1. For example, position 3 shows
			// diaries 4 and 5. A cell past the end of the list gets a null item.
			int index1 = ( position - 1 ) * 2;

			if ( index1 < m_diaries.size() ) {
				item1 = new CDLItem();
				item1.type = 6;
				item1.object = m_diaries.get( index1 );
			} else {
				item1 = null;
			}
			
			int index2 = ( position - 1 ) * 2 + 1;

			CDLItem item2 = null;
			if ( index2 < m_diaries.size() ) {
				item2 = new CDLItem();
				item2.type = 6;
				item2.object = m_diaries.get( index2 );
			}

			// Passing the row position lets the layout hand it back in items2Value_onClickItem.
			categoryLayout.setItemData( item1, item2, position );
		}
		
		return viewRet;
	}
	
	public View setLoadingView( View convertView, int position ) {
		View viewRet = convertView;
		if ( convertView == null ) {
			viewRet = layoutInflater_.inflate(
					R.layout.common_loading, null );
		}
		
		return viewRet;
	}
	
	//////////////////////////////////////////////////////////////////////
	// CDLItems2ValueLayoutListener の実装
	
	@Override
	public void items2Value_onClickItem( View view, int position, int column ) {
		if ( m_listener != null ) {
			// Reverses the mapping in setItemView. For example, position 3 and column 1 give diary
			// 5.
			int index = ( position - 1 ) * 2 + column;
			m_listener.circuitDetailDiary_onClickItem( index );
		}
	}

}
