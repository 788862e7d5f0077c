package jp.obreto.mini4wd.condele.model.fragment;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.fragment.common.CDLFragment;

//==================================================
//!@brief フラグメント遷移管理クラス
//==================================================
/**
 * Pushes and pops CDLFragments. Inside a tab the screens go into R.id.fragment_root_layout of the
 * tab's CDLRootFragment; inside a post/edit activity they go into that activity's base FrameLayout,
 * with the given tag as the back-stack entry name. The fragment pushed from another one keeps it
 * as its target fragment, so popFragment(f, resultCode, data) can hand the result back to it.
 */
public final class CDLFragmentManager
{
	private CDLFragmentManager()
	{
	}

	//--------------------------------------------------
	// タブ内のプッシュ
	//--------------------------------------------------
	public static void pushRootFragment(CDLFragment from, CDLFragment to)
	{
		push(from, to, R.id.fragment_root_layout, null);
	}

	//--------------------------------------------------
	// 投稿・編集画面のプッシュ(アクティビティの最初の画面)
	//--------------------------------------------------
	public static void pushPostMachineFragment(FragmentManager fm, CDLFragment f, String tag)
	{
		pushFirst(fm, f, R.id.activity_post_machine_base, tag);
	}

	public static void pushPostPartFragment(FragmentManager fm, CDLFragment f, String tag)
	{
		pushFirst(fm, f, R.id.activity_post_part_base, tag);
	}

	public static void pushPostCircuitFragment(FragmentManager fm, CDLFragment f, String tag)
	{
		pushFirst(fm, f, R.id.activity_post_circuit_base, tag);
	}

	public static void pushPostDiaryFragment(FragmentManager fm, CDLFragment f, String tag)
	{
		pushFirst(fm, f, R.id.activity_post_diary_base, tag);
	}

	public static void pushPostEventFragment(FragmentManager fm, CDLFragment f, String tag)
	{
		pushFirst(fm, f, R.id.activity_post_event_base, tag);
	}

	public static void pushEditProfileFragment(FragmentManager fm, CDLFragment f, String tag)
	{
		pushFirst(fm, f, R.id.activity_edit_profile_base, tag);
	}

	public static void pushEditTeamFragment(FragmentManager fm, CDLFragment f, String tag)
	{
		pushFirst(fm, f, R.id.activity_post_team_base, tag);
	}

	//--------------------------------------------------
	// 投稿・編集画面のプッシュ(同じアクティビティ内の次の画面)
	//--------------------------------------------------
	public static void pushPostMachineFragment(CDLFragment from, CDLFragment f, String tag)
	{
		push(from, f, R.id.activity_post_machine_base, tag);
	}

	public static void pushPostPartFragment(CDLFragment from, CDLFragment f, String tag)
	{
		push(from, f, R.id.activity_post_part_base, tag);
	}

	public static void pushPostCircuitFragment(CDLFragment from, CDLFragment f, String tag)
	{
		push(from, f, R.id.activity_post_circuit_base, tag);
	}

	public static void pushPostDiaryFragment(CDLFragment from, CDLFragment f, String tag)
	{
		push(from, f, R.id.activity_post_diary_base, tag);
	}

	public static void pushPostEventFragment(CDLFragment from, CDLFragment f, String tag)
	{
		push(from, f, R.id.activity_post_event_base, tag);
	}

	public static void pushEditProfileFragment(CDLFragment from, CDLFragment f, String tag)
	{
		push(from, f, R.id.activity_edit_profile_base, tag);
	}

	public static void pushEditTeamFragment(CDLFragment from, CDLFragment f, String tag)
	{
		push(from, f, R.id.activity_post_team_base, tag);
	}

	//--------------------------------------------------
	// ポップ
	//--------------------------------------------------
	//!@brief 1つ前の画面に戻る
	public static void popFragment(CDLFragment f)
	{
		FragmentManager fm = f.getFragmentManager();
		// A fragment that is already off its manager (a second tap during the pop) has nothing to pop.
		if (fm == null)
		{
			return;
		}
		f.setAnimType(CDLFragment.CDL_ANIM_TYPE_POP);
		fm.popBackStack();
	}

	//!@brief タグの画面まで戻る(タグの画面は残す)
	public static void popFragment(CDLFragment f, String tag)
	{
		FragmentManager fm = f.getFragmentManager();
		if (fm == null)
		{
			return;
		}
		f.setAnimType(CDLFragment.CDL_ANIM_TYPE_POP);
		fm.popBackStack(tag, 0);
	}

	//!@brief 結果を1つ前の画面に渡して戻る
	public static void popFragment(CDLFragment f, int resultCode, Intent data)
	{
		// The result reaches the screen below before the pop runs: the receivers only store it
		// and use it when their view is made again. The receivers read (result, request).
		Fragment prev = f.getTargetFragment();
		if (prev instanceof CDLFragment)
		{
			((CDLFragment)prev).onPopFragmentResult(resultCode, f.getRequestCode(), data);
		}
		popFragment(f);
	}

	//--------------------------------------------------
	// 内部処理
	//--------------------------------------------------
	// The first screen of an activity: no animation, but on the back stack, so the activity reads
	// a count of 1 as its first screen.
	private static void pushFirst(FragmentManager fm, CDLFragment f, int containerId, String tag)
	{
		f.setAnimType(CDLFragment.CDL_ANIM_TYPE_NONE);

		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(containerId, f, tag);
		transaction.addToBackStack(tag);
		transaction.commit();
	}

	private static void push(CDLFragment from, CDLFragment to, int containerId, String tag)
	{
		FragmentManager fm = from.getFragmentManager();

		// The leaving screen slides out to the left and comes back from the left.
		to.setAnimType(CDLFragment.CDL_ANIM_TYPE_PUSH);
		from.setAnimType(CDLFragment.CDL_ANIM_TYPE_PUSH);

		// The screen below, for popFragment(f, resultCode, data). It survives recreation.
		to.setTargetFragment(from, 0);

		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(containerId, to, tag);
		transaction.addToBackStack(tag);
		transaction.commit();
	}
}
