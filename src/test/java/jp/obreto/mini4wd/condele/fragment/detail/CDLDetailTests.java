package jp.obreto.mini4wd.condele.fragment.detail;

import static jp.obreto.mini4wd.condele.CDLTestSupport.newInstall;
import static jp.obreto.mini4wd.condele.CDLTestSupport.selectTab;
import static jp.obreto.mini4wd.condele.CDLTestSupport.settle;
import static jp.obreto.mini4wd.condele.CDLTestSupport.shown;
import static jp.obreto.mini4wd.condele.CDLTestSupport.texts;
import static jp.obreto.mini4wd.condele.CDLTestSupport.waitUntil;
import static jp.obreto.mini4wd.condele.fragment.detail.CDLSocialSteps.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.activity.CDLRootActivity;
import jp.obreto.mini4wd.condele.activity.CDLStartActivity;
import jp.obreto.mini4wd.condele.fragment.common.CDLCommonListFragment;
import jp.obreto.mini4wd.condele.fragment.root.CDLActionFragment;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;

/** Steps shared by the detail screen tests: launching, reading list rows, tapping, posting. */
final class CDLDetailTests
{
	private CDLDetailTests() {}

	private static ActivityController<CDLRootActivity> s_root;

	/** Launches the app (with a deep link query, or none), registering on the first launch. */
	static CDLRootActivity open(String query)
	{
		if (s_root != null && s_root.get().getApplication() != RuntimeEnvironment.getApplication())
		{
			s_root = null;  // left by the last test
		}
		if (s_root != null)
		{
			s_root.pause().stop().destroy();
		}
		Intent launch = query == null ? new Intent() : new Intent(Intent.ACTION_VIEW, Uri.parse("condele://open?" + query));
		CDLStartActivity start = Robolectric.buildActivity(CDLStartActivity.class, launch).setup().get();
		if (start.findViewById(R.id.agreement_check) != null)
		{
			start.findViewById(R.id.agreement_check).performClick();
			start.findViewById(R.id.agreement_button).performClick();
		}
		Intent root = started(start, CDLRootActivity.class);
		s_root = Robolectric.buildActivity(CDLRootActivity.class, root).setup();
		settle(2000);
		return s_root.get();
	}

	/** Another racer on another device, launched. */
	static CDLRootActivity newRacer(String query)
	{
		if (s_root != null)
		{
			s_root.pause().stop().destroy();
			s_root = null;
		}
		newInstall();
		return open(query);
	}

	static CDLRootActivity root()
	{
		return s_root.get();
	}

	/** The screen on top of the current tab. */
	static CDLCommonListFragment top()
	{
		return (CDLCommonListFragment)shown(root());
	}

	/** Waits for the activity to start one of the given class, skipping other intents. */
	static Intent started(Activity from, Class<?> c)
	{
		Intent[] found = new Intent[1];
		waitUntil(() -> {
			Intent i = shadowOf(from).getNextStartedActivity();
			if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(c.getName()))
			{
				found[0] = i;
			}
			return found[0] != null;
		});
		return found[0];
	}

	static ListView list(Fragment f)
	{
		return f.getView().findViewById(R.id.cdlcommon_list_list);
	}

	/** Adapter positions of the rows of the given type. */
	static int[] positions(Fragment f, int type)
	{
		ListAdapter a = list(f).getAdapter();
		return java.util.stream.IntStream.range(0, a.getCount())
			.filter(i -> ((CDLTypeAdapterData)a.getItem(i)).type == type).toArray();
	}

	static View row(Fragment f, int position)
	{
		ListView list = list(f);
		return list.getAdapter().getView(position, null, list);
	}

	/** Texts of every row, drawn by the adapter, one per line. */
	static String shows(Fragment f)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list(f).getAdapter().getCount(); i++)
		{
			sb.append(texts(row(f, i)));
		}
		return sb.toString();
	}

	/** Which of the rows of the type shows the text, -1 if none. */
	static int rowWith(Fragment f, int type, String text)
	{
		int[] rows = positions(f, type);
		for (int i = 0; i < rows.length; i++)
		{
			if (texts(row(f, rows[i])).contains(text))
			{
				return i;
			}
		}
		return -1;
	}

	/** Taps the first view with the id in the list's rows. */
	static void tap(Fragment f, int id)
	{
		for (int i = 0; i < list(f).getAdapter().getCount(); i++)
		{
			View v = row(f, i).findViewById(id);
			if (v != null)
			{
				v.performClick();
				settle(1500);
				return;
			}
		}
		throw new AssertionError("no view to tap in " + f);
	}

	/** Grid cells (three a row) that can be tapped in the rows of the type. */
	static int cells(Fragment f, int type)
	{
		int n = 0;
		for (int p : positions(f, type))
		{
			View r = row(f, p);
			for (int id : new int[] {R.id.cdlcommon_grid3_image1, R.id.cdlcommon_grid3_image2, R.id.cdlcommon_grid3_image3})
			{
				n += r.findViewById(id).hasOnClickListeners() ? 1 : 0;
			}
		}
		return n;
	}

	/** A tap on the n-th row of the type. */
	static void click(Fragment f, int type, int n)
	{
		int p = positions(f, type)[n];
		list(f).performItemClick(row(f, p), p, p);
		settle(1500);
	}

	static boolean longClick(Fragment f, int type, int n)
	{
		int p = positions(f, type)[n];
		ListView list = list(f);
		boolean done = list.getOnItemLongClickListener().onItemLongClick(list, row(f, p), p, p);
		settle(500);
		return done;
	}

	/** Types into the text editor on top and sets the text. */
	static void enter(FragmentActivity activity, String text)
	{
		Fragment editor = shown(activity);
		find(editor.getView(), EditText.class).setText(text);
		editor.getView().findViewById(R.id.cdlcommon_simple_header_set).performClick();
		settle(1500);
	}

	/** Pull to refresh: the screen asks the stand-in again. */
	static void reload(CDLCommonListFragment f)
	{
		f.onRefresh();
		settle(2000);
	}

	/** The last dialog shown, cleared for the next one. */
	static AlertDialog dialog()
	{
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		ShadowAlertDialog.reset();
		return d;
	}

	/** Chooses an item of the action sheet shown last. */
	static void sheet(int which)
	{
		shadowOf(dialog()).clickOnItem(which);
		settle(500);
	}

	/** Confirms the confirmation dialog shown last (its "OK" is the second button). */
	static void confirm()
	{
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle(2000);
	}

	/** The back button of the screen on top. */
	static void back()
	{
		top().getView().findViewById(R.id.cdlcommon_list_header_back).performClick();
		settle(1500);
	}

	/**
	 * Posts an item with the given name through the ACTION tab, as after a picture was chosen
	 * (cropTag as CDLActionFragment hands it on), and its post screen (the name row's type).
	 */
	static void post(int cropTag, Class<? extends FragmentActivity> screen, int nameType, String name)
	{
		CDLRootActivity root = root();
		selectTab(root, "ACTION");
		CDLImage image = new CDLImage();
		image.bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		((CDLActionFragment)shown(root)).croppingSuccess(image, cropTag);
		Intent intent = started(root, screen);
		s_root.pause();
		ActivityController<? extends FragmentActivity> c = Robolectric.buildActivity(screen, intent).setup();
		FragmentActivity activity = c.get();
		settle(500);
		click(shown(activity), nameType, 0);
		enter(activity, name);
		Fragment f = shown(activity);
		row(f, list(f).getAdapter().getCount() - 1).findViewById(R.id.common_button_cell_button).performClick();
		waitUntil(activity::isFinishing);
		shadowOf(root).receiveResult(intent, shadowOf(activity).getResultCode(), null);
		c.pause().stop().destroy();
		s_root.resume();
		settle(500);
	}

	/** Sends a request as the racer through the app's API client (data a test needs in bulk). */
	static JSONObject api(String url, String... values)
	{
		return api(null, url, values);
	}

	/** An uploaded picture's id. */
	static String image()
	{
		return "" + api(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "set_image.asp").optInt("imageid");
	}

	private static JSONObject api(Bitmap bitmap, String url, String... values)
	{
		JSONObject[] answer = new JSONObject[1];
		CDLAPIRequest request = new CDLAPIRequest();
		request.url = url;
		request.bitmap = bitmap;
		for (int i = 0; i < values.length; i += 2)
		{
			request.values.put(values[i], values[i + 1]);
		}
		request.listener = new CDLAPIRequest.RequestListener()
		{
			public void didReceive(CDLAPIRequest r, JSONObject json) { answer[0] = json; }
			public void didMaintenance(CDLAPIRequest r, JSONObject json) {}
			public void didConnectionError(CDLAPIRequest r, com.android.volley.VolleyError e) {}
			public void didError(CDLAPIRequest r, com.android.volley.VolleyError e) {}
		};
		CDLAPI.apiManager().request(request);
		waitUntil(() -> answer[0] != null);
		return answer[0];
	}

	/** Opens who saved the item shown, checks them, follows the first and sees it kept on reopening. */
	static void followsTheFirstSaver(int coolButton, Class<?> listClass, String savers)
	{
		tap(top(), coolButton);
		CDLCommonListFragment cools = top();
		assertTrue(listClass.isInstance(cools));
		assertTrue(shows(cools).contains(savers));
		ImageView follow = row(cools, 1).findViewById(R.id.racer_cell_follow);
		assertEquals(R.drawable.pit_follow_off, shadowOf(follow.getDrawable()).getCreatedFromResId());
		follow.performClick();
		settle(1500);
		back();
		tap(top(), coolButton);
		follow = row(top(), 1).findViewById(R.id.racer_cell_follow);
		assertEquals(R.drawable.pit_follow_on, shadowOf(follow.getDrawable()).getCreatedFromResId());
	}
}
