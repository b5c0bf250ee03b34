package Telbetix.smeui.uimainmodule.variables;

import Telbetix.smec_s.utility.DateTimeUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smec_s.utility.nativefun.DelphiFunctions;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.MainApplicationInfo;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class UIVariableManager2 {

	private final static boolean MEMORY_MAP = false;
	private static String MAP_NAME = "PIPPO";
	
	private static TreeMap VARIABLE_LIST = null;
	
	private static String RUNTIME_DEF = "Calcolata a Runtime";
	
	static {
		VARIABLE_LIST = new TreeMap();
	}

	public static void setVariableList(Element aVariablesElem) {
		
		VARIABLE_LIST = new TreeMap();
			
		if (aVariablesElem != null) {
				
			List vNodes = aVariablesElem.selectNodes("Variable");
				
			String vTmpCode = null;
			String vTmpDesc = null;
			String vTmpValue = null;
			Element vVarNode = null;
				
			// The nodes are walked from last to first, so when two nodes share a code,
			// case-insensitively, the first one in the document is the one kept.
			for (int vNodeIndex=vNodes.size()-1; vNodeIndex>=0; vNodeIndex--) {
				
				vVarNode = (Element) vNodes.get(vNodeIndex);
					
				vTmpCode = vVarNode.attributeValue("Cod");
				vTmpDesc = vVarNode.attributeValue("Txt");
				vTmpValue = vVarNode.attributeValue("Value");
					
				if (StringUtility.isNotEmptyString(vTmpCode)) {
					VARIABLE_LIST.put(vTmpCode.toUpperCase(), new UIVariable(vTmpCode.toUpperCase(), vTmpDesc, vTmpValue));
				}
			}
		}
		
		String vTotDecodeEnv = TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), "IU", MainGuiFrame.getUser(), MainGuiFrame.getCodiceAmbienteStatic());
		// the environment description starts after the first 10 characters of the decoded text
		String vDecodeEnv = vTotDecodeEnv;
		// Decoded text of 10 characters or fewer, or null, is used whole rather than cut.
		if (vTotDecodeEnv != null && vTotDecodeEnv.length() > 9) vDecodeEnv = vTotDecodeEnv.substring(10);
     
		String vDecodeUser = TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), "OJ", "*USRPRF", MainGuiFrame.getUser());

		// These built-in entries are written after the XML variables, so they overwrite any XML
		// variable with the same code. Only the description language depends on the locale; the
		// codes and values are the same in both branches.
		if (Locale.getDefault().getLanguage().equalsIgnoreCase("it")) {
			
			VARIABLE_LIST.put("*COD_CONN", new UIVariable("*COD_CONN", "Codice connessione AS/400", MainGuiFrame.getClientSessionID()));
			VARIABLE_LIST.put("*SESSION_ID", new UIVariable("*SESSION_ID", "Codice sessione", MainGuiFrame.getServerSessionID()));
			VARIABLE_LIST.put("*SYSTEM", new UIVariable("*SYSTEM", "Codice server AS/400", MainGuiFrame.getSystem()));
			VARIABLE_LIST.put("*USER", new UIVariable("*USER", "Utente", "OJ", "*USRPRF", MainGuiFrame.getUser()));
			VARIABLE_LIST.put("*ENV", new UIVariable("*ENV", "Ambiente", MainGuiFrame.getDescAmbiente()));
			VARIABLE_LIST.put("*ENV_CODE", new UIVariable("*ENV_CODE", "Codice ambiente", "IU", MainGuiFrame.getUser(), MainGuiFrame.getCodiceAmbienteStatic()));
			VARIABLE_LIST.put("*VERSION", new UIVariable("*VERSION", "Versione client loocup", MainApplicationInfo.VERSION));
			VARIABLE_LIST.put("*DATE", new UIVariable("*DATE", "Data odierna", DateTimeUtility.getDataOdierna(false, "-")));
			VARIABLE_LIST.put("*NOW", new UIVariable("*NOW", "Ora", RUNTIME_DEF));
			VARIABLE_LIST.put("*NOWDAY", new UIVariable("*NOWDAY", "Data-Ora", RUNTIME_DEF));
			VARIABLE_LIST.put("*USER", new UIVariable("*USER", "Utente", "OJ", "*USRPRF", MainGuiFrame.getUser()));
			VARIABLE_LIST.put("*ENV_DEC", new UIVariable("*ENV_DEC", "Descrizione ambiente", "**", "", vDecodeEnv));
			VARIABLE_LIST.put("*USER_DEC", new UIVariable("*USER_DEC", "Descrizione utente", "**", "", vDecodeUser));

		} else {
			VARIABLE_LIST.put("*COD_CONN", new UIVariable("*COD_CONN", "AS/400 connection code", MainGuiFrame.getClientSessionID()));
			VARIABLE_LIST.put("*SESSION_ID", new UIVariable("*SESSION_ID", "Session code", MainGuiFrame.getServerSessionID()));
			VARIABLE_LIST.put("*SYSTEM", new UIVariable("*SYSTEM", "AS/400 server code", MainGuiFrame.getSystem()));
			VARIABLE_LIST.put("*USER", new UIVariable("*USER", "User", "OJ", "*USRPRF", MainGuiFrame.getUser()));
			VARIABLE_LIST.put("*ENV", new UIVariable("*ENV", "Environment", MainGuiFrame.getDescAmbiente()));
			VARIABLE_LIST.put("*ENV_CODE", new UIVariable("*ENV_CODE", "Environment code", "IU", MainGuiFrame.getUser(), MainGuiFrame.getCodiceAmbienteStatic()));
			VARIABLE_LIST.put("*VERSION", new UIVariable("*VERSION", "Loocup client version", MainApplicationInfo.VERSION));
			VARIABLE_LIST.put("*DATE", new UIVariable("*DATE", "Date", DateTimeUtility.getDataOdierna(false, "-")));
			VARIABLE_LIST.put("*NOW", new UIVariable("*NOW", "Time", RUNTIME_DEF));
			VARIABLE_LIST.put("*NOWDAY", new UIVariable("*NOWDAY", "Date-Time", RUNTIME_DEF));
			VARIABLE_LIST.put("*ENV_DEC", new UIVariable("*ENV_DEC", "Environment description", "**", "", vDecodeEnv));
			VARIABLE_LIST.put("*USER_DEC", new UIVariable("*USER_DEC", "User Description", "**", "", vDecodeUser));
		}

		// Runs after the XML load, so a *BASEMNU supplied in the XML keeps its value and "0" is
		// only a default.
		if (getVarValue("*BASEMNU") == null) {
			if (Locale.getDefault().getLanguage().equalsIgnoreCase("it")) {
				VARIABLE_LIST.put("*BASEMNU", new UIVariable("*BASEMNU", "Caricamento menu di base (0 per no, 1 per si)", "0"));
			} else {
				VARIABLE_LIST.put("*BASEMNU", new UIVariable("*BASEMNU", "Loading base menu (0 for no, 1 for yes)", "0"));
			}
		}

		String vJavaVmVersion = System.getProperty("java.vm.version");
		String vJavaVersion = System.getProperty("java.version");
		
		// System.getenv() is skipped on 1.4 runtimes. Environment variables get a "*" prefix and
		// are upper-cased, so they can replace the built-ins above. For example, an environment
		// variable named USER becomes *USER and replaces the *USER entry.
		if (!StringUtility.startsWith(vJavaVersion,"1.4.") && !StringUtility.startsWith(vJavaVmVersion,"1.4.")) {
			Map vGetEnvMap = System.getenv();

			Set vEnvSet = vGetEnvMap.keySet();
			Iterator vEnvIter = vEnvSet.iterator();

			while (vEnvIter.hasNext()) {
				
				String vKey = (String) vEnvIter.next();
				String vEnvValue = (String) vGetEnvMap.get(vKey);
				vKey = "*".concat(vKey);
				VARIABLE_LIST.put(vKey.toUpperCase(), new UIVariable(vKey.toUpperCase(), vKey, vEnvValue, "WIN"));
			}
		}

		Map vJavaMap = System.getProperties();
		Set vJavaSet = vJavaMap.keySet();
		Iterator vJavaIter = vJavaSet.iterator();

		// Java system properties are added last and without a prefix. A property whose upper-cased
		// name matches an existing key replaces it.
		while (vJavaIter.hasNext()) {

			String vKey = (String) vJavaIter.next();
			String vEnvValue = (String) vJavaMap.get(vKey);
			VARIABLE_LIST.put(vKey.toUpperCase(), new UIVariable(vKey.toUpperCase(), "JAVA", vEnvValue));
		}

	}

	public static String getVarValue(String aCode) {

		// *NOW and *NOWDAY are worked out on every call. Their stored value is only the
		// RUNTIME_DEF label used in listings.
		if ("*NOW".equalsIgnoreCase(aCode)) {
			return DateTimeUtility.getOraAttuale();
		
		} else if ("*NOWDAY".equalsIgnoreCase(aCode)) {
			return DateTimeUtility.getDataOra(true, "-");
		}

		UIVariable vTmpVar = null;
		// Throws NullPointerException when aCode is null. Keys are always stored upper-cased, so
		// lookups ignore case.
		vTmpVar = (UIVariable) VARIABLE_LIST.get(aCode.toUpperCase());

		if (vTmpVar != null) {
			return vTmpVar.getValore();
		}

		return null;
	}

	public static String getSolvedVarValue(String aCode) {
		
		String vVarValue = getVarValue(aCode);
		
		return resolveVariables(vVarValue);
	}

	public static Document getVarListAsTreeXML() {

		StringBuffer vXml = new StringBuffer();

		vXml.append("<UiTelbetix Testo=\"" + LangManager.getMessage("LAB.0306") + "\">\n");

		TreeMap vVarTreeMap = null;
		vVarTreeMap = VARIABLE_LIST;

		UIVariable vTmpVar = null;
		Iterator vIter = vVarTreeMap.keySet().iterator();
		while (vIter.hasNext()) {
			
			Object vKey = vIter.next();
			vTmpVar = (UIVariable) vVarTreeMap.get(vKey);

			vXml.append("<Oggetto " + "Nome=\"\" " + "Tipo=\"" + vTmpVar.getTipoValore() + "\" " + "Parametro=\"" + vTmpVar.getParametroValore() + "\" " + "Codice=\"" + UIXmlUtilities.encodeString(vTmpVar.getValore())
					+ "\" " + "Testo=\"Variabile " + UIXmlUtilities.encodeString(vTmpVar.getCodVariabile()) + " (" + UIXmlUtilities.encodeString(vTmpVar.getDescrizione()) + ")\" " + "Exec=\"\" " + "/>\n");

		}

		vXml.append("</UiTelbetix>\n");

		try {
			return DocumentHelper.parseText(vXml.toString());
		} catch (DocumentException exc) {
			LogManager.error(exc);
			return null;
		}
	}

	public static Document getVarListAsTableXML() {
		TreeMap vVarTreeMap = null;
		vVarTreeMap =  VARIABLE_LIST;

		Document vResult = null;

		UIGridColumn[] vColumns = new UIGridColumn[5];
		vColumns[0] = new UIGridColumn("CODVAR", LangManager.getMessage("LAB.0024"), "", "15", "", "", "", "");
		vColumns[1] = new UIGridColumn("DESVAR", LangManager.getMessage("VAL.0031"), "", "50", "", "", "", "");
		vColumns[2] = new UIGridColumn("TIPO", LangManager.getMessage("LAB.0025"), "", "2", "H", "OGOG", "", "");
		vColumns[3] = new UIGridColumn("PARAMETRO", LangManager.getMessage("LAB.0027"), "", "10", "H", "OG[TIPO]", "", "");
		vColumns[4] = new UIGridColumn("VALORE", LangManager.getMessage("LAB.0023"), "", "50", "", "[TIPO][PARAMETRO]", "", "");

		// The array is sized from the map before the loop. This relies on nothing changing the
		// shared map while the rows are built.
		UIGridRow[] vRows = new UIGridRow[vVarTreeMap.size()];
		UIVariable vTmpVar = null;
		int vIndex = 0;
		Iterator vIter = vVarTreeMap.keySet().iterator();
		while (vIter.hasNext()) {
			Object vKey = vIter.next();
			vTmpVar = (UIVariable) vVarTreeMap.get(vKey);
			vRows[vIndex] = new UIGridRow(vTmpVar.getTipoValore(), vTmpVar.getParametroValore(), vTmpVar.getValore(), new String[] { vTmpVar.getCodVariabile(), vTmpVar.getDescrizione(),
					vTmpVar.getTipoValore(), vTmpVar.getParametroValore(), vTmpVar.getValore() });
			vIndex += 1;
		}

		UIGridXmlObject vTableObj = new UIGridXmlObject(vColumns, vRows);
		try {
			// A parse failure is not logged here, unlike the tree variant; the caller just gets
			// null.
			vResult = DocumentHelper.parseText(vTableObj.getXml(LangManager.getMessage("LAB.0306"), "F(EXB;;)", LangManager.getMessage("LAB.0306"), ""));
		} catch (DocumentException exc) {
			vResult = null;
		}

		return vResult;
	}

	public static String getVarListAsXML() {
		TreeMap vVarTreeMap = null;
		vVarTreeMap =  VARIABLE_LIST;

		StringBuffer vXml = new StringBuffer();
		vXml.append("<Variables>\n");

		UIVariable vTmpVar = null;
		Iterator vIter = vVarTreeMap.keySet().iterator();
		while (vIter.hasNext()) {
			Object vKey = vIter.next();
			vTmpVar = (UIVariable) vVarTreeMap.get(vKey);
			// Only the description and the value are encoded; the code, type and parameter go in
			// as they are.
			vXml.append("<Variable Cod=\"" + vTmpVar.getCodVariabile() + 
					"\" Txt=\"" + UIXmlUtilities.encodeString(vTmpVar.getDescrizione())
					+ "\" TVal=\"" + vTmpVar.getTipoValore() + 
					"\" PVal=\"" + vTmpVar.getParametroValore() 
					+ "\" Value=\"" + UIXmlUtilities.encodeString(vTmpVar.getValore()) + "\"/>\n");
		}
		vXml.append("</Variables>\n");

		return vXml.toString();
	}

	/**
	 * The given key is upper-cased, but the variable's own code is kept exactly as passed in.
	 */
	public static void addVar(String aVarCode, UIVariable aVariable) {
		if (StringUtility.isNotEmptyString(aVarCode) && aVariable != null) {
			VARIABLE_LIST.put(aVarCode.toUpperCase(), aVariable);
		}
	}

	public static void setVarValue(String aVarCode, String aValue) {
		// An existing entry is changed in place, so its description, type and parameter stay as
		// they were. A missing code creates a variable with an empty description.
		if (VARIABLE_LIST.containsKey(aVarCode.toUpperCase())) {
			((UIVariable) VARIABLE_LIST.get(aVarCode.toUpperCase())).setValore(aValue);
		} else {
			addVar(aVarCode.toUpperCase(), new UIVariable(aVarCode.toUpperCase(), "", aValue));
		}
	}

	public static void deleteVar(String aVarCode) {
		if (VARIABLE_LIST.containsKey(aVarCode.toUpperCase())) {
			VARIABLE_LIST.remove(aVarCode.toUpperCase());
		}
	}

	public static boolean hasVariablesInside(String aValue) {
		if (aValue != null) {
			int vParStart = aValue.indexOf("[");
			int vParEnd = aValue.indexOf("]");
			// Only the first "[" and the first "]" are compared, so "][X]" counts as having no
			// variable even though a pair follows.
			if (vParStart > -1 && vParEnd > -1 && vParStart < vParEnd) {
				return true;
			}
		}
		return false;
	}

	public static String getVariableInside(String aValue) {
		if (!hasVariablesInside(aValue)) {
			return null;
		}

		if (aValue != null) {
			int vParStart = aValue.indexOf("[");
			int vParEnd = aValue.indexOf("]");

			return aValue.substring(vParStart + 1, vParEnd);
		}

		return null;
	}

	public static String getSpecificVariableInside(String aValue, String aVariableToSearch) {
		if (!hasVariablesInside(aValue)) {
			return null;
		}

		if (aValue != null) {
			String vVarName = null;

			// The search is case-sensitive, even though the caller loops with equalsIgnoreCase.
			if (aValue.indexOf("[" + aVariableToSearch + "]") > -1) {
				vVarName = aVariableToSearch;
			}

			return vVarName;
		}

		return null;
	}

	public static String resolveVariables(String aValue) {
		return resolveVariables(aValue, false);
	}
	
	public static String resolveVariables(String aValue, boolean aPreserveNullVariable) {

		if (!hasVariablesInside(aValue)) {
			return aValue;
		}

		ArrayList vVarUnsolvedList = new ArrayList();
		String vVar = getVariableInside(aValue);
		// Placeholders are taken one at a time from the first "[" and the first "]". Every
		// occurrence of that name is replaced on each pass, so "[A] and [A]" needs only one
		// lookup.
		while (vVar != null) {

			// The lookup goes to UIVariableManager, not to this class's own map, so entries added
			// here through addVar or setVarValue are not what resolves the placeholders.
			String vSolvedVariable = UIVariableManager.getVarValue(vVar);
			
			if (vSolvedVariable == null && aPreserveNullVariable) {
				
				vVarUnsolvedList.add(vVar);
				vSolvedVariable = "\u0000" + (vVarUnsolvedList.size() - 1) + "\u0000";
			
			}

			// A variable with no value is substituted as null, or, when preserving, as an indexed
			// marker that the restore step below looks for. A value that itself contains "[x]" is expanded
			// again on the next pass, so a variable whose value holds its own placeholder never
			// ends the loop.
			aValue = StringUtility.replace(aValue, "[" + vVar + "]", vSolvedVariable);

			vVar = getVariableInside(aValue);
		}

		// unresolved variables were replaced by indexed markers: put their placeholders back
		if (vVarUnsolvedList.size() > 0) {
			
			// Each marker is replaced by the placeholder saved at its index.
			for (int vUnsolvedIndex = 0; vUnsolvedIndex < vVarUnsolvedList.size(); vUnsolvedIndex++) {
				
				aValue = StringUtility.replace(aValue, "\u0000" + vUnsolvedIndex + "\u0000", "[" + (String)vVarUnsolvedList.get(vUnsolvedIndex) + "]");
			}
		}
		
		return aValue;
	}

	public static String resolveSpecificVariable(String aStringToParse, String aVariableName, String aVariableValue) {
		if (!hasVariablesInside(aStringToParse)) {
			return aStringToParse;
		}

		String vVar = getSpecificVariableInside(aStringToParse, aVariableName);
		// Ends once the exact "[name]" is gone. A value that contains "[name]" itself would keep
		// this loop running forever.
		while (vVar != null && vVar.equalsIgnoreCase(aVariableName)) {

			String vSolvedVariable = aVariableValue;

			aStringToParse = StringUtility.replace(aStringToParse, "[" + vVar + "]", vSolvedVariable);

			vVar = getSpecificVariableInside(aStringToParse, aVariableName);
		}

		return aStringToParse;
	}

	/**
	 * Returns the live shared map, not a copy, so changes made by callers change every variable
	 * lookup.
	 */
	public static TreeMap getVariableList() {
		TreeMap vResult = null;
		vResult =  VARIABLE_LIST;
		return vResult;
	}

	public static void printVarList() {

		UIVariable vTmpVar = null;

		LogManager.logSYSOUT("Lista variabili");
		LogManager.logSYSOUT("===========================================");
		Iterator vIter = VARIABLE_LIST.keySet().iterator();
		while (vIter.hasNext()) {
			Object vKey = vIter.next();
			vTmpVar = (UIVariable) VARIABLE_LIST.get(vKey);
			LogManager.logSYSOUT(vTmpVar.getCodVariabile() + ": \"" + vTmpVar.getValore() + "\"");
		}
	}

	private void writeVariable(String aVarCode, UIVariable aVariable) {
		VARIABLE_LIST.put(aVarCode.toUpperCase(), aVariable);
	}

	private static TreeMap buildTreeMapVarListFromDLL() {

		return new TreeMap();
	}

	private static void writeVarInDLL(String aNomeVar, String aTipo, String aParametro, String aValore) {
		DelphiFunctions.MapSetVariable(MAP_NAME, aNomeVar.toUpperCase(), aTipo, aParametro, aValore);
	}

	private static UIVariable readVarFromDLL(String aNomeVar) {

		UIVariable vResult = null;
		String vValue = DelphiFunctions.MapGetTypizedVariable(MAP_NAME, aNomeVar);

		if (StringUtility.isNotEmptyString(vValue)) {
			vResult = convertDLLValueToVariable(vValue);
		}

		return vResult;
	}
	
	private static UIVariable convertDLLValueToVariable(String aDLLValue) {
		
		UIVariable vVariable = null;
		
		try{
			
			// Expects "NAME=TYPE|PARAM|VALUE". With no "=", substring(0, -1) throws
			// IndexOutOfBoundsException and the result is null. With fewer than three tokens,
			// NoSuchElementException is not caught and passes to the caller. StringTokenizer also
			// drops empty fields, so "T||V" is short by one token.
			String vVarName = aDLLValue.substring(0, aDLLValue.indexOf('='));

			String vVarValue = aDLLValue.substring(aDLLValue.indexOf('=')+1);
			StringTokenizer vVarTokenizer = new StringTokenizer(vVarValue, "|");

			String vTipo = vVarTokenizer.nextToken();
			String vParametro = vVarTokenizer.nextToken();
			String vValore = vVarTokenizer.nextToken();
			
			vVariable = new UIVariable(vVarName, "", vTipo, vParametro, vValore );
			
		}catch(IndexOutOfBoundsException iobExc){
		}
		return vVariable;
	}
}
