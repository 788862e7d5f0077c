/*
 * Builds the rows of a circuit detail list from typed adapter entries, choosing a row layout from
 * each entry's type code and filling it from circuit and diary data set beforehand. setCircuit
 * must be called before rows are drawn, because most row builders read m_circuit with no null
 * check. The large photo and the photo strip with status are single views inflated once in the
 * constructor and returned for every matching row, so a thumbnail tap can change the shown photo
 * directly. Taps from the row layouts arrive through the layout listener interfaces this class
 * implements, and most are passed on to one CDLCircuitDetailAdapterListener. Diary, tag and
 * comment taps carry an index.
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
import jp.obreto.mini4wd.condele.model.circuit.CDLCircuit;
import jp.obreto.mini4wd.condele.model.comment.CDLCommentCircuit;
import jp.obreto.mini4wd.condele.model.diary.CDLDiary;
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
import jp.obreto.mini4wd.condele.view.layout.CDLStatusCellLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLTagListLayout;

public class CDLCircuitDetailAdapter extends ArrayAdapter<CDLAdapterData> implements CDLDetailImagesAndStatusLayout.CDLDetailImagesAndStatusLayoutListener, CDLDetailImageLayout.CDLDetailImageLayoutListener, CDLDetailEditLayout.CDLDetailEditLayoutListener, CDLTagListLayout.CDLTagListLayoutListener, CDLCommonCommentPostLayout.CDLCommonCommentPostLayoutListener, CDLDetailTextLayout.CDLDetailTextLayoutListener {
	/**
	 * Type codes held in each entry's data.type. getItemViewType folds these 16 codes into 12
	 * recycle types. The switches below match the raw numbers, not these names, so renumbering a
	 * constant does not change their behaviour.
	 */
	public static final int CDL_TYPE_EDIT				= 0;	// 編集
	public static final int CDL_TYPE_PHOTO				= 1;	// 画像
	public static final int CDL_TYPE_PHOTOS_AND_STATUS	= 2;	// 画像とステータス
	public static final int CDL_TYPE_TEXT				= 3;	// サーキット共有
	public static final int CDL_TYPE_DIARY_HEADER		= 4;	// 日記ヘッダ
	public static final int CDL_TYPE_DIARY_ITEM			= 5;	// 日記の項目
	public static final int CDL_TYPE_DIARY_MORE			= 6;	// 日記もっと見る
	public static final int CDL_TYPE_DIARY_FOOTER		= 7;	// 日記フッタ（無い場合）
	public static final int CDL_TYPE_TAG_HEADER			= 8;	// タグヘッダ
	public static final int CDL_TYPE_TAG_LIST			= 9;	// タグリスト
	public static final int CDL_TYPE_TAG_FOOTER			= 10;	// タグフッタ（無い場合）
	public static final int CDL_TYPE_COMMENT_HEADER		= 11;	// コメントヘッダ
	public static final int CDL_TYPE_COMMENT_POST		= 12;	// コメント投稿ボタン
	public static final int CDL_TYPE_COMMENT_ITEMS		= 13;	// コメントの項目
	public static final int CDL_TYPE_COMMENT_FOOTER		= 14;	// コメントフッタ（無い場合）
	public static final int CDL_TYPE_COMMENT_ADDLOAD	= 15;	// 追加読み込み
	
	//////////////////////////////////////////////////////////////////////
	// 型参照
	private LayoutInflater layoutInflater_;

	/**
	 * Receives the user actions passed on from the rows. Every callback gets this adapter, and the
	 * diary, tag and comment callbacks also get the index of the tapped element.
	 */
	public static interface CDLCircuitDetailAdapterListener {
		public abstract void circuitDetailAdapter_onCircuitImage( ArrayAdapter adapter );// サーキットの画像が押された
		public abstract void circuitDetailAdapter_onCircuitSave( ArrayAdapter adapter );// 「お気に入り」保存ボタンが押された
		public abstract void circuitDetailAdapter_onCoolNum( ArrayAdapter adapter );// 「Cool」ボタンが押された
		public abstract void circuitDetailAdapter_onRacer( ArrayAdapter adapter );// レーサーが押された
		public abstract void circuitDetailAdapter_onDiary( ArrayAdapter adapter, int nIndex );// 日記が押された
		public abstract void circuitDetailAdapter_onTag( ArrayAdapter adapter, int nIndex );// タグが押された
		public abstract void circuitDetailAdapter_onShare( ArrayAdapter adapter );// 「共有」が押された
		public abstract void circuitDetailAdapter_onTranslateText( ArrayAdapter adapter );// テキストの「翻訳」が押された
		public abstract void circuitDetailAdapter_onCommentPost( ArrayAdapter adapter );// 「コメントを書く」が押された
		public abstract void circuitDetailAdapter_onCommentIcon( ArrayAdapter adapter, int nIndex );// コメントのアイコンが押された
		public abstract void circuitDetailAdapter_onTranslateComment( ArrayAdapter adapter, int nIndex );// コメントの「翻訳」が押された
		public abstract void circuitDetailAdapter_onEditCircuit( ArrayAdapter adapter );// 「編集」が押された
		public abstract void circuitDetailAdapter_onDeleteCircuit( ArrayAdapter adapter );// 「削除」が押された
	}
	
	//////////////////////////////////////////////////////////////////////
	// メンバ変数
	
	private CDLDetailImageLayout m_layoutImage;
	/**
	 * Like m_layoutImage, this view is inflated once and returned for every photos-and-status row
	 * instead of being recycled through convertView. Its state therefore persists while the list
	 * scrolls.
	 */
	private CDLDetailImagesAndStatusLayout m_layoutImagesAndStatus;
	/**
	 * Stays null until setListener is called; every forwarding method checks for null, so taps
	 * before then are dropped.
	 */
	private CDLCircuitDetailAdapterListener m_listener = null;
	
	/**
	 * Read by the photo, status, text, tag-list and comment rows, so it must be set before any of
	 * those rows is drawn.
	 */
	private CDLCircuit m_circuit = null;
	/**
	 * May stay null; diary grid rows then show three empty cells.
	 */
	private ArrayList<CDLDiary> m_diaries = null;

	//////////////////////////////////////////////////////////////////////
	// 生成・破棄
	
	public CDLCircuitDetailAdapter( Context context, int textViewResourceId, List<CDLAdapterData> objects ) {
		super( context, textViewResourceId, objects );
		// Kept for inflating every row layout in this adapter.
		layoutInflater_ = ( LayoutInflater ) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		
		// 画像の生成
		m_layoutImage = ( CDLDetailImageLayout ) layoutInflater_.inflate( R.layout.detail_image, null );
		// Registering this adapter sends the save and image taps from the big photo back to
		// onDetailSave and onDetailImage.
		m_layoutImage.setListener( this );

		m_layoutImagesAndStatus = ( CDLDetailImagesAndStatusLayout ) layoutInflater_.inflate( R.layout.detail_images_status, null );
		// Thumbnail, racer and cool taps come back to the detailImagesAndStatus_ methods below.
		m_layoutImagesAndStatus.setListener( this );
	}
	
	//////////////////////////////////////////////////////////////////////
	// 設定
	
	// サーキットの設定
	public void setCircuit( CDLCircuit circuit ) {
		m_circuit = circuit;
	}
	
	// 日記用
	public void setDiaries( ArrayList<CDLDiary> diaries ) {
		m_diaries = diaries;
	}
	
	// コールバックの設定
	public void setListener( CDLCircuitDetailAdapterListener listener ) {
		m_listener = listener;
	}

	//////////////////////////////////////////////////////////////////////
	// イベントの取得
	
	// Viewのタイプ数を戻す
	@Override
	public int getViewTypeCount() {
        // Must exceed the largest value getItemViewType returns, which is 11. A new recycle type
        // means raising this count.
        return 12;
    }
	
	// Viewのタイプを戻す
	@Override
	public int getItemViewType( int position ) {
		// The cast assumes every entry is a CDLTypeAdapterData; any other CDLAdapterData subtype
		// throws ClassCastException.
		CDLTypeAdapterData data = (CDLTypeAdapterData)getItem( position );
		
		// The diary, tag and comment headers (4, 8, 11) share recycle type 4, and the three
		// footers (7, 10, 14) share type 5, because each group uses one layout that is re-imaged
		// on every bind. For example, a tag header can reuse a view last used as a diary header.
		switch ( data.type ) {
		case 0:	return 0;	// 編集
		case 1:	return 1;	// 写真
		case 2:	return 2;	// 画像とステータス
		case 3:	return 3;	// サーキット共有
		case 4:
		case 8:
		case 11: return 4;	// 日記・タグ・コメントヘッダ
		case 5:	return 6;	// 日記の項目
		case 6:	return 7;	// もっと見る
		case 7:
		case 10:
		case 14: return 5;	// 日記・タグ・コメントフッタ
		case 9:	return 8;	// タグリスト
		case 12: return 9;	// コメント投稿
		case 13: return 10;	// コメントの項目
		case 15: return 11; // 追加読み込み
		}
		
		// Any other code falls back to the edit row's recycle type. getView then has no matching
		// case and returns convertView as it is.
		return 0;
	}
	
	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {
		View viewRet = convertView;

		CDLTypeAdapterData data = (CDLTypeAdapterData)getItem( position );

		// Each case hands convertView to a builder, which either reuses it or inflates a new
		// layout when it is null.
		switch ( data.type ) {
		case 0:	viewRet = setEditView( convertView, position ); break;		// 編集
		case 1:	viewRet = setPhotoView( convertView, position ); break;		// 写真
		case 2:	viewRet = setPhotosAndStatusView( convertView, position ); break;		// 画像とステータス
		case 3:	viewRet = setTextView( convertView, position ); break;		// サーキット共有
		case 4:	// 日記ヘッダ
		case 8:	// タグヘッダ
		case 11:viewRet = setHeaderView( convertView, position ); break;	// コメントヘッダ
		case 5:	viewRet = setDiaryItemView( convertView, position ); break;	// 日記項目
		case 6:	viewRet = setDiaryMoreView( convertView, position ); break;	// もっと見る
		case 7:	// 日記が無い時のフッタ
		case 10:// タグが無い時のフッタ
		case 14:viewRet = setFooterView( convertView, position ); break;	// コメントが無い時のフッタ
		case 9:	viewRet = setTagListView( convertView, position ); break;	// タグリスト
		case 12:viewRet = setCommentPostView( convertView, position ); break;	// コメント投稿ボタン
		case 13:viewRet = setCommentView( convertView, position ); break;	// コメント
		case 15:viewRet = setLoadingView( convertView, position ); break;	// 追加読み込み
		}
		
		return viewRet;
	}
	
	public View setEditView( View convertView, int position ) {
		View viewEdit = convertView;
		if ( convertView == null ) {
			viewEdit = layoutInflater_.inflate( R.layout.detail_edit, null );
		}
		
		CDLDetailEditLayout editLayout = (CDLDetailEditLayout)viewEdit;
		// makeView runs on every bind, whether the view was just inflated or recycled. The
		// listener is then set again so edit and delete taps reach onEdit and onDelete.
		editLayout.makeView();
		editLayout.setListener( this );

		return viewEdit;
	}
	
	public View setPhotoView( View convertView, int position ) {
		// convertView is ignored; the shared m_layoutImage is always returned, so every photo row
		// shows the same view.
		View viewPhoto = m_layoutImage;
		
		// 画像の設定
		if ( m_circuit.selectPhotoIndex < m_circuit.images.size() ) {
			// Only applied while selectPhotoIndex is inside the image list. For example, an index
			// of 3 with 2 images leaves the image set earlier in place.
			m_layoutImage.setImage( m_circuit.images.get( m_circuit.selectPhotoIndex ) );
		}
		m_layoutImage.setName( m_circuit.name );
		m_layoutImage.setCool( m_circuit.cool );
		m_layoutImage.makeView();

		return viewPhoto;
	}
	
	public View setPhotosAndStatusView( View convertView, int position ) {
		// Racer name and icon come from m_circuit.racer, which must be non-null. The view and cool
		// counts come from the circuit itself.
		View viewPhotosAndStatus = m_layoutImagesAndStatus;
		
		m_layoutImagesAndStatus.setName( m_circuit.racer.name );
		m_layoutImagesAndStatus.setView( m_circuit.viewcount );
		m_layoutImagesAndStatus.setCool( m_circuit.coolcount );
		m_layoutImagesAndStatus.setIcon( m_circuit.racer.imageIcon );
		m_layoutImagesAndStatus.setImages( m_circuit.images );
		
		m_layoutImagesAndStatus.makeView();

		return viewPhotosAndStatus;
	}
	
	public View setTextView( View convertView, int position ) {
		View viewText = convertView;
		if ( convertView == null ) {
			viewText = layoutInflater_.inflate( R.layout.detail_text, null );
		}
		
		CDLDetailTextLayout textLayout = (CDLDetailTextLayout)viewText;
		// The racer's premium flag is passed along with the description text.
		textLayout.setText( m_circuit.description, m_circuit.racer.premium );
		textLayout.setDate( m_circuit.dateregist );
		textLayout.makeView();
		textLayout.setListener( this );

		return viewText;
	}
	
	public View setHeaderView( View convertView, int position ) {
		View viewHeader = convertView;
		if ( convertView == null ) {
			viewHeader = layoutInflater_.inflate( R.layout.common_header, null );
		}

		CDLTypeAdapterData data = (CDLTypeAdapterData)getItem( position );

		CDLCommonHeaderLayout headerLayout = (CDLCommonHeaderLayout)viewHeader;
		// The header view is shared across all three sections through recycling, so the image must
		// be chosen on every bind.
		switch ( data.type ) {
		case 4: headerLayout.setImageWithResId( R.drawable.detail_diary ); break;
		case 8: headerLayout.setImageWithResId( R.drawable.detail_tag ); break;
		case 11: headerLayout.setImageWithResId( R.drawable.detail_comment ); break;
		}
		headerLayout.makeView();
		
		return viewHeader;
	}
	
	public View setFooterView( View convertView, int position ) {
		View viewFooter = convertView;
		if ( convertView == null ) {
			viewFooter = layoutInflater_.inflate( R.layout.common_section_footer, null );
		}
		
		CDLTypeAdapterData data = (CDLTypeAdapterData)getItem( position );
		
		CDLCommonSectionFooterLayout footerLayout = (CDLCommonSectionFooterLayout)viewFooter;
		// As with headers, one recycled footer view serves the diary, tag and comment sections, so
		// the "none" image is set on every bind.
		switch ( data.type ) {
		case 7:
			footerLayout.setImageWithResId( R.drawable.detail_diary_none ); break;
		case 10:
			footerLayout.setImageWithResId( R.drawable.detail_tag_none ); break;
		case 14:
			footerLayout.setImageWithResId( R.drawable.detail_comment_none ); break;
		}
		footerLayout.makeView();
		
		return viewFooter;
	}
	
	public View setDiaryItemView( View convertView, int position ) {
		View viewDiaryItem = convertView;
		if ( convertView == null ) {
			// Each diary row is a three-cell grid. data.ln is the row number, so row n covers
			// diaries 3n, 3n+1 and 3n+2.
			viewDiaryItem = layoutInflater_.inflate( R.layout.common_grid3, null );
		}
		
		CDLTypeAdapterData data = (CDLTypeAdapterData)getItem( position );
		CDLCommonGrid3Layout grid = (CDLCommonGrid3Layout)viewDiaryItem;
		
		// With no diary list, all three cells are filled with null items.
		if ( m_diaries == null ) {
			grid.setItem( 0, null, 0 );
			grid.setItem( 1, null, 0 );
			grid.setItem( 2, null, 0 );
			
		} else {
			// 1点目
			final int index1 = data.ln * 3;
			// Cells past the end of the list are emptied. For example, with 7 diaries, row ln=2
			// fills cell 0 with diary 6 and empties cells 1 and 2.
			if ( index1 < m_diaries.size() ) {
				CDLDiary diary = m_diaries.get( index1 );
				CDLItem item = new CDLItem();
				// Each diary is wrapped in a CDLItem of type 6, and its list index is passed to
				// the grid with it.
				item.type = 6;
				item.object = diary;
				grid.setItem( 0, item, index1 );
	
				// The listener captures the final diary index, so a tap reports the diary's
				// position in m_diaries, not the list row's position.
				grid.setImage1ClickListener( new View.OnClickListener() {
					@Override
					public void onClick( View v ) {
						onDiary( index1 );
					}
				} );
				
			} else {
				grid.setItem( 0, null, 0 );
				// Clearing the listener matters because a recycled grid may still hold a listener
				// from another row.
				grid.setImage1ClickListener( null );
			}
			
			// 2点目
			final int index2 = data.ln * 3 + 1;
			// Second cell: diary 3n+1, bound the same way as the first.
			if ( index2 < m_diaries.size() ) {
				CDLDiary diary = m_diaries.get( index2 );
				CDLItem item = new CDLItem();
				item.type = 6;
				item.object = diary;
				grid.setItem( 1, item, index2 );
	
				grid.setImage2ClickListener( new View.OnClickListener() {
					@Override
					public void onClick( View v ) {
						onDiary( index2 );
					}
				} );
				
			} else {
				grid.setItem( 1, null, 0 );
				grid.setImage2ClickListener( null );
			}
			
			// 3点目
			final int index3 = data.ln * 3 + 2;
			// Third cell: diary 3n+2.
			if ( index3 < m_diaries.size() ) {
				CDLDiary diary = m_diaries.get( index3 );
				CDLItem item = new CDLItem();
				item.type = 6;
				item.object = diary;
				grid.setItem( 2, item, index3 );
	
				grid.setImage3ClickListener( new View.OnClickListener() {
					@Override
					public void onClick( View v ) {
						onDiary( index3 );
					}
				} );
				
			} else {
				grid.setItem( 2, null, 0 );
				grid.setImage3ClickListener( null );
			}
		}
		
		// makeView runs after all three cells are set.
		grid.makeView();
		
		return viewDiaryItem;
	}

	protected void onDiary( int index ) {
		if ( m_listener != null ) {
			// Receives the diary index captured when the grid cell was bound.
			m_listener.circuitDetailAdapter_onDiary( this, index );
		}
	}
	
	public View setDiaryMoreView( View convertView, int position ) {
		View viewDiaryMore = convertView;
		if ( convertView == null ) {
			viewDiaryMore = layoutInflater_.inflate( R.layout.common_more_nonspace, null );
		}
		
		CDLCommonMoreNonspaceLayout moreLayout = (CDLCommonMoreNonspaceLayout)viewDiaryMore;
		// The image is set again on every bind, whether the view is new or recycled.
		moreLayout.changeResourceWithId( R.drawable.detail_diary_more );
		moreLayout.makeView();
		
		return viewDiaryMore;
	}
	
	public View setTagListView( View convertView, int position ) {
		View viewTag = convertView;
		if ( convertView == null ) {
			viewTag = layoutInflater_.inflate( R.layout.tag_list, null );
		}
		
		CDLTagListLayout tagListLayout = (CDLTagListLayout)viewTag;
		// If the circuit has no tag list, a recycled view keeps whatever tags it last showed.
		if ( m_circuit.tags != null ) {
			tagListLayout.setTagList( m_circuit.tags, false );
		}
		// Tag taps come back to tagList_onTag.
		tagListLayout.setListener( this );
		
		return viewTag;
	}
	
	public View setCommentPostView( View convertView, int position ) {
		View viewPost = convertView;
		if ( convertView == null ) {
			viewPost = layoutInflater_.inflate( R.layout.common_comment_post, null );
		}
		
		CDLCommonCommentPostLayout commentPostLayout = (CDLCommonCommentPostLayout)viewPost;
		// Each bind sets the same button image, then the listener, then calls makeView.
		commentPostLayout.setImageWithResId( R.drawable.detail_comment_post1 ); 
		commentPostLayout.setListener( this );
		commentPostLayout.makeView();

		return viewPost;
	}
	
	public View setCommentView( View convertView, int position ) {
		View viewComment = convertView;
		if ( convertView == null ) {
			viewComment = layoutInflater_.inflate( R.layout.status_cell, null );
		}
		
		CDLTypeAdapterData data = (CDLTypeAdapterData)getItem( position );
		// data.ln indexes m_circuit.comments, which must be non-null and hold that index.
		CDLCommentCircuit comment = m_circuit.comments.get( data.ln );
		
		// Copied to a final local so both click listeners below report the comment index.
		final int index = data.ln;
		
		CDLStatusCellLayout commentLayout = (CDLStatusCellLayout)viewComment;
		commentLayout.setIcon( comment.racer.imageIcon );
		commentLayout.setText( comment.text, comment.racer.premium );
		commentLayout.setName( comment.racer.name );
		commentLayout.setDate( comment.date );
		commentLayout.setOnIconListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				onIcon( index );
			}
		} );
		commentLayout.makeView();
		
		// The translate listener is attached after makeView, unlike the icon listener.
		commentLayout.setTranslate( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				onTranslateComment( index );
			}
		} );
		
		return viewComment;
	}
	
	public View setLoadingView( View convertView, int position ) {
		View viewRet = convertView;
		if ( convertView == null ) {
			// The loading row needs no data, so a recycled view is returned unchanged.
			viewRet = layoutInflater_.inflate(
					R.layout.common_loading, null );
		}
		
		return viewRet;
	}
	
	// コメントのアイコンが押された
	protected void onIcon( int nIndex ) {
		// Receives the comment index captured in setCommentView.
		if ( m_listener != null ) {
			m_listener.circuitDetailAdapter_onCommentIcon( this, nIndex );
		}
	}
	
	// コメントの「翻訳」が押された
	protected void onTranslateComment( int nIndex ) {
		if ( m_listener != null ) {
			// The index is the comment's position in m_circuit.comments.
			m_listener.circuitDetailAdapter_onTranslateComment( this, nIndex );
		}
	}
	

	//////////////////////////////////////////////////////////////////////
	// CDLDetailImagesAndStatusLayoutListener の実装
	
	// サムネイルが押されたら表示する写真をかえる
	@Override
	public void detailImagesAndStatus_onClickPhoto(
			View view,
			int nIndex) {
		// Storing the index in the circuit makes later setPhotoView calls show the same photo. The
		// shared m_layoutImage is also updated at once. There is no bounds check, so nIndex must
		// be a valid image index.
		m_circuit.selectPhotoIndex = nIndex;
		m_layoutImage.setImage( m_circuit.images.get( nIndex ) );
	}
	
	@Override
	public void detailImagesAndStatus_onRacer( View view ) {
		// Racer taps on the status layout are passed on without an index.
		if ( m_listener != null ) {
			m_listener.circuitDetailAdapter_onRacer( this );
		}
	}
	
	@Override
	public void detailImagesAndStatus_onCoolNum( View view ) {
		if ( m_listener != null ) {
			m_listener.circuitDetailAdapter_onCoolNum( this );
		}
	}

	//////////////////////////////////////////////////////////////////////
	// CDLDetailImageLayoutListener の実装

	// 「お気に入り」保存ボタンが押された
	@Override
	public void onDetailSave() {
    	if ( m_listener != null ) {
    		// Save taps come from the shared m_layoutImage registered in the constructor.
    		m_listener.circuitDetailAdapter_onCircuitSave( this );
    	}
	}
	
	@Override
	public void onDetailImage() {
		if ( m_listener != null ) {
			m_listener.circuitDetailAdapter_onCircuitImage( this );
		}
	}

	//////////////////////////////////////////////////////////////////////
	// CDLCommonCommentPostLayoutListener の実装

	@Override
	public void commonCommentPost_OnButton( View view ) {
    	if ( m_listener != null ) {
    		// Each bind of setCommentPostView registers this handler.
    		m_listener.circuitDetailAdapter_onCommentPost( this );
    	}
	}
	
	//////////////////////////////////////////////////////////////////////
	// CDLDetailEditLayoutListener の実装

	// 編集が押された
	@Override
	public void onEdit() {
    	if ( m_listener != null ) {
    		// Edit and delete taps come from the edit row, whose listener is set again on each
    		// bind.
    		m_listener.circuitDetailAdapter_onEditCircuit( this );
    	}
	}
	
	// 削除が押された
	@Override
	public void onDelete() {
		if ( m_listener != null ) {
			m_listener.circuitDetailAdapter_onDeleteCircuit( this );
		}
	}

	//////////////////////////////////////////////////////////////////////
	// CDLTagListLayoutListener の実装

	@Override
	public void tagList_onTag( View view, int nIndex ) {
		if ( m_listener != null ) {
			// nIndex is passed on unchanged from the tag list.
			m_listener.circuitDetailAdapter_onTag( this, nIndex );
		}
	}
	
	/**
	 * Tag delete taps are not passed on; the adapter's listener interface has no matching
	 * callback.
	 */
	@Override
	public void tagList_onTagDelete( View view, int nIndex ) {
	}

	//////////////////////////////////////////////////////////////////////
	// CDLDetailTextLayoutListener の実装

	// 「共有」が押された
	@Override
	public void detailText_onClickShare( View view ) {
    	if ( m_listener != null ) {
    		// Share and translate taps come from the text row set up in setTextView.
    		m_listener.circuitDetailAdapter_onShare( this );
    	}
	}
	
	// 「翻訳」が押された
	@Override
	public void detailText_onClickTranslate( View view ) {
		if ( m_listener != null ) {
    		m_listener.circuitDetailAdapter_onTranslateText( this );
		}
	}
}
