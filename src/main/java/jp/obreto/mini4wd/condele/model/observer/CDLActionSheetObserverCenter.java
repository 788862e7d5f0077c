package jp.obreto.mini4wd.condele.model.observer;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * Hands an action-sheet tap (a Bundle with "which" and "tag") to the registered fragments.
 * Fragments register while resumed, so only the screen showing receives it.
 */
public class CDLActionSheetObserverCenter {

	public interface CDLActionSheetObserver {
		void onActionSheet(CDLActionSheetObserverCenter center, Object data);
	}

	protected static CDLActionSheetObserverCenter m_observer = new CDLActionSheetObserverCenter();

	public static CDLActionSheetObserverCenter observer() {
		return m_observer;
	}

	protected ArrayList<CDLActionSheetObserver> m_observers = new ArrayList<CDLActionSheetObserver>();

	protected CDLActionSheetObserverCenter() {
	}

	public synchronized void addObserver(CDLActionSheetObserver observer) {
		if (observer != null && !m_observers.contains(observer)) {
			m_observers.add(observer);
		}
	}

	public synchronized void deleteObserver(CDLActionSheetObserver observer) {
		m_observers.remove(observer);
	}

	/**
	 * Only the screens of the activity that showed the sheet receive the tap: another resumed
	 * activity's screen (two windows on show) would read a tag that is not its own.
	 */
	public void postNotify(Object data, Activity from) {
		// A receiver may push or pop a screen, which removes observers during the delivery, so the
		// list is copied first.
		ArrayList<CDLActionSheetObserver> observers;
		synchronized (this) {
			observers = new ArrayList<CDLActionSheetObserver>(m_observers);
		}
		for (CDLActionSheetObserver observer : observers) {
			if (!(observer instanceof Fragment) || ((Fragment)observer).getActivity() == from) {
				observer.onActionSheet(this, data);
			}
		}
	}

}
