package Telbetix.djava.utility;

/**
 * Colonne di un campo di una riga a lunghezza fissa: posizione iniziale iStart e lunghezza iLength.
 */
class StrLimit {
		int iStart = 0;
		/**
		 * The defaults describe a one-character field at column 0.
		 */
		int iLength = 1;

		/** Campo di un solo carattere in posizione aStart. */
		StrLimit(int aStart) {
			this(aStart, 1);
		}

		StrLimit(int aStart, int aLength) {
			iStart = aStart;
			iLength = aLength;
		}
	}
