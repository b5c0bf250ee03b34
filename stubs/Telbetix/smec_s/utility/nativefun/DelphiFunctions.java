package Telbetix.smec_s.utility.nativefun;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.Hashtable;

/**
 * Stand-in delle funzioni della libreria nativa di Windows usata dal client (portare in primo
 * piano una finestra per titolo, mappa di variabili condivisa). La libreria non fa parte del
 * progetto: qui le funzioni lavorano sulle finestre Java del processo e su una mappa in memoria
 * dello stesso processo.
 */
public class DelphiFunctions {

	/** Mappe di variabili: nome mappa -> (nome variabile -> "NOME=TIPO|PARAMETRO|VALORE") */
	private static final Hashtable MAPS = new Hashtable();

	/** Porta in primo piano e attiva la finestra del processo con il titolo indicato */
	public static void forceWindowFocus(String aTitle) {
		if (aTitle == null) {
			return;
		}
		Window[] vWindows = Window.getWindows();
		for (int i = 0; i < vWindows.length; i++) {
			String vTitle = null;
			if (vWindows[i] instanceof Frame) {
				vTitle = ((Frame) vWindows[i]).getTitle();
			} else if (vWindows[i] instanceof Dialog) {
				vTitle = ((Dialog) vWindows[i]).getTitle();
			}
			if (vWindows[i].isShowing() && aTitle.equals(vTitle)) {
				vWindows[i].toFront();
				vWindows[i].requestFocus();
				return;
			}
		}
	}

	/**
	 * Titolo della finestra attiva se appartiene alla sessione (titolo che inizia con
	 * "aSessionID-"); stringa vuota altrimenti.
	 */
	public static String getFocusedLoocupWindow(String aSessionID) {
		Window vWindow = java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
		String vTitle = null;
		if (vWindow instanceof Frame) {
			vTitle = ((Frame) vWindow).getTitle();
		} else if (vWindow instanceof Dialog) {
			vTitle = ((Dialog) vWindow).getTitle();
		}
		if (vTitle != null && aSessionID != null && vTitle.startsWith(aSessionID + "-")) {
			return vTitle;
		}
		return "";
	}

	private static synchronized Hashtable getMap(String aMapName) {
		Hashtable vMap = (Hashtable) MAPS.get(aMapName);
		if (vMap == null) {
			vMap = new Hashtable();
			MAPS.put(aMapName, vMap);
		}
		return vMap;
	}

	/** Memorizza la variabile nella mappa aMapName */
	public static void MapSetVariable(String aMapName, String aName, String aTipo, String aParametro, String aValore) {
		getMap(aMapName).put(aName, aName + "=" + aTipo + "|" + aParametro + "|" + aValore);
	}

	/** Variabile della mappa come "NOME=TIPO|PARAMETRO|VALORE"; stringa vuota se non esiste */
	public static String MapGetTypizedVariable(String aMapName, String aName) {
		String vValue = aName == null ? null : (String) getMap(aMapName).get(aName.toUpperCase());
		return vValue == null ? "" : vValue;
	}
}
