/*
 * Builds the rows of the list for editing what a diary post is linked to: a row showing the
 * currently linked item and action rows for choosing or removing it. Each entry is a
 * CDLTypeAdapterData whose type picks the row: CDL_TYPE_BEFORE_ITEM draws the linked item, and any
 * other value draws an action cell. Both row kinds read the shared CDLPostDiaryManager, whose
 * getType() of 1, 2 or 3 selects the machine, circuit or event branch, so the manager must be set
 * up before the list is drawn. Rows are recycled by view type, so each setter resets the views it
 * touches.
 */
package jp.obreto.mini4wd.condele.view.adapter.post;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.circuit.CDLCircuit;
import jp.obreto.mini4wd.condele.model.event.CDLEvent;
import jp.obreto.mini4wd.condele.model.machine.CDLMachine;
import jp.obreto.mini4wd.condele.model.post.CDLPostDiaryManager;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonCellLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLPostRelatedItemLayout;

/**
 * PDIのアダプタ
 * 前パーツとアクションが両方あるので2個のビュー
 */
public class CDLPostDiaryEditItemAdapter extends ArrayAdapter<CDLAdapterData> {
	/**
	 * 前の機体関係のセル、念の為TypeAdapterDataがTypeAdapterDataだけだった場合を想定
	 */
	public static final int CDL_TYPE_BEFORE_ITEM = 0;
	/**
	 * ピットインから選ぶ
	 */
	public static final int CDL_TYPE_ACTION_PIT = 1;
	/**
	 * タグから選ぶ
	 */
	public static final int CDL_TYPE_ACTION_TAG = 2;
	/**
	 * エントリーから選ぶ
	 */
	public static final int CDL_TYPE_ACTION_ENTRY = 3;
	/**
	 * 機体関連を外す
	 */
	public static final int CDL_TYPE_ACTION_DELETE = 4;
	/**
	 * レイアウトインフレータ
	 */
	private LayoutInflater		layoutInflater_;

	/**
	 * コンストラクタ
	 * @param context		Context
	 * @param textViewResId	not use
	 * @param objects		CDLTypeAdapterData
	 */
	public CDLPostDiaryEditItemAdapter(Context context, int textViewResId, List<CDLAdapterData> objects) {
		// The resource id only reaches ArrayAdapter and is never read here because getView is
		// overridden; every element is later cast to CDLTypeAdapterData, so the list must hold
		// only that subtype.
		super(context, textViewResId, objects);
		// Cached once so each row setter can inflate its layout without fetching the system
		// service again.
		layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Collapses the five type constants into two recyclable view types: 0 for the linked-item row
	 * and 1 for every action, since all actions share the common_cell layout. The ListView only
	 * hands back a convertView of the same view type, which is why each setter can cast it to its
	 * own layout class.
	 */
	@Override
	public int getItemViewType(int position) {
		CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);
		//種別の判断
		if(data.type != CDLPostDiaryEditItemAdapter.CDL_TYPE_BEFORE_ITEM) {
			//アクション
			return 1;
		}
		else {
			//パーツ一覧
			return 0;
		}
	}	
	
	/**
	 * Must stay equal to the number of distinct values getItemViewType returns, 0 and 1, because
	 * every returned view type has to be below this count.
	 */
	@Override
	public int getViewTypeCount() {
		//前の関係と、アクションの個数が違うので2個あつかい
        return 2;
    }	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Uses the same test as getItemViewType, so the layout built here matches the view type
		// the row is recycled under.
		CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);
		//種別の判断
		if(data.type != CDLPostDiaryEditItemAdapter.CDL_TYPE_BEFORE_ITEM) {
			//アクション
			return setActionView(convertView, position);
		}
		else {
			//パーツ一覧
			return setBeforePartView(convertView, position);
		}
	}
	
	/**
	 * 関連部分を設定
	 * @param convertView	convertView
	 * @param position		position
	 * @return　convertView
	 */
	public View setBeforePartView(View convertView, int position) {
		View item = convertView;
		if( item == null ){
			// Inflated without a parent, so the XML root's layout params are not resolved against
			// the list.
			item = layoutInflater_.inflate( R.layout.post_related_item, null );
        }
		CDLPostRelatedItemLayout layout = (CDLPostRelatedItemLayout)item;
		layout.makeView();
		// Shows the item the manager already holds for its type; e.g. type 2 reads
		// getBeforeCircuit() and shows its first image and its name. Each branch reads
		// images.get(0), so the held item is expected to be non-null with at least one image.
		switch(CDLPostDiaryManager.sharedManager().getType()) {
		case 1: //機体
			{
				CDLMachine machine = CDLPostDiaryManager.sharedManager().getBeforeMachine();
				layout.setImage(machine.images.get(0));
				layout.setName(machine.name);
			}
			break;
		case 2: //サーキット
			{
				CDLCircuit circuit = CDLPostDiaryManager.sharedManager().getBeforeCircuit();
				layout.setImage(circuit.images.get(0));
				layout.setName(circuit.name);
			}
			break;
		case 3: //イベント
			{
				CDLEvent event = CDLPostDiaryManager.sharedManager().getBeforeEvent();
				layout.setImage(event.images.get(0));
				layout.setName(event.name);
			}
			break;
		// Any other type clears the image and name, so a recycled row does not show an earlier
		// item.
		default:
			//nothing
			layout.setImage(null);
			layout.setName("");
			break;
		}
		return item;	
	}

	/**
	 * アクションを表示
	 * @param convertView	convertView
	 * @param position		position
	 * @return　convertView
	 */
	public View setActionView(View convertView, int position) {		
		View item = convertView;
		if( item == null ){
			item = layoutInflater_.inflate( R.layout.common_cell, null );
        }
        ImageView img = (ImageView) item.findViewById(R.id.common_cell_image);
        TextView tv = (TextView) item.findViewById(R.id.common_cell_text);
        ImageView next = (ImageView) item.findViewById(R.id.common_cell_icon);
        //NEXT無し
        next.setVisibility(View.GONE);
        //位置判断
    	CDLTypeAdapterData data = (CDLTypeAdapterData)getItem(position);
    	// Reset to VISIBLE first because a recycled cell may have been made INVISIBLE by an
    	// earlier call.
    	img.setVisibility(View.VISIBLE);
    	// This chain sets the text colour and only the tag and delete icons; the pit and entry
    	// icons and every text are chosen in the switch below, which runs afterwards and so has
    	// the last word.
    	if(data.type == CDLPostDiaryEditItemAdapter.CDL_TYPE_ACTION_PIT) {
			tv.setTextColor(this.getContext().getResources().getColor(R.color.color_text));
    	}
    	else if(data.type == CDLPostDiaryEditItemAdapter.CDL_TYPE_ACTION_TAG) {
    		//検索
    		img.setImageResource(R.drawable.common_ic_search);
			tv.setTextColor(this.getContext().getResources().getColor(R.color.color_text));
    	}
    	else if(data.type == CDLPostDiaryEditItemAdapter.CDL_TYPE_ACTION_ENTRY) {  
			tv.setTextColor(this.getContext().getResources().getColor(R.color.color_text));
    	}
    	else if(data.type == CDLPostDiaryEditItemAdapter.CDL_TYPE_ACTION_DELETE){
    		//デリート
    		img.setImageResource(R.drawable.common_ic_deleat);
			tv.setTextColor(this.getContext().getResources().getColor(R.color.color_red));
    	}
    	else {
    		img.setVisibility(View.INVISIBLE);
    		tv.setText("");
    	}
    	//種別毎にテキスト設定
    	switch(CDLPostDiaryManager.sharedManager().getType()){
    	case 1: //機体
    		if(data.type == CDLPostDiaryEditItemAdapter.CDL_TYPE_ACTION_PIT) {
    			img.setImageResource(R.drawable.common_ic_machine2);
    			if(CDLPostDiaryManager.sharedManager().getBeforeMachine() == null)
    				tv.setText(this.getContext().getString(R.string.select_the_machine_from_the_pit));
    			else
    				tv.setText(this.getContext().getString(R.string.change_the_machine_from_the_pit));
    		}
    		else if(data.type == CDLPostDiaryEditItemAdapter.CDL_TYPE_ACTION_TAG) {    			
    			if(CDLPostDiaryManager.sharedManager().getBeforeMachine() == null)
    				tv.setText(this.getContext().getString(R.string.select_the_machine_from_the_tag));
    			else
    				tv.setText(this.getContext().getString(R.string.change_the_machine_from_the_tag));
    		}
    		else if(data.type == CDLPostDiaryEditItemAdapter.CDL_TYPE_ACTION_DELETE) {   
    			tv.setText(this.getContext().getString(R.string.remove_the_machine));
    		}
    		else{
    			// Actions not offered for this type are blanked; e.g. with type 1 an ENTRY row
    			// gets its colour above, then loses its icon and text here.
    			img.setVisibility(View.INVISIBLE);
    			tv.setText("");
    		}
    		break;
    	case 2: //サーキット
    		if(data.type == CDLPostDiaryEditItemAdapter.CDL_TYPE_ACTION_PIT) {
    			img.setImageResource(R.drawable.common_ic_circuit2);
    			if(CDLPostDiaryManager.sharedManager().getBeforeCircuit() == null)
    				tv.setText(this.getContext().getString(R.string.select_the_circuit_from_the_pit));
    			else
    				tv.setText(this.getContext().getString(R.string.change_the_circuit_from_the_pit));
    		}
    		else if(data.type == CDLPostDiaryEditItemAdapter.CDL_TYPE_ACTION_TAG) { 
    			if(CDLPostDiaryManager.sharedManager().getBeforeCircuit() == null)
    				tv.setText(this.getContext().getString(R.string.select_the_circuit_from_the_tag));
    			else
    				tv.setText(this.getContext().getString(R.string.change_the_circuit_from_the_tag));
    		}
    		else if(data.type == CDLPostDiaryEditItemAdapter.CDL_TYPE_ACTION_DELETE) {   
    			tv.setText(this.getContext().getString(R.string.remove_the_circuit));
    		}
    		else{
    			img.setVisibility(View.INVISIBLE);
    			tv.setText("");
    		}
    		break;
    	// For events the entry action takes the place of the tag action; a TAG row under type 3
    	// gets the search icon above but is hidden and blanked by the final else.
    	case 3: //イベント
    		if(data.type == CDLPostDiaryEditItemAdapter.CDL_TYPE_ACTION_PIT) {
    			img.setImageResource(R.drawable.common_ic_event2);
    			if(CDLPostDiaryManager.sharedManager().getBeforeEvent() == null)
    				tv.setText(this.getContext().getString(R.string.select_the_event_from_the_pit));
    			else
    				tv.setText(this.getContext().getString(R.string.change_the_event_from_the_pit));
    		}    		
    		else if(data.type == CDLPostDiaryEditItemAdapter.CDL_TYPE_ACTION_ENTRY) { 
    			img.setImageResource(R.drawable.common_ic_yourevent2);
    			if(CDLPostDiaryManager.sharedManager().getBeforeEvent() == null)
    				tv.setText(this.getContext().getString(R.string.select_the_event_from_you_have_entry));
    			else
    				tv.setText(this.getContext().getString(R.string.change_the_event_from_you_have_entry));
    		}
    		else if(data.type == CDLPostDiaryEditItemAdapter.CDL_TYPE_ACTION_DELETE) {   
    			tv.setText(this.getContext().getString(R.string.remove_the_event));
    		}
    		else{
    			img.setVisibility(View.INVISIBLE);
    			tv.setText("");
    		}
    		break;
    	default:
    		// An unknown manager type blanks every action row, whatever its kind.
    		img.setVisibility(View.INVISIBLE);
    		tv.setText("");
    		break;
    	}
    	
        // Unlike setBeforePartView, makeView runs here only after every child view has been set.
        CDLCommonCellLayout layout = (CDLCommonCellLayout)item;
        layout.makeView();
		return item;
	}

}
