/*
 * Shows a horizontal row of photo thumbnails with one marked as selected, and reports taps by
 * position. makeView adjusts the previous and next icons once; setImages clears the scroll
 * contents and inflates one item per image, sizing each from the previous icon's height, so
 * makeView should come first if that adjustment is to affect the row size. Each item keeps its
 * index as a tag, which the click handler reads to call the listener.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;
import jp.obreto.mini4wd.condele.view.image.CDLImageView;

public class CDLPostPhotosLayout extends RelativeLayout {
	public interface CDLPostPhotosLayoutListener {
		public void onPhoto(int position);
	}
	
	private CDLPostPhotosLayoutListener m_listener = null;
	
	/**
	 * Set false after every makeView call, but only the first call adjusts the icons.
	 */
	private boolean m_bFirst = true;

	/* *************************************************************************
	 * 初期化
	 **************************************************************************/
	public CDLPostPhotosLayout(Context context) {
		super(context);
	}

	public CDLPostPhotosLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CDLPostPhotosLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/* *************************************************************************
	 * リスナー登録
	 **************************************************************************/
	public void setListener(CDLPostPhotosLayoutListener listener) {
		m_listener = listener;
	}
	
	/* *************************************************************************
	 * 画面描写 - Single
	 **************************************************************************/
	public void makeView() {
		float base_scale = CDLLayoutUtils.baseScale;
		
		if (m_bFirst) {
			// 前の画像アイコン
			ImageView prevImageImage = (ImageView) findViewById(R.id.post_photos_images_prev);
			CDLLayoutUtils.resetRLLayoutParams(prevImageImage, base_scale);
			
			// 次の画像アイコン
			ImageView nextImageImage = (ImageView) findViewById(R.id.post_photos_images_next);
			CDLLayoutUtils.resetRLLayoutParams(nextImageImage, base_scale);
		}
		
		m_bFirst = false;
	}
	
	public void setImages(ArrayList<CDLImage> images, int selectedIndex) {
		float base_scale = CDLLayoutUtils.baseScale;
		
		// サイズ計算
		ImageView prevImageImage = (ImageView) findViewById(R.id.post_photos_images_prev);
		android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) prevImageImage.getLayoutParams();
		// Row height is the previous icon's height plus its top margin; for example a height of 80
		// and a margin of 10 give 90.
		int rowHeight = params.height + params.topMargin;
		
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.post_photos_images_scroll_contents);
		// Old items are always removed, even when rowHeight turns out to be zero or less and no
		// new items are added.
		linearLayout.removeAllViews();
		
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if (rowHeight > 0) {
			for (int i = 0; i < images.size(); i++) {
				// 行作成
				FrameLayout frameLayout = (FrameLayout) inflater.inflate(R.layout.post_photos_images_item, null);
				// The index is stored on the view because the single click handler shape is shared
				// by every row and must find which image was tapped.
				frameLayout.setTag(new Integer(i));
				
				frameLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (m_listener != null) {
							Integer index = (Integer)v.getTag();
							m_listener.onPhoto(index);
						}
					}
				});
				
				// 画像
				ImageView imageFrame = (ImageView) frameLayout.findViewById(R.id.post_photos_images_item_frame);
				CDLImageView imageImage = (CDLImageView) frameLayout.findViewById(R.id.post_photos_images_item_image);
				
				CDLImage image = images.get(i);
				// A bitmap already held wins over a URL; with neither, the thumbnail is left as
				// inflated.
				if (image.bitmap != null) {
					imageImage.setImageBitmap(image.bitmap);
				} else if (image.url != null) {
					imageImage.setImageWithUrl(image.url);
				}
				
				// サイズ決定
				Bitmap bitmap = ((BitmapDrawable)imageFrame.getDrawable()).getBitmap();
				// Keeps the frame's aspect ratio at the row height: a 300 by 100 frame bitmap with
				// rowHeight 90 gives width 270.
				int width = (int) (((float)bitmap.getWidth() * rowHeight) / bitmap.getHeight());
				
				FrameLayout.LayoutParams itemParams = new FrameLayout.LayoutParams(width, rowHeight);
				imageFrame.setLayoutParams(itemParams);
				
				// サイズ決定(サムネイル)
				FrameLayout.LayoutParams itemImageParams = (FrameLayout.LayoutParams) imageImage.getLayoutParams();
				// The thumbnail is 18 scaled units shorter than the row and 4:3 wide; with
				// rowHeight 90 and baseScale 1 it is 72 high and 96 wide, with a 3 unit bottom
				// margin.
				itemImageParams.height = (int) (rowHeight - (18 * base_scale));
				itemImageParams.width = (int) ((itemImageParams.height * 4.0f) / 3.0f);
				itemImageParams.bottomMargin = (int) (3 * base_scale);
				imageImage.setLayoutParams(itemImageParams);
				
				// Only the item at selectedIndex shows its frame; an index outside the list, such
				// as -1, leaves every frame hidden.
				if (i != selectedIndex) {
					// デフォルト表示
					imageFrame.setVisibility(View.INVISIBLE);
				} else {
					// 選択中表示
					imageFrame.setVisibility(View.VISIBLE);
				}
				
				// 行要素
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT , LinearLayout.LayoutParams.WRAP_CONTENT);
				// Every item gets a left gap, and only the last also gets a right gap, so the row
				// has equal padding at both ends.
				layoutParams.leftMargin = (int) (15 * base_scale);
				if (i == images.size() - 1){
					layoutParams.rightMargin = (int) (15 * base_scale);
				}

				frameLayout.setLayoutParams(layoutParams);
				linearLayout.addView(frameLayout);
			}
		}
	}
	
}
