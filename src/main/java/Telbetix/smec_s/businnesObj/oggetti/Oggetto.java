package Telbetix.smec_s.businnesObj.oggetti;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixIconUtility;

import java.io.File;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Oggetto del sistema identificato da tipo, parametro e codice, con la sua descrizione.
 */
public class Oggetto {
	/** tipo oggetto */
	protected String iTipo = "";
	/** parametro oggetto */
	protected String iParametro = "";
	/** codice oggetto */
	protected String iCodice = "";
	/** descrizione oggetto */
	protected String iDescrizione = "";

	/**
	 * Every field goes through its setter, so none is ever null: a null argument becomes an empty
	 * string.
	 */
	public Oggetto(String aTipo, String aParametro, String aCodice, String aDescrizione) {
		setTipo(aTipo);
		setParametro(aParametro);
		setCodice(aCodice);
		setDescrizione(aDescrizione);
	}

	public String getTipo() {
		return iTipo;
	}

	public void setTipo(String aTipo) {
		iTipo = aTipo == null ? "" : aTipo;
	}

	public String getParametro() {
		return iParametro;
	}

	public void setParametro(String aParametro) {
		iParametro = aParametro == null ? "" : aParametro;
	}

	public String getCodice() {
		return iCodice;
	}

	public void setCodice(String aCodice) {
		iCodice = aCodice == null ? "" : aCodice;
	}

	public String getDescrizione() {
		return iDescrizione;
	}

	public void setDescrizione(String aDescrizione) {
		iDescrizione = aDescrizione == null ? "" : aDescrizione;
	}

	/** Immagine dell'oggetto (file icona cercato per tipo, parametro e codice), null se non trovata. */
	public URL getImmagine() {
		// The icon path is looked up by type, parameter and code, with an empty last argument. A
		// null path means no icon and is returned as it is.
		String vPath = TelbetixIconUtility.getIconUrl(iTipo, iParametro, iCodice, "");
		if (vPath == null) return null;
		// A conversion error is logged and gives null, the same result as a missing icon.
		try {
			return new File(vPath).toURI().toURL();
		} catch (Exception e) {
			LogManager.error(e);
			return null;
		}
	}

	/** Icona dell'oggetto, null se non trovata. */
	public ImageIcon getImmagineAsIcon() {
		return TelbetixIconUtility.getIcon(iTipo, iParametro, iCodice, "");
	}
}
