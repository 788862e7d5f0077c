package jp.obreto.mini4wd.condele.model.post;

import jp.obreto.mini4wd.condele.model.machine.CDLMachine;
import jp.obreto.mini4wd.condele.model.part.CDLPart;

/**
 * Shared holder for a machine and a before and an after part.
 */
public class CDLPostMachineManager {

	private static CDLPostMachineManager m_manager = new CDLPostMachineManager();
	
	private CDLMachine m_machine = null;
	
	private CDLPart m_beforePart = null;
	private CDLPart m_afterPart = null;
	
	public CDLPostMachineManager() {
		m_machine  = null;
		m_beforePart = null;
		m_afterPart = null;
	}
	
	public static CDLPostMachineManager sharedManager() {
		return m_manager;
	}
	
	/**
	 * @return the machine
	 */
	public CDLMachine getMachine() {
		return m_machine;
	}

	/**
	 * @return the beforePart
	 */
	public CDLPart getBeforePart() {
		return m_beforePart;
	}

	/**
	 * @return the afterPart
	 */
	public CDLPart getAfterPart() {
		return m_afterPart;
	}

	/**
	 * @param machine the machine to set (clears before/after parts)
	 */
	public void setMachine(CDLMachine machine) {
		// Setting a machine clears both parts, so set the parts after the machine or they are
		// lost.
		m_machine = machine;
		m_beforePart = null;
		m_afterPart = null;
	}
	
	/**
	 * @param beforePart the beforePart to set
	 */
	public void setBeforePart(CDLPart beforePart) {
		m_beforePart = beforePart;
	}
	
	/**
	 * @param afterPart the afterPart to set
	 */
	public void setAfterPart(CDLPart afterPart) {
		m_afterPart = afterPart;
	}

	
}
