/*
 * Holds one event in a single shared instance. setEvent replaces the stored event and getEvent
 * returns it, or null until an event has been set.
 */
package jp.obreto.mini4wd.condele.model.post;

import jp.obreto.mini4wd.condele.model.event.CDLEvent;

public class CDLPostEventManager {

	private static CDLPostEventManager m_manager = new CDLPostEventManager();
	
	private CDLEvent m_event = null;
	
	public CDLPostEventManager() {
		m_event  = null;
	}
	
	public static CDLPostEventManager sharedManager() {
		return m_manager;
	}

	/**
	 * @return the event
	 */
	public CDLEvent getEvent() {
		return m_event;
	}

	/**
	 * @param event the event to set
	 */
	public void setEvent(CDLEvent event) {
		m_event = event;
	}
	
}
