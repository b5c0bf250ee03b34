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

	/** Il valore deve essere della classe corrispondente al tipo del campo (o null). */
	public void setValue(Object aValue) throws NetDataFieldException {
		if (aValue != null) {
			Class<?> vExpected;
			switch (iType) {
				case STRING: vExpected = String.class; break;
				case INTEGER: vExpected = Integer.class; break;
				case FLOAT: vExpected = Double.class; break;
				case BOOLEAN: vExpected = Boolean.class; break;
				case DATETIME: vExpected = NetTimeStamp.class; break;
				case DATE: vExpected = NetDateStamp.class; break;
				default: throw new NetDataFieldException(iName, NetDataFieldException.UNKNOWN_FIELD_TYPE);
			}
			if (!vExpected.isInstance(aValue))
				throw new NetDataFieldException(iName, NetDataFieldException.WRONG_VALUE_TYPE);
		}
		iValue = aValue;
	}

	/** Valore come testo, vuoto se non impostato. */
	public String toString() {
		return iValue == null ? "" : iValue.toString();
	}

	/** Valore come testo a lunghezza fissa del campo (numeri allineati a destra con zeri). */
	public String toSizedString() {
		switch (iType) {
			case INTEGER:
				return NetUtil.toSizedString(iValue == null ? 0 : ((Integer) iValue).intValue(), iLength);
			case FLOAT:
				return NetUtil.toSizedString((Double) iValue, iLength, iDecimals);
			default:
				return NetUtil.toSizedString(toString(), iLength);
		}
	}
}
