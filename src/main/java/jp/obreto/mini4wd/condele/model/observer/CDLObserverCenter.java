/*
 * Broadcasts named notifications through one shared Observable. postNotify wraps the name in a
 * CDLObserverEvent whose source is this center.
 */
package jp.obreto.mini4wd.condele.model.observer;

import java.util.Observable;

public class CDLObserverCenter extends Observable {
	
	protected static CDLObserverCenter m_observer = new CDLObserverCenter();
	
	public static CDLObserverCenter observer() {
		return m_observer;
	}
	
	protected CDLObserverCenter() {
	}
	
	public void postNotify(String name) {
		CDLObserverEvent observerEvent = new CDLObserverEvent(this);
		observerEvent.name = name;
		// Observable's notifyObservers does nothing unless the changed flag is set first, so
		// without this line no observer would be called.
		setChanged();
		notifyObservers(observerEvent);
		clearChanged();
	}
	
}
