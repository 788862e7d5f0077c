/*
 * Rescales Android layout parameters and padding laid out for a 640-pixel-wide screen to the
 * device's real width. setBase must run first: it stores the screen width and the ratio width/640
 * in static fields that every overload without an explicit scale reads, so before it runs that
 * scale is 0 and all sizes and margins collapse to 0. FrameLayout, LinearLayout and RelativeLayout
 * each get the same chain: view overloads gather a width and height, then delegate to a
 * four-argument method that multiplies positive sizes and all four margins in place and returns
 * the same params object. Because values are changed in place, resetting one view twice applies
 * the scale twice.
 */
package jp.obreto.mini4wd.condele.model.layout;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CDLLayoutUtils {

	/**
	 * Ratio of screen width to 640, e.g. 1080 / 640 = 1.6875; it stays 0 until setBase is called.
	 */
	public static float baseScale;
	/**
	 * Screen width in pixels, written only by setBase.
	 */
	public static int baseWidth;

	/**
	 * 縮小率を設定します。（基準幅640）
	 * @param context
	 */
	public static void setBase(Context context) {
		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		Point size = new Point();
		// Only x is used, so a later change of width (such as rotation) is not reflected until
		// setBase runs again.
		display.getSize(size);
		CDLLayoutUtils.baseWidth = size.x;
		// Float division keeps the fraction: a 480-pixel screen gives 0.75 rather than 0.
		CDLLayoutUtils.baseScale = (float)CDLLayoutUtils.baseWidth / (float)640.f;
	}


	/* ==============================
	 * 幅、高さに対するLayoutParams FrameLayout 使用
	 * ============================== */

	/**
	 * 幅、高さに対するFrameLayout.LayoutParams
	 * @param layout_params	レイアウトパラメータ
	 * @param width			画像の幅
	 * @param height		画像の高さ
	 * @return				FrameLayout.LayoutParams
	 */
	public static FrameLayout.LayoutParams resetFLLayoutParams(FrameLayout.LayoutParams layout_params, int width, int height) {
		// Delegates with the shared baseScale; the given width and height replace what the params
		// held, but only when positive.
		return resetFLLayoutParams(layout_params, width, height, CDLLayoutUtils.baseScale);
	}

	/**
	 * 画像に対するFrameLayout.LayoutParams
	 * @param image_view	イメージビュー
	 * @return				FrameLayout.LayoutParams
	 */
	public static FrameLayout.LayoutParams resetFLLayoutParams(ImageView image_view) {
		return resetFLLayoutParams(image_view, CDLLayoutUtils.baseScale);
	}

	/**
	 * 画像に対するFrameLayout.LayoutParams
	 * @param image_view	イメージビュー
	 * @param scale			スケール
	 * @return				FrameLayout.LayoutParams
	 */
	public static FrameLayout.LayoutParams resetFLLayoutParams(ImageView image_view, float scale) {
		// The view must already carry non-null FrameLayout.LayoutParams, otherwise the cast or the
		// field read throws.
		FrameLayout.LayoutParams layout_params = (FrameLayout.LayoutParams)image_view.getLayoutParams();
		int width = 0;
		int height = 0;
		// An explicit positive size wins; MATCH_PARENT (-1) and WRAP_CONTENT (-2) are negative, so
		// they fall back to the bitmap's pixel size, turning a wrap_content image into a fixed
		// scaled size.
		if(layout_params.width > 0) {
			width = layout_params.width;
		} else if(image_view.getDrawable() != null) {
			// The drawable must be a BitmapDrawable or this cast throws; with no drawable the size
			// stays 0 and the four-argument method leaves that dimension unchanged.
			width = (int)((BitmapDrawable)image_view.getDrawable()).getBitmap().getWidth();
		}
		if(layout_params.height > 0) {
			height = layout_params.height;
		} else if(image_view.getDrawable() != null) {
			height = (int)((BitmapDrawable)image_view.getDrawable()).getBitmap().getHeight();
		}
		// Example at scale 1.5: an explicit width of 100 becomes 150, and a wrap_content width
		// over a 200-pixel bitmap becomes 300.
		return resetFLLayoutParams((FrameLayout.LayoutParams)image_view.getLayoutParams(), width, height, scale);
	}

	/**
	 * 幅、高さに対するFrameLayout.LayoutParams と スケール
	 * @param layout_params	レイアウトパラメータ
	 * @param width			幅
	 * @param height		高さ
	 * @param scale			スケール
	 * @return				FrameLayout.LayoutParams
	 */
	public static FrameLayout.LayoutParams resetFLLayoutParams(FrameLayout.LayoutParams layout_params, int width, int height, float scale) {
		// Only positive sizes are written, so 0 skips the dimension and the params keep their
		// MATCH_PARENT or WRAP_CONTENT; the product is truncated, e.g. 101 at 1.6875 is 170.4375,
		// giving 170.
		if(width > 0) {
			layout_params.width = (int)((float)width * scale);
		}
		if(height > 0) {
			layout_params.height = (int)((float)height * scale);
		}
		// Margins are scaled from their current values whatever their size, so a 10-pixel margin
		// at 1.6875 becomes 16 (16.875 truncated); a second call on the same params scales them
		// again.
		layout_params.bottomMargin = (int)((float)layout_params.bottomMargin * scale);
		layout_params.topMargin = (int)((float)layout_params.topMargin * scale);
		layout_params.leftMargin = (int)((float)layout_params.leftMargin * scale);
		layout_params.rightMargin = (int)((float)layout_params.rightMargin * scale);
		return layout_params;
	}

	/**
	 * テキストビューに対するFrameLayout.LayoutParams
	 * @param text_view		テキストビュー
	 * @return				FrameLayout.LayoutParams
	 */
	public static FrameLayout.LayoutParams resetFLLayoutParams(TextView text_view) {
		return resetFLLayoutParams(text_view, CDLLayoutUtils.baseScale);
	}

	/** テキストビューに対するFrameLayout.LayoutParams
	 * @param text_view		テキストビュー
	 * @param scale			スケール
	 * @return				FrameLayout.LayoutParams
	 */
	public static FrameLayout.LayoutParams resetFLLayoutParams(TextView text_view, float scale) {
		// Unlike the image overload, no bitmap size is consulted: wrap_content and match_parent
		// text views keep their mode, and only positive sizes and the margins change. Text size is
		// left as it is.
		FrameLayout.LayoutParams layout_params = (FrameLayout.LayoutParams)text_view.getLayoutParams();
		if(layout_params.width > 0) {
			layout_params.width = (int)((float)layout_params.width * scale);
		}
		if(layout_params.height > 0) {
			layout_params.height = (int)((float)layout_params.height * scale);
		}
		layout_params.bottomMargin = (int)((float)layout_params.bottomMargin * scale);
		layout_params.topMargin = (int)((float)layout_params.topMargin * scale);
		layout_params.leftMargin = (int)((float)layout_params.leftMargin * scale);
		layout_params.rightMargin = (int)((float)layout_params.rightMargin * scale);
		return layout_params;
	}

	/* ==============================
	 * 幅、高さに対するLayoutParams LinearLayout 使用
	 * ============================== */

	/**
	 * 幅、高さに対するLinearLayout.LayoutParams
	 * @param layout_params	レイアウトパラメータ
	 * @param width			画像の幅
	 * @param height		画像の高さ
	 * @return				LinearLayout.LayoutParams
	 */
	public static LinearLayout.LayoutParams resetLLLayoutParams(LinearLayout.LayoutParams layout_params, int width, int height) {
		// Same contract as the FrameLayout version, using the shared baseScale.
		return resetLLLayoutParams(layout_params, width, height, CDLLayoutUtils.baseScale);
	}

	/**
	 * 画像に対するLinearLayout.LayoutParams
	 * @param image_view	イメージビュー
	 * @return				LinearLayout.LayoutParams
	 */
	public static LinearLayout.LayoutParams resetLLLayoutParams(ImageView image_view) {
		return resetLLLayoutParams(image_view, CDLLayoutUtils.baseScale);
	}

	/**
	 * 画像に対するLinearLayout.LayoutParams
	 * @param image_view	イメージビュー
	 * @param scale			スケール
	 * @return				LinearLayout.LayoutParams
	 */
	public static LinearLayout.LayoutParams resetLLLayoutParams(ImageView image_view, float scale) {
		// The view must carry LinearLayout.LayoutParams; weight and gravity in the params are left
		// unchanged, only size and margins move.
		LinearLayout.LayoutParams layout_params = (LinearLayout.LayoutParams)image_view.getLayoutParams();
		int width = 0;
		int height = 0;
		// Negative size modes fall back to the bitmap size, as in the FrameLayout image overload.
		if(layout_params.width > 0) {
			width = layout_params.width;
		} else if(image_view.getDrawable() != null) {
			width = (int)((BitmapDrawable)image_view.getDrawable()).getBitmap().getWidth();
		}
		if(layout_params.height > 0) {
			height = layout_params.height;
		} else if(image_view.getDrawable() != null) {
			height = (int)((BitmapDrawable)image_view.getDrawable()).getBitmap().getHeight();
		}
		return resetLLLayoutParams((LinearLayout.LayoutParams)image_view.getLayoutParams(), width, height, scale);
	}

	/**
	 * 幅、高さに対するLinearLayout.LayoutParams と スケール
	 * @param layout_params	レイアウトパラメータ
	 * @param width			幅
	 * @param height		高さ
	 * @param scale			スケール
	 * @return				LinearLayout.LayoutParams
	 */
	public static LinearLayout.LayoutParams resetLLLayoutParams(LinearLayout.LayoutParams layout_params, int width, int height, float scale) {
		// Same arithmetic as the FrameLayout version, repeated because LinearLayout.LayoutParams
		// is a distinct type; positive sizes are replaced and all four margins scaled in place.
		if(width > 0) {
			layout_params.width = (int)((float)width * scale);
		}
		if(height > 0) {
			layout_params.height = (int)((float)height * scale);
		}
		layout_params.bottomMargin = (int)((float)layout_params.bottomMargin * scale);
		layout_params.topMargin = (int)((float)layout_params.topMargin * scale);
		layout_params.leftMargin = (int)((float)layout_params.leftMargin * scale);
		layout_params.rightMargin = (int)((float)layout_params.rightMargin * scale);
		return layout_params;
	}

	/**
	 * テキストビューに対するLinearLayout.LayoutParams
	 * @param text_view		テキストビュー
	 * @return				LinearLayout.LayoutParams
	 */
	public static LinearLayout.LayoutParams resetLLLayoutParams(TextView text_view) {
		return resetLLLayoutParams(text_view, CDLLayoutUtils.baseScale);
	}

	/** テキストビューに対するLinearLayout.LayoutParams
	 * @param text_view		テキストビュー
	 * @param scale			スケール
	 * @return				LinearLayout.LayoutParams
	 */
	public static LinearLayout.LayoutParams resetLLLayoutParams(TextView text_view, float scale) {
		// Needs LinearLayout.LayoutParams on the view; only explicit positive sizes and the
		// margins are scaled.
		LinearLayout.LayoutParams layout_params = (LinearLayout.LayoutParams)text_view.getLayoutParams();
		if(layout_params.width > 0) {
			layout_params.width = (int)((float)layout_params.width * scale);
		}
		if(layout_params.height > 0) {
			layout_params.height = (int)((float)layout_params.height * scale);
		}
		layout_params.bottomMargin = (int)((float)layout_params.bottomMargin * scale);
		layout_params.topMargin = (int)((float)layout_params.topMargin * scale);
		layout_params.leftMargin = (int)((float)layout_params.leftMargin * scale);
		layout_params.rightMargin = (int)((float)layout_params.rightMargin * scale);
		return layout_params;
	}

	/* ==============================
	 * 幅、高さに対するLayoutParams RelativeLayout 使用
	 * ============================== */

	/**
	 * 幅、高さに対するRelativeLayout.LayoutParams
	 * @param layout_params	レイアウトパラメータ
	 * @param width			画像の幅
	 * @param height		画像の高さ
	 * @return				RelativeLayout.LayoutParams
	 */
	public static RelativeLayout.LayoutParams resetRLLayoutParams(RelativeLayout.LayoutParams layout_params, int width, int height) {
		// Same contract as the other layout families, using the shared baseScale.
		return resetRLLayoutParams(layout_params, width, height, CDLLayoutUtils.baseScale);
	}

	/**
	 * 画像に対するRelativeLayout.LayoutParams
	 * @param image_view	イメージビュー
	 * @return				RelativeLayout.LayoutParams
	 */
	public static RelativeLayout.LayoutParams resetRLLayoutParams(ImageView image_view) {
		return resetRLLayoutParams(image_view, CDLLayoutUtils.baseScale);
	}

	/**
	 * 画像に対するRelativeLayout.LayoutParams
	 * @param image_view	イメージビュー
	 * @param scale			スケール
	 * @return				RelativeLayout.LayoutParams
	 */
	public static RelativeLayout.LayoutParams resetRLLayoutParams(ImageView image_view, float scale) {
		// The view must carry RelativeLayout.LayoutParams; the positioning rules held in the
		// params are not touched, only size and margins.
		RelativeLayout.LayoutParams layout_params = (RelativeLayout.LayoutParams)image_view.getLayoutParams();
		int width = 0;
		int height = 0;
		// Negative size modes fall back to the bitmap size, which requires a BitmapDrawable when a
		// drawable is set.
		if(layout_params.width > 0) {
			width = layout_params.width;
		} else if(image_view.getDrawable() != null) {
			width = (int)((BitmapDrawable)image_view.getDrawable()).getBitmap().getWidth();
		}
		if(layout_params.height > 0) {
			height = layout_params.height;
		} else if(image_view.getDrawable() != null) {
			height = (int)((BitmapDrawable)image_view.getDrawable()).getBitmap().getHeight();
		}
		return resetRLLayoutParams((RelativeLayout.LayoutParams)image_view.getLayoutParams(), width, height, scale);
	}

	/**
	 * 幅、高さに対するRelativeLayout.LayoutParams と スケール
	 * @param layout_params	レイアウトパラメータ
	 * @param width			幅
	 * @param height		高さ
	 * @param scale			スケール
	 * @return				RelativeLayout.LayoutParams
	 */
	public static RelativeLayout.LayoutParams resetRLLayoutParams(RelativeLayout.LayoutParams layout_params, int width, int height, float scale) {
		// Identical scaling to the other families: sizes of 0 or below leave that dimension alone,
		// and results are truncated toward zero.
		if(width > 0) {
			layout_params.width = (int)((float)width * scale);
		}
		if(height > 0) {
			layout_params.height = (int)((float)height * scale);
		}
		// Margins are multiplied from their current values, so this method must run once per
		// params object to avoid compounding.
		layout_params.bottomMargin = (int)((float)layout_params.bottomMargin * scale);
		layout_params.topMargin = (int)((float)layout_params.topMargin * scale);
		layout_params.leftMargin = (int)((float)layout_params.leftMargin * scale);
		layout_params.rightMargin = (int)((float)layout_params.rightMargin * scale);
		return layout_params;
	}

	/**
	 * テキストビューに対するRelativeLayout.LayoutParams
	 * @param text_view		テキストビュー
	 * @return				RelativeLayout.LayoutParams
	 */
	public static RelativeLayout.LayoutParams resetRLLayoutParams(TextView text_view) {
		return resetRLLayoutParams(text_view, CDLLayoutUtils.baseScale);
	}

	/** テキストビューに対するRelativeLayout.LayoutParams
	 * @param text_view		テキストビュー
	 * @param scale			スケール
	 * @return				RelativeLayout.LayoutParams
	 */
	public static RelativeLayout.LayoutParams resetRLLayoutParams(TextView text_view, float scale) {
		// Requires RelativeLayout.LayoutParams on the text view; match_parent and wrap_content are
		// kept, and only positive sizes and margins are scaled.
		RelativeLayout.LayoutParams layout_params = (RelativeLayout.LayoutParams)text_view.getLayoutParams();

		if(layout_params.width > 0) {
			layout_params.width = (int)((float)layout_params.width * scale);
		}
		if(layout_params.height > 0) {
			layout_params.height = (int)((float)layout_params.height * scale);
		}
		layout_params.bottomMargin = (int)((float)layout_params.bottomMargin * scale);
		layout_params.topMargin = (int)((float)layout_params.topMargin * scale);
		layout_params.leftMargin = (int)((float)layout_params.leftMargin * scale);
		layout_params.rightMargin = (int)((float)layout_params.rightMargin * scale);
		return layout_params;
	}

	/**
	 * Scales all four paddings read from the view, truncating each, e.g. 12 at 1.5 gives 18 and 5
	 * at 1.5 gives 7; since the current padding is read each time, a second call scales already
	 * scaled values.
	 */
	public static void resetPadding(TextView text_view, float scale) {
		int left = (int)((float)text_view.getPaddingLeft() * scale);
		int top = (int)((float)text_view.getPaddingTop() * scale);
		int right = (int)((float)text_view.getPaddingRight() * scale);
		int bottom = (int)((float)text_view.getPaddingBottom() * scale);
		text_view.setPadding(left, top, right, bottom);
	}

	public static void resetPadding(TextView text_view) {
		// Uses the shared baseScale, so setBase must have run first or every padding becomes 0.
		resetPadding(text_view, CDLLayoutUtils.baseScale);
	}

}
