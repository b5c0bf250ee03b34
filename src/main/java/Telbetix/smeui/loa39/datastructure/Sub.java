package Telbetix.smeui.loa39.datastructure;

import Telbetix.smeui.loa39.UILOA39Framework;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;

/**
 * Sottosezione LOA39: funzioni, metodi e trasformazioni pre/post (con le loro variabili) lette
 * dal server all'init.
 */
public class Sub {

	String iId = null;
	String iName = null;
	SubFun iSubFun = null;
	SubMet iMet = null;
	SubTrs iSubPre = null;
	SubTrs iSubPost = null;

	/**
	 * read uses getId, so iId must be set before any grid is read. Always returns true; each grid
	 * is null if its reply is unreadable.
	 */
	public boolean init(String aId, String aName) {
		iId = aId;
		iName = aName;
		iSubFun = new SubFun(read(UILOA39Framework.Function.SUB_FUN));
		iMet = new SubMet(read(UILOA39Framework.Function.SUB_MET));
		// Pre and post each pair a transformation grid with its variables grid.
		iSubPre = new SubTrs(read(UILOA39Framework.Function.SUB_PRE), read(UILOA39Framework.Function.SUB_PREVAR));
		iSubPost = new SubTrs(read(UILOA39Framework.Function.SUB_PST), read(UILOA39Framework.Function.SUB_PSTVAR));
		return true;
	}

	private UIGridXmlObject read(UILOA39Framework.Function aFunction) {
		return Network.readGrid(aFunction.getConfiguratedFunction(getId()));
	}

	public String getId() {
		return iId;
	}

	public String getName() {
		return iName;
	}

	public SubFun getSubFun() {
		return iSubFun;
	}

	public SubMet getMet() {
		return iMet;
	}

	public SubTrs getSubPre() {
		return iSubPre;
	}

	public SubTrs getSubPost() {
		return iSubPost;
	}

	public static class SubFun {
		UIGridXmlObject iTable;

		SubFun(UIGridXmlObject aTable) {
			iTable = aTable;
		}

		public UIGridXmlObject getFunTable() {
			return iTable;
		}
	}

	public static class SubMet {
		UIGridXmlObject iTable;

		SubMet(UIGridXmlObject aTable) {
			iTable = aTable;
		}

		public UIGridXmlObject getMetTable() {
			return iTable;
		}

		/**
		 * @return il valore della colonna nella prima riga, null se la tabella e' vuota
		 */
		public String getValue(String aColumn) {
			// A null table and a table without rows both give null.
			return (iTable != null && iTable.getRowsCount() > 0) ? iTable.getValueForCell(0, aColumn) : null;
		}
	}

	/**
	 * Trasformazione (pre o post) con le sue variabili.
	 */
	public static class SubTrs {
		UIGridXmlObject iTable;
		SubVar iVar;

		SubTrs(UIGridXmlObject aTable, UIGridXmlObject aVarTable) {
			iTable = aTable;
			// A SubVar is always created, even when the variables grid is null.
			iVar = new SubVar(aVarTable);
		}

		/**
		 * getPreTable and getPostTable return the same grid; which transformation it holds depends
		 * on whether this is the Sub's pre or post object.
		 */
		public UIGridXmlObject getPreTable() {
			return iTable;
		}

		public UIGridXmlObject getPostTable() {
			return iTable;
		}

		public SubVar getVar() {
			return iVar;
		}
	}

	public static class SubVar {
		UIGridXmlObject iTable;

		SubVar(UIGridXmlObject aTable) {
			iTable = aTable;
		}

		public UIGridXmlObject getVarTable() {
			return iTable;
		}
	}
}
