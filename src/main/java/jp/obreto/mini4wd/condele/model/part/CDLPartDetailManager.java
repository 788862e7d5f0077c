/*
 * Keeps a shared cache of parts keyed by identity, with a count for each entry. pushPart stores a
 * part and adds one to its count, getPart reads it, and popPart takes one away, removing the entry
 * once the count drops below one. Pushing the same identity twice therefore needs two pops before
 * the part leaves the cache.
 */
package jp.obreto.mini4wd.condele.model.part;

import java.util.HashMap;

public class CDLPartDetailManager {

	private static CDLPartDetailManager m_manager = new CDLPartDetailManager();
	
	private HashMap<Integer, CDLPartDetail> m_parts;
	
	public CDLPartDetailManager() {
		m_parts = new HashMap<Integer, CDLPartDetail>();
	}
	
	/**
	 * インスタンス取得
	 * @return
	 */
	public static CDLPartDetailManager sharedManager() {
		return m_manager;
	}	

	/**
	 * 部品詳細情報取得 (インスタンス取得)
	 * @param iid
	 */
	public CDLPart getPart(int iid) {
		Integer integer = new Integer(iid);
		CDLPartDetail cdlPartDetail = m_parts.get(integer);
		// An identity that is not cached yields a new part holding only that identity. It is not
		// stored, so changes to it are not visible to later callers.
		if (cdlPartDetail == null) {
			//部品作成
			CDLPart cdlPart = new CDLPart();
			cdlPart.identity = iid;
			return cdlPart;
		} else {
			return cdlPartDetail.part;
		}
	}
	
	/*
	* 
	* 登録 (部品)
	* 
	*/
	public void pushPart(CDLPart cdlPart) {
		Integer integer = new Integer(cdlPart.identity);
		CDLPartDetail cdlPartDetail = m_parts.get(integer);
		if (cdlPartDetail == null) {
			cdlPartDetail = new CDLPartDetail();
			cdlPartDetail.part = cdlPart;
			cdlPartDetail.count++;
			m_parts.put(integer, cdlPartDetail);
		} else {
			// A repeated push swaps in the newer part object but keeps the existing count, then
			// adds one.
			cdlPartDetail.part = cdlPart;
			cdlPartDetail.count++;
		}
	}

	/*
	* 
	* 解除 (部品)
	* 
	*/
	public void popPart(int iid) {
		Integer integer = new Integer(iid);
		CDLPartDetail cdlPartDetail = m_parts.get(integer);
		// An unknown identity is ignored, so an extra pop cannot push a count below zero in the
		// map.
		if (cdlPartDetail != null) {
			cdlPartDetail.count--;
			if (cdlPartDetail.count < 1) {
				//部品情報破棄
				m_parts.remove(integer);
			}
		}
	}
	
	private class CDLPartDetail {
		public int count = 0;
		public CDLPart part = null;
	}
	
}
