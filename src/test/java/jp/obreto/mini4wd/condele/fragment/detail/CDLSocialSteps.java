package jp.obreto.mini4wd.condele.fragment.detail;

import static jp.obreto.mini4wd.condele.CDLTestSupport.newInstall;
import static jp.obreto.mini4wd.condele.CDLTestSupport.settle;
import static jp.obreto.mini4wd.condele.CDLTestSupport.shown;
import static jp.obreto.mini4wd.condele.CDLTestSupport.texts;
import static jp.obreto.mini4wd.condele.CDLTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Map;

import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.activity.CDLRootActivity;
import jp.obreto.mini4wd.condele.activity.CDLStartActivity;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.model.object.CDLObject;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLCommonAdapterData;

/** Steps the racer, message and team tests share: reading list rows, tapping in them, devices. */
public final class CDLSocialSteps
{
	private CDLSocialSteps() {}

	public static ListView list(Fragment f)
	{
		return f.getView().findViewById(R.id.cdlcommon_list_list);
	}

	/** The view of one row, made by the list's adapter as the list would make it. */
	public static View row(Fragment f, int position)
	{
		ListView list = list(f);
		return list.getAdapter().getView(position, null, list);
	}

	/** The texts of every row of the shown list. */
	public static String rows(Fragment f)
	{
		ListView list = list(f);
		ListAdapter a = list.getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; a != null && i < a.getCount(); i++)
		{
			sb.append(texts(a.getView(i, null, list)));
		}
		return sb.toString();
	}

	/** Taps the row of the shown list whose texts hold the text. */
	public static void tapRow(Fragment f, String text)
	{
		ListView list = list(f);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			View v = row(f, i);
			if (texts(v).contains(text))
			{
				list.performItemClick(v, i, list.getAdapter().getItemId(i));
				settle(300);
				return;
			}
		}
		throw new AssertionError("no row with " + text + " in\n" + rows(f));
	}

	/** Long-presses the row of the shown list whose texts hold the text. */
	public static void pressRow(Fragment f, String text)
	{
		ListView list = list(f);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			View v = row(f, i);
			if (texts(v).contains(text))
			{
				list.getOnItemLongClickListener().onItemLongClick(list, v, i, i);
				settle(300);
				return;
			}
		}
		throw new AssertionError("no row with " + text);
	}

	/** Taps the first view of that id in the rows of the shown list. */
	public static void tap(Fragment f, int id)
	{
		ListView list = list(f);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			View v = row(f, i).findViewById(id);
			if (v != null)
			{
				v.performClick();
				settle(300);
				return;
			}
		}
		throw new AssertionError("no view " + id + " in the rows");
	}

	/** Taps the view of that id in the row of the shown list whose texts hold the text. */
	public static void tapIn(Fragment f, String text, int id)
	{
		ListView list = list(f);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			View v = row(f, i);
			if (texts(v).contains(text) && v.findViewById(id) != null)
			{
				v.findViewById(id).performClick();
				settle(300);
				return;
			}
		}
		throw new AssertionError("no row with " + text + " and view " + id);
	}

	/** Taps the view of that id in the item (of a row of several) that shows the name. */
	public static void tapItem(Fragment f, String name, int id)
	{
		ListView list = list(f);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			View v = item(row(f, i), name, id);
			if (v != null)
			{
				v.performClick();
				settle(300);
				return;
			}
		}
		throw new AssertionError("no item " + name + " in\n" + rows(f));
	}

	private static View item(View row, String name, int id)
	{
		java.util.ArrayList<View> found = new java.util.ArrayList<>();
		row.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
		for (View t : found)
		{
			for (View p = (View)t.getParent(); p != null; p = p == row ? null : (View)p.getParent())
			{
				if (p.findViewById(id) != null)
				{
					return p.findViewById(id);
				}
			}
		}
		return null;
	}

	/** Scrolls the shown list to its bottom, as the list tells its scroll listener. */
	public static void scrollToBottom(Fragment f)
	{
		try
		{
			java.lang.reflect.Field field = android.widget.AbsListView.class.getDeclaredField("mOnScrollListener");
			field.setAccessible(true);
			int n = list(f).getAdapter().getCount();
			((android.widget.AbsListView.OnScrollListener)field.get(list(f))).onScroll(list(f), 0, n, n);
		}
		catch (ReflectiveOperationException e)
		{
			throw new RuntimeException(e);
		}
		settle(300);
	}

	public static boolean has(Fragment f, int id)
	{
		ListView list = list(f);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			if (row(f, i).findViewById(id) != null)
			{
				return true;
			}
		}
		return false;
	}

	/** Waits until the screen on top is of the class and its rows show the text. */
	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T await(CDLRootActivity root, Class<T> c, String text)
	{
		try
		{
			waitUntil(() -> c.isInstance(shown(root)) && list(shown(root)).getAdapter() != null && rows(shown(root)).contains(text));
		}
		catch (AssertionError e)
		{
			Fragment f = shown(root);
			throw new AssertionError(c.getSimpleName() + " with " + text + ", shown " + f
				+ (f != null && f.getView() != null && list(f) != null && list(f).getAdapter() != null ? ":\n" + rows(f) : ""));
		}
		return (T)shown(root);
	}

	/** Taps, on the TOP page, the icon of the pickup racer or team of that name. */
	public static void tapTopIcon(CDLRootActivity root, String name)
	{
		waitUntil(() -> list(shown(root)).getAdapter() != null && list(shown(root)).getAdapter().getCount() > 30);
		Fragment top = shown(root);
		ListView list = list(top);
		int[] ids = {R.id.cdlcommon_grid4_image1, R.id.cdlcommon_grid4_image2, R.id.cdlcommon_grid4_image3, R.id.cdlcommon_grid4_image4};
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			Object item = list.getAdapter().getItem(i);
			if (item instanceof CDLCommonAdapterData)
			{
				java.util.List<Object> datas = ((CDLCommonAdapterData)item).datas;
				for (int j = 0; j < datas.size() && j < 4; j++)
				{
					Object d = datas.get(j);
					if (d instanceof CDLObject && name.equals(((CDLObject)d).name))
					{
						row(top, i).findViewById(ids[j]).performClick();
						settle(300);
						return;
					}
				}
			}
		}
		throw new AssertionError("no " + name + " on the top page");
	}

	/** Opens, from the TOP page, the page of the pickup racer of that name. */
	public static CDLRacerDetailFragment openRacer(CDLRootActivity root, String name)
	{
		tapTopIcon(root, name);
		return await(root, CDLRacerDetailFragment.class, name);
	}

	/** Taps an item of the pit section of a racer's page (R.id.racer_detail_pit_*). */
	public static void tapPit(Fragment racer, int frame)
	{
		ListView list = list(racer);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			View v = row(racer, i).findViewById(frame);
			if (v != null)
			{
				((android.view.ViewGroup)v).getChildAt(0).performClick();
				settle(300);
				return;
			}
		}
		throw new AssertionError("no pit section");
	}

	/** Follows Aki from her page, so that others find this device's racer among her followers. */
	public static String followAki(CDLRootActivity root)
	{
		tap(openRacer(root, "Aki"), R.id.racer_detail_head_follow);
		waitUntil(() -> followShown(shown(root)) == R.drawable.pit_follow_on);
		return me();
	}

	/** The picture of the follow button on the racer page shown. */
	public static int followShown(Fragment racer)
	{
		android.widget.ImageView v = row(racer, 0).findViewById(R.id.racer_detail_head_follow);
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/** The name of the racer this install signed up as. */
	public static String me()
	{
		return CDLAccountManager.accountManager().getRacer().name;
	}

	/** Chooses an item of the action sheet shown last. */
	public static void choose(int which)
	{
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		settle(300);
	}

	/** Presses the "OK" of the confirm dialog shown last (the app puts it on the negative side). */
	public static void confirm()
	{
		((AlertDialog)ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle(300);
	}

	/** Taps a row of the shown list by its position. */
	public static void tapAt(Fragment f, int position)
	{
		list(f).performItemClick(row(f, position), position, position);
		settle(300);
	}

	/** Types into the text editor screen on top and presses its set button. */
	public static void write(androidx.fragment.app.FragmentActivity root, String text)
	{
		waitUntil(() -> shown(root) instanceof jp.obreto.mini4wd.condele.fragment.common.CDLCommonSimpleFragment && find(shown(root).getView(), EditText.class) != null);
		View v = shown(root).getView();
		EditText edit = find(v, EditText.class);
		edit.setText(text);
		v.findViewById(R.id.cdlcommon_simple_header_set).performClick();
		settle(500);
	}

	public static <T extends View> T find(View v, Class<T> c)
	{
		if (c.isInstance(v))
		{
			return c.cast(v);
		}
		if (v instanceof android.view.ViewGroup)
		{
			for (int i = 0; i < ((android.view.ViewGroup)v).getChildCount(); i++)
			{
				T t = find(((android.view.ViewGroup)v).getChildAt(i), c);
				if (t != null)
				{
					return t;
				}
			}
		}
		return null;
	}

	//------------------------------------------------------------------------------------------
	// devices
	//------------------------------------------------------------------------------------------
	private static SharedPreferences prefs()
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences("condele_preference", Context.MODE_PRIVATE);
	}

	/** Forgets what the last device started and has not been followed (its permission asks). */
	private static void leave()
	{
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
		{
		}
	}

	/** What this device keeps of its install (its sign-in), to come back to it later. */
	public static Map<String, ?> device()
	{
		return prefs().getAll();
	}

	/** Picks up the other device again: its install as it was, the app started anew there. */
	public static CDLRootActivity backTo(Map<String, ?> device)
	{
		leave();
		newInstall();
		SharedPreferences.Editor e = prefs().edit();
		for (Map.Entry<String, ?> en : device.entrySet())
		{
			Object v = en.getValue();
			if (v instanceof Boolean) e.putBoolean(en.getKey(), (Boolean)v);
			else if (v instanceof Integer) e.putInt(en.getKey(), (Integer)v);
			else if (v instanceof Long) e.putLong(en.getKey(), (Long)v);
			else if (v instanceof Float) e.putFloat(en.getKey(), (Float)v);
			else e.putString(en.getKey(), String.valueOf(v));
		}
		e.commit();
		RuntimeEnvironment.getApplication().onCreate();
		return launch();
	}

	private static ActivityController<CDLRootActivity> s_root;

	/**
	 * Starts the app from its launcher as the user does (accepting the agreement on a new install)
	 * and returns the root screen, its help pager closed; rootController() drives its lifecycle.
	 */
	public static CDLRootActivity launch()
	{
		CDLStartActivity start = Robolectric.buildActivity(CDLStartActivity.class).setup().get();
		View check = start.findViewById(R.id.agreement_check);
		if (check != null)
		{
			check.performClick();
			start.findViewById(R.id.agreement_button).performClick();
		}
		waitUntil(() -> shadowOf(start).peekNextStartedActivity() != null);
		s_root = Robolectric.buildActivity(CDLRootActivity.class, shadowOf(start).getNextStartedActivity()).setup();
		settle(1500);
		return started(s_root.get());
	}

	public static ActivityController<CDLRootActivity> rootController()
	{
		return s_root;
	}

	/** A new install on another device, signed up, with its help pager closed. */
	public static CDLRootActivity otherDevice()
	{
		leave();
		newInstall();
		return launch();
	}

	public static CDLRootActivity started(CDLRootActivity root)
	{
		View close = root.findViewById(R.id.help_pager_close);
		if (close != null)
		{
			close.performClick();
		}
		return root;
	}
}
