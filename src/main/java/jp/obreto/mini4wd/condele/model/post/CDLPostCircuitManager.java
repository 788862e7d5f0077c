/*
 * Holds one circuit in a single shared instance, so whatever setCircuit stores is what getCircuit
 * returns to any later caller.
 */
package jp.obreto.mini4wd.condele.model.post;

import jp.obreto.mini4wd.condele.model.circuit.CDLCircuit;

public class CDLPostCircuitManager {
	
	private static CDLPostCircuitManager m_manager = new CDLPostCircuitManager();
	
	private CDLCircuit m_circuit = null;
	
	/**
	 * The constructor is public, so `new` gives a separate holder with its own empty slot,
	 * unrelated to the one sharedManager returns.
	 */
	public CDLPostCircuitManager() {
		m_circuit = null;
	}
	
	/**
	 * インスタンス取得
	 * @return
	 */
	public static CDLPostCircuitManager sharedManager() {
		return m_manager;
	}
	
	/**
	 *Circuit 設定
	 */
	public void setCircuit(CDLCircuit circuit) {
		m_circuit = circuit;
	}
	
	/**
	 * Circuit 取得
	 */
	public CDLCircuit getCircuit() {
		return m_circuit;
	}
	
}
