/*
 * Keeps a shared cache of racers keyed by identity, with a count for each entry. Callers register
 * a racer with pushRacer, read it back with getRacer and release it with popRacer. Each push adds
 * one to the count and each pop takes one away, and the entry is removed once the count falls
 * below one.
 */
package jp.obreto.mini4wd.condele.model.message;

import java.util.HashMap;

import jp.obreto.mini4wd.condele.model.racer.CDLRacer;

public class CDLMessageDetailManager {

	private static CDLMessageDetailManager m_manager = new CDLMessageDetailManager();
	
	private HashMap<Integer, CDLMessageDetail> m_messages;
	
	public CDLMessageDetailManager() {
		m_messages = new HashMap<Integer, CDLMessageDetail>();
	}
	
	/**
	 * インスタンス取得
	 * @return
	 */
	public static CDLMessageDetailManager sharedManager() {
		return m_manager;
	}	

	/**
	 * レーサー情報取得 (未登録なら新規インスタンス)
	 * @param iid
	 */
	public CDLRacer getRacer(int iid) {
		Integer integer = new Integer(iid);
		CDLMessageDetail cdlMessageDetail = m_messages.get(integer);
		// When nothing is cached, a fresh racer carrying only the identity is returned but not
		// stored, so two such calls give two different instances.
		if (cdlMessageDetail == null) {
			//レーサー作成
			CDLRacer cdlRacer = new CDLRacer();
			cdlRacer.identity = iid;
			return cdlRacer;
		} else {
			return cdlMessageDetail.racer;
		}
	}
	
	/*
	* 
	* 登録 (レーサー)
	* 
	*/
	public void pushRacer(CDLRacer cdlRacer) {
		Integer integer = new Integer(cdlRacer.identity);
		CDLMessageDetail cdlMessageDetail = m_messages.get(integer);
		if (cdlMessageDetail == null) {
			cdlMessageDetail = new CDLMessageDetail();
			cdlMessageDetail.racer = cdlRacer;
			cdlMessageDetail.count++;
			m_messages.put(integer, cdlMessageDetail);
		} else {
			// A repeated push replaces the stored racer with the newer object. For example, two
			// pushes and then one pop leave the newer racer cached with count 1.
			cdlMessageDetail.racer = cdlRacer;
			cdlMessageDetail.count++;
		}
	}

	/*
	* 
	* 解除 (レーサー)
	* 
	*/
	public void popRacer(int iid) {
		Integer integer = new Integer(iid);
		CDLMessageDetail cdlMessageDetail = m_messages.get(integer);
		// Popping an identity that was never pushed, or was already removed, does nothing.
		if (cdlMessageDetail != null) {
			cdlMessageDetail.count--;
			if (cdlMessageDetail.count < 1) {
				//メッセージ情報破棄
				m_messages.remove(integer);
			}
		}
	}
	
	private class CDLMessageDetail {
		public int count = 0;
		public CDLRacer racer = null;
	}
	
}
