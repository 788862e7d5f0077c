/*
 * Holds one team in a single shared instance, so code that sets the team and code that reads it
 * later see the same value. The team is null until setTeam is called.
 */
package jp.obreto.mini4wd.condele.model.post;

import jp.obreto.mini4wd.condele.model.team.CDLTeam;

public class CDLEditTeamManager {
	
	private static CDLEditTeamManager m_manager = new CDLEditTeamManager();
	
	private CDLTeam m_team = null;
	
	public CDLEditTeamManager() {
		m_team  = null;
	}
	
	/**
	 * インスタンス取得
	 * @return
	 */
	public static CDLEditTeamManager sharedManager() {
		return m_manager;
	}
	
	/**
	 *Team 設定
	 */
	public void setTeam(CDLTeam cdlTeam) {
		m_team = cdlTeam;
	}
	
	/**
	 * Team 取得
	 */
	public CDLTeam getTeam() {
		return m_team;
	}
	
}
