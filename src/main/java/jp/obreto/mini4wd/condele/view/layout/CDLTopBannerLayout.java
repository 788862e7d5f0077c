/*
 * Shows one banner image. makeView runs once and hands the current width and height of the image
 * to CDLLayoutUtils. setBanner either loads the banner image from its URL or hides the view.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.banner.CDLBanner;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;
import jp.obreto.mini4wd.condele.view.image.CDLImageView;

public class CDLTopBannerLayout extends FrameLayout {
    private boolean m_bFirst = true;

    public CDLTopBannerLayout(Context context) {
        super(context);
    }

    public CDLTopBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CDLTopBannerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void makeView() {
        if (m_bFirst) {
            CDLImageView cdlImageView = (CDLImageView) findViewById(R.id.top_banner_image);
            FrameLayout.LayoutParams fLayoutParams = (FrameLayout.LayoutParams) cdlImageView.getLayoutParams();
            // Passes the width and height of the params back in, so the helper starts from the
            // sizes the layout declared.
            CDLLayoutUtils.resetFLLayoutParams(fLayoutParams, fLayoutParams.width, fLayoutParams.height);
            m_bFirst = false;
        }
    }

    public void setBanner(CDLBanner banner) {
        CDLImageView cdlImageView = (CDLImageView) findViewById(R.id.top_banner_image);
        // Uses GONE rather than INVISIBLE, so a missing banner, or a banner without an image,
        // takes up no space; a later call with an image shows the view again.
        if (banner != null && banner.image != null) {
            cdlImageView.setVisibility(VISIBLE);
            cdlImageView.setImageWithUrl(banner.image.url);
        } else {
            cdlImageView.setVisibility(GONE);
        }
    }
}
