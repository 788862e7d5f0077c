/*
 * List adapter for a fixed action menu laid out by position. Positions 0 and 9 are image headers,
 * position 11 is an empty spacer, and every other position is an action cell. The item list must
 * put header data and cell data at those exact positions, because the views cast items by
 * position.
 */
package jp.obreto.mini4wd.condele.view.adapter.action;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLCommonCellAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLCommonHeaderAdapterData;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonCellLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonHeaderLayout;

public class CDLActionAdapter extends ArrayAdapter<CDLAdapterData>{
	//PROPERTY PRIVATE
    private LayoutInflater layoutInflater_;
    
    //OVERRIDE METHOD PUBLIC
    public CDLActionAdapter(Context context, int textViewResourceId, List<CDLAdapterData> objects) {
        super(context, textViewResourceId, objects);
        layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getViewTypeCount(){
    	// Type 0 is a header, type 1 a cell and type 2 the spacer. ListView recycles views only
    	// within the same type, so each convertView it passes in already has the layout its branch
    	// expects.
    	return 3;
    }
    @Override
    public boolean isEnabled(int position){
    	boolean ret = true;
    	// Headers and the spacer ignore taps; every other row can be selected.
    	if(position == 0 || position == 9 || position == 11){
    		ret = false;
    	}
    	return ret;
    }
    @Override
    public int getItemViewType(int position){
		int type = 1;
		if(position == 0 || position == 9){
			type = 0;
		}else if(position == 11){
			type = 2;
		}
		return type;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	//VIEW MAKE
    	if(position == 0 || position == 9){
    		//CDL HEADER VIEW
    		convertView = setHeaderView(convertView, position);
    	}else if(position != 11){
    		//CDL CELL VIEW
    		convertView = setActions(convertView, position);
    	}else if(convertView == null){
    		// The spacer is a plain empty View. A recycled type-2 view is reused as it is.
    		convertView = new View(getContext());
    	}
        
        //OUTPUT
        return convertView;
    }
    
    //METHOD PUBLIC
    public View setHeaderView(View convertView, int position){
        //VIEW MAKE
        if(convertView == null){
            // Inflated without a parent. The layout's root must be a CDLCommonHeaderLayout for the
            // cast below.
            convertView = layoutInflater_.inflate(R.layout.common_header, null);
        }
        // The item here must be a CDLCommonHeaderAdapterData, or the cast throws.
        CDLCommonHeaderAdapterData data = (CDLCommonHeaderAdapterData)getItem(position);
        CDLCommonHeaderLayout cdlView = (CDLCommonHeaderLayout)convertView;
        //CDLCommonHeaderLayout CONTENTS
        cdlView.setImageWithResId(data.resId);
        cdlView.makeView();
        //OUTPUT
        return convertView;
    }
    public View setActions(View convertView, int position){
        //VIEW MAKE
        if(convertView == null){
            convertView = layoutInflater_.inflate(R.layout.common_cell, null);
        }
        CDLCommonCellAdapterData data = (CDLCommonCellAdapterData)getItem(position);
        ImageView image = (ImageView)convertView.findViewById(R.id.common_cell_image);
        TextView text = (TextView)convertView.findViewById(R.id.common_cell_text);
        ImageView icon = (ImageView)convertView.findViewById(R.id.common_cell_icon);
        // A zero or null field skips its setter, so a recycled cell keeps whatever that field
        // showed for its previous row.
        if(data.imageResId != 0){
        	image.setImageResource(data.imageResId);
        }
        if(data.text != null){
        	text.setText(data.text);
        }
        if(data.iconResId != 0){
        	icon.setImageResource(data.iconResId);
        }
        if(data.textColor != 0){
        	// textColor and backColor hold color resource ids, which getColor resolves. They are
        	// not ARGB values.
        	text.setTextColor(getContext().getResources().getColor(data.textColor));
        }
        if(data.backColor != 0){
	        convertView.setBackgroundColor(getContext().getResources().getColor(data.backColor));
        }
        // common_cell's root must be a CDLCommonCellLayout for this cast to succeed.
        CDLCommonCellLayout cdlView = (CDLCommonCellLayout)convertView;
        //CDLCommonCellLayout CONTENTS
        cdlView.makeView();
        //OUTPUT
        return convertView;
    }
}
