package Telbetix.smeui.uigantt;

import org.dom4j.Element;

/**
 * Vista del Gantt: codice e descrizione.
 */
public class UIGanttView
{
	private String iCodice;
	private String iDescrizione;

	/**
	 * Codice e descrizione vuoti sono presi dagli attributi Cod e Txt della vista.
	 */
	public UIGanttView(String aCodice, String aDescrizione, Element aGridElement, Element aViewElement)
	{
		iCodice = aCodice;
		iDescrizione = aDescrizione;
		if ((iCodice == null || iCodice.length() == 0) && aViewElement != null)
			iCodice = aViewElement.attributeValue("Cod", "");
		// Same fallback for the description, from Txt.
		if ((iDescrizione == null || iDescrizione.length() == 0) && aViewElement != null)
			iDescrizione = aViewElement.attributeValue("Txt", "");
	}

	public String getCodice()
	{
		return iCodice;
	}

	public String getDescrizione()
	{
		return iDescrizione;
	}
}
