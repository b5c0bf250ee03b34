package Telbetix.smeui.uiutilities.database.export.utils;

import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Impostazioni di esportazione scritte nel setup della griglia, come attributi dell'elemento
 * Setup/Program/DBM/Setup: tipo di destinazione, dialetto, driver, URL, credenziali, catalogo,
 * tabella, chiavi ed esclusioni (separate da ','), concatenazione delle chiavi e cartella CSV.
 */
public class XMLSetupUtils {

	/**
	 * Relative XPath from the element returned by getSetupNode, so the settings sit on
	 * Setup/Program/DBM/Setup of the grid.
	 */
	public static final String DBM_SETUP_PATH = "Program/DBM/Setup";

	private static final String DB_DESCRIPTOR_TYPE = "DBDescriptorType";
	private static final String DIALECT = "Dialect";
	private static final String DRIVER = "Driver";
	private static final String URL = "Url";
	private static final String USER = "User";
	private static final String PASSWORD = "Password";
	private static final String CATALOG = "Catalog";
	private static final String TABLE_NAME = "TableName";
	private static final String KEYS = "Keys";
	private static final String EXCLUDE_KEYS = "ExcludeKeys";
	private static final String CONCAT_KEYS = "ConcatKeys";
	private static final String DEST_FOLDER = "DestFolder";

	/** L'elemento delle impostazioni nel setup della griglia; null se non c'e'. */
	private static Element getDBMSetup(UIGridXmlObject aGrid) {
		// A null grid or a grid without a setup gives null here, so every getter returns null
		// instead of throwing.
		Element vSetup = aGrid == null ? null : aGrid.getSetupNode();
		if (vSetup == null)
			return null;
		Node vNode = vSetup.selectSingleNode(DBM_SETUP_PATH);
		// If the path selects something that is not an element, such as an attribute, it counts as
		// missing.
		return vNode instanceof Element ? (Element) vNode : null;
	}

	private static String get(UIGridXmlObject aGrid, String aName) {
		Element vEl = getDBMSetup(aGrid);
		return vEl == null ? null : vEl.attributeValue(aName);
	}

	private static Collection<String> getList(UIGridXmlObject aGrid, String aName) {
		String vValue = get(aGrid, aName);
		// Gives null when the attribute is absent or blank, but "," or " , " gives an empty list.
		// Example: " A, ,B " gives [A, B].
		if (vValue == null || vValue.trim().length() == 0)
			return null;
		ArrayList<String> vRet = new ArrayList<String>();
		for (String vItem : Arrays.asList(vValue.split(",")))
			if (vItem.trim().length() > 0)
				vRet.add(vItem.trim());
		return vRet;
	}

	public static String getDBDescriptorType(UIGridXmlObject aGrid) {
		return get(aGrid, DB_DESCRIPTOR_TYPE);
	}

	public static String getDialectType(UIGridXmlObject aGrid) {
		return get(aGrid, DIALECT);
	}

	public static String getDriverName(UIGridXmlObject aGrid) {
		return get(aGrid, DRIVER);
	}

	public static String getUrl(UIGridXmlObject aGrid) {
		return get(aGrid, URL);
	}

	public static String getUserName(UIGridXmlObject aGrid) {
		return get(aGrid, USER);
	}

	public static String getPassword(UIGridXmlObject aGrid) {
		return get(aGrid, PASSWORD);
	}

	public static String getCatalog(UIGridXmlObject aGrid) {
		return get(aGrid, CATALOG);
	}

	public static String getTableName(UIGridXmlObject aGrid) {
		return get(aGrid, TABLE_NAME);
	}

	public static String getDestFolder(UIGridXmlObject aGrid) {
		return get(aGrid, DEST_FOLDER);
	}

	public static Collection<String> getTableKeys(UIGridXmlObject aGrid) {
		return getList(aGrid, KEYS);
	}

	public static Collection<String> getTableExcludeKeys(UIGridXmlObject aGrid) {
		return getList(aGrid, EXCLUDE_KEYS);
	}

	public static boolean getConcatKeys(UIGridXmlObject aGrid) {
		// Only "Yes", in any case, is true. An absent value, "No" or "true" is false.
		return "Yes".equalsIgnoreCase(get(aGrid, CONCAT_KEYS));
	}

	/**
	 * The setters write onto the Program/DBM/Setup element the caller passes, not onto the grid.
	 */
	public static void setDBDescriptorType(Element aSetup, String aValue) {
		aSetup.addAttribute(DB_DESCRIPTOR_TYPE, aValue);
	}

	public static void setDialectType(Element aSetup, String aValue) {
		aSetup.addAttribute(DIALECT, aValue);
	}

	public static void setDriverName(Element aSetup, String aValue) {
		aSetup.addAttribute(DRIVER, aValue);
	}

	public static void setUrl(Element aSetup, String aValue) {
		aSetup.addAttribute(URL, aValue);
	}

	public static void setUserName(Element aSetup, String aValue) {
		aSetup.addAttribute(USER, aValue);
	}

	public static void setPassword(Element aSetup, String aValue) {
		aSetup.addAttribute(PASSWORD, aValue);
	}

	public static void setTableName(Element aSetup, String aValue) {
		aSetup.addAttribute(TABLE_NAME, aValue);
	}

	/** Le chiavi separate da ','; null toglie l'attributo. */
	public static void setTableKeys(Element aSetup, ArrayList<String> aKeys) {
		// Example: [A, B] is written as "A,B". An empty list writes "", which getList reads back
		// as null.
		aSetup.addAttribute(KEYS, aKeys == null ? null : String.join(",", aKeys));
	}

	public static void setConcatKeys(Element aSetup, boolean aConcat) {
		aSetup.addAttribute(CONCAT_KEYS, aConcat ? "Yes" : "No");
	}
}
