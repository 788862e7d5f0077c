/*
 * Single shared cache of CDLTeam objects keyed by identity. Each entry counts its pushes, so a
 * team stays cached until it has been popped as many times as it was pushed. getTeam never adds
 * entries.
 */
package jp.obreto.mini4wd.condele.model.team;

import java.util.HashMap;

public class CDLTeamDetailManager {
	//OBJECT PRIVATE STATIC PROPERTY
	private static CDLTeamDetailManager m_manager = new CDLTeamDetailManager();
	
	//OBJECT PROPERTY
	private HashMap<Integer, CDLTeamDetail> m_teams;
	
	//REFERENCE-COUNTED TEAM ENTRY
	private class CDLTeamDetail{
		public int count = 0;
		public CDLTeam team = null;
	}
	
	public CDLTeamDetailManager(){
		m_teams = new HashMap<Integer, CDLTeamDetail>();
	}
	
	//OBJECT PUBLIC STATIC METHOD
	public static CDLTeamDetailManager sharedManager(){
		return m_manager;
	}
	
	/**
	 * On a cache miss, returns a new blank team with only its identity set. That team is not
	 * stored, so it does not register a push.
	 */
	public CDLTeam getTeam(int identity){
		CDLTeam ret = null;
		Integer key = new Integer(identity);
		CDLTeamDetail detail = m_teams.get(key);
		if(detail == null){
			CDLTeam team = new CDLTeam();
			team.identity = identity;
			ret = team;
		}else{
			ret = detail.team;
		}
		return ret;
	}
	
	public void pushTeam(CDLTeam team){
		Integer key = new Integer(team.identity);
		CDLTeamDetail detail = m_teams.get(key);
		CDLTeamDetail push = null;
		if(detail == null){
			push = new CDLTeamDetail();
			push.team = team;
			push.count++;
			m_teams.put(key, push);
			
		}else{
			// A repeat push replaces the stored team object and raises the count. Example: two
			// pushes give count 2, and one pop leaves the entry cached.
			detail.team = team;
			detail.count++;
		}
	}
	
	public void popTeam(int identity){
		Integer key = new Integer(identity);
		CDLTeamDetail detail = m_teams.get(key);
		// Popping an identity that is not cached does nothing.
		if(detail != null){
			detail.count--;
			if(detail.count < 1){
				m_teams.remove(key);
			}
		}
	}
}
