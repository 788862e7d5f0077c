/*
 * Hosts the diary posting screen. On first creation it pushes the post fragment. Back presses pop
 * the fragment stack, and at the single root entry they show a cancel-editing dialog whose
 * confirmation finishes the activity. Destruction is logged after the framework teardown.
 */
package jp.obreto.mini4wd.condele.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.fragment.common.CDLFragment;
import jp.obreto.mini4wd.condele.fragment.dialog.CDLDialogFragment;
import jp.obreto.mini4wd.condele.fragment.post.CDLPostDiaryFragment;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.log.CDLLogUtils;

public class CDLPostDiaryActivity extends CDLCommonFragmentActivity {

    // =============================================================================================
    // life cycle
    // =============================================================================================

    @Override
    public void onDestroy() {
        // The base teardown runs before the log line.
        super.onDestroy();
        CDLLogUtils.showLog("post diary destroy");
    }

    @Override
    public void onBackPressed() {
        // A true result from the inherited loading check stops back handling at this point.
        if(checkLoadingWhenOnBack())
            return;
        CDLLogUtils.showLog("stack count: " + getSupportFragmentManager().getBackStackEntryCount());
        // One entry marks the root form, so the user is asked to confirm; zero or several entries
        // pop normally.
        if(getSupportFragmentManager().getBackStackEntryCount() != 1) {
            // Before the pop, each visible fragment is set to the pop animation; a visible
            // fragment that is not a CDLFragment would fail the cast.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment != null && fragment.isVisible()) {
                    ((CDLFragment) fragment).setAnimType(CDLFragment.CDL_ANIM_TYPE_POP);
                }
            }
            super.onBackPressed();
        }else{
            // Only the listener given last acts on the activity, finishing it.
            CDLDialogFragment dialogFragment = CDLDialogFragment.newInstance(getString(R.string.cancel), getString(R.string.cancel_editing), "Cancel", "OK", null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CDLPostDiaryActivity.this.finish();
                }
            });
            dialogFragment.show(getSupportFragmentManager(), "diary_post_close");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_diary);
        // Restored activities skip the push because the fragment manager rebuilds the previous
        // stack itself.
        if(savedInstanceState == null){
            CDLFragmentManager.pushPostDiaryFragment(getSupportFragmentManager(), new CDLPostDiaryFragment(), "post_diary");
        }
        // Called on every creation, after setContentView, since the frame it receives is rebuilt
        // each time.
        setBaseView((FrameLayout)findViewById(R.id.activity_post_diary_base));
    }
}
