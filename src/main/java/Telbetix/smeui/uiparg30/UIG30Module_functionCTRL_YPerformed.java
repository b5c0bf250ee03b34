package Telbetix.smeui.uiparg30;

import Telbetix.smeui.uicommand.UIAbstractAction;

/**
 * Azione da tastiera di UIG30Module: richiama functionCTRL_YPerformed.
 */
class UIG30Module_functionCTRL_YPerformed extends UIAbstractAction {
	private static final long serialVersionUID = 1L;

	UIG30Module adaptee;

	UIG30Module_functionCTRL_YPerformed(UIG30Module adaptee) {
		super(adaptee);
		this.adaptee = adaptee;
	}

	/**
	 * Only forwards to the module. The adaptee set by the constructor is never null-checked here.
	 */
	public void performLoocupAction() {
		adaptee.functionCTRL_YPerformed();
	}
}
