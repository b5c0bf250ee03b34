package Telbetix.smeui.uigantt;

import org.dom4j.Element;

/**
 * Colonna della griglia del Gantt: codice, testo, lunghezza e oggetto del valore, diviso in tipo
 * (primi due caratteri, es. "D8") e parametro (il resto, es. "*YYMD").
 */
public class UIGanttCol
{
	private String iCodice   = null;
	private String iTesto    = null;
	private int    iLun      = 0;
	private String iTipoObj  = "";
	private String iParametroObj = "";

	public UIGanttCol(Element aColonna)
	{
		// Cod stays null when absent, while Txt defaults to "".
		iCodice = aColonna.attributeValue("Cod");
		iTesto  = aColonna.attributeValue("Txt", "");
		// A missing or non-numeric Lun leaves length 0, which getCategories widens to its minimum.
		try { iLun = Integer.parseInt(aColonna.attributeValue("Lun")); } catch (Exception e) { }
		String vOgg = aColonna.attributeValue("Ogg", "");
		// An Ogg of two characters or fewer is all type with an empty parameter. "D8" gives type
		// "D8" and parameter "".
		iTipoObj = vOgg.length() > 2 ? vOgg.substring(0, 2) : vOgg;
		iParametroObj = vOgg.length() > 2 ? vOgg.substring(2) : "";
	}

	public String getCodice()
	{
		return iCodice;
	}

	public String getTesto()
	{
		return iTesto;
	}

	public int getLun()
	{
		return iLun;
	}

	public String getTipoObj()
	{
		return iTipoObj;
	}

	public String getParametroObj()
	{
		return iParametroObj;
	}
}
