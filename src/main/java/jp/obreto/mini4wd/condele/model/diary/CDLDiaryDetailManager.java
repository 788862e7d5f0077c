/*
 * Process-wide singleton cache of diaries keyed by identity, with a reference count for each
 * entry. pushDiary stores or replaces the diary and raises the count. popDiary lowers it and drops
 * the entry when it reaches zero. getDiary returns the cached diary, or a blank one if nothing is
 * cached. Callers should pair each push with one pop, or entries stay forever or are dropped
 * early.
 */
package jp.obreto.mini4wd.condele.model.diary;

import java.util.HashMap;

/**
 * 出走日記の詳細管理
 */
public class CDLDiaryDetailManager {

    /** 自身のクラス */
    private static CDLDiaryDetailManager m_manager = new CDLDiaryDetailManager();

    /**　出走日記のマップ　キー：ID 値：CDLDiaryDetail　*/
    private HashMap<Integer, CDLDiaryDetail> m_diaries = new HashMap<Integer, CDLDiaryDetail>();

    /**
     * Pairs the newest pushed diary with the number of pushes not yet matched by pops.
     */
    private class CDLDiaryDetail {

        public CDLDiary diary = null;
        public int count = 0;
    };

    /**
     * クラスを取得する
     *
     * @return 必要なメソッドを提供している自身のクラス
     */
    public static CDLDiaryDetailManager sharedManager() {
    	// The instance is created eagerly when the class loads, and access is not synchronized.
    	return m_manager;
    }

    // 出走日記

    /**
     * 出走日記を取得する
     *
     * @param identity キー
     * @return 出走日記の詳細 値が無ければ新しく作る
     */
    public CDLDiary getDiary(int identity) {
        Integer key = new Integer(identity);
        CDLDiaryDetail retval = m_diaries.get(key);

        // On a miss the new diary has only its identity set and is not stored, so two calls return
        // two different objects.
        if (retval == null) {
            CDLDiary diary = new CDLDiary();
            diary.identity = identity;
            return diary;
        }
        return retval.diary;
    }

    /**
     * 出走日記を新しく追加する
     *
     * @param diary 追加する出走日記の詳細
     */
    public void pushDiary(CDLDiary diary) {
        Integer key = new Integer(diary.identity);
        CDLDiaryDetail clip = m_diaries.get(key);

        // The first push creates the entry with count 1. Later pushes replace the stored diary
        // with the newest one and add 1, so pushing twice and popping once leaves it cached with
        // count 1.
        if (clip == null) {
            clip = new CDLDiaryDetail();
            clip.diary = diary;
            clip.count++;

            m_diaries.put(key, clip);
        }
        else {
            clip.diary = diary;
            clip.count++;
        }
    }

    /**
     * 出走日記の参照数を減らし、0になったらマップから削除する
     *
     * @param identity 出走日記の詳細を特定するキー
     */
    public void popDiary(int identity) {
        Integer key = new Integer(identity);
        CDLDiaryDetail clip = m_diaries.get(key);

        // Popping an identity that is not cached does nothing.
        if (clip != null) {
            clip.count--;

            if (clip.count < 1) {
                m_diaries.remove(key);
            }
        }
    }

}
