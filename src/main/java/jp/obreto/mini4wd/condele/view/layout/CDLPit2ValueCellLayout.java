/*
 * List cell for a team showing its icon, a pending mark, its name and two counts. makeView resets
 * the children through CDLLayoutUtils once. setTeam fills them from a CDLTeam and can be called
 * again, since each call sets the icon, pending visibility, name and both counts. getStringWithNum
 * caps the displayed counts.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;
import jp.obreto.mini4wd.condele.model.team.CDLTeam;
import jp.obreto.mini4wd.condele.view.image.CDLImageView;

public class CDLPit2ValueCellLayout extends RelativeLayout {

    /**
     * Guards makeView so the layout resets run only on the first call.
     */
    private boolean m_bFirst = true;

    public CDLPit2ValueCellLayout(Context context) {
        super(context);
    }

    public CDLPit2ValueCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CDLPit2ValueCellLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void makeView() {
        if (m_bFirst) {
            // サイズ調整
            ImageView ivIcon = (ImageView) findViewById(R.id.pit_2value_cell_image);
            CDLLayoutUtils.resetRLLayoutParams(ivIcon);
            // ivIcon is reused for the frame image; the icon itself was already reset above.
            ivIcon = (ImageView) findViewById(R.id.pit_2value_cell_image_frame);
            CDLLayoutUtils.resetRLLayoutParams(ivIcon);
            ImageView ivPending = (ImageView) findViewById(R.id.pit_2value_cell_pending);
            CDLLayoutUtils.resetRLLayoutParams(ivPending);
            TextView txtName = (TextView) findViewById(R.id.pit_2value_cell_name);
            CDLLayoutUtils.resetRLLayoutParams(txtName);
            ImageView ivValueBase = (ImageView) findViewById(R.id.pit_2value_cell_value_back);
            CDLLayoutUtils.resetRLLayoutParams(ivValueBase);
            TextView txtValueMember = (TextView) findViewById(R.id.pit_2value_cell_member);
            CDLLayoutUtils.resetRLLayoutParams(txtValueMember);
            TextView txtValueMessage = (TextView) findViewById(R.id.pit_2value_cell_message);
            CDLLayoutUtils.resetRLLayoutParams(txtValueMessage);
            ImageView ivLine = (ImageView) findViewById(R.id.pit_2value_cell_line);
            CDLLayoutUtils.resetRLLayoutParams(ivLine);

            m_bFirst = false;
        }
    }

    public void setTeam(CDLTeam team) {
        // A null team leaves the cell showing whatever it showed before.
        if (team == null) {
            return;
        }

        // The view with this id must be a CDLImageView, or the cast fails. When the team has no
        // icon, the local noimage1 drawable is shown instead of loading a URL.
        CDLImageView ivIcon = (CDLImageView) findViewById(R.id.pit_2value_cell_image);
        if (team.imageIcon != null) {
            ivIcon.setImageWithUrlIconL(team.imageIcon.url);
        } else {
            ivIcon.setImageResource(R.drawable.noimage1);
        }

        ImageView ivPending = (ImageView) findViewById(R.id.pit_2value_cell_pending);
        // Only status 1 hides the pending mark; any other status value shows it.
        if (team.status == 1) {
            ivPending.setVisibility(View.GONE);
        } else {
            ivPending.setVisibility(View.VISIBLE);
        }

        TextView txtName = (TextView) findViewById(R.id.pit_2value_cell_name);
        txtName.setText(team.name);

        TextView txtValueMember = (TextView) findViewById(R.id.pit_2value_cell_member);
        txtValueMember.setText(getStringWithNum(team.membercount));
        TextView txtValueMessage = (TextView) findViewById(R.id.pit_2value_cell_message);
        txtValueMessage.setText(getStringWithNum(team.messagecount));
    }

    /**
     * Counts above 999 become the fixed text "+999": 1000 gives "+999", 999 gives "999" and 0
     * gives "0". Negative values are shown as they are.
     */
    protected String getStringWithNum(int num) {
        String text;
        if (999 < num) {
            text = "+999";
        } else {
            text = "" + num;
        }
        return text;
    }
}
