/*
 * Shows a report dialog that asks for a reason of at most 200 characters and passes the typed text
 * to a ReportListener when the button labelled OK is tapped. The listener is kept in a field, and
 * also registered as the target fragment when it is a Fragment, so that onCreateDialog can recover
 * it after the dialog is recreated.
 */
package jp.obreto.mini4wd.condele.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.report.ReportListener;

/**
 * レポートダイアログを表すクラスです。
 *
 */
public class CDLReportDialogFragment extends DialogFragment{

    /**
     * When this is still null at click time, the typed text is dropped and nothing is sent.
     */
    public ReportListener reportListener = null;

    /**
     * Only a listener that is a Fragment can be recovered after recreation, because only a
     * Fragment is stored as the target.
     */
    public static CDLReportDialogFragment newInstance(ReportListener reportListener) {
        CDLReportDialogFragment frag = new CDLReportDialogFragment();
        frag.reportListener = reportListener;
        // The fragment manager restores the target, so the listener survives recreation.
        if (reportListener instanceof Fragment) {
            frag.setTargetFragment((Fragment) reportListener, 0);
        }
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // After recreation the listener is not restored, so take it back from the target fragment.
        if (reportListener == null && getTargetFragment() instanceof ReportListener) {
            reportListener = (ReportListener) getTargetFragment();
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The message and the length filter both use 200, so changing the limit means changing
        // both. Inflating with a null parent is fine because the dialog supplies the container.
        final View reportView = inflater.inflate(R.layout.cdl_report_alert, null);

        ((TextView) reportView.findViewById(R.id.cdl_report_alert_message)).setText(new StringBuilder()
                .append(getString(R.string.please_input_a_report_reason1)).append(200)
                .append(getString(R.string.please_input_a_report_reason2)).toString());
        ((EditText) reportView.findViewById(R.id.cdl_report_alert_text)).setHint(getString(R.string.required));
        ((EditText) reportView.findViewById(R.id.cdl_report_alert_text)).setFilters(new InputFilter[] { new InputFilter.LengthFilter(200) });

        AlertDialog.Builder  alertDialogBuilder = new  AlertDialog.Builder(getActivity());
        // アラートダイアログのタイトルを設定します
        alertDialogBuilder.setTitle(getString(R.string.report));

        //アラートダイアログのビューを追加します
        alertDialogBuilder.setView(reportView);


        //アラートダイアログのボタンを設定します（OKでレポートを送信します）
        alertDialogBuilder.setPositiveButton("Cancel", null);
        alertDialogBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The text is read when the button is tapped, not when the dialog is built. It can
                // be empty, since the "required" hint does not enforce input.
                String text = ((EditText) reportView.findViewById(R.id.cdl_report_alert_text)).getText().toString();
                if (reportListener != null) {
                    reportListener.sendReport(text);
                }
            }
        });


        AlertDialog alertDialog = alertDialogBuilder.create();

        return alertDialog;
    }

}
