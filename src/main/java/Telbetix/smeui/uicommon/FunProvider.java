package Telbetix.smeui.uicommon;

import Telbetix.smeui.uimainmodule.UIFunInputStructure;

/**
 * Fornisce le funzioni di servizio standard chieste al server, costruite su un oggetto.
 */
public class FunProvider {

	/**
	 * Funzioni di servizio: componente, servizio e metodo.
	 */
	public enum FUN {
		/** Chiede al server quale funzione di ricerca usare per il tipo/parametro oggetto */
		FUN_SEARCH("QRY", "JASER_02", "FUN.SRC");

		private final String iComponente;
		private final String iServizio;
		private final String iMetodo;

		FUN(String aComponente, String aServizio, String aMetodo) {
			iComponente = aComponente;
			iServizio = aServizio;
			iMetodo = aMetodo;
		}
	}

	private static FunProvider INSTANCE = null;

	private FunProvider() {
	}

	public static synchronized FunProvider getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new FunProvider();
		}
		return INSTANCE;
	}

	/**
	 * La funzione sull'oggetto 1 (tipo, parametro, codice) con l'input indicato.
	 */
	public UIFunInputStructure getFun(FUN aFun, String aTipo, String aParametro, String aCodice, String aInput) {
		UIFunInputStructure vFun = new UIFunInputStructure();
		// For example, FUN_SEARCH gives component QRY, service JASER_02 and method FUN.SRC.
		vFun.setMessaggio("FUN");
		vFun.setCompServFunMetodo(aFun.iComponente, aFun.iServizio, aFun.iMetodo);
		// Null object fields and input are sent as empty strings.
		vFun.setTipoOggetto1(aTipo == null ? "" : aTipo);
		vFun.setParametroOggetto1(aParametro == null ? "" : aParametro);
		vFun.setCodiceOggetto1(aCodice == null ? "" : aCodice);
		vFun.setInput(aInput == null ? "" : aInput);
		return vFun;
	}
}
