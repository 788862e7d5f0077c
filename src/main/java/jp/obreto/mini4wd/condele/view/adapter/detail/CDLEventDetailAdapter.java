/*
 * Builds each row of an event detail list from one shared event, its diaries and the viewing
 * racer's id, and passes row-layout clicks on to a single outer listener. getView reads the type
 * field of each CDLTypeAdapterData row and hands off to one set...View method, which inflates a
 * layout or reuses the recycled one, fills it from m_event or m_diaries, and calls makeView. The
 * adapter registers itself as the listener of each row layout, so clicks come back into its
 * callback methods, which forward them to m_listener with this adapter as the source. setEvent
 * must run before the list is drawn, and the diary and racer setters before the rows that read
 * them.
 */
package jp.obreto.mini4wd.condele.view.adapter.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.comment.CDLCommentEvent;
import jp.obreto.mini4wd.condele.model.diary.CDLDiary;
import jp.obreto.mini4wd.condele.model.event.CDLEvent;
import jp.obreto.mini4wd.condele.model.item.CDLItem;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonCommentPostLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonGrid3Layout;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonHeaderLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonMoreNonspaceLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonSectionFooterLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLDetailEditLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLDetailImageLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLDetailImagesAndStatusLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLDetailTextLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLEventDetailButtonLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLEventDetailDateLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLEventDetailEntryMachineLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLEventDetailPlaceLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLStatusCellLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLTagListLayout;

/**
 * Every list item must be a CDLTypeAdapterData: its type picks the layout, and for diary and
 * comment rows its ln field picks which diaries or which comment the row shows.
 */
public class CDLEventDetailAdapter extends ArrayAdapter<CDLAdapterData>
		implements CDLDetailImagesAndStatusLayout.CDLDetailImagesAndStatusLayoutListener,
		CDLDetailImageLayout.CDLDetailImageLayoutListener, CDLDetailEditLayout.CDLDetailEditLayoutListener,
		CDLDetailTextLayout.CDLDetailTextLayoutListener, CDLEventDetailEntryMachineLayout.CDLEventDetailEntryMachineLayoutListener,
		CDLEventDetailButtonLayout.CDLEventDetailButtonLayoutListener, CDLTagListLayout.CDLTagListLayoutListener,
		CDLCommonCommentPostLayout.CDLCommonCommentPostLayoutListener {
	
	// 内容詳細　レイアウトタイプ
	public static final int CDL_TYPE_EDIT = 0;
	public static final int CDL_TYPE_PHOTO = 1;
	public static final int CDL_TYPE_PHOTOS_AND_STATUS = 2;
	public static final int CDL_TYPE_DATE = 3;
	public static final int CDL_TYPE_PLACE = 4;
	public static final int CDL_TYPE_LIST = 5;
	public static final int CDL_TYPE_BUTTON = 6;
	public static final int CDL_TYPE_TEXT = 7;
	public static final int CDL_TYPE_DIARY_HEADER = 8;
	public static final int CDL_TYPE_DIARY_ITEM = 9;
	public static final int CDL_TYPE_DIARY_MORE = 10;
	public static final int CDL_TYPE_DIARY_FOOTER = 11;
	public static final int CDL_TYPE_COMMENT_HEADER = 12;	
	public static final int CDL_TYPE_COMMENT_POST = 13;
	public static final int CDL_TYPE_COMMENT_ITEMS = 14;
	public static final int CDL_TYPE_COMMENT_LOADING = 15;	
	public static final int CDL_TYPE_COMMENT_FOOTER = 16;
	
	
	/**
	 * While this is null, every forwarded click is dropped without effect.
	 */
	private CDLEventDetailAdapterListener m_listener = null;
	
	private LayoutInflater layoutInflater_;
	/**
	 * The photo and photos-and-status layouts each exist once per adapter, so one instance serves
	 * every row of that type and the click on a thumbnail can update the large image directly.
	 */
	private CDLDetailImagesAndStatusLayout m_layoutImagesAndStatus;
	private CDLDetailImageLayout m_layoutImage;
	
	// イベントデータ
	private CDLEvent m_event = null;
	/**
	 * When null, each diary grid row shows three empty cells; otherwise diary i sits in row i / 3,
	 * cell i % 3.
	 */
	private ArrayList<CDLDiary> m_diaries = null;
	/**
	 * Passed unchanged to the entry machine layout; stays 0 until setRacerId is called.
	 */
	private int m_racerId = 0;
	
	private CDLEventDetailEntryMachineLayout m_layoutEntryMachine;
	
	/**
	 * Most row builders read m_event and its fields without a null check, so drawing the list
	 * before this is set throws a NullPointerException.
	 */
	public void setEvent(CDLEvent event) {
		m_event = event;
	}
	public void setListener(CDLEventDetailAdapterListener listener) {
		m_listener = listener;
	}
	public void setRacerId(int racerId) {
		m_racerId = racerId;
	}
	public void setDiaries(ArrayList<CDLDiary> diaries) {
		m_diaries = diaries;
	}
	
	// タイプ数
	@Override
	public int getViewTypeCount() {
		// Android reuses a view only for items with the same view type, and getItemViewType must
		// return values from 0 to this count minus one; the mapping below uses exactly 0 to 14.
		return 15;
	}
	
	// タイプ設定
	@Override
	public int getItemViewType(int position) {
		
		// The cast throws ClassCastException for any item that is not a CDLTypeAdapterData.
		int type = ((CDLTypeAdapterData)this.getItem(position)).type;
		int nType = 0;
		switch (type) {
		case CDL_TYPE_EDIT:
			nType = 0;
			break;
		case CDL_TYPE_PHOTO:
			nType = 1;
			break;
		case CDL_TYPE_PHOTOS_AND_STATUS:
			nType = 2;
			break;
		case CDL_TYPE_DATE:
			nType = 3;
			break;
		case CDL_TYPE_PLACE:
			nType = 4;
			break;
		case CDL_TYPE_LIST:
			nType = 5;
			break;
		case CDL_TYPE_BUTTON:
			nType = 6;
			break;
		case CDL_TYPE_TEXT:
			nType = 7;
			break;
		// Diary and comment headers share view type 8 because both inflate common_header, so a
		// recycled header from one section can serve the other; setHeaderView then swaps the
		// image.
		case CDL_TYPE_DIARY_HEADER:
		case CDL_TYPE_COMMENT_HEADER:
			nType = 8;
			break;
		case CDL_TYPE_DIARY_ITEM:
			nType = 10;
			break;
		case CDL_TYPE_DIARY_MORE:
			nType = 11;
			break;
		// Footers share view type 9 for the same reason, since both use common_section_footer.
		case CDL_TYPE_DIARY_FOOTER:
		case CDL_TYPE_COMMENT_FOOTER:
			nType = 9;
			break;
		case CDL_TYPE_COMMENT_POST:
			nType = 12;
			break;	
		case CDL_TYPE_COMMENT_ITEMS:
			nType = 13;
			break;
		case CDL_TYPE_COMMENT_LOADING:
			nType = 14;
			break;
		}
		// A type not matched above keeps view type 0, the edit layout's slot.
		return nType;
	}	
	
	public CDLEventDetailAdapter(Context context, int textViewId,
			List<CDLAdapterData> objects) {
		super(context, textViewId, objects);
		
		// The inflater from the given context builds every row layout in this adapter.
		layoutInflater_ = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Built once here, not in getView, so the selected-photo callback can reach the same
		// instance that the list shows.
		m_layoutImage = (CDLDetailImageLayout) layoutInflater_
				.inflate(R.layout.detail_image, null);
		m_layoutImage.setListener(this);
		
		m_layoutImagesAndStatus = (CDLDetailImagesAndStatusLayout) layoutInflater_
				.inflate(R.layout.detail_images_status,
						null);
		m_layoutImagesAndStatus.setListener(this);		
	}
	
	// セルの取得
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		// Picks the builder by the item's own type, not by view type, so header and footer rows
		// that share a view type still reach one method that tells them apart.
		CDLTypeAdapterData data = (CDLTypeAdapterData) this.getItem(position);
		
		switch (data.type) {
		case CDL_TYPE_EDIT:
			view = setEditView(view, position);
			break;
		case CDL_TYPE_PHOTO:
			view = setPhotoView(view, position);
			break;
		case CDL_TYPE_PHOTOS_AND_STATUS:
			view = setPhotosAndStatusView(view, position);
			break;
		case CDL_TYPE_TEXT:
			view = setTextView(view, position);
			break;
		case CDL_TYPE_DATE:
			view = setEventDate(view, position);
			break;
		case CDL_TYPE_PLACE:
			view = setEventPlace(view, position);
			break;
		case CDL_TYPE_LIST:
			view = setEventList(view, position);
			break;
		case CDL_TYPE_BUTTON:
			view = setEventEntryButton(view, position);
			break;
		case CDL_TYPE_DIARY_HEADER:
		case CDL_TYPE_COMMENT_HEADER:
			view = setHeaderView(view, position);
			break;
		case CDL_TYPE_DIARY_ITEM:
			view = setDiaryItemView(view, position);
			break;
		case CDL_TYPE_DIARY_MORE:
			view = setDiaryMoreView(view, position);
			break;
		case CDL_TYPE_DIARY_FOOTER:
		case CDL_TYPE_COMMENT_FOOTER:
			view = setFooterView(view, position);
			break;
		case CDL_TYPE_COMMENT_POST:
			view = setCommentPostView(view, position);
			break;
		case CDL_TYPE_COMMENT_ITEMS:
			view = setCommentView(view, position);
			break;
		case CDL_TYPE_COMMENT_LOADING:
			view = setCommentLoading(view, position);
			break;			
		}
		
		return view;
	}
	
	public View setEditView(View view, int position) {
		// A recycled view is safe to cast because getItemViewType only hands back views of this
		// same view type.
		if (view == null) {
	    	view = layoutInflater_.inflate(R.layout.detail_edit, null);
		}
		
		CDLDetailEditLayout layout = (CDLDetailEditLayout) view;
		layout.makeView();
		layout.setListener(this);	
		
		return view;
	}
	
	public View setPhotoView(View view, int position) {
		// The image is set only when the selected index is inside the list; for example, with 3
		// images and selectPhotoIndex 3 the layout keeps whatever image it had.
		if (m_event.selectPhotoIndex < m_event.images.size()) {
			m_layoutImage.setImage(m_event.images.get(m_event.selectPhotoIndex));
		}

		m_layoutImage.setName(m_event.name);
		m_layoutImage.setCool(m_event.cool);
		
		m_layoutImage.makeView();
		
		// The recycled view passed in is ignored; the shared instance is refreshed and returned
		// each time.
		return m_layoutImage;
	}
	
	public View setPhotosAndStatusView(View view, int position) {

		// Reads m_event.racer, so the event must carry a racer before this row is drawn.
		m_layoutImagesAndStatus.setName(m_event.racer.name);
		m_layoutImagesAndStatus.setView(m_event.viewcount);
		m_layoutImagesAndStatus.setCool(m_event.coolcount);
		m_layoutImagesAndStatus.setIcon(m_event.racer.imageIcon);
		m_layoutImagesAndStatus.setImages(m_event.images);
		
		m_layoutImagesAndStatus.makeView();
		
		return m_layoutImagesAndStatus;
	}
	
	public View setTextView(View view, int position) {
		if (view == null) {
	    	view = layoutInflater_.inflate(R.layout.detail_text, null);
		}
		
		CDLDetailTextLayout layout = (CDLDetailTextLayout) view;
		// The racer's premium flag is passed with the description so the layout can render the
		// text according to it.
		layout.setText(m_event.description, m_event.racer.premium);
		layout.setDate(m_event.dateregist);
		layout.setListener(this);
		layout.makeView();	
		
		return view;
	}
	
	// 日付設定
	public View setEventDate(View view, int position) {
		if (view == null) {
	    	view = layoutInflater_.inflate(R.layout.event_detail_date, null);
		}
		
		CDLEventDetailDateLayout layout = (CDLEventDetailDateLayout) view;
		layout.setDate(m_event);
		layout.makeView();	
		
		return view;
	}
	// 会場設定
	public View setEventPlace(View view, int position) {
		if (view == null) {
	    	view = layoutInflater_.inflate(R.layout.event_detail_place, null);
		}
		
		CDLEventDetailPlaceLayout layout = (CDLEventDetailPlaceLayout) view;
		layout.setPlace(m_event);
		layout.makeView();	
		
		return view;
	}
	
	// エントリーマシンリスト設定
	public View setEventList(View view, int position) {
		if (view == null) {
	    	view = layoutInflater_.inflate(R.layout.event_detail_entrymachine, null);
		}
		
		CDLEventDetailEntryMachineLayout layout = (CDLEventDetailEntryMachineLayout) view;
		// The layout reads the whole event to show its entry machines; the racer id set through
		// setRacerId goes in alongside it.
		layout.setEntryMachine(m_event);
		layout.setRacerId(m_racerId);
		layout.setListener(this);
		layout.makeView();	
		
		return view;
	}	
	
	// エントリーボタン設定
	public View setEventEntryButton(View view, int position) {
		if (view == null) {
	    	view = layoutInflater_.inflate(R.layout.event_detail_button, null);
		}
		
		CDLEventDetailButtonLayout layout = (CDLEventDetailButtonLayout) view;
		layout.setListener(this);
		layout.makeView();	
		
		return view;
	}
	
	// ヘッダー
	public View setHeaderView(View view, int position) {
		if (view == null) {
	    	view = layoutInflater_.inflate(R.layout.common_header, null);
		}
		
		CDLTypeAdapterData data = (CDLTypeAdapterData) this.getItem(position);
		
		CDLCommonHeaderLayout layout = (CDLCommonHeaderLayout) view;
		// The image is set on every call, so a header recycled from the other section shows the
		// right image.
		switch (data.type) {
		case CDL_TYPE_DIARY_HEADER:
			layout.setImageWithResId(R.drawable.detail_diary);
			break;
		case CDL_TYPE_COMMENT_HEADER:
			layout.setImageWithResId(R.drawable.detail_comment);
			break;
		}

		layout.makeView();
		
		return view;
	}	
	
	public View setFooterView(View view, int position) {
		if (view == null) {
	    	view = layoutInflater_.inflate(R.layout.common_section_footer, null);
		}
		
		CDLTypeAdapterData data = (CDLTypeAdapterData) this.getItem(position);
		
		// フッターサイン画像
		CDLCommonSectionFooterLayout layout = (CDLCommonSectionFooterLayout) view;
		// Like the header, the footer image is chosen on every bind so a recycled footer matches
		// its section.
		switch (data.type) {
		case CDL_TYPE_DIARY_FOOTER:
			layout.setImageWithResId(R.drawable.detail_diary_none);
			break;
		case CDL_TYPE_COMMENT_FOOTER:
			layout.setImageWithResId(R.drawable.detail_comment_none);
			break;
		}
		
		layout.makeView();
		
		return view;
	}	
	
	// 日記アイテム（1行3件）
	public View setDiaryItemView(View view, int position) {
		if (view == null) {
	    	view = layoutInflater_.inflate(R.layout.common_grid3, null);
		}
		
		CDLTypeAdapterData data = (CDLTypeAdapterData) this
				.getItem(position);
		
		CDLCommonGrid3Layout layout = (CDLCommonGrid3Layout) view;
		
		// With no diaries loaded, all three cells are cleared so a recycled row shows nothing.
		if (m_diaries == null) {
			layout.setItem(0, null, 0);
			layout.setItem(1, null, 0);
			layout.setItem(2, null, 0);
		} else {
		    // Row ln covers diaries ln*3 to ln*3+2; for ln = 2 and 7 diaries, index 6 is filled
		    // while 7 and 8 fall past the end and are cleared.
		    final int index1 = data.ln * 3;
		    if (index1 < m_diaries.size()) {
		    	CDLDiary item = m_diaries.get(index1);
		    	CDLItem gitem = new CDLItem();
		    	// Each diary is wrapped in a fresh CDLItem with the fixed type 6 before it goes to
		    	// the grid cell.
		    	gitem.type = 6;
		    	gitem.object = item;
		    	layout.setItem(0, gitem, index1);
		    	// The index is final so the anonymous listener can capture it, and the click
		    	// reports the diary's place in m_diaries, not the list position.
		    	layout.setImage1ClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onDiary(index1);
					}
				});
		    } else {
		    	// Clearing both the item and the click listener stops a recycled row from showing
		    	// or opening a diary from its previous use.
		    	layout.setItem(0, null, 0);
		    	layout.setImage1ClickListener(null);
		    }
		    
		    final int index2 = data.ln * 3 + 1;
		    if (index2 < m_diaries.size()) {
		    	CDLDiary item = m_diaries.get(index2);
		    	CDLItem gitem = new CDLItem();
		    	gitem.type = 6;
		    	gitem.object = item;
		    	layout.setItem(1, gitem, index2);
		    	layout.setImage2ClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onDiary(index2);
					}
				});
		    } else {
		    	layout.setItem(1, null, 0);
		    	layout.setImage2ClickListener(null);
		    }	
		    
		    final int index3 = data.ln * 3 + 2;
		    if (index3 < m_diaries.size()) {
		    	CDLDiary item = m_diaries.get(index3);
		    	CDLItem gitem = new CDLItem();
		    	gitem.type = 6;
		    	gitem.object = item;
		    	layout.setItem(2, gitem, index3);
		    	layout.setImage3ClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onDiary(index3);
					}
				});
		    } else {
		    	layout.setItem(2, null, 0);
		    	layout.setImage3ClickListener(null);
		    }			
		}
		
		layout.makeView();
		
		return view;
	}
	
	/**
	 * The index passed on is the position in m_diaries, as computed in setDiaryItemView.
	 */
	protected void onDiary(int index) {
		if (m_listener != null) {
			m_listener.eventDetailAdapter_onDiary(this, index);
		}
	}

	public View setDiaryMoreView(View view, int position) {
		if (view == null) {
	    	view = layoutInflater_.inflate(R.layout.common_more_nonspace, null);
		}

		CDLCommonMoreNonspaceLayout layout = (CDLCommonMoreNonspaceLayout) view;
		// The drawable is set on every bind, so a reused view always shows the diary "more" image.
		layout.changeResourceWithId(R.drawable.detail_diary_more);
		layout.makeView();
		
		return view;
	}
	
	public View setCommentPostView(View view, int position) {
		if (view == null) {
	    	view = layoutInflater_.inflate(R.layout.common_comment_post, null);
		}
		
		// The post image and the listener are set on every bind, so each comment post row reports
		// its button clicks back to this adapter.
		CDLCommonCommentPostLayout layout = (CDLCommonCommentPostLayout) view;
		layout.setImageWithResId(R.drawable.detail_comment_post1);
		layout.setListener(this);
		layout.makeView();
		
		return view;
	}	
	
	// コメント
	public View setCommentView(View view, int position) {
		if (view == null) {
	    	view = layoutInflater_.inflate(R.layout.status_cell, null);
		}
		
		CDLStatusCellLayout layout = (CDLStatusCellLayout) view;
		
		CDLTypeAdapterData data = (CDLTypeAdapterData) this.getItem(position);
		// For comment rows, ln is an index into m_event.comments, so ln must be below its size or
		// get throws IndexOutOfBoundsException.
		final CDLCommentEvent comment = m_event.comments.get(data.ln);
		final int index = data.ln;
		
		layout.setIcon(comment.racer.imageIcon);
		layout.setText(comment.text, comment.racer.premium);
		layout.setName(comment.racer.name);
		layout.setDate(comment.date);
		// The icon and translate clicks both report the comment's index in m_event.comments, not
		// the list position.
		layout.setOnIconListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onIcon(index);
			}
		});
		
		layout.makeView();		
		// The translate listener is attached after makeView has built the cell.
		layout.setTranslate(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onTranslateComment(index);
			}
		});
		
		return view;
	}
	
	public View setCommentLoading(View view, int position) {
		if (view == null) {
	    	// The loading row has no data to bind; only the first use inflates it, and a recycled
	    	// one is returned as is.
	    	view = layoutInflater_.inflate(R.layout.common_loading, null);
		}

		return view;
	}	

	@Override
	public void tagList_onTag(View v, int index) {
	}
	@Override
	public void tagList_onTagDelete(View v, int index) {
	}

	// プロフィールアイコン
	protected void onIcon(int index) {
		// The index passed on points into m_event.comments.
		if (m_listener != null) {
			m_listener.eventDetailAdapter_onCommentIcon(this, index);
		}
	}
	
	// コメント翻訳
	protected void onTranslateComment(int index) {
		if (m_listener != null) {
			m_listener.eventDetailAdapter_onTranslateComment(this, index);
		}
	}
	
	// 表示中写真選択
	@Override
	public void detailImagesAndStatus_onClickPhoto(View v, int index) {
		// Storing the selection on the event keeps it across later binds, since setPhotoView reads
		// selectPhotoIndex whenever the photo row is drawn again.
		m_event.selectPhotoIndex = index;
		// Updates the shared image layout at once, without waiting for the list to rebind the
		// photo row.
		m_layoutImage.setImage(m_event.images.get(m_event.selectPhotoIndex));
	}
	
	// 内容詳細レイアウトのユーザアイコンクリック
	@Override
	public void detailImagesAndStatus_onRacer(View v) {
		// The racer icon and the cool count in the images-and-status row are forwarded as separate
		// events without an index.
		if (m_listener != null) {
			m_listener.eventDetailAdapter_onRacer(this);
		}
	}
	
	@Override
	public void detailImagesAndStatus_onCoolNum(View v) {
		if (m_listener != null) {
			m_listener.eventDetailAdapter_onCoolNum(this);
		}
	}
	
	// 大会保存
	@Override
	public void onDetailSave() {
		// Save and image clicks come from the edit layout, which this adapter registers itself on
		// in setEditView.
		if (m_listener != null) {
			m_listener.eventDetailAdapter_onEventSave(this);
		}
	}
	// 大会画像
	@Override
	public void onDetailImage() {
		if (m_listener != null) {
			m_listener.eventDetailAdapter_onEventImage(this);
		}
	}
	
	// 大会エントリーボタン
	@Override
	public void detailEventEntry_onEntryButton(View v) {
		// Registered on the button layout in setEventEntryButton on every bind, so a recycled
		// button still reports here.
		if (m_listener != null) {
			m_listener.eventDetailAdapter_onEntryButton(this);
		}
	}
	
	// 大会エントリー一覧
	@Override
	public void detailEvent_onEntryList(View v) {
		// Raised by the entry machine layout registered in setEventList.
		if (m_listener != null) {
			m_listener.eventDetailAdapter_onEntryList(this);
		}
	}	
	
	// 大会テキスト翻訳
	@Override
	public void detailText_onClickTranslate(View v) {
		// Translate and share both come from the text layout set up in setTextView.
		if (m_listener != null) {
			m_listener.eventDetailAdapter_onTranslateText(this);
		}
	}
	
	// 大会シェア
	@Override
	public void detailText_onClickShare(View v) {
		if (m_listener != null) {
			m_listener.eventDetailAdapter_onShare(this);
		}
	}	
	
	// 大会コメント投稿
	@Override
	public void commonCommentPost_OnButton(View v) {
		// Raised by the comment post layout registered in setCommentPostView.
		if (m_listener != null) {
			m_listener.eventDetailAdapter_onCommentPost(this);
		}
	}
	
	// 大会編集
	@Override
	public void onEdit() {
		// Edit and delete, like save and image, are callbacks of the edit layout's listener
		// interface.
		if (m_listener != null) {
			m_listener.eventDetailAdapter_onEditEvent(this);
		}
	}
	
	// 大会削除
	@Override
	public void onDelete() {
		if (m_listener != null) {
			m_listener.eventDetailAdapter_onDeleteEvent(this);
		}
	}

	// インターフェース
	public static interface CDLEventDetailAdapterListener {
		/**
		 * Each callback receives the adapter that raised it; the index in onTranslateComment and
		 * onCommentIcon points into the event's comments, and in onDiary into the list given to
		 * setDiaries.
		 */
		public void eventDetailAdapter_onTranslateText(ArrayAdapter adapter);
		public void eventDetailAdapter_onShare(ArrayAdapter adapter);
		public void eventDetailAdapter_onTranslateComment(ArrayAdapter adapter, int index);
		public void eventDetailAdapter_onRacer(ArrayAdapter adapter);
		public void eventDetailAdapter_onCommentPost(ArrayAdapter adapter);
		public void eventDetailAdapter_onDiary(ArrayAdapter adapter, int index);
		public void eventDetailAdapter_onEditEvent(ArrayAdapter adapter);
		public void eventDetailAdapter_onDeleteEvent(ArrayAdapter adapter);
		
		public void eventDetailAdapter_onCoolNum(ArrayAdapter adapter);
		public void eventDetailAdapter_onCommentIcon(ArrayAdapter adapter, int index);
		public void eventDetailAdapter_onEventSave(ArrayAdapter adapter);
		public void eventDetailAdapter_onEventImage(ArrayAdapter adapter);
		public void eventDetailAdapter_onEntryButton(ArrayAdapter adapter);
		public void eventDetailAdapter_onEntryList(ArrayAdapter adapter);
	}
}
