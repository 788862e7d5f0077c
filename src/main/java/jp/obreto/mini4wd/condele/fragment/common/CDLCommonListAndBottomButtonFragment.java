/*
 * Adds a fixed bottom bar with a post button to the common list screen. After the base view
 * exists, it pushes the swipe-refresh list up by a bottom margin. It then adds a colored bar of
 * the same height at the bottom of the base FrameLayout, with the button centered inside, and
 * places a shadow image just above the bar. Clicks go to onBottomButton, which subclasses
 * override.
 */
package jp.obreto.mini4wd.condele.fragment.common;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;

// 下部ボタン付きリスト
public class CDLCommonListAndBottomButtonFragment extends CDLCommonListFragment {

    ImageView imageButton = null;
//------------------------------------------------------------------------------
// Fragmentのライフサイクル
//------------------------------------------------------------------------------
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // One value serves as both the list's bottom margin and the bar height, so the list ends
        // exactly where the bar starts; for example baseScale 1.5 gives 150 px, with the fraction
        // truncated.
        int basicMargin = (int)(CDLLayoutUtils.baseScale * 100f);
        FrameLayout layoutMain = (FrameLayout)getView().findViewById(R.id.cdlcommon_list_base);

        // リストビューの下部余白
        SwipeRefreshLayout sl = (SwipeRefreshLayout)getView().findViewById(R.id.swipe_refresh_widget);
        ((FrameLayout.LayoutParams)sl.getLayoutParams()).bottomMargin = basicMargin;

        // 下部
        FrameLayout laminate = new FrameLayout(getActivity());
        laminate.setBackgroundColor(getResources().getColor(R.color.color_default));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, basicMargin, Gravity.BOTTOM);
        laminate.setLayoutParams(params);

        // 投稿ボタン
        imageButton = new ImageView(getActivity());
        imageButton.setImageResource(R.drawable.message_post1);
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        imageButton.setLayoutParams(params);
        imageButton.setScaleType(ImageView.ScaleType.FIT_XY);
        CDLLayoutUtils.resetFLLayoutParams(imageButton);
        laminate.addView(imageButton);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { onBottomButton(); }
        });
        layoutMain.addView(laminate);

        // 影
        ImageView shadow = new ImageView(getActivity());
        shadow.setImageResource(R.drawable.common_shadow3);
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        shadow.setLayoutParams(params);
        CDLLayoutUtils.resetFLLayoutParams(shadow);
        // A bottom margin equal to the bar height puts the shadow on the bar's top edge; added
        // last, it draws over the list.
        params.bottomMargin = ((FrameLayout.LayoutParams) laminate.getLayoutParams()).height;
        layoutMain.addView(shadow);
    }

    /**
     * No-op by default, called from the button's click listener.
     */
    public void onBottomButton( ) {
        // 上位で実装する
    }
}
