/*
 * Plain data holder pairing a machine with its entry flag, a status code and a registration date,
 * with no behaviour of its own.
 */
package jp.obreto.mini4wd.condele.model.event;

import java.util.Date;

import jp.obreto.mini4wd.condele.model.machine.CDLMachine;
import jp.obreto.mini4wd.condele.model.object.CDLObject;

public class CDLEventMachine extends CDLObject {
	
	/** エントリーしてるか */
	public boolean entry = false;
	
	/** 状態 */
	public int status = 0;
	
	/** 登録日 */
	public Date dateRegist = null;
	
	/** マシン */
	public CDLMachine machine = null;
	
}
