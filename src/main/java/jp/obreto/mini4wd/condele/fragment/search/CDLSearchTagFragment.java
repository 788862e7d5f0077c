/*
 * Shows a tag search screen for one content kind chosen by m_type (1 machine, 2 parts, 3 circuit,
 * 5 diary): a list of recently used tags, or popular tags from the server while no history exists.
 * When the screen is first created, getTopTags loads the history from SharedPreferences and, if it
 * is empty and the kind is not diary, requests the popular list. The callback replaces m_tags with
 * that list and rebuilds the adapter. Adapter callbacks open a result screen for a tag, delete a
 * history entry, or record a newly typed tag. Every history change is written back through
 * saveTags.
 */
package jp.obreto.mini4wd.condele.fragment.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.fragment.common.CDLCommonListFragment;
import jp.obreto.mini4wd.condele.fragment.post.CDLPostDiaryTagItemFragment;
import jp.obreto.mini4wd.condele.model.alert.CDLAlertUtils;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.search.CDLSearchTagAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class CDLSearchTagFragment extends CDLCommonListFragment implements CDLAPIRequest.RequestListener, CDLSearchTagAdapter.CDLSearchTagAdapterListener {
    /**
     * Upper bound on history entries. It caps both the slots read in getTopTags and the slots
     * written in saveTags.
     */
    protected static final int CDL_SEARCH_TAG_HISTORY_NUM = 15; // 最近使用したタグの保持数

    public final static String fragmentTag = "search_tag_common";
	
	protected static final String SAVE_SEARCH_TYPE = "save_search_type";
	
	/**
	 * Selects the title, the preference key prefix, the popular-tag API and the result screen.
	 * Values other than 1, 2, 3 and 5 get the generic title, and no history is read or saved for
	 * them.
	 */
	int m_type = 0;
	ArrayList<String> m_tags = null;
	private CDLSearchTagAdapter m_adapter = null;
	/**
	 * When true, a chosen tag opens the diary-post tag item screen instead of the m_type result
	 * screen.
	 */
	private boolean m_bDiaryPost = false;
	private boolean m_bTopTags = false;	// m_tags holds the popular tags (no history yet)
	
	public void onDetach() {
		super.onDetach();
		// Runs after super.onDetach, so the activity may already be gone; both checks keep the
		// keyboard hiding from dereferencing null.
		if ((null != getActivity()) && (null != m_listView)) {
			InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (null != inputManager) {
				inputManager.hideSoftInputFromWindow(m_listView.getWindowToken(), 0); // キーボードを破棄
			}
		}
	}
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(SAVE_SEARCH_TYPE, m_type);
	}
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (null!=savedInstanceState) {
			// A recreated fragment gets its kind back here, because setType is only called on the
			// instance that was first created.
			m_type = savedInstanceState.getInt(SAVE_SEARCH_TYPE);
		}
		
		if (1 == m_type) {
			setTitle("SEARCH MACHINE");
		}
		else if (2 == m_type) {
			setTitle("SEARCH PARTS");
		}
		else if (3 == m_type) {
			setTitle("SEARCH CIRCUIT");
		}
		else if (5 == m_type ) {
			setTitle("SEARCH DIARY");
		}
		else {
			setTitle("SEARCH");
		}
		// History is loaded only when m_tags is null, so an instance that keeps its fields across
		// view recreation reuses its list instead of reloading it.
		if (null == m_tags) {
			m_tags = new ArrayList<String>();
			this.getTopTags();
		}
		
		makeAdapter();
	}
	public void setType(int type)
	{
		m_type = type;
	}
	public void setDiaryPost(boolean diaryPost) {
		m_bDiaryPost = diaryPost;
	}
	/**
	 * Rebuilds the adapter from scratch with four fixed rows (types 0 to 3). It hands over the
	 * live m_tags list and the current m_bTopTags flag, so it must run again after any change to
	 * either.
	 */
	public void makeAdapter() {
		ArrayList<CDLAdapterData> adapters = new ArrayList<CDLAdapterData>();
		
		CDLTypeAdapterData data = new CDLTypeAdapterData();
		data.type = 0;
		adapters.add(data);
		
		data = new CDLTypeAdapterData();
		data.type = 1;
		adapters.add(data);

		data = new CDLTypeAdapterData();
		data.type = 2;
        adapters.add(data);

        data = new CDLTypeAdapterData();
		data.type = 3;
		adapters.add(data);

		m_adapter = new CDLSearchTagAdapter(getActivity(), 0, adapters);
		m_adapter.setTags(m_tags);
		m_adapter.setType(m_type);
		m_adapter.setTopTags(m_bTopTags);
		m_adapter.setListener(this);
		m_listView.setAdapter(m_adapter);
	}
	public CDLBackImage makeBackImage() {
		CDLBackImage image = new CDLBackImage();
		image.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
		image.resId = R.drawable.common_ic_search4;
		image.frame = false;
		
		return image;
	}

    /**
     * topos indexes m_tags directly.
     */
    public void searchTag_onTag(ArrayAdapter<CDLAdapterData> adapter, int topos) {
        showResultFragment(m_tags.get(topos));
    }

    public void searchTag_onTagDelete(ArrayAdapter<CDLAdapterData> adapter, int position) {
        // Removes the entry, persists the shorter list, then redraws; saveTags clears the slot
        // freed at the end.
        m_tags.remove(position);
        saveTags();
        makeAdapter();
    }

    public void searchTag_onEnterTag(ArrayAdapter<CDLAdapterData> adapter, String tag) {
		// Null or empty input is ignored entirely: no navigation and no history change.
		if ((null!=tag) && (0!=tag.length())) {
			showResultFragment(tag);
			// the first tag entered starts the history in place of the popular tags
			if (m_bTopTags) {
				m_tags.clear();
				m_bTopTags = false;
			}

            // ヒストリーに保存
			boolean bHit = false;
			// An exact match means the tag is not added again; its existing position in the
			// history is left unchanged.
			for(String t:m_tags) {
				if ((null != t) && (t.equals(tag))) {
					bHit = true;
				}
			}
			if (false == bHit) {
				m_tags.add(tag);
			}
			// A new tag is added at most once per call, so dropping the single oldest entry keeps
			// the size at 15. For example, 15 entries plus a new tag gives 16, and index 0 is
			// removed.
			if (CDL_SEARCH_TAG_HISTORY_NUM < m_tags.size()) {
				m_tags.remove(0);
			}
			saveTags();
		}
	}

	public void saveTags() {
		// All kinds share one preference file; each kind's entries are stored under keys made from
		// its prefix plus "_" and a slot index.
		SharedPreferences.Editor editor = getActivity().getSharedPreferences("condele_preference_history", Context.MODE_PRIVATE).edit();

		String strPref = null;
		if (1 == m_type) {
			strPref = "condele_pref_search_tag_machine";
		} else if (2 == m_type) {
			strPref = "condele_pref_search_tag_part";
		} else if (3 == m_type) {
			strPref = "condele_pref_search_tag_circuit";
		} else if (5 == m_type) {
			strPref = "condele_pref_search_tag_diary";
		} else return;
		for (int i=0; i<CDL_SEARCH_TAG_HISTORY_NUM && i<m_tags.size(); i++) {
			editor.putString(strPref+"_"+i, m_tags.get(i));
		}
		// Reading stops at the first missing slot. Clearing the slot just past the list ends a
		// list that shrank by one: with 3 saved and one deleted, slots _0 and _1 are rewritten and
		// _2 is removed.
		editor.remove(strPref+"_"+m_tags.size());
		editor.commit();
	}
    public void showResultFragment(String tag) {
		// Diary-post mode is checked first, so it overrides m_type.
		if (m_bDiaryPost) {
			CDLPostDiaryTagItemFragment fragment = new CDLPostDiaryTagItemFragment();
			fragment.setTag(tag);
			fragment.setBackImage(makeBackImage());

			CDLFragmentManager.pushPostDiaryFragment(this, fragment, "post_diary_search_tag_result");
		}
		else if (1 == m_type) {
			CDLSearchTagMachineFragment fragment = new CDLSearchTagMachineFragment();
			fragment.setTag(tag);
			fragment.setBackImage(makeBackImage());

			CDLFragmentManager.pushRootFragment(this, fragment);
		}
		else if (2 == m_type) {
			CDLSearchTagPartFragment fragment = new CDLSearchTagPartFragment();
			fragment.setTag(tag);
			fragment.setBackImage(makeBackImage());

			CDLFragmentManager.pushRootFragment(this, fragment);
		}
		else if (3 == m_type) {
			CDLSearchTagCircuitFragment fragment = new CDLSearchTagCircuitFragment();
			fragment.setTag(tag);
			fragment.setBackImage(makeBackImage());

			CDLFragmentManager.pushRootFragment(this, fragment);
		}
		else if (5 == m_type ) {
			CDLSearchTagDiaryFragment fragment = new CDLSearchTagDiaryFragment();
			fragment.setTag(tag);
			fragment.setBackImage(makeBackImage());

			CDLFragmentManager.pushRootFragment(this, fragment);
		}
		// After navigating, the keyboard is hidden if a typed tag was being entered.
		if (getActivity() != null && m_listView != null) {
			InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (null != inputManager) {
				inputManager.hideSoftInputFromWindow(m_listView.getWindowToken(), 0);
			}
		}
    }

	/**
	 * Fills m_tags from the stored slots in order, oldest first. Because m_tags is cleared first,
	 * a call always replaces the current list.
	 */
	public void getTopTags() {
		String strPref = null;
		if (1 == m_type) {
			strPref = "condele_pref_search_tag_machine";
		}
		else if (2 == m_type) {
			strPref = "condele_pref_search_tag_part";
		}
		else if (3 == m_type) {
			strPref = "condele_pref_search_tag_circuit";
		}
		else if (5 == m_type) {
			strPref = "condele_pref_search_tag_diary";
		}
		else return;

		m_tags.clear();
        SharedPreferences sp = getActivity().getSharedPreferences("condele_preference_history", Context.MODE_PRIVATE);
		// Stops at the first empty slot, so entries after a gap are never read.
		for (int i=0; i<CDL_SEARCH_TAG_HISTORY_NUM; i++) {
			String tag = sp.getString(strPref+"_"+i, null);
			if (null != tag) {
				m_tags.add(tag);
			}
			else {
				break;
			}
		}
		// Without a history the popular tags are shown; the diary has none.
		if (m_tags.isEmpty() && 5 != m_type) {
			CDLAPIRequest request = new CDLAPIRequest();
			// Only types 1, 2 and 3 reach this line, so type 1 gives get_machine_top_tag_list.asp,
			// type 2 get_part_top_tag_list.asp, and type 3 get_circuit_top_tag_list.asp.
			request.url = (1 == m_type ? "get_machine" : 2 == m_type ? "get_part" : "get_circuit") + "_top_tag_list.asp";
			request.listener = this;
			CDLAPI.apiManager().request(request);
		}
	}
	
	// APIリクエストコールバック
	public void receiveSuccessAPIOnMainThread(CDLAPIRequest req, JSONObject json) {
		if ((true == "get_machine_top_tag_list.asp".equals(req.url)) ||
			(true == "get_part_top_tag_list.asp".equals(req.url)) ||
			(true == "get_circuit_top_tag_list.asp".equals(req.url))) {
			// a history begun while the popular tags were on their way is kept
			if (!m_bTopTags && !m_tags.isEmpty()) {
				return;
			}
			try {
				m_tags.clear();
				
				JSONArray array = json.getJSONArray("tags");
				
				for (int i=0; i<array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					String tag = obj.getString("tag");
					m_tags.add(tag);
				}
				// Marks the list as popular tags, so the next typed tag clears them instead of
				// being appended to them.
				m_bTopTags = true;
				makeAdapter();
			}
			catch (Exception e) {
				// A missing "tags" array or "tag" field ends up here and shows the server error
				// alert.
				didError(req,null);
			}
		}
	}
	public void didReceive(final CDLAPIRequest _req, final JSONObject _json) {
		// A response that arrives after the fragment has left its activity is dropped. Otherwise
		// it is handed to the UI thread, because the handler touches the list view.
		if (null == getActivity()) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override public void run() {
				receiveSuccessAPIOnMainThread(_req,_json);
			}
		});
	}
	public void didMaintenance(CDLAPIRequest req, JSONObject json) {
		CDLAlertUtils.showMaintenanceAlert(this, json);
	}
	public void didConnectionError(CDLAPIRequest req, VolleyError error) {
		CDLAlertUtils.showConnectionErrorAlert(this);
	}
	public void didError(CDLAPIRequest req, VolleyError error) {
		CDLAlertUtils.showServerErrorAlert(this);
	}
	
}
