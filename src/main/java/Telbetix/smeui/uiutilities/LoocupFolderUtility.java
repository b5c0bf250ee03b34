package Telbetix.smeui.uiutilities;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;

import java.io.File;
import java.util.Hashtable;

public class LoocupFolderUtility {

	//Imposta se mantenere in memoria la combinazione sottocartella/percorso
	private static boolean CACHE = false;
	
	
	/**
	 * Keyed by the sub-folder path alone, so every root change must clear it.
	 */
	private static Hashtable <String, String> FOLDER_CACHE = new Hashtable<>();
	private static String[] ROOT_FOLDERS_LIST = new String[3];

	/**
	 * aValue must not be null; a changed root clears the whole cache, not only entries of this
	 * root.
	 */
	public static void setFLR001(String aValue) {
		String vValue = aValue;
		if (!vValue.equalsIgnoreCase(ROOT_FOLDERS_LIST[0])){
			//Si invalidano i folder salvati e si aggiorna
			//il valore della cartella radice
			ROOT_FOLDERS_LIST[0] = vValue;
			FOLDER_CACHE.clear();
		}
	}

	public static void setFLR002(String aValue) {
		String vValue = aValue;
		if (!vValue.equalsIgnoreCase(ROOT_FOLDERS_LIST[1])){
			//Si invalidano i folder salvati e si aggiorna
			//il valore della cartella radice
			ROOT_FOLDERS_LIST[1] = vValue;
			FOLDER_CACHE.clear();
		}
	}
	
	public static void setFLR003(String aValue) {
		String vValue = aValue;
		if (!vValue.equalsIgnoreCase(ROOT_FOLDERS_LIST[2])){
			//Si invalidano i folder salvati e si aggiorna
			//il valore della cartella radice
			ROOT_FOLDERS_LIST[2] = vValue;
			FOLDER_CACHE.clear();
		}
	}	

	
	public static String getFolderURL(Oggetto aOggetto) {
		if (aOggetto!=null)
			return getFolderURL(new String[] {aOggetto.getTipo(), aOggetto.getParametro(), aOggetto.getCodice()});
		return getFolderURL(new String[] {null, null, null});
	}
	
	public static String getFolderURL(String aTipo, String aParametro, String aCodice) {
		return getFolderURL(new String[] {aTipo, aParametro, aCodice});
	}
	
	//ATTENTION. Use not compatible with Multi Folder 
	public static String getFolderURL(String[] aSubDirs) {

		String vRet = null;		
		String vRootFolder = null;
		int vStartSubFolderIndex = 0;

		// When the first two parts name a path-object type, the third part is the root itself and
		// sub-folders start after it.
		if (aSubDirs.length>=3 && TelbetixUtility.isPathDirObject(aSubDirs[0], aSubDirs[1])) {
			vRootFolder = aSubDirs[2];
			vStartSubFolderIndex = 3;
		}
		else {
			vRootFolder = UIVariableManager.resolveVariables("[AZI.OGG]");
			vStartSubFolderIndex = 0;
		}	
			
		//Si riduce il path a un formato naturale
		String vSubDirPath = "";
		for (int vI=vStartSubFolderIndex; vI<aSubDirs.length;vI++) {
			if(StringUtility.isNotEmptyString(aSubDirs[vI])){
				//Si aggiunge la sottocartella al path
				if(vI == 1){
					vSubDirPath += FileUtility.validateStringAsPath(aSubDirs[vI]);
				}else{
					vSubDirPath += File.separator + FileUtility.validateStringAsPath(aSubDirs[vI]);
				}
			}
		}
		
		// Since CACHE is false and never set here, this branch and the put below never run.
		if (CACHE && FOLDER_CACHE.containsKey(vSubDirPath)) {
			vRet = FOLDER_CACHE.get(vSubDirPath);			
		} else {
			vRet = vRootFolder + vSubDirPath;
		}

		//Si memorizza la sottocartella con la relativa root
		if (CACHE && vRet!=null)
			FOLDER_CACHE.put(vSubDirPath, vRet);
		
		return vRet;
	}	
}
