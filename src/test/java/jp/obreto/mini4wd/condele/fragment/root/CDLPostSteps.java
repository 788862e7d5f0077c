package jp.obreto.mini4wd.condele.fragment.root;

import static jp.obreto.mini4wd.condele.CDLTestSupport.selectTab;
import static jp.obreto.mini4wd.condele.CDLTestSupport.settle;
import static jp.obreto.mini4wd.condele.CDLTestSupport.shown;
import static jp.obreto.mini4wd.condele.CDLTestSupport.startApp;
import static jp.obreto.mini4wd.condele.CDLTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.activity.CDLCropImageActivity;
import jp.obreto.mini4wd.condele.activity.CDLRootActivity;
import jp.obreto.mini4wd.condele.view.layout.CDLTagItemLayout;

/**
 * Steps a racer takes on the post and edit screens: rows, text editors, the photo sheets, and the
 * gallery, camera and crop screens, which answer as the system would hand their results back.
 */
final class CDLPostSteps
{
	private CDLPostSteps() {}

	/** The app started, the help closed and the ACTION tab chosen, the camera and photos allowed. */
	static CDLRootActivity action()
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
			"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO", "android.permission.POST_NOTIFICATIONS");
		CDLRootActivity root = startApp();
		root.findViewById(R.id.help_pager_close).performClick();
		// the screens started so far are on show: what is started from here on is looked at
		while (shadowOf(root).getNextStartedActivityForResult() != null);
		while (shadowOf(root).getNextStartedActivity() != null);
		selectTab(root, "ACTION");
		return root;
	}

	static ListView list(Fragment f)
	{
		return (ListView)f.getView().findViewById(R.id.cdlcommon_list_list);
	}

	/** Taps a row of a list screen. */
	static void tapRow(Fragment f, int position)
	{
		list(f).performItemClick(null, position, 0);
		settle(300);
	}

	/** The texts of every row of a list screen, as it shows them when scrolled through. */
	static String rows(Fragment f)
	{
		ListView lv = list(f);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
		{
			sb.append(jp.obreto.mini4wd.condele.CDLTestSupport.texts(lv.getAdapter().getView(i, null, lv)));
		}
		return sb.toString();
	}

	/** Opens a list of my pit from the PIT tab's buttons and returns the screen shown. */
	static Fragment pit(CDLRootActivity root, int button)
	{
		selectTab(root, "PIT");
		settle(1000);
		ListView lv = list(shown(root));
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
		{
			View b = lv.getAdapter().getView(i, null, lv).findViewById(button);
			if (b != null)
			{
				b.performClick();
				break;
			}
		}
		settle(1500);
		return shown(root);
	}

	/** Taps the first row of the given type (CDLTypeAdapterData) and returns the screen it opens. */
	static Fragment open(FragmentActivity a, Fragment f, int type)
	{
		ListView lv = list(f);
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
		{
			if (((jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData)lv.getAdapter().getItem(i)).type == type)
			{
				tapRow(f, i);
				settle(1500);
				return shown(a);
			}
		}
		throw new AssertionError("no row of type " + type);
	}

	/** The number of photos a detail screen shows in its strip. */
	static int photos(Fragment f)
	{
		ListView lv = list(f);
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
		{
			ViewGroup strip = lv.getAdapter().getView(i, null, lv).findViewById(R.id.detail_images_status_images_contents);
			if (strip != null)
			{
				return strip.getChildCount();
			}
		}
		return 0;
	}

	/** Taps the first row of the given type of a list screen. */
	static void tapType(Fragment f, int type)
	{
		ListView lv = list(f);
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
		{
			if (((jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData)lv.getAdapter().getItem(i)).type == type)
			{
				tapRow(f, i);
				return;
			}
		}
		throw new AssertionError("no row of type " + type);
	}

	/** Taps the shown text in the rows of a list screen (a tag, a mood). */
	static void tapText(Fragment f, String text)
	{
		ListView lv = list(f);
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
		{
			View v = find(lv.getAdapter().getView(i, null, lv), text);
			if (v != null)
			{
				// a tag chip takes its listener when it joins the window: a row made here has none yet
				while (!v.hasOnClickListeners() && !(v instanceof CDLTagItemLayout))
				{
					v = (View)v.getParent();
				}
				if (v instanceof CDLTagItemLayout)
				{
					((CDLTagItemLayout)v).setListener();
				}
				v.performClick();
				settle(1000);
				return;
			}
		}
		throw new AssertionError("no " + text);
	}

	private static View find(View v, String text)
	{
		if (v instanceof TextView && text.contentEquals(((TextView)v).getText()))
		{
			return v;
		}
		if (v instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++)
			{
				View found = find(((ViewGroup)v).getChildAt(i), text);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the post (or save) button at the foot of an editor. */
	static void post(Fragment f)
	{
		ListView lv = list(f);
		for (int i = lv.getAdapter().getCount() - 1; i >= 0; i--)
		{
			View b = lv.getAdapter().getView(i, null, lv).findViewById(R.id.common_button_cell_button);
			if (b != null)
			{
				b.performClick();
				settle(300);
				return;
			}
		}
		throw new AssertionError("no button");
	}

	/** Taps the view with the id inside the first row of the given type. */
	static void tapInType(Fragment f, int type, int id)
	{
		ListView lv = list(f);
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
		{
			if (((jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData)lv.getAdapter().getItem(i)).type == type)
			{
				tapInRow(f, i, id);
				return;
			}
		}
		throw new AssertionError("no row of type " + type);
	}

	/** Taps the view with the id inside the row at position of a list screen. */
	static void tapInRow(Fragment f, int position, int id)
	{
		ListView lv = list(f);
		lv.getAdapter().getView(position, null, lv).findViewById(id).performClick();
		settle(300);
	}

	/** Types the text into the shown text editor and taps its set button. */
	static void type(FragmentActivity a, String text)
	{
		View v = shown(a).getView();
		EditText box = v.findViewById(R.id.post_edit_text_box);
		if (box == null)
		{
			box = v.findViewById(R.id.post_edit_multi_text_box);
		}
		box.setText(text);
		v.findViewById(R.id.cdlcommon_simple_header_set).performClick();
		settle(300);
	}

	/** The system pauses an activity that another covers and resumes it when that one closes. */
	static void away(Activity a)
	{
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
	}

	static void back(Activity a)
	{
		ReflectionHelpers.callInstanceMethod(a, "performResume", ReflectionHelpers.ClassParameter.from(boolean.class, false),
			ReflectionHelpers.ClassParameter.from(String.class, "result"));
		settle(500);
	}

	/** Starts, as the system would, the post or edit screen that host started, host going under it. */
	static FragmentActivity enter(Activity host)
	{
		Intent intent = shadowOf(host).getNextStartedActivity();
		away(host);
		try
		{
			@SuppressWarnings("unchecked")
			Class<? extends Activity> c = (Class<? extends Activity>)Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent).setup();
			RUNNING.put(controller.get(), controller);
			settle(500);
			return (FragmentActivity)controller.get();
		}
		catch (ClassNotFoundException e)
		{
			throw new RuntimeException(e);
		}
	}

	private static final Map<Activity, ActivityController<? extends Activity>> RUNNING = new HashMap<>();

	/** Waits for the post screen to close with the result, which goes back to the screen under it. */
	static void finish(Activity host, Activity post, int result)
	{
		waitUntil(post::isFinishing);
		org.junit.Assert.assertEquals(result, shadowOf(post).getResultCode());
		RUNNING.remove(post).pause().stop().destroy();
		shadowOf(host).receiveResult(post.getIntent(), result, shadowOf(post).getResultIntent());
		back(host);
	}

	/** Taps an item of the action sheet on show. */
	static void sheet(int which)
	{
		settle(200);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(which);
		settle(200);
	}

	/** A picture of the given size written to a file, as a gallery holds it. */
	static Uri picture(Activity a, int w, int h)
	{
		try
		{
			BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			File file = new File(a.getCacheDir(), "gallery_" + System.nanoTime() + ".png");
			ImageIO.write(image, "png", file);
			return Uri.fromFile(file);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Chooses the library in the photo sheet on show, picks a picture in the gallery, and crops it
	 * with the app's own cropper; the results go back to the activity that started each screen.
	 */
	static void cropFromGallery(Activity host, int w, int h)
	{
		sheet(1);
		ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
		away(host);
		shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture(host, w, h)));
		back(host);
		crop(host);
	}

	/** The picture the app's cropper wrote last, as it was read before the result went back. */
	static BufferedImage cropped;

	/** The crop sheet on show: "crop with this app", then OK on the crop screen; returns the file it wrote. */
	static File crop(Activity host)
	{
		sheet(1);
		ShadowActivity.IntentForResult start = shadowOf(host).getNextStartedActivityForResult();
		away(host);
		ActivityController<CDLCropImageActivity> controller = Robolectric.buildActivity(CDLCropImageActivity.class, start.intent).setup();
		CDLCropImageActivity cropper = controller.get();
		ViewGroup base = (ViewGroup)cropper.findViewById(android.R.id.content);
		ViewGroup layout = (ViewGroup)base.getChildAt(0);
		SurfaceView surface = (SurfaceView)layout.getChildAt(0);
		final Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		final int[] drawn = {0};
		// the display's surface, drawn on as a screen would be
		SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder()
		{
			@Override
			public Canvas lockCanvas()
			{
				drawn[0]++;
				return new Canvas(screen);
			}
		};
		for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
		{
			c.surfaceCreated(holder);
			c.surfaceChanged(holder, 0, 480, 800);
		}
		waitUntil(() -> drawn[0] > 0);
		for (int i = 0; i < layout.getChildCount(); i++)
		{
			View v = layout.getChildAt(i);
			if (v instanceof TextView && "OK".contentEquals(((TextView)v).getText()))
			{
				v.performClick();
			}
		}
		controller.pause().stop().destroy();
		Uri out = shadowOf(cropper).getResultIntent().getParcelableExtra(CDLCropImageActivity.OUT_TRIM_URI);
		try
		{
			cropped = ImageIO.read(new File(out.getPath()));
		}
		catch (java.io.IOException e)
		{
			throw new RuntimeException(e);
		}
		shadowOf(host).receiveResult(start.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		back(host);
		return new File(out.getPath());
	}
}
