/*
 * Offers ways to choose a part for the machine being posted and routes the choice onward. Rows are
 * typed codes: a type 0 row showing the previous part and a type 1 "none" row appear only when
 * CDLPostMachineManager holds a before part, and three type 1 rows told apart by ln are always
 * present. Tapping a type 1 row opens the pit part picker or tag search, starts a camera or
 * library crop, or clears the after part and pops back to "post_machine". A finished crop wraps
 * the image in a new CDLPart, puts it on CDLPostPartManager with callType 0, and pushes the part
 * posting fragment.
 */
package jp.obreto.mini4wd.condele.fragment.post;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.fragment.common.CDLCommonCropFragment;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.part.CDLPart;
import jp.obreto.mini4wd.condele.model.post.CDLPostMachineManager;
import jp.obreto.mini4wd.condele.model.post.CDLPostPartManager;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.post.CDLPostMachineEditPartAdapter;

public class CDLPostMachineEditPartFragment extends CDLCommonCropFragment implements AdapterView.OnItemClickListener {
	public static final String fragmentTag = "post_machine_edit_part";
	
	/// 実際に使ってるアダプタ
	private CDLPostMachineEditPartAdapter m_adapter = null;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// タイトル設定
		setTitle("SELECT MACHINE PARTS");
		
		
		// アダプタ作成
		ArrayList<CDLAdapterData> list = new ArrayList<CDLAdapterData>();
		
		// 前の部品
		if (CDLPostMachineManager.sharedManager().getBeforePart() != null) {
			// Displays the previous part; onItemClick handles only type 1, so this row does
			// nothing when tapped.
			CDLTypeAdapterData data = new CDLTypeAdapterData();
			data.type = 0;
			list.add(data);
		}
		
		// PIT部品を検索から選ぶ
		{
			// Type 1 rows are told apart by ln rather than position because the optional type 0
			// row shifts positions.
			CDLTypeAdapterData data = new CDLTypeAdapterData();
			data.type = 1;
			data.ln = 0;
			list.add(data);
		}
		
		// タグを検索から選ぶ
		{
			CDLTypeAdapterData data = new CDLTypeAdapterData();
			data.type = 1;
			data.ln = 1;
			list.add(data);
		}

		// 部品からカメラで選ぶ
		{
			CDLTypeAdapterData data = new CDLTypeAdapterData();
			data.type = 1;
			data.ln = 2;
			list.add(data);
		}
		// 選択なし
		if (CDLPostMachineManager.sharedManager().getBeforePart() != null) {
			// The none option shares the before-part condition with the type 0 row, so both appear
			// together or not at all.
			CDLTypeAdapterData data = new CDLTypeAdapterData();
			data.type = 1;
			data.ln = 3;
			list.add(data);
		}
		
		// The adapter receives the before part, which may be null when neither optional row is
		// present.
		m_adapter = new CDLPostMachineEditPartAdapter(getActivity(), 0, list);
		
		// 前の部品を設定
		m_adapter.setPart(CDLPostMachineManager.sharedManager().getBeforePart());
		
		// リスビュー設定
		m_listView.setOnItemClickListener(this);
		m_listView.setAdapter(m_adapter);
	}
	/** 戻るイメージの作成 */
	public CDLBackImage makeBackImage() {
		CDLBackImage backImage = new CDLBackImage();
		backImage.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
		backImage.resId = R.drawable.common_ic_select4;
		backImage.frame = false;
		return backImage;
	}
	// アイテムをクリックした場合
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CDLTypeAdapterData data = (CDLTypeAdapterData) m_adapter.getItem(position);
		
		// 部品から選ぶ
		if (data.type == 1) {
			// ln 0 and 1 push search fragments, ln 2 crops with request code 3, and ln 3 clears
			// the selection.
			if (data.ln == 0) {
				// PIT部品から選ぶ
				CDLPostMachineSelectPitPartFragment fragment = new CDLPostMachineSelectPitPartFragment();
				
				// 戻るイメージ
				fragment.setBackImage(makeBackImage());
				// フレグメントを第2階層へ
				CDLFragmentManager.pushPostMachineFragment(this, fragment, "post_machine_select_pit_part");
				
			} else if (data.ln == 1) {
				// タグから選ぶ
				CDLPostMachineSearchTagFragment fragment = new CDLPostMachineSearchTagFragment();
				
				// 戻るイメージ
				fragment.setBackImage(makeBackImage());
				// フレグメントを第2階層へ
				CDLFragmentManager.pushPostMachineFragment(this, fragment, "post_machine_search_tag");

			} else if (data.ln == 2) {
				// カメラから選ぶ
				startCropping(3
						, getString(R.string.post_parts_by_camera)
						, getString(R.string.post_parts_by_library)
						, false);
			} else if (data.ln == 3) {
				// 選択なし
				CDLPostMachineManager.sharedManager().setAfterPart(null);
				// The after part is set to null before popping back to the machine screen.
				CDLFragmentManager.popFragment(this, "post_machine");
			}
		}
	}
	// 画像のクロップ完了
	@Override
	public void croppingSuccess(CDLImage image, int requestCode) {
		// The request code is not checked; any finished crop starts a new part built around the
		// image.
		CDLPart part = new CDLPart();
		part.image = image;
		
		// The part and callType are stored on the shared manager before the part posting fragment
		// is pushed.
		CDLPostPartManager.sharedManager().part = part;
		CDLPostPartManager.sharedManager().callType = 0;
		
		// 部品投稿へ
		CDLPostPartFragment fragment = new CDLPostPartFragment();
		// 戻るイメージ
		fragment.setBackImage(makeBackImage());
		// フレグメントを第2階層へ
		CDLFragmentManager.pushPostMachineFragment(this, fragment, "post_parts");
	}
}
