/*
 * Builds error, maintenance and plain OK dialogs on top of CDLDialogFragment. Every error and
 * maintenance overload narrows into the five-argument showErrorAlert, which picks the thread, and
 * then into the protected four-argument one, which allows only one such alert at a time through a
 * static flag and serial number. Their cancelable argument only chooses whether to post to the UI
 * thread; the dialog itself is always non-cancelable. showOKAlert bypasses the gate.
 */
package jp.obreto.mini4wd.condele.model.alert;

import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.fragment.dialog.CDLDialogFragment;

import org.json.JSONObject;

public class CDLAlertUtils {

	/**
	 * Process-wide gate allowing one error alert at a time. It is set when an alert is shown and
	 * cleared by its OK button or when that alert is destroyed.
	 */
	protected static boolean m_bShowAlert = false;

	/**
	 * Incremented for each alert shown, so a destroy event from an older dialog cannot clear the
	 * gate held by a newer one. For example, alert 1 is closed by OK, alert 2 is shown with serial
	 * 2, then alert 1's late ON_DESTROY sees 1 != 2 and leaves the flag set.
	 */
	private static int m_nAlertSerial = 0;


	/**
	 * 接続に失敗したことをユーザに通知するアラートを表示する
	 *
	 * @param fragment
	 */
	public static void showConnectionErrorAlert(Fragment fragment) {
		CDLAlertUtils.showConnectionErrorAlert(
				fragment,
				true
		);
	}


	public static void showConnectionErrorAlert(
			Fragment fragment,
			boolean cancelable
			) {
		CDLAlertUtils.showConnectionErrorAlert(
				fragment,
				null,
				cancelable
		);
	}

	public static void showConnectionErrorAlert(
			Fragment fragment,
			DialogInterface.OnClickListener listener,
			boolean cancelable
			) {
		CDLAlertUtils.showErrorAlert(
				fragment,
				listener,
				fragment.getString(R.string.error_message_connection),
				"connection_error",
				cancelable
		);
	}


	public static void showServerErrorAlert(Fragment fragment) {
		CDLAlertUtils.showServerErrorAlert(
				fragment,
				true
		);
	}


	public static void showServerErrorAlert(
			Fragment fragment,
			boolean cancelable
			) {

		CDLAlertUtils.showServerErrorAlert(
				fragment,
				null,
				cancelable
		);
	}


	public static void showServerErrorAlert(
			Fragment fragment,
			DialogInterface.OnClickListener listener,
			boolean cancelable
			) {
		CDLAlertUtils.showErrorAlert(
				fragment,
				listener,
				fragment.getString(R.string.error_message_server),
				"server_error",
				cancelable
		);
	}


	public static void showMaintenanceAlert(Fragment fragment, JSONObject object) {
		CDLAlertUtils.showMaintenanceAlert(
				fragment,
				object,
				true
		);
	}


	public static void showMaintenanceAlertWithMessage(Fragment fragment, String maintenance_message) {
		CDLAlertUtils.showMaintenanceAlertWithMessage(
				fragment,
				maintenance_message,
				true
		);
	}


	public static void showMaintenanceAlert(
			Fragment fragment,
			JSONObject object,
			boolean cancelable
			) {
		CDLAlertUtils.showMaintenanceAlert(
				fragment,
				object,
				null,
				cancelable
		);
	}


	public static void showMaintenanceAlertWithMessage(
			Fragment fragment,
			String maintenance_message,
			boolean cancelable
			) {
		CDLAlertUtils.showMaintenanceAlertWithMessage(
				fragment,
				maintenance_message,
				null,
				cancelable
		);
	}


	public static void showMaintenanceAlert(
			Fragment fragment,
			JSONObject object,
			DialogInterface.OnClickListener listener,
			boolean cancelable
			) {

		String message = null;
		if (object != null) {
			// Japanese builds use message when it is non-null; otherwise, including a Japanese
			// build whose message is null, messageen is tried, and with neither the resource text
			// is shown.
			if (fragment.getString(R.string.language).equals("jp") && !object.isNull("message")) {
				try {
					message = object.getString("message");
				} catch (Exception e) {}
			} else if (!object.isNull("messageen")) {
				try {
					message = object.getString("messageen");
				} catch (Exception e) {}
			}
		}

		if (message == null) {
			CDLAlertUtils.showErrorAlert(
					fragment,
					listener,
					fragment.getString(R.string.maintenance_message),
					"maintenance_error",
					cancelable
			);
		} else {
			CDLAlertUtils.showErrorAlert(
					fragment,
					listener,
					message,
					"maintenance_error",
					cancelable
			);
		}
	}

	public static void showMaintenanceAlertWithMessage(
			Fragment fragment,
			String maintenance_message,
			DialogInterface.OnClickListener listener,
			boolean cancelable
			) {
		CDLAlertUtils.showErrorAlert(
				fragment,
				listener,
				maintenance_message,
				"maintenance_error",
				cancelable
		);
	}

	public static void showErrorAlert(
			final Fragment fragment,
			final DialogInterface.OnClickListener listener,
			final String strMessage,
			final String tag,
			boolean cancelable
			) {

		// A null fragment, or a fragment with no activity when cancelable is true, drops the alert
		// without any signal.
		if (fragment == null) {
			return;
		}

		// false ならそのまま表示し、true ならUIスレッドで表示する
		if (!cancelable) {
			CDLAlertUtils.showErrorAlert(
					fragment,
					listener,
					strMessage,
					tag
			);
		} else {
			if (fragment.getActivity() == null) {
				return;
			}
			fragment.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					CDLAlertUtils.showErrorAlert(
							fragment,
							listener,
							strMessage,
							tag
					);
				}
			});

		}
	}

	protected static void showErrorAlert(
			Fragment fragment,
			final DialogInterface.OnClickListener listener,
			String message,
			String tag
			) {

		// While an alert is up, later ones are dropped rather than queued, and their listener
		// never runs.
		if (m_bShowAlert) {
			return;
		}
		m_bShowAlert = true;
		final int serial = ++m_nAlertSerial;

		DialogFragment dialog = CDLDialogFragment.newInstance(
				fragment.getString(R.string.error),
				message,
				"OK",
				null,

				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clears the gate before the caller's listener runs, so that listener may
						// show another alert.
						m_bShowAlert = false;
						if (listener != null) {
							listener.onClick(dialog, which);
						}
					}
				},

				null
		);
		dialog.getLifecycle().addObserver(new LifecycleEventObserver() {
			@Override
			public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
				if (event == Lifecycle.Event.ON_DESTROY && serial == m_nAlertSerial) {
					m_bShowAlert = false;
				}
			}
		});
		// Not cancelable, because OK is the only user path that clears m_bShowAlert.
		dialog.setCancelable(false);
		FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
		transaction.add(dialog, tag);
		// Commits even after the host's state has been saved, rather than throwing.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Ignores the one-alert gate and passes no click listener, so it neither waits for the flag
	 * nor clears it.
	 */
	public static void showOKAlert(Fragment fragment, String title, String message, String tag) {
		DialogFragment dialog = CDLDialogFragment.newInstance(
				title,
				message,
				"OK",
				null,
				null,
				null
		);
		dialog.setCancelable(false);
		FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
		transaction.add(dialog, tag);
		transaction.commitAllowingStateLoss();
	}
}
