package jp.obreto.mini4wd.condele.view.adapter.common;

public class CDLTypeAdapterData implements CDLAdapterData{
	/**
	 * CDLCircuitCoolListAdapter uses ln as an index into its racer list.
	 */
	public int ln = 0;
	public int type = 0;
	public Object object = null;
}
