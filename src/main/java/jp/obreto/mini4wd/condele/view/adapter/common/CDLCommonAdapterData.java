package jp.obreto.mini4wd.condele.view.adapter.common;

import java.util.ArrayList;

/**
 * Generic row holding a list of values and one attached object.
 */
public class CDLCommonAdapterData implements CDLAdapterData{
	public ArrayList<Object> datas = new ArrayList<Object>();
	public Object object = null;
}
