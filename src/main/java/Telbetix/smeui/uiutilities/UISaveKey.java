package Telbetix.smeui.uiutilities;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Chiave di salvataggio numero N: l'oggetto (tipo, parametro, codice) e il suo testo.
 */
public class UISaveKey {

	private final String iTipo;
	private final String iParametro;
	private final String iCodice;
	private final String iTesto;
	private final int iNumero;

	public UISaveKey(String aTipo, String aParametro, String aCodice, String aTesto, int aNumero) {
		// Nulls become empty strings, so toXmlElement always writes all four attributes.
		iTipo = aTipo == null ? "" : aTipo;
		iParametro = aParametro == null ? "" : aParametro;
		iCodice = aCodice == null ? "" : aCodice;
		iTesto = aTesto == null ? "" : aTesto;
		iNumero = aNumero;
	}

	/** Dall'elemento "K&lt;n&gt;". */
	public UISaveKey(Element aKeyElement) {
		// The number comes from the element name, so "K3" gives 3; a name without digits after K
		// makes parseInt throw.
		this(aKeyElement.attributeValue(UIXmlUtilities.TIPO), aKeyElement.attributeValue(UIXmlUtilities.PARAMETRO),
				aKeyElement.attributeValue(UIXmlUtilities.CODICE), aKeyElement.attributeValue(UIXmlUtilities.TESTO),
				Integer.parseInt(aKeyElement.getName().substring(1)));
	}

	public int getNumero() {
		return iNumero;
	}

	public String getCodice() {
		return iCodice;
	}

	/** L'elemento "K&lt;n&gt;" con Tipo, Parametro, Codice e Testo. */
	public Element toXmlElement() {
		// Uses the same "K<n>" name the element constructor reads back.
		Element vEl = DocumentHelper.createElement("K" + iNumero);
		vEl.addAttribute(UIXmlUtilities.TIPO, iTipo);
		vEl.addAttribute(UIXmlUtilities.PARAMETRO, iParametro);
		vEl.addAttribute(UIXmlUtilities.CODICE, iCodice);
		vEl.addAttribute(UIXmlUtilities.TESTO, iTesto);
		return vEl;
	}
}
