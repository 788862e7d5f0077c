/*
 * Abstract base for the app's fragments. It picks slide animations from a small state held in
 * m_nAnimType, and keeps m_nRequestCode across recreation. It registers with the action-sheet
 * observer center only between onResume and onPause, and at onActivityCreated compares the
 * account's premium flag with the last seen value to call exchangePremium on a change.
 * exchangePremium, onPopFragmentResult and onActionSheet are empty hooks for subclasses.
 */
package jp.obreto.mini4wd.condele.fragment.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.model.observer.CDLActionSheetObserverCenter;

//==================================================
//!@brief フラグメント共通クラス
//==================================================
public abstract class CDLFragment extends Fragment implements CDLActionSheetObserverCenter.CDLActionSheetObserver
{
	/**
	 * Compared with == against m_nAnimType to choose the animation in onCreateAnimation.
	 */
	public static int				CDL_ANIM_TYPE_NONE				= 0;
	public static int				CDL_ANIM_TYPE_PUSH				= 1;
	public static int				CDL_ANIM_TYPE_POP				= 2;

	/**
	 * Changed by onCreateAnimation. PUSH exiting becomes POP, so this fragment slides back in from
	 * the left when it returns; any entering animation resets it to NONE.
	 */
	protected int					m_nAnimType						= CDL_ANIM_TYPE_NONE;
	/**
	 * Set by setPopFirstFragment and consumed once in onActivityCreated.
	 */
	protected boolean				m_bFirstFragment				= false;
	/**
	 * Last premium state seen. Because it starts false, an account that is already premium
	 * triggers exchangePremium(true) on the first onActivityCreated.
	 */
	protected boolean				isPremium						= false;
	protected int					m_nRequestCode					= 0;				//!< フラグメント戻り値項目

	//! アニメーションタイプの設定
	public void setAnimType(int animType)
	{
		m_nAnimType = animType;
	}

	//!@brief 第1階層フラグメントの設定
	public void setPopFirstFragment()
	{
		m_bFirstFragment = true;
	}

	//!@brief リクエストコードの設定
	public void setRequestCode(int code)
	{
		m_nRequestCode = code;
	}

	//!@brief リクエストコードの取得
	public int getRequestCode()
	{
		return m_nRequestCode;
	}

	//!@brief 退避データの保存
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Read back in onActivityCreated rather than onCreate.
		outState.putInt("REQUEST_FRAGMENT_CODE", m_nRequestCode);
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// オブザーバの削除
		CDLActionSheetObserverCenter.observer().deleteObserver(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// オブザーバの登録
		CDLActionSheetObserverCenter.observer().addObserver(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		if( null != savedInstanceState )
		{
			m_nRequestCode = savedInstanceState.getInt("REQUEST_FRAGMENT_CODE");
		}

		if( true == m_bFirstFragment )
		{
			m_bFirstFragment = false;
			// Flags 0 pops the entries above the one with id 0 but keeps that entry itself.
			getFragmentManager().popBackStack(0, 0);
		}

		// Assumes getRacer() is non-null whenever a fragment's activity is created.
		boolean premium = CDLAccountManager.accountManager().getRacer().premium;
		if(isPremium != premium)
		{
			// プレミアム状態が変わったら通知
			exchangePremium(premium);
		}
		isPremium = premium;
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim)
	{
		Animation animation = null;

		// Returning null lets the fragment manager apply the transaction's own animation, if any.
		if( CDL_ANIM_TYPE_NONE == m_nAnimType )
		{
			// 特殊アニメーション無し
			return null;
		}

		if( CDL_ANIM_TYPE_PUSH == m_nAnimType )
		{
			// プッシュ用アニメーション
			if( true == enter )
			{
				animation = AnimationUtils.loadAnimation(getActivity(), R.anim.cdl_anim_slide_in_right);
				m_nAnimType = CDL_ANIM_TYPE_NONE;
			}
			else
			{
				animation = AnimationUtils.loadAnimation(getActivity(), R.anim.cdl_anim_slide_out_left);
				m_nAnimType = CDL_ANIM_TYPE_POP;
			}
		}
		else if( CDL_ANIM_TYPE_POP == m_nAnimType )
		{
			// ポップ用アニメーション
			if( true == enter )
			{
				animation = AnimationUtils.loadAnimation(getActivity(), R.anim.cdl_anim_slide_in_left);
				m_nAnimType = CDL_ANIM_TYPE_NONE;
			}
			else
			{
				// Stays POP, so a further exit also slides out to the right.
				animation = AnimationUtils.loadAnimation(getActivity(), R.anim.cdl_anim_slide_out_right);
			}
		}

		return animation;
	}

	//!@brief プレミアム状態変化(オーバーライド)
	public void exchangePremium(boolean isPremium)
	{
	}

	//!@brief ポップバックの戻る値(オーバーライド)
	public void onPopFragmentResult(int requestCode, int resultCode, Intent result)
	{
	}

	//!@brief アクションシート共通受信メソッドオーバーライド
	@Override
	public void onActionSheet(CDLActionSheetObserverCenter observable, Object data)
	{
	}
}
