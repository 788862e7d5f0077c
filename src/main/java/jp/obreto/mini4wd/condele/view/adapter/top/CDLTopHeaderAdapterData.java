/*
 * Entry type that can sit in an adapter's CDLAdapterData list and carries a title string for a
 * header row.
 */
package jp.obreto.mini4wd.condele.view.adapter.top;

import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;

//////////////////////////////////////////
//  	TopViewヘッダ部
//////////////////////////////////////////
public class CDLTopHeaderAdapterData implements CDLAdapterData {
    public String title;
}
