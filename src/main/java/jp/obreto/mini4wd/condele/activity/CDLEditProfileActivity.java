/*
 * Hosts the profile editing screen. On first creation it clears the racer held for editing in the
 * account manager and pushes the edit fragment. On back it either pops the fragment back stack or,
 * at the root entry, asks before closing.
 */
package jp.obreto.mini4wd.condele.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.fragment.common.CDLFragment;
import jp.obreto.mini4wd.condele.fragment.dialog.CDLDialogFragment;
import jp.obreto.mini4wd.condele.fragment.post.CDLEditProfileFragment;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.log.CDLLogUtils;

public class CDLEditProfileActivity extends CDLCommonFragmentActivity {

    // =============================================================================================
    // life cycle
    // =============================================================================================

    @Override
    public void onBackPressed() {
        // A true result from the inherited loading check consumes the press, so nothing is popped
        // and no dialog appears while it holds.
        if(checkLoadingWhenOnBack())
            return;
        CDLLogUtils.showLog("stack count: " + getSupportFragmentManager().getBackStackEntryCount());
        // A count of exactly one means only the root edit entry remains, so closing goes through
        // the cancel-editing dialog instead; zero or two or more entries fall through to a normal
        // pop.
        if(getSupportFragmentManager().getBackStackEntryCount() != 1) {
            // Each visible fragment switches to the pop animation before the pop runs; the cast
            // requires every visible fragment here to be a CDLFragment.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment != null && fragment.isVisible()) {
                    ((CDLFragment) fragment).setAnimType(CDLFragment.CDL_ANIM_TYPE_POP);
                }
            }
            super.onBackPressed();
        }else{
            // The listener passed last finishes the whole activity, so the confirmation is the
            // only path out from the root entry.
            CDLDialogFragment dialogFragment = CDLDialogFragment.newInstance(getString(R.string.cancel), getString(R.string.cancel_editing), "Cancel", "OK", null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CDLEditProfileActivity.this.finish();
                }
            });
            dialogFragment.show(getSupportFragmentManager(), "profile_edit_close");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        // Only a fresh start clears the racer and pushes the fragment; after recreation the
        // fragment manager restores its own back stack, and pushing again would add a second edit
        // fragment.
        if (savedInstanceState == null) {
            // clear the racer being edited
            CDLAccountManager.accountManager().delEditRacer();
            CDLFragmentManager.pushEditProfileFragment(getSupportFragmentManager(), new CDLEditProfileFragment(), "editProfile");
        }
        // Runs on every creation, after setContentView, because the layout and its base frame are
        // rebuilt each time.
        setBaseView((FrameLayout)findViewById(R.id.activity_edit_profile_base));
    }
}
