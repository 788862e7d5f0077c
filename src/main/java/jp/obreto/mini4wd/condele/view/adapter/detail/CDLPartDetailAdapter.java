/*
 * Builds the rows of a part detail screen from a list of typed adapter entries, each carrying a
 * type code and a row number ln. getView reads the entry's type and hands the row to one
 * set...View method. That method reuses convertView or inflates the matching layout, fills it from
 * the part given to setPart or the machines given to setMachines, and registers this adapter as
 * the layout's listener. getItemViewType folds the fifteen type codes into eleven view types, so a
 * recycled row only comes back to a method that can cast it. Clicks from the layouts arrive on the
 * callback methods at the bottom and are forwarded to the CDLPartDetailAdapterListener, if one is
 * set.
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
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.model.comment.CDLCommentPart;
import jp.obreto.mini4wd.condele.model.machine.CDLMachine;
import jp.obreto.mini4wd.condele.model.part.CDLPart;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonCommentPostLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonGrid3Layout;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonHeaderLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonMoreNonspaceLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonSectionFooterLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLDetailEditLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLDetailImageAndStatusLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLDetailTextLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLStatusCellLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLTagListLayout;

/**
 * 部品詳細アダプタークラス
 */
public class CDLPartDetailAdapter extends ArrayAdapter<CDLAdapterData>
		implements CDLDetailImageAndStatusLayout.CDLDetailImageAndStatusLayoutListener,
					CDLDetailEditLayout.CDLDetailEditLayoutListener, CDLTagListLayout.CDLTagListLayoutListener,
					CDLCommonCommentPostLayout.CDLCommonCommentPostLayoutListener,
					CDLDetailTextLayout.CDLDetailTextLayoutListener {
	
	// 表示アイテムのデータ種別
	public static final int CDL_TYPE_EDIT = 0;
	public static final int CDL_TYPE_PHOTO_AND_STATUS = 1;
	public static final int CDL_TYPE_TEXT = 2;
	public static final int CDL_TYPE_MACHINES_HEADER = 3;
	/**
	 * One row of the three-column machine grid; its entry's ln is the row index, so row ln shows
	 * machines ln*3 to ln*3+2.
	 */
	public static final int CDL_TYPE_MACHINES_ITEM = 4;
	public static final int CDL_TYPE_MACHINES_MORE = 5;
	public static final int CDL_TYPE_MACHINES_FOOTER = 6;
	public static final int CDL_TYPE_TAG_HEADER = 7;
	public static final int CDL_TYPE_TAG_LIST = 8;
	public static final int CDL_TYPE_TAG_FOOTER = 9;
	public static final int CDL_TYPE_COMMENT_HEADER = 10;
	public static final int CDL_TYPE_COMMENT_POST = 11;
	/**
	 * One comment row; its entry's ln is used as an index into m_part.comments.
	 */
	public static final int CDL_TYPE_COMMENT_ITEMS = 12;
	public static final int CDL_TYPE_COMMENT_FOOTER = 13;
	/**
	 * Shows the loading layout only; nothing is bound to it.
	 */
	public static final int CDL_TYPE_COMMENT_ADDLOAD = 14;
	
	// CDLPartDetailAdapter利用者に対するリスナ
	public interface CDLPartDetailAdapterListener {
		/**
		 * Each method receives this adapter as its first argument, so one listener can tell which
		 * adapter reported the event.
		 */
		public void partDetailAdapter_onEditPart(ArrayAdapter adapter);
		public void partDetailAdapter_onDelPart(ArrayAdapter adapter);
		public void partDetailAdapter_onImage(ArrayAdapter adapter);
		public void partDetailAdapter_onSave(ArrayAdapter adapter);
		/**
		 * Fired by a tap on the cool count in the image and status row; the cool button itself is
		 * reported through onSave.
		 */
		public void partDetailAdapter_onCoolNum(ArrayAdapter adapter);	// savenum
		public void partDetailAdapter_onPit(ArrayAdapter adapter);
		public void partDetailAdapter_onRacer(ArrayAdapter adapter, CDLRacer racer);
		public void partDetailAdapter_onCommentEntry(ArrayAdapter adapter);
		public void partDetailAdapter_onTag(ArrayAdapter adapter, int pos);
		/**
		 * position is the comment's index in the part's comment list, taken from the entry's ln,
		 * not the row position in the list.
		 */
		public void partDetailAdapter_onCommentIcon(ArrayAdapter adapter, int position);
		public void partDetailAdapter_onMachine(ArrayAdapter adapter, CDLMachine machine);
		public void partDetailAdapter_onShare(ArrayAdapter adapter);
		public void partDetailAdapter_onTranslateText(ArrayAdapter adapter);
		public void partDetailAdapter_onTranslateComment(ArrayAdapter adapter, int position);
	};
	
	/**
	 * Created once in the constructor from the context and used by every set...View method to
	 * inflate a row when no convertView is recycled.
	 */
	private LayoutInflater layoutInflater_;
	
	// リスナ
	private CDLPartDetailAdapterListener m_listener = null;
	
	// 表示する部品データ
	private CDLPart m_part = null;
	
	/**
	 * Machines shown in the three-column grid; while it is null, grid rows get no cell data and
	 * only makeView runs.
	 */
	private ArrayList<CDLMachine> m_machines = null;
	
	public CDLPartDetailAdapter(Context context, int resource,
			List<CDLAdapterData> objects) {
		super(context, resource, objects);
		layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Must be called before photo, text, tag or comment rows are drawn, because those methods read
	 * fields of m_part directly.
	 */
	public void setPart(CDLPart part) {
		m_part = part;
	}
	
	public void setMachines(ArrayList<CDLMachine> machines) {
		m_machines = machines;
	}
	
	public void setListener(CDLPartDetailAdapterListener listener) {
		m_listener = listener;
	}
	
	// 表示アイテムの種類数
	public int getViewTypeCount() {
		// Equals the number of distinct values getItemViewType returns, 0 through 10; the
		// framework requires every view type to stay below this count, so both must change
		// together.
		return 11;
	}
	
	// アイテムの表示タイプを取得
	public int getItemViewType(int position) {
		int viewType = 0;
		
		CDLTypeAdapterData adapterData = (CDLTypeAdapterData)getItem(position);
		// Headers of all three sections share view type 3 and footers share 5 because each group
		// uses one layout whose image is reset on every bind; an unknown type falls to default and
		// is grouped with the edit row.
		switch(adapterData.type) {
		default:
		case CDL_TYPE_EDIT:
			viewType = 0;
			break;
		case CDL_TYPE_PHOTO_AND_STATUS:
			viewType = 1;
			break;
		case CDL_TYPE_TEXT:
			viewType = 2;
			break;
		case CDL_TYPE_MACHINES_HEADER:
		case CDL_TYPE_TAG_HEADER:
		case CDL_TYPE_COMMENT_HEADER:
			viewType = 3;
			break;
		case CDL_TYPE_MACHINES_ITEM:
			viewType = 6;
			break;
		case CDL_TYPE_MACHINES_MORE:
			viewType = 4;
			break;
		case CDL_TYPE_MACHINES_FOOTER:
		case CDL_TYPE_TAG_FOOTER:
		case CDL_TYPE_COMMENT_FOOTER:
			viewType = 5;
			break;
		case CDL_TYPE_TAG_LIST:
			viewType = 7;
			break;
		case CDL_TYPE_COMMENT_POST:
			viewType = 8;
			break;
		case CDL_TYPE_COMMENT_ITEMS:
			viewType = 9;
			break;
		case CDL_TYPE_COMMENT_ADDLOAD:
			viewType = 10;
			break;
		}
		
		return viewType;
	}
	
	// View生成処理
	public View getView(int position, View convertView, ViewGroup parent) {
		// If the entry's type matches no branch below, convertView is returned exactly as given.
		View view = convertView;
		
		// 表示するデータの取得
		CDLTypeAdapterData adapterData = (CDLTypeAdapterData)getItem(position);
		
		// 編集
		if(adapterData.type == CDL_TYPE_EDIT) {
			view = setEditView(convertView, position);
		}
		// 画像＋ステータス
		else if(adapterData.type == CDL_TYPE_PHOTO_AND_STATUS) {
			view = setPhotoAndStatusView(convertView, position);
		}
		// テキスト
		else if(adapterData.type == CDL_TYPE_TEXT) {
			view = setTextView(convertView, position);
		}
		// タイトルヘッダー
		else if(adapterData.type == CDL_TYPE_MACHINES_HEADER ||
				adapterData.type == CDL_TYPE_TAG_HEADER ||
				adapterData.type == CDL_TYPE_COMMENT_HEADER) {
			view = setHeaderView(convertView, position);
		}
		// 使用マシングリッド (3列)
		else if(adapterData.type == CDL_TYPE_MACHINES_ITEM) {
			view = setMachineGrid3View(convertView, position);
		}
		// もっとみる
		else if(adapterData.type == CDL_TYPE_MACHINES_MORE) {
			view = setMoreMachineView(convertView, position);
		}
		// タイトルフッター
		else if(adapterData.type == CDL_TYPE_MACHINES_FOOTER ||
				adapterData.type == CDL_TYPE_TAG_FOOTER ||
				adapterData.type == CDL_TYPE_COMMENT_FOOTER) {
			view = setFooterView(convertView, position);
		}
		// タグリスト (登録済みタグ一覧)
		else if(adapterData.type == CDL_TYPE_TAG_LIST) {
			view = setTagListView(convertView, position);
		}
		// 口コミ　投稿ボタン
		else if(adapterData.type == CDL_TYPE_COMMENT_POST) {
			view = setCommentPostView(convertView, position);
		}
		// コメント
		else if(adapterData.type == CDL_TYPE_COMMENT_ITEMS) {
			view = setCommentView(convertView, position);
		}
		// ローディング
		else if(adapterData.type == CDL_TYPE_COMMENT_ADDLOAD) {
			view = setLoadingView(convertView, position);
		}
		
		return view;
	}
	
	/**
	 * 編集ボタンの表示
	 * @param convertView
	 * @param position
	 * @return
	 */
	public View setEditView(View convertView, int position) {
		// レイアウトビューの生成
		View linearLayoutView = convertView;	// 使いまわし
		if(linearLayoutView == null) {
			// makeView and setListener run on every bind, new or recycled, so a reused edit row
			// always reports back to this adapter.
			linearLayoutView = layoutInflater_.inflate(R.layout.detail_edit, null);
		}
		CDLDetailEditLayout editLayout = (CDLDetailEditLayout)linearLayoutView;
		editLayout.makeView();
		editLayout.setListener(this);
		
		return linearLayoutView;
	}

	/**
	 * 画像＋ステータスの表示
	 * @param convertView
	 * @param position
	 * @return
	 */
	public View setPhotoAndStatusView(View convertView, int position) {
		// レイアウトビューの生成
		View linearLayoutView = convertView;	// 使いまわし
		if(linearLayoutView == null) {
			linearLayoutView = layoutInflater_.inflate(R.layout.detail_image_status, null);
		}
		CDLDetailImageAndStatusLayout photoAndStatusLayout = (CDLDetailImageAndStatusLayout)linearLayoutView;
		// Image, name and all counters are set on every bind so a recycled row shows nothing left
		// over from an earlier bind.
		photoAndStatusLayout.setImage(m_part.image);
		photoAndStatusLayout.setDetailName(m_part.name);
		photoAndStatusLayout.setCool(m_part.cool);
		photoAndStatusLayout.setCoolCount(m_part.coolcount);
		photoAndStatusLayout.setViewCount(m_part.viewcount);
		photoAndStatusLayout.setPitCount(m_part.pitcount);
		// Without a racer, the icon, racer name and pit state are not touched.
		if(m_part.racer != null) {
			photoAndStatusLayout.setIcon(m_part.racer.imageIcon);
			photoAndStatusLayout.setRacerName(m_part.racer.name);
			
			CDLAccountManager accountManager = CDLAccountManager.accountManager();
			boolean editFlag = false;
			// editFlag is true only when the part's racer identity differs from the logged-in
			// racer's identity; it is passed with m_part.pit to setPit.
			if(m_part.racer.identity != accountManager.getRacer().identity) {
				editFlag = true;
			}
			
			photoAndStatusLayout.setPit(editFlag, m_part.pit);
		}
		photoAndStatusLayout.setListener(this);
		photoAndStatusLayout.makeView();
		
		return linearLayoutView;
	}

	/**
	 * テキストの表示
	 * @param convertView
	 * @param position
	 * @return
	 */
	public View setTextView(View convertView, int position) {
		// レイアウトビューの生成
		View linearLayoutView = convertView;	// 使いまわし
		if(linearLayoutView == null) {
			linearLayoutView = layoutInflater_.inflate(R.layout.detail_text, null);
		}
		CDLDetailTextLayout textLayout = (CDLDetailTextLayout)linearLayoutView;
		// The racer's premium flag is passed along with the description text.
		textLayout.setText(m_part.description, m_part.racer.premium);
		
		// The registration date takes precedence; the modification date is used only when there is
		// no registration date, and with neither, setDate is not called.
		if(m_part.dateregist != null)
			textLayout.setDate(m_part.dateregist);
		else if(m_part.datemodify != null)
			textLayout.setDate(m_part.datemodify);
		textLayout.setListener(this);
		textLayout.makeView();
		
		return linearLayoutView;
	}

	/**
	 * ヘッダーの表示
	 * @param convertView
	 * @param position
	 * @return
	 */
	public View setHeaderView(View convertView, int position) {
		// レイアウトビューの生成
		View linearLayoutView = convertView;	// 使いまわし
		if(linearLayoutView == null) {
			linearLayoutView = layoutInflater_.inflate(R.layout.common_header, null);
		}
		CDLTypeAdapterData adapterData = (CDLTypeAdapterData)getItem(position);
		
		CDLCommonHeaderLayout header = (CDLCommonHeaderLayout)linearLayoutView;
		// The section image is chosen from the entry type, because the three header types share
		// one view type and a recycled header must be repainted for its own section.
		switch(adapterData.type) {
			case CDL_TYPE_MACHINES_HEADER:
				header.setImageWithResId(R.drawable.detail_machines);
				break;
			case CDL_TYPE_TAG_HEADER:
				header.setImageWithResId(R.drawable.detail_tag);
				break;
			case CDL_TYPE_COMMENT_HEADER:
				header.setImageWithResId(R.drawable.detail_comment);
				break;
		}
		header.makeView();
		
		return linearLayoutView;
	}

	/**
	 * 3列のマシングリッドの表示
	 * @param convertView
	 * @param position
	 * @return
	 */
	public View setMachineGrid3View(View convertView, int position) {
		// レイアウトビューの生成
		View linearLayoutView = convertView;	// 使いまわし
		if(linearLayoutView == null) {
			linearLayoutView = layoutInflater_.inflate(R.layout.common_grid3, null);
		}
		CDLTypeAdapterData adapterData = (CDLTypeAdapterData)getItem(position);
		CDLCommonGrid3Layout grid3 = (CDLCommonGrid3Layout)linearLayoutView;
		
		// m_machinesがnullの時は何もしない
		if(m_machines != null){
			// Row ln covers machines ln*3, ln*3+1 and ln*3+2, and a cell whose index reaches the
			// list size is cleared. With five machines and ln 1, indices 3 and 4 are shown and the
			// third cell is emptied.
			if(adapterData.ln*3 < m_machines.size()) {
				// The cell shows the machine's first image, and its click listener captures that
				// machine so a tap reports it through onMachine.
				final CDLMachine machine = m_machines.get(adapterData.ln * 3);
				grid3.setImage1(machine.images.get(0));
				grid3.setImage1ClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						onMachine(machine);
					}
				});
			} else {
				// Clearing both the image and the listener keeps a recycled grid from showing or
				// reporting a machine from another row.
				grid3.setImage1(null);
				grid3.setImage1ClickListener(null);
			}
			if(adapterData.ln*3+1 < m_machines.size()) {
				final CDLMachine machine = m_machines.get(adapterData.ln * 3 + 1);
				grid3.setImage2(machine.images.get(0));
				grid3.setImage2ClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						onMachine(machine);
					}
				});
			} else {
				grid3.setImage2(null);
				grid3.setImage2ClickListener(null);
			}
			if(adapterData.ln*3+2 < m_machines.size()) {
				final CDLMachine machine = m_machines.get(adapterData.ln * 3 + 2);
				grid3.setImage3(machine.images.get(0));
				grid3.setImage3ClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						onMachine(machine);
					}
				});
			} else {
				grid3.setImage3(null);
				grid3.setImage3ClickListener(null);
			}
		}
		grid3.makeView();
		
		return linearLayoutView;
	}
	
	/**
	 * Shared by all three grid cells; forwards the tapped machine to the listener if one is set.
	 */
	protected void onMachine(CDLMachine machine) {
		if(m_listener != null) {
			m_listener.partDetailAdapter_onMachine(this, machine);
		}
	}
	
	/**
	 * もっと見るの表示
	 * @param convertView
	 * @param position
	 * @return
	 */
	public View setMoreMachineView(View convertView, int position) {
		// レイアウトビューの生成
		View linearLayoutView = convertView;	// 使いまわし
		if(linearLayoutView == null) {
			linearLayoutView = layoutInflater_.inflate(R.layout.common_more_nonspace, null);
		}
		CDLCommonMoreNonspaceLayout more = (CDLCommonMoreNonspaceLayout)linearLayoutView;
		// Only makeView runs; no data or listener is attached to this row here.
		more.makeView();
		
		return linearLayoutView;
	}
	
	/**
	 * フッターの表示
	 * @param convertView
	 * @param position
	 * @return
	 */
	public View setFooterView(View convertView, int position) {
		// レイアウトビューの生成
		View linearLayoutView = convertView;	// 使いまわし
		if(linearLayoutView == null) {
			linearLayoutView = layoutInflater_.inflate(R.layout.common_section_footer, null);
		}
		CDLTypeAdapterData adapterData = (CDLTypeAdapterData)getItem(position);
		
		// Footers share view type 5, so the empty-state image for machines, tags or comments is
		// chosen from the entry type on each bind.
		CDLCommonSectionFooterLayout header = (CDLCommonSectionFooterLayout)linearLayoutView;
		switch(adapterData.type) {
			case CDL_TYPE_MACHINES_FOOTER:
				header.setImageWithResId(R.drawable.detail_machines_none);
				break;
			case CDL_TYPE_TAG_FOOTER:
				header.setImageWithResId(R.drawable.detail_tag_none);
				break;
			case CDL_TYPE_COMMENT_FOOTER:
				header.setImageWithResId(R.drawable.detail_comment_none);
				break;
		}
		header.makeView();
		
		return linearLayoutView;
	}
	
	/**
	 * タグリストの表示
	 * @param convertView
	 * @param position
	 * @return
	 */
	public View setTagListView(View convertView, int position) {
		// レイアウトビューの生成
		View linearLayoutView = convertView;	// 使いまわし
		if(linearLayoutView == null) {
			linearLayoutView = layoutInflater_.inflate(R.layout.tag_list, null);
		}
		CDLTagListLayout tagList= (CDLTagListLayout)linearLayoutView;
		// Tags are set only when the part has a tag list, always with false as the second
		// argument.
		if(m_part.tags != null) {
			tagList.setTagList(m_part.tags, false);
		}
		tagList.setListener(this);
		
		return linearLayoutView;
	}
	
	/**
	 * 口コミ投稿の表示
	 * @param convertView
	 * @param position
	 * @return
	 */
	public View setCommentPostView(View convertView, int position) {
		// レイアウトビューの生成
		View linearLayoutView = convertView;	// 使いまわし
		if(linearLayoutView == null) {
			linearLayoutView = layoutInflater_.inflate(R.layout.common_comment_post, null);
		}
		
		CDLCommonCommentPostLayout post = (CDLCommonCommentPostLayout)linearLayoutView;
		// The post button image and listener are set again on every bind.
		post.setImageWithResId(R.drawable.detail_comment_post1);
		post.setListener(this);
		post.makeView();
		
		return linearLayoutView;
	}
	
	/**
	 * コメントの表示
	 * @param convertView
	 * @param position
	 * @return
	 */
	public View setCommentView(View convertView, int position) {
		// レイアウトビューの生成
		View linearLayoutView = convertView;	// 使いまわし
		if(linearLayoutView == null) {
			linearLayoutView = layoutInflater_.inflate(R.layout.status_cell, null);
		}
		// リストアイテムをコメントセルとして初期化
		CDLStatusCellLayout statusCell = (CDLStatusCellLayout)linearLayoutView;
	
		// The entry's ln indexes m_part.comments, so comment entries must carry ln values from 0
		// to the comment count minus one.
		CDLTypeAdapterData adapterData = (CDLTypeAdapterData)getItem(position);
		// コメントデータのセット
		CDLCommentPart comment = m_part.comments.get(adapterData.ln);
		// index is final so the click listeners below capture the comment index rather than the
		// row position; onIcon and onTranslateText pass it on unchanged.
		final int index = adapterData.ln;
		statusCell.setIcon(comment.racer.imageIcon);
		statusCell.setText(comment.text, comment.racer.premium);
		statusCell.setName(comment.racer.name);
		statusCell.setDate(comment.date);
		statusCell.setOnIconListener(new View.OnClickListener() {
			public void onClick(View v) {
				onIcon(index);
			}
		});
		statusCell.makeView();
		// The translate listener is attached after makeView, whereas the icon listener is attached
		// before it.
		statusCell.setTranslate(new View.OnClickListener() {
			public void onClick(View v) {
				onTranslateText(index);
			}
		});
		
		
		return linearLayoutView;
	}

	/**
	 * ローディング表示
	 * @param convertView
	 * @param position
	 * @return
	 */
	public View setLoadingView(View convertView, int position) {
		// レイアウトビューの生成
		View linearLayoutView = convertView;	// 使いまわし
		if(linearLayoutView == null) {
			// The loading row binds nothing, so a recycled one is returned unchanged.
			linearLayoutView = layoutInflater_.inflate(R.layout.common_loading, null);
		}
		
		return linearLayoutView;
	}
	
	/**
	 * Reports a tap on a comment's icon with the comment index taken from ln.
	 */
	protected void onIcon(int index) {
		if(m_listener != null) {
			m_listener.partDetailAdapter_onCommentIcon(this, index);
		}
	}
	
	/**
	 * Reports a comment's translate button through onTranslateComment; the part text's own
	 * translate button goes to onTranslateText instead.
	 */
	protected void onTranslateText(int index) {
		if(m_listener != null) {
			m_listener.partDetailAdapter_onTranslateComment(this, index);
		}
	}
	
	//---- CDLDetailEditLayoutListener ----//
	/**
	 * 編集ボタン    
	 */
	public void onEdit() {
		// Called by the edit layout; like every forwarding callback below, it does nothing when no
		// listener has been set.
		if(m_listener != null)
			m_listener.partDetailAdapter_onEditPart(this);
	}
	/**
	 * 削除ボタン
	 */
	public void onDelete() {
		if(m_listener != null)
			m_listener.partDetailAdapter_onDelPart(this);
	}
	
	//---- CDLDetailImageAndStatusLayoutListener ----//
	/**
	 * 画像部タッチ
	 */
	public void detailImageAndStatus_onClickPhoto() {
		if(m_listener != null) {
			m_listener.partDetailAdapter_onImage(this);
		}
	}
	/**
	 * savesボタン 
	 */
	public void detailImageAndStatus_onClickCool() { 
		// The cool button of the image and status row is reported to the listener as a save.
		if(m_listener != null) {
			m_listener.partDetailAdapter_onSave(this);
		}
	}
	/**
	 * save数 
	 */
	public void detailImageAndStatus_onClickCoolNum() { 
		// A tap on the cool count is reported through onCoolNum.
		if(m_listener != null) {
			m_listener.partDetailAdapter_onCoolNum(this);
		}
	}
	/**
	 * pitボタン 
	 */
	public void detailImageAndStatus_onClickPit() { 
		if(m_listener != null) {
			m_listener.partDetailAdapter_onPit(this);
		}
	}
	/**
	 * レーサーセル
	 */
	public void detailImageAndStatus_onClickRacer() { 
		if(m_listener != null) {
			// Passes the part's own racer, so this relies on setPart having been called.
			m_listener.partDetailAdapter_onRacer(this, m_part.racer);
		}
	}
	
	// 口コミ投稿
	public void commonCommentPost_OnButton(View view) { 
		// The tapped view is not passed on; the listener only learns that the post button was
		// pressed.
		if(m_listener != null) {
			m_listener.partDetailAdapter_onCommentEntry(this);
		}
	}
	
	// タグ削除を押した
	public void tagList_onTagDelete(View view, int pos) {
		
	}
	
	// タグを押した
	public void tagList_onTag(View view, int pos) {
		// pos is forwarded unchanged from the tag list layout.
		if(m_listener != null) {
			m_listener.partDetailAdapter_onTag(this, pos);
		}
	}
	
	// 共有ボタン
	public void detailText_onClickShare(View view) {
		if(m_listener != null) {
			m_listener.partDetailAdapter_onShare(this);
		}
	}
	
	// 翻訳するボタン
	public void detailText_onClickTranslate(View view) {
		// Reports the translate button of the part text; comment translation uses
		// onTranslateText(int) above.
		if(m_listener != null) {
			m_listener.partDetailAdapter_onTranslateText(this);
		}
	}
}
