package Telbetix.djava.cfwebexec;

import java.util.Vector;

/**
 * Storia dell'esecuzione delle regole: le informazioni di ogni regola eseguita, in ordine.
 */
public class RuleExecInfoVector extends Vector<CfRuleExecInfo> {

	public RuleExecInfoVector(int aInitialCapacity, int aCapacityIncrement) {
		// When the vector is full it grows by aCapacityIncrement; a value of zero or less doubles
		// the capacity instead.
		super(aInitialCapacity, aCapacityIncrement);
	}

	public CfRuleExecInfo getInfoAt(int aIndex) {
		return elementAt(aIndex);
	}
}
