/*
 * Hosts the machine posting screen. It pushes the post fragment when first created. Back pops
 * fragments until a single root entry remains, which instead needs confirmation in a dialog that
 * finishes the activity. Destruction is logged once the base teardown has run.
 */
package jp.obreto.mini4wd.condele.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.fragment.common.CDLFragment;
import jp.obreto.mini4wd.condele.fragment.dialog.CDLDialogFragment;
import jp.obreto.mini4wd.condele.fragment.post.CDLPostMachineFragment;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.log.CDLLogUtils;

public class CDLPostMachineActivity extends CDLCommonFragmentActivity {

    // =============================================================================================
    // life cycle
    // =============================================================================================

    @Override
    public void onDestroy() {
        // Logging happens after the base class has torn the activity down.
        super.onDestroy();
        CDLLogUtils.showLog("post machine destroy");
    }

    @Override
    public void onBackPressed() {
        // If the inherited loading check returns true, back does nothing further.
        if(checkLoadingWhenOnBack())
            return;
        CDLLogUtils.showLog("stack count: " + getSupportFragmentManager().getBackStackEntryCount());
        // The root entry is detected as a count of exactly one; any other count, including zero,
        // pops normally.
        if(getSupportFragmentManager().getBackStackEntryCount() != 1) {
            // Every visible fragment is switched to the pop animation before popping, and the cast
            // assumes each is a CDLFragment.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment != null && fragment.isVisible()) {
                    ((CDLFragment) fragment).setAnimType(CDLFragment.CDL_ANIM_TYPE_POP);
                }
            }
            super.onBackPressed();
        }else{
            // The final listener argument is the path that finishes the activity.
            CDLDialogFragment dialogFragment = CDLDialogFragment.newInstance(getString(R.string.cancel), getString(R.string.cancel_editing), "Cancel", "OK", null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CDLPostMachineActivity.this.finish();
                }
            });
            dialogFragment.show(getSupportFragmentManager(), "machine_post_close");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_machine);
        // The push is limited to a fresh start because restored state already brings back the
        // fragment stack.
        if(savedInstanceState == null){
            CDLFragmentManager.pushPostMachineFragment(getSupportFragmentManager(), new CDLPostMachineFragment(), "post_machine");
        }
        // Set after the layout on every creation, so recreated activities register the new frame.
        setBaseView((FrameLayout)findViewById(R.id.activity_post_machine_base));
    }
}
