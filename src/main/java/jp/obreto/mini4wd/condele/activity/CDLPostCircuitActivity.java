/*
 * Hosts the circuit posting screen. It pushes the post fragment on first creation. Back pops the
 * fragment stack until the root entry, where a dialog must confirm before the activity finishes.
 */
package jp.obreto.mini4wd.condele.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.fragment.common.CDLFragment;
import jp.obreto.mini4wd.condele.fragment.dialog.CDLDialogFragment;
import jp.obreto.mini4wd.condele.fragment.post.CDLPostCircuitFragment;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.log.CDLLogUtils;

public class CDLPostCircuitActivity extends CDLCommonFragmentActivity {

    // =============================================================================================
    // life cycle
    // =============================================================================================

    @Override
    public void onBackPressed() {
        // While the inherited loading check reports true, the press is ignored entirely.
        if(checkLoadingWhenOnBack())
            return;
        CDLLogUtils.showLog("stack count: " + getSupportFragmentManager().getBackStackEntryCount());
        // With exactly one entry left only the root form remains, so a dialog replaces the pop;
        // any other count pops.
        if(getSupportFragmentManager().getBackStackEntryCount() != 1) {
            // The pop animation type is set on every visible fragment before popping, which
            // requires each of them to be a CDLFragment.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment != null && fragment.isVisible()) {
                    ((CDLFragment) fragment).setAnimType(CDLFragment.CDL_ANIM_TYPE_POP);
                }
            }
            super.onBackPressed();
        }else{
            // The last listener argument ends the activity on confirmation.
            CDLDialogFragment dialogFragment = CDLDialogFragment.newInstance(getString(R.string.cancel), getString(R.string.cancel_editing), "Cancel", "OK", null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CDLPostCircuitActivity.this.finish();
                }
            });
            // The tag identifies this dialog in the fragment manager.
            dialogFragment.show(getSupportFragmentManager(), "circuit_post_close");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_circuit);
        // Only a fresh start pushes the fragment, since after recreation the restored back stack
        // already contains it.
        if(savedInstanceState == null){
            CDLFragmentManager.pushPostCircuitFragment(getSupportFragmentManager(), new CDLPostCircuitFragment(), "post_circuit");
        }
        // Called on every creation, after the layout is set, because the base frame is recreated
        // with the views.
        setBaseView((FrameLayout)findViewById(R.id.activity_post_circuit_base));
    }
}
