/*
 * Holds one Gantt function definition read from the Cod, Txt, Operator and Operands attributes of
 * an XML element, and exposes getters and setters so callers can read or override these values
 * afterwards.
 */
package Telbetix.smeui.uigantt;

import org.dom4j.Element;

public class UIGanttFunctionDefinition
{
	private String               iCodice         =null; // Codice
	private String               iDesc           =null; // Descrizione	
	private String               iOperator       =null; // Operatore
	private int                  iNumeroOperandi =0;    // Numero Operandi
	private String               iFunTipo        =null; // Tipo di funzione
	
	private UIGanttFunctionRule[] iFunRules        =null; // Regole 	
	
	/**
	 * A null element leaves every field at its default, with null strings and zero operands.
	 */
	public UIGanttFunctionDefinition(Element aFunction)
	{
		if(aFunction==null) return ;

		// dom4j returns null for an absent attribute, so each of these fields can stay null.
		iCodice = aFunction.attributeValue("Cod");
		iDesc   = aFunction.attributeValue("Txt");
		
		iOperator = aFunction.attributeValue("Operator");
		
		String vOperandi=aFunction.attributeValue("Operands");
		String vTipo=aFunction.attributeValue("Type");
		if(vOperandi!=null)
		{
			// A missing or non-numeric Operands value such as "two" keeps the count at 0 instead
			// of failing construction.
			try { iNumeroOperandi=Integer.parseInt(vOperandi);} catch (Exception e) { };
		}
	}
	
	public String getCodice() 
	{
		return iCodice;
	}
	public void setCodice(String aCodice) 
	{
		this.iCodice = aCodice;
	}
	public String getDescrizione() 
	{
		return iDesc;
	}
	public void setDescrizione(String aDescrizione) 
	{
		this.iDesc = aDescrizione;
	}
	public String getOperatore() 
	{
		return iOperator;
	}
	public void setOperatore(String operatore) 
	{
		this.iOperator = operatore;
	}
	public int getNumOperandi() 
	{
		return iNumeroOperandi;
	}
	public void setNumOperandi(int numOperandi) 
	{
		this.iNumeroOperandi = numOperandi;
	}
}
