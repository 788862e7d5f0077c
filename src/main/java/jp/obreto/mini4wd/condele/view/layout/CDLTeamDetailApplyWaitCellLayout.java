/*
 * Provides one cell in a list of pending team applications: an applicant icon with a frame, a
 * name, approve and reject buttons, and a divider line. makeView adjusts each child once and wires
 * the icon and the two buttons. Each tap passes this cell to the matching listener method, so one
 * listener can serve many cells and tell them apart. setIcon, setName and setIsShowLine fill the
 * cell for one entry, and setIsShowLine lets the caller hide the divider.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;
import jp.obreto.mini4wd.condele.view.image.CDLImageView;

public class CDLTeamDetailApplyWaitCellLayout extends RelativeLayout {
    /**
     * Every callback receives the tapped cell, so the listener can map it back to the entry it was
     * filled from.
     */
    public interface CDLTeamDetailApplyWaitCellLayoutListener {
        public void onApplyWaitIcon(CDLTeamDetailApplyWaitCellLayout cell);

        public void onApplyWaitApproval(CDLTeamDetailApplyWaitCellLayout cell);

        public void onApplyWaitReject(CDLTeamDetailApplyWaitCellLayout cell);
    }

    private boolean m_bFirst = true;
    /**
     * Looked up at tap time, so the listener may be set after makeView; while it is null, taps are
     * dropped.
     */
    private CDLTeamDetailApplyWaitCellLayoutListener m_listener = null;

    public CDLTeamDetailApplyWaitCellLayout(Context context) {
        super(context);
    }

    public CDLTeamDetailApplyWaitCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CDLTeamDetailApplyWaitCellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListener(CDLTeamDetailApplyWaitCellLayoutListener listener) {
        m_listener = listener;
    }

    public void makeView() {
        if (m_bFirst) {
            // Captures this cell in a final local, so the anonymous handlers below can hand it to
            // the listener; inside those handlers, this would refer to the handler itself.
            final CDLTeamDetailApplyWaitCellLayout cell = this;
            ImageView imageView = (ImageView) findViewById(R.id.team_detail_apply_wait_cell_icon);
            CDLLayoutUtils.resetRLLayoutParams(imageView);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (m_listener != null) {
                        m_listener.onApplyWaitIcon(cell);
                    }
                }
            });
            // The same local is reused for the frame and later for the line. The click handler was
            // attached before this reassignment, so it stays on the icon.
            imageView = (ImageView) findViewById(R.id.team_detail_apply_wait_cell_icon_frame);
            CDLLayoutUtils.resetRLLayoutParams(imageView);
            TextView textView = (TextView) findViewById(R.id.team_detail_apply_wait_cell_name);
            CDLLayoutUtils.resetRLLayoutParams(textView);
            ImageView imageViewApproval = (ImageView) findViewById(R.id.team_detail_apply_wait_cell_approval);
            CDLLayoutUtils.resetRLLayoutParams(imageViewApproval);
            imageViewApproval.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (m_listener != null) {
                        m_listener.onApplyWaitApproval(cell);
                    }
                }
            });
            ImageView imageViewReject = (ImageView) findViewById(R.id.team_detail_apply_wait_cell_reject);
            CDLLayoutUtils.resetRLLayoutParams(imageViewReject);
            imageViewReject.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (m_listener != null) {
                        m_listener.onApplyWaitReject(cell);
                    }
                }
            });
            imageView = (ImageView) findViewById(R.id.team_detail_apply_wait_cell_line);
            CDLLayoutUtils.resetRLLayoutParams(imageView);
            m_bFirst = false;
        }
    }

    /**
     * Loads the image from its URL when one is given; with null it shows the bundled noimage
     * drawable, which also replaces an image set by an earlier call.
     */
    public void setIcon(CDLImage image) {
        // Casts the icon to CDLImageView, so the layout must declare this id as that type;
        // makeView only needs it to be an ImageView.
        CDLImageView cdlImageView = (CDLImageView) findViewById(R.id.team_detail_apply_wait_cell_icon);
        if (image != null) {
            cdlImageView.setImageWithUrlIconM(image.url);
        } else {
            cdlImageView.setImageResource(R.drawable.noimage);
        }
    }

    public void setName(String name) {
        TextView textView = (TextView) findViewById(R.id.team_detail_apply_wait_cell_name);
        textView.setText(name);
    }

    /**
     * INVISIBLE keeps the space of the line, so the cell keeps the same height whether or not the
     * line shows.
     */
    public void setIsShowLine(boolean isShow) {
        ImageView imageView = (ImageView) findViewById(R.id.team_detail_apply_wait_cell_line);
        if (isShow) {
            imageView.setVisibility(VISIBLE);
        } else {
            imageView.setVisibility(INVISIBLE);
        }
    }
}
