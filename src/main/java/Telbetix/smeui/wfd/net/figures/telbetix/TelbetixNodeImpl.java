package Telbetix.smeui.wfd.net.figures.telbetix;

import Telbetix.smeui.wfd.net.api.Scriptable;

import java.util.Map;

/**
 * Nodo della rete letto da una riga di script: nome (Name), descrizione (Des), posizione (PosX,
 * PosY) e oggetto Telbetix (Tipo, Parametro, Codice; tipo e parametro di default dal contesto).
 */
public abstract class TelbetixNodeImpl implements Scriptable {

	protected Map<String, String> iAttributes;
	protected String iScript;
	private String iTipo;
	private String iParametro;

	protected TelbetixNodeImpl(String aScript, Map<String, String> aAttributes, String aDefaultTipo, String aDefaultParametro) {
		iScript = aScript;
		// Attributes are read once here; setScript does not parse again, so position and codes
		// keep the values of the original line.
		iAttributes = aAttributes;
		// A Tipo that is present, even empty, overrides the context default; only a missing Tipo
		// falls back to it. Parametro works the same way.
		iTipo = aAttributes.containsKey("Tipo") ? aAttributes.get("Tipo") : aDefaultTipo;
		iParametro = aAttributes.containsKey("Parametro") ? aAttributes.get("Parametro") : aDefaultParametro;
	}

	@Override
	public String getName() {
		return iAttributes.get("Name");
	}

	public String getDescrizione() {
		return iAttributes.containsKey("Des") ? iAttributes.get("Des") : "";
	}

	public int getPosX() {
		return toInt(iAttributes.get("PosX"));
	}

	public int getPosY() {
		return toInt(iAttributes.get("PosY"));
	}

	public String getTipoTelbetix() {
		return iTipo;
	}

	public String getParametroTelbetix() {
		return iParametro;
	}

	public String getCodiceTelbetix() {
		return iAttributes.containsKey("Codice") ? iAttributes.get("Codice") : "";
	}

	@Override
	public String getScript() {
		return iScript;
	}

	@Override
	public void setScript(String aScript) {
		iScript = aScript;
	}

	private static int toInt(String aValue) {
		try {
			// A missing, non-numeric or out-of-range value gives 0; "0075" gives 75.
			return Integer.parseInt(aValue.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
