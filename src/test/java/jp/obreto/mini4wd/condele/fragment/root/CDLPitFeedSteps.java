package jp.obreto.mini4wd.condele.fragment.root;

import static jp.obreto.mini4wd.condele.CDLTestSupport.settle;
import static jp.obreto.mini4wd.condele.CDLTestSupport.shown;
import static jp.obreto.mini4wd.condele.CDLTestSupport.texts;
import static jp.obreto.mini4wd.condele.CDLTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Map;

import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.activity.CDLRootActivity;
import jp.obreto.mini4wd.condele.activity.CDLStartActivity;
import jp.obreto.mini4wd.condele.fragment.detail.CDLRacerDetailFragment;
import jp.obreto.mini4wd.condele.fragment.post.CDLPostMultiTextEditFragment;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;

/** Steps of the PIT and FEED tests: switching between racers' devices, links, rows, messages. */
final class CDLPitFeedSteps
{
	private CDLPitFeedSteps() {}

	/** The root screen shown last; a new start closes it, as its clear-top intent does. */
	private static org.robolectric.android.controller.ActivityController<CDLRootActivity> s_root;

	static SharedPreferences prefs()
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences("condele_preference", Context.MODE_PRIVATE);
	}

	/** The signed-in racer's device state, to come back to it later. */
	static Map<String, ?> device()
	{
		return prefs().getAll();
	}

	static int myId()
	{
		return CDLAccountManager.accountManager().getRacer().identity;
	}

	/** Back on a racer's device: the app starts again from its launcher, with a link when given. */
	@SuppressWarnings("unchecked")
	static CDLRootActivity resume(Map<String, ?> device, String uri)
	{
		SharedPreferences.Editor e = prefs().edit().clear();
		for (Map.Entry<String, ?> v : device.entrySet())
		{
			if (v.getValue() instanceof String) e.putString(v.getKey(), (String)v.getValue());
			else if (v.getValue() instanceof Boolean) e.putBoolean(v.getKey(), (Boolean)v.getValue());
		}
		e.commit();
		RuntimeEnvironment.getApplication().onCreate();
		return open(uri);
	}

	/**
	 * Another device: a new install. The notification permission asks of the last root screen
	 * are let go first (all activities share one queue of started intents).
	 */
	static void newInstall(android.app.Activity last)
	{
		while (shadowOf(last).getNextStartedActivity() != null);
		jp.obreto.mini4wd.condele.CDLTestSupport.newInstall();
	}

	/**
	 * The launcher opened as a link does (or plainly): it agrees and registers on a new install,
	 * signs in, and opens the root screen.
	 */
	static CDLRootActivity open(String uri)
	{
		Intent intent = uri == null ? new Intent() : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		CDLStartActivity start = Robolectric.buildActivity(CDLStartActivity.class, intent).setup().get();
		if (start.findViewById(R.id.agreement_check) != null)
		{
			start.findViewById(R.id.agreement_check).performClick();
			start.findViewById(R.id.agreement_button).performClick();
		}
		waitUntil(() -> {
			while (shadowOf(start).peekNextStartedActivity() != null && shadowOf(start).peekNextStartedActivity().getComponent() == null)
			{
				shadowOf(start).getNextStartedActivity();
			}
			return shadowOf(start).peekNextStartedActivity() != null;
		});
		Intent next = shadowOf(start).getNextStartedActivity();
		if (s_root != null && s_root.get().getApplication() == RuntimeEnvironment.getApplication() && !s_root.get().isDestroyed())
		{
			s_root.pause().stop().destroy();
		}
		s_root = Robolectric.buildActivity(CDLRootActivity.class, next).setup();
		settle(1500);
		return s_root.get();
	}

	/** The root screen shown last. */
	static CDLRootActivity shownRoot()
	{
		return s_root.get();
	}

	/** The texts of every row the screen's list holds. */
	static String rows(Fragment f)
	{
		ListView list = f.getView().findViewById(R.id.cdlcommon_list_list);
		ListAdapter a = list.getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < a.getCount(); i++)
		{
			sb.append(texts(a.getView(i, null, list)));
		}
		return sb.toString();
	}

	/** A tap on a row of the screen's list. */
	static void tap(Fragment f, int position)
	{
		ListView list = f.getView().findViewById(R.id.cdlcommon_list_list);
		list.performItemClick(row(f, position), position, position);
		settle(1500);
	}

	/** The row views of the screen's list, as the list binds them. */
	static View row(Fragment f, int position)
	{
		ListView list = f.getView().findViewById(R.id.cdlcommon_list_list);
		return list.getAdapter().getView(position, null, list);
	}

	/** On a racer's detail screen: follow (or unfollow) the racer. */
	static void toggleFollow(CDLRootActivity root)
	{
		CDLRacerDetailFragment detail = (CDLRacerDetailFragment)shown(root);
		detail.racerDetailAdapter_onFollow(null);
		settle(1000);
	}

	/** On a racer's detail screen: the message button, then a message written and set. */
	static void sendMessage(CDLRootActivity root, String text)
	{
		((CDLRacerDetailFragment)shown(root)).racerDetailAdapter_onPitButton(null, 7);
		settle(1000);
		writeMessage(root, text);
	}

	/** On a message screen: its bottom button, the text, and the editor's set button. */
	static void writeMessage(CDLRootActivity root, String text)
	{
		((jp.obreto.mini4wd.condele.fragment.common.CDLCommonListAndBottomButtonFragment)shown(root)).onBottomButton();
		settle(500);
		CDLPostMultiTextEditFragment editor = (CDLPostMultiTextEditFragment)shown(root);
		EditText edit = findEdit(editor.getView());
		edit.setText(text);
		editor.getView().findViewById(R.id.cdlcommon_simple_header_set).performClick();
		settle(1500);
	}

	private static EditText findEdit(View v)
	{
		if (v instanceof EditText) return (EditText)v;
		if (v instanceof android.view.ViewGroup)
		{
			for (int i = 0; i < ((android.view.ViewGroup)v).getChildCount(); i++)
			{
				EditText e = findEdit(((android.view.ViewGroup)v).getChildAt(i));
				if (e != null) return e;
			}
		}
		return null;
	}
}
