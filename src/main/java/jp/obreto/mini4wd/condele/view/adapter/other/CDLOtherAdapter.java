/*
 * Feeds the settings-style other screen. Each row is a CDLTypeAdapterData whose type, 0 to 6,
 * picks a builder that inflates or reuses one of five layouts, and the terms, help and
 * change-device rows share common_cell. The push cell's switch starts from the signed-in racer's
 * push flag in CDLAccountManager. Switch changes and taps on the two credit cells come back
 * through the three layout listener interfaces and are forwarded to one CDLOtherAdapterListener,
 * or dropped when none is set.
 */
package jp.obreto.mini4wd.condele.view.adapter.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.account.CDLAccountManager;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLTypeAdapterData;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonCellLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLOtherCreditLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLOtherCreditTamiyaLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLOtherHeaderLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLOtherPushCellLayout;

/**
 * その他のアダプター
 */
public class CDLOtherAdapter  extends ArrayAdapter<CDLAdapterData> implements
  CDLOtherCreditLayout.CDLOtherCreditLayoutListener,
  CDLOtherCreditTamiyaLayout.CDLOtherCreditTamiyaLayoutListener,
  CDLOtherPushCellLayout.CDLOtherPushCellLayoutListener{

    // セルタイプのリスト
    /*
        other_header		0  : ヘッダー部分
        other_push_cell		1  : プッシュ通知
        common_cell			2  : 利用規約・プライバシーポリシー
                            3  : ヘルプ
                            4  : 機種変
        other_credit_tamiya	5  : クレジット・非公式の表記など
        other_credit		6  : クレジット
     */

    public static final int CDL_TYPE_OTHER_HEADER = 0;
    public static final int CDL_TYPE_OTHER_PUSH = 1;
    public static final int CDL_TYPE_OTHER_NOTE = 2;
    public static final int CDL_TYPE_OTHER_HELP = 3;
    public static final int CDL_TYPE_OTHER_CHANGE_MOBILE = 4;
    public static final int CDL_TYPE_OTHER_CREDIT_TAMIYA = 5;
    /**
     * Seven row types map onto five view types because NOTE, HELP and CHANGE_MOBILE share one
     * layout, as getItemViewType shows.
     */
    public static final int CDL_TYPE_OTHER_CREDIT = 6;

    // リスナー
    public interface CDLOtherAdapterListener {
        public void otherAdapter_onMini4Club(ArrayAdapter adapter);
        public void otherAdapter_onNS(ArrayAdapter adapter);
        public void otherAdapter_onTAMIYA(ArrayAdapter adapter);
        public void otherAdapter_onTAMIYAMini4WD(ArrayAdapter adapter);
        /**
         * isOn is the switch's new checked state as reported by the push cell.
         */
        public void otherAdapter_changePushStatus(ArrayAdapter adapter, boolean isOn);
    }

    // レイアウトインフレーター
    private LayoutInflater layoutInflater_;

    //リスナー
    private CDLOtherAdapterListener m_listener;

    /**
     * Each item in objects must be a CDLTypeAdapterData, since every lookup casts to it.
     */
    public CDLOtherAdapter(Context context, int resourceId, List<CDLAdapterData> objects) {
        super(context, resourceId, objects);
        layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * May be left unset, because each callback checks for null and then does nothing.
     */
    public void setListener(CDLOtherAdapterListener listener) {
        m_listener = listener;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns, 0 to 4.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        CDLTypeAdapterData item = (CDLTypeAdapterData)getItem(position);
        int viewType = 0;

        // For example, a HELP row of type 3 yields view type 2, so ListView may hand it a recycled
        // terms or change-device cell, which setHelpView binds again. Unknown types fall to 0, the
        // header.
        switch (item.type) {
            case CDL_TYPE_OTHER_HEADER:
                viewType = 0;
                break;

            case CDL_TYPE_OTHER_PUSH:
                viewType = 1;
                break;

            case CDL_TYPE_OTHER_NOTE:
            case CDL_TYPE_OTHER_HELP:
            case CDL_TYPE_OTHER_CHANGE_MOBILE:
                viewType = 2;
                break;

            case CDL_TYPE_OTHER_CREDIT_TAMIYA:
                viewType = 3;
                break;

            case CDL_TYPE_OTHER_CREDIT:
                viewType = 4;
                break;
        }

        return viewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CDLTypeAdapterData item = (CDLTypeAdapterData)getItem(position);
        View retView = convertView;

        // A type with no case returns the convertView passed in unchanged, which is null for a new
        // row.
        switch (item.type) {
            case CDL_TYPE_OTHER_HEADER:
                retView = setHeaderView(convertView, position);
                break;

            case CDL_TYPE_OTHER_PUSH:
                retView = setPushView(convertView, position);
                break;

            case CDL_TYPE_OTHER_NOTE:
                retView = setNoteView(convertView, position);
                break;

            case CDL_TYPE_OTHER_HELP:
                retView = setHelpView(convertView, position);
                break;

            case CDL_TYPE_OTHER_CHANGE_MOBILE:
                retView = setChangeMobileView(convertView, position);
                break;

            case CDL_TYPE_OTHER_CREDIT_TAMIYA:
                retView = setCreditTamiyaView(convertView, position);
                break;

            case CDL_TYPE_OTHER_CREDIT:
                retView = setCreditView(convertView, position);
                break;
        }

        return retView;
    }

    //--------------------------------------------------------------------------
    //! @name セルビルダー
    //@{

    /**
     * ヘッド部のセルを返す
     */
    public View setHeaderView(View convertView, int position) {
        // ヘッダ部

        if ( convertView == null ) {
            convertView = layoutInflater_.inflate( R.layout.other_header, null );
        }

        // ListView reuses views per view type, so a convertView here was inflated from
        // other_header and the cast holds.
        CDLOtherHeaderLayout headerLayout = (CDLOtherHeaderLayout)convertView;
        headerLayout.makeView();
        // Title and version are literal strings, set after makeView on every call rather than read
        // from resources.
        headerLayout.setTitle("concours d'Elegance");
        headerLayout.setVersion("Version 2.1.1");
        return convertView;
    }

    /**
     * プッシュ通知のセルを返す
     */
    public View setPushView(View convertView, int position) {
        // プッシュ通知
        if ( convertView == null ) {
            convertView = layoutInflater_.inflate( R.layout.other_push_cell, null );
        }

        CDLOtherPushCellLayout cellLayout = (CDLOtherPushCellLayout)convertView;
        cellLayout.makeView();
        // getRacer must return a racer here. Its push flag sets the switch on each bind, so a
        // recycled cell shows the current value.
        cellLayout.setSwitch(CDLAccountManager.accountManager().getRacer().push);
        cellLayout.setListener(this);
        cellLayout.setText(getContext().getString(R.string.push_setting));

        return convertView;
    }

    /**
     * 利用規約など
     */
    public View setNoteView(View convertView, int position) {
        // 共通セル

        if ( convertView == null ) {
            convertView =  layoutInflater_.inflate( R.layout.common_cell, null );
        }

        CDLCommonCellLayout commonLayout = (CDLCommonCellLayout)convertView;
        // 共通
        commonLayout.makeView();
        // Text and both images are set on every call because this view may be a recycled help or
        // change-device cell of the same view type.
        commonLayout.setText(getContext().getString(R.string.notes_user_agreement_privacy_policy));
        commonLayout.setImageWithResId(R.drawable.common_ic_circle);
        commonLayout.setIconWithResId(R.drawable.common_arrow2);

        return convertView;
    }

    public View setHelpView(View convertView, int position) {
        // ヘルプ

        if ( convertView == null ) {
            convertView =  layoutInflater_.inflate( R.layout.common_cell, null );
        }

        CDLCommonCellLayout commonLayout = (CDLCommonCellLayout)convertView;
        // 共通
        commonLayout.makeView();
        // Only the label differs from the terms row; the circle image and the arrow icon are the
        // same.
        commonLayout.setText(getContext().getString(R.string.help));
        commonLayout.setImageWithResId(R.drawable.common_ic_circle);
        commonLayout.setIconWithResId(R.drawable.common_arrow2);

        return convertView;
    }

    public View setChangeMobileView(View convertView, int position) {
        // 機種変更

        if ( convertView == null ) {
            convertView =  layoutInflater_.inflate( R.layout.common_cell, null );
        }

        // 機種変更用
        CDLCommonCellLayout commonLayout = (CDLCommonCellLayout)convertView;
        // 共通
        commonLayout.makeView();
        // Binds all three fields again, as the other common_cell builders do, so no earlier label
        // survives reuse.
        commonLayout.setText(getContext().getString(R.string.change_mobile));
        commonLayout.setImageWithResId(R.drawable.common_ic_circle);
        commonLayout.setIconWithResId(R.drawable.common_arrow2);

        return convertView;
    }

    public View setCreditTamiyaView(View convertView, int position) {
        // クレジット（非公式、著作権型）
        if ( convertView == null ) {
            convertView =  layoutInflater_.inflate( R.layout.other_credit_tamiya, null );
        }
        CDLOtherCreditTamiyaLayout creditLayout = (CDLOtherCreditTamiyaLayout)convertView;
        // Taps in this cell come back as otherCreditTamiya_onTamiya and
        // otherCreditTamiya_onMini4WD.
        creditLayout.setListener(this);
        creditLayout.makeView();

        return convertView;
    }

    public View setCreditView(View convertView, int position) {
        if ( convertView == null ) {
            convertView =  layoutInflater_.inflate( R.layout.other_credit, null );
        }
        CDLOtherCreditLayout creditLayout = (CDLOtherCreditLayout)convertView;
        // Taps in this cell come back as otherCredit_onNS and otherCredit_onMini4.
        creditLayout.setListener(this);
        creditLayout.makeView();

        return convertView;
    }

    //@}

    //--------------------------------------------------------------------------
    //! @name CDLOtherCreditLayout.CDLOtherCreditLayoutListener
    //@{

    @Override
    public void otherCredit_onNS(View view) {
        if (m_listener!=null){
            // Forwarded with this adapter so the listener can tell which list raised it.
            m_listener.otherAdapter_onNS(this);
        }
    }

    @Override
    public void otherCredit_onMini4(View view) {
        if (m_listener!=null){
            // otherCredit_onMini4 maps to the listener's otherAdapter_onMini4Club.
            m_listener.otherAdapter_onMini4Club(this);
        }
    }

    //@}

    //--------------------------------------------------------------------------
    //! @name CDLOtherPushCellLayout.CDLOtherPushCellLayoutListener
    //@{

    @Override
    public void otherPushCell_onSwitchChange(View view, boolean isChecked) {
        if (m_listener!=null){
            // Reports the new switch state only. This adapter does not change the racer's push
            // flag itself.
            m_listener.otherAdapter_changePushStatus(this, isChecked);
        }
    }

    //@}

    //--------------------------------------------------------------------------
    //! @name CDLOtherCreditTamiyaLayout.CDLOtherCreditTamiyaLayoutListener
    //@{

    @Override
    public void otherCreditTamiya_onTamiya(View view) {
        if (m_listener!=null){
            // Forwards otherCreditTamiya_onTamiya as otherAdapter_onTAMIYA.
            m_listener.otherAdapter_onTAMIYA(this);
        }
    }

    @Override
    public void otherCreditTamiya_onMini4WD(View view) {
        if (m_listener!=null){
            // Forwards otherCreditTamiya_onMini4WD as otherAdapter_onTAMIYAMini4WD.
            m_listener.otherAdapter_onTAMIYAMini4WD(this);
        }
    }

    //@}
}
