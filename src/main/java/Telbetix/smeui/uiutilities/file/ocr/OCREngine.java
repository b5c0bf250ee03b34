/*
 * Runs text extraction over PDF and image files through a pluggable agent and saves the text next
 * to copies of the inputs. Each work overload looks up a class name by engine code in
 * OCR_ENGINE_TABLE and loads it by reflection as an OCRAgentInterface. It then calls ocrIt per
 * file, writes the text or an error line to a .s12 file, and copies the input into a second
 * folder. The folder-based overload reports success as booleans, the array-based one as
 * OCRFileResult objects. The instance fields set from argument strings are not read by the work
 * methods, which take all settings as parameters.
 */
package Telbetix.smeui.uiutilities.file.ocr;

import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.ImageUtilities;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.file.ExtendedFileUtility;
import Telbetix.smeui.uiutilities.file.ocr.agent.OCRAgentInterface;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;

public class OCREngine {

    /**
     * Extension of the text output files: an input named scan.pdf yields scan.s12.
     */
    public static final String OCR_OUTPUT_FILE_EXTENSION = "s12";
    public static final int PDFBOX_ENGINE = 0;
    public static final int TESSERACT_ENGINE = 1;
    public static final int ABBYY_ENGINE = 2;
    public static final int ZXING_BARCODE_ENGINE = 3;
    /**
     * Keys are the engine constants above; values are fully qualified class names loaded with
     * Class.forName and created with newInstance, so each class needs an accessible no-argument
     * constructor.
     */
    static final Hashtable<Integer, String> OCR_ENGINE_TABLE = new Hashtable<Integer, String>();

    static {
        OCR_ENGINE_TABLE.put(PDFBOX_ENGINE, "Telbetix.smeui.uiutilities.file.ocr.agent.impl.OCRAgentPDFBox");
        OCR_ENGINE_TABLE.put(TESSERACT_ENGINE, "Telbetix.smeui.uiutilities.file.ocr.agent.impl.OCRAgentTesseract");
        OCR_ENGINE_TABLE.put(ABBYY_ENGINE, "Telbetix.smeui.uiutilities.file.ocr.agent.impl.OCRAgentABBYY");
        OCR_ENGINE_TABLE.put(ZXING_BARCODE_ENGINE, "Telbetix.smeui.uiutilities.file.ocr.agent.impl.OCRAgentZxingBarcodeReader");
    }

    public static final String DEFAULT_PATH_DIR = ".";
    /**
     * Defaults kept when no matching argument is given: -1 for the file count, the current folder,
     * and the PDFBox engine.
     */
    int iMaxNumFiles = -1;
    String iPathDirPath = DEFAULT_PATH_DIR;
    int iEngine = PDFBOX_ENGINE;

    /**
     * Arguments are matched by prefix with the value attached directly: "--n5" sets the count to 5
     * and "--d/data/in" sets the folder to /data/in. A bad number such as "--nabc" is logged and
     * resets the count to -1. Later arguments override earlier ones, and unmatched ones are
     * ignored.
     */
    public OCREngine(String[] vArgs) {
        if (vArgs != null && vArgs.length > 0) {
            for (int vI = 0; vI < vArgs.length; vI++) {
                if (vArgs[vI].startsWith("--n")) {
                    //maxNumFiles test
                    try {
                        iMaxNumFiles = Integer.parseInt(vArgs[vI].substring("--n".length()));
                    } catch (NumberFormatException vEx) {
                        iMaxNumFiles = -1;
                        LogManager.error(vEx);
                    }
                } else if (vArgs[vI].startsWith("--d")) {
                    //path dir test
                    try {
                        iPathDirPath = vArgs[vI].substring("--d".length());
                    } catch (NumberFormatException vEx) {
                        LogManager.error(vEx);
                    }
                } else if (vArgs[vI].startsWith("--tesseract")) {
                    //Tesseract engine flag
                    iEngine = TESSERACT_ENGINE;
                }
            }
        }
    }

    /**
     * Walks every entry of a fixed folder and runs the chosen engine on each file separately,
     * printing each result. For engines other than the barcode one, only PDFs are passed on. For
     * the barcode engine, a PDF is first rendered to one JPG per page and the original is copied
     * into the output folder, while image files go through as they are.
     */
    public static void main(String[] vArgs) {
        int vOcrEngineType = OCREngine.TESSERACT_ENGINE;
        File[] vFiles = new File("C:\\Users\\sampleuser\\Desktop\\2017_09_13_14_11_38").listFiles();
        File vDestDir = new File("C:\\tmp\\ocr\\out");

        for (int vI = 0; vI < vFiles.length; vI++) {
            File[] vInputFiles = null;
            File vCandidate = vFiles[vI];
            if(vOcrEngineType!=OCREngine.ZXING_BARCODE_ENGINE){
                String vFileExt = FileUtility.getFileExtension(vCandidate, false);
                vInputFiles = vFileExt.toLowerCase().endsWith("pdf")
                        ? new File[]{vCandidate}
                        : new File[0];
            }else{
                String vFileExt = FileUtility.getFileExtension(vCandidate, false);
                if(vFileExt.toLowerCase().endsWith("pdf")){
                    try {
                    // Page images go into a temporary folder named with the current time in
                    // milliseconds, so each PDF normally gets its own folder.
                    LinkedList<File> vEsiti = ImageUtilities.getPdfPagesAsImage(vCandidate, FileUtility.getDirectoryWithMkDirs(FileUtility.getFile(FileUtility.getLoocupTempFolder(""+System.currentTimeMillis(), "OCR"), "TOIMG").getAbsolutePath()), "jpg", true);
                        vInputFiles = vEsiti!=null
                                ?vEsiti.toArray(new File[vEsiti.size()])
                                :new File[0];
                        {
                            File vDestFile = FileUtility.getFile(vDestDir, vCandidate.getName());
                            // Any earlier copy with the same name is deleted before copying.
                            if (vDestFile.exists()) {
                                vDestFile.delete();
                            }
                            FileUtility.copy(vCandidate, vDestFile);
                        }

                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }else{
                    vInputFiles = ExtendedFileUtility.isImageFile(vCandidate)
                            ?new File[]{vCandidate}
                            :new File[0];
                }

            }
            // A fresh engine is built without arguments for each file; the work overload used here
            // does not read the instance fields.
            OCREngine vEngine = new OCREngine(new String[0]);
            for(int vJ=0; vJ<vInputFiles.length; vJ++){
                File vFile = vInputFiles[vJ];
                OCRFileResult[] vResult = vEngine.work(new File[]{vFile}, "C:\\tmp\\ocr\\out", vOcrEngineType);

                for (int vK = 0; vK < vResult.length; vK++) {
                    OCRFileResult vOcrFileResult = vResult[vK];
                    if (vOcrFileResult != null) {
                        System.out.println(vOcrFileResult.getElaboratedFile()+": "+vOcrFileResult.getResult());
                    }
                }
            }
        }
    }

    /**
     * With a null destination, the four-argument overload derives the output folders from the
     * source path.
     */
    public boolean[] work(String aSrcPathDir, int aMaxNumFiles, int aOCREngine) {
        return work(aSrcPathDir, null, aMaxNumFiles, aOCREngine);
    }

    /**
     *
     * @param aSrcPathDir
     * @param aDstPathDir (se diverso da null la cartella di destinazione (TXT e
     * PDF) sarà quella specificata a livello di parametro)
     * @param aMaxNumFiles
     * @param aOCREngine
     * @return
     */
    public boolean[] work(String aSrcPathDir, String aDstPathDir, int aMaxNumFiles, int aOCREngine) {
        boolean[] vRet = null;
        String vSrcPathDir = null;
        // An empty source falls back to the current folder ".".
        if (StringUtility.isEmptyString(aSrcPathDir)) {
            vSrcPathDir = DEFAULT_PATH_DIR;
        } else {
            vSrcPathDir = aSrcPathDir;
        }

        File vIn = new File(vSrcPathDir);
        // For a relative path without a parent, such as ".", getParentFile returns null, and new
        // File(null, child) then resolves the output folders against the working directory.
        File vParent = vIn.getParentFile();

        // Only the Tesseract code gets its own label; every other code, including ABBYY and
        // barcode, writes under ELABORATI_PDFBOX. With source /data/in and Tesseract, the folders
        // are /data/ELABORATI_TESSERACT/TXT and /data/ELABORATI_TESSERACT/PDF.
        File vDestDirTxt = new File(vParent, "ELABORATI_" + (aOCREngine == TESSERACT_ENGINE ? "TESSERACT" : "PDFBOX") + File.separator + "TXT");
        File vDestDirPDF = new File(vParent, "ELABORATI_" + (aOCREngine == TESSERACT_ENGINE ? "TESSERACT" : "PDFBOX") + File.separator + "PDF");

        // A non-empty destination replaces both folders, so text outputs and input copies land
        // side by side in it.
        if (StringUtility.isNotEmpty(aDstPathDir)) {
            vParent = new File(aDstPathDir);
            vDestDirTxt = vParent;
            vDestDirPDF = vParent;
        }
        if (!vDestDirTxt.exists()) {
            vDestDirTxt.mkdirs();
        }
        if (!vDestDirPDF.exists()) {
            vDestDirPDF.mkdirs();
        }

        // When the source does not exist, the method returns null rather than an empty array,
        // after the output folders have already been created.
        if (vIn.exists()) {
            File[] vInFiles = null;
            if (vIn.isDirectory()) {
                // From a folder, only names ending in .pdf in any letter case are taken, in the
                // unsorted order listFiles gives. A single file is taken whatever its extension.
                vInFiles = vIn.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File aDir, String aName) {
                        return aName != null && aName.toLowerCase().endsWith(".pdf");
                    }
                });
            } else {
                vInFiles = new File[]{vIn};
            }

            //managed set number files in configuration
            int vLimit = vInFiles.length;
            // Only a positive limit below the file count trims the list. With 10 files, a limit of
            // 3 processes 3, while 0, -1 or 20 process all 10.
            if (0 < aMaxNumFiles && aMaxNumFiles < vLimit) {
                vLimit = aMaxNumFiles;
            }
            // Entries start false and become true only after the text file is written and the
            // input is copied.
            vRet = new boolean[vLimit];
            for (int i = 0; i < vRet.length; i++) {
                vRet[i] = false;
            }
            OCRAgentInterface vOcrInterface = null;
            Integer vEngineCode = new Integer(aOCREngine);

            // An unknown code, or a class that fails to load, leaves the agent null; load errors
            // are printed, not rethrown.
            if (OCR_ENGINE_TABLE.get(vEngineCode) != null) {
                String vOcrAgent = OCR_ENGINE_TABLE.get(vEngineCode);
                if (StringUtility.isNotEmptyString(vOcrAgent)) {
                    Class vClass = null;
                    try {
                        vClass = Class.forName(vOcrAgent);
                        vOcrInterface = (OCRAgentInterface) vClass.newInstance();
                    } catch (ClassNotFoundException ex) {
                        ex.printStackTrace();
                    } catch (InstantiationException ex) {
                        ex.printStackTrace();
                    } catch (IllegalAccessException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            for (int vI = 0; vI < vLimit; vI++) {
                File vFile = vInFiles[vI];

                String vText = "";
                vText = vOcrInterface.ocrIt(vFile, null);

                // A null result from the agent is replaced by an error line. In both cases the
                // file's base name is appended after a CRLF, so every output ends with the source
                // name.
                if (vText != null) {
                    vText = vText.concat("\r\n" + FileUtility.getFileNameNoExtension(vFile));
                } else {
                    vText = ("*ERROR: estrazione OCR da file " + FileUtility.getFileNameNoExtension(vFile) + " fallita").concat("\r\n" + FileUtility.getFileNameNoExtension(vFile));
                }
                LogManager.logSYSOUT("Text in the document n. " + (vI + 1) + " (" + vText.length() + " caratteri):" + vText);
                // Cuts at the last dot, so scan.page.pdf becomes scan.page and its output
                // scan.page.s12.
                String vFileNameNoExt = vFile.getName().substring(0, vFile.getName().lastIndexOf("."));
                File vFileToStrip = new File(vDestDirTxt, vFileNameNoExt.concat(".").concat(OCR_OUTPUT_FILE_EXTENSION));
                try {
                    BufferedOutputStream vOut = new BufferedOutputStream(new FileOutputStream(vFileToStrip));
                    // getBytes encodes with the platform default charset.
                    vOut.write(vText.getBytes());
                    vOut.flush();
                    vOut.close();
                    copyFile(vFile, new File(vDestDirPDF, vFile.getName()));
                    // Set only when writing and copying both finish; an IOException is logged and
                    // leaves the entry false.
                    vRet[vI] = true;
                } catch (FileNotFoundException ex) {
                    LogManager.error(ex);
                } catch (IOException ex) {
                    LogManager.error(ex);
                }
            }
        }
        return vRet;
    }

    /**
     * Processes the given files in order, using one destination folder for both text and copies.
     * Every slot is prefilled with a false result for its file, so skipped or failed files still
     * appear in the returned array. A null input array gives a null return.
     */
    public OCRFileResult[] work(File[] aFilesToElaborate, String aDstPathDir, int aOCREngine) {
        OCRFileResult[] vRet = null;

        File[] vInputFiles = aFilesToElaborate;
        File vDestDirTxt = new File(aDstPathDir);
        File vDestDirPDF = new File(aDstPathDir);

        if (!vDestDirTxt.exists()) {
            vDestDirTxt.mkdirs();
        }
        if (!vDestDirPDF.exists()) {
            vDestDirPDF.mkdirs();
        }

        OCRAgentInterface vOcrInterface = null;
        Integer vEngineCode = new Integer(aOCREngine);

        if (OCR_ENGINE_TABLE.get(vEngineCode) != null) {
            String vOcrAgent = OCR_ENGINE_TABLE.get(vEngineCode);
            if (StringUtility.isNotEmptyString(vOcrAgent)) {
                Class vClass = null;
                try {
                    vClass = Class.forName(vOcrAgent);
                    vOcrInterface = (OCRAgentInterface) vClass.newInstance();
                } catch (ClassNotFoundException ex) {
                    ex.printStackTrace();
                } catch (InstantiationException ex) {
                    ex.printStackTrace();
                } catch (IllegalAccessException ex) {
                    ex.printStackTrace();
                }
            }
        }

        if (vInputFiles != null) {
            File[] vInFiles = vInputFiles;

            int vLimit = vInFiles.length;
            vRet = new OCRFileResult[vLimit];
            for (int i = 0; i < vRet.length; i++) {
                vRet[i] = new OCRFileResult(vInFiles[i], Boolean.FALSE);
            }
            // Only files whose lowercased extension appears in the agent's getManagerFileType list
            // are processed; the others keep the prefilled false result.
            ArrayList<String> vManagedFileTypes = vOcrInterface.getManagerFileType();

            for (int vI = 0; vI < vLimit; vI++) {
                File vFile = vInFiles[vI];
                if(vManagedFileTypes.contains(FileUtility.getFileExtension(vFile, false).toLowerCase())){
                    String vText = "";
                    vText = vOcrInterface.ocrIt(vFile, null);

                    // The flag reflects only whether the agent returned text; when it did not, the
                    // error text is still written and the file is still copied.
                    Boolean vEsito = Boolean.FALSE;
                    if (vText != null) {
                        vText = vText.concat("\r\n" + FileUtility.getFileNameNoExtension(vFile));
                        vEsito = Boolean.TRUE;
                    } else {
                        vText = ("*ERROR: estrazione OCR da file " + FileUtility.getFileNameNoExtension(vFile) + " fallita").concat("\r\n" + FileUtility.getFileNameNoExtension(vFile));
                        vEsito = Boolean.FALSE;
                    }
                    LogManager.logSYSOUT("Text in the document n. " + (vI + 1) + " (" + vText.length() + " caratteri):" + vText);
                    String vFileNameNoExt = vFile.getName().substring(0, vFile.getName().lastIndexOf("."));
                    File vFileToStrip = new File(vDestDirTxt, vFileNameNoExt.concat(".").concat(OCR_OUTPUT_FILE_EXTENSION));
                    try {
                        // Any earlier output with the same name is deleted before writing.
                        if (vFileToStrip.exists()) {
                            vFileToStrip.delete();
                        }
                        BufferedOutputStream vOut = new BufferedOutputStream(new FileOutputStream(vFileToStrip));
                        vOut.write(vText.getBytes());
                        vOut.flush();
                        vOut.close();

                        copyFile(vFile, new File(vDestDirPDF, vFile.getName()));

                        // The prefilled entry is replaced only after writing and copying succeed;
                        // on an IOException it stays false.
                        vRet[vI] = new OCRFileResult(vFile, vEsito);
                    } catch (FileNotFoundException ex) {
                        LogManager.error(ex);
                    } catch (IOException ex) {
                        LogManager.error(ex);
                    }

                }
            }
        }
        return vRet;
    }

    /**
     * A missing source is skipped silently. Otherwise the target is deleted and recreated, then
     * the whole source is transferred through file channels starting at position 0.
     */
    private static void copyFile(File sourceFile, File destFile) throws IOException {
        if (!sourceFile.exists()) {
            return;
        }

        if (destFile.exists()) {
            destFile.delete();
        }

        destFile.createNewFile();

        FileChannel source = null;
        FileChannel destination = null;

        source = new FileInputStream(sourceFile).getChannel();
        destination = new FileOutputStream(destFile).getChannel();

        if (destination != null && source != null) {
            destination.transferFrom(source, 0, source.size());
        }
        if (source != null) {
            source.close();
        }
        if (destination != null) {
            destination.close();
        }
    }

    public int getMaxNumFiles() {
        return iMaxNumFiles;
    }

    public void setMaxNumFiles(int aMaxNumFiles) {
        iMaxNumFiles = aMaxNumFiles;
    }

    public String getPathDirPath() {
        return iPathDirPath;
    }

    public void setPathDirPath(String aPathDirPath) {
        iPathDirPath = aPathDirPath;
    }

    public int getEngine() {
        return iEngine;
    }

    /**
     * The code is stored as given and not checked against OCR_ENGINE_TABLE.
     */
    public void setEngine(int aEngine) {
        iEngine = aEngine;
    }
}
