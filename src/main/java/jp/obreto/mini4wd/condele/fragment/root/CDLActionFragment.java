/*
 * Builds the action menu: a list with a header image, then rows for posting a machine, part,
 * circuit, event or diary, editing a team or profile, and opening the premium page. Tapping a
 * posting row starts the inherited image-cropping flow with a tag. croppingSuccess receives that
 * tag, wraps the cropped image in a new draft, stores the draft in the matching shared post
 * manager and launches the posting activity. The event row depends on the racer's premium flag, so
 * non-premium post notifications mark the list dirty and onResume rebuilds it. The observer is
 * registered on attach and removed on detach.
 */
package jp.obreto.mini4wd.condele.fragment.root;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import jp.obreto.mini4wd.condele.activity.CDLEditProfileActivity;
import jp.obreto.mini4wd.condele.activity.CDLEditTeamActivity;
import jp.obreto.mini4wd.condele.activity.CDLPostCircuitActivity;
import jp.obreto.mini4wd.condele.activity.CDLPostDiaryActivity;
import jp.obreto.mini4wd.condele.activity.CDLPostEventActivity;
import jp.obreto.mini4wd.condele.activity.CDLPostMachineActivity;
import jp.obreto.mini4wd.condele.activity.CDLPostPartActivity;
import jp.obreto.mini4wd.condele.fragment.common.CDLCommonCropFragment;
import jp.obreto.mini4wd.condele.fragment.premium.CDLPremiumFragment;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.model.circuit.CDLCircuit;
import jp.obreto.mini4wd.condele.model.diary.CDLDiary;
import jp.obreto.mini4wd.condele.model.event.CDLEvent;
import jp.obreto.mini4wd.condele.model.fragment.CDLFragmentManager;
import jp.obreto.mini4wd.condele.model.image.CDLBackImage;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.machine.CDLMachine;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverCenter;
import jp.obreto.mini4wd.condele.model.observer.CDLObserverEvent;
import jp.obreto.mini4wd.condele.model.part.CDLPart;
import jp.obreto.mini4wd.condele.model.post.CDLEditTeamManager;
import jp.obreto.mini4wd.condele.model.post.CDLPostCircuitManager;
import jp.obreto.mini4wd.condele.model.post.CDLPostDiaryManager;
import jp.obreto.mini4wd.condele.model.post.CDLPostEventManager;
import jp.obreto.mini4wd.condele.model.post.CDLPostMachineManager;
import jp.obreto.mini4wd.condele.model.post.CDLPostPartManager;
import jp.obreto.mini4wd.condele.model.team.CDLTeam;
import jp.obreto.mini4wd.condele.view.adapter.action.CDLActionAdapter;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLCommonCellAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLCommonHeaderAdapterData;

public class CDLActionFragment extends CDLCommonCropFragment implements AdapterView.OnItemClickListener, Observer
{
	/**
	 * Set by update when a non-premium post notification arrives; onResume then rebuilds the list
	 * once and clears it, so the rebuild happens on resume rather than inside the notification
	 * callback.
	 */
	private boolean m_isUpdate = false;
	
	/**
	 * Request codes passed to the hosting activity's startActivityForResult, so results are
	 * delivered to that activity and not directly to this fragment.
	 */
	private static final int CDL_RESULT_MACHINE_POST		= 1;
	private static final int CDL_RESULT_PART_POST			= 2;
	private static final int CDL_RESULT_CIRCUIT_POST		= 3;
	private static final int CDL_RESULT_TEAM_EDIT			= 4;
	private static final int CDL_RESULT_PROFILE_EDIT		= 5;
	private static final int CDL_RESULT_EVENT_POST			= 6;
	private static final int CDL_RESULT_DIARY_POST			= 7;
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Registering here and unregistering in onDetach limits notifications to the time the
		// fragment is attached to an activity.
		CDLObserverCenter.observer().addObserver(this);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Checked on every resume but acts only after update has flagged a change; clearing the
		// flag afterwards stops repeated rebuilds on later resumes.
		if (m_isUpdate)
		{
			makeAdapter();
			m_isUpdate = false;
		}
	}
	
	@Override
	public void onDetach()
	{
		super.onDetach();
		CDLObserverCenter.observer().deleteObserver(this);
	}
	
	public void update(Observable observer, Object object)
	{
		// The cast expects every notification to carry a CDLObserverEvent: another payload throws
		// ClassCastException, and a null one fails at event.name. Events with other names are
		// ignored.
		final CDLObserverEvent event = (CDLObserverEvent) object;
		if ("PostEventNotPremium".equals(event.name) || "PostDiaryNotPremium".equals(event.name))
		{
			m_isUpdate = true;
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// ActionBar
		setTitle(getActivity().getString(jp.obreto.mini4wd.condele.R.string.action_title));
		
		// m_listView comes from the parent class; its clicks are routed to onItemClick below.
		m_listView.setOnItemClickListener(this);
		
		makeAdapter();
	}
	
	public void makeAdapter()
	{
		// onItemClick relies on this row order: index 0 is the header image, then 1 machine, 2
		// parts, 3 circuit, 4 team, 5 profile, 6 event, 7 diary, 8 premium page. Adding or
		// reordering rows must be mirrored in onItemClick's position checks.
		List<CDLAdapterData> list = new ArrayList<CDLAdapterData>();
		CDLCommonHeaderAdapterData data_0 = new CDLCommonHeaderAdapterData();
		
		data_0.resId = jp.obreto.mini4wd.condele.R.drawable.action_post;
		list.add(data_0);
		CDLCommonCellAdapterData data_1 = new CDLCommonCellAdapterData();

		data_1.imageResId = jp.obreto.mini4wd.condele.R.drawable.common_ic_machine1;
		data_1.text = getString(jp.obreto.mini4wd.condele.R.string.action_post_machine);
		data_1.iconResId = jp.obreto.mini4wd.condele.R.drawable.common_arrow2;
		list.add(data_1);
		CDLCommonCellAdapterData data_2 = new CDLCommonCellAdapterData();

		data_2.imageResId = jp.obreto.mini4wd.condele.R.drawable.common_ic_parts1;
		data_2.text = getString(jp.obreto.mini4wd.condele.R.string.action_post_parts);
		data_2.iconResId = jp.obreto.mini4wd.condele.R.drawable.common_arrow2;
		list.add(data_2);
		CDLCommonCellAdapterData data_3 = new CDLCommonCellAdapterData();

		data_3.imageResId = jp.obreto.mini4wd.condele.R.drawable.common_ic_circuit1;
		data_3.text = getString(jp.obreto.mini4wd.condele.R.string.action_post_circuit);
		data_3.iconResId = jp.obreto.mini4wd.condele.R.drawable.common_arrow2;
		list.add(data_3);
		CDLCommonCellAdapterData data_4 = new CDLCommonCellAdapterData();

		data_4.imageResId = jp.obreto.mini4wd.condele.R.drawable.common_ic_team;
		data_4.text = getString(jp.obreto.mini4wd.condele.R.string.action_post_team);
		data_4.iconResId = jp.obreto.mini4wd.condele.R.drawable.common_arrow2;
		list.add(data_4);
		CDLCommonCellAdapterData data_5 = new CDLCommonCellAdapterData();

		data_5.imageResId = jp.obreto.mini4wd.condele.R.drawable.common_ic_owner1;
		data_5.text = getString(jp.obreto.mini4wd.condele.R.string.action_edit_profiles);
		data_5.iconResId = jp.obreto.mini4wd.condele.R.drawable.common_arrow2;
		list.add(data_5);
		CDLCommonCellAdapterData data_6 = new CDLCommonCellAdapterData();
		
		// The premium flag is read each time the list is built, so a change shows only after
		// makeAdapter runs again (see onResume). getRacer must return a racer, or this line
		// throws.
		boolean premium = CDLAccountManager.accountManager().getRacer().premium;
		if (premium)
		{
			data_6.imageResId = jp.obreto.mini4wd.condele.R.drawable.common_ic_event;
			data_6.backColor = jp.obreto.mini4wd.condele.R.color.color_clear;
			data_6.iconResId = jp.obreto.mini4wd.condele.R.drawable.common_arrow2;
			data_6.textColor = jp.obreto.mini4wd.condele.R.color.color_text;
		}
		else
		{
			data_6.imageResId = jp.obreto.mini4wd.condele.R.drawable.common_ic_event6;
			data_6.backColor = jp.obreto.mini4wd.condele.R.color.color_disable;
			data_6.iconResId = jp.obreto.mini4wd.condele.R.drawable.common_arrow4;
			data_6.textColor = jp.obreto.mini4wd.condele.R.color.color_sub_text;
		}
		
		data_6.text = getString(jp.obreto.mini4wd.condele.R.string.action_post_event);
		list.add(data_6);
		CDLCommonCellAdapterData data_7 = new CDLCommonCellAdapterData();
		
		// The diary row explicitly sets the normal colours, unlike the first five rows, which
		// leave backColor and textColor unset.
		data_7.imageResId = jp.obreto.mini4wd.condele.R.drawable.common_ic_diary;
		data_7.backColor = jp.obreto.mini4wd.condele.R.color.color_clear;
		data_7.iconResId = jp.obreto.mini4wd.condele.R.drawable.common_arrow2;
		data_7.textColor = jp.obreto.mini4wd.condele.R.color.color_text;
		
		data_7.text = getString(jp.obreto.mini4wd.condele.R.string.action_post_diary);
		list.add(data_7);
		
		CDLCommonCellAdapterData data_8 = new CDLCommonCellAdapterData();
		
		// The premium row has its own arrow and premium text colour; tapping it (position 8) opens
		// CDLPremiumFragment.
		data_8.imageResId = jp.obreto.mini4wd.condele.R.drawable.common_ic_premium5;
		data_8.text = getString(jp.obreto.mini4wd.condele.R.string.premium_owner);
		data_8.iconResId = jp.obreto.mini4wd.condele.R.drawable.common_arrow3;
		data_8.textColor = jp.obreto.mini4wd.condele.R.color.color_premium;
		list.add(data_8);
		
		// Each call installs a new adapter, so a rebuild replaces all rows rather than patching
		// them.
		CDLActionAdapter adapter = new CDLActionAdapter(getActivity(), 0, list);
		m_listView.setAdapter(adapter);
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Positions map to the rows built in makeAdapter, and position 0 (the header) has no
		// branch and does nothing. The tags passed to startCropping (1, 3, 5, 7, 9) are the values
		// croppingSuccess branches on, so the two lists must stay in step.
		if (position == 1)
		{
			startCropping(1,
						getString(jp.obreto.mini4wd.condele.R.string.post_machine_by_camera),
						getString(jp.obreto.mini4wd.condele.R.string.post_machine_by_library), true);
		}
		else if (position == 2)
		{
			startCropping(3,
						getString(jp.obreto.mini4wd.condele.R.string.post_parts_by_camera),
						getString(jp.obreto.mini4wd.condele.R.string.post_parts_by_library), true);
		}
		else if (position == 3)
		{
			startCropping(5,
						getString(jp.obreto.mini4wd.condele.R.string.post_circuit_by_camera),
						getString(jp.obreto.mini4wd.condele.R.string.post_circuit_by_library), true);
		}
		else if (position == 6)
		{
			// The premium flag is read again at tap time, so a non-premium racer's tap on the
			// greyed event row does nothing.
			boolean premium = CDLAccountManager.accountManager().getRacer().premium;
			if (premium)
			{
				startCropping(7,
							getString(jp.obreto.mini4wd.condele.R.string.post_event_by_camera),
							getString(jp.obreto.mini4wd.condele.R.string.post_event_library), true);
			}
		}
		else if (position == 7)
		{
			startCropping(9,
						getString(jp.obreto.mini4wd.condele.R.string.post_diary_by_camera),
						getString(jp.obreto.mini4wd.condele.R.string.post_diary_by_library), true);
		}
		else if (position == 5)
		{
			// Profile editing needs no image, so it skips cropping and launches its activity
			// directly.
			Intent intent = new Intent(getActivity(), CDLEditProfileActivity.class);
			getActivity().startActivityForResult(intent, CDL_RESULT_PROFILE_EDIT);
		}
		else if (position == 4)
		{
			// A fresh empty team is stored in the shared manager before the activity starts,
			// because the Intent carries no extras.
			CDLTeam team = new CDLTeam();
			CDLEditTeamManager.sharedManager().setTeam(team);
			
			Intent intent = new Intent(getActivity(), CDLEditTeamActivity.class);
			getActivity().startActivityForResult(intent, CDL_RESULT_TEAM_EDIT);
		}
		else if (position == 8)
		{
			// The premium page is pushed onto this tab's fragment stack, with this screen's icon
			// as its background image.
			CDLPremiumFragment premiumFragment = new CDLPremiumFragment();
			premiumFragment.setBackImage(makeBackImage());
			CDLFragmentManager.pushRootFragment(this, premiumFragment);
		}
	}
	
	@Override
	public void croppingSuccess(CDLImage image, int tag)
	{		
		// Each branch builds a new draft holding the cropped image and fills its shared post
		// manager before calling startActivityForResult, because the Intent carries no data. A tag
		// outside these five (for example 2) does nothing.
		if (tag == 1)
		{
			CDLMachine machine = new CDLMachine();
			machine.images.add(image);
			
			CDLPostMachineManager.sharedManager().setMachine(machine);			
			Intent intent = new Intent(getActivity(), CDLPostMachineActivity.class);
			getActivity().startActivityForResult(intent, CDL_RESULT_MACHINE_POST);
		}
		else if (tag == 3)
		{
			CDLPart part = new CDLPart();
			// A part holds a single image field rather than an images list, and its manager also
			// takes a callType, set to 1 on this path.
			part.image = image;
			
			CDLPostPartManager.sharedManager().part = part;
			CDLPostPartManager.sharedManager().callType = 1;
			
			Intent intent = new Intent(getActivity(), CDLPostPartActivity.class);
			getActivity().startActivityForResult(intent, CDL_RESULT_PART_POST);
		}
		else if (tag == 5)
		{
			CDLCircuit circuit = new CDLCircuit();
			circuit.images.add(image);
			
			CDLPostCircuitManager.sharedManager().setCircuit(circuit);
			
			Intent intent = new Intent(getActivity(), CDLPostCircuitActivity.class);
			getActivity().startActivityForResult(intent, CDL_RESULT_CIRCUIT_POST);
		}
		else if (tag == 7)
		{
			CDLEvent event = new CDLEvent();
			event.images.add(image);
			
			CDLPostEventManager.sharedManager().setEvent(event);
			
			Intent intent = new Intent(getActivity(), CDLPostEventActivity.class);
			getActivity().startActivityForResult(intent, CDL_RESULT_EVENT_POST);
		}
		else if (tag == 9)
		{
			CDLDiary diary = new CDLDiary();
			diary.images.add(image);
			
			CDLPostDiaryManager.sharedManager().setDiary(diary);
			
			Intent intent = new Intent(getActivity(), CDLPostDiaryActivity.class);
			getActivity().startActivityForResult(intent, CDL_RESULT_DIARY_POST);
		}
	}
	
	/**
	 * Built on demand for the premium page: a drawable resource showing this screen's icon, with
	 * the frame turned off.
	 */
	public CDLBackImage makeBackImage()
	{
		CDLBackImage image = new CDLBackImage();
		
		image.type = CDLBackImage.CDL_BACK_IMAGE_TYPE_RES_ID;
		image.resId = jp.obreto.mini4wd.condele.R.drawable.common_ic_action4;
		image.frame = false;
		
		return image;
	}
}
