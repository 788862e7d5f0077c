/*
 * Carries a notification name, which defaults to empty, together with its source object.
 */
package jp.obreto.mini4wd.condele.model.observer;

import java.util.EventObject;

public class CDLObserverEvent extends EventObject {

	public String name = "";

	public CDLObserverEvent(Object source) {
		super(source);
	}
	
}
