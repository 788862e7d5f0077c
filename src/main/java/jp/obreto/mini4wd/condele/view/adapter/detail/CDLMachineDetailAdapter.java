/*
 * Builds the rows of a list that shows one machine's details: each item holds a type code and an
 * ln value. getItemViewType folds the 26 type codes into 12 recycling buckets, and getView sends
 * each row to a builder for its type. Each builder reuses or inflates a layout and fills it from
 * the machine, the diary list or the item itself. Taps reported by the child layouts come back
 * through the listener interfaces this class implements and are passed on to one
 * CDLMachineDetailAdapterListener, with the adapter as argument. Call setMachine before any
 * machine-backed row is drawn. The photo row and the images-and-status row are single shared views
 * made in the constructor.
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
import jp.obreto.mini4wd.condele.model.comment.CDLCommentMachine;
import jp.obreto.mini4wd.condele.model.diary.CDLDiary;
import jp.obreto.mini4wd.condele.model.event.CDLEvent;
import jp.obreto.mini4wd.condele.model.item.CDLItem;
import jp.obreto.mini4wd.condele.model.machine.CDLMachine;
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
import jp.obreto.mini4wd.condele.view.layout.CDLStatusCellLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLTagListLayout;

/**
 * Every item in the backing list must be a CDLTypeAdapterData, because each builder casts
 * getItem's result to that type to read its type and ln.
 */
public class CDLMachineDetailAdapter extends ArrayAdapter<CDLAdapterData>
	implements CDLDetailImagesAndStatusLayout.CDLDetailImagesAndStatusLayoutListener, CDLDetailImageLayout.CDLDetailImageLayoutListener,
	CDLDetailEditLayout.CDLDetailEditLayoutListener, CDLDetailTextLayout.CDLDetailTextLayoutListener, CDLTagListLayout.CDLTagListLayoutListener,
	CDLCommonCommentPostLayout.CDLCommonCommentPostLayoutListener {
	///////////////////////////////////////////////////////////////
	// interface
	public interface CDLMachineDetailAdapterListener {
		/**
		 * Each callback receives this adapter. Where an int is passed, it is the index the adapter
		 * computed: an index into parts, recommends, events, comments or the diary list, or the
		 * index the tag list layout reported.
		 */
		public void machineDetailAdapter_onEditMachine(ArrayAdapter adapter);
		public void machineDetailAdapter_onDeleteMachine(ArrayAdapter adapter);
		public void machineDetailAdapter_onMachineSave(ArrayAdapter adapter);
		public void machineDetailAdapter_onMachineImage(ArrayAdapter adapter);
		public void machineDetailAdapter_onCoolNum(ArrayAdapter adapter);
		public void machineDetailAdapter_onRacer(ArrayAdapter adapter);
		public void machineDetailAdapter_onTag(ArrayAdapter adapter, int ln);
		public void machineDetailAdapter_onShare(ArrayAdapter adapter);
		public void machineDetailAdapter_onTranslateText(ArrayAdapter adapter);
		public void machineDetailAdapter_onTranslateComment(ArrayAdapter adapter, int ln);
		public void machineDetailAdapter_onEvent(ArrayAdapter adapter, int ln);
		public void machineDetailAdapter_onPart(ArrayAdapter adapter, int ln);
		public void machineDetailAdapter_onDiary(ArrayAdapter adapter, int ln);
		public void machineDetailAdapter_onRecommendMachine(ArrayAdapter adapter, int ln);
		public void machineDetailAdapter_onCommentIcon(ArrayAdapter adapter, int ln);
		public void machineDetailAdapter_onCommentPost(ArrayAdapter adapter);
	}
	
	/**
	 * Row type codes stored in CDLTypeAdapterData.type. They are not the view-type buckets
	 * returned by getItemViewType; several codes share one bucket there.
	 */
	public static final int CDL_TYPE_EDIT				= 0;
	public static final int CDL_TYPE_PHOTO				= 1;
	public static final int CDL_TYPE_PHOTOS_AND_STATUS	= 2;
	public static final int CDL_TYPE_TEXT				= 3;
	public static final int CDL_TYPE_PARTS_HEADER		= 4;
	public static final int CDL_TYPE_PARTS_ITEM			= 5;
	public static final int CDL_TYPE_PARTS_FOOTER		= 6;
	public static final int CDL_TYPE_TAG_HEADER			= 7;
	public static final int CDL_TYPE_TAG_LIST			= 8;
	public static final int CDL_TYPE_TAG_FOOTER			= 9;
	public static final int CDL_TYPE_RECOMMEND_HEADER	= 10;
	public static final int CDL_TYPE_RECOMMEND_ITEM		= 11;
	public static final int CDL_TYPE_RECOMMEND_FOOTER	= 12;
	public static final int CDL_TYPE_EVENT_HEADER		= 13;
	public static final int CDL_TYPE_EVENT_ITEM			= 14;
	public static final int CDL_TYPE_EVENT_MORE			= 15;
	public static final int CDL_TYPE_EVENT_FOOTER		= 16;
	public static final int CDL_TYPE_DIARY_HEADER		= 17;
	public static final int CDL_TYPE_DIARY_ITEM			= 18;
	public static final int CDL_TYPE_DIARY_MORE			= 19;
	public static final int CDL_TYPE_DIARY_FOOTER		= 20;
	public static final int CDL_TYPE_COMMENT_HEADER		= 21;
	public static final int CDL_TYPE_COMMENT_POST		= 22;
	public static final int CDL_TYPE_COMMENT_ITEMS		= 23;
	public static final int CDL_TYPE_COMMENT_FOOTER		= 24;
	public static final int CDL_TYPE_COMMENT_ADDLOAD	= 25;
	
	/**
	 * While this is null, every forwarding method checks it and drops the tap silently.
	 */
	private CDLMachineDetailAdapterListener m_listener = null;
	private LayoutInflater layoutInflater_;
	/**
	 * One instance for the whole list. setPhotosAndStatusView ignores convertView and always
	 * returns this same object.
	 */
	private CDLDetailImagesAndStatusLayout m_layoutImagesAndStatus;
	/**
	 * Shared photo view. setPhotoView and detailImagesAndStatus_onClickPhoto both write to it, so
	 * a thumbnail tap changes the displayed photo without rebinding the row.
	 */
	private CDLDetailImageLayout m_layoutImage;
	/**
	 * Most builders dereference this, and its racer, images, parts, recommends, events and
	 * comments, without a null check.
	 */
	private CDLMachine m_machine = null;
	/**
	 * When null, diary grid rows are drawn with all three cells empty.
	 */
	private ArrayList<CDLDiary> m_diaries = null;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 * @param resource
	 * @param objects
	 */
	public CDLMachineDetailAdapter(Context context, int resource,
			List<CDLAdapterData> objects) {
		super(context, resource, objects);
		
		// This inflater is used only for the two shared layouts below. The other builders fetch
		// their own inflater from getContext.
		layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Inflated with a null parent and kept for the adapter's lifetime. Registering this
		// adapter as listener routes its save and image taps to onDetailSave and onDetailImage.
		m_layoutImage = (CDLDetailImageLayout)layoutInflater_.inflate(R.layout.detail_image, null);
		m_layoutImage.setListener(this);

		// Registering this adapter as listener routes photo, racer and cool-count taps through the
		// detailImagesAndStatus_ methods.
		m_layoutImagesAndStatus = (CDLDetailImagesAndStatusLayout)layoutInflater_.inflate(R.layout.detail_images_status, null);
		m_layoutImagesAndStatus.setListener(this);
	}

	/**
	 * マシンを設定
	 * 
	 * @param machine
	 */
	public void setMachine(CDLMachine machine) {
		// Only stores the reference. Rows already on screen keep their old content until the list
		// binds them again.
		m_machine = machine;
	}

	/**
	 * リスナーを設定
	 * 
	 * @param listener
	 */
	public void setListener(CDLMachineDetailAdapterListener listener) {
		// Replaces any earlier listener; passing null turns forwarding off.
		m_listener = listener;
	}
	
	/**
	 * ダイアリを設定
	 * 
	 * @param diaries
	 */
	public void setDiaries(ArrayList<CDLDiary> diaries) {
		// Only stores the reference; setDiaryGrid3View reads it on each bind.
		m_diaries = diaries;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct buckets getItemViewType can return, which is 0 through
		// 11. Android requires every returned view type to be below this count.
		return 12;
	}

	@Override
	public int getItemViewType(int position) {
		// The bucket decides which recycled views Android may pass back as convertView. Each
		// builder casts convertView to one layout class, so every code in a bucket must use the
		// same layout.
		CDLTypeAdapterData item = (CDLTypeAdapterData)getItem(position);

		// A code not listed below falls through to bucket 0, the edit bucket.
		int type = 0;
		switch(item.type) {
		case CDL_TYPE_EDIT:				type = 0;	break;
		case CDL_TYPE_PHOTO:			type = 1;	break;
		case CDL_TYPE_PHOTOS_AND_STATUS:type = 2;	break;
		case CDL_TYPE_TEXT:				type = 3;	break;
		// All six headers share bucket 4 and all footers share 5. A view recycled from, say, the
		// parts header can therefore come back for the event header, which is why setHeaderView
		// and setFooterView reset the image every time.
		case CDL_TYPE_PARTS_HEADER:		type = 4;	break;
		// Parts, recommend, event and diary grid rows all share bucket 6 because they all inflate
		// common_grid3. Bucket numbers do not follow the code order here: parts item is 6 while
		// parts footer is 5.
		case CDL_TYPE_PARTS_ITEM:		type = 6;	break;
		case CDL_TYPE_PARTS_FOOTER:		type = 5;	break;
		case CDL_TYPE_TAG_HEADER:		type = 4;	break;
		case CDL_TYPE_TAG_LIST:			type = 8;	break;
		case CDL_TYPE_TAG_FOOTER:		type = 5;	break;
		case CDL_TYPE_RECOMMEND_HEADER:	type = 4;	break;
		case CDL_TYPE_RECOMMEND_ITEM:	type = 6;	break;
		case CDL_TYPE_RECOMMEND_FOOTER:	type = 5;	break;
		case CDL_TYPE_EVENT_HEADER:		type = 4;	break;
		case CDL_TYPE_EVENT_ITEM:		type = 6;	break;
		// Event and diary "more" rows share bucket 7 because both use common_more_nonspace.
		case CDL_TYPE_EVENT_MORE:		type = 7;	break;
		case CDL_TYPE_EVENT_FOOTER:		type = 5;	break;
		case CDL_TYPE_DIARY_HEADER:		type = 4;	break;
		case CDL_TYPE_DIARY_ITEM:		type = 6;	break;
		case CDL_TYPE_DIARY_MORE:		type = 7;	break;
		case CDL_TYPE_DIARY_FOOTER:		type = 5;	break;
		case CDL_TYPE_COMMENT_HEADER:	type = 4;	break;
		// Comment post, comment cell and loading rows each have their own bucket, 9, 10 and 11,
		// since each uses a distinct layout.
		case CDL_TYPE_COMMENT_POST:		type = 9;	break;
		case CDL_TYPE_COMMENT_ITEMS:	type = 10;	break;
		case CDL_TYPE_COMMENT_FOOTER:	type = 5;	break;
		case CDL_TYPE_COMMENT_ADDLOAD:	type = 11;	break;
		}
		
		return type;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		CDLTypeAdapterData item = (CDLTypeAdapterData)getItem(position);

		// For a type code not handled by the switch, convertView is returned unchanged, and it may
		// be null.
		View view = convertView;
		switch(item.type) {
		case CDL_TYPE_EDIT:				view = setEditView(convertView, position);		break;
		case CDL_TYPE_PHOTO:			view = setPhotoView(convertView, position);		break;
		case CDL_TYPE_PHOTOS_AND_STATUS:view = setPhotosAndStatusView(convertView, position);	break;
		case CDL_TYPE_TEXT:				view = setTextView(convertView, position);		break;
		case CDL_TYPE_PARTS_HEADER:		view = setHeaderView(convertView, position);	break;
		case CDL_TYPE_PARTS_ITEM:		view = setPartGrid3View(convertView, position);	break;
		case CDL_TYPE_PARTS_FOOTER:		view = setFooterView(convertView, position);	break;
		case CDL_TYPE_TAG_HEADER:		view = setHeaderView(convertView, position);	break;
		case CDL_TYPE_TAG_LIST:			view = setTagListView(convertView, position);	break;
		case CDL_TYPE_TAG_FOOTER:		view = setFooterView(convertView, position);	break;
		case CDL_TYPE_RECOMMEND_HEADER:	view = setHeaderView(convertView, position);	break;
		case CDL_TYPE_RECOMMEND_ITEM:	view = setRecommendGrid3View(convertView, position); break;
		case CDL_TYPE_RECOMMEND_FOOTER:	view = setFooterView(convertView, position);	break;
		case CDL_TYPE_EVENT_HEADER:		view = setHeaderView(convertView, position);	break;
		case CDL_TYPE_EVENT_ITEM:		view = setEventGrid3View(convertView, position);	break;
		case CDL_TYPE_EVENT_MORE:		view = setEventMore(convertView);				break;
		case CDL_TYPE_EVENT_FOOTER:		view = setFooterView(convertView, position);	break;
		case CDL_TYPE_DIARY_HEADER:		view = setHeaderView(convertView, position);	break;
		case CDL_TYPE_DIARY_ITEM:		view = setDiaryGrid3View(convertView, position);	break;
		case CDL_TYPE_DIARY_MORE:		view = setDiaryMore(convertView);				break;
		case CDL_TYPE_DIARY_FOOTER:		view = setFooterView(convertView, position);	break;
		case CDL_TYPE_COMMENT_HEADER:	view = setHeaderView(convertView, position);	break;
		case CDL_TYPE_COMMENT_POST:		view = setCommentPostView(convertView, position);	break;
		case CDL_TYPE_COMMENT_ITEMS:	view = setCommentView(convertView, position);	break;
		case CDL_TYPE_COMMENT_FOOTER:	view = setFooterView(convertView, position);	break;
		case CDL_TYPE_COMMENT_ADDLOAD:	view = setLoadingView(convertView, position);	break;
		}

		return view;
	}
	
	/**
	 * Reuses a bucket-0 view when one is given. The listener is set again on every bind, so a
	 * reused view reports to this adapter.
	 */
	public View setEditView(View view, int position) {
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.detail_edit, null);
		}
		
		CDLDetailEditLayout layout = (CDLDetailEditLayout)view;
		layout.makeView();
		layout.setListener(this);
		
		return view;
	}
	
	/**
	 * Ignores convertView and position and returns the shared m_layoutImage, so the list never
	 * holds two photo rows that differ.
	 */
	public View setPhotoView(View view, int position) {
		// If selectPhotoIndex is not below the image count, setImage is skipped and the previous
		// image stays. For example, with 0 images and index 0, no image is set. Name, cool value
		// and makeView still run.
		if (m_machine.selectPhotoIndex < m_machine.images.size()) {
			m_layoutImage.setImage(m_machine.images.get(m_machine.selectPhotoIndex));
		}
		
		m_layoutImage.setName(m_machine.name);
		m_layoutImage.setCool(m_machine.cool);

		m_layoutImage.makeView();
		
		return m_layoutImage;
	}
	
	public View setPhotosAndStatusView(View view, int position) {
		// Requires m_machine.racer to be non-null. The name and icon come from the racer, while
		// the view and cool counts come from the machine.
		m_layoutImagesAndStatus.setName(m_machine.racer.name);
		m_layoutImagesAndStatus.setView(m_machine.viewcount);
		m_layoutImagesAndStatus.setCool(m_machine.coolcount);
		m_layoutImagesAndStatus.setIcon(m_machine.racer.imageIcon);

		// The full image list is passed; a thumbnail tap comes back through
		// detailImagesAndStatus_onClickPhoto with its index.
		m_layoutImagesAndStatus.setImages(m_machine.images);
		m_layoutImagesAndStatus.makeView();
		
		return m_layoutImagesAndStatus;
	}
	
	public View setTextView(View view, int position) {
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.detail_text, null);
		}
		
		CDLDetailTextLayout layout = (CDLDetailTextLayout)view;
		// The racer's premium flag is passed along with the description text. Like
		// setPhotosAndStatusView, this needs a non-null racer.
		layout.setText(m_machine.description, m_machine.racer.premium);
		layout.setDate(m_machine.dateregist);
		layout.setListener(this);
		layout.makeView();
		
		return view;
	}
	
	/**
	 * ln here is the list position, used with getItem to read the type, not the item's ln field.
	 */
	public View setHeaderView(View view, int ln) {
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.common_header, null);
		}

		CDLTypeAdapterData item = (CDLTypeAdapterData)getItem(ln);
		
		CDLCommonHeaderLayout layout = (CDLCommonHeaderLayout)view; 

		// For a type not listed, the image keeps whatever a recycled view last showed. A freshly
		// inflated view keeps its layout default.
		switch(item.type) {
		case CDL_TYPE_PARTS_HEADER:	layout.setImageWithResId(R.drawable.detail_parts);		break;
		case CDL_TYPE_RECOMMEND_HEADER:	layout.setImageWithResId(R.drawable.detail_reco);		break;
		case CDL_TYPE_EVENT_HEADER:		layout.setImageWithResId(R.drawable.detail_event);		break;
		case CDL_TYPE_DIARY_HEADER:		layout.setImageWithResId(R.drawable.detail_diary);		break;
		case CDL_TYPE_COMMENT_HEADER:	layout.setImageWithResId(R.drawable.detail_comment);	break;
		case CDL_TYPE_TAG_HEADER:		layout.setImageWithResId(R.drawable.detail_tag);		break;
		}
		
		layout.makeView();
		
		return view;
	}

	/**
	 * Each grid row shows three consecutive parts, with item.ln as the row number. For example,
	 * row ln 2 covers parts 6, 7 and 8. If there are 7 parts, cell 1 shows part 6 and cells 2 and
	 * 3 are cleared.
	 */
	public View setPartGrid3View(View view, int ln) {
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.common_grid3, null);
		}

		CDLTypeAdapterData item = (CDLTypeAdapterData)getItem(ln);
		
		CDLCommonGrid3Layout layout = (CDLCommonGrid3Layout)view; 

		// The indexes are final so the anonymous click listeners can capture them. Each listener
		// passes the absolute parts index, not the cell number.
		final int index1 = item.ln * 3;
		if (index1 < m_machine.parts.size()) {
			layout.setImage1(m_machine.parts.get(index1).image);
			
			layout.setImage1ClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onPart(index1);
				}
			});; 
		}
		else {
			// Both image and listener are cleared because a recycled grid view may still hold a
			// previous row's picture and handler. Without this, an empty cell would show and open
			// an old part.
			layout.setImage1(null);
			layout.setImage1ClickListener(null);
		}

		final int index2 = item.ln * 3 + 1;
		if (index2 < m_machine.parts.size()) {
			layout.setImage2(m_machine.parts.get(index2).image);
			
			layout.setImage2ClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onPart(index2);
				}
			});; 
		}
		else {
			layout.setImage2(null);
			layout.setImage2ClickListener(null);
		}

		final int index3 = item.ln * 3 + 2;
		if (index3 < m_machine.parts.size()) {
			layout.setImage3(m_machine.parts.get(index3).image);
			
			layout.setImage3ClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onPart(index3);
				}
			});; 
		}
		else {
			layout.setImage3(null);
			layout.setImage3ClickListener(null);
		}

		layout.makeView();
		
		return view;
	}
	/**
	 * ln is the absolute index into m_machine.parts, computed in setPartGrid3View.
	 */
	protected void onPart(int ln) {
		if (m_listener != null) {
			m_listener.machineDetailAdapter_onPart(this, ln);
		}
	}

	/**
	 * Same three-per-row layout as parts, over m_machine.recommends. Each cell shows the first
	 * image of the recommended machine.
	 */
	public View setRecommendGrid3View(View view, int ln) {
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.common_grid3, null);
		}

		CDLTypeAdapterData item = (CDLTypeAdapterData)getItem(ln);
		
		CDLCommonGrid3Layout layout = (CDLCommonGrid3Layout)view; 

		final int index1 = item.ln * 3;
		if (index1 < m_machine.recommends.size()) {
			CDLMachine recommend = m_machine.recommends.get(index1);
			
			// A recommended machine with a null or empty image list is drawn empty and is not
			// clickable, the same as a slot past the end of the list.
			if (recommend.images != null && recommend.images.size() > 0) {
				layout.setImage1(recommend.images.get(0));

				layout.setImage1ClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onRecommendMachine(index1);
					}
				});
			}
			else {
				layout.setImage1(null);
				layout.setImage1ClickListener(null);
			}
		}
		else {
			layout.setImage1(null);
			layout.setImage1ClickListener(null);
		}

		final int index2 = item.ln * 3 + 1;
		if (index2 < m_machine.recommends.size()) {
			CDLMachine recommend = m_machine.recommends.get(index2);
			
			if (recommend.images != null && recommend.images.size() > 0) {
				layout.setImage2(recommend.images.get(0));

				layout.setImage2ClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onRecommendMachine(index2);
					}
				});
			}
			else {
				layout.setImage2(null);
				layout.setImage2ClickListener(null);
			}
		}
		else {
			layout.setImage2(null);
			layout.setImage2ClickListener(null);
		}

		final int index3 = item.ln * 3 + 2;
		if (index3 < m_machine.recommends.size()) {
			CDLMachine recommend = m_machine.recommends.get(index3);
			
			if (recommend.images != null && recommend.images.size() > 0) {
				layout.setImage3(recommend.images.get(0));

				layout.setImage3ClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onRecommendMachine(index3);
					}
				});
			}
			else {
				layout.setImage3(null);
				layout.setImage3ClickListener(null);
			}
		}
		else {
			layout.setImage3(null);
			layout.setImage3ClickListener(null);
		}

		layout.makeView();
		
		return view;
	}
	/**
	 * ln is the absolute index into m_machine.recommends.
	 */
	protected void onRecommendMachine(int ln) {
		if (m_listener != null) {
			m_listener.machineDetailAdapter_onRecommendMachine(this, ln);
		}
	}

	/**
	 * Same three-per-row layout over m_machine.events. A cell shows the event's first image and is
	 * left blank and unclickable when the event has no images.
	 */
	public View setEventGrid3View(View view, int ln) {
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.common_grid3, null);
		}

		CDLTypeAdapterData item = (CDLTypeAdapterData)getItem(ln);
		
		CDLCommonGrid3Layout layout = (CDLCommonGrid3Layout)view; 

		final int index1 = item.ln * 3;
		if (index1 < m_machine.events.size()) {
			CDLEvent event = m_machine.events.get(index1);
			
			if (event.images != null && event.images.size() > 0) {
				layout.setImage1(event.images.get(0));

				layout.setImage1ClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onEvent(index1);
					}
				});
			}
			else {
				layout.setImage1(null);
				layout.setImage1ClickListener(null);
			}
		}
		else {
			layout.setImage1(null);
			layout.setImage1ClickListener(null);
		}

		final int index2 = item.ln * 3 + 1;
		if (index2 < m_machine.events.size()) {
			CDLEvent event = m_machine.events.get(index2);
			
			if (event.images != null && event.images.size() > 0) {
				layout.setImage2(event.images.get(0));

				layout.setImage2ClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onEvent(index2);
					}
				});
			}
			else {
				layout.setImage2(null);
				layout.setImage2ClickListener(null);
			}
		}
		else {
			layout.setImage2(null);
			layout.setImage2ClickListener(null);
		}

		final int index3 = item.ln * 3 + 2;
		if (index3 < m_machine.events.size()) {
			CDLEvent event = m_machine.events.get(index3);
			
			if (event.images != null && event.images.size() > 0) {
				layout.setImage3(event.images.get(0));

				layout.setImage3ClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onEvent(index3);
					}
				});
			}
			else {
				layout.setImage3(null);
				layout.setImage3ClickListener(null);
			}
		}
		else {
			layout.setImage3(null);
			layout.setImage3ClickListener(null);
		}

		layout.makeView();
		
		return view;
	}
	/**
	 * ln is the absolute index into m_machine.events.
	 */
	protected void onEvent(int ln) {
		if (m_listener != null) {
			m_listener.machineDetailAdapter_onEvent(this, ln);
		}
	}

	/**
	 * Three diaries per row from m_diaries rather than the machine, filled through setItem instead
	 * of setImage. For example, row ln 1 with 4 diaries shows diary 3 in slot 0 and empties slots
	 * 1 and 2.
	 */
	public View setDiaryGrid3View(View view, int ln) {
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.common_grid3, null);
		}

		CDLTypeAdapterData item = (CDLTypeAdapterData)getItem(ln);
		CDLCommonGrid3Layout layout = (CDLCommonGrid3Layout)view; 

		// If no diary list has been set, all three slots are emptied with setItem and the row has
		// no diary content.
		if (m_diaries == null) {
			layout.setItem(0, null, 0);
			layout.setItem(1, null, 0);
			layout.setItem(2, null, 0);
		}
		else { 
			final int index1 = item.ln * 3;
			if (index1 < m_diaries.size()) {
				CDLDiary diary = m_diaries.get(index1);
				// Each diary is wrapped in a new CDLItem with type 6 and the diary as its object.
				// It is handed to setItem with the slot number and the absolute diary index.
				CDLItem itemdiary = new CDLItem();
				itemdiary.type = 6;
				itemdiary.object = diary;
				
				layout.setItem(0, itemdiary, index1);
				
				layout.setImage1ClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onDiary(index1);
					}
				});
			}
			else {
				layout.setItem(0, null, 0);
				layout.setImage1ClickListener(null);
			}
	
			final int index2 = item.ln * 3 + 1;
			if (index2 < m_diaries.size()) {
				CDLDiary diary = m_diaries.get(index2);
				CDLItem itemdiary = new CDLItem();
				itemdiary.type = 6;
				itemdiary.object = diary;
				
				layout.setItem(1, itemdiary, index2);
				
				layout.setImage2ClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onDiary(index2);
					}
				});
			}
			else {
				layout.setItem(1, null, 0);
				layout.setImage2ClickListener(null);
			}
	
			final int index3 = item.ln * 3 + 2;
			if (index3 < m_diaries.size()) {
				CDLDiary diary = m_diaries.get(index3);
				CDLItem itemdiary = new CDLItem();
				itemdiary.type = 6;
				itemdiary.object = diary;
				
				layout.setItem(2, itemdiary, index3);
				
				layout.setImage3ClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onDiary(index3);
					}
				});
			}
			else {
				layout.setItem(2, null, 0);
				layout.setImage3ClickListener(null);
			}
		}
		
		layout.makeView();
		
		return view;
	}
	/**
	 * ln is the absolute index into m_diaries, computed in setDiaryGrid3View.
	 */
	protected void onDiary(int ln) {
		if (m_listener != null) {
			m_listener.machineDetailAdapter_onDiary(this, ln);
		}
	}

	/**
	 * Event and diary "more" rows share one recycling bucket and one layout class, so the drawable
	 * is set on every bind to undo what a recycled diary row left behind.
	 */
	public View setEventMore(View view) {
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.common_more_nonspace, null);
		}
		
		CDLCommonMoreNonspaceLayout layout = (CDLCommonMoreNonspaceLayout)view;
		layout.changeResourceWithId(R.drawable.detail_event_more);
		layout.makeView();

		return view;
	}

	public View setDiaryMore(View view) {
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.common_more_nonspace, null);
		}
		
		CDLCommonMoreNonspaceLayout layout = (CDLCommonMoreNonspaceLayout)view;
		layout.changeResourceWithId(R.drawable.detail_diary_more);
		layout.makeView();

		return view;
	}
	
	
	/**
	 * Footers of every section share bucket 4's counterpart, bucket 5, so the section-specific
	 * drawable is set on each bind. The tag footer also has its own drawable here.
	 */
	public View setFooterView(View view, int ln) {
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.common_section_footer, null);
		}

		CDLTypeAdapterData item = (CDLTypeAdapterData)getItem(ln);
		
		CDLCommonSectionFooterLayout layout = (CDLCommonSectionFooterLayout)view; 

		switch(item.type) {
		case CDL_TYPE_PARTS_FOOTER:	layout.setImageWithResId(R.drawable.detail_parts_none);	break;
		case CDL_TYPE_TAG_FOOTER: layout.setImageWithResId(R.drawable.detail_tag_none);		break;
		case CDL_TYPE_RECOMMEND_FOOTER:	layout.setImageWithResId(R.drawable.detail_reco_none);		break;
		case CDL_TYPE_EVENT_FOOTER:		layout.setImageWithResId(R.drawable.detail_event_none);		break;
		case CDL_TYPE_DIARY_FOOTER:		layout.setImageWithResId(R.drawable.detail_diary_none);		break;
		case CDL_TYPE_COMMENT_FOOTER:	layout.setImageWithResId(R.drawable.detail_comment_none);	break;
		}
		
		layout.makeView();
		
		return view;
	}

	/**
	 * Unlike the other builders, this one never calls makeView. If the machine has no tags,
	 * setTagList is skipped and a recycled view keeps its old list.
	 */
	public View setTagListView(View view, int position) {
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.tag_list, null);
		}

		CDLTagListLayout layout = (CDLTagListLayout)view;
		if (m_machine.tags != null) {
			layout.setTagList(m_machine.tags, false);
		}
		// Set on every bind so tag taps reach tagList_onTag and tagList_onTagDelete on this
		// adapter.
		layout.setListener(this);
		
		return view;
	}
	
	/**
	 * Always uses the same drawable and re-registers this adapter, so the post button reaches
	 * commonCommentPost_OnButton.
	 */
	public View setCommentPostView(View view, int position) {
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.common_comment_post, null);
		}

		CDLCommonCommentPostLayout layout = (CDLCommonCommentPostLayout)view;
		layout.setImageWithResId(R.drawable.detail_comment_post1);
		layout.setListener(this);
		layout.makeView();

		return view;
	}

	/**
	 * item.ln indexes m_machine.comments directly, one comment per row. comments must be non-null,
	 * item.ln must be in range, and each comment's racer must be non-null.
	 */
	public View setCommentView(View view, int position) {
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.status_cell, null);
		}
		
		CDLStatusCellLayout layout = (CDLStatusCellLayout)view;
		
		CDLTypeAdapterData item = (CDLTypeAdapterData)getItem(position);
		
		CDLCommentMachine comment = m_machine.comments.get(item.ln);
		
		// Captured as final so the icon and translate handlers report the comment index, not the
		// list position.
		final int index = item.ln;
		
		layout.setIcon(comment.racer.imageIcon);

		layout.setText(comment.text, comment.racer.premium);

		layout.setName(comment.racer.name);

		layout.setDate(comment.date);

		layout.setOnIconListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onIcon(index);
			}
		});
		
		layout.makeView();
		
		layout.setTranslate(new OnClickListener() {
			@Override
			public void onClick(View view) {
				onTranslateComment(index);
			}
		});
		
		return view;
	}

	/**
	 * Bucket 11 is used only by this row. The view has no data to bind, so a reused view is
	 * returned as it is.
	 */
	public View setLoadingView(View view, int position) {
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.common_loading, null);
		}
		
		return view;
	}

	/**
	 * コメント翻訳ボタン
	 * 
	 * @param ln
	 */
	protected void onTranslateComment(int ln) {
		// ln is the index into m_machine.comments captured in setCommentView.
		if (m_listener != null) {
			m_listener.machineDetailAdapter_onTranslateComment(this, ln);
		}
	}

	/**
	 * コメントアイコンボタン
	 * 
	 * @param ln
	 */
	protected void onIcon(int ln) {
		// ln is the comment index; the listener can read the comment's racer from
		// m_machine.comments.
		if (m_listener != null) {
			m_listener.machineDetailAdapter_onCommentIcon(this, ln);
		}
	}
	
	///////////////////////////////////////////////////////////////
	// CDLDetailImagesAndStatusLayoutListener インタフェース
	@Override
	public void detailImagesAndStatus_onClickPhoto(View view, int index) {
		// Stores the choice on the machine, so a later setPhotoView shows the same photo. It also
		// pushes the image straight into the shared photo view. index must be below images.size(),
		// or get throws IndexOutOfBoundsException.
		m_machine.selectPhotoIndex = index;
		m_layoutImage.setImage(m_machine.images.get(m_machine.selectPhotoIndex));
	}

	@Override
	public void detailImagesAndStatus_onRacer(View view) {
		if (m_listener != null) {
			// Forwards the racer tap from the images-and-status row; nothing is passed beyond the
			// adapter.
			m_listener.machineDetailAdapter_onRacer(this);
		}
	}

	@Override
	public void detailImagesAndStatus_onCoolNum(View view) {
		if (m_listener != null) {
			// Forwards the cool-count tap with no extra data.
			m_listener.machineDetailAdapter_onCoolNum(this);
		}
	}
	
	///////////////////////////////////////////////////////////////
	// CDLDetailImageLayoutListener インタフェース
	@Override
	public void onDetailSave() {
		if (m_listener != null) {
			// Forwards the save tap from the shared photo layout.
			m_listener.machineDetailAdapter_onMachineSave(this);
		}
	}

	@Override
	public void onDetailImage() {
		if (m_listener != null) {
			// Forwards the image tap from the shared photo layout.
			m_listener.machineDetailAdapter_onMachineImage(this);
		}
	}

	///////////////////////////////////////////////////////////////
	// CDLCommonCommentPostLayoutListener インタフェース
	@Override
	public void commonCommentPost_OnButton(View view) {
		if (m_listener != null) {
			// The post button passes no comment data; the listener receives only the adapter.
			m_listener.machineDetailAdapter_onCommentPost(this);
		}
	}
	
	///////////////////////////////////////////////////////////////
	// CDLDetailEditLayoutListener インタフェース
	@Override
	public void onEdit() {
		if (m_listener != null) {
			// Forwards the edit tap from the edit row.
			m_listener.machineDetailAdapter_onEditMachine(this);
		}
	}

	@Override
	public void onDelete() {
		if (m_listener != null) {
			// Forwards the delete tap; the adapter itself removes nothing.
			m_listener.machineDetailAdapter_onDeleteMachine(this);
		}
	}

	///////////////////////////////////////////////////////////////
	// CDLTagListLayoutListener インタフェース
	@Override
	public void tagList_onTag(View view, int index) {
		if (m_listener != null) {
			// Passes on the index exactly as the tag list layout reported it.
			m_listener.machineDetailAdapter_onTag(this, index);
		}
	}

	/**
	 * Tag delete events are received here but dropped; nothing reaches the outer listener.
	 */
	@Override
	public void tagList_onTagDelete(View view, int index) {
	}
	
	///////////////////////////////////////////////////////////////
	// CDLDetailTextLayoutListener インタフェース
	@Override
	public void detailText_onClickShare(View view) {
		// Forwards the share tap from the description row.
		if (m_listener != null) {
			m_listener.machineDetailAdapter_onShare(this);
		}
	}

	@Override
	public void detailText_onClickTranslate(View view) {
		// Forwards the translate tap for the machine description. Comment translation uses
		// machineDetailAdapter_onTranslateComment instead.
		if (m_listener != null) {
			m_listener.machineDetailAdapter_onTranslateText(this);
		}
	}
}
