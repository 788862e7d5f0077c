package jp.obreto.mini4wd.condele.view.adapter.common;

/**
 * Zero or null fields are skipped when the row is built. The colors are resource ids.
 */
public class CDLCommonCellAdapterData implements CDLAdapterData{
	public int imageResId = 0;
	public String text = null;
	public int iconResId = 0;
	public int textColor = 0;
	public int backColor = 0;
}
