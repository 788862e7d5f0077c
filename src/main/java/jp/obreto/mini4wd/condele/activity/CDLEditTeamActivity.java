/*
 * Hosts the team editing screen. On first creation it pushes a retained edit fragment. Back
 * presses pop the fragment stack, except at the single root entry, where a dialog must be
 * confirmed before the activity finishes.
 */
package jp.obreto.mini4wd.condele.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.fragment.common.CDLFragment;
import jp.obreto.mini4wd.condele.fragment.dialog.CDLDialogFragment;
import jp.obreto.mini4wd.condele.fragment.post.CDLEditTeamFragment;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.log.CDLLogUtils;

public class CDLEditTeamActivity extends CDLCommonFragmentActivity {

    // =============================================================================================
    // life cycle
    // =============================================================================================

    @Override
    public void onBackPressed() {
        // When the inherited loading check returns true the press is swallowed here, before any
        // stack change.
        if(checkLoadingWhenOnBack())
            return;
        CDLLogUtils.showLog("stack count: " + getSupportFragmentManager().getBackStackEntryCount());
        // One remaining entry is treated as the root, so the user is asked instead of popping; any
        // other count pops normally.
        if(getSupportFragmentManager().getBackStackEntryCount() != 1) {
            // Visible fragments get the pop animation type before the transaction runs, and each
            // must be a CDLFragment for the cast to hold.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment != null && fragment.isVisible()) {
                    ((CDLFragment) fragment).setAnimType(CDLFragment.CDL_ANIM_TYPE_POP);
                }
            }
            super.onBackPressed();
        }else{
            // Confirming through the final listener argument finishes the activity.
            CDLDialogFragment dialogFragment = CDLDialogFragment.newInstance(getString(R.string.cancel), getString(R.string.cancel_editing), "Cancel", "OK", null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CDLEditTeamActivity.this.finish();
                }
            });
            dialogFragment.show(getSupportFragmentManager(), "team_edit_close");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_team);
        // Skipped when restoring, since the fragment manager brings back the existing stack and a
        // second push would duplicate it.
        if (savedInstanceState == null) {
            CDLEditTeamFragment fragment = new CDLEditTeamFragment();
            // A retained fragment instance survives configuration changes instead of being
            // recreated, so its fields persist across rotation.
            fragment.setRetainInstance(true);
            CDLFragmentManager.pushEditTeamFragment(getSupportFragmentManager(), fragment, "editTeam");
        }
        // Registered after the layout is inflated, on both first creation and recreation.
        setBaseView((FrameLayout)findViewById(R.id.activity_post_team_base));
    }
}
