package Telbetix.smeww.TagParser;

/**
 * Parametro di una funzione (tag WTX_...): nome, obbligatorietà e valore letto dal tag.
 */
public class Parametro {

	private String iNome = null;
	private boolean iObbligatorio = false;
	/**
	 * Stays null until setValore is called; the constructor sets only the name and the mandatory
	 * flag.
	 */
	private String iValore = null;

	public Parametro(String aNome, boolean aObbligatorio) {
		iNome = aNome;
		iObbligatorio = aObbligatorio;
	}

	public String getNome() {
		return iNome;
	}

	public boolean isObbligatorio() {
		return iObbligatorio;
	}

	public String getValore() {
		return iValore;
	}

	public void setValore(String aValore) {
		iValore = aValore;
	}
}
