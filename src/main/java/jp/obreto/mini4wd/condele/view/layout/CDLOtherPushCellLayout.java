/*
 * A settings row with an icon, a label and an on/off switch image. makeView sets the icon, resets
 * the child views once and attaches the switch click handler. m_bIsSwitch holds the state: a tap
 * flips it, redraws the switch through setSwitchImage and reports the new value through
 * onSwitchChange. setSwitch changes state and image without notifying. On API 33 and above,
 * turning the switch on is refused with an error dialog while notification permission is denied.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.fragment.dialog.CDLDialogFragment;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;

public class CDLOtherPushCellLayout extends RelativeLayout {

    public interface CDLOtherPushCellLayoutListener {
        public void otherPushCell_onSwitchChange(View view, boolean bFlg);
    }

    /**
     * Current switch state, false until setSwitch or a tap changes it. setSwitchImage keeps the
     * image in step with it.
     */
    private boolean m_bIsSwitch = false;
    private boolean m_bFirst = true;
    private CDLOtherPushCellLayoutListener m_listener = null;

    public CDLOtherPushCellLayout(Context context) {
        super(context);
    }

    public CDLOtherPushCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CDLOtherPushCellLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(CDLOtherPushCellLayout.CDLOtherPushCellLayoutListener listener) {
        m_listener = listener;
    }

    public void makeView() {
        if (m_bFirst) {
            ImageView icon = (ImageView) findViewById(R.id.other_push_cell_icon);
            // The icon drawable is set in code rather than left to the layout file.
            icon.setImageResource(R.drawable.common_ic_push);
            CDLLayoutUtils.resetRLLayoutParams(icon);
            TextView text = (TextView) findViewById(R.id.other_push_cell_text);
            CDLLayoutUtils.resetRLLayoutParams(text);
            ImageView swit = (ImageView) findViewById(R.id.other_push_cell_switch);
            CDLLayoutUtils.resetRLLayoutParams(swit);
            swit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 33以上で通知権限がない場合、OFFからONへは切り替えずにエラーを表示する
                    if (Build.VERSION.SDK_INT >= 33) {
                        int permissionCheck = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.POST_NOTIFICATIONS);
                        // Only the off-to-on direction is blocked; turning off always proceeds.
                        // Example: off with permission denied shows the dialog and the state stays
                        // false, while on with permission denied becomes off and the listener
                        // receives false.
                        if (!m_bIsSwitch && permissionCheck == PackageManager.PERMISSION_DENIED) {
                            CDLDialogFragment dialog = CDLDialogFragment.newInstance(
                                    getResources().getString(R.string.error),
                                    getResources().getString(R.string.push_error_permission),
                                    "OK",
                                    null,
                                    null,
                                    null);
                            // Requires the view's context to be a FragmentActivity; any other
                            // context throws ClassCastException here. commitAllowingStateLoss lets
                            // the dialog be added even after the activity has saved its state.
                            FragmentTransaction transaction = ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction();
                            transaction.add(dialog, "dialog_error_push_permission");
                            transaction.commitAllowingStateLoss();
                            // Returning here leaves state, image and listener untouched.
                            return;
                        }
                    }
                    // The state flips first so that both setSwitchImage and the listener see the
                    // new value.
                    m_bIsSwitch = !m_bIsSwitch;
                    setSwitchImage();
                    onSwitchChange();
                }
            });
            ImageView line = (ImageView) findViewById(R.id.other_push_cell_line);
            CDLLayoutUtils.resetRLLayoutParams(line);

            m_bFirst = false;
        }
    }

    public void setText(String text) {
        TextView viewText = (TextView) findViewById(R.id.other_push_cell_text);
        viewText.setText(text);
    }

    /**
     * Unlike a tap, this does not call the listener, so setting the state from code produces no
     * change callback.
     */
    public void setSwitch(boolean swit) {
        m_bIsSwitch = swit;
        setSwitchImage();
    }

    /**
     * Public, so callers can also report the current state on demand. It does nothing when no
     * listener is set.
     */
    public void onSwitchChange() {
        if (m_listener != null) {
            m_listener.otherPushCell_onSwitchChange(this, m_bIsSwitch);
        }
    }

    /**
     * Looks up the switch on each call, so it works before makeView as long as the view exists.
     */
    protected void setSwitchImage() {
        ImageView viewSwit = (ImageView) findViewById(R.id.other_push_cell_switch);
        if (m_bIsSwitch) {
            viewSwit.setImageResource(R.drawable.other_push_on);
        } else {
            viewSwit.setImageResource(R.drawable.other_push_off);
        }
    }
}
