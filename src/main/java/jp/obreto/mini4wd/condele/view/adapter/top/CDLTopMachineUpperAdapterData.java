/*
 * Adapter entry that carries a list of machines. The constructor creates an empty list, so
 * machines starts non-null until it is reassigned.
 */
package jp.obreto.mini4wd.condele.view.adapter.top;

import java.util.ArrayList;

import jp.obreto.mini4wd.condele.model.machine.CDLMachine;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;

////////////////////////////////////////////
//  	TopView新着マシン用
////////////////////////////////////////////
public class CDLTopMachineUpperAdapterData extends Object implements CDLAdapterData {
    public ArrayList<CDLMachine> machines;

    public CDLTopMachineUpperAdapterData() {
        machines = new ArrayList<CDLMachine>();
    }
}
