package Telbetix.smec_s.utility;

import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uimainmodule.MainGuiFrame;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

/** 
 * Thread per la copia ricorsiva di cartelle
 * 
 */
public class CopyDirectoryThread extends ProgressionDialogThread {
	
	private File iFromDirectory;
	private File iToDirectory; 
	private int iIndex;
	private Hashtable<String, Boolean> copyList = new Hashtable<String, Boolean>();

	/**
	 * Orchestra una copia ricorsiva tra due cartelle mostrando il progresso nel tempo
	 * @param aFromDirectory		cartella di origine
	 * @param aToDirectory			cartella di destinazione
	 * @param aDelete				se true elimina la destinazione
	 * @param copyRootDir			se true in fase di copia non sostituisce il path della destinazione 
	 * 								con la destinazione passata in input ma vi aggiunge il nome della cartella di origine
	 */
	public CopyDirectoryThread(File aFromDirectory, File aToDirectory, boolean aDelete, boolean copyRootDir) {

		iFromDirectory = aFromDirectory;
		iToDirectory = aToDirectory;
        // The source list is taken before the destination is created or cleared, so a destination
        // nested inside the source is never copied into itself.
        copyList = new Hashtable<String, Boolean>();
								
		// cartella stessa
		if (FileUtility.isTheSameFolder(iFromDirectory, iToDirectory)) {
			LogManager.log(MainGuiFrame.LOG_CODE, LogManager.T_ERR, "copyDirectory: Tentativo di copia di una cartella in sè stessa!");
			// Copying a folder into itself is refused with an exception, before the source is
			// checked.
			throw new RuntimeException(LangManager.getMessage("MSG.0447"));
		}

		// A missing or non-directory source returns without starting the thread, so the dialog is
		// never shown.
		if (aFromDirectory == null || !aFromDirectory.exists() || !aFromDirectory.isDirectory()) 
			return;
		
        File[] vFilesToCopy = FileUtility.recursiveFileList(iFromDirectory, true);
 		// individuo i file da copiare e determino il max della progressbar
        int vFileCount = 0;
        for (int i=0; i<vFilesToCopy.length; i++) {
        	copyList.put(vFilesToCopy[i].getAbsolutePath(), true);
			// file veri e propri, conto solo i file
			vFileCount += (vFilesToCopy[i].isFile()?1:0);
        }
        // Only regular files advance the progress bar, so its maximum counts files and not
        // folders.
        setMaxValue(vFileCount);

        // ottiene la cartella di destinazione
		if (copyRootDir) {
			String vSourceFolderName = aFromDirectory.getName();
			// With copyRootDir, copying /a/src to /b gives /b/src as the destination.
			iToDirectory = FileUtility.getFile(aToDirectory, vSourceFolderName);
		}
		
		// elimina (se previsto) e ricrea la destinazione
		if (!FileUtility.fileExists(iToDirectory)) {
			iToDirectory.mkdirs();
		}  else if (iToDirectory.isDirectory()) {
			// The destination is removed and recreated only when aDelete is set; otherwise new
			// files are added over the existing content.
			if (aDelete) {
				try {
					FileUtility.deleteDirectory(iToDirectory);
				} catch (IOException exc) {
					LogManager.error(exc);
				}
				iToDirectory.mkdirs();
			}
		}

		// lancia la copia ricorsiva tra le cartelle
		doThread();
	}
	
	/**
	 * Esegue la copia delle cartelle
	 */
	public void run() {
		// lancia la copia ricorsiva tra le cartelle
		copyDirectory(iFromDirectory, iToDirectory);
        // termina la progressbar
        closeThread();
	}

	/**
	 * Metodo ricorsivo per la copia di cartelle e sottoelementi
	 * @param aFromDirectory		cartella di partenza
	 * @param aToDirectory			cartella di arrivo
	 */
	private void copyDirectory(File aFromDirectory, File aToDirectory) {
		File[] files = aFromDirectory.listFiles();

		LogManager.log(MainGuiFrame.LOG_CODE, LogManager.T_INFO, "copyDirectory - contenuto cartella " + aFromDirectory.getAbsolutePath());
		LogManager.log(MainGuiFrame.LOG_CODE, LogManager.T_INFO, "copyDirectory - files.length=" + files.length);
		
		// ciclo su tutti i file
		for (int i=0; i<files.length; i++) {
			File newFile = null;
			
			// copio solo i file individuati in precedenza
			if (copyList.containsKey(files[i].getAbsolutePath())) {
				// determina il nuovo file
				newFile = FileUtility.getFile(aToDirectory, files[i].getName());
				if (newFile != null) {
					LogManager.log(MainGuiFrame.LOG_CODE, LogManager.T_INFO, "copyDirectory - copio file " + newFile.getAbsolutePath());
					if (files[i].isDirectory()) {
						// se il file è una directory la ricrea e richiama il metodo sulla nuova directory
						newFile.mkdirs();
						copyDirectory(files[i], newFile);
					} else {
						// altrimenti esegue la copia del file tra origine e destinazione determinata
						try {
							FileUtility.copy(files[i], newFile);							
						} catch (IOException exc) {
							LogManager.error(exc);
						}
						
						// The counter grows even when a copy fails, so the bar always reaches the
						// maximum.
						iIndex++;
						setCurrentValue(iIndex);
						setText(LangManager.getMessage("LAB.0278", files[i].getName()));						
					}
				}
			}
		}
	}
}
