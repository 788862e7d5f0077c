/*
 * Shows one machine row for event entry, with a machine image, a name, a grid image, and a pair of
 * entry and not-entry buttons. makeView, on its first call only, scales these children with
 * CDLLayoutUtils.baseScale. It also wires the image and both buttons to handlers that pass this
 * layout to the listener. setEventButton swaps the drawables on the two buttons, and setImage and
 * setName fill in the row. setIndex lets the caller tag the row so the listener can tell which one
 * was tapped.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;
import jp.obreto.mini4wd.condele.view.image.CDLImageView;

public class CDLEventEntryMachineLayout extends RelativeLayout {

	// 画面
	private boolean m_bFirst;
	
	// レイアウト情報
	private int m_nIndex;
	
	// インターフェース
	private CDLEventEntryMachineLayoutListener m_listener;
	
	public CDLEventEntryMachineLayout(Context context) {
		super(context);
		
		// 初期化
		m_bFirst = true;
		m_nIndex = 0;
		m_listener = null;
	}
	
	public CDLEventEntryMachineLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// 初期化
		m_bFirst = true;
		m_nIndex = 0;
		m_listener = null;
	}
	
	public CDLEventEntryMachineLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// 初期化
		m_bFirst = true;
		m_nIndex = 0;
		m_listener = null;
	}
	
	public void setListener(CDLEventEntryMachineLayoutListener listener) {
		m_listener = listener;
	}
	
	public void setIndex(int index) {
		m_nIndex = index;
	}
	
	public int getIndex() {
		return m_nIndex;
	}
	
	public void makeView() {

		if (m_bFirst) {
			// On the first call this attaches the three tap handlers and scales the image,
			// buttons, name and grid; later calls do nothing.
			float scale = CDLLayoutUtils.baseScale;
			
			ImageView imageView = (ImageView)findViewById(R.id.event_entry_machine_image);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickIcon();
				}
			});
			CDLLayoutUtils.resetRLLayoutParams(imageView, scale);
			
			ImageView entryButton = (ImageView)findViewById(R.id.event_entry_machine_entrybutton);
			entryButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickEntry();
				}
			});
			CDLLayoutUtils.resetRLLayoutParams(entryButton, scale);
			
			ImageView notEntryButton = (ImageView)findViewById(R.id.event_entry_machine_notentrybutton);
			notEntryButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickNotEntry();
				}
			});
			CDLLayoutUtils.resetRLLayoutParams(notEntryButton, scale);
			
			TextView textView = (TextView)findViewById(R.id.event_entry_machine_name);
			CDLLayoutUtils.resetRLLayoutParams(textView, scale);

			ImageView gridImageView = (ImageView)findViewById(R.id.event_entry_machine_grid);
			CDLLayoutUtils.resetRLLayoutParams(gridImageView, scale);
			
			m_bFirst = false;
		}
	
	}
	
	// イベントボタン設定
	public void setEventButton(Boolean isEntry) {
		// isEntry is a boxed Boolean, so passing null throws when it is unboxed. true sets
		// event_entry_on and event_entrynot_off, and false sets the opposite pair.
		if (isEntry) {
			ImageView entryButton = (ImageView)findViewById(R.id.event_entry_machine_entrybutton);
			entryButton.setImageResource(R.drawable.event_entry_on);
			ImageView notentryButton = (ImageView)findViewById(R.id.event_entry_machine_notentrybutton);
			notentryButton.setImageResource(R.drawable.event_entrynot_off);
		}
		else {
			ImageView entryButton = (ImageView)findViewById(R.id.event_entry_machine_entrybutton);
			entryButton.setImageResource(R.drawable.event_entry_off);
			ImageView notentryButton = (ImageView)findViewById(R.id.event_entry_machine_notentrybutton);
			notentryButton.setImageResource(R.drawable.event_entrynot_on);
		}
	}
	
	// メイン画像設定
	public void setImage(CDLImage image) {
		CDLImageView imageView = (CDLImageView)findViewById(R.id.event_entry_machine_image);
		// A non-null image has its url passed on without a null check; a null image clears the
		// view, because resource id 0 sets no drawable.
		if(image != null) {
			imageView.setImageWithUrlIconM(image.url);
		}
		else {
			imageView.setImageResource(0);
		}
	}
	
	// マシン名設定
	public void setName(String name) {
		TextView textView = (TextView)findViewById(R.id.event_entry_machine_name);
		textView.setText(name);
	}
	
	// エントリーボタンを押した
	public void onClickEntry() {
		// All three handlers pass this, so a listener shared by several rows can tell them apart
		// with getIndex.
		if (m_listener != null) {
			m_listener.detailEventEntry_onEntryButton(this);
		}
	}

	// エントリーしないボタンを押した
	public void onClickNotEntry() {
		if (m_listener != null) {
			m_listener.detailEventEntry_onNotEntryButton(this);
		}
	}
	
	// アイコン画像を押した
	public void onClickIcon() {
		if (m_listener != null) {
			m_listener.detailEventEntry_onImageIcon(this);
		}
	}
	
	/**
	 * Listener
	 */
	public interface CDLEventEntryMachineLayoutListener {
		public void detailEventEntry_onEntryButton(View view);
		public void detailEventEntry_onNotEntryButton(View view);
		public void detailEventEntry_onImageIcon(View view);
	}

}
