/*
 * Turns the LaTeX source carried in an XML document into a PDF by running MikTeX's pdflatex, then
 * puts the PDF in a local folder or sends it to a resource-service URL, optionally adds a password
 * and optionally uploads it by FTP. run() calls preGenerationCheck first, which finds the MikTeX
 * folder and stores it in iMikTexInstallDir. It then calls manageSetup, which may show a setup
 * dialog through askForReportSetupElement, and finally runGeneration with the pdflatex executable
 * it found. elaborateContent rewrites image paths in the LaTeX text before it is written out.
 * Outcomes are kept in the iRet fields and read back through the getters.
 */
package Telbetix.smeui.uiform.latex;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.ExtendedOptionPane;
import Telbetix.smec_s.utility.FTPUtility;
import Telbetix.smec_s.utility.FileOpener;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smens.manager.FTPManager;
import Telbetix.smeui.uiform.UIDocGenerator;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.events.ErrorEvent;
import Telbetix.smeui.uimainmodule.events.PdfFormEvent;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiparg30.UIG30Utility;
import Telbetix.smeui.uiresource.UIResourceServiceManager;
import Telbetix.smeui.uiresource.utility.UIResourceUtility;
import Telbetix.smeui.uisetup.SetupUtility;
import Telbetix.smeui.uisetup.UIDialogSetupEngine;
import Telbetix.smeui.uisetup.UISetupIntegrator;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import com.ibm.as400.access.FTP;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Section;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JOptionPane;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * One instance covers one generation: iGenerationKey is fixed at construction, so the .tex, XML
 * dump, pdflatex job and temporary images all take their names from it, and running the same
 * instance again reuses those names.
 */
public class UILatexDocGenerator extends UIDocGenerator {

	/**
	 * Parent window for the error and confirm dialogs in runGeneration; run also passes it to
	 * manageSetup.
	 */
	MainGuiFrame iFrame = null;
	/**
	 * Set by preGenerationCheck to the first folder entry whose name contains "MIKTEX"; run looks
	 * for pdflatex.exe under it.
	 */
	private File iMikTexInstallDir = null;
	/**
	 * Full pdflatex command line built in runGeneration; it holds the same invocation twice,
	 * separated by CRLF.
	 */
	private String iCommand = null;
	boolean iLocked = false;
	
	public final static int MAXLOGLINE = 20;
	
	/**
	 * Result of the last run(); run() resets it to false before doing anything else.
	 */
	private boolean iRet;
	/**
	 * Boxed so null can mean "not reached": it stays null in XML-only mode and when no Contenuto
	 * element exists; otherwise it is true or false after delivery of the PDF.
	 */
	private Boolean iRetLtxGen;
	/**
	 * Null unless an Ftp attribute was set and the PDF was produced; false on a failed put or an
	 * exception.
	 */
	private Boolean iRetFtpDest1;
	/**
	 * Same rule as iRetFtpDest1, for the Ftp2 destination.
	 */
	private Boolean iRetFtpDest2;
	/**
	 * Password from the setup's Password attribute; null means the PDF is not encrypted.
	 */
	String iPassword = null;
	/**
	 * From OvrwGenF, "Yes" by default; false makes runGeneration ask FileUtility for a
	 * non-clashing file name instead of reusing the configured one.
	 */
	boolean iOverwrite = true;
	/**
	 * Milliseconds at construction, used as the common name stem, e.g. 1700000000000.tex and
	 * 1700000000000_latexpdf.pdf.
	 */
	long iGenerationKey = System.currentTimeMillis();
	/**
	 * The .tex file written by runGeneration; on failure it is copied next to the destination for
	 * the user to inspect.
	 */
	private File iLatexFile = null;
	
	/**
	 * Raises this generator's log code to debug level, so each step of the generation is logged.
	 */
	public UILatexDocGenerator(MainGuiFrame aFrame, Document xmlDoc) {
		super(xmlDoc, false);
		iFrame = aFrame;
		LogManager.setLogLevel(iLogCode, LogManager.T_DBG);
	}

	/**
	 * Looks in three places in turn: the folder named by *PROGRAMFILES, then *PROGRAMW6432, then
	 * AppData Local\Programs. It takes the first entry whose upper-cased name contains "MIKTEX",
	 * so "MiKTeX 2.9" matches. It returns false and logs an error only when all three searches
	 * fail.
	 */
	public boolean preGenerationCheck() {
		// find MikTex installation folder
		String vVarValueX86 = UIVariableManager.getVarValue("*PROGRAMFILES");	// Program Files or Program Files (x86)
		String vVarValue64  = UIVariableManager.getVarValue("*PROGRAMW6432");	// Program Files (x64) 
		File [] vProgs = null;
		// The existence check comes before listFiles. listFiles returns null for a missing or
		// unreadable folder, and the loop condition guards against that.
		if (vVarValueX86 != null && FileUtility.fileExists(vVarValueX86)) {
			
			File vProgramDirX86 = FileUtility.getFile(UIVariableManager.getVarValue("*PROGRAMFILES"));
			vProgs = vProgramDirX86.listFiles();
			for (int i = 0; vProgs != null && i < vProgs.length; i++) {
				File file = vProgs[i];
				if (file.getName().toUpperCase().indexOf("MIKTEX") > -1) {
					iMikTexInstallDir = file;
					break;
				}
			}
		} 
		
		// Searched only when the first folder gave no match, so a MikTeX found under *PROGRAMFILES
		// wins over one in the 64-bit folder.
		if (iMikTexInstallDir == null && vVarValue64 != null && FileUtility.fileExists(vVarValue64)) {
			File vProgramDir = FileUtility.getFile(UIVariableManager.getVarValue("*PROGRAMW6432"));
			vProgs = vProgramDir.listFiles();
			for (int i = 0; vProgs != null && i < vProgs.length; i++) {
				File file = vProgs[i];
				if (file.getName().toUpperCase().indexOf("MIKTEX") > -1) {
					iMikTexInstallDir = file;
					break;
				}
			}
		}
		
		// Se non lo trovo consento la vecchia installazione di MikTex in ...\AppData\Local\Programs\
		if (iMikTexInstallDir == null) {
			// Last fallback, used only when neither Program Files variable led to a MikTeX folder.
			File vAppdataLocalProgramDir = new File(
					FileUtility.getAPPDATALocal() + File.separator
							+ "Programs" + File.separator);
			vProgs = vAppdataLocalProgramDir.listFiles();
			for (int i = 0; vProgs != null && i < vProgs.length; i++) {
				File file = vProgs[i];
				if (file.getName().toUpperCase().indexOf("MIKTEX") > -1) {
					iMikTexInstallDir = file;
					break;
				}
			}
		}
		
		if (iMikTexInstallDir == null) {
			LogManager.log(iLogCode, LogManager.T_ERR, "ERRORE. Cartella MikTex non trovata. Il programma potrebbe non essere installato correttamente.");	
			return false;
		}
		
		return true;
	}
	
	public boolean getRunResult() {
		return iRet;
	}

	
	public Boolean getLtxGenResult() {
		return iRetLtxGen;
	}
	
	
	public Boolean getFtpDest1Result() {
		return iRetFtpDest1;
	}

	
	public Boolean getFtpDest2Result() {
		return iRetFtpDest2;
	}

	@Override
	public Element manageSetup(MainGuiFrame aMainGuiFrame, Document aDocument) {
		Document vDocument = aDocument;
		boolean vEditSetup = false;
		boolean vShowSetup = false;
		Element vSetupEl = vDocument.getRootElement().element("Setup");
		Element vFrmSetupEl = null;
		UIXmlUtilities.getFunzioneFromLoocupXmlDocument(vDocument);
		String vContext = "";
		boolean vOverrideSetup = false;
		if (vSetupEl != null) {
			Element vProgramEl = vSetupEl.element("Program");
			if (vProgramEl != null) {
				vEditSetup = vProgramEl.attributeValue("Edit", "Yes").equalsIgnoreCase("Yes");
				vShowSetup = vProgramEl.attributeValue("Show", "Yes").equalsIgnoreCase("Yes");

				vFrmSetupEl = vProgramEl.element("FRM");

				// Mi serve solo per far capire al setup gestore quale tipo è
				vContext = vProgramEl.attributeValue("Context", "");
				vOverrideSetup = UIXmlUtilities.isPositiveAttribute(vProgramEl.attributeValue("Override", "Yes"));
			}
		}
		
		if (vOverrideSetup) {
			if (vFrmSetupEl == null) {
				// No FRM child was given, so a blank LAT element is completed from the stored
				// setup alone.
				vFrmSetupEl = UISetupIntegrator.getCompletedSetup(iMainFrame, "FRM.LAT", vContext, UIXmlUtilities.buildElementFromString("<FRM Type=\"LAT\"/>"));
			} else {
				// Passo 1: accedo al setup presente nella guiAction
				vFrmSetupEl = UISetupIntegrator.getCompletedSetup(iMainFrame, "FRM.LAT", vContext, vFrmSetupEl);
			}
		}
		
		
		String vRespToString ="";
		Element vRespSetupEl = null;
		if (vShowSetup) {
			Document vSuggDoc = UIXmlUtilities.buildDocumentFromXmlString("<Base/>");
			// createCopy keeps the rename to "Setup" from changing the FRM element held in the
			// source document.
			Element vTempEl = vFrmSetupEl != null ? vFrmSetupEl.createCopy() : UIXmlUtilities.buildElementFromString("<FRM Type=\"LAT\"/>");
			vTempEl.setName("Setup");
			// The dialog expects the suggestion as Base/SecList/Setup, and the answer is read back
			// from the same path below.
			vSuggDoc.getRootElement().addElement("SecList").add(vTempEl);
			LogManager.log(iLogCode, LogManager.T_DBG, "Suggerisco "+vSuggDoc.asXML());
			String vSetupResult = askForReportSetupElement(aMainGuiFrame, vSuggDoc, vEditSetup, true);
			Document vRespDoc = UIXmlUtilities.buildDocumentFromXmlString(vSetupResult);
			
			// An empty configuration from the dialog leaves vRespSetupEl null, which run() reports
			// as a cancelled request.
			if (!UIG30Utility.isEmptyCfg(vRespDoc)) {
				vRespToString = vSetupResult;
				if (vRespDoc != null) {
					vRespToString = "";
					Element vSecListEl = vRespDoc.getRootElement().element("SecList");
					if (vSecListEl != null) {
						vRespSetupEl = vSecListEl.element("Setup");
					}
				}
			}
		} else {
			vRespSetupEl = vFrmSetupEl;
		}
		
		// Builds a "name= value" line for each attribute, used only for the debug log below.
		if (vRespSetupEl != null) {
			ArrayList vAttrList = new ArrayList(vRespSetupEl.attributes());
			if (vAttrList.size() > 0) {
				for(Iterator iterator = vAttrList.iterator(); iterator.hasNext();) {
					Attribute object = (Attribute) iterator.next();
					vRespToString += object.getName()+"= "+object.getValue()+"\n";
				}
			}
		}
		LogManager.log(iLogCode, LogManager.T_DBG, "Risposte setup= "+vRespToString);
		
		return vRespSetupEl;
	}

	@Override
	public void run() {
		iRet = false;
		if (preGenerationCheck()) {
			
			Element vRespSetupEl = manageSetup(iFrame, iXmlDoc);
			
			// se l'elenco genere, volume o setup è stato correttamente compilato, ho un elemento valido
			if (vRespSetupEl != null) {
				
				if (iMikTexInstallDir != null) {
					
					// The executable is looked for first as miktex/bin/pdflatex.exe, then as
					// miktex/bin/x64/pdflatex.exe.
					File vBinDir = FileUtility.getFile(iMikTexInstallDir, "miktex/bin");
					if (FileUtility.fileExists(vBinDir)) {
						File vExe = FileUtility.getFile(vBinDir, "pdflatex.exe");
						if (FileUtility.fileExists(vExe)) {
							iRet = runGeneration(vExe, vRespSetupEl);
						} else {
							vBinDir = FileUtility.getFile(vBinDir, "x64");
							vExe = FileUtility.getFile(vBinDir, "pdflatex.exe");
							if (FileUtility.fileExists(vExe)) {
								iRet = runGeneration(vExe, vRespSetupEl);
							} else {
								LogManager.log(iLogCode, LogManager.T_ERR, "Non esiste l'eseguibile: " + vExe.getAbsolutePath());
							}
						}
					} else {
						// A missing miktex/bin folder leaves iRet false without logging anything.
						iRet = false;
					}
				}

			} else {
				LogManager.log(iLogCode, LogManager.T_INFO, "Richiesta generazione Latex annullata");
				JOptionPane.showMessageDialog(null, "<html>Richiesta generazione Latex annullata</html>");
			}
			
		} else {
			ErrorEvent vErrEvt = new ErrorEvent(this,
					"Latex generation error", "Cannot find the required MikTex program.");
			SessionManager.getInstance().getTransaction().guiActionRequested(
					vErrEvt);
		}
	}
	
	/**
	 * Writes the processed LaTeX to <key>.tex in the session temp folder FRM/Latex and runs
	 * pdflatex on it with job name <key>_latexpdf. If the result is a valid PDF, it is delivered
	 * to the local destination or, for a resource-service URL, by a PUT request, with an optional
	 * password. It is then uploaded to up to two FTP servers. If there is no valid PDF, the LaTeX
	 * log is scanned and the user is offered the .tex file. The method returns true only when
	 * delivery, or XML-only output, succeeded and every configured FTP put that ran returned true.
	 */
	public boolean runGeneration(File aExeFile, Element aSetupEl) {
		boolean vRet = false;

		// Defaults used when the setup does not set PathDir or NameFile: a per-environment,
		// per-user temp folder and a file named after the current time in milliseconds.
		String vDestDir = FileUtility.getLoocupTempFolder(MainGuiFrame.getServerSessionID(), "FRM/"+getGenCod()+"/"+UIVariableManager.getVarValue("*ENV")+"/"+UIVariableManager.getVarValue("*USER")).getAbsolutePath();
		String vDestFileName = System.currentTimeMillis()+".pdf";
		boolean vAlsoOpen = false;

		boolean vQuietGeneration = true;
		boolean vBatchGeneration = true;
		
		if (aSetupEl != null){
			// Each attribute goes through variable resolution first. OpenDoc, Temp and OnlyXml
			// switch on only on an explicit "Yes", while QuietGen and BatchGen switch off only on
			// an explicit "No".
			vAlsoOpen = UIVariableManager.resolveVariables(aSetupEl.attributeValue("OpenDoc", "No"), true).equalsIgnoreCase("Yes");
			vDestDir = UIVariableManager.resolveVariables(aSetupEl.attributeValue("PathDir", vDestDir), true);
			vDestFileName = UIVariableManager.resolveVariables(aSetupEl.attributeValue("NameFile", (System.currentTimeMillis())+".pdf"), true);
			iDeleteOnExit = UIVariableManager.resolveVariables(aSetupEl.attributeValue("Temp", "No"), true).equalsIgnoreCase("Yes");
			iPassword = UIVariableManager.resolveVariables(aSetupEl.attributeValue("Password", null), true);
			iOverwrite = UIVariableManager.resolveVariables(aSetupEl.attributeValue("OvrwGenF", "Yes"), true).equalsIgnoreCase("Yes");
			vQuietGeneration = !UIVariableManager.resolveVariables(aSetupEl.attributeValue("QuietGen", "Yes"), true).equalsIgnoreCase("No");
			vBatchGeneration = !UIVariableManager.resolveVariables(aSetupEl.attributeValue("BatchGen", "Yes"), true).equalsIgnoreCase("No");
			iIsOnlyXmlView = UIVariableManager.resolveVariables(aSetupEl.attributeValue("OnlyXml", "No")).equalsIgnoreCase("Yes");
			iLanguage = UIVariableManager.resolveVariables(aSetupEl.attributeValue("Lin", "IT"), true);
		}
		
		// Working folder for the .tex, the XML dump and pdflatex's aux, log and pdf files; the
		// command below points both -aux-directory and -output-directory here.
		File vLatexDirFile = FileUtility.getLoocupTempFolder(MainGuiFrame.getServerSessionID(), "FRM"+File.separator+getGenCod());
		if (!FileUtility.fileExists(vLatexDirFile)){
			vLatexDirFile.mkdirs();
		}
		iLatexFile = FileUtility.getFile(vLatexDirFile, iGenerationKey+".tex");
		File vXmlFile = FileUtility.getFile(vLatexDirFile, iGenerationKey+"_perlatex.xml");
		// The XML dump is always written, even for a PDF run, because XML-only mode returns this
		// file as its output.
		UIXmlUtilities.buildXmlFileFromDocument(iXmlDoc, vXmlFile);
		// XML-only mode skips pdflatex entirely: the XML dump becomes the output file and
		// iRetLtxGen stays null.
		if (iIsOnlyXmlView) {
			if (vAlsoOpen) {
				iOpenProduced = vAlsoOpen;
			}
			setOutputFile(vXmlFile);
			if (iGuiEvent instanceof PdfFormEvent) {
				((PdfFormEvent)iGuiEvent).addGeneratedFile(iOutFile);
			}
			
			vRet = true;
		} else {
			// The XPath finds the first Contenuto element anywhere in the document; without one,
			// no PDF is attempted, no output file is set and the method returns false.
			Element vContenuto= (Element)iXmlDoc.getRootElement().selectSingleNode("//Contenuto");
			if (vContenuto != null) {
				String vContenutoString = UIXmlUtilities.getContenutoFromContenutoElement(vContenuto);
				String vElaboratedContent = elaborateContent(vContenutoString, iLanguage, iGenerationKey);
				boolean vWriteFail=false;
				try {
					// PrintWriter over a FileOutputStream encodes with the platform's default
					// charset.
					PrintWriter vWriter = new PrintWriter(new FileOutputStream(iLatexFile), true);
					vWriter.write(vElaboratedContent);
					vWriter.close();
				} catch (FileNotFoundException ex) {
					vWriteFail = true;
					LogManager.error(ex);
				}
				
				File vDestDirFile = null;
				// A resource-service URL has no local folder, so vDestDirFile stays null and
				// vDestFile stays null below.
				if (UIResourceUtility.isValidTelbetixUrl(vDestDir)) {
					vDestDirFile= null;
				} else {
					vDestDirFile = FileUtility.getFile(vDestDir);
					if (!FileUtility.fileExists(vDestDirFile)) {
						vDestDirFile.mkdirs();
					}
				}

				File vTempFile=null;
				String vTempFileName=null;
				String vFun = null;
				Element vRootEl = iXmlDoc.getRootElement();
				if (vRootEl != null) {
					Element vServiceEl = vRootEl.element("Service");
					if (vServiceEl != null) {
						vFun = vServiceEl.attributeValue("Funzione");
					}
				}
				
				String vKey = Long.toString(iGenerationKey);
				// pdflatex appends ".pdf" to the job name, so the produced file is
				// <key>_latexpdf.pdf in the same folder, picked up below.
				vTempFile = FileUtility.getFile(vLatexDirFile, vKey+"_latexpdf");
				vTempFile.deleteOnExit();
				vTempFileName = vTempFile.getName();
				
				// Appends ".pdf" when the name lacks it in any letter case: "report" becomes
				// "report.pdf", while "a.PDF" is kept as it is.
				if (!vDestFileName.toLowerCase().endsWith(".pdf")){
					vDestFileName=vDestFileName.concat(".pdf");
				}


				UIVariableManager.resolveVariables(aSetupEl.attributeValue("NameFile", (System.currentTimeMillis())+".pdf"), true);
				// AvoidFLck defaults to the superclass constant FILE_LOCK_CHECKING when the setup
				// does not set it; the flag is passed to FileUtility.getFile when the destination
				// file is built.
				iAvoidFileLock = UIXmlUtilities.isPositiveAttribute(UIVariableManager.resolveVariables(aSetupEl.attributeValue("AvoidFLck", FILE_LOCK_CHECKING?"Yes":"No")) );
				
				File vDestFile = null;
				if (vDestDirFile != null) {
					if (iOverwrite) {
						vDestFile = FileUtility.getFile(vDestDirFile.getAbsolutePath(), vDestFileName, iAvoidFileLock);
					} else {
						vDestFile = FileUtility.getNonOverwriteFile(vDestDirFile, vDestFileName);
					}
				}
				
				// In DEBUG mode both flags are always added. Otherwise each is added unless its
				// setting was "No". For example, with DEBUG off and BatchGen="No", only "-quiet "
				// is added. Paths are quoted so that folders with spaces work.
				iCommand ="\"" + aExeFile.getAbsolutePath() + "\" "
						+ (!MainApplication.DEBUG && !vBatchGeneration? "":"-interaction=batchmode ")
						+ (!MainApplication.DEBUG && !vQuietGeneration? "":"-quiet ")
						+ "-aux-directory=\""+vLatexDirFile.getAbsolutePath()+"\" "
						+ "-output-directory=\""+vTempFile.getParentFile().getAbsolutePath()+"\" "
						+ "-job-name=\""+vTempFileName+"\" \""
						+ iLatexFile.getAbsolutePath()+"\"";

				// Il comando viene eseguito due volte di seguito
				iCommand = iCommand + "\r\n" + iCommand;

				// The timeout is 120000 ms, two minutes. The exit code is only logged; success is
				// judged by whether a valid PDF exists afterwards.
				int vExit = FileOpener.executePCCommand(iCommand, true, 120000L, true);
				LogManager.log(iLogCode, LogManager.T_INFO, "Codice uscita esecuzione Latex: "+vExit);

				vTempFile = FileUtility.getFile(vTempFile.getAbsolutePath()+".pdf");
				LogManager.log(iLogCode, LogManager.T_INFO, "Cerco il file generato "+vTempFile.getAbsolutePath());
				if (FileUtility.isValidPDF(vTempFile)){
					// A Telbetix URL destination has no local directory, so the PDF is encrypted in
					// place in the temp folder and then handed to the resource service as a PUT
					// instead of a file copy.
					if (UIResourceUtility.isValidTelbetixUrl(vDestDir)) {
						// Encryption happens in the temp folder before the PUT: the PDF is
						// encrypted into "<name>_pwd.pdf", copied back over the temp PDF, and the
						// extra file is deleted.
						try {
							if (iPassword != null){
								LogManager.log(iLogCode, LogManager.T_INFO, "Imposto password su documento"+vTempFile.getAbsolutePath());
								String vOutFileDir = vTempFile.getParentFile().getAbsolutePath();
								String vOutFileName = vTempFile.getName();
								File vNewOutFile = FileUtility.getFile(vOutFileDir, vOutFileName.concat("_pwd.pdf"));
								try {
									UIDocGenerator.encryptPdf(vTempFile, new FileOutputStream(vNewOutFile), iPassword, "", new int[]{16, 2052}, true);
									FileUtility.copy(vNewOutFile, vTempFile);
									vNewOutFile.delete();
									LogManager.log(iLogCode, LogManager.T_INFO, "Password impostata su:"+vTempFile.getAbsolutePath());					
								} catch (FileNotFoundException ex) {
									LogManager.log(iLogCode, "Eccezione nell'aggiunta della password: file non trovato.", ex);
								} catch (IOException ex) {
									LogManager.log(iLogCode, "Eccezione nell'aggiunta della password: errore IO.", ex);
								}
							}
							// Object 1 is the local PDF, and object 2 is the destination folder
							// joined with the file name; the OVERWRITE and DESTYPE parameters are
							// sent only when iOverwrite is set.
							UIFunInputStructure vFunInput = new UIFunInputStructure();
							vFunInput.setCompServFunMetodo("INT", UIResourceServiceManager.SERVICE, "PUT");
							vFunInput.setOggetto(1, "J1", "PATHFILE", vTempFile.getAbsolutePath());
							vFunInput.setOggetto(2, "J9", "FIL", vDestDir+File.separator+vDestFileName);
							if (iOverwrite) {
								vFunInput.setParamValue("OVERWRITE", "YES");
								vFunInput.setParamValue("DESTYPE", "FILE");
							}
							String result = UIResourceServiceManager.getInstance().managePut(vFunInput);
							// A null reply, or a reply with an Esito element whose Stato is
							// ERRORE, raises a RuntimeException. For an error reply, the message
							// text comes from the first Messaggio element with Livello of at least
							// 90. The exception is caught below and turned into an error dialog.
							if (result==null) {
								throw new RuntimeException("errore");
							} else {
								Document vDocument = UIXmlUtilities.buildDocumentFromXmlString(result);
								Element vEsitoError = (Element)vDocument.selectSingleNode("//Esito[@Stato='ERRORE']");
								if (vEsitoError != null) {
									Element vErrorElement = (Element)vDocument.selectSingleNode("//Messaggio[@Livello>='90']");
									throw new RuntimeException(vErrorElement.attributeValue("Testo"));
								} else {
									LogManager.log(iLogCode, LogManager.T_INFO, "File copiato in destinazione finale:"+vDestDir+File.separator+vDestFileName);
									if (iDeleteOnExit){
									}
									vRet = true;
									iRetLtxGen=true;
								}
							}
						} catch (RuntimeException ex) {
							iRetLtxGen=false;
							LogManager.log(iLogCode, "Exception", ex);
							ExtendedOptionPane.showErrorDialog(iFrame, "Errore in generazione", "<html><center><b>Attenzione</b></center><br>Impossibile generare il file nella destinazione desiderata:"+vDestDir+File.separator+vDestFileName+"<br>Il file potrebbe essere allocato</html>");
							LogManager.log(iLogCode, LogManager.T_ERR,"File NON copiato in destinazione finale "+vDestDir+File.separator+vDestFileName+": che sia allocato?");
						}
					} else {
						try {
							// A local destination is copied first and encrypted afterwards. The
							// PDF is encrypted into "<dest>_pwd.pdf", for example
							// report.pdf_pwd.pdf; the destination is deleted, the encrypted copy
							// is copied in its place, and the extra file is deleted.
							FileUtility.copy(vTempFile, vDestFile);
							LogManager.log(iLogCode, LogManager.T_INFO, "File copiato in destinazione finale:"+vDestFile.getAbsolutePath());
							if (iPassword != null){
								LogManager.log(iLogCode, LogManager.T_INFO, "Imposto password su documento"+vDestFile.getAbsolutePath());
								String vOutFileDir = vDestFile.getParentFile().getAbsolutePath();
								String vOutFileName = vDestFile.getName();
								File vNewOutFile = FileUtility.getFile(vOutFileDir, vOutFileName.concat("_pwd.pdf"));
								try {
									UIDocGenerator.encryptPdf(vDestFile, new FileOutputStream(vNewOutFile), iPassword, "", new int[]{16, 2052}, true);
									vDestFile.delete();
									FileUtility.copy(vNewOutFile, vDestFile);
									vNewOutFile.delete();
									LogManager.log(iLogCode, LogManager.T_INFO, "Password impostata su:"+vDestFile.getAbsolutePath());					
								} catch (FileNotFoundException ex) {
									LogManager.log(iLogCode, "Eccezione nell'aggiunta della password: file non trovato.", ex);
								} catch (IOException ex) {
									LogManager.log(iLogCode, "Eccezione nell'aggiunta della password: errore IO.", ex);
								}
							}
							// Temp setup marks only the final local file for deletion when the JVM
							// exits; the Telbetix URL branch does nothing for this flag.
							if (iDeleteOnExit){
								vDestFile.deleteOnExit();
							}
							vRet = true;
							iRetLtxGen=true;
						} catch (IOException ex) {
							// A copy failure is reported with a dialog that says the destination
							// file may be locked by another program.
							iRetLtxGen=false;
							LogManager.log(iLogCode, "IO Exception", ex);
							ExtendedOptionPane.showErrorDialog(iFrame, "Errore in generazione", "<html><center><b>Attenzione</b></center><br>Impossibile generare il file nella destinazione desiderata:"+vDestFile.getAbsolutePath()+"<br>Il file potrebbe essere allocato</html>");
							LogManager.log(iLogCode, LogManager.T_ERR,"File NON copiato in destinazione finale "+vDestFile.getAbsolutePath()+": che sia allocato?");
						}
					}
				}else {
					// Raccolgo dal file di log le righe di errore da mostrare all'utente
					iRetLtxGen=false;
					// The log sits in the aux folder under the job name, e.g. <key>_latexpdf.log.
					File vLogFile = FileUtility.getFile(vLatexDirFile, vTempFileName+".log");
					String vTotLog="<html>";
					boolean vErrorExist=false;
					boolean vNoOutputExist=false;
					
					try {
						// Mode "rw" creates the file if it is missing, so a run that left no log
						// yields no lines rather than an exception.
						RandomAccessFile vReader = new RandomAccessFile(vLogFile, "rw");
						String vLine = vReader.readLine();
						int vAddedLine=0;
						while (vLine != null) {
							// Only lines containing "! LaTeX Error:" or "No pages of output." are
							// gathered into the HTML message.
							if (vLine.indexOf("! LaTeX Error:")>-1) {
								vTotLog=vTotLog.concat(vLine).concat("<br>");
								vErrorExist=true;
								vAddedLine++;
							}
							if (vLine.indexOf("No pages of output.")>-1) {
								vTotLog=vTotLog.concat(vLine).concat("<br>");
								vNoOutputExist=true;
								vAddedLine++;
							}
							vLine = vReader.readLine();
						}
					} catch (FileNotFoundException ex) {
						LogManager.error(ex);
					} catch (IOException ex) {
						LogManager.error(ex);
					}
					
					vTotLog = vTotLog.concat("Maggiori info nel file di log<br><b>"+vLogFile.getAbsolutePath()+"</b><br>Fornire il file di Tex?");
					vTotLog = vTotLog.concat("</html>");
					LogManager.log(iLogCode, LogManager.T_ERR,"Per maggiori informazioni consulta il file di log: "+vLogFile.getAbsolutePath());
					// When neither marker appears in the log, the user gets a generic "not
					// generated or empty" question instead of the collected lines.
					if (!vErrorExist && !vNoOutputExist) {
						if (!FileUtility.isValidPDF(vTempFile)) {
							int vResp = ExtendedOptionPane.showConfirmDialog(iFrame, "<html><center><b>Attenzione</b></center><br>File non generato o generato vuoto. Fornire il file di Tex?</html>", "Errore in generazione", 0, 0);
							// Answer 0 copies the .tex next to the destination and opens it.
							if (vResp == 0) {
								String vDestPath = vDestFile != null ? vDestFile.getAbsolutePath() : vTempFile.getAbsolutePath();
								// The extension of the target path is swapped for .tex:
								// C:\out\report.pdf gives C:\out\report.tex. For a URL
								// destination, vDestFile is null, so the copy goes next to the
								// temp PDF as <key>_latexpdf.tex.
								File vLatexFinalFile = FileUtility.getFile(vDestPath.substring(0, vDestPath.lastIndexOf("."))+".tex");
								try {
									FileUtility.copy(iLatexFile, vLatexFinalFile);
									FileOpener.openFile(vLatexFinalFile);
								} catch (IOException ex) {
									LogManager.error(ex);
								}
							}
						}
					} else {
						int vResp = ExtendedOptionPane.showConfirmDialog(iFrame, vTotLog, "Latex: rivelati errori", 0, 0);
						if (vResp == 0) {
							String vDestPath = vDestFile != null ? vDestFile.getAbsolutePath() : vTempFile.getAbsolutePath();
							File vLatexFinalFile = FileUtility.getFile(vDestPath.substring(0, vDestPath.lastIndexOf("."))+".tex");
							try {
								FileUtility.copy(iLatexFile, vLatexFinalFile);
								FileOpener.openFile(vLatexFinalFile);
							} catch (IOException ex) {
								LogManager.error(ex);
							}
						}
					}
				}
				// The output file is the local destination, or null when the destination is a
				// Telbetix URL, and is set even when generation failed.
				File vOutFile = vDestFile;
				
				if (vAlsoOpen){
					LogManager.log(iLogCode, LogManager.T_INFO, "Imposto apertura file");					
					iOpenProduced = vAlsoOpen;
				}
				// The output file is registered on the superclass and, for a PdfFormEvent, also on
				// the event, so the caller can find it.
				setOutputFile(vOutFile);
				if (iGuiEvent instanceof PdfFormEvent) {
					LogManager.log(iLogCode, LogManager.T_INFO, "Imposto percorso file generato nell'evento");					
					((PdfFormEvent)iGuiEvent).addGeneratedFile(iOutFile);
				}
				
				// FTP runs only after a successful delivery. For a URL destination, the temp PDF
				// is the file uploaded.
				if (iRetLtxGen) {
					if (vOutFile == null) {
						vOutFile = vTempFile;
					}
					// Ftp, FtpUser, FtpPwd and FtpPath configure the first server; FtpPath
					// defaults to ".", the server's current folder.
					String vFtp = aSetupEl.attributeValue("Ftp");
					if ((vFtp != null) && (!vFtp.equalsIgnoreCase(""))){
						LogManager.log(iLogCode, LogManager.T_INFO, "sposto via FTP il file generato su destinazione 1:"+vFtp);
						String vFtpUser = aSetupEl.attributeValue("FtpUser");
						String vFtpPassword = aSetupEl.attributeValue("FtpPwd");
						String vFtpPath = aSetupEl.attributeValue("FtpPath", ".");
						
						// With this flag set, destination 1 goes through FTPManager and
						// copyFileViaFTP, while destination 2 below has it cleared and uses
						// FTPUtility.
						boolean use_OLD = true;
						
						if (use_OLD) {
							LogManager.log(iLogCode, LogManager.T_INFO, "FTP vecchio modo");
							FTP vConnection = FTPManager.getFtpConnection(vFtp, vFtpUser, vFtpPassword);
							
							try {
								LogManager.log(iLogCode, LogManager.T_INFO, "Ottenuta connessione a FTP");
								// A put that returns false turns the overall result false through
								// the && below, while the remote name stays the local file name.
								iRetFtpDest1 = copyFileViaFTP(vConnection, vOutFile, vFtpPath, vOutFile.getName(), false);
								LogManager.log(iLogCode, LogManager.T_INFO, "file copiato via FTP con esito "+iRetFtpDest1);
								vRet = vRet && iRetFtpDest1;
							} catch (UnknownHostException ex) {
								iRetFtpDest1=false;
								LogManager.log(iLogCode, "Errore nel trasferimento FTP dest. 1 - UnknownHostException", ex);
							} catch (IllegalStateException ex) {
								iRetFtpDest1=false;
								LogManager.log(iLogCode, "Errore nel trasferimento FTP dest. 1 - IllegalStateException", ex);
							} catch (IOException ex) {
								iRetFtpDest1=false;
								LogManager.log(iLogCode, "Errore nel trasferimento FTP dest. 1 - IOException", ex);
							}
						} else {
							LogManager.log(iLogCode, LogManager.T_INFO, "FTP nuovo modo");
							FTPUtility vConn = new FTPUtility(vFtp, vFtpUser, vFtpPassword);
							try {
								LogManager.log(iLogCode, LogManager.T_INFO, "Ottenuta connessione a FTP");
								iRetFtpDest1 = vConn.put(vOutFile.getCanonicalPath(), vFtpPath, vOutFile.getName(), FTPUtility.BINARY, null);
								LogManager.log(iLogCode, LogManager.T_INFO, "File copiato con esito " + iRetFtpDest1);
								vRet = vRet && iRetFtpDest1;
							} catch (SocketException e) {
								iRetFtpDest1 = false;
								LogManager.log(iLogCode, "Errore nel trasferimento FTP dest. 1 - SocketException", e);
							} catch (IOException e) {
								iRetFtpDest1 = false;
								LogManager.log(iLogCode, "Errore nel trasferimento FTP dest. 1 - IOException", e);
							}
						}
					}

					// Ftp2, FtpUser2, FtpPwd2 and FtpPath2 configure a second, independent upload
					// of the same file.
					String vFtp2 = aSetupEl.attributeValue("Ftp2");
					if ((vFtp2 != null) && (!vFtp2.equalsIgnoreCase(""))){
						LogManager.log(iLogCode, LogManager.T_INFO, "sposto via FTP il file generato su destinazione 2:"+vFtp2);
						String vFtpUser2 = aSetupEl.attributeValue("FtpUser2");
						String vFtpPassword2 = aSetupEl.attributeValue("FtpPwd2");
						String vFtpPath2 = aSetupEl.attributeValue("FtpPath2", ".");
						
						boolean use_OLD = false;
						
						if (use_OLD) {
							LogManager.log(iLogCode, LogManager.T_INFO, "FTP vecchio modo");
							FTP vConnection = FTPManager.getFtpConnection(vFtp2, vFtpUser2, vFtpPassword2);
							LogManager.log(iLogCode, LogManager.T_INFO, "Ottentua connessione a FTP");
							try {
								iRetFtpDest2 = copyFileViaFTP(vConnection, vOutFile, vFtpPath2, vOutFile.getName(), false);
								LogManager.log(iLogCode, LogManager.T_INFO, "File copiato con esito "+iRetFtpDest2);
								vRet = vRet && iRetFtpDest2;
							} catch (UnknownHostException ex) {
								iRetFtpDest2=false;
								LogManager.log(iLogCode, "Errore nel trasferimento FTP dest. 2 - UnknownHostException", ex);
							} catch (IllegalStateException ex) {
								iRetFtpDest2=false;
								LogManager.log(iLogCode, "Errore nel trasferimento FTP dest. 2 - IllegalStateException", ex);
							} catch (IOException ex) {
								iRetFtpDest2=false;
								LogManager.log(iLogCode, "Errore nel trasferimento FTP dest. 2 - IOException", ex);
							}
						} else {
							LogManager.log(iLogCode, LogManager.T_INFO, "FTP nuovo modo");
							FTPUtility vConn = new FTPUtility(vFtp2, vFtpUser2, vFtpPassword2);
							try {
								// Unlike destination 1, this put passes "UTF-8" as its last
								// argument.
								iRetFtpDest2 = vConn.put(vOutFile.getCanonicalPath(), vFtpPath2, vOutFile.getName(), FTPUtility.BINARY, "UTF-8");
								LogManager.log(iLogCode, LogManager.T_INFO, "File copiato con esito " + iRetFtpDest2);
								vRet = vRet && iRetFtpDest2;
							} catch (SocketException e) {
								iRetFtpDest2 = false;
								LogManager.log(iLogCode, "Errore nel trasferimento FTP dest. 2 - SocketException", e);
							} catch (IOException e) {
								iRetFtpDest2 = false;
								LogManager.log(iLogCode, "Errore nel trasferimento FTP dest. 2 - IOException", e);
							}
						}
					}
					
				}
			}
		}
		
		return vRet;
	
	}


	/**
	 * Processes the LaTeX text line by line. Lines containing \includegraphics, in any letter
	 * case, get their escapes undone and variables resolved. The image path between {\string" and
	 * \string"} is then copied to a temp file and replaced by that copy's path. Every line has
	 * U+0081 turned into a blank. Lines are joined with CRLF.
	 */
	public static String elaborateContent(String aContenutoString, String aLanguage, long aGenerationKey) {
		int vImgCounter=1;

		String vContent = aContenutoString;
		BufferedReader vReader = new BufferedReader(new StringReader(vContent));
		StringBuffer vRetContent = new StringBuffer();
		String vRow = null;
		try {
			for (int i = 0; (vRow = vReader.readLine()) != null; i++) {
				// The separator is added only once something has been written, so leading empty
				// lines vanish: "\n\nabc" becomes "abc".
				if (i > 0 && vRetContent.length() > 0) {
					vRetContent.append("\r\n");
				}
				if (vRow.toLowerCase().indexOf("\\includegraphics") > -1) {
					// The form with a trailing space is replaced first, so "\SMDot png" becomes
					// ".png" rather than ". png"; the same holds for each \string pair below.
					vRow = StringUtility.replace(vRow,"\\SMDot ", ".");
					vRow = StringUtility.replace(vRow,"\\SMDot", ".");
					vRow = StringUtility.replace(vRow,"\\string\u00A3 ", "\u00A3");
					vRow = StringUtility.replace(vRow,"\\string\u00A3", "\u00A3");
					vRow = StringUtility.replace(vRow,"\\string\u00A7 ", "\u00A7");
					vRow = StringUtility.replace(vRow,"\\string\u00A7", "\u00A7");
					vRow = StringUtility.replace(vRow,"\\string@ ", "@");
					vRow = StringUtility.replace(vRow,"\\string@", "@");
					vRow = StringUtility.replace(vRow,"\\string# ", "#");
					vRow = StringUtility.replace(vRow,"\\string#", "#");
					
					vRow = UIVariableManager.resolveVariables(vRow, true, "\\", "/");

					String vPrePathTag = "{\\string\""; 
					int vStartPrePathIndex = vRow.indexOf(vPrePathTag);
					if (vStartPrePathIndex > -1) {
						int vPrePathIndex = vStartPrePathIndex + vPrePathTag.length();
						String vPostPathTag = "\\string\"}"; 
						// indexOf searches from the start of the line, so only the first quoted
						// path on a line is rewritten.
						int vPostPathIndex = vRow.indexOf(vPostPathTag);
						if (vPostPathIndex > -1) {
							// vPrePath keeps the opening tag and vPostPath starts with the closing
							// tag, so only the path between them changes.
							String vPrePath = vRow.substring(0, vPrePathIndex);
							String vPath = vRow.substring(vPrePathIndex, vPostPathIndex);
							String vCleanedPath = StringUtility.replace(StringUtility.replace(vPath, "\\string", ""), "\\SMDot ", ".");
							String vFileExt = FileUtility.getFileExtension(vCleanedPath, true);
							String vCleanedPathNoExt = vCleanedPath.substring(0, vCleanedPath.length()-vFileExt.length());
							// A path without an extension is treated as PNG: "C:/img/logo" is
							// looked up as C:/img/logo.png.
							if (StringUtility.isEmptyString(vFileExt)) {
								vFileExt = ".png";
							}
							String vPostPath = vRow.substring(vPostPathIndex);

							String vNewPath = vCleanedPath;
							// For a null, empty or "IT" language the path is used as it is; any
							// other code goes through the superclass's
							// resolveImagePathWithLanguage.
							if (aLanguage != null && !"".equalsIgnoreCase(aLanguage)) {
								if (!"IT".equalsIgnoreCase(aLanguage)) {
									vNewPath = resolveImagePathWithLanguage(vCleanedPath, aLanguage);									
								}
							}
							
							File vImgFile = vNewPath.toLowerCase().endsWith(vFileExt.toLowerCase())?FileUtility.getFile(vNewPath) 
									: FileUtility.getFile(vNewPath+vFileExt);
							
							// Copies are named <key>_<n><ext>, e.g. 1700000000000_1.png. The
							// counter increases before the copy, so a failed copy still uses up
							// its number.
							File vTempImgFile = FileUtility.createTempFile(
									MainGuiFrame.getServerSessionID(), "FRM/IMG", aGenerationKey+"_"+(vImgCounter++)+vFileExt
									);
							vTempImgFile.deleteOnExit();
							LogManager.logSYSOUT("Porto in locale risorsa: "+vImgFile.getAbsolutePath()+" in "+vTempImgFile.getCanonicalPath());
							try {
								FileUtility.copy(vImgFile, vTempImgFile);
							} catch (IOException vEx) {
								LogManager.logSYSOUT("Copia del file " + vImgFile.getCanonicalPath() + " in " + vTempImgFile.getCanonicalPath() + " fallita: "+ vEx.toString());
								// A failed copy skips the rest of this iteration, so the whole
								// line is left out of the output, and only its separator stays.
								continue;
							}
							
							// The path gets forward slashes and loses its extension:
							// C:\tmp\FRM\IMG\123_1.png becomes C:/tmp/FRM/IMG/123_1.
							vNewPath = StringUtility.replace(vTempImgFile.getCanonicalPath(), "\\", "/");
							if (vNewPath.endsWith(vFileExt)) {
								vNewPath = vNewPath.substring(0, vNewPath.length()-vFileExt.length());
							}
							// A pound sign in the temp path is escaped again with \string, unless
							// that form is already present.
							if (vNewPath.indexOf("\u00A3") > -1 && vNewPath.indexOf("\\string\u00A3") < 0) {
								vNewPath = StringUtility.replace(vNewPath, "\u00A3", "\\string\u00A3");
							}
							if (vNewPath.equalsIgnoreCase(vCleanedPathNoExt)) {
								vRow = vPrePath + vNewPath + vPostPath;
							} else {
								vRow = vPrePath + vNewPath + vPostPath;
							}
						}
					}
				}
				
				// Sostituisco con un blank i caratteri non visualizzabili
				for (int jj = 0; jj < vRow.length(); jj++) {
					// U+0081 is replaced by a blank, and every other character is copied
					// unchanged.
					if (vRow.charAt(jj) == '\u0081') {
						vRetContent.append(' ');
					} else {
						vRetContent.append(vRow.charAt(jj));
					}
				}
			}
		} catch (IOException ex) {
			// Reading from a StringReader gives no real I/O source of failure; if it happens
			// anyway, the text processed so far is returned.
			LogManager.error(ex);
		}
		
		if (vRetContent == null) {	// Non dovrebbe essere possibile
			vRetContent = new StringBuffer(vContent);
		}
		
		return vRetContent.toString();
	}
	
	
	@Override
	public String askForReportSetupElement(MainGuiFrame aMainGuiFrame, Document aSuggDoc, boolean aIsEditable, boolean aAskForReportType) {
		String vFunzione=UIXmlUtilities.getFunzioneFromLoocupXmlDocument(iXmlDoc);
		UIFunInputStructure vStruct = null;
		if (vFunzione!=null) {
			vStruct=new UIFunctionDecoder(vFunzione).getFunInput();
		}
		String vMode="";
		if (vStruct!=null) {
			vMode=vStruct.getModoGrafico();
		}
		boolean vIsBatchMode = (UIFunInputStructure.GRAPH_MODE_BCH.equals(vMode) || MainApplication.isMessagesDisabled());
		
		Document vSuggDoc = null;
		if (aSuggDoc!=null) {
			vSuggDoc = aSuggDoc;
		}

		UIDialogSetupEngine vDlg = null;
		String[] vSezArr = new String[]{"S.FRM.DOC"};
		
		String vParam = "RIS(1) XMLRS(8) MODSET("+(aIsEditable?"W)":"R)");
		if (vIsBatchMode) {
			vParam += " EXEC_MODE(BCH)";
		}
		
		String vSetup = null;
		try {
			vSetup = UIXmlUtilities.writeToStringFromDocument(aSuggDoc);
		} catch (IOException e) {
			vSetup = null;
			LogManager.error(e);
		}
		
		if (isNewSetup()) {
			vSezArr = new String[]{"G.FRM.LAT"};
			UIFunInputStructure vFun = SetupUtility.paramsToFun("GES.EDT", vParam, new Oggetto("RE", "U-", "G.FRM.LAT", "Setup Volume"), null, null, null, null, vSetup, new Oggetto("RE", "L-", "EDT_SCH", "Configuratore Volumi"), vSezArr);
			vDlg = new UIDialogSetupEngine(aMainGuiFrame, MainGuiFrame.getFocusedGuiFrame(), vFun);
		} else {
			UIFunInputStructure vFun = SetupUtility.paramsToFun("GES.EDT", vParam, new Oggetto("RE", "U-", "FRM.LTX", "Setup Latex"), null, null, null, null, vSetup, new Oggetto("RE", "L-", "SER_LTX", "Configuratore Latex"), vSezArr);
			vDlg = new UIDialogSetupEngine(aMainGuiFrame, MainGuiFrame.getFocusedGuiFrame(), vFun);
		}
		
		return vDlg.getResult();
	}

	public static void main(String[] args) {}

	/**
	 * This generator builds the PDF with pdflatex, not by decoding tags into iText elements, so
	 * this override and the other decode methods below return null.
	 */
	@Override
	protected Paragraph decodeDEC(String toDecode, boolean explodeLevel, String startingBlanks, Section parentSection, int maxLevel) {
		return null;
	}

	@Override
	protected com.lowagie.text.Element decodeHEA(String toDecode, String codeToClose, String startingBlanks) {
		return null;
	}


	@Override
	public Image decodeIMG(String toDecode, String codeToClose, String startingBlanks) throws NumberFormatException {
		return null;
	}

	@Override
	protected Paragraph decodeINT(String toDecode) {
		return null;
	}

	@Override
	protected com.lowagie.text.Element decodeTAB(String toDecode, String restOfTag, String startingBlanks) {
		return null;
	}

	@Override
	protected com.lowagie.text.Element decodePAR(String toDecode, String restOfTag, String startingBlanks) {
		return null;
	}

	@Override
	protected Paragraph decodeRIG(String toDecode, String codeToClose, String startingBlanks) {
		return null;
	}

	@Override
	protected Phrase decodeTIT(String toDecode, String startingBlanks) {
		return null;
	}

	@Override
	public com.lowagie.text.Document generateDocument(Element setupElement) {
		return null;
	}
	
	
	/**
	 * The checks short-circuit: connect is tried only for a non-null connection, cd only after a
	 * successful connect, and put only after a successful cd; any failure returns false without
	 * uploading.
	 */
	public static boolean copyFileViaFTP(FTP aConnection, File aFromFile, String aToDir, String aToFileName, boolean aDeleteOrigin) throws UnknownHostException, IllegalStateException, IOException {
		boolean vRet=false;
		if (aConnection != null
				&& aConnection.connect()
				&& aConnection.cd(aToDir)
			) {
			vRet = aConnection.put(aFromFile, aToFileName);
		}
		return vRet;
	}
	
	@Override
	public boolean isNewSetup() {
		boolean vRet = iIsNewSetup;
		if (!iIsNewSetupTested) {
			Oggetto vOggetto = new Oggetto("OG", "J5", "EDT_SCH/G.FRM.LAT", "");
			iIsNewSetup = TelbetixUtility.existObject(MainGuiFrame.getClientSessionID(), vOggetto);
			iIsNewSetupTested=true;
			vRet = iIsNewSetup;
		}
		return vRet;
	}

	@Override
	protected String getGenCod() {
		return "Latex";
	}
	
	/**
	 * runGeneration replaces this value with <key>.tex, so a file set before a PDF run does not
	 * last past it.
	 */
	public void setLatexFile(File aFile) {
    	iLatexFile = aFile;
    }
    
    public File getLatexFile() {
    	return iLatexFile;
    }

}
