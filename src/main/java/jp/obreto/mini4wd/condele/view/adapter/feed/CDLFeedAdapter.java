/*
 * Turns a list of CDLTypeAdapterData entries into feed rows, with each entry's type choosing how
 * its row is built. getView dispatches on that type: the header row shows tabs, grid rows show two
 * elements from one of six data lists, message rows show one message, and loading rows only
 * inflate a layout. The data lists, current date and tab come from setters and must be set before
 * rows of that kind are requested. Taps from the child layouts come back through the three
 * implemented listener interfaces and are passed on to the CDLFeedAdapterListener if one is set.
 * The header's horizontal scroll offset is read back and restored through a pending value.
 */
package jp.obreto.mini4wd.condele.view.adapter.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.circuit.CDLCircuit;
import jp.obreto.mini4wd.condele.model.diary.CDLDiary;
import jp.obreto.mini4wd.condele.model.event.CDLEvent;
import jp.obreto.mini4wd.condele.model.item.CDLItem;
import jp.obreto.mini4wd.condele.model.machine.CDLMachine;
import jp.obreto.mini4wd.condele.model.message.CDLMessage;
import jp.obreto.mini4wd.condele.model.part.CDLPart;
import jp.obreto.mini4wd.condele.model.preferences.CDLPreferencesManager;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.layout.CDLFeedHeaderLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLItems2ValueLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLMessageOtherLayout;

/* =========================================================
 * [フィードアダプタークラス] </br>
 * ========================================================= */
public class CDLFeedAdapter extends ArrayAdapter<CDLAdapterData>
	implements CDLFeedHeaderLayout.CDLFeedHeaderLayoutListener,
		CDLItems2ValueLayout.CDLItems2ValueLayoutListener,
		CDLMessageOtherLayout.CDLMessageOtherLayoutListener {

	/* =========================================================
	 * [インターフェース] </br>
	 * ========================================================= */
	/* -- リスナインターフェース -- */
	public static interface CDLFeedAdapterListener {
		/* -- タブイベント -- */
		public void feedAdapter_onTabMachine(ArrayAdapter adapter);
		/**
		 * Each tab callback is fired by the matching feedHeader_ method below, with this adapter
		 * passed as the source.
		 */
		public void feedAdapter_onTabPart(ArrayAdapter adapter);
		public void feedAdapter_onTabCircuit(ArrayAdapter adapter);
		public void feedAdapter_onTabMessage(ArrayAdapter adapter);
		public void feedAdapter_onTabEvent(ArrayAdapter adapter);
		public void feedAdapter_onTabDiary(ArrayAdapter adapter);
		
		/* -- アイテム要素イベント -- */
		public void feedAdapter_onItem(ArrayAdapter adapter, int ln);
		
		/* -- メッセージイベント -- */
		public void feedAdapter_onMessageTranslate(ArrayAdapter adapter, CDLMessage message);
		/**
		 * Receives only the racer of the tapped message, taken from message.racer.
		 */
		public void feedAdapter_onMessageRacer(ArrayAdapter adapter, CDLRacer racer);
	}
	
	/* =========================================================
	 * [定数] </br>
	 * ========================================================= */
	/* -- ビュータイプ -- */
	public static final int CDL_TYPE_HEADER	= 0;
	/**
	 * These are the data.type values stored in each adapter entry, not the recycling view types;
	 * getItemViewType folds these eight values into the range 0 to 3.
	 */
	public static final int CDL_TYPE_ITEM_MACHINE	= 1;
	public static final int CDL_TYPE_ITEM_PART	= 2;
	public static final int CDL_TYPE_ITEM_CIRCUIT	= 3;
	public static final int CDL_TYPE_ITEM_MESSAGE	= 4;
	public static final int CDL_TYPE_ITEM_EVENT	= 5;
	public static final int CDL_TYPE_ITEM_DIARY	= 6;
	/**
	 * Marks a row that only inflates the common_loading layout, with no data bound.
	 */
	public static final int CDL_TYPE_ITEM_LOADING	= 7;
	
	/* =========================================================
	 * [変数] </br>
	 * ========================================================= */
	/* -- データソース -- */
	protected ArrayList<CDLMachine> m_machines		= null;
	/**
	 * Each grid row shows the elements at indices ln*2 and ln*2+1 of the list for its type, so the
	 * list must be set before a row of that type is built or its size() call fails on null.
	 */
	protected ArrayList<CDLPart> m_parts			= null;
	protected ArrayList<CDLCircuit> m_circuits		= null;
	protected ArrayList<CDLMessage> m_messages		= null;
	protected ArrayList<CDLEvent> m_events			= null;
	protected ArrayList<CDLDiary> m_diaries			= null;
	
	/**
	 * Passed with every message to the message layout on each bind; it is not read anywhere else
	 * here.
	 */
	protected Date m_dNow							= null;
	
	/* -- タブ -- */
	protected int m_type							= 0;
	
	/* -- リスナ -- */
	protected CDLFeedAdapterListener m_listener		= null;
	
	/* -- ヘッダレイアウト -- */
	protected CDLFeedHeaderLayout m_headerLayout	= null;
	/**
	 * Pending header scroll offset; 0 means nothing to restore, and it is cleared once it has been
	 * applied.
	 */
	protected int m_headerScrollX					= 0;
	
	/* -- レイアウト -- */
	protected LayoutInflater layoutInflater_;
	
	/* =========================================================
	 * [生成] </br>
	 * ========================================================= */
	/* -- コンストラクタ -- */
	public CDLFeedAdapter(Context context, int textViewResourceId, List<CDLAdapterData> objects) {
		super(context, textViewResourceId, objects);
		// The inflater is fetched once here and reused for every row inflate.
		this.layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/* =========================================================
	 * [プロパティ] </br>
	 * ========================================================= */
	/* -- マシン -- */
	public void setMachines(ArrayList<CDLMachine> machines) {
		this.m_machines = machines;
	}
	
	/* -- パーツ -- */
	public void setParts(ArrayList<CDLPart> parts) {
		this.m_parts = parts;
	}
	
	/* -- コース -- */
	public void setCircuits(ArrayList<CDLCircuit> circuits) {
		this.m_circuits = circuits;
	}
	
	/* -- メッセージ -- */
	public void setMessage(ArrayList<CDLMessage> messages) {
		this.m_messages = messages;
	}
	
	/* -- イベント -- */
	public void setEvent(ArrayList<CDLEvent> events) {
		this.m_events = events;
	}
	
	/* -- ダイアリー -- */
	public void setDiary(ArrayList<CDLDiary> diaries) {
		this.m_diaries = diaries;
	}
	
	/* -- 現在 -- */
	public void setNow(Date dNow) {
		this.m_dNow = dNow;
	}
	
	/* -- タブ -- */
	public void setType(int type) {
		// Read only inside getHeaderView, so a new tab shows when the header row is next built.
		this.m_type = type;
	}

	/* -- リスナ -- */
	public void setListener(CDLFeedAdapterListener listener) {
		this.m_listener = listener;
	}
	
	/* -- ヘッダポジション -- */
	public int getHeaderPositionX() {
		// m_headerLayout is the last header view built, so this reads its live scroll offset;
		// before any header exists it returns 0.
		if (this.m_headerLayout != null) {
			return this.m_headerLayout.getScrollPostision();
		}
		
		return 0;
	}
	
	public void setHeaderPositionX(int x) {
		// Only stored here; getHeaderView applies it on the next header build and then resets it
		// to 0.
		m_headerScrollX = x;
	}
	
	/* =========================================================
	 * [ArrayAdapterメソッド(オーバライド)] </br>
	 * ========================================================= */
	@Override
	public int getViewTypeCount() {
		// ListView expects getItemViewType to return values from 0 up to this count minus one, and
		// the mapping below uses exactly 0 to 3.
		return 4;
	}
	
	@Override
	public int getItemViewType(int position) {
		// The five grid types all inflate items2_value, so they share recycling type 1, and a
		// recycled grid view of one type can be rebound as another.
		int vc = 0;
		// The cast assumes every item in the adapter is a CDLTypeAdapterData.
		CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);
		
		switch (data.type) {
		// Any unlisted type falls into recycling type 0 together with the header.
		default:
		case CDL_TYPE_HEADER:
			vc = 0;
			break;
			
		case CDL_TYPE_ITEM_MACHINE:
		case CDL_TYPE_ITEM_PART:
		case CDL_TYPE_ITEM_CIRCUIT:
		case CDL_TYPE_ITEM_EVENT:
		case CDL_TYPE_ITEM_DIARY:
			vc = 1;
			break;
			
		case CDL_TYPE_ITEM_MESSAGE:
			vc = 2;
			break;
			
		case CDL_TYPE_ITEM_LOADING:
			vc = 3;
			break;
		}

		return vc;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);
		
		// A type not handled in this switch returns convertView unchanged.
		switch (data.type) {
		case CDL_TYPE_HEADER:
			view = getHeaderView(view, position);
			break;
			
		case CDL_TYPE_ITEM_MACHINE:
			view = getItemMachineView(view, position);
			break;
			
		case CDL_TYPE_ITEM_PART:
			view = getItemPartView(view, position);
			break;
			
		case CDL_TYPE_ITEM_CIRCUIT:
			view = getItemCircuitView(view, position);
			break;
			
		case CDL_TYPE_ITEM_MESSAGE:
			view = getItemMessageView(view, position);
			break;
			
		case CDL_TYPE_ITEM_EVENT:
			view = getItemEventView(view, position);
			break;
			
		case CDL_TYPE_ITEM_DIARY:
			view = getItemDiaryView(view, position);
			break;
			
		case CDL_TYPE_ITEM_LOADING:
			view = getLoadingView(view, position);
			break;
		}
		
		return view;
	}
	
	/* =========================================================
	 * [publicメソッド] </br>
	 * ========================================================= */
	/* -- ヘッダビュー -- */
	public View getHeaderView(View view, int position) {
		/* -- ビュー作成 -- */
		if (view == null) {
			// Inflated with a null parent, so the row has no parent layout params when it is
			// created.
			view = layoutInflater_.inflate(R.layout.feed_header, null);
		}
		
		/* -- 表示処理 -- */
		m_headerLayout = (CDLFeedHeaderLayout) view;
		m_headerLayout.setTab(m_type);
		m_headerLayout.setBadge();
		m_headerLayout.setListener(this);
		// makeView runs after the tab, badge and listener are set, so it builds with the current
		// state.
		m_headerLayout.makeView();
		
		/* -- ヘッダ位置復元 -- */
		if (m_headerScrollX != 0) {
			m_headerLayout.setScrollPostision(m_headerScrollX);
			m_headerScrollX = 0;
		}
		
		return view;
	}
	
	/* -- マシンアイテムビュー -- */
	public View getItemMachineView(View view, int position) {
		/* -- ビュー作成 -- */
		if (view == null) {
			view = layoutInflater_.inflate(R.layout.items2_value, null);
		}
		
		/* -- 表示処理 -- */
		CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);
		CDLItems2ValueLayout layout = (CDLItems2ValueLayout) view;
		// Grid rows call makeView before the item data is bound; the message row below does it the
		// other way round.
		layout.makeView();
		
		/* -- アイテム１ -- */
		CDLItem item01 = null;
		// Example with 5 machines and ln 2: the indices are 4 and 5, and 4 < 5 fills the left
		// cell, while 5 < 5 fails, so item02 stays null and the layout gets an empty right cell.
		if ((data.ln * 2) < m_machines.size()) {
			item01 = new CDLItem();
			item01.type = CDL_TYPE_ITEM_MACHINE;
			item01.object = m_machines.get(data.ln * 2);
		}
		
		/* -- アイテム２ -- */
		CDLItem item02 = null;
		if (((data.ln * 2) + 1) < m_machines.size()) {
			item02 = new CDLItem();
			item02.type = CDL_TYPE_ITEM_MACHINE;
			item02.object = m_machines.get((data.ln * 2) + 1);
		}
		
		// ln is passed so a tap can report its line, along with the last feed fetch date from the
		// preferences manager.
		layout.setItemData(item01, item02, data.ln, CDLPreferencesManager.getManager().getLastGetFeedDate());
		layout.setListener(this);
		
		return view;
	}

	/* -- パーツアイテムビュー -- */
	public View getItemPartView(View view, int position) {
		/* -- ビュー作成 -- */
		if (view == null) {
			view = layoutInflater_.inflate(R.layout.items2_value, null);
		}
		
		/* -- 表示処理 -- */
		CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);
		CDLItems2ValueLayout layout = (CDLItems2ValueLayout) view;
		layout.makeView();
		
		/* -- アイテム１ -- */
		CDLItem item01 = null;
		// Same pairing as the machine rows, done over m_parts.
		if ((data.ln * 2) < m_parts.size()) {
			item01 = new CDLItem();
			item01.type = CDL_TYPE_ITEM_PART;
			item01.object = m_parts.get(data.ln * 2);
		}
		
		/* -- アイテム２ -- */
		CDLItem item02 = null;
		if (((data.ln * 2) + 1) < m_parts.size()) {
			item02 = new CDLItem();
			item02.type = CDL_TYPE_ITEM_PART;
			item02.object = m_parts.get((data.ln * 2) + 1);
		}
		
		layout.setItemData(item01, item02, data.ln, CDLPreferencesManager.getManager().getLastGetFeedDate());
		layout.setListener(this);
		
		return view;
	}
	
	/* -- サーキットアイテムビュー -- */
	public View getItemCircuitView(View view, int position) {
		/* -- ビュー作成 -- */
		if (view == null) {
			view = layoutInflater_.inflate(R.layout.items2_value, null);
		}
		
		/* -- 表示処理 -- */
		CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);
		CDLItems2ValueLayout layout = (CDLItems2ValueLayout) view;
		layout.makeView();
		
		/* -- アイテム１ -- */
		CDLItem item01 = null;
		// Same pairing as the machine rows, done over m_circuits.
		if ((data.ln * 2) < m_circuits.size()) {
			item01 = new CDLItem();
			item01.type = CDL_TYPE_ITEM_CIRCUIT;
			item01.object = m_circuits.get(data.ln * 2);
		}
		
		/* -- アイテム２ -- */
		CDLItem item02 = null;
		if (((data.ln * 2) + 1) < m_circuits.size()) {
			item02 = new CDLItem();
			item02.type = CDL_TYPE_ITEM_CIRCUIT;
			item02.object = m_circuits.get((data.ln * 2) + 1);
		}
		
		layout.setItemData(item01, item02, data.ln, CDLPreferencesManager.getManager().getLastGetFeedDate());
		layout.setListener(this);
		
		return view;
	}
	
	/* -- メッセージアイテムビュー -- */
	public View getItemMessageView(View view, int position) {
		/* -- ビュー作成 -- */
		if (view == null) {
			view = layoutInflater_.inflate(R.layout.message_other, null);
		}
		
		/* -- 表示処理 -- */
		CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);
		// Message rows map ln straight to one entry in m_messages with no pairing; message.racer
		// must be non-null because its premium flag is read.
		CDLMessage message = m_messages.get(data.ln);
		CDLMessageOtherLayout layout = (CDLMessageOtherLayout) view;
		layout.setMessage(message, m_dNow, message.racer.premium);
		layout.setListener(this);
		// Here makeView runs after the message and listener are set, unlike in the grid rows.
		layout.makeView();
		
		return view;
	}
	
	/* -- イベントアイテムビュー -- */
	public View getItemEventView(View view, int position) {
		/* -- ビュー作成 -- */
		if (view == null) {
			view = layoutInflater_.inflate(R.layout.items2_value, null);
		}
		
		/* -- 表示処理 -- */
		CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);
		CDLItems2ValueLayout layout = (CDLItems2ValueLayout) view;
		layout.makeView();
		
		/* -- アイテム１ -- */
		CDLItem item01 = null;
		// Same pairing as the machine rows, done over m_events.
		if ((data.ln * 2) < m_events.size()) {
			item01 = new CDLItem();
			item01.type = CDL_TYPE_ITEM_EVENT;
			item01.object = m_events.get(data.ln * 2);
		}
		
		/* -- アイテム２ -- */
		CDLItem item02 = null;
		if (((data.ln * 2) + 1) < m_events.size()) {
			item02 = new CDLItem();
			item02.type = CDL_TYPE_ITEM_EVENT;
			item02.object = m_events.get((data.ln * 2) + 1);
		}
		
		layout.setItemData(item01, item02, data.ln, CDLPreferencesManager.getManager().getLastGetFeedDate());
		layout.setListener(this);
		
		return view;
	}
	
	/* -- ダイアリーアイテムビュー -- */
	public View getItemDiaryView(View view, int position) {
		/* -- ビュー作成 -- */
		if (view == null) {
			view = layoutInflater_.inflate(R.layout.items2_value, null);
		}
		
		/* -- 表示処理 -- */
		CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);
		CDLItems2ValueLayout layout = (CDLItems2ValueLayout) view;
		layout.makeView();
		
		/* -- アイテム１ -- */
		CDLItem item01 = null;
		// Same pairing as the machine rows, done over m_diaries.
		if ((data.ln * 2) < m_diaries.size()) {
			item01 = new CDLItem();
			item01.type = CDL_TYPE_ITEM_DIARY;
			item01.object = m_diaries.get(data.ln * 2);
		}
		
		/* -- アイテム２ -- */
		CDLItem item02 = null;
		if (((data.ln * 2) + 1) < m_diaries.size()) {
			item02 = new CDLItem();
			item02.type = CDL_TYPE_ITEM_DIARY;
			item02.object = m_diaries.get((data.ln * 2) + 1);
		}
		
		layout.setItemData(item01, item02, data.ln, CDLPreferencesManager.getManager().getLastGetFeedDate());
		layout.setListener(this);
		
		return view;
	}
	
	/* -- ローディングビュー -- */
	public View getLoadingView(View view, int position) {
		/* -- ビュー作成 -- */
		if (view == null) {
			// Nothing is bound to this view, so a recycled loading view is returned as it is.
			view = layoutInflater_.inflate(R.layout.common_loading, null);
		}
		
		return view;
	}
	
	/* =========================================================
	 * [CDLFeedHeaderLayoutListener] </br>
	 * ========================================================= */
	@Override
	public void feedHeader_onMachine(View view) {
		if (m_listener != null) {
			// The header's view argument is ignored; only the tab choice reaches the outer
			// listener.
			m_listener.feedAdapter_onTabMachine(this);
		}
	}

	@Override
	public void feedHeader_onPart(View view) {
		if (m_listener != null) {
			m_listener.feedAdapter_onTabPart(this);
		}
	}

	@Override
	public void feedHeader_onCircuit(View view) {
		if (m_listener != null) {
			m_listener.feedAdapter_onTabCircuit(this);
		}
	}

	@Override
	public void feedHeader_onMessage(View view) {
		if (m_listener != null) {
			m_listener.feedAdapter_onTabMessage(this);
		}
	}

	@Override
	public void feedHeader_onEvent(View view) {
		if (m_listener != null) {
			m_listener.feedAdapter_onTabEvent(this);
		}
	}

	@Override
	public void feedHeader_onDiary(View view) {
		if (m_listener != null) {
			m_listener.feedAdapter_onTabDiary(this);
		}
	}
	
	/* =========================================================
	 * [CDLItems2ValueLayoutListener] </br>
	 * ========================================================= */
	@Override
	public void items2Value_onClickItem(View view, int line, int column) {
		if (m_listener != null) {
			m_listener.feedAdapter_onItem(this, (line * 2) + column);
		}
	}

	/* =========================================================
	 * [CDLMessageOtherLayoutListener] </br>
	 * ========================================================= */
	@Override
	public void messageOther_onClickRacer(View view, CDLMessage message) {
		if (m_listener != null) {
			// Passes the racer of the tapped message rather than the message itself.
			m_listener.feedAdapter_onMessageRacer(this, message.racer);
		}
	}

	@Override
	public void messageOther_onClickTranslate(View view, CDLMessage message) {
		if (m_listener != null) {
			// The whole message is forwarded, leaving it to the outer listener to translate it.
			m_listener.feedAdapter_onMessageTranslate(this, message);
		}
	}
}
