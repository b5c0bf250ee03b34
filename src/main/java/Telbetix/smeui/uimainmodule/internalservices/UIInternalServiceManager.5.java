/*
 * Turns decoded function requests into XML or text answers, choosing the work by the request's
 * method code. Layout requests read a grid and either recompute it for a fixed print width with a
 * font size taken from a script row, run a document module and return its layout file, or return a
 * style calculation document. Image requests collect search-path records into a lookup document or
 * a ten-column grid. Image creation and business continuity requests are passed to singleton
 * managers. Installed-program requests build grids from per-application property tables, or return
 * a search or query result.
 */
package Telbetix.smeui.uimainmodule.internalservices;

import Telbetix.smec_s.utility.DateTimeUtility;
import Telbetix.smec_s.utility.ImageSearchPathInfo;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.RegistryWindowsUtility;
import Telbetix.smec_s.utility.TelbetixIconUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smedg.PDFGenerator;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uidynamicimage.UIImageManager;
import Telbetix.smeui.uiform.sch.UIPdfGrid;
import Telbetix.smeui.uig53.UIG53Module;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiserverside.businesscontinuity.BCSingletonManager;
import Telbetix.smeui.uiunittest.tests.uigrid.pdf.UIGridToPDFTest;
import Telbetix.smeui.uiutilities.TelbetixImageUtility;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import Telbetix.smeui.uiutilities.cache.UICacheUtility;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.BaseFont;
import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;
import org.dom4j.Document;

/**
 * Helpers that answer internal service requests: layout data, image lookup
 * and creation, business continuity, and installed-program listings.
 */
public class UIInternalServiceManager {

	/**
	 * Returns null when the request is null or its method matches none of the three layout codes;
	 * inside a branch, vRet stays null until a grid or document has been produced.
	 */
	private static String manageLayoutData(UIFunInputStructure aFunInputStructure, MainGuiFrame aFrame, Document aXmlDocument) {
		String vRet = null;
		UIGridXmlObject vMatrixGrid = null;
		if (aFunInputStructure != null && aFunInputStructure.getMetodo().equalsIgnoreCase("EXB.LAY")) {
			// Default font size, kept when no script row carries the hook.
			int vFontSize = 7;
			LogManager.logSYSOUT("Cerco la dimensione file definita nello script STR_G53_01");
			// Costruisco la funzione per andarmi a leggere lo script dalla grid importata
			UIFunInputStructure vTestInput = (new UIFunctionDecoder(UIGridToPDFTest.FUN_BASE)).getFunInput();
			// The random value is sent inside Dta(...) so that the script row built for this call
			// can be told apart from the others in the answer.
			String vHook = UIVariableManager.getVarValue("*RANDOM");
			vTestInput.setInput("Dta(" + vHook + ")");
			String vAnswer = UIXmlProvider.readXml(vTestInput);
			Document vScriptDoc = UIXmlUtilities.buildDocumentFromXmlString(vAnswer);
			if (vScriptDoc != null) {
				String vCDataContent = UIXmlUtilities.getContenutoFromDocument(vScriptDoc);
				if (vCDataContent != null) {
					Vector[] vDataVect = null;
					LogManager.logSYSOUT("Estratto da CData: " + vCDataContent);
					BufferedReader vReader = new BufferedReader(new StringReader(vCDataContent));
					try {
						String vRow = vReader.readLine();
						while (vRow != null) {
							// Cheap substring test before the row is parsed as box data.
							if (vRow.indexOf(vHook) > -1) {
								// In the first vector, element 9 holds the content compared with
								// the hook and element 2 holds the size passed to getDimension.
								vDataVect = PDFGenerator.extractBoxData(vRow);
								if (vDataVect != null && vDataVect.length > 0) {
									String vTestContent = (String) vDataVect[0].get(9);
									// Only the text after the last semicolon counts, so a content
									// of "X;Y;hook" is compared as "hook".
									if (vTestContent.indexOf(";") > -1)
										vTestContent = vTestContent.substring(vTestContent.lastIndexOf(";") + 1);
									if (vHook.equalsIgnoreCase(vTestContent)) {
										// The break keeps the size from the first matching row and
										// stops reading.
										vFontSize = (int) PDFGenerator.getDimension((String) vDataVect[0].get(2));
										break;
									}
								}
							}
							vRow = vReader.readLine();
						}
					} catch (java.io.IOException vEx) {}
				}
			}
			// The request input carries a nested function call that is decoded and read to get the
			// grid data.
			String vInput = aFunInputStructure.getInput();
			if (vInput != null) {
				UIFunInputStructure vDataInput = (new UIFunctionDecoder(vInput)).getFunInput();
				// Leggo la matrice con intestazione originale (è la matrice da usare nella stampa)
				String vXmlString = UIXmlProvider.readXml(aFrame, vDataInput);
				if (vXmlString != null) {
					Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vXmlString);
					// vMatrixGrid stays null unless the document passes the grid check; otherwise
					// it is joined with its additional column tables.
					if (vDoc != null)
						if (UIGridXmlObject.isValidGridXml(vDoc))
							vMatrixGrid = (new UIGridXmlObject(vDoc)).joinWithAdditionalColumnTables();
				}
				BaseFont vBaseFont = null;
				try {
					// One embedded Helvetica font with CP1252 encoding is used both to measure
					// character width and to build the print font.
					vBaseFont = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, BaseFont.EMBEDDED);
				} catch (DocumentException ex) {
					LogManager.error(ex);
				} catch (IOException ex) {
					LogManager.error(ex);
				}
				// Larghezza di stampa disponibile, fissa
				int vAvailableWidth = 781;
				// The width of a W at the chosen size is used as the width of one character when
				// working out how many fit on a line.
				float vSingleCharWidth = vBaseFont.getWidthPoint("W", vFontSize);
				// Example: a W width of 6.5 points gives 781 / 6.5 = 120.15, cast to 120
				// characters, which is then stored as a float.
				float vAvailableChar = (int) (vAvailableWidth / vSingleCharWidth);
				LogManager.logSYSOUT("Spazio a disposizione " + vAvailableWidth + ", dimensione font " + vFontSize
						+ ", larghezza W " + vSingleCharWidth + ", numero caratteri " + vAvailableChar);
				// Devo calcolarmi la matrice in modalità stampa
				UIGridXmlObject vGrid = UIPdfGrid.toXmlPrintData(vMatrixGrid, new com.lowagie.text.Font(vBaseFont, vFontSize,
						com.lowagie.text.Font.NORMAL, Color.black), vAvailableChar, vFontSize);
				if (vGrid != null)
					vRet = vGrid.getXml("Dati di layout per matrice", aFunInputStructure.toString(), "Layout", "Matrice");
			}
		} else if (aFunInputStructure != null && aFunInputStructure.getMetodo().equalsIgnoreCase("H53.LAY")) {
			String vInput = aFunInputStructure.getInput();
			if (vInput != null) {
				UIFunInputStructure vDataInput = (new UIFunctionDecoder(vInput)).getFunInput();
				String vXmlString = UIXmlProvider.readXml(aFrame, vDataInput);
				// vDoc stays null when readXml returns null, and the module is built with that
				// null document.
				Document vDoc = null;
				if (vXmlString != null)
					vDoc = UIXmlUtilities.buildDocumentFromXmlString(vXmlString);
				UIG53Module vModule = new UIG53Module(aFrame, vDataInput, MainGuiFrame.getServerSessionID(), vDoc, false, true);
				// The layout file is read only after work() has run.
				vModule.work();
				// Risultato come xml
				File vFileXml = vModule.getLayoutDataFile();
				if (vFileXml != null) {
					Document vDocLayoutData = UIXmlUtilities.buildDocumentFromXmlFile(vFileXml);
					// The grid object is created before the document is checked for null; the XML
					// is produced only for a non-null document.
					UIGridXmlObject vGrid = new UIGridXmlObject(vDocLayoutData);
					if (vDocLayoutData != null)
						vRet = vGrid.getXml("Dati di layout per documento", aFunInputStructure.toString(), "Layout", "Documento H53");
				}
			}
		} else if (aFunInputStructure != null && aFunInputStructure.getMetodo().equalsIgnoreCase("EXB.STY")) {
			//      Input come per EXB.LAY
			String vInput = aFunInputStructure.getInput();
			// EXB.STY takes the same nested input as EXB.LAY but always uses 8-point fonts and a
			// width of 500.
			if (vInput != null) {
				UIFunInputStructure vDataInput = (new UIFunctionDecoder(vInput)).getFunInput();
				// Leggo la matrice con intestazione originale (è la matrice da usare nella stampa)
				String vXmlString = UIXmlProvider.readXml(aFrame, vDataInput);
				if (vXmlString != null) {
					Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vXmlString);
					if (vDoc != null)
						if (UIGridXmlObject.isValidGridXml(vDoc))
							vMatrixGrid = (new UIGridXmlObject(vDoc)).joinWithAdditionalColumnTables();
				}
				BaseFont vBaseFont = null;
				try {
					vBaseFont = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, BaseFont.EMBEDDED);
				} catch (DocumentException ex) {
					LogManager.error(ex);
				} catch (IOException ex) {
					LogManager.error(ex);
				}
				UIPdfGrid vPdfGridGen = new UIPdfGrid("");
				// Non uso la tabella
				vPdfGridGen.toPdfPTable(vMatrixGrid, new com.lowagie.text.Font(vBaseFont, 8, com.lowagie.text.Font.NORMAL,
						Color.black), new com.lowagie.text.Font(vBaseFont, 8, com.lowagie.text.Font.NORMAL, Color.black), 500f);
				// The style calculation takes seven colors, header and body fonts and the width,
				// and returns a document serialized with asXML.
				Document vDoc = vPdfGridGen.toStyleCalculationXML(vMatrixGrid, Color.black, Color.black, Color.lightGray, Color.white,
						Color.black, Color.blue, Color.blue, new com.lowagie.text.Font(vBaseFont, 8, com.lowagie.text.Font.NORMAL, Color.black),
						new com.lowagie.text.Font(vBaseFont, 8, com.lowagie.text.Font.NORMAL, Color.black), 500f);
				if (vDoc != null)
					vRet = vDoc.asXML();
			}
		}
		return vRet;
	}

	/**
	 * Returns null when no search-path record was collected, and also for any method other than
	 * IMG.LIS or ICO.LIS.
	 */
	private static String manageImageService(UIFunInputStructure aFunInputStructure, MainGuiFrame aFrame) {
		LinkedList<ImageSearchPathInfo> vInfo = new LinkedList<ImageSearchPathInfo>();
		String vFunMetodo = aFunInputStructure.getMetodo();
		String vIndex = aFunInputStructure.getParamValue("INDEX");
		// RIS defaults to "1", so climbing is on unless the parameter holds something other than
		// "1" or "YES" (case-insensitive).
		String vRis = aFunInputStructure.getParamValue("RIS", "1");
		boolean vConRisalita = ("1".equalsIgnoreCase(vRis) || "YES".equalsIgnoreCase(vRis)) ? true : false;
		String vResult = null;
		if ("IMG.LIS".equalsIgnoreCase(vFunMetodo)) {
			// The utility fills vInfo, which it receives as an output list.
			TelbetixImageUtility.getImageUrl(aFunInputStructure.getTipoOggetto1(), aFunInputStructure.getParametroOggetto1(),
					aFunInputStructure.getCodiceOggetto1(), vIndex, vConRisalita, vInfo);
			// With climbing on and the image cache enabled for this type and parameter, the filled
			// list is replaced by a freshly built list of search-path records.
			if (vConRisalita && UICacheUtility.getInstance().isEnabled(aFunInputStructure.getTipoOggetto1(),
					aFunInputStructure.getParametroOggetto1(), UICacheUtility.TYPE.IMG))
				vInfo = TelbetixImageUtility.getImageSearchPathInfo(aFunInputStructure.getTipoOggetto1(),
						aFunInputStructure.getParametroOggetto1(), aFunInputStructure.getCodiceOggetto1(), vIndex);
		} else if ("ICO.LIS".equalsIgnoreCase(vFunMetodo))
			TelbetixIconUtility.getIconUrl(aFunInputStructure.getTipoOggetto1(), aFunInputStructure.getParametroOggetto1(),
					aFunInputStructure.getCodiceOggetto1(), vIndex, vInfo);
		if (vInfo.size() > 0)
			if ("TRE".equalsIgnoreCase(aFunInputStructure.getProgramma())) {
				Document vDocResponse = Telbetix.smeui.uiutilities.UIXmlUtilities.buildLoocupDocument("Base", aFunInputStructure);
				ImageSearchPathInfo vImageInfo;
				for (Iterator iterator = vInfo.iterator(); iterator.hasNext();) {
					vImageInfo = (ImageSearchPathInfo) iterator.next();
					UIXmlUtilities.addOggetto(vDocResponse.getRootElement(), vImageInfo.getPathAsObject());
				}
				try {
					vResult = Telbetix.smeui.uiutilities.UIXmlUtilities.writeToStringFromDocument(vDocResponse);
				} catch (IOException e) {
					LogManager.error(e);
				}
			} else {
				// Ten columns whose order matches the ten values put into each row below.
				UIGridColumn[] vColumns = { new UIGridColumn("STEP", LangManager.getMessage("LAB.0361"), "", "5", "", "NR", "", ""),
						new UIGridColumn("TIPO", LangManager.getMessage("VAL.0001"), "", "2", "", "", "", ""),
						new UIGridColumn("PARAM", LangManager.getMessage("VAL.0002"), "", "10", "", "OG[TIPO]", "", ""),
						new UIGridColumn("RPATH", LangManager.getMessage("LAB.0362"), "", "256", "", "[TIPO][PARAM]", "", ""),
						new UIGridColumn("PATH", LangManager.getMessage("LAB.0363"), "", "256", "", "J1PATHFILE", "", ""),
						new UIGridColumn("EXT", LangManager.getMessage("LAB.0364"), "", "10", "", "", "", ""),
						new UIGridColumn("SRC", LangManager.getMessage("LAB.0374"), "", "10", "", "", "", ""),
						new UIGridColumn("EXIST", LangManager.getMessage("LAB.0365"), "", "1", "", "V2SI/NO", "", ""),
						new UIGridColumn("TIMESTAMP", LangManager.getMsgDef("MSG.0586", "Istante"), "", "15", "H", "NR", "", ""),
						new UIGridColumn("TIME", LangManager.getMsgDef("MSG.1062", "Tempo"), "", "15", "", "NR", "", "") };
				UIGridRow[] vRows = new UIGridRow[vInfo.size()];
				ImageSearchPathInfo vImageSearchPathInfo;
				int vCounter = 0;
				for (Iterator vIterator = vInfo.iterator(); vIterator.hasNext();) {
					vImageSearchPathInfo = (ImageSearchPathInfo) vIterator.next();
					String vPathTipoParam = vImageSearchPathInfo.getPathTipoParam();
					// The first two characters are the type and the rest the parameter: "ARXYZ"
					// gives "AR" and "XYZ", "AR" gives "AR" and "", and a value shorter than two
					// characters gives two empty strings.
					String vPathTipo = (vPathTipoParam != null && vPathTipoParam.length() >= 2) ? vPathTipoParam.substring(0, 2) : "";
					String vPathParam = (vPathTipoParam != null && vPathTipoParam.length() > 2) ? vPathTipoParam.substring(2) : "";
					String vPath = vImageSearchPathInfo.getPath();
					String vRPath = vImageSearchPathInfo.getResolvedPath();
					String vExt = vImageSearchPathInfo.getExtension();
					String vSrc = vImageSearchPathInfo.getPathSource();
					// An existing path is written as "1", a missing one as an empty string.
					String vExist = (vImageSearchPathInfo.exists()) ? "1" : "";
					String vTimestamp = "" + vImageSearchPathInfo.getTimeInMillis();
					String vTime = "" + vImageSearchPathInfo.getTimeElapsed();
					// The STEP value counts from 1, so the first record is row "1".
					vRows[vCounter] = new UIGridRow("", "", "",
							new String[] { vCounter + 1 + "", vPathTipo, vPathParam, vPath, vRPath, vExt, vSrc, vExist, vTimestamp, vTime });
					vCounter++;
				}
				UIGridXmlObject vXmlTable = new UIGridXmlObject(vColumns, vRows);
				vResult = vXmlTable.getXml("", aFunInputStructure.toString(false), "Paths ricerca img", "");
			}
		return vResult;
	}

	private static String manageImageCreation(UIFunInputStructure aFunInputStructure, MainGuiFrame aFrame, Document aXmlDocument) {
		return UIImageManager.getInstance().getImage(aFrame, aFunInputStructure, aXmlDocument);
	}

	private static String manageBusinessContinuity(UIFunInputStructure aFunInputStructure, MainGuiFrame aFrame) {
		BCSingletonManager vBCManager = BCSingletonManager.getInstance();
		return vBCManager.manageRequest(aFrame, aFunInputStructure);
	}

	/**
	 * Returns null for a null request or for any method not handled below.
	 */
	private static String manageInstalledProgram(UIFunInputStructure aFunInput, MainGuiFrame frame) {
		if (aFunInput == null)
			return null;
		String vFunzMetodo = aFunInput.getMetodo();
		String vResult = null;
		// Restituisco l'elenco di tutte le applicazioni installate
		if ("ALL".equalsIgnoreCase(vFunzMetodo) || StringUtility.isEmpty(vFunzMetodo)) {
			String vData = DateTimeUtility.getDataOdierna(false, "");
			// Today's date is converted from day-month-year order to year-month-day, matching the
			// D8*YYMD format of the Data column.
			vData = DateTimeUtility.convertiDMYYToYYMD(vData);
			String vOra = DateTimeUtility.getOraAttuale();
			String vUtente = UIVariableManager.getVarValue("*USER");
			Hashtable<String, Hashtable<String, String>> vTotalTable = RegistryWindowsUtility.getInstalledApp();
			Collection<Hashtable<String, String>> vTablesValue = vTotalTable.values();
			Iterator<Hashtable<String, String>> vIter = vTablesValue.iterator();
			Hashtable<String, String> vPropertiesTable;
			ArrayList<String> vPropertiesValuesList;
			int i = 0;
			UIGridXmlObject vGrid = null;
			while (vIter.hasNext()) {
				vPropertiesTable = vIter.next();
				vPropertiesValuesList = new ArrayList<String>(vPropertiesTable.values());
				// Columns are built once, from the first application's property keys, after the
				// three fixed Data, Ora and Utente columns; keys that are empty get no column.
				if (i == 0) {
					i++;
					String vSinglePropertyKey;
					ArrayList<UIGridColumn> vColumns = new ArrayList<UIGridColumn>();
					vColumns.add(new UIGridColumn("Data", "Data", "Data", 8, "O", "D8*YYMD", "", ""));
					vColumns.add(new UIGridColumn("Ora", "Ora", "Ora", 6, "O", "I12", "", ""));
					vColumns.add(new UIGridColumn("Utente", "Utente", "Utente", 8, "O", "OJ*USRPRF", "", ""));
					Enumeration<String> vPropertiesKeyEnum = vPropertiesTable.keys();
					while (vPropertiesKeyEnum.hasMoreElements()) {
						vSinglePropertyKey = vPropertiesKeyEnum.nextElement();
						if (StringUtility.isNotEmptyString(vSinglePropertyKey))
							vColumns.add(new UIGridColumn(vSinglePropertyKey, vSinglePropertyKey, vSinglePropertyKey, 255, "O", "", "", ""));
					}
					UIGridColumn[] vColArr = vColumns.toArray(new UIGridColumn[vColumns.size()]);
					vGrid = new UIGridXmlObject(vColArr);
				}
				// The three inserts put date, time and user at positions 0 to 2, in front of the
				// property values, matching the first three columns; an application with no
				// properties adds no row.
				if (vPropertiesValuesList.size() > 0) {
					vPropertiesValuesList.add(0, vData);
					vPropertiesValuesList.add(1, vOra);
					vPropertiesValuesList.add(2, vUtente);
					String[] vRowValues = vPropertiesValuesList.toArray(new String[vPropertiesValuesList.size()]);
					vGrid.addRow("", "", "", vRowValues);
				}
			}
			// With no applications the grid is never created and the answer is an empty string
			// rather than null.
			vResult = (vGrid != null)
					? vGrid.getXml("Applicazioni Installate", aFunInput.toString(), "Interrogazioni applicazioni", "Applicazioni Installate")
					: "";
			// Restituisco l'elenco aggiornato di tutte le applicazioni installate
		} else if ("ALL.STAT".equalsIgnoreCase(vFunzMetodo) || StringUtility.isEmpty(vFunzMetodo)) {
			// This branch has four fixed columns and no date, time or user prefix. Values are
			// read by the column names, and a missing property gives an empty string.
			Hashtable<String, Hashtable<String, String>> vTotalTable = RegistryWindowsUtility.getInstalledApp();
			Collection<Hashtable<String, String>> vTablesValue = vTotalTable.values();
			Iterator<Hashtable<String, String>> vIter = vTablesValue.iterator();
			Hashtable<String, String> vPropertiesTable;
			ArrayList<String> vPropertiesValuesList;
			int i = 0;
			UIGridXmlObject vGrid = null;
			while (vIter.hasNext()) {
				vPropertiesTable = vIter.next();
				vPropertiesValuesList = new ArrayList<String>();
				// Row values follow the order of APP_PROPERTIES, and addRow places them by
				// position against the four columns created below.
				for (String vKey : RegistryWindowsUtility.APP_PROPERTIES) {
					vPropertiesValuesList.add(vPropertiesTable.get(vKey));
				}
				if (i == 0) {
					UIGridColumn[] vColArr = { new UIGridColumn("InstallLocation", "InstallLocation", "InstallLocation", "255", "O", "", "", ""),
							new UIGridColumn("UninstallString", "UninstallString", "UninstallString", "255", "O", "", "", ""),
							new UIGridColumn("DisplayName", "DisplayName", "DisplayName", "255", "O", "", "", ""),
							new UIGridColumn("Publisher", "Publisher", "Publisher", "255", "O", "", "", "") };
					i++;
					vGrid = new UIGridXmlObject(vColArr);
				}
				// The grid is created on the first application even if its table is empty; only
				// non-empty tables add a row.
				if (vPropertiesTable.size() > 0) {
					String[] vRowValues = vPropertiesValuesList.toArray(new String[vPropertiesValuesList.size()]);
					vGrid.addRow("", "", "", vRowValues);
				}
			}
			vResult = (vGrid != null)
					? vGrid.getXml("Applicazioni Installate", aFunInput.toString(), "Interrogazioni applicazioni", "Applicazioni Installate")
					: "";
			// Restituisco il valore della ricerca dell'applicazione
		} else if ("PGM.FND".equalsIgnoreCase(vFunzMetodo)) {
			// The three parameters are passed unchanged to searchApp, and its string is the
			// answer.
			String vVendor = aFunInput.getParamValue("VENDOR");
			String vName = aFunInput.getParamValue("NAME");
			String vVersion = aFunInput.getParamValue("VERSION");
			vResult = RegistryWindowsUtility.searchApp(vVendor, vName, vVersion);
		} else {
			// Restituisco il valore della chiave di registro cercata
			if ("QRY".equalsIgnoreCase(vFunzMetodo))
				vResult = RegistryWindowsUtility.getQuery(aFunInput.getParamValue("QRY"));
			else {
				// TST runs a fixed query on a key under HKEY_CURRENT_USER; any other method leaves
				// the result null.
				if ("TST".equalsIgnoreCase(vFunzMetodo))
					vResult = RegistryWindowsUtility
							.getQuery("HKEY_CURRENT_USER\\Software\\ABBYY\\FineReader\\9.00\\Scanning");
			}
		}
		return vResult;
	}
}
