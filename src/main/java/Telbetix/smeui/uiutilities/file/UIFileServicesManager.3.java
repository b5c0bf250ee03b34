package Telbetix.smeui.uiutilities.file;
import Telbetix.smec_s.utility.Base64Decoder;
import Telbetix.smec_s.utility.Base64Encoder;
import Telbetix.smec_s.utility.FileOpener;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.PatternFilenameFilter;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.file.ExtendedFileUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiresource.UIResourceServiceManager;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import Telbetix.smeui.uiutilities.p7m.P7MUtility;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.LinkedList;

import org.bouncycastle.cms.CMSException;
import org.dom4j.Document;

public class UIFileServicesManager {

	private String getP7MContent(UIFunInputStructure aFunInput) {
		Document d = UIXmlUtilities.buildLoocupDocument("UITelbetix", aFunInput, 20);

		String vInputData64 = aFunInput.getInputValue("PAYLOAD");
		String vFileName = aFunInput.getInputValue("FILENAME");
		byte[] vDataArr = Base64Decoder.decodeToBytes(vInputData64, "UTF-8");

		LogManager.log(MainGuiFrame.LOG_CODE, 2, "Estratto contenuto dalla funzione.");

		File vTempP7MFile = FileUtility.createTempFile(SessionManager.getInstance().getServerSessionID(), "P7M",
				vFileName);

		// Salvo i dati decodificati in un file p7m temporaneo
		FileUtility.writeBytes(vTempP7MFile, vDataArr, false);
		LogManager.log(MainGuiFrame.LOG_CODE, 2,
				"Serializzato in file " + vTempP7MFile.getAbsolutePath());

		byte[] data = null;
		try {
			data = P7MUtility.extractContentFromP7mFile(vTempP7MFile);
			LogManager.log(MainGuiFrame.LOG_CODE, 2,
					"Estratto contenuto da file P7M: " + vTempP7MFile.getAbsolutePath());
		} catch (FileNotFoundException e) {
			LogManager.error(e);
			return addMessage(90,
					LangManager.getMsgDef("MSG.1287",
							"Impossibile creare file temporaneo file %0 non esiste: %1.", vTempP7MFile.getAbsolutePath(),
							e.getMessage()),
					d);
		} catch (CMSException e) {
			LogManager.error(e);
			return addMessage(90, LangManager.getMsgDef("MSG.1288", "Il file %0 non è un formato P7M valido: %1.",
							vTempP7MFile.getAbsolutePath(), e.getMessage()), d);
		}

		// Convert estratto in Base64
		String vDataB64 = Base64Encoder.encode(data, "UTF-8");
		
		// Imposto il contenuto cinciaro nell'XML di ritorno
		d.getRootElement().addElement("Contenuto").addCDATA(vDataB64);

		try {
			return UIXmlUtilities.writeToStringFromDocument(d);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Restituisce la stringa xml del documento passato come parametro dopo aver
	 * aggiunto il messaggio passato come parametro.
	 *
	 * @param aLivello
	 * @param aMessaggio
	 * @param d
	 * @return
	 */
	private String addMessage(int aLivello, String aMessaggio, Document d) {
		UIXmlUtilities.addMessage(aLivello, aMessaggio, d);
		try {
			return UIXmlUtilities.writeToStringFromDocument(d);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	private String manageMD5Check(UIFunInputStructure aFunInput) {
		// Controllo se esiste, è raggiungibile e non è una cartella
		File f = FileUtility.getFile(aFunInput.getCodiceOggetto1());
		if (f == null || !f.exists() || f.isDirectory()) {
			Document vDoc = UIXmlUtilities.buildLoocupDocument(aFunInput);
			UIXmlUtilities.addMessage(90, LangManager.getMsgDef("MSG.1170",
					"Il file %0 non esiste, non è raggiungibile o è una cartella.", aFunInput.getCodiceOggetto1()),
					vDoc);
			try {
				return UIXmlUtilities.writeToStringFromDocument(vDoc);
			} catch (IOException e) {
				LogManager.error("Errore nell'esecuzione della fun: " + aFunInput.toString(), e);
				return "";
			}
		}

		try {
			String vMd5Diget = FileUtility.md5Digest(aFunInput.getCodiceOggetto1());
			UIGridColumn[] cols = {
					new UIGridColumn("MD5C01", LangManager.getMsgDef("LAB.0165", "File"), "", 256, "", "J1PATHFILE", "",
							""),
					new UIGridColumn("MD5C02", LangManager.getMsgDef("MSG.1171", "MD5"), "", 50, "", "", "", "")
			};
			UIGridRow[] rows = {
					new UIGridRow("", "", "", new String[] { aFunInput.getCodiceOggetto1(), vMd5Diget })
			};
			UIGridXmlObject vGrid = new UIGridXmlObject(cols, rows);
			return vGrid.getXml("", aFunInput.toString(), "", "");
		} catch (IOException e) {
			LogManager.error("Errore nell'esecuzione della fun: " + aFunInput.toString(), e);
			Document vDoc = UIXmlUtilities.buildLoocupDocument(aFunInput);
			UIXmlUtilities.addMessage(90, LangManager.getMsgDef("MSG.1172",
					"Errore nella calcolo dell' MD5 del file %0. Errore: %1 ", aFunInput.getCodiceOggetto1(),
					e.getMessage()), vDoc);
			try {
				return UIXmlUtilities.writeToStringFromDocument(vDoc);
			} catch (IOException ex) {
				LogManager.error("Errore nell'esecuzione della fun: " + aFunInput.toString(), ex);
				return "";
			}
		}
	}

	private String manageFileReadXml(UIFunInputStructure aFunInput) {
		// Controllo se esiste, è raggiungibile e non è una cartella
		File f = FileUtility.getFile(aFunInput.getCodiceOggetto1());
		if (f == null || !f.exists() || f.isDirectory()) {
			Document vDoc = UIXmlUtilities.buildLoocupDocument(aFunInput);
			UIXmlUtilities.addMessage(90, LangManager.getMsgDef("MSG.1170",
					"Il file %0 non esiste, non è raggiungibile o è una cartella.", aFunInput.getCodiceOggetto1()),
					vDoc);
			try {
				return UIXmlUtilities.writeToStringFromDocument(vDoc);
			} catch (IOException e) {
				LogManager.error("Errore nell'esecuzione della fun: " + aFunInput.toString(), e);
				return "";
			}
		}

		try {
			return FileUtility.readFile(aFunInput.getCodiceOggetto1(), MainApplication.ENCODING);
		} catch (IOException e) {
			LogManager.error("Errore nell'esecuzione della fun: " + aFunInput.toString(), e);
			Document vDoc = UIXmlUtilities.buildLoocupDocument(aFunInput);
			UIXmlUtilities.addMessage(90, LangManager.getMsgDef("MSG.1173", "Errore nella lettura del file %0. Errore: %1 ",
					aFunInput.getCodiceOggetto1(), e.getMessage()), vDoc);
			try {
				return UIXmlUtilities.writeToStringFromDocument(vDoc);
			} catch (IOException ex) {
				LogManager.error("Errore nell'esecuzione della fun: " + aFunInput.toString(), ex);
				return "";
			}
		}
	}

	private String manageExe_2(UIFunInputStructure aFunInput)
	{
		String vCommand = aFunInput.getParamInputValue("CMD");
		boolean vWaitForExit = "1".equalsIgnoreCase(aFunInput.getParamInputValue("WAIT_EXIT", "1"));
		long vMillisWaitLimit = 30 * 1000;
		String vWaitLimit = aFunInput.getParamInputValue("WAIT_LIMIT", "" + vMillisWaitLimit);
		if(StringUtility.isNotEmpty(vWaitLimit))
		{
			vMillisWaitLimit = Integer.parseInt(vWaitLimit);
		}
		boolean vHide = "1".equals(aFunInput.getParamInputValue("HIDE", "1"));
		String vCodePage = aFunInput.getParamInputValue("CODE_PAGE", "Cp850");
		int vExitCode = FileOpener.executePCCommand(vCommand, vWaitForExit, vMillisWaitLimit, vHide, vCodePage);
		String vResult = "";
		Document vDoc = UIXmlUtilities.buildLoocupDocument(aFunInput);
		if(vExitCode == 0)
		{
			UIXmlUtilities.addMessage(20, "OK", vDoc);
		}
		else
		{
			UIXmlUtilities.addMessage(90, "Errore. Exit code: "+vExitCode, vDoc);
		}
		try
		{
			return UIXmlUtilities.writeToStringFromDocument(vDoc);
		}
		catch (IOException e)
		{
			LogManager.error("Error building Xml String. Fun:"+aFunInput.toString(), e);
			return null;
		}
	}
	
	private String manageExe(UIFunInputStructure aFunInput)
	{
		String vCommand = aFunInput.getParamInputValue("CMD");
		boolean vWaitForExit = "1".equalsIgnoreCase(aFunInput.getParamInputValue("WAIT_EXIT", "1"));
		long vMillisWaitLimit = 30 * 1000;
		String vWaitLimit = aFunInput.getParamInputValue("WAIT_LIMIT", "" + vMillisWaitLimit);
		if(StringUtility.isNotEmpty(vWaitLimit))
		{
			vMillisWaitLimit = Integer.parseInt(vWaitLimit);
		}
		boolean vHide = "1".equals(aFunInput.getParamInputValue("HIDE", "1"));
		String vCodePage = aFunInput.getParamInputValue("CODE_PAGE", "Cp850");
		
		
		int vExitCode;
		try
		{
			Process vProcess = Runtime.getRuntime().exec(vCommand);
			vProcess.waitFor();
			vExitCode = vProcess.exitValue();
		String vResult = "";
		Document vDoc = UIXmlUtilities.buildLoocupDocument(aFunInput);
		if(vExitCode == 0)
		{
			UIXmlUtilities.addMessage(20, "OK", vDoc);
		}
		else
		{
			UIXmlUtilities.addMessage(90, "Errore. Exit code: "+vExitCode, vDoc);
		}
		try
		{
			return UIXmlUtilities.writeToStringFromDocument(vDoc);
		}
		catch (IOException e)
		{
			LogManager.error("Error building Xml String. Fun:"+aFunInput.toString(), e);
			return null;
		}
		}
		catch (IOException e1)
		{
			LogManager.error(e1);
		}
		catch (InterruptedException e)
		{
			LogManager.error(e);
		}
		
		return null;
	}
	
	private String manageSearchInFolder(UIFunInputStructure aFunInput) {
		String folder = aFunInput.getCodiceOggetto1();
		String patternFileNameFilter = aFunInput.getParamInputValue("NAMEFLT", "*");
		String searchString = aFunInput.getParamInputValue("SRC");

		String isRegExp = aFunInput.getParamInputValue("ISREGEXP");

		PatternFilenameFilter filter = new PatternFilenameFilter(patternFileNameFilter, true);

		boolean regexp = false;
		if ("1".equalsIgnoreCase(isRegExp) || "SI".equalsIgnoreCase(isRegExp)
				|| "YES".equalsIgnoreCase(isRegExp)) {
			regexp = true;
		}

		LinkedList<LinkedList<String>> result = FileUtility.searchInFolder(new File(folder), filter,
				searchString, regexp);

		UIGridColumn[] vColumns = {
				new UIGridColumn("V01", LangManager.getMessage("LAB.0165"), "", 256, "H", "J1PATHFILE", "", ""),
				new UIGridColumn("V02", LangManager.getMessage("LAB.0046"), "", 256, "", "J1PATHFILE|[V01]", "", ""),
				new UIGridColumn("V04", LangManager.getMsgDef("MSG.0654", "N.Riga"), "", 5, "", "NR", "", ""),
				new UIGridColumn("V05", LangManager.getMsgDef("LAB.0262", "Riga"), "", 999, "", "", "", "") };

		LinkedList<UIGridRow> rows = new LinkedList<UIGridRow>();
		for (int i = 0; i < result.size(); i++) {
			LinkedList<String> valueList = result.get(i);
			File f = new File(valueList.get(0));
			String[] values = { valueList.get(0), f.getName(), valueList.get(1), valueList.get(2) };

			rows.add(new UIGridRow("", "", "", values));
		}

		UIGridXmlObject t = null;
		if (rows.size() > 0) {
			t = new UIGridXmlObject(vColumns, rows.toArray(new UIGridRow[rows.size()]));
		} else {
			t = new UIGridXmlObject(vColumns);
		}
		return t.getXml("", aFunInput.toString(), "", "");
	}

	private String manageSearchInFolderStreamToFile(UIFunInputStructure aFunInput) {
		Document d = UIXmlUtilities.buildLoocupDocument(aFunInput);

		// Controllo che l'oggetto 1 sia una cartella raggiungibile
		String folderPar = aFunInput.getCodiceOggetto1();
		File folder = FileUtility.getFile(folderPar);

		if (folder != null && folder.isDirectory()) {
			String patternFileNameFilterPar = aFunInput.getParamInputValue("NAMEFLT", "*");
			String searchString = aFunInput.getParamInputValue("SRC");

			String isRegExp = aFunInput.getParamInputValue("ISREGEXP");
			String destFilePath = aFunInput.getCodiceOggetto2();

			String addSrcFileNamePar = aFunInput.getParamInputValue("ADDFNAME");
			boolean addSrcFileName = "1".equalsIgnoreCase(addSrcFileNamePar)
					|| "SI".equalsIgnoreCase(addSrcFileNamePar) || "YES".equalsIgnoreCase(addSrcFileNamePar);

			String addLineNumberPar = aFunInput.getParamInputValue("ADDLNUM");
			boolean addLineNumber = "1".equalsIgnoreCase(addLineNumberPar)
					|| "SI".equalsIgnoreCase(addLineNumberPar) || "YES".equalsIgnoreCase(addLineNumberPar);

			String outputRegExp = aFunInput.getParamInputValue("OUTREGEX");

			String encoding = aFunInput.getParamInputValue("ENCOUT", "Cp1252");

			File destFile = FileUtility.getFile(destFilePath);
			if (destFile != null && destFile.isFile()) {
				FileOutputStream fos = null;
				BufferedWriter outputStream = null;
				try {
					fos = new FileOutputStream(destFile);
					outputStream = new BufferedWriter(new OutputStreamWriter(fos, encoding)); // NOSONAR

					PatternFilenameFilter filter = new PatternFilenameFilter(patternFileNameFilterPar, true);

					boolean regexp = false;
					if ("1".equalsIgnoreCase(isRegExp) || "SI".equalsIgnoreCase(isRegExp)
							|| "YES".equalsIgnoreCase(isRegExp)) {
						regexp = true;
					}

					FileUtility.searchInFolderStreamResultToFile(folder, filter, searchString, regexp, addSrcFileName,
							addLineNumber, outputRegExp, outputStream);
					UIXmlUtilities.addOggetto(d.getRootElement(), "J1", "PATHFILE", destFilePath, "");

				} catch (Exception e) {
					LogManager.error(e);
				} finally {
					if (outputStream != null) {
						try {
							outputStream.flush();
						} catch (IOException e) {
							e.printStackTrace();
						}
						try {
							outputStream.close();
						} catch (IOException e) {
							LogManager.error(e);
						}
					}
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							LogManager.error(e);
						}
					}
				}

			} else {
				UIXmlUtilities.addMessage(90, LangManager.getMsgDef("MSG.1174",
						"Non è possibile creare il file di destinazione %0", destFilePath), d);
			}
		} else {
			UIXmlUtilities.addMessage(90, LangManager.getMsgDef("MSG.1175", "L'oggetto 1 non è una cartella valida o non è accessibile"), d);
		}

		try {
			return UIXmlUtilities.writeToStringFromDocument(d);
		} catch (IOException e) {
			LogManager.log(LogManager.LOGGER.ERR, "Errore nella conversione dell'XML. Fun:" + aFunInput.toString(), e);
			return null;
		}
	}

	/**
	 * Metodo per la gestione delle risorse il cui ciclo di vita è legato al
	 * server di J@ come ad esempio i files.
	 *
	 * @param aFunInput
	 *            - stringa funzione
	 *
	 * @return una stringa GenericGrid contenente i dati del file
	 */
	private String manageRemoteResource(UIFunInputStructure aFunInput) {
		String vResult = "UNINPLEMENTED";
		UIFunInputStructure vFun = aFunInput.cloneIt();
		vFun.setFunzione("JA_00_55");

		// I metodi riconosciuti ma senza gestione remota restituiscono "UNINPLEMENTED"
		if ("ADD.DOC".equals(aFunInput.getMetodo())) {
		} else if ("APP".equals(aFunInput.getMetodo())) {
		} else if ("CHG.FMT".equals(aFunInput.getMetodo())) {
		} else if ("FND".equals(aFunInput.getMetodo())) {
			vFun.setMetodo(UIResourceServiceManager.FUN_MET.CHK.toString());
			vResult = UIResourceServiceManager.getInstance().manageRequest(vFun);
		} else if ("CHK".equals(aFunInput.getMetodo())) {
			vFun.setMetodo(UIResourceServiceManager.FUN_MET.CHK.toString());
			vResult = UIResourceServiceManager.getInstance().manageRequest(vFun);
		} else if ("CPY".equals(aFunInput.getMetodo())) {
		} else if ("CPY.CHE".equals(aFunInput.getMetodo())) {
		} else if ("CPY.DOC".equals(aFunInput.getMetodo())) {
		} else if ("DEL".equals(aFunInput.getMetodo())) {
			vFun.setMetodo(UIResourceServiceManager.FUN_MET.DEL.toString());
			vResult = UIResourceServiceManager.getInstance().manageRequest(vFun);
		} else if ("DEL.ALL".equals(aFunInput.getMetodo())) {
			vFun.setMetodo(UIResourceServiceManager.FUN_MET.DEL.toString());
			vResult = UIResourceServiceManager.getInstance().manageRequest(vFun);
		} else if ("DEL.CHE".equals(aFunInput.getMetodo())) {
		} else if ("DEL.DOC".equals(aFunInput.getMetodo())) {
			vFun.setMetodo(UIResourceServiceManager.FUN_MET.DEL.toString());
			vResult = UIResourceServiceManager.getInstance().manageRequest(vFun);
		} else if ("EDT".equals(aFunInput.getMetodo())) {
		} else if ("LIS".equals(aFunInput.getMetodo())) {
			vFun.setMetodo(UIResourceServiceManager.FUN_MET.LST.toString());
			vResult = UIResourceServiceManager.getInstance().manageRequest(vFun);

			Document vDocSrc = UIXmlUtilities.buildDocumentFromXmlString(vResult);
			UIGridXmlObject vSrcGrid = new UIGridXmlObject(vDocSrc);

			UIGridColumn vColsDest[] = buildColsFileListExtended(false);
			UIGridXmlObject vDestGrid = new UIGridXmlObject(vColsDest);
		} else if ("LIS.ALL".equals(aFunInput.getMetodo())) {
		} else if ("LIS.DIR".equals(aFunInput.getMetodo())) {
		} else if ("LIS.DOC".equals(aFunInput.getMetodo())) {
		} else if ("LIS.FIL".equals(aFunInput.getMetodo())) {
		} else if ("LIS.NAM".equals(aFunInput.getMetodo())) {
		} else if ("LIS.TIP".equals(aFunInput.getMetodo())) {
		} else if ("LIS.TRE".equals(aFunInput.getMetodo())) {
		} else if ("LIS.IMG".equals(aFunInput.getMetodo())) {
		} else if ("LIS.TST".equals(aFunInput.getMetodo())) {
		} else if ("MRG".equals(aFunInput.getMetodo())) {
		} else if ("MOV".equals(aFunInput.getMetodo())) {
		} else if ("MOV.DOC".equals(aFunInput.getMetodo())) {
		} else if ("OAV".equals(aFunInput.getMetodo())) {
		} else if ("OAV.ROT".equals(aFunInput.getMetodo())) {
		} else if ("OPN".equals(aFunInput.getMetodo())) {
		} else if ("OPN.DSK".equals(aFunInput.getMetodo())) {
		} else if ("PRO".equals(aFunInput.getMetodo())) {
		} else if ("REA".equals(aFunInput.getMetodo())) {
		} else if ("REA.CSV".equals(aFunInput.getMetodo())) {
		} else if ("REA.LOG".equals(aFunInput.getMetodo())) {
		} else if ("REA.TXT".equals(aFunInput.getMetodo())) {
		} else if ("RFR.CHE".equals(aFunInput.getMetodo())) {
		} else if ("REN".equals(aFunInput.getMetodo())) {
			vFun.setMetodo(UIResourceServiceManager.FUN_MET.REN.toString());
			vResult = UIResourceServiceManager.getInstance().manageRequest(vFun);
		} else if ("SPL".equals(aFunInput.getMetodo())) {
		} else if ("UZP".equals(aFunInput.getMetodo())) {
		} else if ("VAL.XSD".equals(aFunInput.getMetodo())) {
		} else {
			LogManager.error("Attenzione: " + aFunInput.getMetodo() + " non trovato. Fun richiesta: " + aFunInput);
			Document vDoc = UIXmlUtilities.buildLoocupDocument(aFunInput);
			UIXmlUtilities.addMessage(20, LangManager.getMsgDef("MSG.1097", "Metodo non implementato per le risorse remote"), vDoc);
			try {
				vResult = UIXmlUtilities.writeToStringFromDocument(vDoc);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return vResult;
	}

	private String manageSplit(UIFunInputStructure aFunInput) {
		String vSrcFolder = aFunInput.getCodiceOggetto1();
		String vDestFolderPath = aFunInput.getCodiceOggetto2();
		int vMaxBlocksSizeInKB = aFunInput.getParamValueAsInt("MAXBLK", 50000);
		int vChiediConfermaOgniNFileCreati = aFunInput.getParamValueAsInt("MAXBLK", -1);

		ExtendedFileUtility.splitLogFiles(vSrcFolder, vDestFolderPath, vMaxBlocksSizeInKB,
				vChiediConfermaOgniNFileCreati);
		return null;
	}


}
