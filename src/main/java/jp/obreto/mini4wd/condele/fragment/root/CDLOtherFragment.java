package jp.obreto.mini4wd.condele.fragment.root;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.fragment.common.CDLCommonListFragment;
import jp.obreto.mini4wd.condele.fragment.dialog.CDLDialogFragment;
import jp.obreto.mini4wd.condele.fragment.other.CDLOtherChangeMobileFragment;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverCenter;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverEvent;
import jp.obreto.mini4wd.condele.model.push.CDLFcmManager;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.other.CDLOtherAdapter;

//********************************************************************************
//!@brief その他（OTHERタブのルート）
//	アプリ情報、プッシュ通知の設定、利用規約、ヘルプ、機種変更、クレジットを表示する。
//********************************************************************************
public class CDLOtherFragment extends CDLCommonListFragment implements AdapterView.OnItemClickListener, CDLOtherAdapter.CDLOtherAdapterListener, Observer
{
	// Official pages are not named in the code; these stand for them.
	private static final String CDL_URL_AGREEMENT		= "https://app.example/agreement.html";
	private static final String CDL_URL_MINI4CLUB		= "https://mini4club.example/";
	private static final String CDL_URL_NS				= "https://ns.example/";
	private static final String CDL_URL_TAMIYA			= "https://tamiya.example/";
	private static final String CDL_URL_TAMIYA_MINI4WD	= "https://tamiya.example/mini4wd/";

	//********************************************************************************
	//	オブザーバー
	//********************************************************************************
	@Override
	public void update(Observable observable, Object data)
	//********************************************************************************
	{
		CDLObserverEvent event = (CDLObserverEvent)data;
		// The profile was reloaded after the token was sent or removed; the switch shows its push
		// flag again. Without a view, onActivityCreated builds the list later.
		if ("PushTokenUpdate".equals(event.name) && getView() != null)
		{
			makeAdapter();
		}
	}
	//********************************************************************************
	@Override
	public void onAttach(Activity activity)
	//********************************************************************************
	{
		super.onAttach(activity);
		CDLObserverCenter.observer().addObserver(this);
	}
	//********************************************************************************
	@Override
	public void onDetach()
	//********************************************************************************
	{
		super.onDetach();
		CDLObserverCenter.observer().deleteObserver(this);
	}

	//********************************************************************************
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	//********************************************************************************
	{
		super.onActivityCreated(savedInstanceState);

		setTitle("OTHER");

		m_listView.setOnItemClickListener(this);

		makeAdapter();
	}

	//********************************************************************************
	// アダプタ作成（行はタイプ順: ヘッダー, プッシュ, 利用規約, ヘルプ, 機種変更, クレジット2種）
	//********************************************************************************
	public void makeAdapter()
	//********************************************************************************
	{
		setScrollPrice();

		List<CDLAdapterData> datas = new ArrayList<CDLAdapterData>();
		for (int type = CDLOtherAdapter.CDL_TYPE_OTHER_HEADER; type <= CDLOtherAdapter.CDL_TYPE_OTHER_CREDIT; type++)
		{
			CDLTypeAdapterData data = new CDLTypeAdapterData();
			data.type = type;
			datas.add(data);
		}

		CDLOtherAdapter adapter = new CDLOtherAdapter(getActivity(), 0, datas);
		adapter.setListener(this);
		m_listView.setAdapter(adapter);

		resetScrollPrice();
	}

	//********************************************************************************
	public CDLBackImage makeBackImage()
	//********************************************************************************
	{
		CDLBackImage backImage = new CDLBackImage();
		backImage.type	= CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
		backImage.resId	= R.drawable.tab_other;
		backImage.frame	= false;

		return backImage;
	}

	//********************************************************************************
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	//********************************************************************************
	{
		// The push and credit rows handle their own taps; header taps do nothing.
		CDLTypeAdapterData data = (CDLTypeAdapterData)parent.getItemAtPosition(position);

		if (data.type == CDLOtherAdapter.CDL_TYPE_OTHER_NOTE)
		{
			// 利用規約のページを開くか確認する
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					openUrl(CDL_URL_AGREEMENT);
				}
			};

			CDLDialogFragment dialog = CDLDialogFragment.newInstance(
					null,
					getString(R.string.jump_agreement_page),
					"Cancel",
					"OK",
					null,
					listener
			);
			dialog.show(getFragmentManager(), "dialog_go_agreement");
		}
		else if (data.type == CDLOtherAdapter.CDL_TYPE_OTHER_HELP)
		{
			// ヘルプはルート画面が表示する
			CDLObserverCenter.observer().postNotify("ShowHelp");
		}
		else if (data.type == CDLOtherAdapter.CDL_TYPE_OTHER_CHANGE_MOBILE)
		{
			CDLOtherChangeMobileFragment fragment = new CDLOtherChangeMobileFragment();
			fragment.setBackImage(makeBackImage());
			CDLFragmentManager.pushRootFragment(this, fragment);
		}
	}

	//********************************************************************************
	// Hands the URL to whatever app handles ACTION_VIEW.
	protected void openUrl(String url)
	//********************************************************************************
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(intent);
	}

	//********************************************************************************
	// CDLOtherAdapterListener
	//********************************************************************************
	@Override
	public void otherAdapter_onMini4Club(ArrayAdapter adapter)
	{
		openUrl(CDL_URL_MINI4CLUB);
	}

	@Override
	public void otherAdapter_onNS(ArrayAdapter adapter)
	{
		openUrl(CDL_URL_NS);
	}

	@Override
	public void otherAdapter_onTAMIYA(ArrayAdapter adapter)
	{
		openUrl(CDL_URL_TAMIYA);
	}

	@Override
	public void otherAdapter_onTAMIYAMini4WD(ArrayAdapter adapter)
	{
		openUrl(CDL_URL_TAMIYA_MINI4WD);
	}

	@Override
	public void otherAdapter_changePushStatus(ArrayAdapter adapter, boolean isOn)
	{
		// Both end in a profile reload and "PushTokenUpdate" (CDLFcmManager).
		if (isOn)
		{
			CDLFcmManager.manager().requestUpdateFcmToken(getActivity());
		}
		else
		{
			CDLFcmManager.manager().removeId();
		}
	}
}
