package jp.obreto.mini4wd.condele;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

/**
 * The app's own application, started as after a new install on a device: Robolectric keeps one
 * class loader for all tests, so the singletons of the last test are renewed first, and the
 * device reports free memory as a phone does (Robolectric reports none).
 */
public class CDLTestApplication extends CDLApplication
{
	@Override
	public void onCreate()
	{
		CDLTestSupport.freshInstall();
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 512L * 1024 * 1024;
		memory.totalMem = 2048L * 1024 * 1024;
		shadowOf((ActivityManager)getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		super.onCreate();
	}
}
