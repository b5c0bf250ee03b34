package Telbetix.smeui.uigantt;

import org.dom4j.Element;

/**
 * Vista del Gantt: codice e descrizione, con la griglia e l'elemento Vista che la definiscono.
 */
public class UIGanttView
{
	private String iCodice;
	private String iDescrizione;
	private Element iGridElement;
	private Element iViewElement;

	/**
	 * Codice e descrizione vuoti sono presi dagli attributi Cod e Txt della vista.
	 */
	public UIGanttView(String aCodice, String aDescrizione, Element aGridElement, Element aViewElement)
	{
		iCodice = aCodice;
		iDescrizione = aDescrizione;
		iGridElement = aGridElement;
		iViewElement = aViewElement;
		if ((iCodice == null || iCodice.length() == 0) && aViewElement != null)
			iCodice = aViewElement.attributeValue("Cod", "");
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

	public Element getGridElement()
	{
		return iGridElement;
	}

	public Element getViewElement()
	{
		return iViewElement;
	}
}
