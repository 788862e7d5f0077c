package jp.obreto.mini4wd.condele;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import jp.obreto.mini4wd.condele.activity.CDLRootActivity;
import jp.obreto.mini4wd.condele.activity.CDLStartActivity;
import jp.obreto.mini4wd.condele.fragment.root.CDLRootFragment;

/**
 * Shared steps of the tests: a fresh install of the app's singletons, letting the main looper run
 * while the API stand-in answers, and reading what a screen shows.
 */
public final class CDLTestSupport
{
	private CDLTestSupport() {}

	/** The app's process-wide singletons, in the order they are renewed (observers first). */
	private static final String[] SINGLETONS = {
		"model.observer.CDLObserverCenter", "model.api.CDLAPI", "model.observer.CDLActionSheetObserverCenter",
		"model.preferences.CDLPreferencesManager", "model.account.CDLAccountManager",
		"model.post.CDLPostMachineManager", "model.post.CDLPostPartManager", "model.post.CDLPostCircuitManager",
		"model.post.CDLPostEventManager", "model.post.CDLPostDiaryManager", "model.post.CDLEditTeamManager",
		"model.machine.CDLMachineDetailManager", "model.part.CDLPartDetailManager", "model.circuit.CDLCircuitDetailManager",
		"model.event.CDLEventDetailManager", "model.diary.CDLDiaryDetailManager", "model.team.CDLTeamDetailManager",
		"model.message.CDLMessageDetailManager", "model.purchase.CDLPurchaseManager", "model.push.CDLFcmManager",
		"model.feed.CDLFeedUnReadManager",
	};

	/**
	 * Renews the singletons and static state that outlive one test in Robolectric's class loader, as a new process
	 * of a new install would have them. Call it before the application is created.
	 */
	public static void freshInstall()
	{
		try
		{
			// the request queues of the last test stop with it
			stopQueue(Class.forName("jp.obreto.mini4wd.condele.model.api.CDLAPI"), "m_queue", "sharedinstance");
			stopQueue(Class.forName("jp.obreto.mini4wd.condele.view.image.CDLImageView"), "mQueue", null);
			for (String name : SINGLETONS)
			{
				Class<?> c = Class.forName("jp.obreto.mini4wd.condele." + name);
				for (Field f : c.getDeclaredFields())
				{
					if (Modifier.isStatic(f.getModifiers()) && f.getType() == c)
					{
						Constructor<?> k = c.getDeclaredConstructor();
						k.setAccessible(true);
						f.setAccessible(true);
						f.set(null, k.newInstance());
					}
				}
			}
			reset("activity.CDLCommonFragmentActivity", "m_loadCount", 0);
			reset("model.alert.CDLAlertUtils", "m_bShowAlert", false);
			reset("fragment.other.CDLOtherChangeMobileFragment", "accountCode", null);
			reset("fragment.root.CDLFeedFragment", "tabForceType", -1);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	private static void reset(String className, String field, Object value) throws Exception
	{
		Field f = Class.forName("jp.obreto.mini4wd.condele." + className).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	private static void stopQueue(Class<?> c, String queueField, String instanceField) throws Exception
	{
		Object owner = null;
		if (instanceField != null)
		{
			Field f = c.getDeclaredField(instanceField);
			f.setAccessible(true);
			owner = f.get(null);
		}
		Field q = c.getDeclaredField(queueField);
		q.setAccessible(true);
		Object queue = q.get(owner);
		if (queue != null)
		{
			((com.android.volley.RequestQueue)queue).stop();
		}
	}

	/** Lets the main looper run until the condition holds (the stand-in answers on other threads). */
	public static void waitUntil(BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 20000;
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
			{
				return;
			}
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out waiting");
			}
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	/** Lets the main looper run for a while, for requests whose answers change nothing to wait on. */
	public static void settle(long millis)
	{
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Every shown text under the view, one per line. */
	public static String texts(View view)
	{
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb)
	{
		if (view.getVisibility() != View.VISIBLE)
		{
			return;
		}
		if (view instanceof TextView && ((TextView)view).getText().length() > 0)
		{
			sb.append(((TextView)view).getText()).append('\n');
		}
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup)view;
			for (int i = 0; i < group.getChildCount(); i++)
			{
				collect(group.getChildAt(i), sb);
			}
		}
	}

	/**
	 * Waits for the app to start one of its own activities and returns that intent. Intents for
	 * other apps (the permission dialog, web pages) met on the way are passed over.
	 */
	public static Intent waitStarted()
	{
		org.robolectric.shadows.ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		waitUntil(() -> {
			Intent head = app.peekNextStartedActivity();
			while (head != null && head.getComponent() == null)
			{
				app.getNextStartedActivity();
				head = app.peekNextStartedActivity();
			}
			return head != null;
		});
		return app.getNextStartedActivity();
	}

	/** Starts, as the system would, the next of the app's own activities that was asked for. */
	public static Activity next(Activity from)
	{
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		while (intent != null && intent.getComponent() == null)
		{
			shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		}
		if (intent == null)
		{
			return null;
		}
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		try
		{
			@SuppressWarnings("unchecked")
			Class<? extends Activity> c = (Class<? extends Activity>)Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(c, intent).setup().get();
		}
		catch (ClassNotFoundException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Starts the app from its launcher activity, accepts the agreement, lets it register through
	 * the API stand-in and returns the root screen it opens, settled.
	 */
	public static CDLRootActivity startApp()
	{
		CDLStartActivity start = Robolectric.buildActivity(CDLStartActivity.class).setup().get();
		start.findViewById(R.id.agreement_check).performClick();
		start.findViewById(R.id.agreement_button).performClick();
		Intent intent = waitStarted();
		CDLRootActivity root = Robolectric.buildActivity(CDLRootActivity.class, intent).setup().get();
		settle(1500);
		return root;
	}

	/** The app on another device: its preferences gone and its singletons new, as after a new install. */
	public static void newInstall()
	{
		RuntimeEnvironment.getApplication().getSharedPreferences("condele_preference", android.content.Context.MODE_PRIVATE).edit().clear().commit();
		RuntimeEnvironment.getApplication().onCreate();
	}

	/** The screen shown at the top of the current tab (or of a post activity's stack). */
	public static Fragment shown(FragmentActivity activity)
	{
		activity.getSupportFragmentManager().executePendingTransactions();
		Fragment shown = null;
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
		{
			if (f instanceof CDLRootFragment && f.isVisible())
			{
				f.getChildFragmentManager().executePendingTransactions();
				return f.getChildFragmentManager().findFragmentById(R.id.fragment_root_layout);
			}
			if (f.isVisible())
			{
				shown = f;
			}
		}
		return shown;
	}

	/** Chooses a tab of the root screen as a tap on its indicator does. */
	public static void selectTab(CDLRootActivity activity, String tag)
	{
		android.widget.TabHost host = activity.findViewById(android.R.id.tabhost);
		host.setCurrentTabByTag(tag);
		settle(500);
	}
}
