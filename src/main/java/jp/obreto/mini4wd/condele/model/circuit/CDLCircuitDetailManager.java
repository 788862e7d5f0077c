/*
 * Keeps one shared, reference-counted table of circuits by id, so several holders of the same
 * circuit see one object. Each pushCircuit stores the given circuit and adds one to its count;
 * each popCircuit subtracts one and drops the entry once the count falls below 1.
 */
package jp.obreto.mini4wd.condele.model.circuit;

import java.util.HashMap;

/**
 * サーキット詳細マネージャクラス<br/>
 * このクラスは、CONDELEのサーキット詳細のマネージャです。
 *
 */
public class CDLCircuitDetailManager {

	private static CDLCircuitDetailManager m_manager = new CDLCircuitDetailManager();
	private HashMap<Integer, CDLCircuitDetail> m_circuits = new HashMap<Integer, CDLCircuitDetail>();

	/**
	 * シングルトンを実装するインスタンス
	 *
	 * @return インスタンス
	 */
	public static CDLCircuitDetailManager sharedManager() {
		return m_manager;
	}

	/**
	 * サーキットを取得する
	 *
	 * @param id 識別ID
	 * @return サーキット
	 */
	public CDLCircuit getCircuit(int id) {

		Integer key = new Integer(id);
		CDLCircuitDetail detail = m_circuits.get(key);

		// サーキットが存在しない場合
		if (detail == null) {
			// An unknown id gets a fresh empty circuit with only identity set; it is not stored,
			// so a later call returns another new object.
			CDLCircuit circuit = new CDLCircuit();
			circuit.identity = id;
			return circuit;
		}
		// サーキットが存在する場合
		return detail.circuit;
	}

	/**
	 * サーキットを設定する
	 *
	 * @param circuit サーキット
	 */
	public void pushCircuit(CDLCircuit circuit) {

		Integer key = new Integer(circuit.identity);
		CDLCircuitDetail detail = m_circuits.get(key);

		// サーキットが存在しない場合
		if (detail == null) {
			detail = new CDLCircuitDetail();
			detail.circuit = circuit;
			detail.count++;
			m_circuits.put(key, detail);
		}
		// サーキットが存在する場合
		else {
			// A repeated push replaces the stored circuit and still adds to the count: push twice
			// and pop once, and the entry stays with count 1.
			detail.circuit = circuit;
			detail.count++;
		}
	}

	/**
	 * サーキットを解放する
	 *
	 * @param id 識別ID
	 */
	public void popCircuit(int id) {

		Integer key = new Integer(id);
		CDLCircuitDetail detail = m_circuits.get(key);

		// サーキットが存在する場合
		if (detail != null) {
			detail.count--;

			// カウントが０以下の場合
			if (detail.count < 1) {
				m_circuits.remove(key);
			}
		}
	}

	/**
	 * サーキット詳細クラス
	 */
	private class CDLCircuitDetail {

		public int count = 0;
		public CDLCircuit circuit = null;
	}
}
