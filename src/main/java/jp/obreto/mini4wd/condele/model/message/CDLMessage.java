/*
 * Holds one message as plain public fields: its text, which starts empty, its registration, read
 * and modify times, and the sending and target racers.
 */
package jp.obreto.mini4wd.condele.model.message;

import java.util.Date;

import jp.obreto.mini4wd.condele.model.object.CDLObject;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;

public class CDLMessage extends CDLObject {
	public String text = "";
	public Date dateRegist;
	public Date dateRead;
	public Date dateModify;
	public CDLRacer racer = null;
	public CDLRacer racerTarget = null;
}
