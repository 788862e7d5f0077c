/*
 * The header of a racer detail screen. makeView adjusts every child once and wires the follow
 * image to the listener, and the setters then fill the images, the name and the follow, premium
 * and official states. Follow has two separate setters, one for the image state and one for
 * visibility, so the owner sets both. makeView hides the official mark, so setOfficial must come
 * after the first makeView or its result is overwritten.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;
import jp.obreto.mini4wd.condele.view.image.CDLImageView;

public class CDLRacerDetailHeadLayout extends RelativeLayout {

    private boolean m_bFirst;
    /**
     * May be null or replaced at any time, because it is read only when the follow image is
     * tapped.
     */
    private CDLRacerDetailHeadLayoutListener m_listener;

    public CDLRacerDetailHeadLayout(@NonNull Context context) {
        super(context);
        m_bFirst = true;
        m_listener = null;
    }

    public CDLRacerDetailHeadLayout(@NonNull Context context,
                                    @Nullable AttributeSet attrs) {
        super(context, attrs);
        m_bFirst = true;
        m_listener = null;
    }

    public CDLRacerDetailHeadLayout(@NonNull Context context,
                                    @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        m_bFirst = true;
        m_listener = null;
    }

    public void setListener(CDLRacerDetailHeadLayoutListener listener) {
        m_listener = listener;
    }

    public void makeView() {
        if (m_bFirst) {
            CDLLayoutUtils.resetRLLayoutParams(
                    (ImageView) findViewById(R.id.racer_detail_head_cover));
            CDLLayoutUtils.resetRLLayoutParams(
                    (ImageView) findViewById(R.id.racer_detail_head_back));

            CDLLayoutUtils.resetRLLayoutParams(
                    (ImageView) findViewById(R.id.racer_detail_head_icon));
            CDLLayoutUtils.resetRLLayoutParams(
                    (ImageView) findViewById(R.id.racer_detail_head_icon_frame));

            ImageView follow = findViewById(R.id.racer_detail_head_follow);
            follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (m_listener != null) {
                        m_listener.onFollow();
                    }
                }
            });
            CDLLayoutUtils.resetRLLayoutParams(follow);


            CDLLayoutUtils.resetRLLayoutParams(
                    (ImageView) findViewById(R.id.racer_detail_head_line));
            CDLLayoutUtils.resetRLLayoutParams(
                    (ImageView) findViewById(R.id.racer_detail_head_badge));

            ImageView official = findViewById(R.id.racer_detail_head_official);
            // The mark starts hidden with GONE, so it takes no space until setOfficial(1) shows
            // it. Any setOfficial call made before this first makeView is undone here.
            official.setVisibility(View.GONE);
            CDLLayoutUtils.resetRLLayoutParams(official);

            CDLLayoutUtils.resetRLLayoutParams(
                    (TextView) findViewById(R.id.racer_detail_head_name));


            m_bFirst = false;
        }
    }

    /**
     * A null image falls back to a bundled cover picture. A non-null image loads its url with the
     * plain setImageWithUrl, while setIcon below uses setImageWithUrlIconM.
     */
    public void setCover(CDLImage image) {
        CDLImageView imageView = findViewById(R.id.racer_detail_head_cover);
        if (image != null) {
            imageView.setImageWithUrl(image.url);
        } else {
            imageView.setImageResource(R.drawable.profile_mainphoto);
        }
    }

    public void setIcon(CDLImage image) {
        CDLImageView imageView = findViewById(R.id.racer_detail_head_icon);
        if (image != null) {
            imageView.setImageWithUrlIconM(image.url);
        } else {
            imageView.setImageResource(R.drawable.noimage);
        }
    }

    public void setName(String name) {
        ((TextView) findViewById(R.id.racer_detail_head_name))
                .setText(name);
    }

    /**
     * Changes only the image. Visibility is handled by showFollow, so a hidden button keeps
     * whichever state was set last.
     */
    public void setFollow(boolean follow) {
        ImageView followView = (ImageView) findViewById(R.id.racer_detail_head_follow);
        if (follow) {
            followView.setImageResource(R.drawable.pit_follow_on);
        } else {
            followView.setImageResource(R.drawable.pit_follow_off);
        }
    }

    /**
     * Hiding with INVISIBLE keeps the button's space in the layout.
     */
    public void showFollow(boolean visible) {
        ImageView followView = (ImageView) findViewById(R.id.racer_detail_head_follow);
        if (visible) {
            followView.setVisibility(View.VISIBLE);
        } else {
            followView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The badge also uses INVISIBLE, so its space stays reserved, unlike the official mark, which
     * uses GONE.
     */
    public void setPremium(boolean premium) {
        ImageView premiumView = (ImageView) findViewById(R.id.racer_detail_head_badge);
        if (premium) {
            premiumView.setVisibility(View.VISIBLE);
        } else {
            premiumView.setVisibility(View.INVISIBLE);
        }
    }

    public void setOfficial(int official) {
        ImageView officialView = (ImageView) findViewById(R.id.racer_detail_head_official);
        // Only the exact value 1 shows the mark, and every other value hides it. For example,
        // setOfficial(1) gives VISIBLE, while setOfficial(0) or setOfficial(2) gives GONE.
        if (official == 1) {
            officialView.setVisibility(View.VISIBLE);
        } else {
            officialView.setVisibility(View.GONE);
        }
    }

    public interface CDLRacerDetailHeadLayoutListener {
        void onFollow();
    }
}
