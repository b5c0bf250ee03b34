package Telbetix.smec_s.utility.clipboard;

import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.ImageUtilities;
import Telbetix.smec_s.utility.LogManager;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the last type and value read from the clipboard in static fields shared by the whole
 * process.
 */
public class SmeClipboard {
	public static final int TYPE = 0;
	public static final int VALUE = 1;
	public static final String TYPE_STRING = "1";
	public static final String TYPE_FILE_LIST = "2";
	public static final String TYPE_FILE = "3";
	public static final String TYPE_SMEIMG = "4";
	public static final String TYPE_SMEOBJ = "5";
	public static final String VALUE_SMEOBJ_PREFIX = "SMEOBJ:";
	private static String CLIPTYPE = null;
	private static String CLIPVALUE =null;
	
	
	public static String getClipType(){
		return CLIPTYPE;
	}
	
	public static String getClipValue(){
		return CLIPVALUE;
	}

	public static void setClipType(String aType){
		CLIPTYPE = aType;	
	}

	public static void setClipValue(String aValue){
		CLIPVALUE = aValue;
	}
	
	
	public static SmeClipboardEntry getClipboardEntry(){
		return getClipboardEntry(getClipboard());
	}
	
	/**
	 * The type is read first, because the value extraction depends on it.
	 */
	public static SmeClipboardEntry getClipboardEntry(Clipboard aClipboard){
		String vType = getClipboardType(aClipboard);
		String vValue= getClipboardValue(aClipboard, vType);
		return new SmeClipboardEntry(vType, vValue);
	}
	
	public static Clipboard getClipboard(){
		return  Toolkit.getDefaultToolkit().getSystemClipboard();
	}
	
	
    public static String getClipboardValue(String aType){
		return getClipboardValue(getClipboard(), aType);
	}
    
	/**
	 * Extracts the value for the given type and also stores it as the current clip value; null
	 * when nothing matches or the flavor is unsupported.
	 */
	public static String getClipboardValue(Clipboard aClipboard, String aType){
		String vRet = null;
		
		//from system clipboard
		Clipboard vSysClipboard = aClipboard;
       if (vSysClipboard!=null){
    	   Transferable vTranfereable = vSysClipboard.getContents(null); 
    	   DataFlavor[] vArr = vTranfereable.getTransferDataFlavors();
    	   //la sequenza di esecuzione é importante perché in caso di imm in clipboard ottengo un file e
    	   // un'immagine. Alla prima scansione in questo caso vRet non é nulle quindi non lo catturo!
    	   String vFilePathSeparator = "; "; 
    	   // The type check does not depend on i, so the loop only retries the same extraction
    	   // until a value is found or the flavors run out.
    	   for(int i=0; i<vArr.length && vRet == null; i++){
    		   try{
	    		   if (TYPE_STRING.equalsIgnoreCase(aType )){
		    		   Object vObj = vTranfereable.getTransferData(DataFlavor.stringFlavor);
			    	   if (vObj != null){
			    		   String vString = (String) vObj;
			    		   if (vString != null){
			    			   vRet = vString;
			    		   }
			    	   }
	    		   }else if (TYPE_FILE.equalsIgnoreCase(aType)){
	    			   //file (il problema é che se ho una immagine in clipboard mi restituisce sia un file
	    			   // che un'immagine, nè mi pare di trovare una properties per capire il che tipo sia...)
	    			   List<File> vTransferData = (List<File>)vTranfereable.getTransferData (DataFlavor.javaFileListFlavor);
	    			   if (vTranfereable != null){
	    				   ArrayList<File> vData = new ArrayList<File>(vTransferData);
	    				   // Only the first file is taken; an empty list throws
	    				   // IndexOutOfBoundsException, which is not caught here.
	    				   File vSingleFile = vData.get(0);
	    				   vRet = vSingleFile.getAbsolutePath();
	    			   }
	    		   }else if (TYPE_FILE_LIST.equalsIgnoreCase(aType)){
	    			   //file (il problema é che se ho una immagine in clipboard mi restituisce sia un file
	    			   // che un'immagine, nè mi pare di trovare una properties per capire il che tipo sia...)
	    			   List<File> vTransferData = (List<File>)vTranfereable.getTransferData (DataFlavor.javaFileListFlavor);
	    			   if (vTranfereable != null){
	    				   ArrayList<File> vData = new ArrayList<File>(vTransferData);
	    				   Iterator<File> vIterator = vData.iterator();
	    				   while (vIterator.hasNext()){
	    					   File vSingleFile = vIterator.next();
	    					   if (vRet == null){
	    						   vRet = "";
	    					   }
	    					   // Paths are joined with "; ", and the trailing separator is removed
	    					   // below; two files give "C:\a.txt; C:\b.txt".
	    					   vRet = vRet.concat(vSingleFile.getAbsolutePath().concat(vFilePathSeparator));
	    				   }
	    				   //rimuovo l'ultimo ";"...
	    				   if (vRet!= null && vRet.endsWith(vFilePathSeparator)){
	    					   vRet = vRet.substring(0,vRet.length()-vFilePathSeparator.length()).trim();
	    				   }
	    			   }
	    		   }else if (TYPE_SMEIMG.equalsIgnoreCase(aType)){
	    			   //image in clipboard
	    			   try{
	    				   Object vObj = vTranfereable.getTransferData(DataFlavor.imageFlavor);
	    				   if (vObj != null){
	    					   Image vImage = (Image)vObj;
	    					   if (vImage != null){
	    						   //salvo su file l'immagine...
	    						   File vFile = FileUtility.createTempFile("", "IMG", System.currentTimeMillis()+".png");
	    						   ImageUtilities.writeAsPngFile(vImage, vFile);
	    						   if (vFile != null){
	    							   vRet = vFile.getAbsolutePath();
	    						   }
	    					   }
	    				   }
	    			   }catch (UnsupportedFlavorException vEx){
	    				   //file (il problema é che se ho una immagine in clipboard mi restituisce sia un file
		    			   // che un'immagine, nè mi pare di trovare una properties per capire il che tipo sia...)
		    			   Object vObj = vTranfereable.getTransferData(DataFlavor.javaFileListFlavor);
		    			   if (vObj != null){
			    			   List<File> vTransferData = (List<File>)vTranfereable.getTransferData (DataFlavor.javaFileListFlavor);
			    			   if (vTranfereable != null){
			    				   ArrayList<File> vData = new ArrayList<File>(vTransferData);
			    				   File vSingleFile = vData.get(0);
			    				   String vFilePath = vSingleFile.getAbsolutePath(); 
			    				   //solo i file png sono considerati immagini
			    				   if (vFilePath.toLowerCase().endsWith(".png")){
				    				   vRet = vFilePath;
			    				   }
			    			   }
		    			   }
	    			   }
	    		   }else if (TYPE_SMEOBJ.equalsIgnoreCase(aType)){
	    			   Object vObj = vTranfereable.getTransferData(DataFlavor.stringFlavor);
	    			   if (vObj != null){
	    				   String vString = (String) vObj;
	    				   if (vString != null){
	    					   // Drops the "SMEOBJ:" prefix after trimming, so
	    					   // "SMEOBJ:723;451;desc" yields "723;451;desc".
	    					   vRet = vString.trim().substring(VALUE_SMEOBJ_PREFIX.length()); //solo l'id..
	    				   }
	    			   }
	    		   }
    		   }catch(UnsupportedFlavorException vEx){
    			   
    		   }catch(IOException vEx){
    			   
    		   }
    	   }
       }
		setClipValue(vRet);
       return vRet;
	}
	
    public static String getClipboardType(){
    	return getClipboardType(getClipboard());
    }
    

	/**
	 * Detects the clipboard content type and stores it as the current clip type; null when nothing
	 * is recognised.
	 */
	public static String getClipboardType(Clipboard aClipboard){
		String vRet = null;
		//from system clipboard
		Clipboard vSysClipboard = aClipboard;
       if (vSysClipboard!=null){
    	   Transferable vTranfereable = vSysClipboard.getContents(null); 
    	   DataFlavor[] vArr = vTranfereable.getTransferDataFlavors();
    	   //la sequenza di esecuzione é importante perché in caso di imm in clipboard ottengo un file e
    	   // un'immagine. Alla prima scansione in questo caso vRet non é nulle quindi non lo catturo!
    	   String vFilePathSeparator = "; "; 
    	   for(int i=0; i<vArr.length && vRet == null; i++){
    		   try{
	    		    //string
    			   if (vTranfereable != null && vTranfereable.isDataFlavorSupported(DataFlavor.stringFlavor)){
		    		   Object vObj = vTranfereable.getTransferData(DataFlavor.stringFlavor);
			    	   if (vObj != null){
			    		   String vString = (String) vObj;
			    		   if (vString != null){
			    			   //TODO: va aggiunto un check sul file dell'obj...
			    			   //codice SMEOBJ:723;451;la_mia_descrizione...
			    			   if (vString.toUpperCase().trim().startsWith(VALUE_SMEOBJ_PREFIX)){ 
			    				   //check N°DINZIONE
			    				   if (vString.indexOf(";") > -1 && vString.split(";").length == 3){
				    				   vString = vString.trim().substring(VALUE_SMEOBJ_PREFIX.length());
				    				   String[] vPart = vString.split(";");
				    				   // The length checks run after the prefix has been removed,
				    				   // so the first part is the code that follows "SMEOBJ:".
				    				   if (vPart[0].trim().length()<3 && vPart[1].trim().length()<10){
				    					   vRet = TYPE_SMEOBJ;
				    				   }else{
				    					   vRet = TYPE_STRING;
				    				   }
			    				   }else{
			    					   vRet = TYPE_STRING;
			    				   }
			    			   }else{
			    				   vRet = TYPE_STRING;
			    			   }
			    		   }
			    	   }
	    		   }else if (vTranfereable!= null && vTranfereable.isDataFlavorSupported (DataFlavor.javaFileListFlavor)){
	    			   //file (il problema é che se ho una immagine in clipboard mi restituisce sia un file
	    			   // che un'immagine, nè mi pare di trovare una properties per capire il che tipo sia...)
	    			   List<File> vTransferData = (List<File>)vTranfereable.getTransferData (DataFlavor.javaFileListFlavor);
	    			   if (vTranfereable != null){
	    				   ArrayList<File> vData = new ArrayList<File>(vTransferData);
	    				   // More than one file is a file list; a single ".png" file counts as an
	    				   // image, and any other single file, or an empty list, is a plain file.
	    				   if (vData.size()>1){
	    					   //file list
	    					   vRet = TYPE_FILE_LIST;
	    				   }else{
	    					   File vFile = vData.size()>0?vData.get(0):null;
	    					   String vPath = vFile!= null?vFile.getAbsolutePath():"";
	    					   boolean vIsImageFile = vPath.toLowerCase().endsWith(".png");
	    					   if (vIsImageFile){
		    					   vRet = TYPE_SMEIMG;
	    					   }else{
	    					   //file
		    					   vRet = TYPE_FILE;
	    					   }
	    				   }
	    			   }
	    		   }else if (vTranfereable != null && vTranfereable.isDataFlavorSupported(DataFlavor.imageFlavor)){
	    			   //image in clipboard
	    			   Object vObj = vTranfereable.getTransferData(DataFlavor.imageFlavor);
	    			   if (vObj != null){
	    				   Image vImage = (Image)vObj;
	    				   if (vImage != null){
	    					   vRet = TYPE_SMEIMG;
	    				   }
	    			   }
	    		   }
    		   }catch (UnsupportedFlavorException vEx){
    			   
    		   }catch(IOException vEx){
    			   
    		   }
    	   }
       }
       setClipType(vRet);
       return vRet;
	}
	
    /**
     * Has no effect; clipboard writes go through the two-argument overload.
     */
    public static void setClipboard(String aValue){
    	//non fa nulla
    }
    
    /**
     * Replaces the system clipboard contents; the value is split on ";" for the file types, and
     * paths that do not exist are skipped.
     */
    public static void setClipboard(String aClipType, String aClipValue){
    	
    	Transferable vTransfereable = null;

    	if(TYPE_SMEIMG.equalsIgnoreCase(aClipType)){
    		
    		List<File> vToCopyOnClipboardFilesList = null;
    				   
    		String vClipValue = aClipValue;
    		ArrayList<File> vFileList = new ArrayList<File>();
    		String[] vPathArr = vClipValue.split(";");
    		for (int vI=0; vI<vPathArr.length; vI++){
    			File vFile = new File(vPathArr[vI].trim());
    			try{
	    			// Only existing files whose canonical path ends in ".png" are kept; an
	    			// IOException on one path is logged and that path is skipped.
	    			boolean vIsImageFile = vFile.getCanonicalPath().toLowerCase().endsWith(".png");
	    			if (vFile.exists() && vIsImageFile){
	    				vFileList.add(vFile);
	    			}
    			}catch(IOException vEx){
    				LogManager.error(vEx);
    			}
    		}
    		vToCopyOnClipboardFilesList = vFileList;
    		vTransfereable = new FileListSelection(vToCopyOnClipboardFilesList);
    		
    	}else if (TYPE_FILE.equalsIgnoreCase(aClipType)){
    		List<File> vToCopyOnClipboardFilesList = null;
    		
    		String vClipValue = aClipValue;
    		ArrayList<File> vFileList = new ArrayList<File>();
    		String[] vPathArr = vClipValue.split(";");
    		for (int vI=0; vI<vPathArr.length; vI++){
    			File vFile = new File(vPathArr[vI].trim());
    			if (vFile.exists()){
    				vFileList.add(vFile);
    			}
    		}
    		vToCopyOnClipboardFilesList = vFileList;
    		vTransfereable = new FileListSelection(vToCopyOnClipboardFilesList);
    		
    	}else if (TYPE_FILE_LIST.equalsIgnoreCase(aClipType)){
    		List<File> vToCopyOnClipboardFilesList = null;
    		
    		String vClipValue = aClipValue;
    		ArrayList<File> vFileList = new ArrayList<File>();
    		String[] vPathArr = vClipValue.split(";");
    		for (int vI=0; vI<vPathArr.length; vI++){
    			File vFile = new File(vPathArr[vI].trim());
    			if (vFile.exists()){
    				vFileList.add(vFile);
    			}
    		}
    		vToCopyOnClipboardFilesList = vFileList;
    		vTransfereable = new FileListSelection(vToCopyOnClipboardFilesList);
    	}else if (TYPE_SMEOBJ.equalsIgnoreCase(aClipType)){
    		String vClipValue = aClipValue;
    		ArrayList<File> vFileList = new ArrayList<File>();
    		String[] vPathArr = vClipValue.split(";");
    		for (int vI=0; vI<vPathArr.length; vI++){
    			File vFile = new File(vPathArr[vI]);
    			if (vFile.exists()){
    				vFileList.add(vFile);
    			}
    		}
    		// The prefix is added back, so a later read can detect TYPE_SMEOBJ; the file list
    		// built above is not used.
    		vTransfereable = new StringSelection(VALUE_SMEOBJ_PREFIX.concat(aClipValue));
    	}else{
    		vTransfereable = new StringSelection(aClipValue);
    	}
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(vTransfereable, null);
	}
    
}
