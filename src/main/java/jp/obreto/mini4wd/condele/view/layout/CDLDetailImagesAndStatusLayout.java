/*
 * Shows a horizontally scrolling strip of photo thumbnails above a racer status block with an
 * icon, a name, a view count and a cool count. makeView runs once, guarded by m_bFirst, to adjust
 * the children's layout params with CDLLayoutUtils.baseScale and wire the taps. setImages later
 * rebuilds the thumbnail strip from a list and tags each thumbnail with its list position. Every
 * callback passes this layout as its view argument, and photo taps also carry the index, so one
 * listener can serve several instances.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;
import jp.obreto.mini4wd.condele.model.log.CDLLogUtils;
import jp.obreto.mini4wd.condele.view.image.CDLImageView;

public class CDLDetailImagesAndStatusLayout extends RelativeLayout {

	/**
	 * May stay null; the tap forwarders check it, so taps before setListener are dropped.
	 */
	private CDLDetailImagesAndStatusLayoutListener m_listener = null;
	/**
	 * Cleared at the end of makeView so the setup runs only once.
	 */
	private boolean m_bFirst = true;
	
	public CDLDetailImagesAndStatusLayout(Context context) {
		super(context);
	}
	
	public CDLDetailImagesAndStatusLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public CDLDetailImagesAndStatusLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * リスナー
	 * @param listener
	 */
	public void setListener(CDLDetailImagesAndStatusLayoutListener listener) {
		m_listener = listener;
	}
	
	/**
	 * 画面生成
	 */
	public void makeView() {
		if (!m_bFirst) return;
		
		float scale = CDLLayoutUtils.baseScale;
		RelativeLayout rllayout;
		ImageView imageview;
		RelativeLayout.LayoutParams lp;
		TextView textview;
		FrameLayout framelayout;
		
		// Images --- ---
		rllayout = (RelativeLayout) findViewById(R.id.detail_images_status_images_base);
		
		HorizontalScrollView sview = (HorizontalScrollView) rllayout.findViewById(R.id.detail_images_status_images_scroll);
		lp = (RelativeLayout.LayoutParams) sview.getLayoutParams();
		// The scroll view and, below, the status base get 0 and 0 with scale instead of their
		// current size.
		CDLLayoutUtils.resetRLLayoutParams(lp, 0, 0, scale);
		
		imageview = (ImageView) rllayout.findViewById(R.id.detail_images_status_images_prev);
		CDLLayoutUtils.resetRLLayoutParams(imageview, scale);
		
		imageview = (ImageView) rllayout.findViewById(R.id.detail_images_status_images_next);
		CDLLayoutUtils.resetRLLayoutParams(imageview, scale);

		// ステータス
		rllayout = (RelativeLayout) findViewById(R.id.detail_images_status_status_base);
		
		lp = (RelativeLayout.LayoutParams) rllayout.getLayoutParams();
		CDLLayoutUtils.resetRLLayoutParams(lp, 0, 0, scale);
		
		imageview = (ImageView) rllayout.findViewById(R.id.detail_images_status_status_back);
		CDLLayoutUtils.resetRLLayoutParams(imageview, scale);
		
		// The racer icon forwards taps to onRacer, which reports detailImagesAndStatus_onRacer.
		imageview = (ImageView) rllayout.findViewById(R.id.detail_images_status_status_icon);
		CDLLayoutUtils.resetRLLayoutParams(imageview, scale);
		imageview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onRacer();
			}
		});
		
		imageview = (ImageView) rllayout.findViewById(R.id.detail_images_status_status_frame);
		CDLLayoutUtils.resetRLLayoutParams(imageview, scale);
		
		textview = (TextView) rllayout.findViewById(R.id.detail_images_status_status_name);
		CDLLayoutUtils.resetRLLayoutParams(textview, scale);
		
		textview = (TextView) rllayout.findViewById(R.id.detail_images_status_status_view);
		CDLLayoutUtils.resetRLLayoutParams(textview, scale);
		
		textview = (TextView) rllayout.findViewById(R.id.detail_images_status_status_cool);
		CDLLayoutUtils.resetRLLayoutParams(textview, scale);
		// The count text's own tap only writes a log line; the tap area below is what reaches the
		// listener.
		textview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				CDLLogUtils.showLog("testlog");
			}
		});
		
		// タップ範囲
		framelayout = (FrameLayout) rllayout.findViewById(R.id.detail_images_status_status_cool_button);
		framelayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onCool();
			}
		});
		lp = (RelativeLayout.LayoutParams) framelayout.getLayoutParams();
		// Fixed values 100 and 80 are passed without scale, unlike the other params calls in this
		// method.
		CDLLayoutUtils.resetRLLayoutParams(lp, 100, 80);
		
		m_bFirst = false;
	}
	
	/**
	 * 名前を設定
	 * @param name
	 */
	public void setName(String name) {
		RelativeLayout rllayout;
		TextView textview;
		
		rllayout = (RelativeLayout) findViewById(R.id.detail_images_status_status_base);
		textview = (TextView) rllayout.findViewById(R.id.detail_images_status_status_name);
		textview.setText(name);
	}
	/**
	 * 閲覧数を設定
	 * @param num
	 */
	public void setView(int num) {
		RelativeLayout rllayout;
		TextView textview;
		
		rllayout = (RelativeLayout) findViewById(R.id.detail_images_status_status_base);
		textview = (TextView) rllayout.findViewById(R.id.detail_images_status_status_view);
		// Concatenating with "" gives the decimal text; passing the int to setText would be read
		// as a string resource id.
		textview.setText("" + num);
	}
	/**
	 * 「いいね」数を設定
	 * @param num
	 */
	public void setCool(int num) {
		RelativeLayout rllayout;
		TextView textview;
		
		rllayout = (RelativeLayout) findViewById(R.id.detail_images_status_status_base);
		textview = (TextView) rllayout.findViewById(R.id.detail_images_status_status_cool);
		textview.setText("" + num);
	}
	/**
	 * アイコンを設定
	 * @param image
	 */
	public void setIcon(CDLImage image) {
		RelativeLayout rllayout;
		CDLImageView imgview;
		
		rllayout = (RelativeLayout) findViewById(R.id.detail_images_status_status_base);
		imgview = (CDLImageView) rllayout.findViewById(R.id.detail_images_status_status_icon);
		// Same order as elsewhere: a bitmap first, then the url loaded at IconM size, then the
		// noimage drawable for a null image or empty fields.
		if (image != null && image.bitmap != null) {
			imgview.setImageBitmap(image.bitmap);
		} else if (image != null && image.url != null) {
			imgview.setImageWithUrlIconM(image.url);
		} else {
			imgview.setImageResource(R.drawable.noimage);
		}
	}
	/**
	 * 写真を設定
	 * @param images
	 */
	public void setImages(ArrayList<CDLImage> images) {
		RelativeLayout rllayout;
		
		float scale = CDLLayoutUtils.baseScale;
		rllayout = (RelativeLayout) findViewById(R.id.detail_images_status_images_base);
		
		HorizontalScrollView scroll = (HorizontalScrollView) rllayout.findViewById(R.id.detail_images_status_images_scroll);
		LinearLayout contents = (LinearLayout) scroll.findViewById(R.id.detail_images_status_images_contents);
		// Clearing first makes each call replace the strip, so calling setImages twice does not
		// duplicate thumbnails.
		contents.removeAllViews();
		for (int ii=0; ii<images.size(); ii++) {
			CDLImage image = images.get(ii);
			LinearLayout.LayoutParams lp;
			
			CDLImageView imageview = new CDLImageView(getContext());
			// The shared click handler reads this tag back as the photo index, so each thumbnail
			// reports its position in this list.
			imageview.setTag(new Integer(ii));
			imageview.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onPhoto((Integer)(v.getTag()));
				}
			});
			// Thumbnails are 200 by 150 times scale; for example, scale 1.5 gives 300 by 225 with
			// 30-pixel outer margins.
			lp = new LinearLayout.LayoutParams((int)(200.f * scale), (int)(150.f * scale));
			// Only the first thumbnail gets a left margin and only the last a right one, so a
			// one-image list gets both and the strip is padded only at its ends.
			if (ii == 0) {
				lp.leftMargin = (int)(20.f * scale);
			}
			
			if (ii == images.size() - 1) {
				lp.rightMargin = (int)(20.f * scale);
			}
			
			
			// A bitmap wins; otherwise the url is loaded at DetailS size.
			if (image.bitmap != null) {
				imageview.setImageBitmap(image.bitmap);
			} else {
				imageview.setImageWithUrlDetailS(image.url);
			}
			imageview.setLayoutParams(lp);
			contents.addView(imageview);
		}
		
		ImageView imageview1, imageview2;
		
		imageview1 = (ImageView) rllayout.findViewById(R.id.detail_images_status_images_prev);
		imageview2 = (ImageView) rllayout.findViewById(R.id.detail_images_status_images_next);
		
		// The prev and next arrows show only with four or more images. An empty list leaves no
		// thumbnails and hides both arrows.
		if (images.size() < 4) {
			imageview1.setVisibility(View.INVISIBLE);
			imageview2.setVisibility(View.INVISIBLE);
		} else {
			imageview1.setVisibility(View.VISIBLE);
			imageview2.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Called by thumbnail clicks with the index stored in each tag.
	 */
	public void onPhoto(int index) {
		if (m_listener != null) {
			m_listener.detailImagesAndStatus_onClickPhoto(this, index);
		}
	}
	public void onRacer() {
		if (m_listener != null) {
			m_listener.detailImagesAndStatus_onRacer(this);
		}
	}
	/**
	 * Reached from the cool tap area, and reported as detailImagesAndStatus_onCoolNum.
	 */
	protected void onCool() {
		if (m_listener != null) {
			m_listener.detailImagesAndStatus_onCoolNum(this);
		}
	}
	
	public interface CDLDetailImagesAndStatusLayoutListener {
		/**
		 * Each callback receives this layout as v, so the listener can tell instances apart.
		 */
		public abstract void detailImagesAndStatus_onClickPhoto(View v, int index);
		public abstract void detailImagesAndStatus_onRacer(View v);
		public abstract void detailImagesAndStatus_onCoolNum(View v);
		
	}
}
