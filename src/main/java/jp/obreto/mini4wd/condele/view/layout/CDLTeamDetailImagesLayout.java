/*
 * Fills the image header of a team detail screen: a cover image, a status background, a team icon
 * with its frame, a team label, a name and a divider line. makeView adjusts the layout params of
 * every child once. setCover, setIcon and setName then show the data of a team, with fallback
 * drawables when no image is given. Call makeView after the children exist, because each lookup is
 * by id.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;
import jp.obreto.mini4wd.condele.view.image.CDLImageView;

public class CDLTeamDetailImagesLayout extends RelativeLayout {
    private boolean m_bFirst = true;

    public CDLTeamDetailImagesLayout(Context context) {
        super(context);
    }

    public CDLTeamDetailImagesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CDLTeamDetailImagesLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void makeView() {
        if (m_bFirst) {
            // Cover and icon are adjusted here as plain ImageViews, while setCover and setIcon
            // cast the same ids to CDLImageView, so the layout must declare them as that type.
            ImageView imageViewImage = (ImageView) findViewById(R.id.team_detail_images_image);
            CDLLayoutUtils.resetRLLayoutParams(imageViewImage);
            ImageView imageViewStatusBack = (ImageView) findViewById(R.id.team_detail_images_status_back);
            CDLLayoutUtils.resetRLLayoutParams(imageViewStatusBack);
            ImageView imageViewIcon = (ImageView) findViewById(R.id.team_detail_images_icon);
            CDLLayoutUtils.resetRLLayoutParams(imageViewIcon);
            ImageView imageViewIconFrame = (ImageView) findViewById(R.id.team_detail_images_icon_frame);
            CDLLayoutUtils.resetRLLayoutParams(imageViewIconFrame);
            TextView textViewTeam = (TextView) findViewById(R.id.team_detail_images_team);
            CDLLayoutUtils.resetRLLayoutParams(textViewTeam);
            TextView textViewName = (TextView) findViewById(R.id.team_detail_images_name);
            CDLLayoutUtils.resetRLLayoutParams(textViewName);
            ImageView imageViewLine = (ImageView) findViewById(R.id.team_detail_images_line);
            CDLLayoutUtils.resetRLLayoutParams(imageViewLine);
            m_bFirst = false;
        }
    }

    /**
     * A null image shows the bundled profile_mainphoto drawable instead of leaving the previous
     * cover in place.
     */
    public void setCover(CDLImage image) {
        CDLImageView cdlImageView = (CDLImageView) findViewById(R.id.team_detail_images_image);
        if (image != null) {
            cdlImageView.setImageWithUrl(image.url);
        } else {
            cdlImageView.setImageResource(R.drawable.profile_mainphoto);
        }
    }

    /**
     * Uses a different loader and a different fallback than the cover, so the defaults for icon
     * and cover can differ; with null, noimage1 is shown.
     */
    public void setIcon(CDLImage image) {
        CDLImageView cdlImageView = (CDLImageView) findViewById(R.id.team_detail_images_icon);
        if (image != null) {
            cdlImageView.setImageWithUrlIconL(image.url);
        } else {
            cdlImageView.setImageResource(R.drawable.noimage1);
        }
    }

    public void setName(String name) {
        TextView textView = (TextView) findViewById(R.id.team_detail_images_name);
        textView.setText(name);
    }
}
