package jp.obreto.mini4wd.condele.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * 汎用アラートダイアログを表すクラスです。
 * Label 1 goes on the positive button with listener 1, label 2 on the negative button with
 * listener 2; a null label means no such button, a null listener just closes the dialog. The texts
 * are kept in the arguments; the listeners only in fields, so after a recreation the buttons only
 * close the dialog.
 */
public class CDLDialogFragment extends DialogFragment {

    public DialogInterface.OnClickListener listener1 = null;
    public DialogInterface.OnClickListener listener2 = null;

    /**
     * Creates the dialog. The title may be null.
     */
    public static CDLDialogFragment newInstance(String title, String message, String button1, String button2,
                                                DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2) {
        CDLDialogFragment frag = new CDLDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("button1", button1);
        args.putString("button2", button2);
        frag.setArguments(args);
        frag.listener1 = listener1;
        frag.listener2 = listener2;
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String title = args.getString("title");
        String button1 = args.getString("button1");
        String button2 = args.getString("button2");

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        if (title != null) {
            alertDialogBuilder.setTitle(title);
        }
        alertDialogBuilder.setMessage(args.getString("message"));

        // ボタン1は左（Positive）、ボタン2は右（Negative）
        if (button1 != null) {
            alertDialogBuilder.setPositiveButton(button1, listener1);
        }
        if (button2 != null) {
            alertDialogBuilder.setNegativeButton(button2, listener2);
        }

        return alertDialogBuilder.create();
    }
}
