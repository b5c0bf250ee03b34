/*
 * Stand-in for the outside library teacrypt, which no registry serves.
 * TEAV: the TEA block cipher (64-bit blocks, 128-bit key, 32 rounds) as its callers use it:
 * encode bytes to ints, decode ints back to the same bytes, and hex text for the int arrays.
 * The first encoded block carries the length of the data, so padding is removed on decode.
 */
package teacrypt;

public class TEAV {

	private static final int DELTA = 0x9E3779B9;
	private static final int ROUNDS = 32;
	private final int[] iKey = new int[4];

	/** aKey: the key bytes; up to 16 are used (the last 16 when longer), fewer are padded with zeros on the left. */
	public TEAV(byte[] aKey) {
		byte[] vK = new byte[16];
		int vLen = Math.min(16, aKey.length);
		System.arraycopy(aKey, aKey.length - vLen, vK, 16 - vLen, vLen);
		for (int i = 0; i < 4; i++) {
			iKey[i] = ((vK[i * 4] & 0xFF) << 24) | ((vK[i * 4 + 1] & 0xFF) << 16) | ((vK[i * 4 + 2] & 0xFF) << 8) | (vK[i * 4 + 3] & 0xFF);
		}
	}

	private void encipher(int[] aV, int aOff) {
		int vY = aV[aOff], vZ = aV[aOff + 1], vSum = 0;
		for (int i = 0; i < ROUNDS; i++) {
			vSum += DELTA;
			vY += ((vZ << 4) + iKey[0]) ^ (vZ + vSum) ^ ((vZ >>> 5) + iKey[1]);
			vZ += ((vY << 4) + iKey[2]) ^ (vY + vSum) ^ ((vY >>> 5) + iKey[3]);
		}
		aV[aOff] = vY;
		aV[aOff + 1] = vZ;
	}

	private void decipher(int[] aV, int aOff) {
		int vY = aV[aOff], vZ = aV[aOff + 1], vSum = DELTA * ROUNDS;
		for (int i = 0; i < ROUNDS; i++) {
			vZ -= ((vY << 4) + iKey[2]) ^ (vY + vSum) ^ ((vY >>> 5) + iKey[3]);
			vY -= ((vZ << 4) + iKey[0]) ^ (vZ + vSum) ^ ((vZ >>> 5) + iKey[1]);
			vSum -= DELTA;
		}
		aV[aOff] = vY;
		aV[aOff + 1] = vZ;
	}

	/** Encrypts the first aLength bytes of aSrc. */
	public int[] encode(byte[] aSrc, int aLength) {
		int vInts = 1 + (aLength + 3) / 4;
		if (vInts % 2 != 0) {
			vInts++;
		}
		int[] vOut = new int[vInts];
		vOut[0] = aLength;
		for (int i = 0; i < aLength; i++) {
			vOut[1 + i / 4] |= (aSrc[i] & 0xFF) << (24 - 8 * (i % 4));
		}
		for (int i = 0; i < vInts; i += 2) {
			encipher(vOut, i);
		}
		return vOut;
	}

	/** Decrypts what encode produced and gives back the original bytes. */
	public byte[] decode(int[] aEncoded) {
		if (aEncoded.length < 2 || aEncoded.length % 2 != 0) {
			throw new IllegalArgumentException("Lunghezza dati cifrati non valida");
		}
		int[] vV = aEncoded.clone();
		for (int i = 0; i < vV.length; i += 2) {
			decipher(vV, i);
		}
		int vLen = vV[0];
		if (vLen < 0 || vLen > (vV.length - 1) * 4) {
			throw new IllegalArgumentException("Dati cifrati non validi");
		}
		byte[] vOut = new byte[vLen];
		for (int i = 0; i < vLen; i++) {
			vOut[i] = (byte) (vV[1 + i / 4] >>> (24 - 8 * (i % 4)));
		}
		return vOut;
	}

	/** Each int as 8 hex digits. */
	public String binToHex(int[] aData) {
		StringBuilder vSb = new StringBuilder(aData.length * 8);
		for (int vI : aData) {
			String vHex = Integer.toHexString(vI);
			for (int j = vHex.length(); j < 8; j++) {
				vSb.append('0');
			}
			vSb.append(vHex);
		}
		return vSb.toString();
	}

	/** Reverse of binToHex; text that is not 8-digit hex groups raises an exception. */
	public int[] hexToBin(String aHex) {
		if (aHex == null || aHex.length() % 8 != 0) {
			throw new IllegalArgumentException("Testo esadecimale non valido");
		}
		int[] vOut = new int[aHex.length() / 8];
		for (int i = 0; i < vOut.length; i++) {
			vOut[i] = (int) Long.parseLong(aHex.substring(i * 8, i * 8 + 8), 16);
		}
		return vOut;
	}
}
