package jp.obreto.mini4wd.condele.fragment.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import jp.obreto.mini4wd.condele.view.image.CDLFitImageView;

/**
 * ヘルプ画面の1ページ<br/>
 * Shows one drawable over the whole page. The drawable is kept in the arguments, so a page that
 * the pager makes again still shows it.
 */
public class CDLHelpItemFragment extends Fragment
{
	private static final String		CDL_HELP_ITEM_RES_ID		= "CDL_HELP_ITEM_RES_ID";

	//!@brief 表示画像の設定(アタッチ前に呼ぶ)
	public void setImageWithResId(int resId)
	{
		Bundle args = getArguments();
		if (args == null)
		{
			args = new Bundle();
		}
		args.putInt(CDL_HELP_ITEM_RES_ID, resId);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		CDLFitImageView imageView = new CDLFitImageView(getActivity());
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		int resId = (getArguments() != null) ? getArguments().getInt(CDL_HELP_ITEM_RES_ID, 0) : 0;
		if (resId != 0)
		{
			imageView.setImageResource(resId);
		}
		return imageView;
	}
}
