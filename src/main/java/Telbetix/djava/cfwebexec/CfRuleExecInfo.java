package Telbetix.djava.cfwebexec;

import java.util.Vector;

/**
 * Informazioni sull'esecuzione di una regola: righe con operazione, livello, messaggio e tipo.
 */
public class CfRuleExecInfo {
	private Vector<Object[]> iInfo = new Vector<Object[]>();

	public void addExecInfo(String aOperazione, int aLivello, String aMessaggio, int aTipo) {
		// The numbers are boxed so each row fits one Object array; getInfoAt returns the values in
		// this order.
		iInfo.addElement(new Object[] { aOperazione, Integer.valueOf(aLivello), aMessaggio, Integer.valueOf(aTipo) });
	}

	/** Numero di righe registrate. */
	public int getInfoCount() {
		return iInfo.size();
	}

	/** Riga aIndex: operazione (String), livello (Integer), messaggio (String), tipo (Integer). */
	public Object[] getInfoAt(int aIndex) {
		return iInfo.elementAt(aIndex);
	}
}
