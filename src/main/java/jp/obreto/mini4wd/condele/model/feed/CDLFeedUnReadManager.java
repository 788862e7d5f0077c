package jp.obreto.mini4wd.condele.model.feed;

import com.android.volley.VolleyError;

import java.util.Observable;
import java.util.Observer;

import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverCenter;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverEvent;

import org.json.JSONObject;

/**
 * フィード未読数マネージャ<br/>
 * Keeps the unread counts of the six feed tabs (machine, part, circuit, message, event, diary),
 * asked from get_feed_not_read_count.asp. When they arrive it posts "FeedUnreadCount_Refresh", and
 * "Feed_Refresh" when there are new items, except on a check asked by
 * "CheckFeedUnReadCount_NotFeedRefresh" (sent after the feed has just loaded its messages).
 */
public class CDLFeedUnReadManager implements CDLAPIRequest.RequestListener, Observer {

	private static CDLFeedUnReadManager sharedinstance = new CDLFeedUnReadManager();

	public static CDLFeedUnReadManager sharedManager() {
		return sharedinstance;
	}

	private int m_nMachine = 0;
	private int m_nPart = 0;
	private int m_nCircuit = 0;
	private int m_nMessage = 0;
	private int m_nEvent = 0;
	private int m_nDiary = 0;

	private CDLFeedUnReadManager() {
		CDLObserverCenter.observer().addObserver(this);
	}

	public int getMachineCount() {
		return m_nMachine;
	}

	public int getPartCount() {
		return m_nPart;
	}

	public int getCircuitCount() {
		return m_nCircuit;
	}

	public int getMessageCount() {
		return m_nMessage;
	}

	public int getEventCount() {
		return m_nEvent;
	}

	public int getDiaryCount() {
		return m_nDiary;
	}

	/**
	 * 未読数を確認する（新着があればフィードも更新する）
	 */
	public void checkUnReadCount() {
		requestUnReadCount(true);
	}

	// userInfo carries whether new items may refresh the feed.
	private void requestUnReadCount(boolean feedRefresh) {
		CDLAPIRequest request = new CDLAPIRequest();
		request.url = "get_feed_not_read_count.asp";
		request.listener = this;
		request.userInfo = Boolean.valueOf(feedRefresh);
		// A check in the background, without the loading screen.
		request.isShowLoading = false;
		CDLAPI.apiManager().request(request);
	}

	// --------------------------------------------------------------------------------
	// Observer
	// --------------------------------------------------------------------------------
	@Override
	public void update(Observable observable, Object data) {
		CDLObserverEvent event = (CDLObserverEvent)data;
		if ("CheckFeedUnReadCount_NotFeedRefresh".equals(event.name)) {
			requestUnReadCount(false);
		}
	}

	// --------------------------------------------------------------------------------
	// CDLAPIRequest.RequestListener
	// --------------------------------------------------------------------------------
	@Override
	public void didReceive(CDLAPIRequest request, JSONObject json) {
		try {
			int machine = json.getInt("machine");
			int part = json.getInt("part");
			int circuit = json.getInt("circuit");
			int message = json.getInt("message");
			int event = json.getInt("event");
			int diary = json.getInt("diary");

			m_nMachine = machine;
			m_nPart = part;
			m_nCircuit = circuit;
			m_nMessage = message;
			m_nEvent = event;
			m_nDiary = diary;
		} catch (Exception e) {
			// 不正な応答は無視（前回の値のまま）
			return;
		}

		CDLObserverCenter.observer().postNotify("FeedUnreadCount_Refresh");

		boolean feedRefresh = ((Boolean)request.userInfo).booleanValue();
		int total = m_nMachine + m_nPart + m_nCircuit + m_nMessage + m_nEvent + m_nDiary;
		if (feedRefresh && total > 0) {
			CDLObserverCenter.observer().postNotify("Feed_Refresh");
		}
	}

	@Override
	public void didMaintenance(CDLAPIRequest request, JSONObject response) {
		// 前回の値のまま
	}

	@Override
	public void didConnectionError(CDLAPIRequest request, VolleyError error) {
		// 前回の値のまま
	}

	@Override
	public void didError(CDLAPIRequest request, VolleyError error) {
		// 前回の値のまま
	}
}
