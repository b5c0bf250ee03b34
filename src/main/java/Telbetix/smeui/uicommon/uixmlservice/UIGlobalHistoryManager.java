package Telbetix.smeui.uicommon.uixmlservice;

import Telbetix.smeui.uimainmodule.session.SessionManager;

/**
 * 
 * Istanza globale del {@link UIXmlHistoryManager} per la storia Carosello.
 */
public class UIGlobalHistoryManager {
	
	private static UIGlobalHistoryManager instance;

	/*
	 * Costruttore vuoto.
	 */
	private UIGlobalHistoryManager() {
	}
	
	/**
	 * @return L'istanza di {@link UIGlobalHistoryManager}.
	 */
	public static UIGlobalHistoryManager getInstance(){
		// Lazy creation without synchronization; two threads calling at the same time could create
		// two instances.
		if (instance == null) {
			instance = new UIGlobalHistoryManager();
		}
		return instance;
	}
	
	/**
	 * @return L'istanza di {@link UIXmlHistoryManager} della transazione attuale, <b>null</b> se non esistono transazioni attive.
	 */
	public UIXmlHistoryManager getHistoryManager(){
		// The history belongs to the current transaction, so it changes whenever the active
		// transaction changes.
		return SessionManager.getInstance().getTransaction() != null ?
				SessionManager.getInstance().getTransaction().getHistoryManager() : null;
	}
}
