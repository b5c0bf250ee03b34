package Telbetix.smeui.uiutilities.file;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.FrameUtilites;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommand.uimessage.UIMessageObject;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiobjectfield.UIObjectSelector;
import Telbetix.smeui.uiresource.utility.UIResourceUtility;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UIFileServicesManager {
    
	protected MainGuiFrame iMainFrame    = null;
	protected UIFunInputStructure iFunInput = null;
	protected String iMoveToFile = null;
    public enum STATE{ERROR,OK}; 
	
	/** 
	 * Esegue il movimento di file/cartelle con le seguenti variante:<br>
	 * <ul>
	 * <li>FILE to FILE</li>
	 * <li>FILE to DIR</li>
	 * <li>DIR to DIR</li>
	 * </li>
	 * 
	 * @param String codice oggetto 1 (T1) equivalente alla sorgente
	 * @param String codice oggetto 2 (T2) equivalente alla destinazione
     * @param String OVERW: modalita' di sovrascrittura del file destinazione esistente
     * @param String RENT: se = "TIM" il nome del file destinazione ha timestamp --&gt; file_TIMESTAMPLONG.xxx
     *                     se = "PROseq_length" il nome del file destinazione include numero progressivo con il numero di parti corrispondente 
     *                     a seq_length (default 5)
     *                     se = "DIRTIMnome" il file viene spostato in una sotto-dir nome_TIMESTAMPLONG
     * @param String DIRN: (solo con RENT=DIRTIM e destinazione vuota) se specificato crea la sotto-dir sotto questa cartella
     * 
 	 * @return String result
	 * @throws Exception
     */
    protected String manageMov(UIFunInputStructure aFunInput) throws Exception {
    	
    	String vFromAsString =  UIVariableManager.resolveVariables(aFunInput.getCodiceOggetto1()); 
    	File vFrom = new File(vFromAsString); 
        if (StringUtility.isEmpty(vFromAsString) || !FileUtility.fileExists(vFrom)) {
            throw new Exception(this.getXmlMessage(80, LangManager.getMessage("MSG.0071"), STATE.ERROR));
        }
        
        boolean vCopyEn = "1".equals(aFunInput.getParamValue("CONMV"));
        String vDest = null;
        String vRenameType = aFunInput.getParamValue("RENT");
        String vDirNameIn  = aFunInput.getParamValue("DIRN");
        boolean vAddProgressive = false;
        int vProgLen = -1;
        String vDirName = null;
        boolean vAddTime = false;
        if (vRenameType != null) {
        	// RENT values are checked by prefix in this order: "PRO<n>", then exactly "TIM", then
        	// "DIRTIM<name>". A missing or non-numeric n after PRO falls back to a width of 5, so
        	// "PRO" and "PROx" both give 5.
        	if (vRenameType.indexOf("PRO") == 0) {
        		vAddProgressive = true;
        		try {
        			vProgLen = Integer.parseInt(vRenameType.substring(3));
        		} catch (Exception exc) { vProgLen = 5; }
        	} else {
        		if ("TIM".equals(vRenameType)) {
        			vAddTime = true;;
        		} else {
        			// For "DIRTIM<name>", the text after the prefix becomes the sub-folder base
        			// name. "DIRTIM" on its own leaves the name empty, so no sub-folder is
        			// created. A plain "DIR" prefix leaves it null.
        			if (vRenameType.indexOf("DIRTIM") == 0) {
        				vDirName = vRenameType.substring(6);
        			} else {
	        			if (vRenameType.indexOf("DIR") == 0)
	        				vDirName = null;
        			}
        		}
        	}        
        }
        // A file moved onto a directory-type destination gets its final name built here. An empty
        // destination code falls back to the source's own folder for PRO and TIM. A DIRTIM
        // sub-folder is named name_<millis>, for example "bak_1700000000000".
        if (vFrom.isFile() && TelbetixUtility.isPathDirObject(aFunInput.getTipoOggetto2(), aFunInput.getParametroOggetto2())) {
            File vDestFile = FileUtility.getFile(aFunInput.getCodiceOggetto2());
            if (vDestFile == null || StringUtility.isEmpty(aFunInput.getCodiceOggetto2())) 
                vDestFile = vFrom.getParentFile();
            else 
            	vDestFile = FileUtility.getFile(aFunInput.getCodiceOggetto2());;
            if (vAddProgressive)
	            vDest = getProgressiveFileName(vFrom.getName(), vDestFile, vProgLen);
            else if (vAddTime)
	            vDest = getNowFileName(vFrom.getName(), vDestFile);
	        else if (StringUtility.isNotEmpty(vDirName)) 
	        	if (StringUtility.isNotEmpty(vDirNameIn) && StringUtility.isEmpty(aFunInput.getCodiceOggetto2()))
        			vDest = vFrom.getParent() + File.separator + vDirNameIn + File.separator + vDirName + "_" + String.valueOf(Calendar.getInstance().getTimeInMillis()) + File.separator + vFrom.getName();
        		else 
        		    vDest = aFunInput.getCodiceOggetto2() + File.separator + vDirName + "_" + String.valueOf(Calendar.getInstance().getTimeInMillis()) + File.separator + vFrom.getName();
        	else
            	vDest = aFunInput.getCodiceOggetto2() + File.separator + vFrom.getName();
        } else {
            if (TelbetixUtility.isPathDirObject(aFunInput.getTipoOggetto2(), aFunInput.getParametroOggetto2())) {
            	//solo se REN  toglie il nome della vecchia dir, per tradursi in MOVR (usato x upload/download)
            	if ("REN".equals(vRenameType)) 
            		vDest = aFunInput.getCodiceOggetto2();
            	else {
            		if (vFrom.isFile()) {
            			vDest = aFunInput.getCodiceOggetto2() + File.separator + vFrom.getName();
            		} else
            			vDest = aFunInput.getCodiceOggetto2();
            	}
            } else {
	            vDest = aFunInput.getCodiceOggetto2();					//destinazione
	            // A destination without an extension inherits the source's extension. For example,
	            // "out" with source "in.csv" becomes the canonical path of "out.csv".
	            if (   StringUtility.isNotEmpty(vDest)
	                && StringUtility.isEmptyString(FileUtility.getFileExtension(vDest, true))) {  //se destinazione senza estensione
	            		// aggiunge l'estensione della sorgente
	            	vDest = FileUtility.getFile(vDest.
	                                            concat(FileUtility.getFileExtension(aFunInput.getCodiceOggetto1(),
	                                            		                            true)))
	                                    .getCanonicalPath();
	            }
            }
        }
        
        boolean vSetVar = "1".equals(aFunInput.getParamValue("SETVAR", ""));
        boolean vSync = "1".equals(aFunInput.getParamValue("SYNC", ""));

        boolean vSilent = "1".equals(aFunInput.getParamValue("SIL"));
        boolean vCheck  = "1".equals(aFunInput.getParamValue("CHECK", ""));
       	
        return manageFileMov(aFunInput.getCodiceOggetto1(), vDest, aFunInput.getParamValue("OVERW"), vSetVar, vSync, vSilent, vCheck);
    }
    
    /**
     * Crea lo stesso nome del nome del file sorgente_now dentro la destinazione  
     * 
     * 
     * @param aFileNameFrom
     * @param aDestFolder
     * @return
     */
    protected String getNowFileName(String aFileNameFrom, File aDestFolder) {
    	String vNowFileName = null;
    	//determino nome file in destinazione
    	int vPosDot = aFileNameFrom.indexOf('.');
	    String vTimeNow = String.valueOf(Calendar.getInstance().getTimeInMillis());

    	if (vPosDot > 0) {
    		vNowFileName = aFileNameFrom.substring(0, vPosDot) + "_" + vTimeNow + aFileNameFrom.substring(vPosDot);
    	} else
        	vNowFileName = aFileNameFrom + "_" + vTimeNow;
    	
        return aDestFolder.getPath() + File.separator + vNowFileName;
    }

    /**
     * Crea lo stesso nome del nome del file sorgente_progressivo dentro la destinazione  
     * 
     * 
     * @param aFileNameFrom
     * @param aDestFolder
     * @return
     */
    protected String getProgressiveFileName(String aFileNameFrom, File aDestFolder, int aProgLen) {
    	String vFileNameNoExt = null;
    	String vExtension = null;
    	File[] vFiles     = null;
    	//determino nome file in destinazione
    	int vPosDot = aFileNameFrom.indexOf('.');
	    String vProgressive = null;

    	if (vPosDot > 0) {
    		vExtension = aFileNameFrom.substring(vPosDot);
    		vFileNameNoExt = aFileNameFrom.substring(0, vPosDot);
    		// With an extension, only names of the form base_*.ext are considered. Without one,
    		// any name that starts with the base is matched, including the source file itself.
    		vFiles     = aDestFolder.listFiles(FileUtility.getPatternFileFilter(vFileNameNoExt + "_*" + vExtension));
    	} else { 
    		vFileNameNoExt = aFileNameFrom;
    		vFiles     = aDestFolder.listFiles(FileUtility.getPatternFileFilter(vFileNameNoExt + "*"));
    	}
    	if (vFiles != null && vFiles.length != 0) {
    		int vMax = -1;
    		for (int i = 0; i < vFiles.length; i++) {
    			try {
    				// Strips the base name so the remaining text is the progressive number. For
    				// example, "report_00007.txt" with base "report" becomes "_00007", and after
    				// cutting at the dot this becomes "_00007". Whether parseInt accepts that
    				// value decides which names count toward the maximum. Names that fail to parse
    				// are ignored silently.
    				String vTmpName = vFiles[i].getName().substring(vFileNameNoExt.length());
    				if (vTmpName.indexOf('.') > 0)
    					vTmpName = vTmpName.substring(0, vTmpName.indexOf('.'));
	    			int vProg = Integer.parseInt(vTmpName);
	    			if (vProg > vMax)
	    				vMax = vProg;
    			} catch (Exception exc) {}
    		}
    		// The highest existing number is reused as it is, not incremented. When nothing
    		// parses, or the maximum is 0, the number restarts at 1, padded to aProgLen by
    		// toSizedString.
    		if (vMax > 0)
	    		vProgressive = StringUtility.toSizedString(vMax, aProgLen);
    		else
	    		vProgressive = StringUtility.toSizedString(1, aProgLen);
    	} else
    		vProgressive = StringUtility.toSizedString(1, aProgLen);

    	String vProgressiveFileName = aDestFolder.getPath() + File.separator + vFileNameNoExt + "_" + vProgressive + (vExtension == null ? "" : vExtension);
        return vProgressiveFileName;
    }

    
	/**
	 * Esegue il movimento di file con le seguenti variante:<br>
	 * <ul>
	 * <li>FILE to FILE</li>
	 * <li>FILE to DIR</li>
	 * <li>DIR to DIR</li>
	 * </li>
	 * 
	 * @param String codice oggetto 1 (T1) equivalente al file origine
	 * @param String codice oggetto 2 (T2) equivalente al file destinazione 
	 * @param String overwriteMode
	 *                     modalita' di sovrascrittura del file destinazione esistente
	 * @return String result
	 * @throws Exception
	 */
	protected String manageFileMov(String  aFileFrom,
			                       String  aFileTo,
			                       String  aOverwriteMode,
	                               boolean aSetVar,
	                               boolean vSync,
	                               boolean aSilent,
	                               boolean aCheck             ) throws Exception {

		String vResult = null;
		
		// risolve le variabili contenute nei file origine e destinazione
		aFileFrom = UIVariableManager.resolveRemoteVariables(aFileFrom);
		aFileTo = UIVariableManager.resolveRemoteVariables(aFileTo);
		
		// Verifico che entrambi i path siano autorizzati
		if ("YES".equalsIgnoreCase(iFunInput.getParamValue("SECCHK"))) {
			if (!UIResourceUtility.isPathAuthorized(aFileFrom)) {
				vResult = getXmlMessage(iFunInput, LangManager.getMsgDef("MSG.0808", "Non sei autorizzato ad accedere alla risorsa %0", aFileFrom), "", (aSilent ? 20 : 30), STATE.ERROR);
				throw new Exception(vResult);
			}
		}
		if ("YES".equalsIgnoreCase(iFunInput.getParamValue("SECCHK"))) {
			if (!UIResourceUtility.isPathAuthorized(aFileTo)) {
				vResult = getXmlMessage(iFunInput, LangManager.getMsgDef("MSG.0808", "Non sei autorizzato ad accedere alla risorsa %0", aFileTo), "", (aSilent ? 20 : 30), STATE.ERROR);
				throw new Exception(vResult);
			}
		}
		
		
		//verifica parametro destinazione
		if (StringUtility.isEmpty(aFileTo)) {
			// se modalita' batch o silent
		    if (MainApplication.isMessagesDisabled() || aSilent) {
			    vResult = this.getXmlMessage(iFunInput, LangManager.getMessage("MSG.0071"), LangManager.getMsgDef("MSG.0960", "ERRORE: Parametri funzione incompleti!"), aSilent ? 20 : 80, STATE.ERROR);
		        vResult = this.addOggettoV2SI_NO(vResult, false);
		        throw new Exception(vResult);
		    }
		    
		    //TODO parametrizzare button obb
		    //se non documentato visualizza messaggio x richieder codice oggetto 2 
			UIObjectSelector vObjSelector = new UIObjectSelector(iMainFrame, 
					                                             iMainFrame, 
					                                             MainGuiFrame.getServerSessionID(), 
					                                             "J1" , 
					                                             iFunInput.getParametroOggetto1(), 
					                                             true, 
					                                             true, 
					                                             null, 
					                                             true, 
					                                             true);
		    FrameUtilites.centraFinestra(vObjSelector, 650, 200);
		    vObjSelector.setVisible(true);
		    Oggetto vFileTo = vObjSelector.getSelectedObject();
		    
		    //Annulla
			if (vFileTo != null) 
		        aFileTo = vFileTo.getCodice();
			if (StringUtility.isEmpty(aFileTo)) {
				//TODO OK con messaggio Annulla
		        vResult = this.getXmlMessage(20, LangManager.getMessage("MSG.0373"), STATE.OK);
			    vResult = this.addOggettoV2SI_NO(vResult, false);
	            if (aSetVar)
                    vResult = this.setCopyVars(vResult, new File(aFileFrom), null, false, "CANCEL", LangManager.getMessage("MSG.0373"));
			    return vResult;
			}
			aFileTo = FileUtility.validateStringAsCompletePath(UIVariableManager.resolveVariables(aFileTo));
		}
		
		if (StringUtility.isEmpty(aFileFrom) && StringUtility.isEmpty(aFileTo)) 
			return getXmlMessage(aSilent?20:80, LangManager.getMsgDef("MSG.0961", "Errore: file di origine e destinazione non sono indicati!"), STATE.ERROR);
			
		
		File vFrom = FileUtility.getFile(aFileFrom);
		
		if (vFrom != null && vFrom.exists()) {
			File vTo = FileUtility.getFile(aFileTo);
			// A directory cannot replace an existing file. Any other combination continues.
			if (vFrom.isDirectory() && vTo.exists() && vTo.isFile()) 
				return getXmlMessage(aSilent?20:80, LangManager.getMsgDef("MSG.0962", "Non posso spostare una cartella in un file!"), STATE.ERROR);
			
			boolean success = false;
			// A plain rename is tried only when the target does not exist. Otherwise, or if the
			// rename fails, for example across drives, it falls back to copy then delete. The copy
			// is always run in silent mode here.
			if (!vTo.exists())
				success = vFrom.renameTo(vTo);
			if (!success) { //sposta cartella o file in altra unita' 
				String  vFileFrom       = vFrom.getCanonicalPath();
				String  vFileTo         = vTo.getCanonicalPath();
	            boolean aDelDestBeforeCopy = false;
	            String aProg = null;
				boolean vSilent = true;
				if (vFrom.isDirectory()) 
		   			vResult = this.manageDirCopy(vFileFrom, vFileTo, aOverwriteMode, aDelDestBeforeCopy, aProg, aSetVar, false, vSync, vSilent, aCheck);
				else 
					vResult = this.manageFileCopy("PATHFILE", vFileFrom, (vTo.isDirectory() ? "PATHDIR" : "PATHFILE"), vFileTo, aOverwriteMode, aProg, aSetVar, vSilent, aCheck, null, null, null);
				// The copy result is discarded, and success is reported once deletion completes.
				// The source is not deleted when the destination lies inside it, so a copy into a
				// subfolder is not removed along with its source.
				try {
					if (!FileUtility.isInSubDirectory(vFrom, vTo))
						FileUtility.deleteDirectory(vFrom);
					// iMoveToFile records the final path after a successful move and is reset to
					// null on failure.
					iMoveToFile = vFileTo;
					LogManager.log(MainGuiFrame.LOG_CODE, LangManager.getMessage("MSG.0070"));
					vResult = this.getXmlMessage(iFunInput, LangManager.getMessage("MSG.0070"), "", 20, STATE.OK);
					return vResult;
				} catch (IOException e) {
					LogManager.error(e);
					LogManager.log(MainGuiFrame.LOG_CODE, "Errore impossibile spostare il file: " + vFrom.getAbsolutePath(), e);
					iMoveToFile = null;
					throw new Exception (getXmlMessage(aSilent?20:80, LangManager.getMessage("MSG.0309"), STATE.ERROR));
				}
			} else
				iMoveToFile = vTo.getCanonicalPath();
			
			// tutto ok
			vResult = getXmlMessage(20, LangManager.getMessage("MSG.0070"), STATE.OK);
			
		} else 
			return getXmlMessage(aSilent?20:80, LangManager.getMessage("MSG.0345", aFileFrom), STATE.ERROR);
		 
		return vResult;
		 
	}	


	/**
	 * Esegue un archivio zip a partire da un file o una cartella
	 * @param aK1 codice dell'oggetto (file o cartella) da inserire nell'archivio zip
	 * @param aT2 tipo dell'oggetto 2 (cartella contenitore)
	 * @param aP2 parametro dell'oggetto 2 (cartella contenitore)
	 * @param aK2 codice dell'oggetto 2 (cartella contenitore); nel caso sia vuoto: <ul>
	 * 					<li>usa il nome sorgente+"zip" se la sorgente e' una cartella, <li>
	 *                  <li>usa il nome della sorgente senza l'ultima eventuale estensione</ul> 
	 * @param aSilent true se niente popup
	 */
	protected String manageZip(String aK1, String aT2, String aP2, String aK2, boolean aSilent) {
		OutputStream vFileOut = null;
		InputStream in = null;
      	try {
      		String vFileToZip = aK1;
        	File zippedFile = null;
	        File src = FileUtility.getFile(aK1);
	    	if ( src == null
	    		|| !src.exists() ) {
	    		if (StringUtility.isEmpty(aK1))
	    			throw new RuntimeException(LangManager.getMsgDef("MSG.0873", "Non e' stato specificato il file o la cartella da comprimere."));
	    		throw new RuntimeException(LangManager.getMsgDef("MSG.0874", "Il file %0 non è valido.", aK1));
	    	}
	    	boolean vIsDirectorySource = src.isDirectory(); 
	    	String vZippedFilePath = null;
	        // K2 can name an existing or creatable folder, giving <K2>/<source name>.zip. It can
	        // be an explicit .zip path. Otherwise ".zip" is appended. The mkdirs call creates any
	        // missing parent folders.
	        if ( StringUtility.isNotEmpty(aK2) ) {
	        	// T1/K1 e T2/K2 sono validi
	        	File dest = FileUtility.getFile(aK2);
	        	if (	(dest.exists() && dest.isDirectory()) 
			   	     || (!dest.exists() && (TelbetixUtility.isWellKnowFolderObject(aT2, aP2) || TelbetixUtility.isPathDirObject(aT2, aP2)))
	        		) { 
			        	// dest è una cartella che esiste o e' una cartella wellknow da creare
			        	//   crea il path a partire dal nome della sorgente  
		    		vZippedFilePath = aK2 + File.separator + src.getName() + ".zip";
		    		zippedFile  = FileUtility.getFileWithMkDirs(new File(aK2, src.getName() + ".zip"));
	        	} else if (aK2.toLowerCase().endsWith(".zip")) {
	        		// K2 e' un vero e proprio file zip espicito--> ok
	        		vZippedFilePath = aK2;
		    		zippedFile = FileUtility.getFileWithMkDirs(aK2);
	        	} else {
	        		// K2 non deve essere una cartella, quindi e' un file, si aggiunge solo l'estensione .zip se necessario
		       		vZippedFilePath = aK2 + ".zip";
		    		zippedFile = FileUtility.getFileWithMkDirs(aK2 + ".zip");
	        	}
	        } else {
	        	// T1/K1 valido, T2/K2 vuoto
        		vZippedFilePath = aK1 + ".zip";
	        	// With no K2, a folder source becomes "<folder>.zip". A file source loses its last
	        	// extension, so "a.b.txt" becomes "a.b.zip". A name without a dot just gets ".zip"
	        	// appended.
	        	if (vIsDirectorySource && StringUtility.isEmpty(aK2)) {
	        		//directory senza destinazione --> usa il nome file 
		    		zippedFile = FileUtility.getFileWithMkDirs(aK1 + ".zip");
	        	} else if (aK1.lastIndexOf('.') > 0) {
	        		// file con punto (potenziale estensione) --> nome destinazione senza l'ultima estensione
	        		vZippedFilePath = aK1.substring(0, aK1.lastIndexOf('.')) + ".zip";
		    		zippedFile = FileUtility.getFileWithMkDirs(aK1.substring(0, aK1.lastIndexOf('.')) + ".zip");
	       		} else 
	        		// file  senza punto --> nome destinazione = aggiungi ".zip" 
		    		zippedFile = FileUtility.getFileWithMkDirs(aK1 + ".zip");
	        }
	    	if (zippedFile != null) {
	    		LogManager.log(MainGuiFrame.LOG_CODE, zippedFile.getAbsolutePath() + " created");
	    		FileUtility.zip(src, zippedFile);
	    	} else {
	    		throw new RuntimeException(LangManager.getMsgDef("MSG.0875", "Non e' stato possibile creare l'archivio %0", vZippedFilePath == null ? "" : vZippedFilePath));
	    	}
        } catch (RuntimeException e) {
			LogManager.error(e);
			return getXmlMessage(iFunInput, e.getMessage(), e.getLocalizedMessage(), aSilent ? 20 : 80, UIMessageObject.TYPE.INFORMATION, aSilent ? null : "ERRORE");
		} catch (Exception e) {
			LogManager.error(e);
			return getXmlMessage(iFunInput, LangManager.getMessage("MSG.0071"), e.getLocalizedMessage(), aSilent ? 20 : 80, UIMessageObject.TYPE.INFORMATION, aSilent ? null : "ERRORE");
        } finally {
            if (vFileOut != null)
                try {
                	vFileOut.close(); 
				} catch (IOException e) {					
					LogManager.error(e);
				}
            if (in != null)
               try {
            	  in.close(); 
				} catch (IOException e) {
					LogManager.error(e);
				}
        }
        return this.getXmlMessage(20, LangManager.getMessage("MSG.0070"), STATE.OK);
	}
	
	 /**
     * Estrae un file zippato
     * 
     * @param aFunInput
     */
	protected String manageUnzip(UIFunInputStructure aFunInput) {
        try {
		    File vDestFolder = null;
		    File vZipFile    = null;
		    
		    if ( TelbetixUtility.isPathFileObject(aFunInput.getTipoOggetto1(), aFunInput.getParametroOggetto1()) && StringUtility.isNotEmpty(aFunInput.getCodiceOggetto1())) 
		            vZipFile = FileUtility.getFile(aFunInput.getCodiceOggetto1());
		    
		    if ( TelbetixUtility.isPathDirObject(aFunInput.getTipoOggetto2(), aFunInput.getParametroOggetto2()) && StringUtility.isNotEmpty(aFunInput.getCodiceOggetto2()) ) 
		            vDestFolder = FileUtility.getFile(aFunInput.getCodiceOggetto2());
		    // Nothing is extracted unless K1 is a path-file object with a code. The K2 folder is
		    // dereferenced without a null check, so a missing or non-directory K2 ends in the
		    // generic error. FldCr=1 is passed through as the folder-creation flag.
		    if (vZipFile != null) {
		    	boolean vFolderCreation = aFunInput.getParamValue("FldCr","").equalsIgnoreCase("1"); 
		        FileUtility.unzip(aFunInput.getCodiceOggetto1(), vDestFolder.getAbsolutePath(), vFolderCreation);
		    }
		} catch (Exception e) {
			LogManager.error(e);
			LogManager.log(MainGuiFrame.LOG_CODE, "Errore durante la decompressione.", e);
		    return this.getXmlMessage(80, LangManager.getMessage("MSG.0071"), STATE.ERROR);
		}
		return getXmlMessage(20, LangManager.getMessage("MSG.0070"), STATE.OK);
	}

	/**
     * Estrae un file zippato
     * 
     * @param aFunInput
     */
	protected String manageUnzipOld(UIFunInputStructure aFunInput) {
        int BUFFER = 2048;
        try {
		    File vDestFolder = null;
		    
		    if ( TelbetixUtility.isPathDirObject(aFunInput.getTipoOggetto2(), aFunInput.getParametroOggetto2()) 
		    	  && StringUtility.isNotEmpty(aFunInput.getCodiceOggetto2()) ) 
		            vDestFolder = FileUtility.getFile(aFunInput.getCodiceOggetto2());
		    
		    BufferedOutputStream dest = null;
		    FileInputStream fis = new FileInputStream(aFunInput.getCodiceOggetto1());
		    ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
		    ZipEntry entry = zis.getNextEntry();
		    while(entry != null) { 
		    	LogManager.logSYSOUT("Estraggo entry: " + entry.getName());
		    	// Directory entries are skipped, because their folders are created when the files
		    	// inside them are written.
		    	if (entry.isDirectory()) {
		    		LogManager.logSYSOUT("E' una directory, salto");
		    		entry = zis.getNextEntry();
		    		continue;
		    	}
		 LogManager.log(MainGuiFrame.LOG_CODE, "Extracting: " +entry);
		 int count;
		 byte[] data = new byte[BUFFER];
		 FileOutputStream fos = null;
		 if (vDestFolder != null) {
			 //scrive nella cartella destinazione, creando le cartelle necessarie
			 File vEntryFile = FileUtility.getFile(vDestFolder, entry.getName());
			 // Rejects an entry whose name climbs out of the destination folder through "..",
			 // which would otherwise let the archive write anywhere on disk. The whole extraction
			 // stops at the first such entry, and files already written stay in place.
			 if (!isInsideFolder(vDestFolder, vEntryFile))
				 throw new IOException("Entry zip fuori dalla cartella di destinazione: " + entry.getName());
			 File vOutStreamFile = FileUtility.getFileWithMkDirs(vEntryFile);
			 fos = new FileOutputStream(vOutStreamFile);
		 } else {
			 //scrive nella cartella corrente
			 if (!isInsideFolder(new File(".").getAbsoluteFile(), new File(entry.getName())))
				 throw new IOException("Entry zip fuori dalla cartella corrente: " + entry.getName());
			 fos = new FileOutputStream(entry.getName());
		 }
		 // The buffered stream is closed after each entry. If reading or writing throws, it stays
		 // open, as do the zip stream and the file stream, because the catch block closes nothing.
		 dest = new  BufferedOutputStream(fos, BUFFER);
	        while ((count = zis.read(data, 0, BUFFER)) != -1) {
		 dest.write(data, 0, count);
		 }
		 dest.flush();
		 dest.close();
		 // If reading the next entry header throws IllegalArgumentException, for example on an
		 // entry name the stream cannot decode, it tries once more to read the following entry. A
		 // second failure propagates and ends in the error message.
		 try {
		     entry = zis.getNextEntry();
		 } catch (IllegalArgumentException vEx) {
	        entry = zis.getNextEntry();
		 }
		 } //while
		 zis.close();
		 
	     } catch(Exception e) {
	    	 LogManager.error(e);
	    	 LogManager.log(MainGuiFrame.LOG_CODE, "Errore durante la decompressione.", e);
		 return this.getXmlMessage(80, LangManager.getMessage("MSG.0071"), STATE.ERROR);
	     }
		 return getXmlMessage(20, LangManager.getMessage("MSG.0070"), STATE.OK);
	}

	/**
	 * Containment check on canonical paths, so "..", "." and symbolic links are resolved before
	 * comparing. The separator is appended to the base before the prefix test, so a sibling such
	 * as "/data/outX" is not taken as inside "/data/out". The folder itself counts as inside.
	 */
	private static boolean isInsideFolder(File aFolder, File aFile) throws IOException {
		String vBase = aFolder.getCanonicalPath();
		String vPath = aFile.getCanonicalPath();
		String vPrefix = vBase.endsWith(File.separator) ? vBase : vBase + File.separator;
		return vPath.equals(vBase) || vPath.startsWith(vPrefix);
	}

	/**
	 * Visualizza su standard output il nome della entry e la sua percentuale di compressione<br>
	 * 
	 * @param e
	 */
	public static void print(ZipEntry e) {
		
		PrintStream outStr = System.out;
		outStr.print("added " + e.getName());
		// Ratio = (size - compressed) * 100 / size, using integer division. For example, size 1000
		// and compressed 250 give 75%. A size of 0 or -1 (unknown) prints 0% so the division never
		// runs.
		if (e.getMethod() == ZipEntry.DEFLATED) {
		    long size = e.getSize();
		    if (size > 0) {
			long csize = e.getCompressedSize();
			long ratio = ((size - csize) * 100) / size;
			outStr.println(" (deflated " + ratio + "%)");
		    } else {
		    	outStr.println(" (deflated 0%)");
		    }
		} else {
		    outStr.println(" (stored 0%)");
		}
		
	}
    
}
