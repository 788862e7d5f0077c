/*
 * Creates seven help-page fragments once in the constructor, gives each one tutorial drawable, and
 * hands them to a state-saving pager by position. The fragment list and the page count are kept in
 * step by hand.
 */
package jp.obreto.mini4wd.condele.view.adapter.help;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.fragment.help.CDLHelpItemFragment;

/**
 * ヘルプ画面　画像アダプター
 */
public class CDLHelpItemAdapter extends FragmentStatePagerAdapter {
    ArrayList<CDLHelpItemFragment> m_items = null;

    public CDLHelpItemAdapter(FragmentManager fm) {
        super(fm);
        m_items = new ArrayList<CDLHelpItemFragment>();
        // Runs seven times, the same count getCount reports, so changing one without the other
        // breaks paging.
        for (int i=0; i < 7; i++) {
            CDLHelpItemFragment item = new CDLHelpItemFragment();

            int resId = 0;
            switch (i) {
                case 0:
                    resId = R.drawable.tutorial1;
                    break;

                case 1:
                resId = R.drawable.tutorial2;
                break;

                case 2:
                    resId = R.drawable.tutorial3;
                    break;

                case 3:
                    resId = R.drawable.tutorial4;
                    break;

                case 4:
                    resId = R.drawable.tutorial5;
                    break;

                case 5:
                    resId = R.drawable.tutorial6;
                    break;

                case 6:
                    resId = R.drawable.tutorial8;
                    break;
            }
            item.setImageWithResId(resId);

            m_items.add(item);
        }
    }

    @Override
    public Fragment getItem(int i) {
        CDLHelpItemFragment item = m_items.get(i);
        // Returns the fragment built in the constructor for that page, so positions outside 0 to 6
        // throw from ArrayList.get.
        return m_items.get(i);
    }

    @Override
    public int getCount() {
        // Fixed to match the seven fragments held in m_items.
        return 7;
    }
}
