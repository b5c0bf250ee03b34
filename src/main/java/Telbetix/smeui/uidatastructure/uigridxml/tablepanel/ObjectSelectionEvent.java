package Telbetix.smeui.uidatastructure.uigridxml.tablepanel;

import java.util.EventObject;

/**
 * Selezione di righe di una tabella: gli oggetti (Oggetto o codici) delle righe scelte.
 */
public class ObjectSelectionEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final Object[] iSelectedObjects;

	public ObjectSelectionEvent(Object aSource, Object[] aSelectedObjects) {
		super(aSource);
		// The array is kept as passed, not copied, so later changes by the caller show through
		// getSelectedObjects.
		iSelectedObjects = aSelectedObjects;
	}

	public Object[] getSelectedObjects() {
		return iSelectedObjects;
	}
}
