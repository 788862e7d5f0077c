/*
 * Hosts the event posting screen. It pushes the post fragment on a fresh start. Back pops the
 * fragment stack, except when one entry remains, where a dialog confirms before the activity
 * finishes. Destruction is logged after the framework teardown.
 */
package jp.obreto.mini4wd.condele.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.fragment.common.CDLFragment;
import jp.obreto.mini4wd.condele.fragment.dialog.CDLDialogFragment;
import jp.obreto.mini4wd.condele.fragment.post.CDLPostEventFragment;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.log.CDLLogUtils;

public class CDLPostEventActivity extends CDLCommonFragmentActivity {

    // =============================================================================================
    // life cycle
    // =============================================================================================

    @Override
    public void onDestroy() {
        // The framework teardown completes before the message is logged.
        super.onDestroy();
        CDLLogUtils.showLog("post event destroy");
    }

    @Override
    public void onBackPressed() {
        // When the loading check inherited from the base class returns true, back is consumed with
        // no further action.
        if(checkLoadingWhenOnBack())
            return;
        CDLLogUtils.showLog("stack count: " + getSupportFragmentManager().getBackStackEntryCount());
        // Exactly one entry means the root form is showing, so the dialog is used; otherwise the
        // stack pops.
        if(getSupportFragmentManager().getBackStackEntryCount() != 1) {
            // The pop animation is applied to every visible fragment first, and each must be a
            // CDLFragment for the cast.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment != null && fragment.isVisible()) {
                    ((CDLFragment) fragment).setAnimType(CDLFragment.CDL_ANIM_TYPE_POP);
                }
            }
            super.onBackPressed();
        }else{
            // Confirming through the final listener closes the activity.
            CDLDialogFragment dialogFragment = CDLDialogFragment.newInstance(getString(R.string.cancel), getString(R.string.cancel_editing), "Cancel", "OK", null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CDLPostEventActivity.this.finish();
                }
            });
            dialogFragment.show(getSupportFragmentManager(), "event_post_close");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_event);
        // On recreation the back stack is restored by the fragment manager, so the push happens
        // only here.
        if(savedInstanceState == null){
            CDLFragmentManager.pushPostEventFragment(getSupportFragmentManager(), new CDLPostEventFragment(), "post_event");
        }
        // Follows setContentView on every creation, since the view is looked up in the freshly
        // inflated layout.
        setBaseView((FrameLayout)findViewById(R.id.activity_post_event_base));
    }
}
