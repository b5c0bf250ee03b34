package Telbetix.smeui.uimainmodule;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.dom4j.Element;

/**
 * Tasto funzione con il testo del suo bottone ed eventualmente l'elemento xml che lo definisce.
 * Due oggetti con lo stesso tasto sono uguali, cosi' che in una tabella di tasti un tasto compaia
 * una volta sola.
 */
public class FunctionKeyObject {

	private KeyStroke iKeyStroke;
	private String iText;
	private Element iElement;

	public FunctionKeyObject(KeyStroke aKeyStroke, String aText) {
		this(aKeyStroke, aText, null);
	}

	public FunctionKeyObject(KeyStroke aKeyStroke, String aText, Element aElement) {
		iKeyStroke = aKeyStroke;
		// Null text becomes "", so getText and toString never show null.
		iText = aText == null ? "" : aText;
		iElement = aElement;
	}

	public KeyStroke getKeyStroke() {
		return iKeyStroke;
	}

	public String getText() {
		return iText;
	}

	public Element getElement() {
		return iElement;
	}

	/**
	 * Nome del tasto: i modificatori seguiti dal nome del tasto, senza separatori (per esempio
	 * "CtrlD", "F12").
	 */
	public String getKey() {
		if (iKeyStroke == null) {
			return "";
		}
		// Only Ctrl, Shift, Alt and AltGr are named, and any other modifier bit is dropped.
		int vModifiers = iKeyStroke.getModifiers() & (InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK | InputEvent.ALT_DOWN_MASK | InputEvent.ALT_GRAPH_DOWN_MASK);
		String vMod = vModifiers == 0 ? "" : InputEvent.getModifiersExText(vModifiers).replace("+", "").replace(" ", "");
		// For example, Shift+F1 gives "ShiftF1" and F12 gives "F12". The texts come from the
		// toolkit and locale, so names can differ between systems.
		return vMod + KeyEvent.getKeyText(iKeyStroke.getKeyCode());
	}

	@Override
	public boolean equals(Object aObj) {
		if (!(aObj instanceof FunctionKeyObject)) {
			return false;
		}
		KeyStroke vOther = ((FunctionKeyObject) aObj).iKeyStroke;
		// Text and element play no part, and two null keystrokes are equal. hashCode follows the
		// same rule.
		return iKeyStroke == null ? vOther == null : iKeyStroke.equals(vOther);
	}

	@Override
	public int hashCode() {
		return iKeyStroke == null ? 0 : iKeyStroke.hashCode();
	}

	@Override
	public String toString() {
		return getKey() + "=" + iText;
	}
}
