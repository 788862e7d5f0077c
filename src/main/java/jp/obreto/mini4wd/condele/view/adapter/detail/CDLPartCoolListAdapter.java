/*
 * Builds a racer list whose items are CDLTypeAdapterData: the type field picks either a sub-title
 * header showing how many racers m_racers holds or a racer cell, and ln indexes into m_racers.
 * getItemViewType and getView read the same type field, so recycled views keep the layout class
 * their casts need. Each racer cell shows icon, name and follow state, and its follow tap travels
 * through onFollowButton to the registered CDLPartCoolListAdapterListener together with the
 * racer's ln. setRacers has to be given a list that matches the items' ln values for the cells to
 * fill.
 */
package jp.obreto.mini4wd.condele.view.adapter.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonSubTitleLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLRacerCellLayout;

public class CDLPartCoolListAdapter extends ArrayAdapter<CDLAdapterData> {
    public static final int CDL_TYPE_PART_COOL_LIST_HEADER = 0;
    public static final int CDL_TYPE_PART_COOL_LIST_ITEM = 1;

    /**
     * Indexed by each item's ln field; when null, the header count reads 0 and racer cells get no
     * data.
     */
    protected ArrayList<CDLRacer> m_racers = null;
    protected LayoutInflater layoutInflater_;
    protected CDLPartCoolListAdapterListener m_listener;

    public CDLPartCoolListAdapter(Context context, int resource, List<CDLAdapterData> objects) {
        super(context, resource, objects);
        layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setRacers(ArrayList<CDLRacer> racers) {
        m_racers = racers;
    }

    // リスナを設定する
    public void setListener (CDLPartCoolListAdapterListener l) {
        m_listener = l;
    }

    // フォローボタンタップのリスナ
    public interface CDLPartCoolListAdapterListener {
        public void partCoolListAdapter_onFollow (ArrayAdapter adapter, int position);
    }

    // viewの種類を返す
    @Override
    public int getItemViewType (int position) {
        // Any type other than CDL_TYPE_PART_COOL_LIST_ITEM counts as a header here, keeping the
        // result within the two view types.
        CDLTypeAdapterData data = (CDLTypeAdapterData)this.getItem(position);
        int type = data.type;
        if (type == CDL_TYPE_PART_COOL_LIST_ITEM) {
            return CDL_TYPE_PART_COOL_LIST_ITEM;
        }
        return CDL_TYPE_PART_COOL_LIST_HEADER;
    }

    // viewの種類の数を返す
    @Override
    public int getViewTypeCount () {
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        CDLTypeAdapterData data = (CDLTypeAdapterData)this.getItem(position);
        int type = data.type;
        if (type == CDL_TYPE_PART_COOL_LIST_HEADER) {
            view = setHeaderView (convertView, position);
        } else if (type == CDL_TYPE_PART_COOL_LIST_ITEM) {
            view = setRacerView (convertView, position);
        }
        return view;
    }

    public View setHeaderView (View convertView, int position) {
        View view = convertView;
        if (view == null) {
            view = layoutInflater_.inflate(R.layout.common_sub_title, null);
        }

        // 設定
        CDLCommonSubTitleLayout ctl = (CDLCommonSubTitleLayout)view;
        ctl.setTextTitle(getContext().getString(R.string.cool_owner_list));
        if (m_racers != null) {
            ctl.setTextNum("" + m_racers.size());
        } else {
            ctl.setTextNum("0");
        }
        ctl.setIconImage(R.drawable.common_ic_owner1);
        ctl.makeView(2);

        return view;
    }

    // 該当選手の設定
    public View setRacerView (View convertView, int position) {
        View view = convertView;
        if (view == null) {
            view = layoutInflater_.inflate(R.layout.racer_cell, null);
        }

        // 該当選手の設定
        CDLRacerCellLayout mrcl = (CDLRacerCellLayout)view;

        CDLTypeAdapterData data = (CDLTypeAdapterData)this.getItem(position);

        if (m_racers != null) {
            // Items whose ln falls outside m_racers are laid out without racer data.
            if (data.ln < m_racers.size()) {
                // For ln = 2 this is the third racer. The follow button is shown only when its
                // identity differs from the signed-in account's racer, and the tap listener
                // captures this item's data so a tap reports its ln.
                CDLRacer racer = m_racers.get(data.ln);

                // 画像を設定
                mrcl.setImage(racer.imageIcon);

                // 選手名を設定
                mrcl.setName(racer.name);

                // フォロー情報を設定
                // 自分の場合フォローボタンは表示しない
                mrcl.setFollow (
                        racer.identity != CDLAccountManager.accountManager().getRacer().identity,
                        racer.follow
                );

                // リスナの設定
                mrcl.setListener(new CDLRacerCellLayout.CDLRacerCellLayoutListener() {
                    @Override
                    public void onFollow () {
                        onFollowButton(data);
                    }
                });
            }
        }
        // Runs whether or not racer data was applied, so the cell layout is built in every case.
        mrcl.makeView();

        return view;
    }

    // フォローボタンタップ
    protected void onFollowButton (final CDLTypeAdapterData adapter) {
        if (m_listener != null) {
            // Passes this adapter and the item's ln, which is the racer index rather than the list
            // position.
            m_listener.partCoolListAdapter_onFollow (CDLPartCoolListAdapter.this, adapter.ln);
        }
    }
}
