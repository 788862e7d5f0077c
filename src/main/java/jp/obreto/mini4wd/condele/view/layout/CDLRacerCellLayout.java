/*
 * One racer row in a list. makeView scales the row's children once and wires the follow button to
 * the listener. setImage, setName and setFollow then fill the row from data, and each looks its
 * child up by id on every call. A tap on follow calls onFollow with no arguments, so the owner
 * must know which racer a given row and listener belong to.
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

public class CDLRacerCellLayout extends RelativeLayout {

    private boolean m_bFirst;
    private CDLRacerCellLayoutListener m_listener;

    public CDLRacerCellLayout(@NonNull Context context) {
        super(context);
        m_bFirst = true;
        m_listener = null;
    }

    public CDLRacerCellLayout(@NonNull Context context,
                              @Nullable AttributeSet attrs) {
        super(context, attrs);
        m_bFirst = true;
        m_listener = null;
    }

    public CDLRacerCellLayout(@NonNull Context context,
                              @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        m_bFirst = true;
        m_listener = null;
    }

    public void setListener(CDLRacerCellLayoutListener listener) {
        m_listener = listener;
    }

    public void makeView() {
        if (m_bFirst) {
            CDLLayoutUtils.resetRLLayoutParams(
                    (ImageView) findViewById(R.id.racer_cell_icon));

            ImageView follow = findViewById(R.id.racer_cell_follow);
            // The listener is read when the tap happens, not when this handler is installed, so
            // setListener may be called after makeView.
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
                    (TextView) findViewById(R.id.racer_cell_name));

            CDLLayoutUtils.resetRLLayoutParams(
                    (ImageView) findViewById(R.id.racer_cell_icon_frame));

            CDLLayoutUtils.resetRLLayoutParams(
                    (ImageView) findViewById(R.id.racer_cell_line));

            m_bFirst = false;
        }
    }

    public void setImage(CDLImage image) {
        CDLImageView imageView = findViewById(R.id.racer_cell_icon);
        // A null image falls back to the bundled placeholder drawable. Otherwise the url is loaded
        // through setImageWithUrlIconM.
        if (image != null) {
            imageView.setImageWithUrlIconM(image.url);
        } else {
            imageView.setImageResource(R.drawable.noimage);
        }
    }

    public void setName(String name) {
        ((TextView) findViewById(R.id.racer_cell_name))
                .setText(name);
    }

    public void setFollow(boolean visible, boolean follow) {
        ImageView followView = (ImageView) findViewById(R.id.racer_cell_follow);
        // Hiding uses INVISIBLE, so the button keeps its space and children placed relative to it
        // stay put. While hidden, the follow flag is ignored and the last image remains. For
        // example, setFollow(true, false) shows the off image, and setFollow(false, true) only
        // hides the button.
        if (visible) {
            followView.setVisibility(VISIBLE);
            if (follow) {
                followView.setImageResource(R.drawable.pit_follow_on);
            } else {
                followView.setImageResource(R.drawable.pit_follow_off);
            }
        } else {
            followView.setVisibility(INVISIBLE);
        }
    }

    public interface CDLRacerCellLayoutListener {
        void onFollow();
    }
}
