package jp.obreto.mini4wd.condele.model.post;

import jp.obreto.mini4wd.condele.model.circuit.CDLCircuit;
import jp.obreto.mini4wd.condele.model.diary.CDLDiary;
import jp.obreto.mini4wd.condele.model.event.CDLEvent;
import jp.obreto.mini4wd.condele.model.machine.CDLMachine;

/**
 * Shared state for one diary post: the diary, an edit type, and before and after machine, circuit
 * and event.
 */
public class CDLPostDiaryManager {

	/**
	 * 編集対象無し
	 */
	public static final int POST_DIARY_EDIT_NONE = 0;

	/**
	 * 編集対象マシン
	 */
	public static final int POST_DIARY_EDIT_MACHINE = 1;
	
	/**
	 * 編集対象サーキット
	 */
	public static final int POST_DIARY_EDIT_CIRCUIT = 2;

	/**
	 * 編集対象イベント
	 */
	public static final int POST_DIARY_EDIT_EVENT = 3;
	
	private static CDLPostDiaryManager m_manager = new CDLPostDiaryManager();
	
	private CDLDiary m_diary = null;
	
	private CDLMachine m_beforeMachine = null;
	private CDLCircuit m_beforeCircuit = null;
	private CDLEvent m_beforeEvent = null;
	
	private CDLMachine m_afterMachine = null;
	private CDLCircuit m_afterCircuit = null;
	private CDLEvent m_afterEvent = null;
	
	/**
	 * Holds one of the POST_DIARY_EDIT_* codes; setType stores any int without checking it.
	 */
	private int m_type = POST_DIARY_EDIT_NONE;
	
	public CDLPostDiaryManager() {
		m_diary = null;
		m_beforeMachine = null;
		m_beforeCircuit = null;
		m_beforeEvent = null;
		m_afterMachine = null;
		m_afterCircuit = null;
		m_afterEvent = null;
	}
	
	/**
	 * インスタンス取得
	 * @return
	 */
	public static CDLPostDiaryManager sharedManager() {
		return m_manager;
	}	
	
	/**
	 * 情報クリア
	 */
	public void clear() {
		m_diary = null;
		clearItems();
	}
	
	/**
	 * 対象クリア
	 */
	public void clearItems() {
		m_beforeMachine = null;
		m_beforeCircuit = null;
		m_beforeEvent = null;
		m_afterMachine = null;
		m_afterCircuit = null;
		m_afterEvent = null;
	}
	
	/**
	 * @return the diary
	 */
	public CDLDiary getDiary() {
		return m_diary;
	}

	/**
	 * @param diary the diary to set
	 */
	public void setDiary(CDLDiary diary) {
		m_diary = diary;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(int type) {
		m_type = type;
	}
	
	/**
	 * @param beforeMachine the beforeMachine to set
	 */
	public void setBeforeMachine(CDLMachine beforeMachine) {
		m_beforeMachine = beforeMachine;
	}
	
	/**
	 * @param afterMachine the afterMachine to set
	 */
	public void setAfterMachine(CDLMachine afterMachine) {
		m_afterMachine = afterMachine;
	}
	
	/**
	 * @param beforeCircuit the beforeCircuit to set
	 */
	public void setBeforeCircuit(CDLCircuit beforeCircuit) {
		m_beforeCircuit = beforeCircuit;
	}

	/**
	 * @param afterCircuit the afterCircuit to set
	 */
	public void setAfterCircuit(CDLCircuit afterCircuit) {
		m_afterCircuit = afterCircuit;
	}
	
	/**
	 * @param beforeEvent the beforeEvent to set
	 */
	public void setBeforeEvent(CDLEvent beforeEvent) {
		m_beforeEvent = beforeEvent;
	}
	
	/**
	 * @param afterEvent the afterEvent to set
	 */
	public void setAfterEvent(CDLEvent afterEvent) {
		m_afterEvent = afterEvent;
	}

	/**
	 * @return the type
	 */
	public int getType() {
		return m_type;
	}

	/**
	 * @return the beforeMachine
	 */
	public CDLMachine getBeforeMachine() {
		return m_beforeMachine;
	}
	
	/**
	 * @return the afterMachine
	 */
	public CDLMachine getAfterMachine() {
		return m_afterMachine;
	}
	
	/**
	 * @return the beforeCircuit
	 */
	public CDLCircuit getBeforeCircuit() {
		return m_beforeCircuit;
	}

	/**
	 * @return the afterCircuit
	 */
	public CDLCircuit getAfterCircuit() {
		return m_afterCircuit;
	}

	/**
	 * @return the beforeEvent
	 */
	public CDLEvent getBeforeEvent() {
		return m_beforeEvent;
	}

	/**
	 * @return the afterEvent
	 */
	public CDLEvent getAfterEvent() {
		return m_afterEvent;
	}
	
	
}
