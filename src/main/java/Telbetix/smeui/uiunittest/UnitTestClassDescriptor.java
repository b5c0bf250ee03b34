package Telbetix.smeui.uiunittest;

/**
 * Descrizione di una classe di test: codice dell'oggetto J1/CLS_TST, descrizione, classe, modulo
 * e parametri speciali.
 */
public class UnitTestClassDescriptor {

	/**
	 * This code is the lookup key in UnitTestManager and is compared ignoring case.
	 */
	private final String iObjectCode;
	private final String iDescription;
	private final String iClassName;
	private final String iModule;
	private final String iSp;

	/**
	 * aClassName is a fully qualified class name; every value is kept exactly as given.
	 */
	public UnitTestClassDescriptor(String aObjectCode, String aDescription, String aClassName, String aModule, String aSp) {
		iObjectCode = aObjectCode;
		iDescription = aDescription;
		iClassName = aClassName;
		iModule = aModule;
		iSp = aSp;
	}

	public String getObjectCode() {
		return iObjectCode;
	}

	public String getDescription() {
		return iDescription;
	}

	public String getClassName() {
		return iClassName;
	}

	public String getModule() {
		return iModule;
	}

	public String getSp() {
		return iSp;
	}
}
