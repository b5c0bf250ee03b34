/*
 * Answers internal service requests from the client, each chosen by the method code carried in a
 * UIFunInputStructure, and returns a string result (mostly XML) or null. Variable requests read or
 * change values through UIVariableManager and LangManager, and can build an OAV grid whose rows
 * are decoded with the client session ID. Flow, wizard, G30 input panel and mail requests are
 * handed whole to their own engines. The HTML handler either writes barcode images into a
 * per-request temporary folder and returns a grid of their paths, or builds an HTML document from
 * generated XML.
 */
package Telbetix.smeui.uimainmodule.internalservices;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.ImageUtilities;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommand.uimessage.LoocupMessage;
import Telbetix.smeui.uicommand.uimessage.UIMessageObject;
import Telbetix.smeui.uicommand.uimessage.UIMessageShower;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uidoc.viewer.UIHtmlDocGenerator;
import Telbetix.smeui.uiflow.UIFlowService;
import Telbetix.smeui.uimailer.UIMailEngine;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uimainmodule.variables.UIVariable;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiparg30.UIG30InternalServiceManager;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import Telbetix.smeui.uiutilities.barcodes.BarcodesGenerator;

import com.lowagie.text.BadElementException;

import java.awt.AWTException;
import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Classe di gestione servizi interni, serve per poter chiedere al client
 * alcune informazioni o svolgere alcune attivita'.
 */
public class UIInternalServiceManager {

	/**
	 * Tests the method code against each known code in turn, case-insensitively, and the first
	 * match wins; a null input or an unknown code returns null, and so does VAR.SET, which only
	 * has a side effect.
	 */
	static private String manageVariable(UIFunInputStructure aFunInput, MainGuiFrame aFrame) {

		/* Richiesta lista variabili (XML) */
		if ((aFunInput != null) && (aFunInput.getMetodo().equalsIgnoreCase("LIS.VAR")))
			return (UIVariableManager.getVarListAsTableXML().asXML());
		else
			/* Richiesta per la ricerca variabili (XML) */
			if ((aFunInput != null) && (aFunInput.getMetodo().equalsIgnoreCase(SEARCH_VAR)))
				return (UIVariableManager.getVarListAsMatrixSearch(null, aFunInput.toString(), null, null).asXML());
			else
				/* Richiesta lista variabili linguaggio (XML) */
				if ((aFunInput != null) && (aFunInput.getMetodo().equalsIgnoreCase("LIS.LAN")))
					return (LangManager.getVarListAsTableXML().asXML());
				else
					/* Richiesta lista variabili (XML ad albero) */
					if ((aFunInput != null) && (aFunInput.getMetodo().equalsIgnoreCase("TRE.VAR")))
						return (UIVariableManager.getVarListAsTreeXML().asXML());
					else
						/* Richiesta lista variabili linguaggio (XML ad albero) */
						if ((aFunInput != null) && (aFunInput.getMetodo().equalsIgnoreCase("TRE.LAN")))
							return (LangManager.getVarListAsTreeXML().asXML());
						else
							/* Richiesta modifica variabili */
							if ((aFunInput != null) && (aFunInput.getMetodo().equalsIgnoreCase("VAR.SET"))) {
								// The variable named by the first object code takes the raw input
								// string as its new value.
								UIVariableManager
										.setVarValue(aFunInput.getCodiceOggetto1(), aFunInput.getInput());
								return (null);
							} else
								/* Richiesta valore variabile */
								if ((aFunInput != null) && (aFunInput.getMetodo().equalsIgnoreCase("VAR.GET"))) {

									// A variable with no value is reported as the text "*BLANK",
									// so a null return from here only means an unknown code.
									String vValue = UIVariableManager.getVarValue(aFunInput.getCodiceOggetto1());

									if (vValue == null)
										vValue = "*BLANK";

									return (vValue);
								}

								else
									/* Schede variabile */
									if ((aFunInput != null) && (aFunInput.getMetodo().equalsIgnoreCase("VAR.OAV"))) {
										// The optional "Nam" parameter picks rows by
										// pipe-separated codes such as "J/01|J/05"; when it is
										// empty, all eight rows are built.
										String vOAVNam = aFunInput.getParamValue("Nam");

										// The table is created before the lookup, so an unknown
										// variable still gets an empty OAV grid rather than null.
										UIGridXmlObject vOAVTable = UIXmlUtilities.createOAVTable();

										String vName = aFunInput.getCodiceOggetto1();

										UIVariable vVar = UIVariableManager.getVariable(vName);

										// Every value below is read once, so both branches build
										// their rows from the same snapshot of the variable.
										if (vVar != null) {
											String vDescrizione = vVar.getDescrizione();
											String vTipoVal = vVar.getTipoValore();
											String vParametroVal = vVar.getParametroValore();
											String vCodice = vVar.getCodVariabile();
											vVar.getValore();
											String vOrigine = vVar.getOrigine();
											Oggetto vObj = vVar.getValoreAsOggetto();
											String vCodiceOggetto = vObj.getCodice();
											String vSolvedValue = UIVariableManager.getSolvedVarValue(vVar
													.getCodVariabile());

											// Each row carries a label, the object type used for
											// decoding, the raw value, its decoded description for
											// the current client session, and its row code J/01 to
											// J/08.
											if (StringUtility.isEmptyString(vOAVNam)) {
												vOAVTable.addRow(UIXmlUtilities.getOAVGridRow(
														"Nome completo", "J1STR", vName,
														TelbetixUtility.decodeObject(
																MainGuiFrame.getClientSessionID(), "J1STR",
																vName), "", "J/01", "", ""));
												vOAVTable.addRow(UIXmlUtilities.getOAVGridRow("Descrizione", "J1STR",
														vDescrizione, TelbetixUtility.decodeObject(
																MainGuiFrame.getClientSessionID(), "J1STR",
																vDescrizione), "", "J/02", "", ""));
												vOAVTable.addRow(UIXmlUtilities
														.getOAVGridRow("Tipo valore", "OGOG", vTipoVal,
																TelbetixUtility.decodeObject(
																		MainGuiFrame
																				.getClientSessionID(),
																		"OGOG", vTipoVal), "", "J/03",
																"", ""));
												// The decode type is "OG" plus the value type, so a
												// value type of "X" decodes the parameter as "OGX".
												vOAVTable.addRow(UIXmlUtilities
														.getOAVGridRow("Parametro valore", "OG" + vTipoVal,
																vParametroVal, TelbetixUtility.decodeObject(
																		MainGuiFrame
																				.getClientSessionID(),
																		"OG" + vTipoVal, vParametroVal), "",
																"J/04", "", ""));
												// The value code is decoded against value type plus
												// value parameter, e.g. type "A" and parameter "B"
												// give type "AB".
												vOAVTable.addRow(UIXmlUtilities.getOAVGridRow("Codice valore", ""
														+ vTipoVal + vParametroVal, vCodice,
														TelbetixUtility.decodeObject(
																MainGuiFrame.getClientSessionID(), ""
																		+ vTipoVal + vParametroVal,
																vCodice), "", "J/05", "", ""));
												// Origine has no decode type, so its description
												// column is left empty.
												vOAVTable.addRow(UIXmlUtilities.getOAVGridRow("Origine", "", vOrigine,
														"", "", "J/06", "", ""));
												vOAVTable
														.addRow(UIXmlUtilities.getOAVGridRow("Oggetto valore", vObj
																.getTipo()
																+ vObj.getParametro(), "" + vCodiceOggetto,
																TelbetixUtility.decodeObject(
																		MainGuiFrame
																				.getClientSessionID(),
																		vObj.getTipo() + vObj.getParametro(), ""
																				+ vCodiceOggetto), "", "J/07",
																"", ""));
												// String concatenation turns a null solved value
												// into the text "null" instead of an empty cell.
												vOAVTable.addRow(UIXmlUtilities.getOAVGridRow("Valore risolto",
														"J1VAR", "" + vSolvedValue, TelbetixUtility.decodeObject(
																MainGuiFrame.getClientSessionID(), "J1VAR", ""
																		+ vSolvedValue), "", "J/08", "", ""));

											} else {
												// The pipe is escaped because split takes a regular
												// expression. Rows follow the order of the codes
												// given, a repeated code adds the same row twice,
												// and unknown codes add nothing.
												String[] vOAVArr = vOAVNam.split("\\|");
												for (int i = 0; i < vOAVArr.length; i++) {
													String vSingleOAVNam = vOAVArr[i];
													if ("J/01".equalsIgnoreCase(vSingleOAVNam))
														vOAVTable.addRow(UIXmlUtilities.getOAVGridRow(
																"Nome completo", "J1STR", vName,
																TelbetixUtility.decodeObject(
																		MainGuiFrame
																				.getClientSessionID(),
																		"J1STR", vName), "", "J/01", "", ""));

													else if ("J/02".equalsIgnoreCase(vSingleOAVNam))
														vOAVTable.addRow(UIXmlUtilities.getOAVGridRow("Descrizione",
																"J1STR", vDescrizione, TelbetixUtility.decodeObject(
																		MainGuiFrame
																				.getClientSessionID(),
																		"J1STR", vDescrizione), "", "J/02", "",
																""));
													else if ("J/03".equalsIgnoreCase(vSingleOAVNam))
														vOAVTable.addRow(UIXmlUtilities
																.getOAVGridRow("Tipo valore", "OGOG", vTipoVal,
																		TelbetixUtility.decodeObject(
																				MainGuiFrame
																						.getClientSessionID(),
																				"OGOG", vTipoVal), "", "J/03",
																		"", ""));
													else if ("J/04".equalsIgnoreCase(vSingleOAVNam))
														vOAVTable.addRow(UIXmlUtilities.getOAVGridRow(
																"Parametro valore", "OG" + vTipoVal, vParametroVal,
																TelbetixUtility.decodeObject(
																		MainGuiFrame
																				.getClientSessionID(),
																		"OG" + vTipoVal, vParametroVal),
																"", "J/04", "", ""));
													else if ("J/05".equalsIgnoreCase(vSingleOAVNam))
														vOAVTable.addRow(UIXmlUtilities.getOAVGridRow(
																"Codice valore", "" + vTipoVal + vParametroVal,
																vCodice, TelbetixUtility.decodeObject(
																		MainGuiFrame
																				.getClientSessionID(), ""
																				+ vTipoVal + vParametroVal,
																		vCodice), "", "J/05", "", ""));
													else if ("J/06".equalsIgnoreCase(vSingleOAVNam))
														vOAVTable.addRow(UIXmlUtilities.getOAVGridRow("Origine", "",
																vOrigine, "", "", "J/06", "", ""));
													else if ("J/07".equalsIgnoreCase(vSingleOAVNam))
														vOAVTable.addRow(UIXmlUtilities.getOAVGridRow(
																"Oggetto valore", vObj.getTipo()
																		+ vObj.getParametro(), ""
																		+ vCodiceOggetto, TelbetixUtility
																		.decodeObject(
																				MainGuiFrame
																						.getClientSessionID(),
																				vObj.getTipo()
																						+ vObj.getParametro(),
																				"" + vCodiceOggetto), "",
																"J/07", "", ""));
													else if ("J/08".equalsIgnoreCase(vSingleOAVNam))
														vOAVTable.addRow(UIXmlUtilities.getOAVGridRow(
																"Valore risolto", "J1VAR", "" + vSolvedValue,
																TelbetixUtility.decodeObject(
																		MainGuiFrame
																				.getClientSessionID(),
																		"J1VAR", "" + vSolvedValue), "",
																"J/08", "", ""));
												}
											}
										}
										// The grid is serialised with its titles and the request's
										// string form, whether or not any rows were added.
										return (vOAVTable.getXml("OAV Variabile", aFunInput.toString(),
												"OAV Variable", vName));
									} else
										return (null);
	}

	/**
	 * For every node the XPath selects under the root, removes each child element whose name is
	 * not "band", so only band children survive.
	 */
	static private void cleanContent(Document d, String aNodeName) {
		/* pulisce quanto richiesto */
		List<Element> vElements = (List<Element>) d.getRootElement().selectNodes(aNodeName);
		for (int i = 0; i < vElements.size(); i++) {
			Element e = vElements.get(i);
			List<Element> vSubElement = (List<Element>) e.elements();
			// Walking from last to first keeps the lower indices still to be visited in place
			// while children are detached.
			for (int j = vSubElement.size() - 1; j >= 0; j--) {
				Element s = vSubElement.get(j);

				String name = s.getName();
				if (!("band".equals(name))) {
					s.detach();
				}
			}
		}

	}

	/**
	 * Flow requests are passed through unchanged; the flow service alone decides the result.
	 */
	static private String manageFlow(UIFunInputStructure aFunInput, MainGuiFrame aFrame) {
		return (UIFlowService.manageInternalService(aFunInput, aFrame));
	}

	/**
	 * Metodo che esegue il manager delle chiamate rivolte al Wizard.
	 * 
	 * @param aFrame
	 * @param aFunInputStructure
	 */
	static private String manageWizardServices(MainGuiFrame aFrame, UIFunInputStructure aFunInputStructure) {
		// A new wizard manager is built for each request, so no wizard state is kept here between
		// calls.
		UIG30InternalServiceManager vWizardManager = new UIG30InternalServiceManager(aFrame, aFunInputStructure);
		return vWizardManager.getResult();
	}

	/**
	 * Metodo che esegue il manager delle chiamate rivolte all'input panel g30.
	 * 
	 * @param aFunInputStructure
	 * @param aFrame
	 */
	static private String manageInputPanelG30Services(UIFunInputStructure aFunInputStructure, MainGuiFrame aFrame) {

		// The G30 manager belongs to the current session transaction, so a session with an active
		// transaction must exist before this call.
		return (SessionManager.getInstance().getTransaction().getInputPanelG30ServiceManagerInstance()
				.getResult(aFrame, aFunInputStructure));
	}

	/**
	 * Metodo che esegue il manager delle chiamate rivolte alla mail.
	 * 
	 * @param aFrame
	 * @param aFunInputStructure
	 */
	static private String manageMailInternalService(MainGuiFrame aFrame, UIFunInputStructure aFunInputStructure) {
		// Stays null unless the mail engine accepts the method code, in which case a fresh engine
		// does the work.
		String vXmlResult = null;
		if (UIMailEngine.isAllowedMethod(aFunInputStructure.getMetodo())) {
			UIMailEngine vReader = new UIMailEngine(aFrame, aFunInputStructure);
			vXmlResult = vReader.work();
		}
		return vXmlResult;
	}

	/**
	 * Metodo che gestisce la generazione dei barcode (CRT.BRC) e dei documenti html.
	 * 
	 * @param aFrame
	 * @param aFunInputStructure
	 */
	static private String manageHtmlInternalService(MainGuiFrame aFrame, UIFunInputStructure aFunInputStructure) {

		// Starts as an empty string, so a failed document build returns "" and not null.
		String vXmlResult = "";

		if ((aFunInputStructure != null) && ("CRT.BRC".equalsIgnoreCase(aFunInputStructure.getMetodo()))) {
			String vParameter = aFunInputStructure.getParametro();
			String vInput = aFunInputStructure.getInput();
			// The parameter string is parsed into keys: TIP is the default barcode type, VAL the
			// pipe-separated values, IMG the image format and COL the column code.
			Hashtable<String, String> vParamTable = UIFunInputStructure.buildParamVarsList(vParameter);
			UIFunInputStructure.buildParamVarsList(vInput);
			String vBarcodeType = vParamTable.get("TIP");
			String vBarcodeValuesString = vParamTable.get("VAL");
			String vBarcodeImageType = vParamTable.get("IMG");
			// codice colonna, vuoto se non indicato
			String vColumnCode = vParamTable.get("COL");
			if (vColumnCode == null)
				vColumnCode = "";

			if (vBarcodeType == null)
				vBarcodeType = vParamTable.get("TIP");

			// With no VAL key, the whole request input is used as the list of barcode values.
			if (vBarcodeValuesString == null) {
				// se non indicati i valori barcode utilizzo l'input
				vBarcodeValuesString = vParamTable.get("VAL");
				if (vBarcodeValuesString == null)
					vBarcodeValuesString = vInput;
			}
			if (vBarcodeImageType == null)
				vBarcodeImageType = vParamTable.get("IMG");

			// No values leave this array empty, which yields a grid with columns and zero rows.
			String[] vBarcodeVals = new String[0];
			if (vBarcodeValuesString != null) {
				// recupero l'array dei codici
				vBarcodeVals = vBarcodeValuesString.split("\\|");
			}

			// One path slot per value, kept at the same index so rows can pair each value with its
			// image.
			String[] vImgPathArr = new String[vBarcodeVals.length];
			// scrivo le immagini in una cartella temporanea
			long vTime = System.currentTimeMillis();
			// Images go to a temporary folder under the server session, named by the current time
			// in milliseconds, e.g. INT/BRC/12345, so separate requests write to separate folders.
			File vImgDir = FileUtility.getLoocupTempFolder(MainGuiFrame.getServerSessionID(),
					"INT" + File.separator + "BRC" + File.separator + vTime);
			if (!FileUtility.fileExists(vImgDir)) {
				vImgDir.mkdirs();
				vImgDir.deleteOnExit();
			}
			for (int i = 0; i < vBarcodeVals.length; i++) {
				String vSingleToken = vBarcodeVals[i];
				// Each token is split into its own type and value, with the TIP type passed in as
				// the default.
				String[] vBarcode = BarcodesGenerator.splitBarcode(vSingleToken, vBarcodeType);
				String vSingleType = vBarcode[0];
				String vSingleValue = vBarcode[1];
				Image vImg = null;
				String vImagePath = "";
				try {
					vImg = BarcodesGenerator.getAWTImageOfBarcode(vSingleType, vSingleValue, Float.valueOf(-1),
							Boolean.valueOf(false));
					if (vImg != null) {
						File vImgFile = null;

						// The format is matched case-insensitively: JPEG or JPG at quality 100,
						// PNG or GIF; any other or missing format writes no file and the path
						// stays empty. Files are named time, underscore, index, e.g. 12345_0.png.
						if ("JPEG".equalsIgnoreCase(vBarcodeImageType) || "JPG".equalsIgnoreCase(vBarcodeImageType)) {
							// scrivo l'immagine
							vImgFile = FileUtility.getFile(vImgDir, vTime + "_" + i + ".jpg");
							ImageUtilities.writeAsJpegFile(vImg, vImgFile, 100);
						} else if ("PNG".equalsIgnoreCase(vBarcodeImageType)) {
							vImgFile = FileUtility.getFile(vImgDir, vTime + "_" + i + ".png");
							try {
								ImageUtilities.writeAsPngFile(vImg, vImgFile);
							} catch (IOException e) {
								// A failed write drops the file, so this barcode keeps an empty
								// path while the others still go on.
								vImgFile = null;
								LogManager.error(e);
							}
						} else if ("GIF".equalsIgnoreCase(vBarcodeImageType)) {

							vImgFile = FileUtility.getFile(vImgDir, vTime + "_" + i + ".gif");
							try {
								ImageUtilities.writeAsGifFile(vImg, vImgFile);
							} catch (AWTException ex) {
								vImgFile = null;
								LogManager.error(ex);
							} catch (IOException ex) {
								vImgFile = null;
								LogManager.error(ex);
							}
						}
						if (vImgFile != null) {
							/*
							 * imposto il file da cancellare all'uscita dal client
							 */
							vImgFile.deleteOnExit();
							vImagePath = vImgFile.getAbsolutePath();
						}
					}
				} catch (BadElementException e) {
					// Generation errors are only logged; the loop goes on with the next value and
					// this slot gets an empty path.
					LogManager.error(e);
				} catch (IllegalArgumentException ex) {
					LogManager.error(ex);
				}
				// vImagePath starts as "" and is only replaced by an absolute path, so each slot
				// receives either a path or an empty string.
				if (vImagePath != null)
					vImgPathArr[i] = vImagePath;
			}
			// Preparo la griglia da restituire al client
			UIGridRow[] rows = new UIGridRow[vImgPathArr.length];
			// The longest path and the longest value become the widths of the two columns, e.g.
			// values "AB" and "ABCDE" give a value width of 5.
			int maxPathLength = 0;
			int maxValLength = 0;
			for (int i = 0; i < vImgPathArr.length; i++) {
				String vBarcodePath = vImgPathArr[i];
				String vBarcodeVal = vBarcodeVals[i];
				String vResultToAdd = null;

				// A missing path is sent to the client as "*NONE".
				if (vBarcodePath != null)
					vResultToAdd = vBarcodePath;
				else
					vResultToAdd = "*NONE";
				rows[i] = new UIGridRow("", "", "", new String[] { vBarcodeVal, vResultToAdd });
				if (vBarcodePath.length() > maxPathLength)
					maxPathLength = vBarcodePath.length();
				if (vBarcodeVal != null) {
					if (vBarcodeVal.length() > maxValLength)
						maxValLength = vBarcodeVal.length();
				}
			}
			// The first column holds the values under a localised header (MSG.0610, default
			// "Valori Barcode"); the second is named after the COL code plus "_BRC", e.g.
			// "X1_BRC", or just "_BRC" when COL is absent, and is typed J4IMG.
			UIGridXmlObject vGridToReturn = new UIGridXmlObject(new UIGridColumn[] {
					new UIGridColumn("CODICE", LangManager.getMsgDef("MSG.0610", "Valori Barcode"),
							"Valori Barcode", maxValLength + "", "O", "**", "", ""),
					new UIGridColumn(vColumnCode + "_" + "BRC", "Barcode", "Barcode", maxPathLength + "", "O",
							"J4IMG", "", "") });
			vGridToReturn.setRows(rows);
			// The request string without its extra detail becomes the grid identifier.
			vXmlResult = vGridToReturn.getXml("Generazione barcode", aFunInputStructure.toString(false), "", "",
					"JA_00_09");
		} else {
			// Any request other than CRT.BRC is treated as a document request, and the generator's
			// XML is parsed into a DOM4J document.
			Document vDataDoc = UIXmlUtilities.buildDocumentFromXmlString(UIHtmlDocGenerator
					.getDocXML(aFunInputStructure));
			// NOTRANS=1 asks for the generated XML exactly as it came, with no HTML step.
			if ((vDataDoc != null) && ("1".equalsIgnoreCase(aFunInputStructure.getParamValue("NOTRANS")))) {
				// si vuole l'xml grezzo
				vXmlResult = vDataDoc.asXML();
			} else if (vDataDoc != null) {
				// Takes the first Contenuto element anywhere in the document; if none is found, a
				// null element is passed on for CDATA extraction.
				Node vDraftContEl = vDataDoc.getRootElement().selectSingleNode("//Contenuto");
				Element vContEl = null;
				if (vDraftContEl instanceof Element)
					vContEl = (Element) vDraftContEl;
				String vExtractedText = UIXmlUtilities.getCDataFromElement(vContEl);

				// Content that already counts as HTML is returned inside the unchanged document
				// XML; otherwise the generator rebuilds it.
				if (UIHtmlDocGenerator.isHtmlCandidate(vExtractedText)) {
					vXmlResult = vDataDoc.asXML();
				} else {
					UIHtmlDocGenerator vEngine = new UIHtmlDocGenerator(aFrame, vDataDoc);
					// The generator runs with the HTM document type, and its complete output is encoded
					// using the application encoding.
					vEngine.setDocumentType(UIDocGenerator.HTM);
					vEngine.run();
					// The generator must have run before its complete output is read.
					vXmlResult = vEngine.getXmlCompleteOutputAsString(MainApplication.ENCODING);

				}
			} else {
				Element vMessaggioEl = null;
				// A null document is shown to the user as an information message holding the
				// request string, and the method returns "".
				LoocupMessage vMessageObj = new LoocupMessage(new Object(),
						"Visualizzazione documento fallita.<br>Controllare il contenuto",
						"La generazione del documento relativo alla funzione " + aFunInputStructure.toString()
								+ " \u00e8 fallita a causa del seguente errore generale: Documento XML nullo. Consultare i log per maggiori informazioni",
						65, UIMessageObject.TYPE.INFORMATION.getTypeString(), null);
				vMessaggioEl = vMessageObj.getMessageAsXml();
				UIMessageShower vShower = new UIMessageShower(aFrame);
				vShower.displaySingleMessage(vMessaggioEl);
			}
		}
		return vXmlResult;
	}

}
