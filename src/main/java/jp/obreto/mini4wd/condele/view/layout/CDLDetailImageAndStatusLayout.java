/*
 * Builds a detail block made of a main photo, a header with a name and a cool button, a racer
 * status strip and a pit-registration row, all found by id among this layout's children. makeView
 * adjusts the children's layout params through CDLLayoutUtils and wires the click handlers. The
 * m_bFirst flag makes that setup run only once. Afterwards the setters fill in content, each
 * looking its view up again by id. Taps are forwarded through the protected on* methods to the one
 * optional listener, except the pit button, whose handler setPit attaches or removes.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.text.Html;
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

public class CDLDetailImageAndStatusLayout extends RelativeLayout {

	/**
	 * Starts true and is cleared at the end of makeView, so later calls return at once and neither
	 * re-adjust params nor register the click handlers again.
	 */
	private boolean m_bFirst = true;
	/**
	 * May stay null; every on* method checks it, so taps that arrive before setListener are simply
	 * dropped.
	 */
	private CDLDetailImageAndStatusLayoutListener m_listener = null;
	
	public CDLDetailImageAndStatusLayout(Context context) {
		super(context);
	}
	
	public CDLDetailImageAndStatusLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CDLDetailImageAndStatusLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * setter, リスナー
	 * @param listener
	 */
	public void setListener(CDLDetailImageAndStatusLayoutListener listener) {
		m_listener = listener;
	}
	
	/**
	 * 画面生成
	 */
	public void makeView() {
		if (!m_bFirst) return;
		
		ImageView imageview, imageview2;
		RelativeLayout layout, rllayout;
		TextView textview, textview2;
		FrameLayout framelayout;
		RelativeLayout.LayoutParams lp;
		
		// -- 画像 --
		imageview = (ImageView) findViewById(R.id.detail_image_status_image);
		// findViewById returns null when an id is absent from the inflated children, so makeView
		// needs the layout's XML content to be in place before it is called.
		CDLLayoutUtils.resetRLLayoutParams(imageview);
		// The main photo forwards taps to onPhoto, which reports
		// detailImageAndStatus_onClickPhoto.
		imageview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onPhoto();
			}
		});
		
		// -- ヘッダー --
		layout = (RelativeLayout) findViewById(R.id.detail_image_status_head);
		imageview = (ImageView) layout.findViewById(R.id.detail_image_status_head_back);
		CDLLayoutUtils.resetRLLayoutParams(imageview);

		imageview = (ImageView) layout.findViewById(R.id.detail_image_status_head_cool);
		CDLLayoutUtils.resetRLLayoutParams(imageview);
		imageview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onCool();
			}
		});
		
		textview = (TextView) layout.findViewById(R.id.detail_image_status_head_text);
		CDLLayoutUtils.resetRLLayoutParams(textview);
		
		// -- ステータス --
		rllayout = (RelativeLayout) findViewById(R.id.detail_image_status_status);
		// For the status container, its own current width and height are passed back in rather
		// than fixed values.
		lp = (RelativeLayout.LayoutParams) rllayout.getLayoutParams();
		CDLLayoutUtils.resetRLLayoutParams(lp, lp.width, lp.height);
		
		imageview = (ImageView) rllayout.findViewById(R.id.detail_image_status_status_back);
		CDLLayoutUtils.resetRLLayoutParams(imageview);
		
		imageview = (ImageView) rllayout.findViewById(R.id.detail_image_status_status_icon);
		CDLLayoutUtils.resetRLLayoutParams(imageview);
		imageview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onRacer();
			}
		});
		
		imageview = (ImageView) rllayout.findViewById(R.id.detail_image_status_status_icon_frame);
		CDLLayoutUtils.resetRLLayoutParams(imageview);
		
		textview = (TextView) rllayout.findViewById(R.id.detail_image_status_status_cool);
		CDLLayoutUtils.resetRLLayoutParams(textview);
		
		// The cool-count tap area is a separate FrameLayout wired to onCoolNum; its params get the
		// fixed values 100 and 80 instead of its current size.
		framelayout = (FrameLayout) rllayout.findViewById(R.id.detail_image_status_status_cool_button);
		framelayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onCoolNum();
			}
		});
		lp = (RelativeLayout.LayoutParams) framelayout.getLayoutParams();
		CDLLayoutUtils.resetRLLayoutParams(lp, 100, 80);
		
		textview = (TextView) rllayout.findViewById(R.id.detail_image_status_status_view);
		CDLLayoutUtils.resetRLLayoutParams(textview);
		
		textview = (TextView) rllayout.findViewById(R.id.detail_image_status_status_name);
		CDLLayoutUtils.resetRLLayoutParams(textview);
		
		// -- PIT --
		rllayout = (RelativeLayout) findViewById(R.id.detail_image_status_pit);
		// Handled like the status container: the PIT container's current width and height are
		// passed back in.
		lp = (RelativeLayout.LayoutParams) rllayout.getLayoutParams();
		CDLLayoutUtils.resetRLLayoutParams(lp, lp.width, lp.height);
		
		imageview = (ImageView) rllayout.findViewById(R.id.detail_image_status_pit_line_top);
		CDLLayoutUtils.resetRLLayoutParams(imageview);
		
		imageview = (ImageView) rllayout.findViewById(R.id.detail_image_status_pit_line_bottom);
		CDLLayoutUtils.resetRLLayoutParams(imageview);
		
		// Only the params are adjusted here; the pit button's click handler is set or cleared in
		// setPit depending on visibility.
		imageview2 = (ImageView) rllayout.findViewById(R.id.detail_image_status_pit_button);
		CDLLayoutUtils.resetRLLayoutParams(imageview2);
		
		textview2 = (TextView) rllayout.findViewById(R.id.detail_image_status_pit_text);
		CDLLayoutUtils.resetRLLayoutParams(textview2);
		
		m_bFirst = false;
	}

	/**
	 * 画像を設定
	 */
	public void setImage(CDLImage image) {
		CDLImageView imageview;
		
		imageview = (CDLImageView) findViewById(R.id.detail_image_status_image);
		// The view is looked up first, but a null image returns before touching it, so the
		// previous picture stays.
		if (image == null) return;
		// Only url is read here; a bitmap on the image is not used, unlike setIcon.
		imageview.setImageWithUrlDetailL(image.url);
	}
	/**
	 * 名前を設定
	 */
	public void setDetailName(String name) {
		RelativeLayout layout;
		TextView textview;
		
		layout = (RelativeLayout) findViewById(R.id.detail_image_status_head);
		textview = (TextView) layout.findViewById(R.id.detail_image_status_head_text);
		textview.setText(name);
	}
	/**
	 * いいねの状態を設定
	 */
	public void setCool(boolean is_cool) {
		RelativeLayout layout;
		ImageView imageview;
		
		layout = (RelativeLayout) findViewById(R.id.detail_image_status_head);
		imageview = (ImageView) layout.findViewById(R.id.detail_image_status_head_cool);
		// true shows detail_btn_cool and false shows detail_btn_cancel; there is no third state.
		if (is_cool) {
			imageview.setImageResource(R.drawable.detail_btn_cool);
		} else {
			imageview.setImageResource(R.drawable.detail_btn_cancel);
		}
	}
	
	/**
	 * アイコンを設定
	 * @param image
	 */
	public void setIcon(CDLImage image) {
		RelativeLayout rllayout;
		CDLImageView imgview;
		
		rllayout = (RelativeLayout) findViewById(R.id.detail_image_status_status);
		imgview = (CDLImageView) rllayout.findViewById(R.id.detail_image_status_status_icon);
		// Picks the source in order: a ready bitmap, then loading from url, then the bundled
		// noimage drawable. For example, an image with a null bitmap and a set url goes to
		// setImageWithUrlIconM, and a null image shows noimage.
		if (image != null && image.bitmap != null) {
			imgview.setImageBitmap(image.bitmap);
		} else if (image != null && image.url != null) {
			imgview.setImageWithUrlIconM(image.url);
		} else {
			imgview.setImageResource(R.drawable.noimage);
		}
	}
	/**
	 * レーサーNameを設定
	 * @param name
	 */
	public void setRacerName(String name) {
		RelativeLayout rllayout;
		TextView tv;
		
		rllayout = (RelativeLayout) findViewById(R.id.detail_image_status_status);
		tv = (TextView) rllayout.findViewById(R.id.detail_image_status_status_name);
		tv.setText(name);
	}
	/**
	 * いいね数を設定
	 * @param cool_num
	 */
	public void setCoolCount(int cool_num) {
		RelativeLayout rllayout;
		TextView tv;
		
		rllayout = (RelativeLayout) findViewById(R.id.detail_image_status_status);
		tv = (TextView) rllayout.findViewById(R.id.detail_image_status_status_cool);
		// Concatenating with "" gives the decimal text, for example 12 becomes "12"; passing the
		// int to setText would instead be read as a string resource id.
		tv.setText("" + cool_num);
	}
	/**
	 * 閲覧数を設定
	 * @param view_num
	 */
	public void setViewCount(int view_num) {
		RelativeLayout rllayout;
		TextView tv;
		
		rllayout = (RelativeLayout) findViewById(R.id.detail_image_status_status);
		tv = (TextView) rllayout.findViewById(R.id.detail_image_status_status_view);
		tv.setText("" + view_num);
	}
	/**
	 * ピット申請数を設定
	 * @param pit_num
	 */
	public void setPitCount(int pit_num) {
		RelativeLayout rllayout;
		TextView tv;
		
		rllayout = (RelativeLayout) findViewById(R.id.detail_image_status_pit);
		tv = (TextView) rllayout.findViewById(R.id.detail_image_status_pit_text);
		// Only the number is wrapped in a font tag, so it alone is colored between the two
		// localized strings. For example, pit_num 3 gives this_parts + "<font
		// color=#0066BD>3</font>" + people_are_registered, which Html.fromHtml turns into styled
		// text.
		tv.setText(Html.fromHtml(
				getContext().getString(R.string.this_parts) + 
				"<font color=#0066BD>" + pit_num + "</font>" + 
				getContext().getString(R.string.people_are_registered)));
	}
	/**
	 * ピット申請ボタンの状態を設定
	 */
	public void setPit(boolean is_visible, boolean is_on) {
		RelativeLayout rllayout;
		ImageView imageview;
		
		rllayout = (RelativeLayout) findViewById(R.id.detail_image_status_pit);
		imageview = (ImageView) rllayout.findViewById(R.id.detail_image_status_pit_button);
		// A new handler is attached on every visible call and replaces the previous one, so the
		// button never carries more than one.
		if (is_visible) {
			imageview.setVisibility(View.VISIBLE);
			imageview.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					onPit();
				}
			});
			// is_on picks the detail_parts_on drawable, otherwise detail_parts_off.
			if (is_on) {
				imageview.setImageResource(R.drawable.detail_parts_on);
			} else {
				imageview.setImageResource(R.drawable.detail_parts_off);
			}
		} else {
			// INVISIBLE keeps the button's space in the layout, unlike GONE; clearing the listener
			// stops taps while it is hidden.
			imageview.setVisibility(View.INVISIBLE);
			imageview.setOnClickListener(null);
		}
	}
	
	/**
	 * Each on* method forwards one tap to the matching listener callback and does nothing while no
	 * listener is set.
	 */
	protected void onPhoto() {
		if (m_listener != null) {
			m_listener.detailImageAndStatus_onClickPhoto();
		}
	}
	protected void onCool() {
		if (m_listener != null) {
			m_listener.detailImageAndStatus_onClickCool();
		}
	}
	protected void onRacer() {
		if (m_listener != null) {
			m_listener.detailImageAndStatus_onClickRacer();
		}
	}
	protected void onPit() {
		if (m_listener != null) {
			m_listener.detailImageAndStatus_onClickPit();
		}
	}
	protected void onCoolNum() {
		if (m_listener != null) {
			m_listener.detailImageAndStatus_onClickCoolNum();
		}
	}
	
	/**
	 * リスナークラス
	 */
	public interface CDLDetailImageAndStatusLayoutListener {
		/**
		 * The callbacks carry no arguments, so a listener that serves several of these layouts
		 * cannot tell from the call alone which one was tapped.
		 */
		public abstract void detailImageAndStatus_onClickPhoto();
		public abstract void detailImageAndStatus_onClickCool();
		public abstract void detailImageAndStatus_onClickRacer();
		public abstract void detailImageAndStatus_onClickPit();
		public abstract void detailImageAndStatus_onClickCoolNum();
	}
	
}
