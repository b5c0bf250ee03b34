package Telbetix.smeui.uicommand.uimessage;

import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Registro dei gruppi di messaggi ricevuti nella sessione. Ogni gruppo e' indicizzato
 * dall'istante di registrazione (GIDX) e i suoi messaggi dalla posizione (IDX, da 1 nelle
 * risposte).
 */
public class UIMessageAdministrator {

	private static UIMessageAdministrator sInstance = null;

	/**
	 * Insertion order keeps groups in registration order in the lists built below.
	 */
	private final LinkedHashMap<String, Element> iGroups = new LinkedHashMap<>();
	private String iLastRecordingTime = null;
	private int iCounter = 0;

	private UIMessageAdministrator() {
	}

	public static synchronized UIMessageAdministrator getInstance() {
		if (sInstance == null)
			sInstance = new UIMessageAdministrator();
		return sInstance;
	}

	/** Registra il gruppo "Messaggi" (o il singolo "Messaggio") e ne restituisce la chiave. */
	public synchronized String addMessagesGroup(Element aMessages) {
		if (aMessages == null)
			return null;
		Element vGroup;
		// A lone Messaggio is wrapped in a Messaggi group, so every stored group has the same
		// shape. Either way a copy is stored, and later changes to the caller's element do not
		// reach the registry.
		if ("Messaggio".equals(aMessages.getName())) {
			vGroup = DocumentHelper.createElement("Messaggi");
			vGroup.add(aMessages.createCopy());
		} else
			vGroup = aMessages.createCopy();
		// The key is a 17-digit timestamp to the millisecond, then "_" and the counter. The
		// counter keeps keys distinct when two groups arrive in the same millisecond.
		String vKey = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + "_" + (++iCounter);
		iGroups.put(vKey, vGroup);
		iLastRecordingTime = vKey;
		return vKey;
	}

	public String getLastMessageRecordingTime() {
		return iLastRecordingTime;
	}

	public Element getMessageGroup(String aGroupKey) {
		return iGroups.get(aGroupKey);
	}

	public Element getMessage(String aGroupKey, int aIndex) {
		List<Element> vMsgs = getMessages(aGroupKey);
		// Here the index is 0-based. An unknown group or an out-of-range index gives null.
		return aIndex >= 0 && aIndex < vMsgs.size() ? vMsgs.get(aIndex) : null;
	}

	@SuppressWarnings("unchecked")
	private List<Element> getMessages(String aGroupKey) {
		Element vGroup = iGroups.get(aGroupKey);
		// An unknown key gives an empty list, so callers loop zero times.
		return vGroup == null ? new ArrayList<Element>() : (List<Element>) vGroup.elements("Messaggio");
	}

	/** Lista dei gruppi registrati (chiave e numero di messaggi); null se non ce ne sono. */
	public synchronized Document getMessagesList() {
		if (iGroups.isEmpty())
			return null;
		UIGridXmlObject vGrid = new UIGridXmlObject(new UIGridColumn[] { new UIGridColumn("GIDX", "Gruppo", "", "25", "", "", "", ""),
				new UIGridColumn("NUM", "Messaggi", "", "5", "", "NR", "", "") });
		// Each row is keyed by the group key and shows the count of its Messaggio children.
		for (Map.Entry<String, Element> vEntry : iGroups.entrySet())
			vGrid.addRow("", "", vEntry.getKey(), new String[] { vEntry.getKey(), String.valueOf(vEntry.getValue().elements("Messaggio").size()) });
		return vGrid.getXmlDocument();
	}

	/**
	 * Messaggi del gruppo (tutti i gruppi se aGroupKey e' vuoto); con aKey solo quello di posizione
	 * aKey (da 1). aColumns, se dato, sceglie gli attributi da esporre.
	 */
	public synchronized Document getMessagesInfo(String aFun, String[] aColumns, String aGroupKey, String aKey) {
		// Default columns are text, full text, level and type.
		String[] vAttrs = aColumns != null ? aColumns : new String[] { UIXmlUtilities.TESTO, UIXmlUtilities.TESTO_COMPLETO, UIXmlUtilities.LIVELLO, UIXmlUtilities.TIPO };
		// Two fixed leading columns (GIDX, IDX), so the 4 default attributes give 6 columns.
		UIGridColumn[] vCols = new UIGridColumn[vAttrs.length + 2];
		vCols[0] = new UIGridColumn("GIDX", "Gruppo", "", "25", "", "", "", "");
		vCols[1] = new UIGridColumn("IDX", "Posizione", "", "5", "", "NR", "", "");
		for (int vI = 0; vI < vAttrs.length; vI++)
			vCols[vI + 2] = new UIGridColumn(vAttrs[vI], vAttrs[vI], "", "256", "", "", "", "");
		UIGridXmlObject vGrid = new UIGridXmlObject(vCols);
		for (String vGroupKey : iGroups.keySet()) {
			// A null or empty aGroupKey selects every group.
			if (aGroupKey != null && aGroupKey.length() > 0 && !aGroupKey.equals(vGroupKey))
				continue;
			List<Element> vMsgs = getMessages(vGroupKey);
			for (int vI = 0; vI < vMsgs.size(); vI++) {
				// aKey is compared with the 1-based position as text, so "1" selects the first
				// message and "0" selects none.
				if (aKey != null && aKey.length() > 0 && !aKey.equals(String.valueOf(vI + 1)))
					continue;
				String[] vValues = new String[vCols.length];
				vValues[0] = vGroupKey;
				vValues[1] = String.valueOf(vI + 1);
				// Missing attributes become empty cells.
				for (int vA = 0; vA < vAttrs.length; vA++)
					vValues[vA + 2] = vMsgs.get(vI).attributeValue(vAttrs[vA], "");
				vGrid.addRow("", "", vGroupKey, vValues);
			}
		}
		Document vDoc = vGrid.getXmlDocument();
		if (vDoc != null)
			UIXmlUtilities.setFunzioneToLoocupXmlDocument(vDoc, aFun);
		return vDoc;
	}

	public synchronized Document getSingleMessageInfo(String[] aColumns, String aGroupKey, int aIndex) {
		// The 0-based aIndex becomes the 1-based aKey, e.g. 0 becomes "1". No function is set on
		// the result.
		return getMessagesInfo(null, aColumns, aGroupKey, String.valueOf(aIndex + 1));
	}

	/** Scelte (bottoni J1/KEY della UIPopup) dei messaggi del gruppo. */
	public synchronized Document getMessagesOptions(String[] aColumns, String aGroupKey) {
		return getOptions(aGroupKey, -1);
	}

	public synchronized Document getSingleMessageOptions(String[] aColumns, String aGroupKey, int aIndex) {
		return getOptions(aGroupKey, aIndex);
	}

	private Document getOptions(String aGroupKey, int aIndex) {
		UIGridXmlObject vGrid = new UIGridXmlObject(new UIGridColumn[] { new UIGridColumn("IDX", "Posizione", "", "5", "", "NR", "", ""),
				new UIGridColumn("COD", "Tasto", "", "10", "", "", "", ""), new UIGridColumn("TXT", "Testo", "", "50", "", "", "", ""),
				new UIGridColumn("EXEC", "Esecuzione", "", "256", "", "", "", "") });
		List<Element> vMsgs = getMessages(aGroupKey);
		for (int vI = 0; vI < vMsgs.size(); vI++) {
			// An index of -1 takes every message of the group.
			if (aIndex > -1 && aIndex != vI)
				continue;
			Element vPopup = vMsgs.get(vI).element("UIPopup");
			// Messages without a UIPopup add no rows.
			if (vPopup == null)
				continue;
			for (Object vObj : vPopup.elements("Oggetto")) {
				Element vOpt = (Element) vObj;
				// IDX is 1-based, as in getMessagesInfo.
				vGrid.addRow("", "", "", new String[] { String.valueOf(vI + 1), vOpt.attributeValue("Codice", ""),
						vOpt.attributeValue("Testo", ""), vOpt.attributeValue("Exec", "") });
			}
		}
		return vGrid.getXmlDocument();
	}
}
