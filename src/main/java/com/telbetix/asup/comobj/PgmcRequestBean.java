package com.telbetix.asup.comobj;

/**
 * Chiamata di un programma: libreria, programma e parametri (restituiti aggiornati nella risposta).
 */
public class PgmcRequestBean extends AbstractRequestBean {
	private String library;
	private String program;
	/**
	 * Positional program parameters; the response returns them updated in the same order.
	 */
	private String[] fields;

	public String getLibrary() {
		return library;
	}

	public void setLibrary(String aLibrary) {
		library = aLibrary;
	}

	public String getProgram() {
		return program;
	}

	public void setProgram(String aProgram) {
		program = aProgram;
	}

	public String[] getFields() {
		return fields;
	}

	public void setFields(String[] aFields) {
		fields = aFields;
	}
}
