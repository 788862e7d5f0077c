/*
 * Process-wide singleton cache of events keyed by identity, with a reference count for each entry.
 * pushEvent stores or replaces the event and raises the count. popEvent lowers it and removes the
 * entry at zero. getEvent returns the cached event, or a blank one if nothing is cached. Each push
 * should be matched by one pop.
 */
package jp.obreto.mini4wd.condele.model.event;

import java.util.HashMap;

/**
 * 大会のデータ詳細を管理
 */
public class CDLEventDetailManager {

    /** 自身のクラス */
    private static CDLEventDetailManager m_manager = new CDLEventDetailManager();

    /**　大会のマップ　キー：ID 値：CDLEventDetail　*/
    private HashMap<Integer, CDLEventDetail> m_events = new HashMap<Integer, CDLEventDetail>();

    /**
     * Holds the newest pushed event and its count of unmatched pushes.
     */
    private class CDLEventDetail {

        public CDLEvent event = null;
        public int count = 0;
    };

    /**
     * クラスを取得する
     *
     * @return 必要なメソッドを提供している自身のクラス
     */
    public static CDLEventDetailManager sharedManager() {
    	// The instance is created eagerly at class load, and access is not synchronized.
    	return m_manager;
    }

    // 大会

    /**
     * 大会を取得する
     *
     * @param identity キー
     * @return 大会データの詳細 値が無ければ新しく作る
     */
    public CDLEvent getEvent(int identity) {
        Integer key = new Integer(identity);
        CDLEventDetail retval = m_events.get(key);

        // On a miss the blank event is returned but not cached, so later calls give different
        // instances.
        if (retval == null) {
            CDLEvent event = new CDLEvent();
            event.identity = identity;
            return event;
        }
        return retval.event;
    }

    /**
     * 大会を新しく追加する
     *
     * @param event 追加する大会の詳細
     */
    public void pushEvent(CDLEvent event) {
        Integer key = new Integer(event.identity);
        CDLEventDetail clip = m_events.get(key);

        // The first push creates the entry with count 1. A repeat push replaces the event and
        // increments, so two pushes need two pops before removal.
        if (clip == null) {
            clip = new CDLEventDetail();
            clip.event = event;
            clip.count++;

            m_events.put(key, clip);
        }
        else {
            clip.event = event;
            clip.count++;
        }
    }

    /**
     * 大会の参照数を減らし、0になったらマップから削除する
     *
     * @param identity 大会の詳細を特定するキー
     */
    public void popEvent(int identity) {
        Integer key = new Integer(identity);
        CDLEventDetail clip = m_events.get(key);

        // Popping an unknown identity does nothing.
        if (clip != null) {
            clip.count--;

            if (clip.count < 1) {
                m_events.remove(key);
            }
        }
    }

}
