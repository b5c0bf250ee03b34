package Telbetix.djava.utility;

/**
 * Colonne di un campo di una riga a lunghezza fissa: posizione iniziale a e lunghezza b.
 */
class StrLimit {
		int a = 0;
		int b = 1;

		/** Campo di un solo carattere in posizione aStart. */
		StrLimit(int aStart) {
			this(aStart, 1);
		}

		StrLimit(int aStart, int aLength) {
			a = aStart;
			b = aLength;
		}
	}
