package Telbetix.smec_s.net;

/**
 * Campo a lunghezza fissa della parte dati (JACD2) di un NetBaseObject: nome, tipo, lunghezza,
 * decimali e valore.
 */
public class NetDataField {
	public static final int STRING = 1;
	public static final int INTEGER = 2;
	public static final int FLOAT = 3;
	public static final int BOOLEAN = 4;
	public static final int DATETIME = 5;
	public static final int DATE = 6;

	private String iName;
	private int iType;
	private int iLength;
	private int iDecimals;
	private Object iValue = null;

	public NetDataField(String aName, int aType, int aLength, int aDecimals) {
		iName = aName;
		iType = aType;
		iLength = aLength;
		iDecimals = aDecimals;
	}

	public String getName() {
		return iName;
	}

	public int getType() {
		return iType;
	}

	public int getLength() {
		return iLength;
	}

	public int getDecimals() {
		return iDecimals;
	}

	public Object getValue() {
		return iValue;
	}

	/**
	 * Imposta il valore. Un valore della classe del tipo del campo (o null) e' tenuto com'e'; un
	 * testo (come letto dalla stringa a lunghezza fissa) o un numero sono convertiti nel tipo del
	 * campo. Un formato non valido e' segnalato con NetDataFieldException.
	 */
	public void setValue(Object aValue) throws NetDataFieldException {
		// A null clears the value without conversion, so a null never throws.
		iValue = aValue == null ? null : convert(aValue);
	}

	private Object convert(Object aValue) throws NetDataFieldException {
		try {
			switch (iType) {
				case STRING:
					return aValue instanceof String ? aValue : String.valueOf(aValue);
				case INTEGER:
					if (aValue instanceof Integer) return aValue;
					if (aValue instanceof Number) return Integer.valueOf(((Number) aValue).intValue());
					if (aValue instanceof String) {
						String vText = ((String) aValue).trim();
						// Blank text (only spaces) gives 0, not an error. Bad digits raise
						// NumberFormatException, which ends as WRONG_VALUE_TYPE.
						return Integer.valueOf(vText.length() == 0 ? 0 : Integer.parseInt(vText));
					}
					break;
				case FLOAT:
					if (aValue instanceof Double) return aValue;
					if (aValue instanceof Number) return Double.valueOf(((Number) aValue).doubleValue());
					if (aValue instanceof String) {
						String vText = ((String) aValue).trim();
						if (vText.length() == 0) return Double.valueOf(0);
						// senza punto decimale le ultime iDecimals cifre sono i decimali
						if (vText.indexOf('.') < 0) return Double.valueOf(Long.parseLong(vText) / Math.pow(10, iDecimals));
						return Double.valueOf(vText);
					}
					break;
				case BOOLEAN:
					if (aValue instanceof Boolean) return aValue;
					if (aValue instanceof String) {
						String vText = ((String) aValue).trim();
						if (vText.equals("1") || vText.equalsIgnoreCase("true")) return Boolean.TRUE;
						// Any other text, or a value that is neither Boolean nor String, falls
						// through to WRONG_VALUE_TYPE.
						if (vText.length() == 0 || vText.equals("0") || vText.equalsIgnoreCase("false")) return Boolean.FALSE;
					}
					break;
				case DATETIME:
					if (aValue instanceof NetTimeStamp) return aValue;
					if (aValue instanceof String) {
						String vText = ((String) aValue).trim();
						// Only exactly 14 characters are parsed. MM minus 1 gives the 0-based
						// Calendar month, and other lengths fall through to WRONG_VALUE_TYPE.
						if (vText.length() == 14)
							return new NetTimeStamp(Integer.parseInt(vText.substring(0, 4)), Integer.parseInt(vText.substring(4, 6)) - 1,
									Integer.parseInt(vText.substring(6, 8)), Integer.parseInt(vText.substring(8, 10)),
									Integer.parseInt(vText.substring(10, 12)), Integer.parseInt(vText.substring(12, 14)));
					}
					break;
				case DATE:
					if (aValue instanceof NetDateStamp) return aValue;
					if (aValue instanceof String) {
						String vText = ((String) aValue).trim();
						// Only exactly 8 characters (yyyyMMdd) are parsed, with the month made
						// 0-based.
						if (vText.length() == 8)
							return new NetDateStamp(Integer.parseInt(vText.substring(0, 4)), Integer.parseInt(vText.substring(4, 6)) - 1,
									Integer.parseInt(vText.substring(6, 8)));
					}
					break;
				default:
					// The catch below takes only NumberFormatException, so this exception reaches
					// the caller unchanged.
					throw new NetDataFieldException(iName, NetDataFieldException.UNKNOWN_FIELD_TYPE);
			}
		} catch (NumberFormatException exc) {
			// formato non valido: segnalato sotto
		}
		// Reached after any break above or after a NumberFormatException.
		throw new NetDataFieldException(iName, NetDataFieldException.WRONG_VALUE_TYPE);
	}

	/** Valore come testo, vuoto se non impostato. */
	public String toString() {
		return iValue == null ? "" : iValue.toString();
	}

	/** Valore come testo a lunghezza fissa del campo (numeri allineati a destra con zeri). */
	public String toSizedString() {
		switch (iType) {
			case INTEGER:
				// An unset INTEGER is written as zeros. setValue keeps iValue an Integer, so the
				// cast holds.
				return NetUtil.toSizedString(iValue == null ? 0 : ((Integer) iValue).intValue(), iLength);
			case FLOAT:
				return NetUtil.toSizedString((Double) iValue, iLength, iDecimals);
			default:
				// Other types use toString(), left-aligned and padded with spaces or cut to
				// iLength.
				return NetUtil.toSizedString(toString(), iLength);
		}
	}
}
