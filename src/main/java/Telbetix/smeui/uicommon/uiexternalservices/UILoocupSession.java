package Telbetix.smeui.uicommon.uiexternalservices;

import Telbetix.smeui.uimainmodule.MainGuiFrame;

/**
 * Accesso dei servizi e listener esterni alla sessione Looc.Up: il frame principale a cui
 * chiedere l'esecuzione delle funzioni.
 */
public class UILoocupSession {

	/** Il frame principale, impostato all'avvio dei servizi esterni */
	public static MainGuiFrame MAINFRAME = null;

	/**
	 * Has no state of its own; services reach the frame through the static MAINFRAME.
	 */
	public UILoocupSession() {
	}
}
