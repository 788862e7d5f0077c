/*
 * Lists the ways to choose the machine, circuit or event for a diary post, chosen by
 * CDLPostDiaryManager's type 1, 2 or 3. The title is set to match that type, and the rows depend
 * on the type and on whether a "before" value of that kind exists. Tapping a row pushes a picker
 * screen onto the diary flow, or clears the "after" values and pops back.
 */
package jp.obreto.mini4wd.condele.fragment.post;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.fragment.common.CDLCommonListFragment;
import jp.obreto.mini4wd.condele.fragment.search.CDLSearchTagFragment;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.post.CDLPostDiaryManager;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.post.CDLPostDiaryEditItemAdapter;

public class CDLPostDiaryEditItemFragment extends CDLCommonListFragment implements AdapterView.OnItemClickListener {

    public  static final String fragmentTag = "post_diary_edit_item";

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        // A type other than 1, 2 or 3 leaves the title unset.
        if(CDLPostDiaryManager.sharedManager().getType() == 1){
            setTitle("SELECT DIARY MACHINE");
        }else if(CDLPostDiaryManager.sharedManager().getType() == 2){
            setTitle("SELECT DIARY CIRCUIT");
        }else if(CDLPostDiaryManager.sharedManager().getType() == 3){
            setTitle("SELECT DIARY EVENT");
        }

        makeAdapter();
    }

    /**
     * Holds the rows so onItemClick can look up the tapped row's type by position.
     */
    private CDLPostDiaryEditItemAdapter m_adapter = null;

    public void makeAdapter(){
        ArrayList<CDLAdapterData> adapterDataList = new ArrayList<CDLAdapterData>();

        Boolean hasBefore = false;
        CDLPostDiaryManager diaryManager = CDLPostDiaryManager.sharedManager();
        // && binds tighter than ||, so each type is paired with its own before value.
        if(diaryManager.getType() == 1 && diaryManager.getBeforeMachine() != null
                || diaryManager.getType() == 2 && diaryManager.getBeforeCircuit() != null
                || diaryManager.getType() == 3 && diaryManager.getBeforeEvent() != null)
        {
            hasBefore = true;
        }

        // A before value adds a type 0 row at the top and a type 4 row at the bottom. Type 3 with
        // a before event gives rows 0, 1, 3, 4; type 1 without a before machine gives rows 1, 2.
        if(hasBefore) {
            {
                CDLTypeAdapterData adapterData = new CDLTypeAdapterData();
                adapterData.type = 0;
                adapterDataList.add(adapterData);
            }
        }

        {
            CDLTypeAdapterData adapterData = new CDLTypeAdapterData();
            adapterData.type = 1;
            adapterDataList.add(adapterData);
        }

        // Machines and circuits get the tag search row, type 2; events get the entry event row,
        // type 3.
        if(diaryManager.getType() == 1 || diaryManager.getType() == 2){
            CDLTypeAdapterData adapterData = new CDLTypeAdapterData();
            adapterData.type = 2;
            adapterDataList.add(adapterData);
        }else if(diaryManager.getType() == 3){
            CDLTypeAdapterData adapterData = new CDLTypeAdapterData();
            adapterData.type = 3;
            adapterDataList.add(adapterData);
        }

        if(hasBefore) {
            CDLTypeAdapterData adapterData = new CDLTypeAdapterData();
            adapterData.type = 4;
            adapterDataList.add(adapterData);
        }

        m_adapter = new CDLPostDiaryEditItemAdapter(getActivity(), 0, adapterDataList);

        m_listView.setOnItemClickListener(this);
        m_listView.setAdapter(m_adapter);
    }

    public CDLBackImage makeBackImage(){
        CDLBackImage backImage = new CDLBackImage();
        backImage.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
        backImage.resId = R.drawable.common_ic_select4;
        backImage.frame = false;

        return backImage;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row type 0 has no branch here, so tapping it does nothing.
        CDLTypeAdapterData adapterData = (CDLTypeAdapterData)m_adapter.getItem(position);
        CDLPostDiaryManager diaryManager = CDLPostDiaryManager.sharedManager();

        if(adapterData.type == 1){
            CDLPostDiaryPitItemFragment fragment = new CDLPostDiaryPitItemFragment();
            fragment.setBackImage(makeBackImage());
            CDLFragmentManager.pushPostDiaryFragment(this, fragment, "post_diary_select_pit_item");
        }else if(adapterData.type == 2){
            CDLSearchTagFragment fragment = new CDLSearchTagFragment();
            fragment.setDiaryPost(true);
            fragment.setBackImage(makeBackImage());
            // The search type differs from the diary type: diary type 1 maps to search type 1 and
            // type 2 to search type 3.
            if(diaryManager.getType() == 1)
                fragment.setType(1);
            else if(diaryManager.getType() == 2)
                fragment.setType(3);

            CDLFragmentManager.pushPostDiaryFragment(this, fragment, "search_tag_common");
        }else if(adapterData.type == 4){
            // Clears all three after values, not only the one for the current type, and then
            // returns to the fragment tagged "post_diary".
            CDLPostDiaryManager.sharedManager().setAfterMachine(null);
            CDLPostDiaryManager.sharedManager().setAfterCircuit(null);
            CDLPostDiaryManager.sharedManager().setAfterEvent(null);
            CDLFragmentManager.popFragment(this, "post_diary");
        }else if(adapterData.type == 3){
            CDLPostDiaryEntryEventFragment fragment = new CDLPostDiaryEntryEventFragment();
            fragment.setBackImage(makeBackImage());
            CDLFragmentManager.pushPostDiaryFragment(this, fragment, "post_diary_select_entry_event");
        }
    }
}
