/*
 * Holds an operand's position and format read from Pos and Format attributes, defaulting to -1 and
 * empty.
 */
package Telbetix.smeui.uigantt;

import org.dom4j.Element;

public class UIGanttOperand
{
	private int iPosition = -1;
	private String iFormat = null;
	
	public UIGanttOperand(Element aOperand)
	{
		if (aOperand == null) return;
		
		try
		{
			// Missing or non-numeric Pos leaves -1.
			iPosition = Integer.parseInt(aOperand.attributeValue("Pos"));
		}
		catch (Exception e) {}
		
		iFormat = aOperand.attributeValue("Format");
		if (iFormat == null) iFormat = "";
	}
	
	public int getPosition()
	{
		return iPosition;
	}
	
	public String getFormat()
	{
		return iFormat;
	}
}
