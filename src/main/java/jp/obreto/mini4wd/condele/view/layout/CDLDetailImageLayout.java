/*
 * Sets up a full detail photo with a header strip holding a mood icon, a name and a cool button.
 * makeView is guarded by m_bFirst so it runs once. It passes CDLLayoutUtils.baseScale along with
 * each child's layout params and wires the photo tap to onDetailImage and the cool-button tap to
 * onDetailSave. The setters then fill the name, the photo, the cool state and the mood icon,
 * looking each view up by id every time.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;
import jp.obreto.mini4wd.condele.view.image.CDLImageView;

public class CDLDetailImageLayout extends FrameLayout {

	/**
	 * Cleared at the end of makeView, so a second call neither adjusts params again nor adds
	 * handlers.
	 */
	private boolean m_bFirst = true;
	private CDLDetailImageLayoutListener m_listener = null;
	
	public CDLDetailImageLayout(Context context) {
		super(context);
	}
	public CDLDetailImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public CDLDetailImageLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * 初回配置
	 */
	public void makeView() {
		if (!m_bFirst) return;
		
		ImageView imageview;
		RelativeLayout headerlayout;
		TextView name;
		// Read once here and passed to every params call, so all children use the same factor.
		float scale = CDLLayoutUtils.baseScale;
		
		// 画像
		imageview = (ImageView) findViewById(R.id.detail_image_image);
		// The listener is null-checked at tap time, so setListener may be called before or after
		// makeView.
		imageview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (m_listener != null) {
					m_listener.onDetailImage();
				}
			}
		});
		CDLLayoutUtils.resetFLLayoutParams(imageview, scale);
		
		// ヘッダー
		headerlayout = (RelativeLayout) findViewById(R.id.detail_image_header);
		
		imageview = (ImageView) headerlayout.findViewById(R.id.detail_image_header_back);
		CDLLayoutUtils.resetRLLayoutParams(imageview, scale);
		imageview = (ImageView) headerlayout.findViewById(R.id.detail_image_icon);
		CDLLayoutUtils.resetRLLayoutParams(imageview, scale);
		name = (TextView) headerlayout.findViewById(R.id.detail_image_header_name);
		CDLLayoutUtils.resetRLLayoutParams(name, scale);
		// A tap on the header's cool image is reported as onDetailSave.
		imageview = (ImageView) headerlayout.findViewById(R.id.detail_image_header_cool);
		imageview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (m_listener != null) {
					m_listener.onDetailSave();
				}
			}
		});
		CDLLayoutUtils.resetRLLayoutParams(imageview, scale);
		
		m_bFirst = false;
	}
	
	/**
	 * リスナー
	 * @param listener
	 */
	public void setListener(CDLDetailImageLayoutListener listener) {
		m_listener = listener;
	}
	/**
	 * 名前を設定
	 * @param name
	 */
	public void setName(String name) {
		RelativeLayout headerlayout;
		TextView name_textview;
		
		headerlayout = (RelativeLayout) findViewById(R.id.detail_image_header);
		name_textview = (TextView) headerlayout.findViewById(R.id.detail_image_header_name);
		
		name_textview.setText(name);
	}
	/**
	 * 画像を設定
	 * @param image
	 */
	public void setImage(CDLImage image) {
		CDLImageView imageview;
		
		imageview = (CDLImageView) findViewById(R.id.detail_image_image);
		
		// image must not be null, because its fields are read directly. A bitmap takes priority
		// over url; when both are null the view keeps its current picture.
		if (image.bitmap != null) {
			imageview.setImageBitmap(image.bitmap);
		} else if (image.url != null) {
			imageview.setImageWithUrlDetailL(image.url);
		}
	}
	/**
	 * いいねの状態を設定
	 */
	public void setCool(boolean is_cool) {
		RelativeLayout layout;
		ImageView imageview;
		
		layout = (RelativeLayout) findViewById(R.id.detail_image_header);
		imageview = (ImageView) layout.findViewById(R.id.detail_image_header_cool);
		if (is_cool) {
			imageview.setImageResource(R.drawable.detail_btn_cool);
		} else {
			imageview.setImageResource(R.drawable.detail_btn_cancel);
		}
		
		
	}
	/**
	 * ヘッダーのアイコンを変更
	 * @param mood
	 */
	public void setMoodIcon(int mood) {
		RelativeLayout rllayout;
		ImageView imageview;
		RelativeLayout.LayoutParams lp;
		
		rllayout = (RelativeLayout) findViewById(R.id.detail_image_header);
		imageview = (ImageView) rllayout.findViewById(R.id.detail_image_icon);
		// The existing params object is edited in place by the switch below.
		lp = (RelativeLayout.LayoutParams) imageview.getLayoutParams();
		
		// Moods 1 to 4 each pick a drawable and make the icon square by copying height into width,
		// for example height 40 gives width 40. Any other value, such as 0 or 5, takes the default
		// branch.
		switch (mood) {
	
		case 1:
			imageview.setImageResource(R.drawable.diary_ic_mood1);
			lp.width = lp.height;
			imageview.setVisibility(View.VISIBLE);
			break;

		case 2:
			imageview.setImageResource(R.drawable.diary_ic_mood2);
			lp.width = lp.height;
			imageview.setVisibility(View.VISIBLE);
			break;

		case 3:
			imageview.setImageResource(R.drawable.diary_ic_mood3);
			lp.width = lp.height;
			imageview.setVisibility(View.VISIBLE);
			break;

		case 4:
			imageview.setImageResource(R.drawable.diary_ic_mood4);
			lp.width = lp.height;
			imageview.setVisibility(View.VISIBLE);
			break;

		default:
			// Zero width together with INVISIBLE means the hidden icon takes up no horizontal
			// space.
			lp.width = 0;
			imageview.setVisibility(View.INVISIBLE);
			
		}
		
	}
	
	/**
	 * リスナー
	 */
	public interface CDLDetailImageLayoutListener {
		/**
		 * onDetailImage comes from the photo and onDetailSave from the header's cool image.
		 */
		public abstract void onDetailImage();
		public abstract void onDetailSave();
	}
	
}
