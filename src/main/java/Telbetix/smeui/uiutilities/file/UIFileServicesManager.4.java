package Telbetix.smeui.uiutilities.file;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.PatternFilenameFilter;
import Telbetix.smec_s.utility.TelbetixFormatUtility;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smedg.Utility;
import Telbetix.smeui.uicommand.uimessage.UIMessageObject;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import Telbetix.smeui.uiutilities.xml.XMLValidation;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.VisitorSupport;

public class UIFileServicesManager {

	public static enum STATE {
		ERROR, OK
	}

	/**
	 * Removes the attribute 'AttributeNoCheck' from the Oggetto elements
	 * when its value is "1".
	 */
	protected class NormalizeLisDocVisitor extends VisitorSupport {
		public void visit(Element aEntity) {
			// Only the value "1" is removed. Any other value of AttributeNoCheck is kept.
			if ("Oggetto".equals(aEntity.getName()) && "1".equals(aEntity.attributeValue("AttributeNoCheck"))) {
				aEntity.attribute("AttributeNoCheck").detach();
			}
		}
	}

	/**
	 * @param aFunInput The passed fun var should have:
	 * 	 	- the file or folder of the file to be validated in ogg 1
	 * 		- the Xsd (with full path) to validate the file against in ogg 2
	 * 		- var with code PROG_BAR set to YES (or AUTO, for files larger than 100 bytes) if you want to see the progress of the function. This will happen with a message every 50 files
	 *
	 * @return the XML with the validation result of all the file analyzed. If the same service is invoked with a file instead of a folder then the resulting grid will have only one row
	 */
	private String manageValidXsd(UIFunInputStructure aFunInput) {

		File vFileXmlToCheck = aFunInput.getCodiceOggetto1() != null ? FileUtility.getFile(aFunInput.getCodiceOggetto1()) : null;
		File vFileXsd = aFunInput.getCodiceOggetto2() != null ? FileUtility.getFile(aFunInput.getCodiceOggetto2()) : null;
		String vShowProgress = aFunInput.getParamValue("PROG_BAR");

		if (vFileXmlToCheck != null && vFileXsd != null) { // if we have the right parameters
			UIGridColumn[] vColumns = {
					new UIGridColumn("V01", LangManager.getMessage("LAB.0165"), "", 256, "H", "J1PATHFILE", "", ""),
					new UIGridColumn("V02", LangManager.getMessage("LAB.0046"), "", 256, "", "J1PATHFILE|[V01]", "", ""),
					new UIGridColumn("V03", LangManager.getMessage("LAB.0167"), "", 256, "H", "J1PATHDIR", "", ""),
					new UIGridColumn("V04", LangManager.getMsgDef("MSG.1176", "Valido"), "", 1, "", "V2SI/NO", "", ""),
					new UIGridColumn("V05", LangManager.getMsgDef("MSG.0693", "Esito"), "", 9999, "", "", "", "") };

			XMLValidation vXmlValidator = new XMLValidation(aFunInput.getCodiceOggetto2());

			Vector<UIGridRow> vRows = new Vector<UIGridRow>(); // here we put al the lines for the resulting grid

			if (vFileXmlToCheck.isDirectory()) { // if the param is a folder
				boolean vIncludeDir = false;
				// Only files with the .xml suffix are collected, recursively, and directories
				// themselves are excluded from the list.
				File[] vFileList = FileUtility.recursiveFileList(vFileXmlToCheck, FileUtility.getFileFilterSuffix(".xml", true), vIncludeDir);
				for (int i = 0; i < vFileList.length; i++) {
					// Progress is reported on the 1st, 51st, 101st... file. In AUTO mode a message
					// is shown only if that particular file is larger than 100 bytes, so some of
					// those messages can be skipped.
					if ("YES".equalsIgnoreCase(vShowProgress) || ("AUTO".equalsIgnoreCase(vShowProgress) && vFileList[i].length() > 100)) {
						if (i % 50 == 0) { // every 50 files show a message on progress
							Document vDoc = UIXmlUtilities.buildDocumentFromXmlString("<UITelbetix/>");
							// The count shown is i + 1, the file about to be validated. For
							// example, at i = 50 it reads 51 of the total, before validation of
							// that file.
							UIXmlUtilities.addMessage(vDoc, "Eseguita validazione di " + (i + 1) + " file. Tot: " + vFileList.length, "", 80, UIMessageObject.TYPE.INFORMATION);
							UIFunInputStructure vFun = new UIFunInputStructure();
							vFun.setSetupGrafico("Timer(5)");
							UIXmlProvider.readXml(vFun, vDoc);
						}
					}

					String vErrorMessage = vXmlValidator.validate(vFileList[i].getAbsolutePath());
					// The V04 column holds "1" for a valid file and an empty value otherwise. V05
					// holds "OK" or the validator message, so a null message means success.
					vRows.add(new UIGridRow("", "", "", new String[] { vFileList[i].getAbsolutePath(), vFileList[i].getName(), vFileList[i].getParent(), (vErrorMessage == null ? "1" : ""), (vErrorMessage == null ? "OK" : vErrorMessage) }));
					if (vErrorMessage == null) {
						LogManager.info(LogManager.LOGGER.ALL, "File VALIDO PATH: " + vFileList[i].getAbsolutePath());
					} else {
						LogManager.warn(LogManager.LOGGER.ALL, "File NON VALIDO : " + vErrorMessage + " PATH: " + vFileList[i].getAbsolutePath());
					}
				}
			} else { // if the param is a single file
				String vErrorMessage = vXmlValidator.validate(vFileXmlToCheck.getAbsolutePath());
				vRows.add(new UIGridRow("", "", "", new String[] { vFileXmlToCheck.getAbsolutePath(), vFileXmlToCheck.getName(), vFileXmlToCheck.getParent(), (vErrorMessage == null ? "1" : ""), (vErrorMessage == null ? "OK" : vErrorMessage) }));
				if (vErrorMessage == null) {
					LogManager.info(LogManager.LOGGER.ALL, "File VALIDO PATH: " + vFileXmlToCheck.getAbsolutePath());
				} else {
					LogManager.warn(LogManager.LOGGER.ALL, "File NON VALIDO : " + vErrorMessage + " PATH: " + vFileXmlToCheck.getAbsolutePath());
				}
			}
			UIGridXmlObject vGrid = new UIGridXmlObject(vColumns, vRows.toArray(new UIGridRow[vRows.size()]));
			return vGrid.getXml("", aFunInput.toString(), "", "");
		}

		// Null is returned when either object code is missing, so no grid is produced.
		return null;
	}

	/**
	 * Returns a service that reads one file and writes it applying a change of encoding.
	 *
	 * @param aFun an instance of the class UIFunInputStructure with the following parameters set:
	 * <br> + aFun.getCodiceOggetto1() = source file
	 * <br> + aFun.getCodiceOggetto2() = destination file
	 * <br> + aFun.getParamValue("SRCENC") = source file encoding
	 * <br> + aFun.getParamValue("DSTENC") = destination file encoding
	 * @return null
	 */
	private String manageChangeFormat(UIFunInputStructure aFun) {

		// reading parameters
		File source = FileUtility.getFile(aFun.getCodiceOggetto1());
		File dest = FileUtility.getFile(aFun.getCodiceOggetto2());
		String srcEnc = aFun.getParamValue("SRCENC");
		String dstEnc = aFun.getParamValue("DSTENC");

		// perform operation and exit
		String src = FileUtility.readFileInVar(source, srcEnc);
		// The file is read fully into memory in the source encoding and then written out in the
		// destination encoding. The false flag is passed as the last argument of write.
		FileUtility.write(src, dest, dstEnc, false);
		return null;
	}

	/**
	 * @param aFunInput
	 * <br> + ogg 1 = folder with the files to be merged or the file to start with. If the file is passed in ogg1, in ogg2 goes the second file.
	 * <br> + ogg 2 = second file to merge with the first one, only if ogg1 has a file and not a folder.
	 * <br> + ogg 3 must contain the name of the resulting file
	 * <br> + param "FILT" can be used to pass a filter for the files to concatenate, defaults to *.&lt;destination type&gt;
	 * <br> + param "DTYPE" can be used to force the output format. If not passed the extension of the resulting file is used
	 * <br> + param "OVERW" can be used to force overwriting the existing output file. If passed must be Yes
	 *
	 * @return an XML with a message. Only supports concatenation of PDF files.
	 */
	private String manageMerge(UIFunInputStructure aFunInput) {

		Document vDocResult = UIXmlUtilities.buildLoocupDocument("UITelbeTix", aFunInput);
		String vResult = null;

		File src1 = FileUtility.getFile(aFunInput.getCodiceOggetto1()); // folder with the files to concatenate
		File src2 = FileUtility.getFile(aFunInput.getCodiceOggetto2()); // second file to concatenate to
		String vDestType = aFunInput.getParamValue("DTYPE"); // the destination file format
		String vSovrascrivi = aFunInput.getParamValue("OVERW");
		File vDest = FileUtility.getFile(aFunInput.getCodiceOggetto3());
		String vFiltro = aFunInput.getParamValue("FILT");
		// The DELSRC value is read but not used.
		aFunInput.getParamValue("DELSRC");

		// exits if the source is missing or if the destination file is missing, is a folder or exists and must not be overwritten
		if (src1 == null || !src1.exists()) {
			LogManager.error(LogManager.LOGGER.BAS, "Errore: manca il file o la cartella con i file da concatenare");
			UIXmlUtilities.addMessage(90, LangManager.getMessage("MSG.0463"), vDocResult);
			try {
				vResult = UIXmlUtilities.writeToStringFromDocument(vDocResult);
			} catch (IOException ex) {
				LogManager.error(ex);
			}
			return vResult;
		} else if (vDest == null || ((vDest.exists() && !"Yes".equalsIgnoreCase(vSovrascrivi)) || (vDest.isDirectory()))) {
			String vErrorMessage = LangManager.getMessage("MSG.0464");
			if (vDest == null) {
				if (StringUtility.isEmpty(aFunInput.getCodiceOggetto3())) {
					LogManager.error(LogManager.LOGGER.BAS, "Attenzione: il file di destinazione non \u00e8 stato fornito");
				} else {
					LogManager.error(LogManager.LOGGER.BAS, "Attenzione: il file di destinazione non \u00e8  possibile creare il file di destinazione. " + aFunInput.getCodiceOggetto3());
				}
			} else if (vDest.isDirectory()) {
				LogManager.error(LogManager.LOGGER.BAS, "Attenzione: il file di destinazione \u00e8 una cartella");
			} else if (vDest.exists() && !"Yes".equalsIgnoreCase(vSovrascrivi)) {
				LogManager.error(LogManager.LOGGER.BAS, "Attenzione: il file di destinazione esiste gi\u00e0");
			}
			UIXmlUtilities.addMessage(90, vErrorMessage, vDocResult);
			try {
				vResult = UIXmlUtilities.writeToStringFromDocument(vDocResult);
			} catch (IOException ex) {
				LogManager.error(ex);
			}
			return vResult;
		}
		// gets the appropriate files and calls the concatenate method
		if (StringUtility.isEmpty(vDestType)) {
			// Without DTYPE, the type comes from the destination extension. For example, out.pdf
			// gives "pdf", which passes the case-insensitive PDF check below.
			vDestType = FileUtility.getFileExtension(vDest, false);
		}
		File[] vSourceFileList = null;
		if (src1.isDirectory()) {
			if (StringUtility.isEmpty(vFiltro)) {
				// The default filter follows the destination type. For example, for DTYPE PDF the
				// filter is "*.PDF".
				vFiltro = "*." + vDestType;
			}
			PatternFilenameFilter vFileFilter = new PatternFilenameFilter(vFiltro);
			// listFiles returns null if src1 cannot be read as a directory, and the length check
			// would then throw.
			vSourceFileList = src1.listFiles(vFileFilter);
			if (vSourceFileList.length == 0) { // if there are no files to concatenate exits
				LogManager.error(LogManager.LOGGER.BAS, "Errore: impossibile trovare i file da concatenerare. Controllare la cartella di origine e il filtro.");
				UIXmlUtilities.addMessage(90, LangManager.getMessage("MSG.0465"), vDocResult);
				try {
					vResult = UIXmlUtilities.writeToStringFromDocument(vDocResult);
				} catch (IOException ex) {
					LogManager.error(ex);
				}
				return vResult;
			}
		} else {
			// In file mode exactly two sources are used. src2 is not checked, so a missing second
			// file fails later when its path is resolved.
			vSourceFileList = new File[2];
			vSourceFileList[0] = src1;
			vSourceFileList[1] = src2;
		}

		String[] arguments = new String[vSourceFileList.length];
		for (int i = 0; i < vSourceFileList.length; i++) {
			try {
				// If a canonical path fails, that slot stays null and the null is passed on to
				// concatenate.
				arguments[i] = vSourceFileList[i].getCanonicalPath();
			} catch (IOException ex) {
				LogManager.error(ex);
			}
		}
		if ("PDF".equalsIgnoreCase(vDestType)) { // the only supported opration for now is PDF
			try {
				File vDestFolder = vDest.getParentFile();
				// The parent is created before concatenation so a destination in a new folder can
				// be written. A destination with no parent path would have a null parent here.
				if (!vDestFolder.exists()) {
					FileUtility.forceMkdir(vDestFolder);
				}
				Utility.concatenate(arguments, vDest.getCanonicalPath());
				LogManager.log(MainGuiFrame.LOG_CODE, "Concatenazione avvenuta con successo. Fun eseguita: " + aFunInput.toString());
				UIXmlUtilities.addMessage(30, LangManager.getMessage("MSG.0466", vDest.getCanonicalPath()), vDocResult);
				vResult = UIXmlUtilities.writeToStringFromDocument(vDocResult);
			} catch (IOException ex) {
				LogManager.error(ex);
			}
		} else {
			LogManager.warn(MainGuiFrame.LOG_CODE, "La concatenazione di file di tipo " + vDestType + " non \u00e8 implementata.");
			UIXmlUtilities.addMessage(90, LangManager.getMessage("La concatenazione di file di tipo " + vDestType + " non \u00e8 implementata."), vDocResult);
			try {
				vResult = UIXmlUtilities.writeToStringFromDocument(vDocResult);
			} catch (IOException ex) {
				LogManager.error(ex);
			}
		}

		return vResult;
	}

	protected String manageCopyOrMoveDoc(UIFunInputStructure aFunInput) throws Exception {

		String vResult = null;

		// Both object codes are required. Object 1 is the file and object 2 is the owner object,
		// except for ADD.DOC, which builds the folder from object 1.
		if (StringUtility.isEmpty(aFunInput.getCodiceOggetto2()) || StringUtility.isEmpty(aFunInput.getCodiceOggetto1())) {
			LogManager.log(MainGuiFrame.LOG_CODE, 5, "Oggetto non definito o file non valido o non esistente");
			throw new Exception(getXmlMessage(aFunInput, LangManager.getMessage("MSG.0440"), "", 80, STATE.ERROR));
		}

		try {
			File vOggFolder = null;
			String vSubFolder = aFunInput.getParamValue("SUBFL");
			if ("ADD.DOC".equals(aFunInput.getMetodo())) {
				vOggFolder = createTelbeTixOggFolder(aFunInput.getTipoOggetto1(), aFunInput.getParametroOggetto1(), aFunInput.getCodiceOggetto1(), vSubFolder);
			} else {
				vOggFolder = createTelbeTixOggFolder(aFunInput.getTipoOggetto2(), aFunInput.getParametroOggetto2(), aFunInput.getCodiceOggetto2(), vSubFolder);
			}
			if (vOggFolder == null || !vOggFolder.isDirectory()) {
				LogManager.log(MainGuiFrame.LOG_CODE, 5, "Impossibile creare la cartella dell'oggetto.");
				throw new Exception(getXmlMessage(aFunInput, LangManager.getMessage("MSG.0071"), "", 80, STATE.ERROR));
			}
			UIFunInputStructure vFunInput = new UIFunInputStructure();
			vFunInput.setFunzione("FUN");
			vFunInput.setProgramma(aFunInput.getProgramma());
			vFunInput.setFunzione(aFunInput.getFunzione());
			if ("ADD.DOC".equals(aFunInput.getMetodo())) {
				vFunInput.setOggetto(1, aFunInput.getOggetto(2));
			}
			vFunInput.setOggetto(2, new Oggetto("J1", "PATHDIR", vOggFolder.getAbsolutePath(), ""));
			vFunInput.setParametro(aFunInput.getParametro());
			// CPYROOT defaults to "1" only when the caller did not pass it, so an explicit value
			// is preserved.
			if (aFunInput.getParamValue("CPYROOT") == null) {
				vFunInput.setParamValue("CPYROOT", "1");
			}
			
			// CPY.DOC is matched case-insensitively. Every other method, including ADD.DOC, is
			// handled as a move.
			if ("CPY.DOC".equalsIgnoreCase(aFunInput.getMetodo())) {
				vFunInput.setMetodo("CPY");
				vResult = this.manageCopy(vFunInput);
			} else {
				vFunInput.setMetodo("MOV");
				vResult = this.manageMov(vFunInput);
			}
		} catch (Exception e) {
			LogManager.log(MainGuiFrame.LOG_CODE, "Impossibile copiare o spostare il file sull'oggetto", e);
			throw new Exception(getXmlMessage(aFunInput, LangManager.getMessage("MSG.0071"), "", 80, STATE.ERROR));
		}

		return vResult;
	}

	protected String manageDeleteDoc(UIFunInputStructure aFunInput) throws Exception {

		String vResult = null;

		// Deletion requires object 1 to exist and to be a directory, file or well-known file
		// object.
		if (StringUtility.isEmpty(aFunInput.getCodiceOggetto1()) || StringUtility.isEmpty(aFunInput.getCodiceOggetto2()) || !TelbetixUtility.existObject(MainGuiFrame.getClientSessionID(), aFunInput.getOggetto(1))
				|| !(TelbetixUtility.isPathDirObject(aFunInput.getTipoOggetto1(), aFunInput.getParametroOggetto1()) || TelbetixUtility.isPathFileObject(aFunInput.getTipoOggetto1(), aFunInput.getParametroOggetto1()) || TelbetixUtility.isWellKnowFileObject(aFunInput.getTipoOggetto1(), aFunInput.getParametroOggetto1()))) {
			LogManager.log(MainGuiFrame.LOG_CODE, 5, "Parametri funzione non validi");
			throw new Exception(getXmlMessage(aFunInput, LangManager.getMessage("MSG.0443"), "", 80, STATE.ERROR));
		}

		try {
			File vOggFolder = FileUtility.getFile(getTelbeTixOggFolderPath(aFunInput.getTipoOggetto2(), aFunInput.getParametroOggetto2(), aFunInput.getCodiceOggetto2(), null));
			if (vOggFolder == null || !vOggFolder.exists() || !vOggFolder.isDirectory()) {
				LogManager.log(MainGuiFrame.LOG_CODE, 5, "Cartella dell'oggetto non definita.");
				throw new Exception(getXmlMessage(aFunInput, LangManager.getMessage("MSG.0071"), "", 80, STATE.ERROR));
			}

			File f = FileUtility.getFile(aFunInput.getCodiceOggetto1());
			String vMetodo = "DEL";
			// A directory is deleted with DEL.ALL and a plain file with DEL.
			if (f.isDirectory()) {
				vMetodo = "DEL.ALL";
			}

			vResult = this.manageDelete(f.getAbsolutePath(), vMetodo);
		} catch (Exception e) {
			LogManager.log(MainGuiFrame.LOG_CODE, "Impossibile rimuovere il file dell'oggetto", e);
			throw new Exception(getXmlMessage(aFunInput, LangManager.getMessage("MSG.0071"), "", 80, STATE.ERROR));
		}

		return vResult;
	}

	/**
	 * function LIS.DOC
	 */
	protected String manageDocList(UIFunInputStructure aFunInput) {
		String vProgramma = aFunInput.getProgramma(); 

		boolean vTree = "TRE".equals(vProgramma);

		Document vDoc = null;
		String vT1 = aFunInput.getTipoOggetto1();
		String vP1 = aFunInput.getParametroOggetto1();
		String vK1 = aFunInput.getCodiceOggetto1();
		String vInput = aFunInput.getInput();
		String vFunStr = aFunInput.getInputValue("FUN");
		// A non-numeric NMAXFILE makes parseInt throw NumberFormatException out of this method.
		// When absent, the limit defaults to 1000.
		int vMaxNode = Integer.parseInt(aFunInput.getParamValue("NMAXFILE", "1000"));

		boolean vMostraDettagli = "SI".equals(aFunInput.getParamValue("DET")) || "1".equals(aFunInput.getParamValue("DET"));
		// Size is shown by default when details are on. Attributes are shown only when ShwAt is
		// explicitly "1".
		boolean vMostraDimensione = vMostraDettagli && "1".equals(aFunInput.getParamValue("ShwDi", "1"));
		boolean vMostraAttributi = vMostraDettagli && "1".equals(aFunInput.getParamValue("ShwAt"));

		LogManager.log(MainGuiFrame.LOG_CODE, 2, "UIFileServicesManager - richiesta fun " + aFunInput);

		// Precedence of the source document: object 1 if its code is set, then the document
		// produced by the FUN input, then the raw input XML.
		if (StringUtility.isNotEmpty(vK1)) {
			vDoc = UIXmlUtilities.buildLoocupDocument("UITelbeTix", aFunInput);
			UIXmlUtilities.addOggetto(vDoc.getRootElement(), vT1, vP1, vK1, TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), vT1, vP1, vK1));
		} else {
			try {
				if (StringUtility.isNotEmpty(vFunStr)) {
					UIFunInputStructure vFun = UIFunctionDecoder.getFunInputStructure(vFunStr);
					String input = UIXmlProvider.readXml(vFun);
					vDoc = UIXmlUtilities.buildDocumentFromXmlString(input);
				}
				// This is the fallback when no FUN was given. The raw input is parsed as XML.
				if (vDoc == null) {
					vDoc = UIXmlUtilities.buildDocumentFromXmlString(vInput);
				}
			} catch (Exception exc) {
				LogManager.error(exc);
				LogManager.log(MainGuiFrame.LOG_CODE, "UIFileServiceManager metodo LIS.DOC", exc);
				return getXmlMessage(aFunInput, LangManager.getMessage("MSG.0071"), "", 80, STATE.ERROR);
			}
		}

		String vResult = null;

		if (vDoc != null) {
			OggTreeDocumentVisitor visitor = null;
			// A RuntimeException from the visitor ends the traversal silently. The document is
			// still normalized and serialized with whatever the visitor produced before the
			// exception.
			try {
				visitor = new OggTreeDocumentVisitor(this, vMaxNode);
				vDoc.accept(visitor);
			} catch (RuntimeException re) {
				// do nothing
			}
	
			// Removes the attrib 'AttributeNoCheck' (when "1") from all the Oggetto elements
			vDoc.accept(new NormalizeLisDocVisitor());
	
			try {
				Element vRoot = vDoc.getRootElement();
				// This assumes the document has a Service element under the root. Without one, the
				// call throws NullPointerException, which the IOException catch below does not
				// handle.
				vRoot.element("Service").addAttribute("Funzione", aFunInput.toString());
	
				// Unless a tree is requested, the objects are turned into grid rows
				if (!vTree) {
					// Costruzione griglia
					Element vGriglia = vDoc.getRootElement().element("Griglia");
					// An existing Griglia is reused as it is. Columns are added only when this
					// method creates the element.
					if (vGriglia == null) {
						vGriglia = vDoc.getRootElement().addElement("Griglia");
						UIGridColumn[] vCols = buildColsFileListExtended(isListaConDettaglio());
						for (int i = 0; i < vCols.length; i++) {
							vGriglia.add(UIXmlUtilities.buildElementFromString(vCols[i].getXml()));
						}
					}
	
					// Trasformazione oggetto in riga
					List vOggList = vDoc.selectNodes("//Oggetto");
					Iterator iterator = vOggList.iterator();
					while (iterator.hasNext()) {
						Element object = (Element) iterator.next();
						// KEY objects and objects inside a UIPopup are left in the document and
						// never turned into rows.
						if ("KEY".equalsIgnoreCase(object.attributeValue("Parametro")) || "UIPopup".equals(object.getParent().getName())) {
							continue;
						}
						Element vRighe = vRoot.element("Righe");
						if (vRighe == null) {
							vRighe = vRoot.addElement("Righe");
						}

						// Each remaining Oggetto's Codice is treated as a file path. Every row
						// field is built from this File even when the path no longer exists;
						// lastModified and length then return 0.
						File f = new File(object.attributeValue("Codice"));

						// The Fld string is a pipe-separated row whose field positions must match
						// the columns from buildColsFileListExtended. Adding or removing a
						// separator shifts every later column.
						String vFld = f.getAbsolutePath() + "|" + f.getName() + "|";
						try {
							if (f.getParent() != null)
								vFld += f.getParent();
						} catch (Exception vEx) {
							// do nothing
						}
						vFld +=  "|";
						vFld += vMostraDimensione && f.isFile() ? "" + f.length() : ""; 
						vFld += "|";
						if (vMostraDettagli) {
							Date vDate = new Date(f.lastModified());
							vFld += getDefaultDateTimeFormat().format(vDate);
							vFld += "|";
							GregorianCalendar vCalendar = new GregorianCalendar();
							vCalendar.setTime(vDate);
							vFld += TelbetixFormatUtility.dateToCode(vDate, "D8", "*YYMD");
							vFld += "|";
							vFld += TelbetixFormatUtility.dateToHourCode(vCalendar, "I1", "2");
							vFld += "|";
						} else {
							// Two empty fields keep the date and time columns aligned when details
							// are off, so the field count matches the detail branch.
							vFld += "||";
						}
						if (vMostraAttributi) {
							vFld += f.canRead() ? "r " : "";
							vFld += f.canWrite() ? "w " : "";
							vFld += f.isHidden() ? "H" : "";
						}
						// These three separators close the attribute field and leave two more
						// empty columns before the extension, so the count must stay in step with
						// the column definition.
						vFld += "|";
						vFld += "|";
						vFld += "|";

						// Using p > 0 rather than p >= 0 means a name whose only dot is the first
						// character, such as ".project", gets an empty extension column instead of
						// the whole name.
						int p = f.getName().lastIndexOf(".");
						vFld += (p > 0 ? f.getName().substring(p + 1).toUpperCase() : "");
						vFld += "|" + object.attributeValue("Parametro");

						vFld += "|" + f.getAbsolutePath(); // path assoluto

						vRighe.addElement("Riga").addAttribute("Fld", vFld);
	
						// The object is detached only after its row is written, so converted
						// objects leave the output and only the skipped ones remain as Oggetto
						// elements.
						object.detach();
					}
				}
	
				vResult = UIXmlUtilities.writeToStringFromDocument(vDoc);
			} catch (IOException exc) {
				LogManager.error(exc);
				LogManager.log(MainGuiFrame.LOG_CODE, "UIFileServiceManager metodo LIS.DOC", exc);
				return getXmlMessage(aFunInput, LangManager.getMessage("MSG.0071"), "", 80, STATE.ERROR);
			}
		}

		return vResult;
	}

}
