/*
 * Shared holder for a part and a callType that marks whether the post began from a machine (0) or
 * from a part (1).
 */
package jp.obreto.mini4wd.condele.model.post;

import jp.obreto.mini4wd.condele.model.part.CDLPart;

public class CDLPostPartManager {

	/**
	 * マシンからの投稿
	 */
	public static final int CDL_CALL_FROM_MACHINE = 0;

	/**
	 * 部品からの投稿
	 */
	public static final int CDL_CALL_FROM_PART = 1;	

	private static CDLPostPartManager m_manager = new CDLPostPartManager();
	
	public CDLPart part = null;
	
	/**
	 * Defaults to 0, which is CDL_CALL_FROM_MACHINE, so the machine case applies unless callType
	 * is changed.
	 */
	public int callType = 0;
	
	public CDLPostPartManager() {
	}

	public static CDLPostPartManager sharedManager() {
		return m_manager;
	}
	
}
