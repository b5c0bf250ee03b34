package Telbetix.smeui.uicommon.uiexternalservices.java.dirlookup;

import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smeui.uicommon.uiexternalservices.UILoocupSession;
import Telbetix.smeui.uicommon.uiexternalservices.java.UIJavaExternalServer;
import Telbetix.smeui.uicommon.uiexternalservices.java.UIJavaExternalServerInterface;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Servizio esterno che controlla periodicamente la directory indicata dal
 * parametro "DirUrl": per ogni file o directory trovato richiede la fun
 * F(EXD;*SCO;) con oggetto J1 PATHFILE/PATHDIR e poi lo cancella.
 */
public class DirectoryLookupJavaExternalService extends Thread implements UIJavaExternalServerInterface {

	/**
	 * Set once in initialize and not read again inside this class.
	 */
	private UILoocupSession 	iLoocupSession;

	private String				iLookupDirURL;
	private File				iLookupDir;
	/* (non-Javadoc)
	 * @see Telbetix.smeui.uicommon.uiexternalservices.java.UIJavaExternalServerInterface#initialize(Telbetix.smeui.uicommon.uiexternalservices.UILoocupSession, Telbetix.smeui.uicommon.uiexternalservices.java.UIJavaExternalServer)
	 */
	@Override
	public boolean initialize(UILoocupSession aLoocupSession,
			UIJavaExternalServer aServer) {
		iLoocupSession 		= aLoocupSession;
		iLookupDirURL 		= aServer.getParameterValue("DirUrl");
		iLookupDir 			= FileUtility.getFile(iLookupDirURL);
		// The thread is started only when the path resolves to an existing directory; otherwise
		// nothing runs and false is returned.
		if (iLookupDir!=null && FileUtility.fileExists(iLookupDir) && iLookupDir.isDirectory()){
			this.start();
			return(true);
			}
		else
			return(false);
		
		}

	/* (non-Javadoc)
	 * @see Telbetix.smeui.uicommon.uiexternalservices.java.UIJavaExternalServerInterface#readServiceXml(Telbetix.smeui.uimainmodule.UIFunInputStructure)
	 */
	@Override
	public String readServiceXml(UIFunInputStructure aFunInput) {
		return(null);
		}

	/* (non-Javadoc)
	 * @see Telbetix.smeui.uicommon.uiexternalservices.java.UIJavaExternalServerInterface#destroy()
	 */
	@Override
	public void destroy() {
		this.interrupt();
		
		}

	
	@Override
	public void run(){
		
		// Runs until destroy() interrupts the thread during sleep; an interrupt that arrives while
		// files are being processed is seen at the next sleep.
		while(true){
			
			// listFiles() returns null when the directory vanishes or cannot be read; that pass is
			// skipped and retried after the pause.
			File vFileList[] = iLookupDir.listFiles();
			if(vFileList != null && vFileList.length>0){
				
				File  vTmp;
				String vTipo;
				String vParametro;
				String vCodice;
				for(int i=0; i<vFileList.length; i++){
					vTmp 		= vFileList[i];
					vTipo 		= "J1";
					vParametro 	= null;
					if(vTmp.isDirectory())
						vParametro 	= "PATHDIR";
					else
						vParametro 	= "PATHFILE";
					
					// The canonical path is preferred so the fun gets an absolute, resolved path;
					// on IOException the path as listed is used.
					try{vCodice 	= vTmp.getCanonicalPath();}
					catch(IOException exc){vCodice = vTmp.getPath();}
					//Apro un nuovo embedded
					UILoocupSession.MAINFRAME.guiActionRequested("F(EXD;*SCO;) 1("+vTipo+";"+vParametro+";"+vCodice+")");
					// Each entry is deleted after its fun is requested, so it is not handed over
					// again on the next pass. The return value is ignored; a directory is
					// removed together with its contents.
					deleteRecursive(vTmp);
					}
				
				}

			//Ogni 5 sec
			try{
				// 5000 ms between directory scans.
				sleep(5000);
				Thread.yield();}
			catch(InterruptedException exc){
				// destroy() interrompe il thread: termino il ciclo
				return;
				}
			}
		
		}

	private static boolean deleteRecursive(File aFile){
		if(aFile.isDirectory() && !Files.isSymbolicLink(aFile.toPath())){
			File vChildren[] = aFile.listFiles();
			if(vChildren != null)
				for(File vChild : vChildren)
					deleteRecursive(vChild);
			}
		return(aFile.delete());
		}
	}
