/*
 * One item in a racer's pit list, showing one of three visuals chosen by setType: a plain icon, a
 * detail image, or an icon framed inside a nested FrameLayout. makeView adjusts every child once,
 * including the nested frame's own parameters and its two children. The other setters fill the
 * title, badge, count and images. Images given by url go through CDLImageView loaders, and
 * resource ids go straight to setImageResource. Every method finds its views by id, so the content
 * must be inflated first.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;
import jp.obreto.mini4wd.condele.view.image.CDLImageView;

public class CDLRacerDetailPitItemLayout extends RelativeLayout {

    /**
     * Type codes for setType. Any other value, CDL_TYPE_NONE included, is handled as the plain
     * icon case.
     */
    public static int CDL_TYPE_NONE = 0;
    public static int CDL_TYPE_DETAIL = 1;
    public static int CDL_TYPE_ICON = 2;

    private boolean m_bFirst;

    public CDLRacerDetailPitItemLayout(@NonNull Context context) {
        super(context);
        m_bFirst = true;
    }

    public CDLRacerDetailPitItemLayout(@NonNull Context context,
                                       @Nullable AttributeSet attrs) {
        super(context, attrs);
        m_bFirst = true;
    }

    public CDLRacerDetailPitItemLayout(@NonNull Context context,
                                       @Nullable AttributeSet attrs,
                                       int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        m_bFirst = true;
    }

    public void makeView() {
        if (m_bFirst) {
            // The flag is cleared before the adjustments, so if one of them throws, later calls
            // will not retry any of them.
            m_bFirst = false;

            CDLLayoutUtils.resetRLLayoutParams(
                    (ImageView) findViewById(R.id.racer_detail_pit_item_back));

            //make icon view layout
            CDLLayoutUtils.resetRLLayoutParams(
                    (ImageView)findViewById(R.id.racer_detail_pit_item_icon));

            //make title view layout
            CDLLayoutUtils.resetRLLayoutParams(
                    (TextView) findViewById(R.id.racer_detail_pit_item_name));

            //make num view layout
            CDLLayoutUtils.resetRLLayoutParams(
                    (TextView) findViewById(R.id.racer_detail_pit_item_num));

            //make image1 layout
            CDLLayoutUtils.resetRLLayoutParams(
                    (ImageView)findViewById(R.id.racer_detail_pit_item_image1));


            //make base image layout
            FrameLayout fl =
                    findViewById(R.id.racer_detail_pit_item_image2);
            // The frame's current width and height, as already set on it, are passed back in as
            // the input to the adjustment.
            RelativeLayout.LayoutParams lp =
                    (RelativeLayout.LayoutParams)fl.getLayoutParams();
            CDLLayoutUtils.resetRLLayoutParams(lp, lp.width, lp.height);

            //make image2 icon
            CDLLayoutUtils.resetFLLayoutParams(
                    (ImageView)fl.findViewById(R.id.racer_detail_pit_item_image2_icon));

            //make image2 icon frame
            CDLLayoutUtils.resetFLLayoutParams(
                    (ImageView)fl.findViewById(R.id.racer_detail_pit_item_image2_icon_frame));

            //make badge view layout
            CDLLayoutUtils.resetRLLayoutParams(
                    (ImageView)findViewById(R.id.racer_detail_pit_item_badge));
       }
    }

    /**
     * Shows exactly one of the three visuals and hides the other two with GONE, so the hidden ones
     * take no space. For example, setType(CDL_TYPE_ICON) shows only the framed icon, while
     * setType(0) or setType(5) shows only the plain icon.
     */
    public void setType(int type) {
        ImageView iconView =
                findViewById(R.id.racer_detail_pit_item_icon);
        ImageView image1View =
                findViewById(R.id.racer_detail_pit_item_image1);
        FrameLayout image2Layout =
                findViewById(R.id.racer_detail_pit_item_image2);

        if (type == CDL_TYPE_DETAIL) {
            image1View.setVisibility(View.VISIBLE);
            image2Layout.setVisibility(View.GONE);
            iconView.setVisibility(View.GONE);
        } else if (type == CDL_TYPE_ICON) {
            image2Layout.setVisibility(View.VISIBLE);
            image1View.setVisibility(View.GONE);
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setVisibility(View.VISIBLE);
            image1View.setVisibility(View.GONE);
            image2Layout.setVisibility(View.GONE);
        }
    }

    public void setTitle(String title) {
        ((TextView) findViewById(R.id.racer_detail_pit_item_name))
                .setText(title);
    }

    /**
     * Takes a drawable resource id for the badge image, which setType never hides.
     */
    public void setBadge(int icon_id) {
        ((ImageView) findViewById(R.id.racer_detail_pit_item_badge))
                .setImageResource(icon_id);
    }

    /**
     * Sets the plain icon, which is visible only while the type is neither CDL_TYPE_DETAIL nor
     * CDL_TYPE_ICON.
     */
    public void setIcon(int icon_id) {
        ((ImageView) findViewById(R.id.racer_detail_pit_item_icon))
                .setImageResource(icon_id);
    }

    /**
     * Loads the url into the detail image, which is shown only while the type is CDL_TYPE_DETAIL.
     * Loading does not change visibility, so a later setType decides whether it is seen.
     */
    public void setDetail(String url) {
        CDLImageView iv =
                findViewById(R.id.racer_detail_pit_item_image1);
        iv.setImageWithUrlDetailS(url);
    }

    /**
     * Both setDetailIcon methods target the icon inside the nested frame, found through fl. This
     * one loads a url, and the one below sets a bundled resource.
     */
    public void setDetailIcon(String url) {
        FrameLayout fl =
                findViewById(R.id.racer_detail_pit_item_image2);
        CDLImageView iv =
                fl.findViewById(R.id.racer_detail_pit_item_image2_icon);
        iv.setImageWithUrlIconM(url);
    }

    public void setDetailIcon(int res) {
        FrameLayout fl =
                findViewById(R.id.racer_detail_pit_item_image2);
        CDLImageView iv =
                fl.findViewById(R.id.racer_detail_pit_item_image2_icon);
        iv.setImageResource(res);
    }

    /**
     * Concatenating with "" turns the int into its decimal text, so 12 becomes "12". Calling
     * setText with the int itself would be read as a string resource id.
     */
    public void setNum(int num) {
        ((TextView) findViewById(R.id.racer_detail_pit_item_num))
                .setText("" + num);
    }
}
