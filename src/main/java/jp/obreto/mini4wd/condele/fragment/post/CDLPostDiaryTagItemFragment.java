/*
 * Shows the tag search results on the diary post screen. It asks the server for machines or
 * circuits carrying a tag, parses the JSON reply into a list, and shows that list under a header
 * row. The type in the shared CDLPostDiaryManager (1 machines, 2 circuits) picks the title, the
 * endpoint, the list and the click handling. The request sends whatever tag setTag stored before
 * onActivityCreated ran. The reply is moved to the UI thread, the list is refilled and the adapter
 * rebuilt. Tapping a row stores that item in the manager and pops back to the post_diary fragment.
 */
package jp.obreto.mini4wd.condele.fragment.post;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import jp.obreto.mini4wd.condele.fragment.common.CDLCommonListFragment;
import jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.circuit.CDLCircuit;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.machine.CDLMachine;
import jp.obreto.mini4wd.condele.model.post.CDLPostDiaryManager;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.post.CDLPostDiaryTagItemAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 日記投稿 機体/コース選択 のタグ検索結果のフラグメントクラス
 */
public class CDLPostDiaryTagItemFragment extends CDLCommonListFragment implements
		CDLAPIRequest.RequestListener,
		AdapterView.OnItemClickListener {

	/**
	 * 検索タグ
	 */
	private String m_tag = null;

	/**
	 * Replaced by a new adapter on every makeAdapter call, so it always matches the lists as they
	 * were at the last rebuild.
	 */
	private CDLPostDiaryTagItemAdapter m_adapter = null;
	/**
	 * 機体リスト
	 */
	private ArrayList<CDLMachine>	m_arrMachines	= new ArrayList<CDLMachine>();
	/**
	 * コースリスト
	 */
	private ArrayList<CDLCircuit>	m_arrCircuits	= new ArrayList<CDLCircuit>();
	
	/**
	 * フラグメントのタグ
	 */
	public static final String		fragmentTag = "post_diary_search_tag_result";
	
	/**
	 * Set only after a reply has been fully parsed, so a later onActivityCreated on this same
	 * instance shows the kept lists instead of requesting again.
	 */
	private boolean m_bLoadEnd = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// タイトル設定 (1: 機体, 2: コース)
		if(CDLPostDiaryManager.sharedManager().getType() == 1)
			this.setTitle("MACHINES FROM TAG");
		else if(CDLPostDiaryManager.sharedManager().getType() == 2)
			this.setTitle("CIRCUITS FROM TAG");
		
		// Before the first reply the lists are empty, so this shows just the header row; after a
		// load it shows the kept results.
		makeAdapter();
		
		if(!m_bLoadEnd){
			this.getListByTag();
		}
	}

	public void setTag(String _s)
	{
		m_tag = _s;
	}
	
	/**
	 * リストのアダプタ生成
	 */
	public void makeAdapter() {
		
		// Row 0 is the header (type 0); each later row is type 1 with ln as its index into the
		// chosen list, e.g. 3 machines give 4 rows, positions 1 to 3 holding ln 0 to 2.
		ArrayList<CDLAdapterData> list = new ArrayList<>();
		
		// ヘッダ
		CDLTypeAdapterData headerData = new CDLTypeAdapterData();
		headerData.type	= 0;
		list.add(headerData);

		// With any type other than 1 or 2, only the header row is added.
		if(CDLPostDiaryManager.sharedManager().getType() == 1){
			
			for(int i=0; i<m_arrMachines.size(); i++){
				CDLTypeAdapterData data = new CDLTypeAdapterData();
				data.type	= 1;
				data.ln		= i;
				list.add(data);
			}
			
		}else if(CDLPostDiaryManager.sharedManager().getType() == 2){
			
			for(int i=0; i<m_arrCircuits.size(); i++){
				CDLTypeAdapterData data = new CDLTypeAdapterData();
				data.type	= 1;
				data.ln		= i;
				list.add(data);
			}
			
		}
		
		// アダプタ生成
		m_adapter = new CDLPostDiaryTagItemAdapter(getActivity(), 0, list);
		m_adapter.setMachines(m_arrMachines);
		m_adapter.setCircuits(m_arrCircuits);
		m_adapter.setTextTag(m_tag);
		// The listener is set again each time because a new adapter replaces the old one.
		m_listView.setOnItemClickListener(this);
		m_listView.setAdapter(m_adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Position indexes the rows built in makeAdapter, so the header at position 0 has type 0
		// and is ignored below.
		CDLTypeAdapterData data = (CDLTypeAdapterData) m_adapter.getItem(position);
		
		// アイテム以外何もしない
		if(data.type != 1)
			return;
		
		// ln is valid here because the adapter is rebuilt after every refill of the list it
		// indexes.
		if(CDLPostDiaryManager.sharedManager().getType() == 1){
			CDLMachine machine = m_arrMachines.get(data.ln);
			CDLPostDiaryManager.sharedManager().setAfterMachine(machine);
		}else if(CDLPostDiaryManager.sharedManager().getType() == 2){
			CDLCircuit circuit = m_arrCircuits.get(data.ln);
			CDLPostDiaryManager.sharedManager().setAfterCircuit(circuit);
		}
		
		// 前に戻る
		CDLFragmentManager.popFragment(this, "post_diary");
	}
	
	/**
	 * タグでリスト取得
	 */
	public void getListByTag(){
		// The two branches differ only in endpoint; the url also tells
		// receiveSuccessAPIOnMainThread which parser to run.
		if(CDLPostDiaryManager.sharedManager().getType() == 1){
			// JSリクエスト設定
			CDLAPIRequest req = new CDLAPIRequest();
			req.url = "get_machine_list_by_tag.asp";
			req.listener = this;
			req.values.put("tag", m_tag);
			
			// リクエスト送信
			CDLAPI.apiManager().request(req);
		}else if(CDLPostDiaryManager.sharedManager().getType() == 2){
			// JSリクエスト設定
			CDLAPIRequest req = new CDLAPIRequest();
			req.url = "get_circuit_list_by_tag.asp";
			req.listener = this;
			req.values.put("tag", m_tag);
			
			// リクエスト送信
			CDLAPI.apiManager().request(req);
		}
	}
	
	/**
	 * JS正常取得後
	 * @param _req
	 * @param _json
	 */
	public void receiveSuccessAPIOnMainThread(CDLAPIRequest _req, JSONObject _json){
		// This string must match the url set in getListByTag, or the reply is silently dropped.
		if("get_machine_list_by_tag.asp".equals(_req.url)){
			
			// JSON解析
			try {
				
				// If parsing fails partway, the list keeps the items parsed so far, the adapter is
				// not rebuilt, and the server error alert is shown.
				m_arrMachines.clear();
				
				// A regist or modify string that does not fit this pattern throws ParseException,
				// which the catch below handles like any other JSON error.
				SimpleDateFormat dfmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				
				// 機体リスト
				JSONArray arry = _json.getJSONArray("machines");
				
				for(int i=0; i<arry.length(); i++){
					
					// 機体
					JSONObject data = arry.getJSONObject(i);
					
					CDLMachine machine = new CDLMachine();
					// getInt and getJSONObject throw on a missing key, so a single incomplete
					// entry aborts the whole list.
					machine.identity = data.getInt("id");
					machine.name = data.isNull("name") ? "": data.getString("name");
					
					// 登録日
					String sRegist = data.isNull("regist") ? null : data.getString("regist");
					// A null or absent regist leaves dateregist at its default.
					if(sRegist != null){
						Calendar cal = Calendar.getInstance();
						// The Calendar round trip yields the same instant that was parsed.
						cal.setTime(new java.util.Date(dfmt.parse(sRegist).getTime()));
						machine.dateregist = cal.getTime();
					}

					// 変更日
					String sModify = data.isNull("modify") ? null : data.getString("modify");
					if(sModify != null){
						Calendar cal = Calendar.getInstance();
						cal.setTime(new java.util.Date(dfmt.parse(sModify).getTime()));
						machine.datemodify = cal.getTime();
					}
					
					// 投稿ユーザ
					JSONObject racer = data.getJSONObject("racer");
					machine.racer = new CDLRacer();
					machine.racer.identity = racer.getInt("id");
					machine.racer.name = racer.isNull("name") ? "": racer.getString("name");
					
					JSONObject racerImg = racer.getJSONObject("image");
					// An icon id of 0 means no icon, so imageIcon is left as it was.
					if(racerImg.getInt("id") != 0){
						machine.racer.imageIcon = new CDLImage();
						machine.racer.imageIcon.identity	= racerImg.getInt("id");
						machine.racer.imageIcon.url			= racerImg.getString("url");
					}

					// 画像
					JSONObject img = data.getJSONObject("image");
					// At most one image is added per machine, and only when its id is non-zero.
					if(img.getInt("id") != 0){
						CDLImage image = new CDLImage();
						image.identity	= img.getInt("id");
						image.url		= img.getString("url");
						machine.images.add(image);
					}
					
					// いいね
					machine.cool = data.getInt("cool") != 0;
					// コメント
					machine.comment = data.getInt("comment") != 0;
					// いいね数
					machine.coolcount = data.getInt("coolcount");
					// 閲覧数
					machine.viewcount = data.getInt("viewcount");
					// コメント数
					machine.commentcount = data.getInt("commentcount");

					// リストに追加
					m_arrMachines.add(machine);
				}
				
				// Marked loaded before the rebuild, so a later onActivityCreated shows these
				// results without another request.
				m_bLoadEnd = true;

				// アダプタ生成
				makeAdapter();

			} catch (Exception e) {
				// Passing a null error still shows the server error alert.
				this.didError(_req, null);
			}
			
		}else if("get_circuit_list_by_tag.asp".equals(_req.url)){

			// JSON解析
			try {
				
				// Parsed the same way as machines, but read from the circuits array and stored in
				// m_arrCircuits.
				m_arrCircuits.clear();

				SimpleDateFormat dfmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				
				// A reply without a circuits array throws here, leaving the list cleared and
				// empty.
				JSONArray arry = _json.getJSONArray("circuits");
				
				for(int i=0; i<arry.length(); i++){
					
					JSONObject data = arry.getJSONObject(i);
					
					CDLCircuit circuit = new CDLCircuit();
					circuit.identity = data.getInt("id");
					circuit.name = data.isNull("name") ? "": data.getString("name");
					
					// 登録日
					String sRegist = data.isNull("regist") ? null : data.getString("regist");
					if(sRegist != null){
						Calendar cal = Calendar.getInstance();
						cal.setTime(new java.util.Date(dfmt.parse(sRegist).getTime()));
						circuit.dateregist = cal.getTime();
					}

					// 変更日
					String sModify = data.isNull("modify") ? null : data.getString("modify");
					if(sModify != null){
						Calendar cal = Calendar.getInstance();
						cal.setTime(new java.util.Date(dfmt.parse(sModify).getTime()));
						circuit.datemodify = cal.getTime();
					}
					
					// 投稿ユーザ
					JSONObject racer = data.getJSONObject("racer");
					circuit.racer = new CDLRacer();
					circuit.racer.identity = racer.getInt("id");
					circuit.racer.name = racer.isNull("name") ? "": racer.getString("name");
					
					JSONObject racerImg = racer.getJSONObject("image");
					// An icon id of 0 leaves the racer without an icon, as in the machine branch.
					if(racerImg.getInt("id") != 0){
						circuit.racer.imageIcon = new CDLImage();
						circuit.racer.imageIcon.identity	= racerImg.getInt("id");
						circuit.racer.imageIcon.url			= racerImg.getString("url");
					}
					
					// 画像
					JSONObject img = data.getJSONObject("image");
					if(img.getInt("id") != 0){
						CDLImage image = new CDLImage();
						image.identity	= img.getInt("id");
						image.url		= img.getString("url");
						circuit.images.add(image);
					}
					
					// いいね
					circuit.cool = data.getInt("cool") != 0;
					// コメント
					circuit.comment = data.getInt("comment") != 0;
					// いいね数
					circuit.coolcount = data.getInt("coolcount");
					// 閲覧数
					circuit.viewcount = data.getInt("viewcount");
					// コメント数
					circuit.commentcount = data.getInt("commentcount");
					
					m_arrCircuits.add(circuit);
				}

				// As with machines, this happens only after every entry parsed without an
				// exception.
				m_bLoadEnd = true;
				
				// アダプタ生成
				makeAdapter();

			} catch (Exception e) {
				this.didError(_req, null);
			}
		}
	}
	
	/**
	 * Drops the reply when the fragment no longer has an activity; otherwise it hands parsing to
	 * the UI thread, because makeAdapter changes m_listView.
	 */
	@Override
	public void didReceive(final CDLAPIRequest _req, final JSONObject _json) {
		// 既に終了済みなら何もしない
		if (getActivity() == null)
			return ;

		// メインスレッドで実行
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				receiveSuccessAPIOnMainThread(_req, _json);
			}
		});
	}
	/**
	 * The maintenance alert is built from the JSON the server sent back.
	 */
	@Override
	public void didMaintenance(CDLAPIRequest _req, JSONObject _json) {
		// メンテナンス実行
		CDLAlertUtils.showMaintenanceAlert(this, _json);
	}
	/**
	 * Shown for Volley connection failures; the list keeps whatever it showed before.
	 */
	@Override
	public void didConnectionError(CDLAPIRequest _req, VolleyError _err) {
		// 接続エラー実行
		CDLAlertUtils.showConnectionErrorAlert(this);
	}
	@Override
	public void didError(CDLAPIRequest _req, VolleyError _err) {
		// サーバーエラー実行
		CDLAlertUtils.showServerErrorAlert(this);
	}

}
