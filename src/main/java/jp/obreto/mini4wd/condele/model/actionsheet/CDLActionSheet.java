/*
 * Shows a list dialog of items the caller supplies and posts each tap, with the item index and the
 * fragment tag, to CDLActionSheetObserverCenter instead of calling back, so observers tell sheets
 * apart by tag. The items survive fragment recreation through the saved-instance bundle.
 */
package jp.obreto.mini4wd.condele.model.actionsheet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import jp.obreto.mini4wd.condele.model.observer.CDLActionSheetObserverCenter;

public class CDLActionSheet {

	/**
	 * ActionSheetを実装
	 * ActionSheetのタップイベントはCDLActionSheetObserverCenterへ通知される
	 * @param activity
	 * @param items
	 * @param tag
	 */
	public static void show(FragmentActivity activity, CharSequence[] items, String tag) {
		// Defaults to cancelable; dismissing the sheet that way posts no notification.
		CDLActionSheet.show(
				activity,
				items,
				tag,
				true
		);
	}

	public static void show(FragmentActivity activity, CharSequence[] items, String tag, boolean cancelable) {
		CDLActionSheetDialogFragment actionSheet = new CDLActionSheetDialogFragment();
		actionSheet.items = items;
		actionSheet.setCancelable(cancelable);
		actionSheet.show(activity.getSupportFragmentManager(), tag);
	}

	public static class CDLActionSheetDialogFragment extends DialogFragment implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

		/**
		 * Set directly rather than through fragment arguments, so onSaveInstanceState is what
		 * restores it after the fragment is recreated.
		 */
		CharSequence[] items;

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putCharSequenceArray("items", items);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			if (savedInstanceState != null) {
				items = savedInstanceState.getCharSequenceArray("items");
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setItems(items, this);
			return builder.create();
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {

			// Observers read the keys which and tag; tag is the one passed to show.
			Bundle data = new Bundle();
			data.putInt("which", which);
			data.putString("tag", getTag());

			// Dialogのタップイベントをポストする
			CDLActionSheetObserverCenter.observer().postNotify(data, getActivity());
		}

		@Override
		public void onCancel(DialogInterface dialog) {
		}
	}
}
