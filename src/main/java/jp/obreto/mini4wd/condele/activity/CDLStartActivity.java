/*
 * Gates entry to the app. On start it either logs a registered account straight in behind a
 * loading overlay, or shows a terms-of-use view whose agree button only acts once its check box is
 * toggled on. Account requests go to the shared CDLAccountManager with this activity as the
 * listener, and success callbacks chain further requests until type 3 forwards the launch data to
 * CDLRootActivity and closes this screen. Every error, connection or maintenance callback removes
 * the overlay and offers a retry that restarts from initializeAccount.
 */
package jp.obreto.mini4wd.condele.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;

public class CDLStartActivity extends Activity implements CDLAccountManager.CDLAccountManagerListener
{
	/**
	 * Reset to false each time the agreement view is rebuilt; onAgree ignores taps while it is
	 * false.
	 */
	protected boolean							m_bAgreementCheck = false;
	/**
	 * Set when a type 2 success arrives, just before the login request.
	 */
	protected boolean							m_bRegister = false;
	protected FrameLayout						m_agreement;
	/**
	 * Inflated once in onCreate, then attached to and detached from the base frame by showLoading
	 * and hideLoading.
	 */
	protected FrameLayout						m_loading;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cdlstart);
		// Loading表示作成
		LayoutInflater inflate = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_loading = (FrameLayout)inflate.inflate(R.layout.cdl_loading_layout, null);
		// The empty listener makes the overlay consume taps, so views beneath it cannot be pressed
		// while a request is running.
		m_loading.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {}
		});
		initializeAccount();
	}

	protected void initializeAccount()
	{
		// Checked again on every retry, so each attempt picks login or the agreement view afresh.
		if (CDLAccountManager.accountManager().isRegist())
		{
			showLoading();
			CDLAccountManager.accountManager().login(this, this);
		}
		else
		{
			initializeAgreementView();
		}
	}

	/**
	 * 利用規約画面初期化
	 */
	protected void initializeAgreementView()
	{
		// Removing the earlier view first keeps a retry from stacking a second agreement view over
		// the first.
		if (m_agreement != null)
		{
			((FrameLayout)findViewById(R.id.activity_cdlstart_base)).removeView(m_agreement);
		}
		m_bAgreementCheck = false;
		LayoutInflater inflate = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_agreement = (FrameLayout)inflate.inflate(R.layout.agreement, null);
		RelativeLayout layout = m_agreement.findViewById(R.id.agreement_base);
		ImageView check = layout.findViewById(R.id.agreement_check);
		check.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onAgreementCheck();
			}
		});
		ImageView agree = layout.findViewById(R.id.agreement_button);
		agree.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onAgree();
			}
		});
		TextView mainText = layout.findViewById(R.id.agreement_text);
		mainText.setText(getString(R.string.user_agreement_main));
		TextView infoText = layout.findViewById(R.id.agreement_info);
		String language = getString(R.string.language);
		String notes = getString(R.string.notes);
		String userAgreement = getString(R.string.user_agreement);
		String privacyPolicy = getString(R.string.privacy_policy);
		String comma = getString(R.string.comma);
		String agree0 = getString(R.string.agree);
		String text = "";
		// Word order differs by language: for "jp" the three links come first and the agree text
		// last; otherwise the agree text leads, the last two links are joined by " and ", and a
		// period ends the sentence.
		if ("jp".equals(language))
		{
			text = "<font color=#0066BD><u>" + notes + "</u></font>" +
					comma +
					"<font color=#0066BD><u>" + userAgreement + "</u></font>" +
					comma +
					"<font color=#0066BD><u>" + privacyPolicy + "</u></font>" + agree0;
		}
		else
		{
			text = agree0 +
					"<font color=#0066BD><u>" + notes + "</u></font>" +
					comma +
					"<font color=#0066BD><u>" + userAgreement + "</u></font>" +
					" and " +
					"<font color=#0066BD><u>" + privacyPolicy + "</u></font>.";
		}
		// Html.fromHtml turns the font and underline tags into styling; the whole TextView is one
		// tap target rather than three separate links.
		infoText.setText(Html.fromHtml(text));
		infoText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onAgreementInfo();
			}
		});
		FrameLayout base = (FrameLayout)findViewById(R.id.activity_cdlstart_base);
		base.addView(m_agreement);
	}

	@Override
	public void didSuccess(int type)
	{
		// Each success type starts the next step: type 1 fetches the profile, type 2 logs in, type
		// 3 leaves for the root screen.
		if (type == 1)
		{
			// プロフィール取得
			CDLAccountManager.accountManager().getProfile(this, this);
		}
		else if (type == 2)
		{
			m_bRegister = true;
			// ログイン
			CDLAccountManager.accountManager().login(this, this);
		}
		else if (type == 3)
		{
			String machineId = null;
			String partId = null;
			String circuitId = null;
			String racerId = null;
			String teamId = null;
			String eventId = null;
			String diaryId = null;
			Uri uri = null;
			Intent intent = getIntent();
			String action = intent.getAction();
			// Only a view-action launch with data fills the seven ids; any other launch leaves
			// them null, and they are still put as extras so the root activity reads null for
			// each.
			if(Intent.ACTION_VIEW.equals(action))
			{
				uri = intent.getData();
				if (uri != null)
				{
					machineId = uri.getQueryParameter("m");
					partId = uri.getQueryParameter("p");
					circuitId = uri.getQueryParameter("c");
					racerId = uri.getQueryParameter("r");
					teamId = uri.getQueryParameter("t");
					eventId = uri.getQueryParameter("e");
					diaryId = uri.getQueryParameter("d");
				}
			}
			String pushValue = intent.getStringExtra("PushValue");
			// Falls back to 0 when the launching intent has no push type.
			int pushType = intent.getIntExtra("PushType", 0);
			Intent intentNext = new Intent(this, CDLRootActivity.class);
			intentNext.putExtra("MachineId", machineId);
			intentNext.putExtra("PartId", partId);
			intentNext.putExtra("CircuitId", circuitId);
			intentNext.putExtra("RacerId", racerId);
			intentNext.putExtra("TeamId", teamId);
			intentNext.putExtra("EventId", eventId);
			intentNext.putExtra("DiaryId", diaryId);
			intentNext.putExtra("PushValue", pushValue);
			intentNext.putExtra("PushType", pushType);
			intentNext.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentNext);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			// Finishing after the start removes this screen, so back does not return to it.
			finish();
		}
	}

	@Override
	public void didError(int type)
	{
		// The overlay goes first so the dialog is not left under a blocking view.
		hideLoading();
		showRetryDialog(getString(R.string.error), getString(R.string.error_message_server));
	}

	@Override
	public void didConnectionError(int type)
	{
		hideLoading();
		showRetryDialog(getString(R.string.error), getString(R.string.error_message_connection));
	}

	@Override
	public void didMaintenance(int type, String message)
	{
		hideLoading();
		showRetryDialog(getString(R.string.maintenance), message);
	}

	public void showRetryDialog(String title, String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// With cancelling off, the retry button is the only way to close the dialog.
		builder.setCancelable(false);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				initializeAccount();
			}
		});
		builder.show();
	}

	public void showLoading()
	{
		// A view can have only one parent, so adding the overlay again while it is attached would
		// throw; the parent check prevents that.
		if (m_loading.getParent() == null)
		{
			FrameLayout base = (FrameLayout)findViewById(R.id.activity_cdlstart_base);
			base.addView(m_loading);
		}
	}

	public void hideLoading()
	{
		FrameLayout base = (FrameLayout)findViewById(R.id.activity_cdlstart_base);
		// Called by every error path, including ones reached without showLoading having run.
		base.removeView(m_loading);
	}

	/**
	 * 利用規約画面：チェックボタンタップ
	 */
	protected void onAgreementCheck()
	{
		RelativeLayout layout = m_agreement.findViewById(R.id.agreement_base);
		ImageView check = layout.findViewById(R.id.agreement_check);
		ImageView agree = layout.findViewById(R.id.agreement_button);
		// Flips the flag and swaps both images together, so the agree button looks active exactly
		// when the box is checked.
		if (m_bAgreementCheck)
		{
			m_bAgreementCheck = false;
			check.setImageResource(R.drawable.rule_check_off);
			agree.setImageResource(R.drawable.rule_agree_off);
		}
		else
		{
			m_bAgreementCheck = true;
			check.setImageResource(R.drawable.rule_check_on);
			agree.setImageResource(R.drawable.rule_agree_on);
		}
	}

	/**
	 * 利用規約画面：補足情報タップ
	 */
	protected void onAgreementInfo()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setMessage(getString(R.string.jump_agreement_page));
		// The positive button is labelled "Cancel" and has no listener, so it only dismisses the
		// dialog; the "OK" label sits on the negative button, which opens the agreement page in an
		// external viewer.
		builder.setPositiveButton("Cancel", null);
		builder.setNegativeButton("OK", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Uri uri = Uri.parse("https://app.example/agreement.html");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		builder.show();
	}

	/**
	 * 利用規約画面：同意ボタンタップ
	 */
	protected void onAgree()
	{
		// Unchecked taps do nothing; once checked, the overlay is shown before the registration
		// request so the user cannot tap again during it.
		if (m_bAgreementCheck)
		{
			showLoading();
			// アカウント情報作成
			CDLAccountManager.accountManager().regist(this, this);
		}
	}

}
