/*
 * Groups a titled list of items under a type string and a typeId. The list starts as an empty
 * ArrayList.
 */
package jp.obreto.mini4wd.condele.model.pickup;

import java.util.ArrayList;

import jp.obreto.mini4wd.condele.model.item.CDLItem;
import jp.obreto.mini4wd.condele.model.object.CDLObject;

public class CDLPickup extends CDLObject {

	public String title = "";
	
	public String type = "";
	public int typeId = 0;
	
	public ArrayList<CDLItem> pickups = new ArrayList<CDLItem>();

}
