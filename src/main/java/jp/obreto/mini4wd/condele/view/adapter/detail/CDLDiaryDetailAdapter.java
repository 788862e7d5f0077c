/*
 * Backs a list that shows one diary's detail screen as rows of different kinds: edit buttons, a
 * large photo, a photo strip with status, the text, section headers and footers, three-per-row
 * grids of machines, events and circuits, a tag list, a comment post row, comments and a loading
 * row. Each item is a CDLTypeAdapterData whose type picks both the builder method in getView and
 * the recycling bucket in getItemViewType, while its ln gives a grid row or comment index. Row
 * content is read from the diary given to setDiary, so that call must come before such rows are
 * drawn. Taps from the child layouts come back through the implemented listener interfaces and are
 * passed on to one CDLDiaryDetailAdapterListener, and are dropped when none is set.
 */
package jp.obreto.mini4wd.condele.view.adapter.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.comment.CDLCommentDiary;
import jp.obreto.mini4wd.condele.model.diary.CDLDiary;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonCommentPostLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonGrid3Layout;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonHeaderLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonSectionFooterLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLDetailEditLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLDetailImageLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLDetailImagesAndStatusLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLDetailTextLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLStatusCellLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLTagListLayout;

/**
 * Acts as listener for every child layout it builds, so each tap reaches one of the callback
 * methods below before being forwarded to m_listener.
 */
public class CDLDiaryDetailAdapter extends ArrayAdapter<CDLAdapterData> implements
									CDLDetailImagesAndStatusLayout.CDLDetailImagesAndStatusLayoutListener, 
									CDLDetailImageLayout.CDLDetailImageLayoutListener,
									CDLDetailEditLayout.CDLDetailEditLayoutListener,
									CDLDetailTextLayout.CDLDetailTextLayoutListener,
									CDLTagListLayout.CDLTagListLayoutListener,
									CDLCommonCommentPostLayout.CDLCommonCommentPostLayoutListener {
	/**
	 * Row kinds stored in CDLTypeAdapterData.type, numbered consecutively from 0 to 20; they are
	 * not the view-type buckets, which getItemViewType derives from them.
	 */
	public static final int CDL_TYPE_EDIT 			= 0;
	public static final int CDL_TYPE_PHOTO 			= CDL_TYPE_EDIT + 1;				// 写真1枚
	public static final int CDL_TYPE_PHOTOS_AND_STATUS 	= CDL_TYPE_PHOTO + 1;			// 写真一覧+ステータス
	public static final int CDL_TYPE_TEXT 			= CDL_TYPE_PHOTOS_AND_STATUS + 1;	// テキスト+日時
	public static final int CDL_TYPE_MACHINE_HEADER = CDL_TYPE_TEXT + 1;				// マシンのHeader
	public static final int CDL_TYPE_MACHINE_LIST 	= CDL_TYPE_MACHINE_HEADER + 1;		// マシンの一覧
	public static final int CDL_TYPE_MACHINE_FOOTER = CDL_TYPE_MACHINE_LIST + 1;		// マシンのFooter
	public static final int CDL_TYPE_EVENT_HEADER 	= CDL_TYPE_MACHINE_FOOTER + 1;		// イベントのHeader
	public static final int CDL_TYPE_EVENT_LIST 	= CDL_TYPE_EVENT_HEADER + 1;		// イベントの一覧
	public static final int CDL_TYPE_EVENT_FOOTER 	= CDL_TYPE_EVENT_LIST + 1;			// イベントのFooter
	public static final int CDL_TYPE_CIRCUIT_HEADER = CDL_TYPE_EVENT_FOOTER + 1;		// サーキットのHeader
	public static final int CDL_TYPE_CIRCUIT_LIST 	= CDL_TYPE_CIRCUIT_HEADER + 1;		// サーキットの一覧
	public static final int CDL_TYPE_CIRCUIT_FOOTER = CDL_TYPE_CIRCUIT_LIST + 1;		// サーキットのFooter
	public static final int CDL_TYPE_TAG_HEADER 	= CDL_TYPE_CIRCUIT_FOOTER + 1;		// タグのHeader
	public static final int CDL_TYPE_TAG_LIST 		= CDL_TYPE_TAG_HEADER + 1;			// タグの一覧		
	public static final int CDL_TYPE_TAG_FOOTER 	= CDL_TYPE_TAG_LIST + 1;			// タグのFooter
	public static final int CDL_TYPE_COMMENT_HEADER = CDL_TYPE_TAG_FOOTER + 1;			// コメントのHeader
	public static final int CDL_TYPE_COMMENT_POST 	= CDL_TYPE_COMMENT_HEADER + 1;		// コメントの投稿
	public static final int CDL_TYPE_COMMENT_ITEMS 	= CDL_TYPE_COMMENT_POST + 1;		// コメントの本体
	public static final int CDL_TYPE_COMMENT_LOADING= CDL_TYPE_COMMENT_ITEMS + 1;		// コメントのLoading
	public static final int CDL_TYPE_COMMENT_FOOTER = CDL_TYPE_COMMENT_LOADING + 1;		// コメントのFooter
	
	/**
	 * Created from the Context in the constructor and used by every builder that inflates a row on
	 * demand.
	 */
	private LayoutInflater layoutInflater_;
	/**
	 * Inflated once in the constructor and returned for every photo-strip row regardless of
	 * convertView, so its state persists between redraws.
	 */
	private CDLDetailImagesAndStatusLayout    m_layoutImagesAndStatus;
	/**
	 * Single shared large-photo view; detailImagesAndStatus_onClickPhoto updates it directly when
	 * a thumbnail is picked.
	 */
	private CDLDetailImageLayout              m_layoutImage;
    
	/**
	 * Receiver of all forwarded taps; while null, every tap handler below does nothing.
	 */
	private CDLDiaryDetailAdapterListener m_listener = null;
	/**
	 * Stays null until setDiary; most builders dereference it without a check, so only edit,
	 * header, footer, comment post and loading rows can be drawn before it is set.
	 */
	private CDLDiary m_diary = null;
	
	/**
	 * textViewResourceId is only handed to ArrayAdapter; getView here never uses it, since every
	 * row comes from its own layout.
	 */
	public CDLDiaryDetailAdapter(Context context, int textViewResourceId, List<CDLAdapterData> objects) {
		super(context, textViewResourceId, objects);

		// インフレータの作成
		layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// 写真が１枚のレイアウトを作成
		{
	    	// Inflated without a parent, so the root element's XML layout params are not applied;
	    	// the listener is set once here because this instance is never re-inflated.
	    	m_layoutImage = (CDLDetailImageLayout)layoutInflater_.inflate(R.layout.detail_image, null);
	    	m_layoutImage.setListener(this);
		}
		
		// 写真一覧＋ステータスのレイアウト作成
		{
	    	// Same one-time setup for the photo strip; the shared instance keeps this listener for
	    	// the adapter's lifetime.
	    	m_layoutImagesAndStatus = (CDLDetailImagesAndStatusLayout)layoutInflater_.inflate(R.layout.detail_images_status, null);
	    	m_layoutImagesAndStatus.setListener(this);
		}
	}
	
	/**
	 * Only stores the reference; the list shows the new diary when it next redraws rows.
	 */
	public void setDiary(CDLDiary diary) {
		m_diary = diary;
	}
	
	public void setListener(CDLDiaryDetailAdapterListener listener) {
		m_listener = listener;
	}
	
	/**
	 * Must equal the number of buckets getItemViewType returns (0 to 10); a new bucket needs this
	 * count raised, or ListView recycling breaks.
	 */
	public int getViewTypeCount() {
        return 11;
    }
	
    @Override
    public int getItemViewType(int position) {
    	// Every item must be a CDLTypeAdapterData or the cast throws; a type matching no case
    	// falls into bucket 0 together with the edit row.
    	int ret = 0;
    	switch (((CDLTypeAdapterData)getItem(position)).type) {
    	case CDL_TYPE_EDIT:				// 編集項目
    		ret = 0;
    		break;
    	case CDL_TYPE_PHOTO:			// 写真１枚
    		ret = 1;
    		break;
    	case CDL_TYPE_PHOTOS_AND_STATUS:// 写真一覧
    		ret = 2;
    		break;
    	case CDL_TYPE_TEXT:				// テキスト＋日時
    		ret = 3;
    		break;
    	// All five headers share one bucket because they use the same common_header layout, and
    	// setHeaderView resets the image for each type on a recycled view.
    	case CDL_TYPE_MACHINE_HEADER:	// マシンのHeader
    	case CDL_TYPE_EVENT_HEADER:		// イベントのHeader
    	case CDL_TYPE_CIRCUIT_HEADER: 	// サーキットのHeader
    	case CDL_TYPE_TAG_HEADER:		// タグのHeader
    	case CDL_TYPE_COMMENT_HEADER:	// コメントのHeader
    		ret = 4;
    		break;
    	// Footers likewise share the common_section_footer layout, so one bucket serves all five.
    	case CDL_TYPE_MACHINE_FOOTER:	// マシンのFooter
    	case CDL_TYPE_EVENT_FOOTER:		// イベントのFooter
    	case CDL_TYPE_CIRCUIT_FOOTER: 	// サーキットのFooter
    	case CDL_TYPE_TAG_FOOTER:		// タグのFooter
    	case CDL_TYPE_COMMENT_FOOTER:	// コメントのFooter
    		ret = 5;
    		break;
    	// The three grids share common_grid3 and fully reset every cell, so a machine row can be
    	// recycled as an event or circuit row.
    	case CDL_TYPE_MACHINE_LIST: 	// マシンの一覧
    	case CDL_TYPE_EVENT_LIST:		// イベントの一覧
    	case CDL_TYPE_CIRCUIT_LIST: 	// サーキットの一覧
    		ret = 6;
    		break;
    	case CDL_TYPE_TAG_LIST:			// タグの一覧
    		ret = 7;
    		break;
    	case CDL_TYPE_COMMENT_POST:		// コメントの投稿
    		ret = 8;
    		break;
    	case CDL_TYPE_COMMENT_ITEMS:	// コメントの本体
    		ret = 9;
    		break;
    	case CDL_TYPE_COMMENT_LOADING:	// コメントのLoading
    		ret = 10;
    		break;
    	}
    	return ret;
    }
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	// The recycled view is handed to the builder, which inflates a new one when it is null; a
    	// type matching no case returns it unchanged.
    	View view = convertView;

    	switch (((CDLTypeAdapterData)getItem(position)).type) {
    	case CDL_TYPE_EDIT:			// 編集項目
    		view = setEditView(view, position);
    		break;
    	case CDL_TYPE_PHOTO:			// 写真１枚
    		view = setPhotoView(view, position);
    		break;
    	case CDL_TYPE_PHOTOS_AND_STATUS:// 写真一覧
    		view = setPhotosAndStatusView(view,  position);
    		break;
    	case CDL_TYPE_TEXT:			// テキスト＋日時
    		view = setTextView(view, position);
    		break;
    	case CDL_TYPE_MACHINE_HEADER:	// マシンのHeader
    	case CDL_TYPE_EVENT_HEADER:	// イベントのHeader
    	case CDL_TYPE_CIRCUIT_HEADER: 	// サーキットのHeader
    	case CDL_TYPE_TAG_HEADER:		// タグのHeader
    	case CDL_TYPE_COMMENT_HEADER:	// コメントのHeader
    		view = setHeaderView(view, position);
    		break;
    	case CDL_TYPE_MACHINE_FOOTER:	// マシンのFooter
    	case CDL_TYPE_EVENT_FOOTER:	// イベントのFooter
    	case CDL_TYPE_CIRCUIT_FOOTER: 	// サーキットのFooter
    	case CDL_TYPE_TAG_FOOTER:		// タグのFooter
    	case CDL_TYPE_COMMENT_FOOTER:	// コメントのFooter
    		view = setFooterView(view, position);
    		break;
    	case CDL_TYPE_MACHINE_LIST:	// マシンの一覧
    		view = setMachineListView(view, position);
    		break;
    	case CDL_TYPE_EVENT_LIST:		// イベントの一覧
    		view = setEventListView(view, position);
    		break;
    	case CDL_TYPE_CIRCUIT_LIST: 	// サーキットの一覧
    		view = setCircuitListView(view, position);
    		break;
    	case CDL_TYPE_TAG_LIST:		// タグの一覧
    		view = setTagListView(view, position);
    		break;
    	case CDL_TYPE_COMMENT_POST:	// コメントの投稿
    		view = setCommentPostView(view, position);
       		break;
    	case CDL_TYPE_COMMENT_ITEMS:	// コメントの本体
    		view = setCommentView(view, position);
    		break;
    	case CDL_TYPE_COMMENT_LOADING:	// コメントのLoading
    		view = setCommentLoading(view, position);
    		break;
    	}	
		
		return view;
	}

	// 編集項目のView作成
	public View setEditView(View view, int position) {
       	// 必要があれば、viewの生成
     	if (view == null) {
     		// Only inflated when nothing is recycled; bucket 0 ensures a recycled view here is a
     		// CDLDetailEditLayout, so the cast below holds.
     		view = layoutInflater_.inflate(R.layout.detail_edit, null);
       	}
    	CDLDetailEditLayout layout = (CDLDetailEditLayout)view;	    
    	layout.makeView();
    	// The listener is set on every draw, after makeView, so recycled and new views both report
    	// back here.
    	layout.setListener(this);
       
    	return view;
	}
	
	// 写真1枚のView作成
	public View setPhotoView(View view, int position) {
	   	// 各要素の設定
    	if (m_diary.selectPhotoIndex < m_diary.images.size()) {
    		m_layoutImage.setImage(m_diary.images.get(m_diary.selectPhotoIndex));
    	}
    	m_layoutImage.setName(m_diary.name);
    	m_layoutImage.setCool(m_diary.cool);
   	    m_layoutImage.makeView();
   	    m_layoutImage.setMoodIcon(m_diary.mood);
    	
    	// convertView is ignored and the shared instance is returned, so all state set above lives
    	// on that one view.
    	return m_layoutImage;
	}
	
	// 写真一覧・ステータスのView作成
	public View setPhotosAndStatusView(View view, int position) {
		// 各要素の設定
	    m_layoutImagesAndStatus.setName(m_diary.racer.name);
    	// Filled from the diary's owner (racer) and counters on every draw, then makeView applies
    	// them; setImages receives the diary's list for the thumbnails.
    	m_layoutImagesAndStatus.setView(m_diary.viewcount);
    	m_layoutImagesAndStatus.setCool(m_diary.coolcount);
    	m_layoutImagesAndStatus.setIcon(m_diary.racer.imageIcon);
    	m_layoutImagesAndStatus.setImages(m_diary.images);
    	m_layoutImagesAndStatus.makeView();
    	    	    	    	
    	// As with the large photo, the same instance is returned for every draw of this row type.
    	return m_layoutImagesAndStatus;
	}
	 
	// テキストのView作成
	public View setTextView(View view, int position) {
       	// 必要があれば、viewの生成
     	if (view == null) {
     		view = layoutInflater_.inflate(R.layout.detail_text, null);
       	}
    	// dataの設定
    	CDLDetailTextLayout layout = (CDLDetailTextLayout)view;
    	// The author's premium flag goes with the description; the date and listener are set
    	// before makeView applies everything.
    	layout.setText(m_diary.description, m_diary.racer.premium);
    	layout.setDate(m_diary.dateregist);
    	layout.setListener(this);
    	layout.makeView();
    	
    	return view;
	}
	
	// マシン一覧のView作成
	public View setMachineListView(View view, int position) {
       	// 必要があれば、viewの生成
     	if (view == null) {
     		view = layoutInflater_.inflate(R.layout.common_grid3, null);
       	}
       	// For grid rows ln is the row number, not an item index: each row shows items ln*3, ln*3+1
       	// and ln*3+2 of the diary's machines.
       	CDLTypeAdapterData self = (CDLTypeAdapterData)getItem(position);
     	
       	// dataの設定
    	CDLCommonGrid3Layout layout = (CDLCommonGrid3Layout)view;
    	
    	// 1つ目
    	final int index1 = self.ln * 3;
		// With 7 machines and ln = 2 the indices are 6, 7 and 8; only cell 1 is filled. Each
		// machine shown must have at least one image, since the first is taken without a check.
		if (index1 < m_diary.machines.size()) {
			layout.setImage1(m_diary.machines.get(index1).images.get(0));
	    	// The final index is captured by the listener, so a tap reports the position in
	    	// m_diary.machines, not the list position.
	    	layout.setImage1ClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onMachine(index1);
				}
	    	});
		} else {
			// Clearing both image and listener is needed because a recycled grid may still hold
			// another row's image and click target.
			layout.setImage1(null);
			layout.setImage1ClickListener(null);
		}
    	
    	// 2つ目
    	final int index2 = self.ln * 3 + 1;
		if (index2 < m_diary.machines.size()) {
			layout.setImage2(m_diary.machines.get(index2).images.get(0));
			layout.setImage2ClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onMachine(index2);
				}
	    	});
		} else {
			layout.setImage2(null);
			layout.setImage2ClickListener(null);
		}
    	
    	// 3つ目
    	final int index3 = self.ln * 3 + 2;
		if (index3 < m_diary.machines.size()) {
			layout.setImage3(m_diary.machines.get(index3).images.get(0));
	    	layout.setImage3ClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onMachine(index3);
				}
	    	});
		} else {
			layout.setImage3(null);
			layout.setImage3ClickListener(null);
		}
    	
    	// Called after all three cells are set so the layout applies them together.
    	layout.makeView();
    	
    	return view;
	}
	
	// マシンがクリックされたとき
	public void onMachine(int index){
		// リスナに通知
		if (m_listener != null) {
			m_listener.diaryDetailAdapter_onMachine(this, index);
		}
	}
	
	// サーキット一覧のView作成
	public View setCircuitListView(View view, int position) {
       	// 必要があれば、viewの生成
     	if (view == null) {
     		view = layoutInflater_.inflate(R.layout.common_grid3, null);
       	}
       	// Same three-per-row scheme as the machine grid, over m_diary.circuits.
       	CDLTypeAdapterData self = (CDLTypeAdapterData)getItem(position);
     	
       	// dataの設定
    	CDLCommonGrid3Layout layout = (CDLCommonGrid3Layout)view;

       	// 1つ目
		final int index1 = self.ln * 3;
 		// Each circuit shown needs at least one image, because images.get(0) is read unchecked.
 		if (index1 < m_diary.circuits.size()) {
 			layout.setImage1(m_diary.circuits.get(index1).images.get(0));
 			layout.setImage1ClickListener(new View.OnClickListener() {
 				@Override
 				public void onClick(View v) {
 					onCircuit(index1);
 				}
     		});
 		} else {
 			// Empty cells are cleared so a recycled grid does not keep a stale image or a listener
 			// pointing at another section.
 			layout.setImage1(null);
 			layout.setImage1ClickListener(null);
 		}

       	// 2つ目
		final int index2 = self.ln * 3 + 1;
 		if (index2 < m_diary.circuits.size()) {
 			layout.setImage2(m_diary.circuits.get(index2).images.get(0));
 			layout.setImage2ClickListener(new View.OnClickListener() {
 				@Override
 				public void onClick(View v) {
 					onCircuit(index2);
 				}
     		});
 		} else {
 			layout.setImage2(null);
 			layout.setImage2ClickListener(null);
 		}

       	// 3つ目
		final int index3 = self.ln * 3 + 2;
 		if (index3 < m_diary.circuits.size()) {
 			layout.setImage3(m_diary.circuits.get(index3).images.get(0));
 			layout.setImage3ClickListener(new View.OnClickListener() {
 				@Override
 				public void onClick(View v) {
 					onCircuit(index3);
 				}
     		});
 		} else {
 			layout.setImage3(null);
 			layout.setImage3ClickListener(null);
 		}
    	
    	layout.makeView();
    	
    	return view;
	}

	// サーキットがクリックされたとき
	public void onCircuit(int index){
		// リスナに通知
		if (m_listener != null) {
			m_listener.diaryDetailAdapter_onCircuit(this, index);
		}
	}
	
	// イベント一覧のView作成
	public View setEventListView(View view, int position) {
       	// 必要があれば、viewの生成
     	if (view == null) {
     		view = layoutInflater_.inflate(R.layout.common_grid3, null);
       	}
       	// Same three-per-row scheme again, over m_diary.events; ln = 0 covers events 0, 1 and 2.
       	CDLTypeAdapterData self = (CDLTypeAdapterData)getItem(position);
     	
       	// dataの設定
    	CDLCommonGrid3Layout layout = (CDLCommonGrid3Layout)view;

       	// 1つ目
		final int index1 = self.ln * 3;
 		// Each event shown needs at least one image for the same reason as machines and circuits.
 		if (index1 < m_diary.events.size()) {
 			layout.setImage1(m_diary.events.get(index1).images.get(0));
 			layout.setImage1ClickListener(new View.OnClickListener() {
 				@Override
 				public void onClick(View v) {
 					onEvent(index1);
 				}
     		});
 		} else {
 			// Cleared cells matter most on the last row, where events.size() is not a multiple of
 			// three.
 			layout.setImage1(null);
 			layout.setImage1ClickListener(null);
 		}

       	// 2つ目
		final int index2 = self.ln * 3 + 1;
 		if (index2 < m_diary.events.size()) {
 			layout.setImage2(m_diary.events.get(index2).images.get(0));
 			layout.setImage2ClickListener(new View.OnClickListener() {
 				@Override
 				public void onClick(View v) {
 					onEvent(index2);
 				}
     		});
 		} else {
 			layout.setImage2(null);
 			layout.setImage2ClickListener(null);
 		}

       	// 3つ目
		final int index3 = self.ln * 3 + 2;
 		if (index3 < m_diary.events.size()) {
 			layout.setImage3(m_diary.events.get(index3).images.get(0));
 			layout.setImage3ClickListener(new View.OnClickListener() {
 				@Override
 				public void onClick(View v) {
 					onEvent(index3);
 				}
     		});
 		} else {
 			layout.setImage3(null);
 			layout.setImage3ClickListener(null);
 		}
    	
    	layout.makeView();
    	
    	return view;
	}
	
	// イベントがクリックされたとき
	public void onEvent(int index){
		// リスナに通知
		if (m_listener != null) {
			m_listener.diaryDetailAdapter_onEvent(this, index);
		}
	}
	
	// ヘッダーのView作成
	public View setHeaderView(View view, int position) {
       	// 必要があれば、viewの生成
     	if (view == null) {
     		view = layoutInflater_.inflate(R.layout.common_header, null);
       	}
       	// The row type is read again here to choose which section's header image to show.
       	CDLTypeAdapterData self = (CDLTypeAdapterData)getItem(position);
      	CDLCommonHeaderLayout layout = (CDLCommonHeaderLayout)view;
     	
    	// Every header type sets its own image, so a header recycled from another section is fully
    	// overwritten.
    	switch (self.type) {
    	case CDL_TYPE_MACHINE_HEADER:		// マシン
    		layout.setImageWithResId(R.drawable.detail_machines);
    		break;
    	case CDL_TYPE_EVENT_HEADER:		// イベント
    		layout.setImageWithResId(R.drawable.detail_event);
    		break;
    	case CDL_TYPE_CIRCUIT_HEADER:	// サーキット
    		layout.setImageWithResId(R.drawable.detail_circuit);
    		break;
    	case CDL_TYPE_TAG_HEADER:		// タグ
    		layout.setImageWithResId(R.drawable.detail_tag);	    		
    		break;
    	case CDL_TYPE_COMMENT_HEADER:		// コメント
    		layout.setImageWithResId(R.drawable.detail_comment);	    		
    		break;
    	}
    	layout.makeView();
    	
    	return view;
	}
	
	// フッター（０件のとき）のView作成
	public View setFooterView(View view, int position) {
       	// View生成
     	if (view == null) {
       		view = layoutInflater_.inflate(R.layout.common_section_footer, null);
       	}
       	// As with headers, the row type picks the section's image, here the "_none" drawable
       	// variants.
       	CDLTypeAdapterData self = (CDLTypeAdapterData)getItem(position);
      	CDLCommonSectionFooterLayout layout = (CDLCommonSectionFooterLayout)view;
     	
    	// Each footer type replaces the image, so recycling between sections shows the right one.
    	switch (self.type) {
    	case CDL_TYPE_MACHINE_FOOTER:		// マシン
    		layout.setImageWithResId(R.drawable.detail_machines_none);
    		break;
    	case CDL_TYPE_EVENT_FOOTER:		// イベント
    		layout.setImageWithResId(R.drawable.detail_event_none);
    		break;
    	case CDL_TYPE_CIRCUIT_FOOTER:	// サーキット
    		layout.setImageWithResId(R.drawable.detail_circuit_none);
    		break;
    	case CDL_TYPE_TAG_FOOTER:		// タグ
    		layout.setImageWithResId(R.drawable.detail_tag_none);	    		
    		break;
    	case CDL_TYPE_COMMENT_FOOTER:		// コメント
    		layout.setImageWithResId(R.drawable.detail_comment_none);	    		
    		break;
    	}
    	layout.makeView();    	    	
    	
    	return view;
	}
	
	// タグ一覧のView作成
	public View setTagListView(View view, int position) {
       	// 必要があれば、viewの生成
     	if (view == null) {
     		view = layoutInflater_.inflate(R.layout.tag_list, null);
       	}
       	// Bucket 7 is used only by this row, so a recycled view here is always a tag list.
       	CDLTagListLayout layout = (CDLTagListLayout)view;
       	// dataの設定
       	if (m_diary.tags != null) {
       		layout.setTagList(m_diary.tags, false);
       	}
       	// Unlike most builders no makeView call follows here, only the listener is set.
       	layout.setListener(this);

    	return view;
	}
	
	// タグが選択されたとき
	@Override
	public void tagList_onTag(View v, int index) {
		if (m_listener != null) {
			m_listener.diaryDetailAdapter_onTag(this, index);			
		}
	}
	@Override
	public void tagList_onTagDelete(View v, int index) {
		
	}
	
	// コメントの投稿のView生成
	public View setCommentPostView(View view, int position) {
       	// 必要があれば、viewの生成
	 	if (view == null) {
	 		view = layoutInflater_.inflate(R.layout.common_comment_post, null);
	   	}
	  	// The post image is fixed, so a recycled view gets the same drawable again before
	  	// makeView.
	  	CDLCommonCommentPostLayout layout = (CDLCommonCommentPostLayout)view;
	  	layout.setImageWithResId(R.drawable.detail_comment_post1);
	  	layout.setListener(this);
	  	layout.makeView();    	    	
	  	
		return view;
	}
	// コメントの投稿ボタン
	@Override
	public void commonCommentPost_OnButton(View v) {
		if (m_listener != null) {
			m_listener.diaryDetailAdapter_onCommentPost(this);
		}
	}
	
	
	// コメントのView生成
	public View setCommentView(View view, int position) {
       	// 必要があれば、viewの生成
	 	if (view == null) {
	 		view = layoutInflater_.inflate(R.layout.status_cell, null);
	   	}
	 	CDLStatusCellLayout layout = (CDLStatusCellLayout)view;
	 	// For comment rows ln is an index into m_diary.comments, not a grid row, and must be below
	 	// its size or get throws.
	 	CDLTypeAdapterData self = (CDLTypeAdapterData)getItem(position);
	 	
	    final CDLCommentDiary data = m_diary.comments.get(self.ln);
	    // Copied into a final local so the click listeners below can capture it.
	    final int index = self.ln;
	    
	    // データの設定
		layout.setIcon(data.racer.imageIcon);
		layout.setText(data.text, data.racer.premium);
		layout.setName(data.racer.name);
		layout.setDate(data.date);
		layout.setOnIconListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onIcon(index);
		    }
		});
    	layout.makeView();
    	// The translate listener is attached after makeView, which this layout needs to have built
    	// the view first.
    	layout.setTranslate(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTranslateComment(index);
		    }
		});	    		    	

    	return view;
	}
	/**
	 * Index is the comment's position in m_diary.comments, as captured in setCommentView.
	 */
	protected void onIcon(int index) {
		if (m_listener != null) {
			m_listener.diaryDetailAdapter_onCommentIcon(this, index);
		}
	}
	
	/**
	 * Same comment index as onIcon, for the comment's translate button.
	 */
	protected void onTranslateComment(int index) {
		if (m_listener != null) {
			m_listener.diaryDetailAdapter_onTranslateComment(this, index);
		}
	}
	
	// コメントのLoading View生成
	public View setCommentLoading(View view, int position) {	
       	// 必要があれば、viewの生成
	 	if (view == null) {
	 		// The loading row carries no data, so a recycled one is returned untouched.
	 		view = layoutInflater_.inflate(R.layout.common_loading, null);
	   	}
		return view;
	}
	// イベント（クリック）
	// 写真選択
	@Override
	public void detailImagesAndStatus_onClickPhoto(View v, int index) {
		// Saving the choice in the diary lets later setPhotoView calls show it; the shared
		// large-photo view is updated right away without notifying the adapter. The index must be
		// within images or get throws.
		m_diary.selectPhotoIndex = index;
    	m_layoutImage.setImage(m_diary.images.get(m_diary.selectPhotoIndex));
	}
	
	// レーサーアイコン、名前選択
	@Override
	public void detailImagesAndStatus_onRacer(View v) {
		
		// Carries no index; the listener reads the owner from its own copy of the diary.
		if (m_listener != null) {
			m_listener.diaryDetailAdapter_onRacer(this);
		}
	}
	
	// クールボタン選択
	@Override
	public void detailImagesAndStatus_onCoolNum(View v) {
		// Forwarded without data, like the other status taps.
		if (m_listener != null) {
			m_listener.diaryDetailAdapter_onCoolNum(this);
		}
	}
	
	// 保存ボタン選択
	@Override
	public void onDetailSave() {
		// This and the next three handlers come from the edit row's buttons and only forward to
		// m_listener.
		if (m_listener != null) {
			m_listener.diaryDetailAdapter_onDiarySave(this);
		}
	}
	
	// 画像ボタン選択
	@Override
	public void onDetailImage() {
		if (m_listener != null) {
			m_listener.diaryDetailAdapter_onDiaryImage(this);
		}
	}
	
	// 編集ボタン選択
	@Override
	public void onEdit() {
		if (m_listener != null) {
			m_listener.diaryDetailAdapter_onEditDiary(this);
		}
	}
	
	// 削除ボタン選択
	@Override
	public void onDelete() {
		if (m_listener != null) {
			m_listener.diaryDetailAdapter_onDeleteDiary(this);
		}
	}
	
	// テキストの「翻訳」ボタンを選択
	@Override
	public void detailText_onClickTranslate(View v) {
		// Translate and share for the diary text carry no index, unlike the comment translate
		// callback.
		if (m_listener != null) {
			m_listener.diaryDetailAdapter_onTranslateText(this);
		}
	}
	
	// テキストの「共有」ボタンを選択
	@Override
	public void detailText_onClickShare(View v) {
		if (m_listener != null) {
			m_listener.diaryDetailAdapter_onShare(this);
		}
	}	
	
	// リスナのIFを設定
	public interface CDLDiaryDetailAdapterListener {
		// レーサーを選択
		public void diaryDetailAdapter_onRacer(ArrayAdapter a);
		// CoolNumを選択
		public void diaryDetailAdapter_onCoolNum(ArrayAdapter a);
		// 写真を選択
		public void diaryDetailAdapter_onDiaryImage(ArrayAdapter a);
		// 保存ボタンを選択
		public void diaryDetailAdapter_onDiarySave(ArrayAdapter a);
		// 編集ボタンを選択
		public void diaryDetailAdapter_onEditDiary(ArrayAdapter a);
		// 削除ボタンを選択
		public void diaryDetailAdapter_onDeleteDiary(ArrayAdapter a);
		// マシンを選択
		public void diaryDetailAdapter_onMachine(ArrayAdapter a, int index);
		// イベントを選択
		public void diaryDetailAdapter_onEvent(ArrayAdapter a, int index);
		// サーキットを選択
		public void diaryDetailAdapter_onCircuit(ArrayAdapter a, int index);
		// タグを選択
		public void diaryDetailAdapter_onTag(ArrayAdapter a, int index);
		// コメントの投稿を選択
		public void diaryDetailAdapter_onCommentPost(ArrayAdapter a);
		// コメントのアイコンを選択
		public void diaryDetailAdapter_onCommentIcon(ArrayAdapter a, int index);
		// テキストの「翻訳」ボタンを選択
		public void diaryDetailAdapter_onTranslateText(ArrayAdapter a);
		// コメントの「翻訳」ボタンを選択
		public void diaryDetailAdapter_onTranslateComment(ArrayAdapter a, int index);
		// テキストの「共有」ボタンを選択
		public void diaryDetailAdapter_onShare(ArrayAdapter a);
	}

}
