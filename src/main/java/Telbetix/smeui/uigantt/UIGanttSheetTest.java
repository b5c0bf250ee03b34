package Telbetix.smeui.uigantt;

import Telbetix.smeui.uimainmodule.MainGuiFrame;

import com.dlsc.djt.gantt.DjtDiagram;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Foglio di prova (*GNTTEST): il foglio Gantt dell'albero di oggetti, gia' costruito e aperto al
 * primo livello, con la linea del tempo sull'intero piano.
 */
public class UIGanttSheetTest extends UIGanttSheet
{
	private static final long serialVersionUID = 1L;

	public UIGanttSheetTest(String aTitle, MainGuiFrame aMainFrame, Document aXMLDoc)
	{
		super(aTitle, aMainFrame, aXMLDoc);
		setTableCategory();
		Element vRoot = aXMLDoc.getRootElement();
		// The root diagram is named after the Testo attribute of the root, or the sheet title when
		// that is absent.
		DjtDiagram vRootDiagram = new DjtDiagram(vRoot.attributeValue("Testo", aTitle));
		buildDiagram(vRoot, vRootDiagram);
		addDiagram(vRootDiagram);
		getTable().open(vRootDiagram);
		// Without entries, the time line keeps its own range. Otherwise it spans the plan and
		// starts at the earliest time.
		if (getNumEntries() > 0)
		{
			getTimeLine().setEarliestTime(getEarliestTime());
			getTimeLine().setLatestTime(getLatestTime());
			getTimeLine().setCurrentTime(getEarliestTime());
		}
	}
}
