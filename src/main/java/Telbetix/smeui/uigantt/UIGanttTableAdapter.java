package Telbetix.smeui.uigantt;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uipopupmenu.UIPopupMenu;

import com.dlsc.djt.table.DjtTableAdapter;
import com.dlsc.djt.table.DjtTableEntry;

import java.awt.event.MouseEvent;

/**
 * Menu dell'oggetto di una riga: il tasto destro su una riga apre il menu dell'oggetto della
 * colonna zero con il codice della riga (la parte del nome prima di ": ").
 */
public class UIGanttTableAdapter extends DjtTableAdapter
{
	private MainGuiFrame iMainFrame;
	private UIGanttCol[] iColumns;
	private Oggetto iObjColZero;

	public UIGanttTableAdapter(MainGuiFrame aMainFrame, UIGanttCol[] aColumns, Oggetto aObjColZero)
	{
		iMainFrame = aMainFrame;
		iColumns = aColumns;
		iObjColZero = aObjColZero;
	}

	@Override
	public void tableMouseEvent(DjtTableEntry aEntry, MouseEvent aEvent)
	{
		// Only the popup trigger opens the menu; Swing reports it on press on some platforms and
		// on release on others. No menu is shown without a column-zero object.
		if (aEntry == null || iObjColZero == null || !aEvent.isPopupTrigger())
			return;
		String vName = aEntry.getName();
		int vSep = vName.indexOf(": ");
		// A name without ": " is taken whole as the code, with empty text.
		String vCodice = vSep >= 0 ? vName.substring(0, vSep) : vName;
		String vTesto = vSep >= 0 ? vName.substring(vSep + 2) : "";
		Oggetto vObj = new Oggetto(iObjColZero.getTipo(), iObjColZero.getParametro(), vCodice, vTesto);
		UIPopupMenu vPopup = new UIPopupMenu(iMainFrame, iMainFrame, MainGuiFrame.getServerSessionID(), vObj);
		vPopup.show(aEvent.getComponent(), aEvent.getX(), aEvent.getY());
	}
}
