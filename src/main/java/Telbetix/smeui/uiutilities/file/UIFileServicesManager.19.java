package Telbetix.smeui.uiutilities.file;
import Telbetix.smec_s.utility.BrowserLauncher;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.HTTPRequester;
import Telbetix.smec_s.utility.ImageUtilities;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommand.uimessage.LoocupMessage;
import Telbetix.smeui.uicommand.uimessage.UIMessageObject;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.awt.AWTException;
import java.awt.Desktop;
import java.awt.Image;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;
import org.dom4j.Document;
import org.dom4j.Element;

public class UIFileServicesManager {

    public static enum STATE {
        ERROR, OK
    }

    protected static DateFormat[] DF;
    private static final int[] CHARLIST;

    protected UIFunInputStructure iFunInput = null;

    protected void copyFile(final File src, final File dst, final boolean check, final boolean append) throws IOException, AWTException {
        final String vSrcExt = FileUtility.getFileExtension(src, false).toLowerCase();
        final String vDstExt = FileUtility.getFileExtension(dst, false).toLowerCase();
        
        boolean OLD_COPY = false;
        
        // When the extensions differ, the source is decoded as an image and re-encoded in the
        // destination format. If it cannot be read as an image, nothing is written.
        if (src != null && dst != null && !vSrcExt.equalsIgnoreCase(vDstExt)) {
            final Image vImg = ImageUtilities.readImage(src);
            if (vImg != null) {
                ImageUtilities.writeAsImageFile(vImg, dst);
            }
            
        } else {
            if (OLD_COPY) {
                final InputStream in = new FileInputStream(src);
                final OutputStream out = new FileOutputStream(dst);
                try {
                    final byte[] buf = new byte[65536];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    out.flush();
                    
                } finally {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                }
                
            } else {
                FileChannel source = null;
                FileChannel destination = null;
                FileInputStream inputStream = null;
                FileOutputStream outputStream = null;
                try {
                    inputStream = new FileInputStream(src);
                    source = inputStream.getChannel();
                    outputStream = new FileOutputStream(dst, append);
                    destination = outputStream.getChannel();
                    
                    // In append mode, writing starts at the current end of the destination, so the
                    // existing content is kept.
                    if (append) {
                        destination.position(dst.length());
                        
                        source.transferTo(0, source.size(), destination);
                        
                    } else {
                        // Without append, the stream was opened in truncate mode and the whole
                        // source is written from offset 0.
                        destination.transferFrom(source, 0, source.size());
                    }
                    
                } finally {
                    if (source != null) {
                        try {
                            source.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (destination != null) {
                        try {
                            destination.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // Verification runs in three steps: the destination must exist, the lengths must match,
        // and the CRC32 must match. The CRC comparison is skipped when the source digest comes
        // back null.
        if (check) {
            if (dst == null || dst.exists() == false) {
                throw new RuntimeException(LangManager.getMsgDef("MSG.1109", "Errore nella copia: non è stato creato il file di destinazione!"));
            }
            if (src.length() != dst.length()) {
                throw new RuntimeException(LangManager.getMsgDef("MSG.1110", "Errore nella copia: file sorgente e destinazione hanno dimensioni diverse!"));
            }
            final String vSrcCRC32Digest = FileUtility.crc32Digest(src.getAbsolutePath());
            if (vSrcCRC32Digest != null && !vSrcCRC32Digest.equalsIgnoreCase(FileUtility.crc32Digest(dst.getAbsolutePath()))) {
                throw new RuntimeException(LangManager.getMsgDef("MSG.1111", "Errore nella copia: CRC32 non congruente"));
            }
        }
    }

    protected void copyUrlToLocal(final URL src, final File dst) throws Exception {
        if (src != null) {
            final String vUrlString = src.toExternalForm();
            final String vSite = vUrlString.indexOf("?") > -1 ? vUrlString.substring(0, vUrlString.indexOf("?")) : vUrlString;
            final String vParameters = vUrlString.indexOf("?") > -1 ? vUrlString.substring(vUrlString.indexOf("?") + 1) : "";
            new HTTPRequester();
            HTTPRequester.getFile(vSite, vParameters, dst);
            LogManager.logSYSOUT("Copiato " + src.toExternalForm() + " in " + dst.getAbsolutePath());
        }
    }

    protected String manageOpen(final String aK1, final boolean aUseDesktopIfDefined) {
        String vResult = null;
        boolean vUsedDesktopClassToOpen = false;
        try {
            // An empty key is reported as an error (level 30) and nothing is opened.
            if (StringUtility.isEmpty(aK1)) {
                vResult = getXmlMessage(iFunInput, LangManager.getMessage("MSG.0315"), "", 30, STATE.ERROR);
            } else {
                final File f = FileUtility.getFile(aK1);
                
                // On Windows 2003 the file is handed to the shell through rundll32 instead of
                // Desktop.
                if (aUseDesktopIfDefined && System.getProperty("os.name").toLowerCase().contains("windows 2003")) {
                    final String cmd = "rundll32 url.dll,FileProtocolHandler " + f.getCanonicalPath();
                    Runtime.getRuntime().exec(cmd);
                    
                } else if (aUseDesktopIfDefined && Desktop.isDesktopSupported()) {
                    // This flag is set before the call, so a failure inside Desktop.open can be
                    // retried.
                    vUsedDesktopClassToOpen = true;
                    Desktop.getDesktop().open(f);
                    
                } else {
                    BrowserLauncher.openURL(aK1);
                }
                
                vResult = getXmlMessage(iFunInput, LangManager.getMessage("MSG.0070"), "", 20, STATE.OK);
            }
        } catch (final Exception e) {
            if (vUsedDesktopClassToOpen) {
                // Retrying with aUseDesktopIfDefined false falls through to BrowserLauncher.
                // Because that path never sets the flag, the recursion goes at most one level
                // deep.
                return manageOpen(aK1, false);
                
            } else {
                vResult = getXmlMessage(iFunInput, LangManager.getMessage("MSG.0071"), e.getMessage(), 80, STATE.ERROR);
                LogManager.error(e);
            }
        }
        
        return vResult;
    }

    protected String manageFileCheck(final String aTipo, final String aParametro, final String aK1, final String aMsgType) {
        final Document vDoc = UIXmlUtilities.buildLoocupDocument(iFunInput);
        String vToReturn = null;
        final File vCerca = FileUtility.getFile(aK1);
        if (FileUtility.fileExists(vCerca)) {
            vDoc.getRootElement().addElement("Messaggi").addElement("Esito").addAttribute("Stato", "OK");

            try {
                vToReturn = UIXmlUtilities.writeToStringFromDocument(vDoc);
            } catch (final IOException e) {
                vToReturn = "";
                LogManager.error(e);
            }
        } else {
            String vMsg = null;
            // Folder-type objects get the "create folder" prompt and everything else gets the
            // "create file" prompt. aMsgType chooses whether the prompt shows no name ("SHORT"),
            // only the file name ("NAME") or the full key.
            if (TelbetixUtility.isPathDirObject(aTipo, aParametro) || TelbetixUtility.isWellKnowFolderObject(aTipo, aParametro)) {
                if ("SHORT".equals(aMsgType)) {
                    vMsg = LangManager.getMsgDef("MSG.1112", "La cartella %0 non esiste. Vuoi crearla?", "");
                } else if ("NAME".equals(aMsgType)) {
                    vMsg = LangManager.getMsgDef("MSG.1112", "La cartella %0 non esiste. Vuoi crearla?", vCerca.getName());
                } else {
                    vMsg = LangManager.getMsgDef("MSG.1112", "La cartella %0 non esiste. Vuoi crearla?", aK1);
                }
            } else if ("SHORT".equals(aMsgType)) {
                vMsg = LangManager.getMsgDef("MSG.1113", "Il file %0 non esiste. Vuoi crearlo?", "");
            } else if ("NAME".equals(aMsgType)) {
                vMsg = LangManager.getMsgDef("MSG.1113", "Il file %0 non esiste. Vuoi crearlo?", vCerca.getName());
            } else {
                vMsg = LangManager.getMsgDef("MSG.1113", "Il file %0 non esiste. Vuoi crearlo?", aK1);
            }

            vDoc.getRootElement().addElement("Messaggi").addElement("Esito").addAttribute("Stato", "ERRORE");
            // The Exec attribute lets the client open the creation function for the same object
            // type, parameter and key.
            UIXmlUtilities.addOggetto(vDoc.getRootElement(), aTipo, aParametro, aK1, vMsg, "F(FBK;JA_00_05;NEW) 1(" + aTipo + ";" + aParametro + ";" + aK1 + ")");

            try {
                vToReturn = UIXmlUtilities.writeToStringFromDocument(vDoc);
            } catch (final IOException e) {
                vToReturn = "";
                LogManager.error(e);
            }
        }

        if (MainApplication.DEBUG) {
            LogManager.log(MainGuiFrame.LOG_CODE, "\n\n" + vToReturn + "\n\n");
        }

        return vToReturn;
    }

    protected String manageFileCheckWithVar(final String aPar, final String aK1) {
        String vToReturn = null;
        final File vCerca = FileUtility.getFile(aK1);
        if (FileUtility.fileExists(vCerca)) {
            // The modification time is written as a date code (*YYMD) plus HHmmss, so 14:05:09
            // becomes "140509".
            final Calendar c = new GregorianCalendar();
            c.setTimeInMillis(vCerca.lastModified());
            final SimpleDateFormat f = new SimpleDateFormat("HHmmss");
            // A "PATHDIR" request answers as a folder and leaves ESIDIM empty. Otherwise the type
            // comes from the file system: a directory reports PATHDIR, a file reports PATHFILE,
            // and anything else leaves both empty.
            if (aPar.equalsIgnoreCase("PATHDIR")) {
                vToReturn = "<?xml version=\"1.0\" encoding=\"" + MainApplication.ENCODING + "\"?>"
                + "<UiTelbetix><Messaggi><Esito Stato=\"OK\"/></Messaggi><Oggetto Tipo=\"J1\" Parametro=\"PATHDIR\" Codice=\"" + UIXmlUtilities.encodeString(aK1) + "\" "
                + "Testo=\"" + UIXmlUtilities.encodeString(LangManager.getMessage("MSG.0385", aK1)) + "\"/>"
                + "<Variables>"
                + "<SetVar Sch.Var=\"ESID(" + UIXmlUtilities.encodeString(LangManager.getMessage("MSG.0385", "")) + ")\"/>"
                + "<SetVar Sch.Var=\"ESIV(1)\"/>"
                + "<SetVar Sch.Var=\"ESIC(R000G204B000)\"/>"
                + "<SetVar Sch.Var=\"ESIDIM()\" />"
                + "<SetVar Sch.Var=\"ESIDTM(" + TelbetixUtility.dateToCode(c, "*YYMD") + ")\" />"
                + "<SetVar Sch.Var=\"ESIORA(" + f.format(c.getTime()) + ")\" />"
                + "</Variables>"
                + "</UiTelbetix>";
            } else {
                String vObjPar = "";
                String vObjTip = "";
                if (vCerca.isDirectory()) {
                    vObjTip = "J1";
                    vObjPar = "PATHDIR";
                } else if (vCerca.isFile()) {
                    vObjTip = "J1";
                    vObjPar = "PATHFILE";
                }

                vToReturn = "<?xml version=\"1.0\" encoding=\"" + MainApplication.ENCODING + "\"?>"
                + "<UiTelbetix><Messaggi><Esito Stato=\"OK\"/></Messaggi><Oggetto Tipo=\"" + vObjTip + "\" Parametro=\"" + vObjPar + "\" Codice=\"" + UIXmlUtilities.encodeString(aK1) + "\" "
                + "Testo=\"" + UIXmlUtilities.encodeString(LangManager.getMessage("MSG.0386", aK1)) + "\" "
                + " />"
                + "<Variables>"
                + "<SetVar Sch.Var=\"ESID(" + UIXmlUtilities.encodeString(LangManager.getMessage("MSG.0386", "")) + ")\" />"
                + "<SetVar Sch.Var=\"ESIV(1)\" />"
                + "<SetVar Sch.Var=\"ESIC(R000G204B000)\" />"
                + "<SetVar Sch.Var=\"ESIDIM(" + vCerca.length() + ")\" />"
                + "<SetVar Sch.Var=\"ESIDTM(" + TelbetixUtility.dateToCode(c, "*YYMD") + ")\" />"
                + "<SetVar Sch.Var=\"ESIORA(" + f.format(c.getTime()) + ")\" />"
                + "</Variables>"
                + "</UiTelbetix>";

            }
        } else {
            // A missing path gives ESIV(0), a red colour code and an Exec that offers to create
            // it, with the type chosen only by aPar.
            if (aPar.equalsIgnoreCase("PATHDIR")) {
                vToReturn = "<?xml version=\"1.0\" encoding=\"" + MainApplication.ENCODING + "\"?>"
                + "<UiTelbetix><Messaggi><Esito Stato=\"ERRORE\"/></Messaggi><Oggetto Tipo=\"J1\" Parametro=\"PATHDIR\" Codice=\"" + UIXmlUtilities.encodeString(aK1) + "\" "
                + "Testo=\"" + UIXmlUtilities.encodeString(LangManager.getMessage("MSG.0387", aK1)) + "\" "
                + "Exec=\"F(FBK;JA_00_05;NEW) 1(J1;PATHDIR;" + UIXmlUtilities.encodeString(aK1) + ")\"/>"
                + "<Variables>"
                + "<SetVar Sch.Var=\"ESID(" + UIXmlUtilities.encodeString(LangManager.getMessage("MSG.0388")) + ")\" />"
                + "<SetVar Sch.Var=\"ESIV(0)\" />"
                + "<SetVar Sch.Var=\"ESIC(R255G000B000)\" />"
                + "</Variables>"
                + "</UiTelbetix>";
            } else {
                vToReturn = "<?xml version=\"1.0\" encoding=\"" + MainApplication.ENCODING + "\"?>"
                + "<UiTelbetix><Messaggi><Esito Stato=\"ERRORE\"/></Messaggi><Oggetto Tipo=\"J1\" Parametro=\"PATHFILE\" Codice=\"" + UIXmlUtilities.encodeString(aK1) + "\" "
                + "Testo=\"" + UIXmlUtilities.encodeString(LangManager.getMessage("MSG.0389", aK1)) + "\" "
                + "Exec=\"F(FBK;JA_00_05;NEW) 1(J1;PATHFILE;" + UIXmlUtilities.encodeString(aK1) + ")\"/>"
                + "<Variables>"
                + "<SetVar Sch.Var=\"ESID(" + UIXmlUtilities.encodeString(LangManager.getMessage("MSG.0390")) + ")\" />"
                + "<SetVar Sch.Var=\"ESIV(0)\" />"
                + "<SetVar Sch.Var=\"ESIC(R255G000B000)\" />"
                + "</Variables>"
                + "</UiTelbetix>";
            }
        }

        if (MainApplication.DEBUG) {
            LogManager.log(MainGuiFrame.LOG_CODE, "\n\n" + vToReturn + "\n\n");
        }

        return vToReturn;
    }

    /**
     * Walks the whole tree under aPath and adds every entry whose name matches the aFileName
     * pattern, directories included. A matching directory is added and is also searched.
     */
    protected static void searchFile(final String aPath, final String aFileName, final Vector<File> aReturn) {
        final File vBaseDirectory = FileUtility.getFile(aPath);
        //cerco tra questi files
        File[] vTmpDir;
        vTmpDir = vBaseDirectory.listFiles();

        // listFiles returns null for a missing path or a non-directory, and this stops the
        // recursion.
        if (vTmpDir != null && vTmpDir.length > 0) {
            for (int i = 0; i < vTmpDir.length; i++) {
                if (StringUtility.isLike(vTmpDir[i].getName(), aFileName)) {
                    aReturn.add(vTmpDir[i]);
                }
                if (vTmpDir[i].isDirectory()) { // processa altre directory
                    searchFile(vTmpDir[i].getAbsolutePath(), aFileName, aReturn);
                }
            }
        }
    }

    /**
     * With a null or empty array, the document is returned without messages.
     */
    protected String getXmlMessage(final LoocupMessage[] aMessageArr) {
        final Document vDoc = UIXmlUtilities.buildLoocupDocument("UiTelbetix", iFunInput);
        if (aMessageArr != null && aMessageArr.length > 0) {
            UIXmlUtilities.addMessage(vDoc, aMessageArr);
        }

        return vDoc.asXML();
    }

    protected String getXmlMessage(final int aLevel, final String aMessageShort, final STATE aErrorState) {
        return getXmlMessage(iFunInput, aMessageShort, "Function: " + iFunInput.toString(), aLevel, aErrorState);
    }

    /**
     * aErrorState does not reach the output here; the reported state depends only on aLevel.
     */
    protected String getXmlMessage(final UIFunInputStructure aFunInput, final String aMessageShort, final String aMessageLong, final int aLevel, final STATE aErrorState) {
        return getXmlMessage(aFunInput, aMessageShort, aMessageLong, aLevel, UIMessageObject.TYPE.INFORMATION, null);
    }

    protected String getXmlMessage(final UIFunInputStructure aFunInput, final String aMessageShort, final String aMessageLong, final int aLevel, final UIMessageObject.TYPE aType, final String aOverrideStato) {
        final Document vDoc = getXmlMessageASDoc(aFunInput, aMessageShort, aMessageLong, aLevel, aType);
        if (vDoc != null) {
            final Element vMessaggi = vDoc.getRootElement().element("Messaggi");
            Element vEsito = vMessaggi.element("Esito");

            // Levels above 60 are reported as "ERRORE" and the rest as "OK", so 80 gives ERRORE
            // and 20 or 30 give OK, unless aOverrideStato is non-null.
            String vStato = aLevel > 60 ? "ERRORE" : "OK";
            if (aOverrideStato != null) {
                vStato = aOverrideStato;
            }
            // A new Esito element is appended under Messaggi, and it carries the state that is
            // returned.
            vEsito = vMessaggi.addElement("Esito");
            vEsito.addAttribute("Stato", vStato);

            try {
                return UIXmlUtilities.writeToStringFromDocument(vDoc);
            } catch (final IOException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    protected Document getXmlMessageASDoc(final UIFunInputStructure aFunInput, final String aMessageShort, final String aMessageLong, final int aLevel, final UIMessageObject.TYPE aType) {
        // The function description embedded in the document is limited to 256 characters.
        final Document vDoc = UIXmlUtilities.buildLoocupDocument("UiTelbetix", aFunInput, 256);
        String vMessageLong = aMessageLong;
        // An empty long message is replaced with the description of this instance's function
        // input, not the one passed in.
        if (StringUtility.isEmpty(vMessageLong)) {
            vMessageLong = "Function: " + iFunInput.toString(false, 256);
        }
        UIXmlUtilities.addMessage(vDoc, aMessageShort, vMessageLong, aLevel, aType);
        return vDoc;
    }

    public static UIGridRow addInXml(final String[] aFields, final int aBarcodeColIndex, final int aDataColIndex, final boolean aCheckPdfImageFile, final int aNumeroCampi, final String aFormatoData, final String aPdfImgFolder) {
    	// Only the odd-indexed entries of aFields are copied, so aNumeroCampi fields give
    	// aNumeroCampi / 2 slots, plus one extra slot when a barcode column is requested. For
    	// example, aNumeroCampi = 7 with no barcode gives 3 slots, and the odd count adds one more
    	// (4 in total).
    	final int vFieldCount = (aNumeroCampi / 2) + (aBarcodeColIndex >= 0 ? 1 : 0);
        // An odd field count reserves one more slot. In both cases the last slot is overwritten
        // afterwards by the last entry of aFields.
        final String[] vValues = aNumeroCampi % 2 == 0 ? new String[vFieldCount] : new String[vFieldCount + 1];
        int k = 0;
        for (int j = 1; j < aNumeroCampi; j += 2) {
            vValues[k] = aFields[j].replaceAll("\"", "");

            // The barcode column is followed by an inserted column holding its first two
            // characters, or "" when the value is shorter. This shifts every later column by one.
            if (aBarcodeColIndex == k) {
                k++;
                try {
                    vValues[k] = vValues[k - 1].substring(0, 2);
                } catch (final Exception exc) {
                    vValues[k] = "";
                }
            } else if (aDataColIndex == k) {
                String vData = vValues[k];
                if (StringUtility.isNotEmpty(vData)) {
                    int vDataFound = -1;
                    // Each format in DF is tried in order, and the first one that parses and
                    // converts successfully wins. A format that accepts the text but fails
                    // conversion lets the loop continue with the next format.
                    for (int i = 0; i < DF.length; i++) {
                        try {
                            final Date d = DF[i].parse(vData);
                            if (d != null) {
                                final Calendar c = Calendar.getInstance();
                                c.setTime(d);
                                String vTipo = "D8";
                                String vParametro = "*YYMD";
                                if (aFormatoData != null) {
                                    try {
                                        // aFormatoData holds a two-character type followed by its
                                        // parameter, as in "D8*YYMD". A value shorter than two
                                        // characters falls back to that default.
                                        vTipo = aFormatoData.substring(0, 2);
                                        vParametro = aFormatoData.substring(2);
                                    } catch (final Exception exc) {
                                        vTipo = "D8";
                                        vParametro = "*YYMD";
                                    }
                                }
                                vData = TelbetixUtility.dateToCode(c, vTipo, vParametro);
                                if (vData != null) {
                                    vValues[k] = vData;
                                    vDataFound = i;
                                    break;
                                }
                            }
                        } catch (final Exception exc) {
                            // After the second format fails, dots in the value are turned into
                            // spaces so the later formats can match dotted dates.
                            if (i == 1 && vData.indexOf('.') > 0) {
                                vData = vData.replace('.', ' ');
                            }
                        }
                    }

                    if (vDataFound < 0) {
                        LogManager.error("non riconosciuta data: " + vData);
                    }
                }
            }
            k++;
        }
        // The last slot always takes the last input field with its quotes removed, even when the
        // loop has already written there.
        vValues[vValues.length - 1] = aFields[aFields.length - 1];
        vValues[vValues.length - 1] = vValues[vValues.length - 1].replaceAll("\"", "");
        
        if (aCheckPdfImageFile && aPdfImgFolder != null) {
        	String vFileName = vValues[vValues.length - 1];
        	// Drops everything up to the last separator and the last three characters, then
        	// appends "pdf". For example "C:\scan\doc01.tif" becomes "doc01." and then "doc01.pdf"
        	// inside aPdfImgFolder. The path is replaced only if that PDF exists, and any failure
        	// leaves the original value.
        	vFileName = vFileName.substring(vFileName.lastIndexOf(File.separatorChar) + 1, vFileName.length() - 3);
        	final File vPdfImg = FileUtility.getFile(aPdfImgFolder + File.separator +  vFileName + "pdf");
        	try {
        		if (FileUtility.fileExists(vPdfImg)) {
                    	vValues[vValues.length - 1] = vPdfImg.getCanonicalPath();
                	}
        	} catch (Exception e) {}
        }
        
        return new UIGridRow("", "", "", vValues);
    }

    protected boolean isListaConDettaglio() {
        // Detail mode is on when the DET parameter is "1" or "SI", in any case.
        return "1".equalsIgnoreCase(iFunInput.getParamValue("DET")) || "SI".equalsIgnoreCase(iFunInput.getParamValue("DET"));
    }

    public static String checkInvalidChars(final String aStringToClean) {
        String vRet = aStringToClean;
        final StringBuffer b = new StringBuffer();
        boolean vModified = false;
        int c;
        boolean valid;
        // Newline and code points 32 to 256 are kept as they are. Others are kept if listed in
        // CHARLIST, otherwise replaced.
        for (int i = 0; i < vRet.length(); i++) {
            c = vRet.codePointAt(i);

            if (!isValidCodePoint(c)) {
                valid = false;
                for (int j = 0; j < CHARLIST.length; j++) {
                    if (CHARLIST[j] == c) {
                        b.append(vRet.charAt(i));
                        valid = true;
                        break;
                    }
                }
                if (!valid) {
                    // Typographic dashes become '-', curly single quotes become '\'', curly double
                    // quotes become '"', and the ellipsis becomes three dots. Any other code point
                    // becomes a space.
                    switch (c) {
                        case 8211:
                        case 8212:
                            b.append('-');
                            break;
                        case 8216:
                        case 8217:
                            b.append('\'');
                            break;
                        case 8220:
                        case 8221:
                            b.append('"');
                            break;
                        case 8230:
                            b.append('.');
                            b.append('.');
                            b.append('.');
                            break;
                        default:
                            b.append(' ');
                    }
                    vModified = true;
                }
            } else {
                b.append(vRet.charAt(i));
            }
        }

        // The input string itself is returned when nothing was replaced.
        if (vModified) {
            vRet = b.toString();
        }

        return vRet;
    }

    private static boolean isValidCodePoint(int c) {
        return (c == 10) || ((c >= 32) && (c <= 256));
    }

    private String renameWithMap() {
        return null;
    }
}
