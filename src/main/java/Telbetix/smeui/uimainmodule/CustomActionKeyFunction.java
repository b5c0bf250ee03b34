/*
 * Mutable holder tying a Swing KeyStroke, a FunctionKeyObject and a UIAbstractAction together so
 * they travel as one unit; it has no logic beyond getters, setters and toString.
 */
package Telbetix.smeui.uimainmodule;

import Telbetix.smeui.uicommand.UIAbstractAction;

import javax.swing.KeyStroke;

public class CustomActionKeyFunction {
	
	private KeyStroke keyStroke;
	private FunctionKeyObject buttonKey;
	private UIAbstractAction action;
	
	public KeyStroke getKeyStroke() {
		return keyStroke;
	}
	public void setKeyStroke(KeyStroke keyStroke) {
		this.keyStroke = keyStroke;
	}
	public FunctionKeyObject getButtonKey() {
		return buttonKey;
	}
	public void setButtonKey(FunctionKeyObject buttonKey) {
		this.buttonKey = buttonKey;
	}
	public UIAbstractAction getAction() {
		return action;
	}
	public void setAction(UIAbstractAction action) {
		this.action = action;
	}
	
	/**
	 * Prints each field, or the word NULL when it is unset, so a partly filled object can still be
	 * logged.
	 */
	public String toString(){
		StringBuilder b = new StringBuilder();
		b.append(getClass().getName())
		 .append(", keyStroke=")
		 .append(keyStroke!=null?keyStroke.toString():"NULL")
		 .append(", buttonKey=")
		 .append(buttonKey!=null?buttonKey.toString():"NULL")
		 .append(", action=")
		 .append(action!=null?action.toString():"NULL");
		 
		return b.toString();
	}
	
	
}
