package jp.obreto.mini4wd.condele.fragment.detail;

import static jp.obreto.mini4wd.condele.CDLTestSupport.settle;
import static jp.obreto.mini4wd.condele.CDLTestSupport.shown;
import static jp.obreto.mini4wd.condele.CDLTestSupport.texts;
import static jp.obreto.mini4wd.condele.CDLTestSupport.waitUntil;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.activity.CDLRootActivity;
import jp.obreto.mini4wd.condele.fragment.common.CDLCommonListFragment;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.api.CDLAPIRequest;
import jp.obreto.mini4wd.condele.model.object.CDLObject;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLCommonAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;

/** Steps of the event and diary detail tests: taps on their rows, dialogs, and posts made as the app's racer. */
final class CDLEventDiarySteps
{
	private CDLEventDiarySteps() {}

	/** Sends a request as the app's racer through the app's own API client and returns the reply. */
	static JSONObject api(String url, String... keyValues)
	{
		CDLAPIRequest request = new CDLAPIRequest();
		request.url = url;
		for (int i = 0; i < keyValues.length; i += 2)
		{
			request.values.put(keyValues[i], keyValues[i + 1]);
		}
		if (url.equals("set_image.asp"))
		{
			request.bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
			request.bitmap.eraseColor(0xff2080ff);
		}
		JSONObject[] reply = {null};
		request.listener = new CDLAPIRequest.RequestListener()
		{
			public void didReceive(CDLAPIRequest r, JSONObject json) { reply[0] = json; }
			public void didMaintenance(CDLAPIRequest r, JSONObject json) { throw new AssertionError(url); }
			public void didConnectionError(CDLAPIRequest r, VolleyError e) { throw new AssertionError(url); }
			public void didError(CDLAPIRequest r, VolleyError e) { throw new AssertionError(url); }
		};
		CDLAPI.apiManager().request(request);
		waitUntil(() -> reply[0] != null);
		return reply[0];
	}

	/** An uploaded picture's id, for the items a test posts. */
	static String image()
	{
		return "" + api("set_image.asp").optInt("imageid");
	}

	static void closeHelp(CDLRootActivity root)
	{
		if (root.findViewById(R.id.help_pager_close) != null)
		{
			root.findViewById(R.id.help_pager_close).performClick();
		}
	}

	/** Taps the picture of the named item in the top page's grids; null when none shows. */
	static Fragment openFromTop(CDLRootActivity root, String name)
	{
		ListView list = shown(root).getView().findViewById(R.id.cdlcommon_list_list);
		Adapter a = list.getAdapter();
		int[] images = {R.id.cdlcommon_grid3_image1, R.id.cdlcommon_grid3_image2, R.id.cdlcommon_grid3_image3};
		for (int i = 0; i < a.getCount(); i++)
		{
			if (!(a.getItem(i) instanceof CDLCommonAdapterData))
			{
				continue;
			}
			CDLCommonAdapterData data = (CDLCommonAdapterData)a.getItem(i);
			for (int j = 0; j < data.datas.size() && j < 3; j++)
			{
				if (data.datas.get(j) instanceof CDLObject && name.equals(((CDLObject)data.datas.get(j)).name))
				{
					tap(a.getView(i, null, list).findViewById(images[j]));
					return shown(root);
				}
			}
		}
		return null;
	}

	/** The bound row of that type on a detail screen, or null. */
	static View row(Fragment f, int type)
	{
		int i = position(f, type);
		ListView list = f.getView().findViewById(R.id.cdlcommon_list_list);
		return i < 0 ? null : list.getAdapter().getView(i, null, list);
	}

	static int position(Fragment f, int type)
	{
		Adapter a = ((ListView)f.getView().findViewById(R.id.cdlcommon_list_list)).getAdapter();
		for (int i = 0; i < a.getCount(); i++)
		{
			if (a.getItem(i) instanceof CDLTypeAdapterData && ((CDLTypeAdapterData)a.getItem(i)).type == type)
			{
				return i;
			}
		}
		return -1;
	}

	/** Every text the screen's list shows. */
	static String screen(Fragment f)
	{
		ListView list = f.getView().findViewById(R.id.cdlcommon_list_list);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			sb.append(texts(list.getAdapter().getView(i, null, list)));
		}
		return sb.toString();
	}

	static void tap(View v)
	{
		v.performClick();
		settle(1500);
	}

	/** Pulls the list down, as a user reloads it from the stand-in. */
	static void reload(Fragment f)
	{
		((CDLCommonListFragment)f).onPullToRefresh();
		settle(1500);
	}

	static void back(CDLRootActivity root)
	{
		root.onBackPressed();
		settle(1000);
	}

	/** Types a text in the comment editor on top and sets it. */
	static void write(CDLRootActivity root, String text)
	{
		Fragment editor = shown(root);
		((EditText)editor.getView().findViewById(R.id.post_edit_multi_text_box)).setText(text);
		tap(editor.getView().findViewById(R.id.cdlcommon_simple_header_set));
	}

	static void longPress(Fragment f, int type)
	{
		ListView list = f.getView().findViewById(R.id.cdlcommon_list_list);
		list.getOnItemLongClickListener().onItemLongClick(list, null, position(f, type), 0);
		settle(300);
	}

	/** The dialog on top (action sheet, confirmation or alert), or null. */
	static AlertDialog dialog()
	{
		settle(300);
		AlertDialog d = (AlertDialog)ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	static String dialogText()
	{
		return texts(dialog().getWindow().getDecorView());
	}

	/** Presses a dialog button and lets the stand-in answer. */
	static void press(int button)
	{
		dialog().getButton(button).performClick();
		settle(1500);
	}
}
