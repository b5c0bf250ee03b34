package Telbetix.smeui.wscspi.datastructure;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import Telbetix.smeui.wscspi.SPIWsCFramework;
import Telbetix.smeui.wscspi.datastructure.interfaces.SubConfInterface;
import Telbetix.smeui.wscspi.datastructure.interfaces.SubInterface;
import Telbetix.smeui.wscspi.datastructure.interfaces.SubMessageInterface;
import Telbetix.smeui.wscspi.utility.Utilities;

import java.util.ArrayList;
import java.util.Hashtable;

import org.dom4j.Document;

/**
 * Sottosezione WSCSPI: variabili, metodi e messaggio letti dal server all'init.
 */
public class Sub implements SubInterface {

	String iId = null;
	String iName = null;
	/**
	 * Generic until init sets the type.
	 */
	int iType = Sez.TYPE_GENERIC;
	SubConfInterface iConf = null;
	SubMet iMet = null;
	SubMessageInterface iMessage = null;

	public Sub() {
	}

	/**
	 * Always returns true. Each table is read on its own, and an unreadable answer yields an empty
	 * table.
	 */
	public boolean init(String aId, String aName, int aType) {
		LogManager.log(LogManager.LOGGER.WSCSPI, "Inizializzo Sub: " + aId + " - " + aName);
		// The id is set before the tables are read, because readTable uses it to pick the
		// configured function.
		iId = aId;
		iName = aName;
		iType = aType;
		iConf = new SubConf(readTable(SPIWsCFramework.Function.SUB_VAR));
		iMet = new SubMet(readTable(SPIWsCFramework.Function.SUB_MET));
		iMessage = new SubMessage(readTable(SPIWsCFramework.Function.SUB_MSG));
		return true;
	}

	private ArrayList<Hashtable<String, String>> readTable(SPIWsCFramework.Function aFunction) {
		String vFun = aFunction.getConfiguratedFunction(getId());
		String vXml = UIXmlProvider.readXml(UIFunInputStructure.getFunInputStructure(vFun));
		Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vXml);
		if (vDoc == null) {
			// An empty list instead of null, so the tables always have rows to iterate.
			return new ArrayList<Hashtable<String, String>>();
		}
		return Utilities.gridToTableList(new UIGridXmlObject(vDoc));
	}

	@Override
	public String getId() {
		return iId;
	}

	@Override
	public String getName() {
		return iName;
	}

	public int getType() {
		return iType;
	}

	@Override
	public SubConfInterface getConf() {
		return iConf;
	}

	@Override
	public SubMet getMet() {
		return iMet;
	}

	@Override
	public SubMessageInterface getMessage() {
		return iMessage;
	}

	static class SubConf extends SubTable implements SubConfInterface {
		SubConf(ArrayList<Hashtable<String, String>> aConfTable) {
			super(aConfTable);
		}
	}

	static class SubMessage extends SubTable implements SubMessageInterface {
		SubMessage(ArrayList<Hashtable<String, String>> aConfTable) {
			super(aConfTable);
		}
	}
}
