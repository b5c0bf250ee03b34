package Telbetix.smeui.uiutilities.file;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.XmlResponseType;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uisetup.SetupUtility;
import Telbetix.smeui.uisetup.UIDialogSetupEngine;
import Telbetix.smeui.uiutilities.LoocupFolderUtility;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Iterator;
import java.util.List;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.VisitorSupport;

/**
 * Entry points for file services. Most results are XML strings, either built in place or produced
 * by getXmlMessage.
 */
public class UIFileServicesManager {

	public enum STATE {ERROR, OK}

	protected UIFunInputStructure iFunInput = null;

	/**
	 * Expands every "Oggetto" element of a tree with the list returned by manageList. In dom4j,
	 * accept calls visit on an element before walking its content, so children added here are
	 * visited in the same pass. That lets folders expand recursively.
	 */
	protected class OggTreeDocumentVisitor extends VisitorSupport {
		static final String ATTR_NAME_FLG_CHECK = "AttributeNoCheck";
		static final String ATTR_VALUE_FLG_CHECK = "1";
		UIFileServicesManager fileServiceManager;
		protected Element iRootElement = null;
		protected boolean iIsGridElementAdded = false;
		protected boolean iXmlAsTree = true;
		/**
		 * A value of zero or less means no limit on the list size.
		 */
		protected int iNumFileMax = -1;
		/**
		 * Starts at -1, so the first increment brings it to 0.
		 */
		protected int iNumFile = -1;

		public OggTreeDocumentVisitor(UIFileServicesManager fileServiceManager, int aNumFileMax) {
			super();
			this.fileServiceManager = fileServiceManager;
			iNumFileMax = aNumFileMax;
		}

		@SuppressWarnings("rawtypes")
		public void visit(Element aElement) {
			// Captured on the first visit so that messages and "Messaggi" always go to the
			// document root, not to the element being visited.
			if (iRootElement == null) {
				iRootElement = aElement.getDocument().getRootElement();
			}

			// Elements marked with AttributeNoCheck = "1" are not expanded again. The marks are
			// removed afterwards by NormalizeLisDocVisitor.
			if ("Oggetto".equals(aElement.getName()) && !"1".equals(aElement.attributeValue(ATTR_NAME_FLG_CHECK))) {
				String vT = aElement.attributeValue("Tipo");
				String vP = aElement.attributeValue("Parametro");
				String vK = aElement.attributeValue("Codice");
				LogManager.log(MainGuiFrame.LOG_CODE, 2, "Lista documenti di oggetto: " + vT + " " + vP + " " + vK);
				UIFunInputStructure vFun = new UIFunInputStructure();
				vFun.setCompServFunMetodo("TRE", iFunInput.getFunzione(), iFunInput.getMetodo());
				String vT1 = "J1";
				String vP1 = "PATHDIR";
				String vK1 = null;
				// Folder objects are passed to the service as they are. Any other object is passed
				// as the URL of its folder.
				if (TelbetixUtility.isPathDirObject(vT, vP)) {
					vK1 = vK;
				} else {
					vK1 = LoocupFolderUtility.getFolderURL(vT, vP, vK);
				}
				vFun.setOggetto(1, vT1, vP1, vK1);
				vFun.setOggetto(2, vT, vP, vK);
				vFun.setParametro(iFunInput.getParametro());
				// Flat listing: the service is asked to leave out details.
				if (!iXmlAsTree) {
					vFun.setParamValue("DET", "NO");
				}
				vFun.setParamValue("NOROT", "1");
				vFun.setParamValue("ASKCRE", "1");
				String vDocList = fileServiceManager.manageList(vFun);
				LogManager.log(MainGuiFrame.LOG_CODE, 2, "UIFileServicesManager - lista: " + vDocList);
				if (StringUtility.isNotEmpty(vDocList)) {
					Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vDocList);

					List vOggList = vDoc.getRootElement().elements("Oggetto");
					for (Iterator iterator = vOggList.iterator(); iterator.hasNext();) {
						Element vElem = (Element) iterator.next();
						// gli oggetti che non sono cartelle vengono marcati per escluderli dal controllo
						if (!TelbetixUtility.isPathDirObject(vElem.attributeValue("Tipo"), vElem.attributeValue("Parametro"))) {
							vElem.addAttribute(ATTR_NAME_FLG_CHECK, ATTR_VALUE_FLG_CHECK);
						}
						Element child = aElement.addElement("Oggetto");

						for (Iterator iterator2 = vElem.attributes().iterator(); iterator2.hasNext();) {
							Attribute attribute = (Attribute) iterator2.next();
							child.addAttribute(attribute.getName(), attribute.getValue());
							// The counter goes up once for each copied attribute, not once for
							// each object. A single object with 5 attributes moves it by 5.
							iNumFile++;
							if (iNumFileMax > 0 && iNumFile > iNumFileMax) {
								addMessage("Lista limitata a " + iNumFileMax + " file.");
								// The message goes into the document first. The exception carries
								// no text, so the caller must catch it and read the message from
								// the document.
								throw new RuntimeException();
							}
						}
					}

					List vMsgList = vDoc.getRootElement().selectNodes("Messaggi/Messaggio");
					Element vMsg = iRootElement.element("Messaggi");
					// Messages are copied only from the first listing that returns any. Once
					// "Messaggi" exists under the root, later listings add none.
					if (vMsg == null) {
						vMsg = iRootElement.addElement("Messaggi");
						for (int i = 0; i < vMsgList.size(); i++) {
							// A copy is added because the original element stays in the listing
							// document.
							vMsg.add(((Element) vMsgList.get(i)).createCopy().detach());
						}
					}
				}
			}
		}

		void addMessage(String aMessage) {
			UIXmlUtilities.addMessage(80, aMessage, iRootElement.getDocument());
		}
	}

	/**
	 * Removes the AttributeNoCheck marks left by OggTreeDocumentVisitor, so they do not appear in
	 * the result.
	 */
	protected class NormalizeLisDocVisitor extends VisitorSupport {
		public void visit(Element entity) {
			if ("Oggetto".equals(entity.getName()) && "1".equals(entity.attributeValue(OggTreeDocumentVisitor.ATTR_NAME_FLG_CHECK))) {
				entity.attribute(OggTreeDocumentVisitor.ATTR_NAME_FLG_CHECK).detach();
			}
		}

	}


	/**
	 * Opens the XML configurator on a file whose object parameter is FIL_S10 or S10. The edited
	 * text is written back only when the dialog exits with mode 1.
	 */
	protected String manageFileEdit(UIFunInputStructure aFunInput) {
		String vResult = null;
		if (StringUtility.isEmpty(aFunInput.getCodiceOggetto1())) {
			vResult = getXmlMessage(iFunInput, LangManager.getMessage("MSG.0071"), "", 80, STATE.ERROR);
			return vResult;
		}
		File f = FileUtility.getFile(aFunInput.getCodiceOggetto1());
		if (!"FIL_S10".equalsIgnoreCase(aFunInput.getParametroOggetto1()) && !"S10".equalsIgnoreCase(aFunInput.getParametroOggetto1())) {
			vResult = getXmlMessage(iFunInput, "Tipo file non gestito", "", 60, STATE.ERROR);
		} else {
			// recupero contenuto
			String vXmlAsString = null;
			if (f.exists()) {
				// If the file does not exist, the editor starts with null content, and the file is
				// created only on confirmation.
				vXmlAsString = FileUtility.readFileInVar(f);
			}
			// Uses the file name up to the last dot as the script key.
			String vKTScp = f.getName().substring(0, f.getName().lastIndexOf('.'));
			// Defaults to response type 8, also when XMLRS cannot be decoded (-1).
			int vXmlType = XmlResponseType.decodeXmlRespType(aFunInput.getParamValue("XMLRS", "8"));
			if (vXmlType == -1)
				vXmlType = 8;
			String vG30DialogParameter = SetupUtility.getG30Param(false, vXmlType, true, false);
			UIFunInputStructure vFun = SetupUtility.paramsToFun("GES.EDT", vG30DialogParameter, new Oggetto("RE","L-",vKTScp,""), MainGuiFrame.getDescAmbiente(),
					MainGuiFrame.getUser(), "**", null, vXmlAsString, new Oggetto("RE","L-",vKTScp,"Configuratore di XML"), null);
			if (aFunInput != null)
				vFun.setSetupGrafico(aFunInput.getSetupGrafico());
			UIDialogSetupEngine vDlg = new UIDialogSetupEngine(MainGuiFrame.getFocusedGuiFrame(), MainGuiFrame.getFocusedGuiFrame(), vFun);
			if (vDlg.getExitMode() == 1) {
				if (!f.exists()) {
					try {
						FileUtility.forceMkFile(f);
					} catch (IOException e) {
						LogManager.error(e);
						LogManager.log(MainGuiFrame.LOG_CODE, "UIFileServiceManager metodo EDT.", e);
						vResult = getXmlMessage(iFunInput, LangManager.getMessage("MSG.0071"), "", 80, STATE.ERROR);;
						return vResult;
					}
				}
				try {
					FileUtility.writeNoExceptionCatch(vDlg.getResult(), f);
				} catch (Exception e) {
					LogManager.error(e);
					LogManager.log(MainGuiFrame.LOG_CODE, "UIFileServiceManager metodo EDT.", e);
					vResult = getXmlMessage(iFunInput, LangManager.getMessage("MSG.0071"), "", 80, STATE.ERROR);;
					return vResult;
				}
			}
		}
		return vResult;
	}


	public void addMessaggi (List vMsgList) {

	}

	/**
	 * Routes a copy request. The source is object 1 and the destination is object 2. Object 3,
	 * when given, is a file name added to the destination. The flags are read from input
	 * parameters and are true only for "1".
	 */
	protected String manageCopy(UIFunInputStructure aFunInput) throws Exception {
		String vResult = null;
		String vTipOgg1 = aFunInput.getTipoOggetto1();
		String vParOgg1 = aFunInput.getParametroOggetto1();
		String vCodOgg1 = aFunInput.getCodiceOggetto1();
		String vTipOgg2 = aFunInput.getTipoOggetto2();
		String vParOgg2 = aFunInput.getParametroOggetto2();
		String vCodOgg2 = aFunInput.getCodiceOggetto2();
		aFunInput.getTipoOggetto3();
		aFunInput.getParametroOggetto3();
		String vCodOgg3 = aFunInput.getCodiceOggetto3();
		boolean vDelDest = "1".equals(aFunInput.getParamInputValue("DELDEST", ""));
		boolean vCopyRoot = "1".equals(aFunInput.getParamInputValue("CPYROOT", ""));
		boolean vSetVar = "1".equals(aFunInput.getParamInputValue("SETVAR", ""));
		boolean vSilent = "1".equals(aFunInput.getParamInputValue("SIL", ""));
		boolean vSync = "1".equals(aFunInput.getParamInputValue("SYNC", ""));
		boolean vCheck = "1".equals(aFunInput.getParamInputValue("CHECK", ""));
		String vAddProg = aFunInput.getParamInputValue("PROG");
		String vOverWrite = aFunInput.getParamInputValue("OVERW", "");

		File src = new File(vCodOgg1);
		String vFileContent = aFunInput.getInputValue("FILECONTENT");

		// File-type sources: a path file, a URL, inline FILECONTENT, or the
		// FLRFIL/ORI/FLRDES/NMEDES parameters, tried in that order. Folders go to the else branch.
		if (!TelbetixUtility.isPathDirObject(vTipOgg1, vParOgg1) && !src.isDirectory()) {
			if (TelbetixUtility.isPathFileObject(vTipOgg1, vParOgg1) || src.isFile()){
				// A destination that is not a path file, when a name is given in K3, becomes a
				// path file: the folder, then the separator, then K3.
				if (!TelbetixUtility.isPathFileObject(vTipOgg2, vParOgg2) && StringUtility.isNotEmptyString(vCodOgg3)){
					vTipOgg2 = "J1";
					vParOgg2 = "PATHFILE";
					vCodOgg2 += File.separator + vCodOgg3;
				}
				// se alla destinazione manca l'estensione si aggiunge quella del file di origine
				if (vParOgg2.equalsIgnoreCase("PATHFILE") && StringUtility.isNotEmpty(vCodOgg2)) {
					if (StringUtility.isEmptyString(FileUtility.getFileExtension(vCodOgg2, true))) {
						vCodOgg2 = FileUtility.getFile(vCodOgg2.concat(FileUtility.getFileExtension(vCodOgg1, true))).getCanonicalPath();
					}
				}
				if(TelbetixUtility.isPathDirObject(vTipOgg1, vParOgg1)) {
					vParOgg1 = "PATHFILE";
				}

				// The three trailing nulls mean there is no inline content, charset or MD5.
				vResult = manageFileCopy(vParOgg1, vCodOgg1, vParOgg2, vCodOgg2, vOverWrite, vAddProg, vSetVar, vSilent, vCheck, null, null, null);
			}else if (TelbetixUtility.isURLObject(vTipOgg1, vParOgg1)) {
				try {
					vResult = manageURLCopyToLocal(vParOgg1, vCodOgg1, vCodOgg2, vOverWrite, vAddProg, vSetVar, vSilent);
				} catch (MalformedURLException ex) {
					LogManager.error(ex);
					// An invalid URL is logged and returns an empty string, not null.
					vResult = "";
				}
			}else if (StringUtility.isNotEmpty(vFileContent)){
				// Inline content is written with CHARSET when given, otherwise with the
				// application encoding.
				String vCharset = aFunInput.getInputValue("CHARSET", MainApplication.ENCODING);
				// nome del file di destinazione da K2 o, in mancanza, da FILEDES
				if (StringUtility.isEmpty(vCodOgg2) || "null".equalsIgnoreCase(vCodOgg2) || "[K2]".equals(vCodOgg2)) {
					vCodOgg2 = aFunInput.getParamInputValue("K2");
					if (StringUtility.isEmpty(vCodOgg2) || "null".equalsIgnoreCase(vCodOgg2)) {
						vCodOgg2 = aFunInput.getParamInputValue("FILEDES");
					}
				}
				String vMD5checksum = aFunInput.getParamInputValue("MD5");
				// With inline content there is no source parameter or path. The MD5 value is
				// passed along with the content.
				vResult = manageFileCopy(null, null, "PATHFILE", vCodOgg2, vOverWrite, vAddProg, vSetVar, vSilent, vCheck, vFileContent, vCharset, vMD5checksum);
			} else
			{
				String vFlrFil = aFunInput.getParamValue("FLRFIL");
				String vOri = aFunInput.getParamValue("ORI");
				String vFlrDes = aFunInput.getParamValue("FLRDES");
				String vNmeDes = aFunInput.getParamValue("NMEDES");
				// The destination is FLRDES + separator + NMEDES. If either part is null, the text
				// "null" becomes part of the path.
				String vDest = vFlrDes + File.separator + vNmeDes;
				// Any FLRFIL other than J1PATHDIR or J1PATHFILE leaves the result null.
				if ("J1PATHDIR".equalsIgnoreCase(vFlrFil)) {
					vResult = manageDirCopy(vOri, vDest, aFunInput.getParamValue("OVERW"), vDelDest, vAddProg, vSetVar, vCopyRoot, vSync, vSilent, vCheck);
				} else if ("J1PATHFILE".equalsIgnoreCase(vFlrFil)) {
					vResult = manageFileCopy("PATHFILE", vOri, "PATHFILE", vDest, aFunInput.getParamValue("OVERW"), vAddProg, vSetVar, vSilent, vCheck, null, null, null);
				}
			}
		} else {
			// Folder source with a K3 name: the copy goes to a specific file name inside the
			// destination.
			if (StringUtility.isNotEmptyString(vCodOgg3))	// devo copiare in dir con nome file specifico
			{
				if (StringUtility.isEmpty(vCodOgg2)) {
					File f = new File(vCodOgg1);
					if (f.exists() && f.isDirectory()) {
						// se la dir di origine esiste la assumo come destinazione
						vCodOgg2 = vCodOgg1;
					} else {
						// When the source is not an existing folder, its parent folder is used as
						// the destination.
						vCodOgg2 = f.getParent();
					}
					LogManager.warn(LogManager.LOGGER.ALL, "Attenzione: richiesta copia di file ma non specificata cartella di destinazione viene assunta quella di origine!");
				}
				vCodOgg2 += File.separator + vCodOgg3;
			}
			vResult = manageDirCopy(vCodOgg1, vCodOgg2, vOverWrite, vDelDest, vAddProg, vSetVar, vCopyRoot, vSync, vSilent, vCheck);
		}
		return vResult;
	}

	/**
	 * Reads and resolves the wiki parameters but always returns null.
	 */
	protected String manageWikiFile(UIFunInputStructure aFunInput) {
		String vRet = null;
		String vSystem = null;
		String vUser = null;
		String vPassword = null;
		String vOriginName = null;

		String vDestPath = null;
		String vDestName = null;

		String vWikiUser = null;
		String vWikiOper = null;

		vSystem = UIVariableManager.resolveVariables(aFunInput.getParamValue("System"), true);
		vUser = UIVariableManager.resolveVariables(aFunInput.getParamValue("User"), true);
		vPassword = UIVariableManager.resolveVariables(aFunInput.getParamValue("Password"), true);
		vOriginName = UIVariableManager.resolveVariables(aFunInput.getParamValue("SourceName"), true);

		vDestPath = UIVariableManager.resolveVariables(aFunInput.getParamValue("DestPath"), true);
		vDestName = UIVariableManager.resolveVariables(aFunInput.getParamValue("DestName"), true);

		vWikiUser = UIVariableManager.resolveVariables(aFunInput.getParamValue("WikiUser"), true);
		vWikiOper = UIVariableManager.resolveVariables(aFunInput.getParamValue("Oper"), true);

		if (vDestPath == null) {
			vDestPath = "/";
		}
		if (aFunInput != null) {
			if ("PATHDIR".equalsIgnoreCase(aFunInput.getParametroOggetto1())) {
				File vDir = new File(aFunInput.getCodiceOggetto1());
				vDir.listFiles();
			}
		}

		return vRet;
	}



	protected String manageGet(UIFunInputStructure aFunInput) {
		return manageGet(aFunInput, false);
	}

	/**
	 * When aAlsoContent is true, the file bytes are added as Base64 CDATA inside the "Oggetto"
	 * element.
	 */
	protected String manageGet(UIFunInputStructure aFunInput, boolean aAlsoContent) {
		String vResult = null;
		String vCodiceObj = aFunInput.getCodiceOggetto1();

		File vFileToGet = FileUtility.getFile(vCodiceObj);
		if (vFileToGet == null || !FileUtility.fileExists(vFileToGet)) {
			// A missing file is not reported as an error. The result is a PATHFILE object with an
			// empty Codice.
			vResult = "<?xml version=\"1.0\" encoding=\"" + MainApplication.ENCODING + "\"?>" + "<UiTelbetix><Oggetto Tipo=\"J1\" Parametro=\"PATHFILE\" Codice=\"\" Testo=\"\" Exec=\"\"/></UiTelbetix>";
		} else {
			String vPath = vFileToGet.getAbsolutePath();

			if (vFileToGet.isDirectory()) {
				// The path goes into the attributes unescaped.
				vResult = "<?xml version=\"1.0\" encoding=\"" + MainApplication.ENCODING + "\"?>" + "<UiTelbetix><Oggetto Tipo=\"J1\" Parametro=\"PATHDIR\" Codice=\"" + vPath + "\" Testo=\"" + vPath + "\" Exec=\"\"/></UiTelbetix>";
			} else {
				vResult = "<?xml version=\"1.0\" encoding=\"" + MainApplication.ENCODING + "\"?>" + "<UiTelbetix><Oggetto Tipo=\"J1\" Parametro=\"PATHFILE\" Codice=\"" + vPath + "\" Testo=\"" + vPath + "\" Exec=\"\"/></UiTelbetix>";
				if (aAlsoContent) {
					Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vResult);
					if (vDoc != null) {
						Element vRoot = vDoc.getRootElement();
						Element vOggetto = vRoot.element("Oggetto");
						byte vByteArr[] = FileUtility.getBytesFromFile(vFileToGet);
						// codifica del contenuto in Base64
						byte[] vStringBase64 = StringUtility.encodeByteArrayToBase64(vByteArr);
						vOggetto.addCDATA(new String(vStringBase64));
						vResult = vDoc.asXML();
					}
				}
			}
		}
		return vResult;

	}

	/**
	 * Restituisce una griglia con MD5, origine, destinazione e contenuto in Base64 del file richiesto.<br>
	 * Se il file non esiste lancia un'eccezione con il messaggio di errore in XML.
	 *
	 * @param aFunInput
	 * @return
	 * @throws Exception
	 */
	protected String manageGetToBase64ASGrid(UIFunInputStructure aFunInput) throws Exception {
		// Returns only on success. Every failure path ends in an exception whose message is the
		// XML error.
		String vResult = null;
		String vCodiceObj = aFunInput.getCodiceOggetto1();

		File vFileToGet = FileUtility.getFile(vCodiceObj);
		// In silent mode the error uses gravity 20 with no state instead of 80 with ERROR.
		boolean aSilent = "1".equals(aFunInput.getParamValue("SIL", ""));
		if (vFileToGet != null && FileUtility.fileExists(vFileToGet)) {
			// MD5
			String vMd5 = FileUtility.md5Digest(vFileToGet);

			//Base64
			byte vByteArr[] = FileUtility.getBytesFromFile(vFileToGet);
			byte[] vStringBase64 = StringUtility.encodeByteArrayToBase64(vByteArr);

			// Costruzione griglia
			UIGridColumn[] vCols = new UIGridColumn[] {
				new UIGridColumn("B64C01", "MD5", "", 128, "", "", "", "")
				,new UIGridColumn("B64C02", "SRC", "", 256, "", "", "", "")
				,new UIGridColumn("B64C03", "DEST", "", 256, "", "", "", "")
				,new UIGridColumn("B64C05", "CONTENT", "", 999, "", "", "", "")
			};

			UIGridRow[] vRows = new UIGridRow[] {
					new UIGridRow("", "", "", new String[] {vMd5, vCodiceObj, aFunInput.getParamInputValue("FILEDES"), new String(vStringBase64)})
			};
			UIGridXmlObject vGrid = new UIGridXmlObject(vCols, vRows);

			return vGrid.getXml("", iFunInput.toString(false, 1024), "", "");

		} else
		if (StringUtility.isNotEmpty(vCodiceObj)){
			vResult = getXmlMessage(iFunInput,
					LangManager.getMessage("MSG.0071"),
					LangManager.getMessage("MSG.0688") + " " + vCodiceObj, aSilent?20:80, aSilent?null:STATE.ERROR);
		} else {
			vResult = getXmlMessage(iFunInput, LangManager.getMessage("MSG.0071"), LangManager.getMessage("MSG.0069"), aSilent?20:80, aSilent?null:STATE.ERROR);
		}

		// The false flag is passed to addOggettoV2SI_NO before the response is thrown.
		vResult = addOggettoV2SI_NO(vResult, false);
		// lancio l'eccezione con il messaggio di errore
		throw new Exception(vResult);
	}

	/**
	 * Returns null when the object is neither a folder nor a file, when it does not exist, when
	 * program is EXB, or when an exception is raised.
	 */
	protected String getParent() {
		String vResult = null;

		if (TelbetixUtility.isPathDirObject(iFunInput.getTipoOggetto1(), iFunInput.getParametroOggetto1()) || 	TelbetixUtility.isPathFileObject(iFunInput.getTipoOggetto1(), iFunInput.getParametroOggetto1()))
		{
			File f = FileUtility.getFile(iFunInput.getCodiceOggetto1());
			try {
				if (FileUtility.fileExists(f)) {
					f = f.getParentFile();
					if (!"EXB".equalsIgnoreCase(iFunInput.getProgramma())) {
						String vPath = f.getAbsolutePath();
						vResult = "<?xml version=\"1.0\" encoding=\"" + MainApplication.ENCODING + "\"?>" + "<UiTelbetix><Oggetto Tipo=\"J1\" Parametro=\"PATHDIR\" Codice=\"" + vPath + "\" Testo=\"" + vPath + "\" Exec=\"\"/></UiTelbetix>";
					}
				}
			} catch (Exception exc) {
				LogManager.error(exc);
			}
		}
		return vResult;
	}


	/**
	 * Creates a subfolder aNewFolder inside the folder aCode. When aNewFolder is empty,
	 * "NewFolder" is used. An existing name gives an error message with gravity 30, and the folder
	 * is left as it is.
	 */
	protected String manageFileAppend(String aParam, String aCode, String aNewFolder) {
		String vResult = null;
		if (StringUtility.isEmpty(aCode)) {
			vResult = getXmlMessage(iFunInput, LangManager.getMessage("MSG.0071"), "", 80, STATE.ERROR);
		} else {
			File f = FileUtility.getFile(aCode.trim());
			if (f.isDirectory()) {
				if (StringUtility.isEmpty(aNewFolder)) {
					aNewFolder = "NewFolder";
				}
				File vNewFile = FileUtility.getFile(aCode.trim() + File.separator + aNewFolder);
				if (FileUtility.fileExists(vNewFile)) {
					vResult = getXmlMessage(iFunInput, LangManager.getMessage("MSG.0314", aNewFolder), "", 30, STATE.ERROR);
				} else {
					try {
						FileUtility.forceMkdir(vNewFile);
						vResult = getXmlMessage(iFunInput, LangManager.getMessage("MSG.0070"), "", 30, STATE.OK);
					} catch (Exception exc) {
						vResult = getXmlMessage(iFunInput, LangManager.getMessage("MSG.0071"), exc.getMessage(), 80, STATE.ERROR);
					}
				}
			} else {
				// A code that does not point to a folder gives the same generic error as an empty
				// code.
				vResult = getXmlMessage(iFunInput, LangManager.getMessage("MSG.0071"), "", 80, STATE.ERROR);
			}
		}
		return vResult;
	}
	protected String[] OCR_FILE_NAME_OLD = {
		"TIPO_Scansione",
		"DATA_Scansione",
		"ORA_Scansione",
		"CONTEGGIO_Documenti",
		"BARCODE",
		"PARTITA_IVA",
		"DATA",
		"NUMERO",
		"IMPONIBILE",
		"IVA",
		"TOTALE",
		"SPESE_non_imponibili",
		"TEXT"
	};
}
