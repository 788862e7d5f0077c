/*
 * Base for model objects, giving each a numeric identity that defaults to 0 and a name that
 * defaults to null.
 */
package jp.obreto.mini4wd.condele.model.object;

public class CDLObject {

	public int identity = 0;

	public String name = null;
	
	public CDLObject() {
		identity = 0;
		name = null;
	}
	
}
