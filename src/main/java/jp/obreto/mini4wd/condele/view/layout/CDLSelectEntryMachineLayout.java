/*
 * A row holding a machine name and a switch. makeView rescales both through
 * CDLLayoutUtils.resetLLLayoutParams the first time it is called, and m_bFirst turns later calls
 * into no-ops. The class keeps no listener and does not read or change the switch state, so
 * callers must use the switch view directly.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;

public class CDLSelectEntryMachineLayout extends LinearLayout {
	
	public interface CDLStatusEntryLayoutListener {
		void onEnter(CDLSelectEntryMachineLayout layout, CharSequence charSequence);
		void onChangeText(CDLSelectEntryMachineLayout layout, CharSequence charSequence);
		void onPostStatus(CDLSelectEntryMachineLayout layout, CharSequence charSequence);
	}

	boolean m_bFirst = true;
	
	public CDLSelectEntryMachineLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public CDLSelectEntryMachineLayout(Context context) {
		super(context);
	}
	
	public CDLSelectEntryMachineLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void makeView() {
		if (m_bFirst) {
			// Clearing the flag before the lookups means a failure partway through is not retried
			// by a later call.
			m_bFirst = false;
			
			TextView tv = (TextView)findViewById(R.id.select_entry_machine_name);
			CDLLayoutUtils.resetLLLayoutParams(tv);

			Switch sw = (Switch)findViewById(R.id.select_entry_machine_switch);
			CDLLayoutUtils.resetLLLayoutParams(sw);
		}
	}
}
