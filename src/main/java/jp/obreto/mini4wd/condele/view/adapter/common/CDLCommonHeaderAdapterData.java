package jp.obreto.mini4wd.condele.view.adapter.common;

public class CDLCommonHeaderAdapterData implements CDLAdapterData{
	/**
	 * Image resource passed to the header layout.
	 */
	public int resId = 0;
}
