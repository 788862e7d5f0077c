/*
 * Hosts the parts posting screen. It pushes the post fragment on first creation. Back pops the
 * fragment stack, and at the single root entry it shows a dialog whose confirmation finishes the
 * activity.
 */
package jp.obreto.mini4wd.condele.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.fragment.common.CDLFragment;
import jp.obreto.mini4wd.condele.fragment.dialog.CDLDialogFragment;
import jp.obreto.mini4wd.condele.fragment.post.CDLPostPartFragment;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.log.CDLLogUtils;

public class CDLPostPartActivity extends CDLCommonFragmentActivity {

    // =============================================================================================
    // life cycle
    // =============================================================================================

    @Override
    public void onBackPressed() {
        // A true result from the inherited loading check ends handling before any pop or dialog.
        if(checkLoadingWhenOnBack())
            return;
        CDLLogUtils.showLog("stack count: " + getSupportFragmentManager().getBackStackEntryCount());
        // A count of one marks the root form, so the user is asked; any other count pops.
        if(getSupportFragmentManager().getBackStackEntryCount() != 1) {
            // Each visible fragment gets the pop animation type first; the cast requires each to
            // be a CDLFragment.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment != null && fragment.isVisible()) {
                    ((CDLFragment) fragment).setAnimType(CDLFragment.CDL_ANIM_TYPE_POP);
                }
            }
            super.onBackPressed();
        }else{
            // Confirmation runs the final listener, which finishes the activity.
            CDLDialogFragment dialogFragment = CDLDialogFragment.newInstance(getString(R.string.cancel), getString(R.string.cancel_editing), "Cancel", "OK", null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CDLPostPartActivity.this.finish();
                }
            });
            dialogFragment.show(getSupportFragmentManager(), "part_post_close");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_part);
        // Only a fresh start pushes, because a restored activity gets its stack back from the
        // fragment manager.
        if(savedInstanceState == null){
            CDLFragmentManager.pushPostPartFragment(getSupportFragmentManager(), new CDLPostPartFragment(), "post_parts");
        }
        // Runs after setContentView on every creation, since the frame is re-inflated each time.
        setBaseView((FrameLayout)findViewById(R.id.activity_post_part_base));
    }
}
