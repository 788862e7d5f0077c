/*
 * Fills a horizontally scrolling row on a racer's detail screen with one tappable tile per team,
 * showing the team icon from its URL or a fallback image. makeView adjusts the row's layout params
 * once. setTeams clears and rebuilds the row on each call. A tap reaches the listener through
 * onTeam as the team's position in the list last given.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;
import jp.obreto.mini4wd.condele.model.team.CDLTeam;
import jp.obreto.mini4wd.condele.view.image.CDLImageView;

/**
 * Racerの詳細モード-RacerTeams
 *
 */
public class CDLRacerDetailTeamsLayout extends LinearLayout
{
    /**
     * idx is the position in the list most recently passed to setTeams.
     */
    public interface CDLRacerDetailTeamsLayoutListener {
        public void racerDetailTeams_onTeam(View view, int idx);
    }

    protected boolean m_bFirst = true;
    protected CDLRacerDetailTeamsLayoutListener m_listener = null;

    public CDLRacerDetailTeamsLayout(Context context) {
        super(context);
    }

    public CDLRacerDetailTeamsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CDLRacerDetailTeamsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListener(CDLRacerDetailTeamsLayoutListener pListener) {
        m_listener = pListener;
    }

    public void makeView() {
        // One-shot guard, so the layout params are reset once only.
        if (m_bFirst) {
            m_bFirst = false;

            HorizontalScrollView hsv = (HorizontalScrollView) findViewById(R.id.racer_detail_teams_scroll);
            LinearLayout ll = (LinearLayout) hsv.findViewById(R.id.racer_detail_teams_content);

            FrameLayout.LayoutParams layoutParams;
            // HorizontalScrollView extends FrameLayout, so the content row's params are
            // FrameLayout.LayoutParams.
            layoutParams = (FrameLayout.LayoutParams) ll.getLayoutParams();
            CDLLayoutUtils.resetFLLayoutParams(layoutParams, layoutParams.width,
                    layoutParams.height);

        }
    }

    public void setTeams(ArrayList<CDLTeam> arrayTeam) {
        float scale = CDLLayoutUtils.baseScale;

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        HorizontalScrollView hsv = (HorizontalScrollView) findViewById(R.id.racer_detail_teams_scroll);
        LinearLayout ll = (LinearLayout) hsv.findViewById(R.id.racer_detail_teams_content);
        // The row is cleared first, so each call replaces the previous tiles instead of appending
        // to them.
        ll.removeAllViews();

        // A null list leaves the row empty. An empty list does the same.
        if (arrayTeam != null) {
            for (int i = 0; i < arrayTeam.size(); i++) {
                CDLTeam team = arrayTeam.get(i);

                FrameLayout fl = (FrameLayout) inflater.inflate(R.layout.racer_detail_teams_team, null);
                {
                    CDLImageView imageView = (CDLImageView) fl.findViewById(R.id.racer_detail_teams_team_icon);
                    CDLLayoutUtils.resetFLLayoutParams(imageView);
                    // A team without imageIcon gets the noimage1 drawable.
                    if (team.imageIcon != null) {
                        imageView.setImageWithUrlIconS(team.imageIcon.url);
                    } else {
                        imageView.setImageResource(R.drawable.noimage1);
                    }
                    ImageView iv = (ImageView) fl.findViewById(R.id.racer_detail_teams_team_icon_frame);
                    CDLLayoutUtils.resetFLLayoutParams(iv);

                    // This is set on the row inside the loop, so it takes effect only when at
                    // least one team exists.
                    ll.setGravity(Gravity.CENTER_VERTICAL);

                    LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    // Only the first tile gets a left margin, and every tile gets a right margin.
                    // Example: with scale 1.5, both are (int)(20 × 1.5) = 30 px, and the cast
                    // truncates fractions.
                    if (i == 0) {
                        layoutParams.leftMargin = (int) (20.0f * scale);
                    }
                    layoutParams.rightMargin = (int) (20.0f * scale);

                    fl.setLayoutParams(layoutParams);
                }

                // A final copy of i is captured, so each handler reports its own position.
                final int index = i;
                fl.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onTeam(index);
                    }
                });
                ll.addView(fl);
            }
        }
    }

    /**
     * This is public, so a team selection can also be triggered without a tap.
     */
    public void onTeam(int idx) {
        if (m_listener != null) {
            m_listener.racerDetailTeams_onTeam(this, idx);
        }
    }
}
