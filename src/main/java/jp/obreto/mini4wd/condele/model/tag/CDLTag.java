/*
 * Tag model object that adds a text value to CDLObject.
 */
package jp.obreto.mini4wd.condele.model.tag;

import jp.obreto.mini4wd.condele.model.object.CDLObject;

public class CDLTag extends CDLObject{
	
	//CDLTag PROPERTY
	public String text = null;
	
}
