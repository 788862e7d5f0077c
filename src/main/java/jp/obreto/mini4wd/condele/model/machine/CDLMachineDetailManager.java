/*
 * Keeps one shared registry, reached through sharedManager, that maps machine identities to the
 * latest pushed CDLMachine and a count of pushes not yet matched by pops; an entry is dropped once
 * pops bring its count below 1.
 */
package jp.obreto.mini4wd.condele.model.machine;

import java.util.HashMap;

/**
 * マシン情報を識別子ごとに参照カウント付きで保持します。
 *
 */
public class CDLMachineDetailManager {
	private static CDLMachineDetailManager m_manager = new CDLMachineDetailManager();

	// 識別子ごとのマシンと参照カウント
	private HashMap<Integer, CDLMachineDetail> m_machines = new HashMap<Integer, CDLMachineDetail>();

	public static CDLMachineDetailManager sharedManager() {
		return CDLMachineDetailManager.m_manager;
	}

	public CDLMachine getMachine(int identity) {
		Integer intr = new Integer(identity);
		CDLMachineDetail amd = this.m_machines.get(intr);
		// The placeholder is never stored, so each lookup of an unknown identity returns a new
		// empty machine.
		if(amd == null) {
			// いない場合は識別子だけを設定した空のマシンを返す
			CDLMachine am = new CDLMachine();
			am.identity = identity;
			return am;
		}
		return amd.machine;
	}

	public void pushMachine(CDLMachine machine) {
		Integer intr = new Integer(machine.identity);
		CDLMachineDetail amd = this.m_machines.get(intr);
		if(amd == null) {
			amd = new CDLMachineDetail();
			amd.machine = machine;
			amd.count++;
			this.m_machines.put(intr, amd);
		} else {
			// Pushing again replaces the stored machine. Example: push, push, pop leaves count 1
			// and the entry kept; a second pop removes it.
			amd.machine = machine;
			amd.count++;
		}
	}

	public void popMachine(int identity) {
		Integer intr = new Integer(identity);
		CDLMachineDetail amd = this.m_machines.get(intr);
		// Popping an identity that is not held does nothing.
		if(amd != null) {
			amd.count--;
			if(amd.count < 1) {
				this.m_machines.remove(intr);
			}
		}
	}

	private class CDLMachineDetail {
		public CDLMachine machine = null;
		public int count = 0;
	}

}
