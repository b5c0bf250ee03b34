package Telbetix.smec_s.utility;

/**
 * Funzioni di utilita' sugli array.
 */
public class ArrayUtility {

	/** Nuovo array con gli elementi di aFirst seguiti da quelli di aSecond (null vale vuoto) */
	public static byte[] concat(byte[] aFirst, byte[] aSecond) {
		int vLen1 = aFirst == null ? 0 : aFirst.length;
		int vLen2 = aSecond == null ? 0 : aSecond.length;
		// Always a new array, even when both inputs are null; the inputs are never modified.
		byte[] vResult = new byte[vLen1 + vLen2];
		if (vLen1 > 0) {
			System.arraycopy(aFirst, 0, vResult, 0, vLen1);
		}
		if (vLen2 > 0) {
			System.arraycopy(aSecond, 0, vResult, vLen1, vLen2);
		}
		return vResult;
	}
}
