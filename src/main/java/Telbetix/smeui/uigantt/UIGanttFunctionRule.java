package Telbetix.smeui.uigantt;

import java.util.List;

import org.dom4j.Element;

/**
 * Regola di una funzione del Gantt: gli operandi (elementi Operand) nell'ordine del documento.
 */
public class UIGanttFunctionRule
{
	/**
	 * Starts empty, so a null rule yields no operands rather than a null array.
	 */
	private UIGanttOperand[] iOperands = new UIGanttOperand[0];

	@SuppressWarnings("unchecked")
	public UIGanttFunctionRule(Element aRule)
	{
		if (aRule == null) return;
		List<Element> vOperands = aRule.elements("Operand");
		iOperands = new UIGanttOperand[vOperands.size()];
		for (int i = 0; i < iOperands.length; i++)
			iOperands[i] = new UIGanttOperand(vOperands.get(i));
	}
}
