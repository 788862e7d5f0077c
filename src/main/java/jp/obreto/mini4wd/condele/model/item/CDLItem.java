/*
 * Pairs a CDLObject with an integer type drawn from the CDL_TYPE_* constants, so callers can tell
 * which kind of object is held; it starts as NONE with a null object.
 */
package jp.obreto.mini4wd.condele.model.item;

import jp.obreto.mini4wd.condele.model.object.CDLObject;

public class CDLItem {
	public final static int CDL_TYPE_NONE		= 0;
	public final static int CDL_TYPE_MACHINE	= 1;
	public final static int CDL_TYPE_PART		= 2;
	public final static int CDL_TYPE_CIRCUIT	= 3;
	public final static int CDL_TYPE_TEAM		= 4;
	public final static int CDL_TYPE_EVENT		= 5;
	public final static int CDL_TYPE_DIARY		= 6;
	
	public int type = CDL_TYPE_NONE;
	public CDLObject object = null;
}
