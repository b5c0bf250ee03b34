package Telbetix.djava.cfwebexec;

import java.util.Vector;

/**
 * Risposte di una domanda configurata: per ogni riga forzatura, codice e configurazione come input.
 */
public class CfWebExecVariable {
	private Vector<String[]> iRisposte = new Vector<String[]>();

	public Vector<String[]> getRisposte() {
		// This is the live list. Each row needs at least three values: forzatura, codice,
		// configurazione.
		return iRisposte;
	}

	public String getForzatura(int aIndex) {
		return iRisposte.elementAt(aIndex)[0];
	}

	public String getRispCodice(int aIndex) {
		return iRisposte.elementAt(aIndex)[1];
	}

	public String getCfgAsInput(int aIndex) {
		return iRisposte.elementAt(aIndex)[2];
	}
}
