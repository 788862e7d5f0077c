/*
 * Sets up the app process. At startup it first gives the application context to the preferences,
 * API, image-loading and layout helpers. It then fetches each account, posting, team-editing and
 * detail manager through its static accessor and keeps it in a field. Multidex support is
 * installed when the base context is attached, which the platform does before onCreate runs.
 */
package jp.obreto.mini4wd.condele;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.model.api.CDLAPI;
import jp.obreto.mini4wd.condele.model.circuit.CDLCircuitDetailManager;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;
import jp.obreto.mini4wd.condele.model.machine.CDLMachineDetailManager;
import jp.obreto.mini4wd.condele.model.part.CDLPartDetailManager;
import jp.obreto.mini4wd.condele.model.post.CDLEditTeamManager;
import jp.obreto.mini4wd.condele.model.post.CDLPostCircuitManager;
import jp.obreto.mini4wd.condele.model.post.CDLPostMachineManager;
import jp.obreto.mini4wd.condele.model.post.CDLPostPartManager;
import jp.obreto.mini4wd.condele.model.preferences.CDLPreferencesManager;
import jp.obreto.mini4wd.condele.view.image.CDLImageView;

public class CDLApplication extends MultiDexApplication
{
	/**
	 * These fields keep each manager strongly reachable from the Application object for as long as
	 * the process lives.
	 */
	private CDLAccountManager m_account = null;
	private CDLPostMachineManager m_machinePost = null;
	private CDLPostPartManager m_partPost = null;
	private CDLPostCircuitManager m_circuitPost = null;
    private CDLEditTeamManager m_teamEdit = null;
	private CDLMachineDetailManager m_machineDetail = null;
	private CDLPartDetailManager m_partDetail = null;
	private CDLCircuitDetailManager m_circuitDetail = null;

	@Override
	public void onCreate()
	{
		super.onCreate();

		// The helpers get the application context before any manager is fetched below, and no
		// activity context is handed to them.
		CDLPreferencesManager.getManager().setContext(this.getApplicationContext());
		CDLAPI.apiManager().setContext(this.getApplicationContext());
		CDLImageView.initializeImageLoader(this.getApplicationContext());
		CDLLayoutUtils.setBase(this.getApplicationContext());

		m_account = CDLAccountManager.accountManager();
		m_machinePost = CDLPostMachineManager.sharedManager();
		m_partPost = CDLPostPartManager.sharedManager();
		m_circuitPost = CDLPostCircuitManager.sharedManager();
		m_teamEdit = CDLEditTeamManager.sharedManager();

		m_machineDetail = CDLMachineDetailManager.sharedManager();
		m_partDetail = CDLPartDetailManager.sharedManager();
		m_circuitDetail = CDLCircuitDetailManager.sharedManager();
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// This must run here, before onCreate, so that classes in secondary dex files can be
		// loaded by anything onCreate touches.
		MultiDex.install(this);
	}
}
