package jp.obreto.mini4wd.condele.fragment.top;

import static jp.obreto.mini4wd.condele.CDLTestSupport.shown;
import static jp.obreto.mini4wd.condele.CDLTestSupport.texts;
import static jp.obreto.mini4wd.condele.CDLTestSupport.waitUntil;
import static jp.obreto.mini4wd.condele.fragment.detail.CDLSocialSteps.list;
import static jp.obreto.mini4wd.condele.fragment.detail.CDLSocialSteps.row;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import androidx.fragment.app.Fragment;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.activity.CDLRootActivity;
import jp.obreto.mini4wd.condele.fragment.root.CDLTopFragment;

/** Steps of the TOP tab's tests: the top page loaded, its rows, taps on rows and cells. */
public final class CDLTopSteps
{
	private CDLTopSteps() {}

	/** The top page of a started app, the help pager closed, once all ten lists are shown. */
	public static CDLTopFragment top(CDLRootActivity root)
	{
		View close = root.findViewById(R.id.help_pager_close);
		if (close != null)
		{
			close.performClick();
		}
		CDLTopFragment top = (CDLTopFragment)shown(root);
		waitUntil(() -> texts(row(top, 8)).contains("Speed set-ups"));
		return top;
	}

	/** The title bar and every row of a list screen, one text a line. */
	public static String screen(Fragment f)
	{
		StringBuilder sb = new StringBuilder(texts(f.getView().findViewById(R.id.cdlcommon_list_header)));
		for (int i = 0; i < list(f).getAdapter().getCount(); i++)
		{
			sb.append(texts(row(f, i)));
		}
		return sb.toString();
	}

	/** A tap on the list's row at a position. */
	public static void tapRow(Fragment f, int position)
	{
		ListView list = list(f);
		list.performItemClick(row(f, position), position, position);
	}

	/** The views with the id under a view, in layout order. */
	public static List<View> views(View v, int id)
	{
		List<View> found = new ArrayList<>();
		if (v.getId() == id)
		{
			found.add(v);
		}
		if (v instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++)
			{
				found.addAll(views(((ViewGroup)v).getChildAt(i), id));
			}
		}
		return found;
	}

	/** A tap on the first cell of the list screen (rows from 1 on) that shows the name. */
	public static void tapItem(Fragment f, String name, int cellId)
	{
		for (int i = 1; i < list(f).getAdapter().getCount(); i++)
		{
			View row = row(f, i);
			for (View cell : views(row, cellId))
			{
				View item = (View)cell.getParent();
				if (texts(item).contains(name + "\n"))
				{
					cell.performClick();
					return;
				}
			}
		}
		throw new AssertionError(name + " not shown in " + screen(f));
	}

	/** The list's row at a position as the screen shows it (scrolled to), in the window. */
	public static View onScreen(Fragment f, int position)
	{
		ListView list = list(f);
		waitUntil(() ->
		{
			// again while loading: a new adapter scrolls the list back to its top
			boolean shown = list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition();
			if (!shown)
			{
				list.setSelection(position);
			}
			return shown;
		});
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The tag chips the screen shows, in order, "(x)" after one with its delete button shown. */
	public static String tags(Fragment f)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list(f).getAdapter().getCount(); i++)
		{
			for (View text : views(onScreen(f, i), R.id.tag_item_text))
			{
				View delete = ((View)text.getParent()).findViewById(R.id.tag_item_delete);
				sb.append(((android.widget.TextView)text).getText()).append(delete.getVisibility() == View.VISIBLE ? "(x) " : " ");
			}
		}
		return sb.toString();
	}

	/** A tap on the tag chip (its text, or the view of the id in it, the delete button). */
	public static void tapTag(Fragment f, String tag, int id)
	{
		for (int i = 0; i < list(f).getAdapter().getCount(); i++)
		{
			for (View text : views(onScreen(f, i), R.id.tag_item_text))
			{
				if (((android.widget.TextView)text).getText().toString().equals(tag))
				{
					View chip = (View)text.getParent();
					(id == 0 ? chip : chip.findViewById(id)).performClick();
					return;
				}
			}
		}
		throw new AssertionError(tag + " not shown: " + tags(f));
	}

	/** The back key, once the loading overlay has gone (the app ignores it while loading). */
	public static void back(CDLRootActivity root)
	{
		waitUntil(() -> root.getWindow().getDecorView().findViewWithTag("CDL_LOADING") == null);
		root.onBackPressed();
	}

	/** Waits for the screen of the class on top of the tab, with the text shown, and returns it. */
	public static Fragment opened(CDLRootActivity root, Class<?> c, String text)
	{
		waitUntil(() -> c.isInstance(shown(root)) && shown(root).getView() != null && screen(shown(root)).contains(text));
		return shown(root);
	}
}
