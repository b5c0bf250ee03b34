package Telbetix.smeui.uiutilities.file;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixFormatUtility;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;
import org.dom4j.Document;
import org.dom4j.Element;

public class UIFileServicesManager {
	// Function input structure, main input &option/&format.
	protected UIFunInputStructure iFunInput = null;  
	/**
	 * Builds the OAV table for the file named by the first object code. When that code resolves to
	 * no file, the table stays empty but the XML envelope is still produced. With aRotate the
	 * table is turned before serialising.
	 */
	protected String getOAV(boolean aRotate, String aOAVCode) {
    	File vFile = FileUtility.getFile(iFunInput.getCodiceOggetto1());
    	UIGridXmlObject vOAVTable = UIXmlUtilities.createOAVTable();
    	String vParametro = "PATHFILE";
    	if (vFile != null) {
    		// The parameter chosen here also types the J/02 and J/10 rows, so a directory path is
    		// returned as J1PATHDIR and a file path as J1PATHFILE.
    		vParametro = vFile.isDirectory() ? "PATHDIR" : "PATHFILE";
        	String vPath = vFile.getAbsolutePath();
        	String vName = vFile.getName();
        	String vDescrizione = "";
			try {
				vDescrizione = FileUtility.getFileDescription(vFile);
			} catch (Exception e) {
				if (MainApplication.DEBUG) {
					LogManager.error("Exception controlled:");
					LogManager.error(e);
				} else {
					LogManager.error("Exception controlled:" + (e.getMessage() != null ? e.getMessage() + "\n" : "") + e.toString() + "\n More information in debug mode.");
				}
				vDescrizione = "";
			}
        	// lastModified is 0 when the file is missing or unreadable, which formats as the epoch
        	// rather than failing.
        	Date vDate = new Date(vFile.lastModified());
    		String vLastModifiedString = getDefaultDateTimeFormat().format(vDate);
    		Calendar vCd = GregorianCalendar.getInstance();
    		vCd.setTime(vDate);
    		// The D8 / *YYMD code here must match the object type "D8*YYMD" used for the J/05 row
    		// below.
    		String vDateLastModifiedString = TelbetixFormatUtility.dateToCode(vCd, "D8", "*YYMD");
    		String vDim = "";
        	if (vFile.isDirectory()) {
        		// For a directory the size comes from FileUtility.getFolderSize; for a file it is
        		// File.length, in bytes.
        		vDim = "" + FileUtility.getFolderSize(vFile);
        	} else {
        		vDim = String.valueOf(vFile.length());
        	}
        	// Attributes join as "R | W | H"; any missing flag is simply omitted.
        	String vCanRead = vFile.canRead() ? "R " : "";
        	String vCanWrite = vFile.canWrite() ? "| W " : "";
        	String vHidden = vFile.isHidden() ? "| H" : "";
        	String vAttr = vCanRead + vCanWrite + vHidden;
        	String vExt = FileUtility.getFileExtension(vFile, false);
        	String vSimpleName = FileUtility.getFileNameNoExtension(vFile);
        	String vCanonicalPath = "";
			try {
				vCanonicalPath = vFile.getCanonicalPath();
			} catch (IOException ex) {
				LogManager.error(ex);
			}
        	String vUrl = "";
			try {
				vUrl = vFile.toURI().toURL().toExternalForm();
			} catch (MalformedURLException ex) {
				LogManager.error(ex);
			}
        	// getParentFile returns null for a root path, so this line throws for a root.
        	String vParent = vFile.getParentFile().getAbsolutePath();
        	// An empty code returns every row; otherwise only the row whose code matches, ignoring
        	// case, is added. Each row carries its own code so a single row can be requested by
        	// it.
        	if (StringUtility.isEmptyString(aOAVCode) || "J/01".equalsIgnoreCase(aOAVCode)) vOAVTable.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("MSG.0763", "Nome completo"), "J1STR", vName, TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), "J1STR", vName), "", "J/01", "", ""));
        	if (StringUtility.isEmptyString(aOAVCode) || "J/02".equalsIgnoreCase(aOAVCode)) vOAVTable.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("LAB.0363", "Percorso"), "J1" + vParametro, vPath, TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), "J1" + vParametro, vPath), "", "J/02", "", ""));
        	if (StringUtility.isEmptyString(aOAVCode) || "J/03".equalsIgnoreCase(aOAVCode)) vOAVTable.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("VAL.0031", "Descrizione"), "J1STR", vDescrizione, TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), "J1STR", vDescrizione), "", "J/03", "", ""));
        	if (StringUtility.isEmptyString(aOAVCode) || "J/04".equalsIgnoreCase(aOAVCode)) vOAVTable.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("MSG.0799", "Dimensione (B)"), "NR", vDim, TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), "NR", vDim), vDim, "J/04", "", ""));
        	if (StringUtility.isEmptyString(aOAVCode) || "J/05".equalsIgnoreCase(aOAVCode)) vOAVTable.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("MSG.0858", "Data Ultima modifica"), "D8*YYMD", vDateLastModifiedString, TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), "D8*YYMD", vDateLastModifiedString), "", "J/05", "", ""));
        	if (StringUtility.isEmptyString(aOAVCode) || "J/06".equalsIgnoreCase(aOAVCode)) vOAVTable.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("LAB.0172", "Attributi"), "", vAttr, "", "", "J/06", "", ""));
        	if (StringUtility.isEmptyString(aOAVCode) || "J/07".equalsIgnoreCase(aOAVCode)) vOAVTable.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("LAB.0364", "Estensione"), "J1STR", vExt, TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), "J1STR", vExt), "", "J/07", "", ""));
        	if (StringUtility.isEmptyString(aOAVCode) || "J/08".equalsIgnoreCase(aOAVCode)) vOAVTable.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("VAL.0001", "Tipo"), "J1STR", LangManager.getMessage("LAB.0165"), TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), "J1STR", LangManager.getMessage("LAB.0165")), "", "J/08", "", ""));
        	if (StringUtility.isEmptyString(aOAVCode) || "J/09".equalsIgnoreCase(aOAVCode)) vOAVTable.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("LAB.0046", "Nome"), "J1STR", vSimpleName, TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), "J1STR", vSimpleName), "", "J/09", "", ""));
        	if (StringUtility.isEmptyString(aOAVCode) || "J/10".equalsIgnoreCase(aOAVCode)) vOAVTable.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("LAB.0329", "Oggetto"), "J1" + vParametro, vCanonicalPath, TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), "J1" + vParametro, vCanonicalPath), "", "J/10", "", ""));
        	if (StringUtility.isEmptyString(aOAVCode) || "J/11".equalsIgnoreCase(aOAVCode)) vOAVTable.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("MSG.1027", "URL"), "J1URL", vUrl, TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), "J1URL", vUrl), "", "J/11", "", ""));
        	if (StringUtility.isEmptyString(aOAVCode) || "J/12".equalsIgnoreCase(aOAVCode)) vOAVTable.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("LAB.0166", "Directory"), "J1PATHDIR", vParent, TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), "J1PATHFILE", vParent), "", "J/12", "", ""));
        	if (StringUtility.isEmptyString(aOAVCode) || "J/13".equalsIgnoreCase(aOAVCode)) vOAVTable.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("LAB.0169", "Ultima modifica"), "", vLastModifiedString, vLastModifiedString, "", "J/13", "", ""));
        	// Rows J/14, J/15 and J/18 exist only for directories, so asking a plain file for one
        	// of these codes yields an empty table.
        	if (vFile.isDirectory()) {
        		int vNumFile = 0;
        		int vNumFolder = 0;
        		int vNumFileTot = 0;
        		int vNumFolderTot = 0;
            	File[] fl = vFile.listFiles();
        		if (StringUtility.isEmptyString(aOAVCode) || "J/14".equalsIgnoreCase(aOAVCode) || "J/15".equalsIgnoreCase(aOAVCode)) {
            		// Counting runs only when a count row is requested; entries that are neither
            		// directory nor file (for example broken links) fall in neither count. A null
            		// listing leaves both counts at zero.
            		for (int i = 0; fl != null && i < fl.length; i++) {
            			if (fl[i].isDirectory()) vNumFolder++;
            			else if (fl[i].isFile()) vNumFile++;
            		}
        		}
            	if (StringUtility.isEmptyString(aOAVCode) || "J/14".equalsIgnoreCase(aOAVCode)) vOAVTable.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("MSG.0952", "Numero File"), "NR", "" + vNumFile, "" + vNumFile, "", "J/14", "", ""));
            	if (StringUtility.isEmptyString(aOAVCode) || "J/15".equalsIgnoreCase(aOAVCode)) vOAVTable.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("MSG.0953", "Numero Cartelle"), "NR", "" + vNumFolder, "" + vNumFolder, "", "J/15", "", ""));
            	if (StringUtility.isEmptyString(aOAVCode) || "J/18".equalsIgnoreCase(aOAVCode)) {
            		// The value is inverted relative to the label: "0" when the folder has at
            		// least one entry, "1" when it is empty or cannot be listed (listFiles
            		// returned null).
            		String value = fl != null && fl.length > 0 ? "0" : "1";
            		vOAVTable.addRow(UIXmlUtilities.getOAVGridRow(LangManager.getMsgDef("XXX.0000", "Vuota"), "V2SI/NO", value, value, "", "J/18", "", ""));
            	}
        	}
    	}
    	// Runs whether or not the file exists, so the title always names the requested object.
    	String vDecObj = TelbetixUtility.decodeObject(MainGuiFrame.getClientSessionID(), "OG" + iFunInput.getTipoOggetto1(), iFunInput.getParametroOggetto1());
    	String vRet = null;
    	if (aRotate) vRet = UIXmlUtilities.rotateOAVTable(vOAVTable).getXml("OAV " + vDecObj, iFunInput.toString(), "Risultato richiesta OAV", "OAV oggetto " + iFunInput.getTipoOggetto1() + iFunInput.getParametroOggetto1());
    	else vRet = vOAVTable.getXml("OAV " + vDecObj, iFunInput.toString(), "Risultato richiesta OAV", "OAV oggetto " + iFunInput.getTipoOggetto1() + iFunInput.getParametroOggetto1());
    	return vRet;
	}

	/**
	 * Lists files as lookup XML, either as a grid with Griglia and Righe elements or as flat
	 * Oggetto elements. Filter 0 lists every entry, optionally preceded by the root row from
	 * addReturn. Filter 1 lists non-directories only. Any other filter adds no rows.
	 */
	protected String elencoSemplice(File aSelFiles[], int aFiltro, boolean aXmlAsMatrix, boolean addRootFolder, String aTipo, String aParametro, String aIconType) {
		Document vDoc = UIXmlUtilities.buildLoocupDocument("Base", iFunInput);
		UIGridColumn[] vColumns = aXmlAsMatrix ? buildColsFileList(aTipo) : null;
		Element g = aXmlAsMatrix ? vDoc.getRootElement().addElement("Griglia") : null;
		// The aXmlAsMatrix test in the loop condition keeps the null column array from being read
		// when no grid is built.
		for (int i = 0; aXmlAsMatrix && i < vColumns.length; i++) {
			g.add(UIXmlUtilities.buildElementFromString(vColumns[i].getXml()));
		}
    	Element r = aXmlAsMatrix ? vDoc.getRootElement().addElement("Righe") : vDoc.getRootElement();
    	int vLen = aSelFiles.length;
    	switch (aFiltro) {
    		case 0:
    			String vRisType = iFunInput.getParamValue("RIS", "*SI");
    			String vRet[] = addRootFolder ? addReturn(iFunInput.getCodiceOggetto1(), vRisType) : null;
    			if (vRet != null && vRet.length > 0) {
    				if (aXmlAsMatrix) {
    					// The grid Fld string is the four returned values joined by '|', with null
    					// replaced by "". An empty return array is skipped by the check above, but
    					// one shorter than four would fail here.
    					StringBuffer fld = new StringBuffer(vRet[0] != null ? vRet[0] : "").append('|').append(vRet[1] != null ? vRet[1] : "").append('|').append(vRet[2] != null ? vRet[2] : "").append('|').append(vRet[3] != null ? vRet[3] : "");
    					r.addElement("Riga").addAttribute("Fld", fld.toString());
    				} else {
    					r.addElement("Oggetto").addAttribute("Tipo", "J1").addAttribute("Parametro", vRet[3] != null ? vRet[3] : "").addAttribute("Codice", vRet[0] != null ? vRet[0] : "").addAttribute("Testo", vRet[1] != null ? vRet[1] : "").addAttribute("i", aIconType);
    				}
    			}
    			if (aSelFiles.length > 0) {
    				for (int y = 0; y < vLen; y++) {
    					if (aXmlAsMatrix) {
        					// If getCanonicalPath fails, the first field is left empty, yet the
        					// row is still added with the remaining fields.
        					StringBuffer fld = new StringBuffer();
        					try {
    							fld.append(aSelFiles[y].getCanonicalPath());
    						} catch (IOException e) {
    							LogManager.error(e);
    						}
        					fld.append('|');
        					String vName = aSelFiles[y].getName();
        					fld.append(vName);
        					fld.append('|');
        					// The extension keeps its dot and is taken only when the dot is not
        					// the first character. So "a.txt" gives ".txt", while ".profile" gives
        					// no extension.
        					int vIndex = vName.lastIndexOf('.');
        					if (vIndex > 0) fld.append(vName.substring(vIndex));
        					if (aSelFiles[y].isDirectory()) {
            					fld.append("|");
        						fld.append(aParametro);
        					} else {
    	    					fld.append("|PATHFILE");
        					}
    						r.addElement("Riga").addAttribute("Fld", fld.toString());
    					} else {
        					Element o = r.addElement("Oggetto");
        					// This Tipo is overwritten just below in both branches. dom4j
        					// addAttribute replaces an existing value.
        					o.addAttribute("Tipo", "J1");
        					if (aSelFiles[y].isDirectory()) {
        						o.addAttribute("Tipo", aTipo);
        						o.addAttribute("Parametro", aParametro);
        					} else {
        						o.addAttribute("Tipo", "J1");
        						o.addAttribute("Parametro", "PATHFILE");
        					}
        					try {
    							o.addAttribute("Codice", aSelFiles[y].getCanonicalPath());
    						} catch (IOException e) {
    							LogManager.error(e);
    						}
        					o.addAttribute("Testo", aSelFiles[y].getName());
        					o.addAttribute("i", aIconType);
    					}
    				}
    			}
    			break;
    		case 1:
    			if (vLen > 0) {
    				for (int y = 0; y < vLen; y++) {
    					if (!aSelFiles[y].isDirectory()) {
        					if (aXmlAsMatrix) {
            					StringBuffer fld = new StringBuffer();
            					try {
        							fld.append(aSelFiles[y].getCanonicalPath());
        						} catch (IOException e) {
        							LogManager.error(e);
        						}
            					fld.append('|');
            					String vName = aSelFiles[y].getName();
            					fld.append(vName);
            					fld.append('|');
            					int vIndex = vName.lastIndexOf('.');
            					if (vIndex > 0) fld.append(vName.substring(vIndex));
            					fld.append("|PATHFILE");
        						r.addElement("Riga").addAttribute("Fld", fld.toString());
        					} else {
                				Element o = r.addElement("Oggetto");
                				o.addAttribute("Tipo", aTipo);
        						o.addAttribute("Parametro", "PATHFILE");
            					try {
        							o.addAttribute("Codice", aSelFiles[y].getCanonicalPath());
        						} catch (IOException e) {
        							LogManager.error(e);
        						}
                				o.addAttribute("Testo", aSelFiles[y].getName());
                				o.addAttribute("i", aIconType);
        					}
    					}
    				}
    			} else {
					// An empty input still yields one blank row, "|||" being four empty fields.
					// But a non-empty input holding only directories yields no rows at all.
					if (aXmlAsMatrix) r.addElement("Riga").addAttribute("Fld", "|||");
					else r.addElement("Oggetto").addAttribute("Tipo", "").addAttribute("Parametro", "").addAttribute("Codice", "").addAttribute("Testo", "").addAttribute("i", aIconType);
				}
    			break;
    	}
    	String vResult = null;
		try {
			vResult = UIXmlUtilities.writeToStringFromDocument(vDoc);
		} catch (IOException e) {
			LogManager.error(e);
		}
    	return vResult;
	}
	/**
	 * Builds a five-column image grid for non-directory entries only. The hidden C01 holds the
	 * path, and C02 is typed from C04 and C01 so it resolves as J1 PATHFILE.
	 */
	protected String elencoSempliceImmagini(File aSelFiles[]) {
		UIGridColumn vColumns[] = new UIGridColumn[5];
		vColumns[0] = new UIGridColumn("C01", LangManager.getMessage("LAB.0165"), "", 256, "H", "J1PATHFILE", "", "");
		vColumns[1] = new UIGridColumn("C05", LangManager.getMsgDef("LAB.0155", "Preview"), "", 20, "O", "J4IMG", "", "");
		vColumns[2] = new UIGridColumn("C02", LangManager.getMessage("LAB.0046"), "", 256, "", "J1[C04]|[C01]", "", "K01");
		vColumns[3] = new UIGridColumn("C03", LangManager.getMessage("LAB.0170"), "", 64, "", "", "", "");
		vColumns[4] = new UIGridColumn("C04", LangManager.getMessage("VAL.0002"), "", 32, "H", "", "", "");
		Vector<UIGridRow> vRows = new Vector<UIGridRow>();
    	int vLen = aSelFiles.length;
		if (vLen > 0) {
			for (int y = 0; y < vLen; y++) {
				if (!aSelFiles[y].isDirectory()) {
					String vValues[] = new String[5];
					try {
						vValues[0] = aSelFiles[y].getCanonicalPath();
					} catch (IOException e) {
						// On failure the path column gets a localized placeholder, so the
						// extension below is taken from that text.
						vValues[0] = LangManager.getMessage("LAB.0176");
						LogManager.error(e);
					}
					vValues[1] = "J1;PATHFILE;" + vValues[0];
					vValues[2] = aSelFiles[y].getName();
					// Unlike the lists above, the extension here is cut from the full canonical
					// path. A dot in a folder name with none in the file name would give a wrong
					// extension.
					int vIndex = vValues[0].lastIndexOf('.');
					vValues[3] = vIndex > 0 ? vValues[0].substring(vIndex) : "";
					vValues[4] = "PATHFILE";
					vRows.add(new UIGridRow("", "", "", vValues));
				}
			}
		}
		String vResult = null;
		UIGridRow vR[] = new UIGridRow[vRows.size()];
		for (int j = 0; j < vRows.size(); j++) {
			vR[j] = vRows.get(j);
		}
		UIGridXmlObject vXmlTable = new UIGridXmlObject(vColumns, vR);		
		vResult = vXmlTable.getXml("FileList", iFunInput.toString(), "Risultato funzione su file", "Lista file selezionati");
    	return vResult;
	}
	/**
	 * Without the matrix flag, rows are rebuilt below as J1 PATHFILE objects from the first value
	 * of each row, which is a bare name, so Codice holds a name, not a full path.
	 */
	protected String elencoNomi(File aSelFiles[], int aFiltro, boolean aXmlDiMatrice, boolean aWithEmpty) {
		Vector<UIGridRow> vRows = new Vector<UIGridRow>();
		UIGridColumn[] vColumns = aXmlDiMatrice ? buildColsNameFileList("J1", "PATHFILE") : null;
    	int vLen = aSelFiles.length;
    	switch (aFiltro) {
    		case 0:
    			String vRisType = iFunInput.getParamValue("RIS", "*SI");
    			String vRet[] = addReturn(iFunInput.getCodiceOggetto1(), vRisType);
    			// addReturn is called without a null guard here, unlike in elencoSemplice. Its row
    			// comes first whether or not files follow.
    			if (aSelFiles.length <= 0 && vRet.length > 0) vRows.add(new UIGridRow("", "", "", vRet));
    			else {
    				if (vRet.length > 0) vRows.add(new UIGridRow("", "", "", vRet));
        			for (int y = 0; y < vLen; y++) {
        				String[] vValues = new String[1];
        				vValues[0] = aSelFiles[y].getName();
        				vRows.add(new UIGridRow("", "", "", vValues));
        			}
    			}
    			break;
    		case 1:
    			if (vLen > 0) {
    				for (int y = 0; y < vLen; y++) {
    					if (!aSelFiles[y].isDirectory()) {
    	    				String[] vValues = new String[1];
    	    				vValues[0] = aSelFiles[y].getName();
    	    				vRows.add(new UIGridRow("", "", "", vValues));
    					}
    				}
    				// aWithEmpty adds one blank row only when nothing else was added, so callers
    				// always get at least one row.
    				if (vRows.size() == 0 && aWithEmpty) vRows.add(new UIGridRow("", "", "", new String[]{""}));
    			} else {
    				if (aWithEmpty) vRows.add(new UIGridRow("", "", "", new String[]{""}));
    			}
    			break;
    	}
    	String vResult = null;
    	if (vColumns != null) {
			UIGridXmlObject vXmlTable = null;
			// With no rows, the table is built from columns only, so the grid still has its
			// structure.
			if (vRows.size() > 0) {
				UIGridRow vR[] = new UIGridRow[vRows.size()];
				for (int j = 0; j < vRows.size(); j++) {
					vR[j] = vRows.get(j);
				}
        		vXmlTable = new UIGridXmlObject(vColumns, vR);
			} else {
				vXmlTable = new UIGridXmlObject(vColumns);
			}
    		vResult = vXmlTable.getXml("FileList", iFunInput.toString(), "Risultato funzione su file", "Lista file selezionati");
    	} else {
    		Document vDoc = UIXmlUtilities.buildLoocupDocument("UiTelbetix", iFunInput);
    		Element vRoot = vDoc.getRootElement();
    		for (int j = 0; j < vRows.size(); j++) {
    			String[] values = vRows.get(j).getValues();
    			File vFile = new File(values[0]);
    			Element vOgg = UIXmlUtilities.oggettoToXmlElement("J1", "PATHFILE", values[0], vFile.getName(), "");
    			vRoot.add(vOgg);
    		}
			try {
				vResult = UIXmlUtilities.writeToStringFromDocument(vDoc);
			} catch (IOException e) {
				LogManager.error(e);
			}
    	}
		return vResult;
	}

}
