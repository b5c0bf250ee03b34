/*
 * Answers "OAV" service requests about a string. requestService stores the input structure and,
 * when its method is OAV, calls getOAV with the second object code as a filter. getOAV reads the
 * string from the first object code and computes its length, its length without whitespace and its
 * word count. It adds a row per value to an OAV grid and returns the grid as XML. iFunInput is
 * shared state written by requestService and read by getOAV, so getOAV must only run after
 * requestService has set it.
 */
package Telbetix.smeui.uiutilities.string;

import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

public class UIStringServiceManager {
	
	MainGuiFrame iMainFrame = null;
	UIFunInputStructure iFunInput = null;

	public UIStringServiceManager() {
		// Without arguments the service binds to MainGuiFrame.getFramePrincipale().
		this(MainGuiFrame.getFramePrincipale());
	}
	
	public UIStringServiceManager(MainGuiFrame aMainFrame) {
		this.iMainFrame = aMainFrame;
	}
	
	private String getOAV(String aOAVCode) {
		String vString = iFunInput.getCodiceOggetto1();
		int vLength = vString.length();
		int vLengthNoBlank = StringUtility.deleteWhitespace(vString).length();
		// Splits on single spaces. "a b" gives 2 words, "a  b" gives 3 because of the empty piece
		// between the spaces, trailing spaces are dropped, and an empty string still counts as 1.
		String[] vWords = vString.split(" ");
		UIGridXmlObject vOAVTable = UIXmlUtilities.createOAVTable(); 
		// An empty code adds all four rows. J/01 to J/04 (any case) adds only the matching row.
		// Any other code adds none, but the XML is still returned.
		if (StringUtility.isEmptyString(aOAVCode) ||
			"J/01".equalsIgnoreCase(aOAVCode)) vOAVTable.addRow(UIXmlUtilities.getOAVGridRow(
											"Stringa", 
											"J1STR", 
											vString, 
											TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), "J1STR", vString),
											"", "J/01", "", ""));
		if (StringUtility.isEmptyString(aOAVCode) ||
			"J/02".equalsIgnoreCase(aOAVCode)) vOAVTable.addRow(UIXmlUtilities.getOAVGridRow(
											"Caratteri", 
											"NR", 
											"" + vLength, 
											TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), "NR", "" + vLength),
											"" + vLength, "J/02", "", ""));
		if (StringUtility.isEmptyString(aOAVCode) ||
			"J/03".equalsIgnoreCase(aOAVCode)) vOAVTable.addRow(UIXmlUtilities.getOAVGridRow(
											"Caratteri senza spazi", 
											"NR", 
											"" + vLengthNoBlank, 
											TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), "NR", "" + vLengthNoBlank),
											"" + vLengthNoBlank, 
											"J/03", "", ""));
		if (StringUtility.isEmptyString(aOAVCode) ||
			"J/04".equalsIgnoreCase(aOAVCode)) vOAVTable.addRow(UIXmlUtilities.getOAVGridRow(
											"Parole", 
											"NR", 
											"" + vWords.length, 
											TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), "NR", "" + vWords.length),
											"" + vWords.length, 
											"J/04", "", ""));
		// Decodes the first object's type, prefixed with "OG", and its parameter, to build the
		// grid title.
		String vDecObj = TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), 
													"OG" + iFunInput.getTipoOggetto1(), iFunInput.getParametroOggetto1());
		return vOAVTable.getXml("OAV " + vDecObj, 
								iFunInput.toString(), 
								"Risultato richiesta OAV", 
								"OAV oggetto " + iFunInput.getTipoOggetto1() + iFunInput.getParametroOggetto1());
	}

	public String requestService(UIFunInputStructure aFunInput) {
		String vRet = "";
		iFunInput = aFunInput;
		// Any method other than OAV returns the empty string.
		if ("OAV".equalsIgnoreCase(iFunInput.getMetodo())) vRet = getOAV(iFunInput.getCodiceOggetto2()); 	
		return vRet;
	}
}
