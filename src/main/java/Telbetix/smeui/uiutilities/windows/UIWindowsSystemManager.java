package Telbetix.smeui.uiutilities.windows;

import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uicommand.uimessage.UIMessageObject;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.util.Map;
import java.util.TreeMap;

import org.dom4j.Document;

/**
 * Informazioni sul sistema del client (JA_00_50): ENV le variabili d'ambiente, PRC i processi
 * attivi, SYS le proprieta' del sistema operativo e della JVM.
 */
public class UIWindowsSystemManager {

	private static UIWindowsSystemManager sInstance = null;

	private UIWindowsSystemManager() {
	}

	/**
	 * Synchronized so concurrent first calls create only one instance.
	 */
	public static synchronized UIWindowsSystemManager getInstance() {
		if (sInstance == null)
			sInstance = new UIWindowsSystemManager();
		return sInstance;
	}

	public String manageRequest(UIFunInputStructure aFunInput) {
		// The method is matched by prefix, ignoring case: "envXYZ" counts as ENV. A null method
		// gives "" and falls to the message.
		String vMet = aFunInput.getMetodo() == null ? "" : aFunInput.getMetodo().toUpperCase();
		UIGridXmlObject vGrid;
		if (vMet.startsWith("ENV")) {
			// TreeMap orders the variables by name.
			vGrid = keyValueGrid(new TreeMap<String, String>(System.getenv()));
		} else if (vMet.startsWith("PRC")) {
			vGrid = new UIGridXmlObject(new UIGridColumn[] { new UIGridColumn("PID", "Processo", "", "10", "", "NR", "", ""),
					new UIGridColumn("CMD", "Comando", "", "256", "", "", "", ""), new UIGridColumn("USR", "Utente", "", "50", "", "", "", "") });
			// A final copy is needed because vGrid is assigned in several branches and cannot be
			// used in the lambda.
			final UIGridXmlObject vPrc = vGrid;
			// The list is a snapshot. Processes the JVM cannot inspect show an empty command and
			// user.
			ProcessHandle.allProcesses().forEach(p -> vPrc.addRow("", "", "", new String[] { String.valueOf(p.pid()),
					p.info().command().orElse(""), p.info().user().orElse("") }));
		} else if (vMet.startsWith("SYS")) {
			TreeMap<String, String> vProps = new TreeMap<String, String>();
			// Only these properties are exposed. A missing one shows as "".
			for (String vKey : new String[] { "os.name", "os.version", "os.arch", "user.name", "user.home", "user.dir", "java.version", "java.home" })
				vProps.put(vKey, System.getProperty(vKey, ""));
			vProps.put("processors", String.valueOf(Runtime.getRuntime().availableProcessors()));
			vGrid = keyValueGrid(vProps);
		} else {
			Document vDoc = UIXmlUtilities.buildLoocupDocument(aFunInput);
			UIXmlUtilities.addMessage(vDoc, "Metodo non gestito: " + aFunInput.getMetodo(), aFunInput.toString(), 60, UIMessageObject.TYPE.INFORMATION);
			return vDoc.asXML();
		}
		return vGrid.getXml("Sistema", aFunInput.toString(), "Informazioni di sistema", vMet);
	}

	private static UIGridXmlObject keyValueGrid(Map<String, String> aValues) {
		UIGridXmlObject vGrid = new UIGridXmlObject(new UIGridColumn[] { new UIGridColumn("KEY", "Nome", "", "50", "", "", "", ""),
				new UIGridColumn("VAL", "Valore", "", "999", "", "", "", "") });
		for (Map.Entry<String, String> vEntry : aValues.entrySet())
			vGrid.addRow("", "", vEntry.getKey(), new String[] { vEntry.getKey(), vEntry.getValue() });
		return vGrid;
	}
}
