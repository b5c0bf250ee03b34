package Telbetix.smeui.uimainmodule.session;

import java.util.Comparator;

/**
 * Sorts the slowest functions first and non-null before null. Equal or both-null pairs return -1
 * and are never 0, so they violate the Comparator contract, and Java's TimSort can throw
 * IllegalArgumentException.
 */
public class SlowestFunComparator implements Comparator {

	@Override
	public int compare(Object o1, Object o2) {
		// se minore di o -> return 1
		// se maggiore o uguale a o -> return -1
		if ((o1 != null) && (o2 != null)) {
			// se il tempo di esecuzione della funzione corrente e' maggiore
			// rispetto alla funzione da inserire allora quest'ultima e'
			// da inserire prima
			if (((FunExecInfo) o1).getExecTime() > ((FunExecInfo) o2).getExecTime()) {
				return -1;
			}

			// se il tempo di esecuzione della funzione corrente e' minore
			if (((FunExecInfo) o1).getExecTime() < ((FunExecInfo) o2).getExecTime()) {
				return 1;
			}
			// la funzione da inserire va inserita in coda ai tempi di
			// esecuzione uguali
			else {
				return -1;
			}
		} else if (o1 != null) {
			return -1;
		} else if (o2 != null) {
			return 1;
		}
		return -1;
	}

}
