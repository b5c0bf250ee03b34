package Telbetix.smeui.uiutilities.barcodes;

import Telbetix.smec_s.utility.FileOpener;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.ImageUtilities;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smens.Info;
import Telbetix.smedg.utility.EAN128Utility;
import Telbetix.smec_s.utility.JarLoader;
import Telbetix.smeui.uimainmodule.MainGuiFrame;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lowagie.text.BadElementException;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Jpeg;
import com.lowagie.text.pdf.Barcode128;
import com.lowagie.text.pdf.Barcode39;
import com.lowagie.text.pdf.BarcodeEAN;
import com.lowagie.text.pdf.BarcodeEANSUPP;
import com.lowagie.text.pdf.BarcodeInter25;
import com.lowagie.text.pdf.BarcodePDF417;
import com.lowagie.text.pdf.BarcodePostnet;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Classe per la generazione di barcode.
 */
public class BarcodesGenerator {
    /** Indicatore per Barcode tipo QR CODE */
    public static final String QRCODE_TEXT = "Q";
    /** Indicatore per Barcode tipo CODE39 */
    public static final String BCD_CODE39 = "A";
    /** Indicatore per Barcode tipo EXT_CODE39 */
    public static final String BCD_CODE39_EXT = "O";
    /** Indicatore per Barcode tipo EAN13 */
    public static final String BCD_CODEEAN13 = "D";
    /** Indicatore per Barcode tipo EAN13B */
    public static final String BCD_CODEEAN13B = "E";
    /** Indicatore per Barcode tipo EAN13BH */
    public static final String BCD_CODEEAN13BH = "F";
    /** Indicatore per Barcode tipo EAN13HH */
    public static final String BCD_CODEEAN13HH = "G";
    /** Indicatore per Barcode tipo CODEINTERLEAVED25 */
    public static final String BCD_CODEINTERLEAVED25 = "H";
    /** Indicatore per Barcode tipo CODEINTERLEAVED25NT */
    public static final String BCD_CODEINTERLEAVED25NT = "I";
    /** Indicatore per Barcode tipo CODEUPCA*/
    public static final String BCD_CODEUPCA = "B";
    /** Indicatore per Barcode tipo CODEUPCAH*/
    public static final String BCD_CODEUPCAH = "C";
    /** Indicatore per Barcode tipo CODE128*/
    public static final String BCD_CODE128 = "J";
    /** Indicatore per Barcode tipo CODEEAN_SUPP */
    public static final String BCD_CODEEAN_SUPP = "K";
    /** Indicatore per Barcode tipo CODEPDF417 */
    public static final String BCD_CODEPDF417 = "L";
    /** Indicatore per Barcode tipo CODEPOSTNET*/
    public static final String BCD_CODEPOSTNET = "M";
    /** Indicatore per Barcode tipo CODEPLANET*/
    public static final String BCD_CODEPLANET = "N";

    /**
     * Ricava un array con il tipo di barcode (primo elemento) e il suo valore (secondo elemento)
     * a partire da una stringa del tipo 'typev;barcodetxt' o 'typev,barcodetxt'
     *
     * @param aBarcode stringa in formato 'typev;barcodetxt' o 'typev,barcodetxt'
     * @param aDefaultType valore di default di typev
     *
     * @return
     */
    public static String[]splitBarcode(String aBarcode,String aDefaultType){
        // Defaults are set first so that the early return, taken when no separator is found,
        // yields the default type with the untouched input.
        String[]vResult=new String[2];
        vResult[0]=aDefaultType;
        vResult[1]=aBarcode;
        String vTypeToValueSeparator=";";
        // The separator is only looked for at index 1, so the type part is always exactly one
        // character, matching the one-letter constants. "Q;abc" gives {"Q","abc"}, while "abc" or
        // "QQ;abc" gives {aDefaultType, whole string}. aBarcode must be non-null and at least two
        // characters long, or charAt(1) throws.
        if (aBarcode.charAt(1)==';') vTypeToValueSeparator=";";
        else if (aBarcode.charAt(1)==',') vTypeToValueSeparator=",";
        else return vResult;
        // indexOf finds the separator at index 1, because that position was just checked, so the
        // value keeps any later ';' or ',' unchanged: "Q;a;b" gives {"Q","a;b"}.
        vResult[0]=aBarcode.substring(0, aBarcode.indexOf(vTypeToValueSeparator));
        vResult[1]=aBarcode.substring(aBarcode.indexOf(vTypeToValueSeparator)+1);
        return vResult;
    }

    /**
     * Crea una Image a partire da una stringa che andrà poi trasformata in barcode secondo il formato aBarcodeType (vedi costanti)
     *
     *
     * @param aBarcodeType tipo di barcode da generare. Valori possibili sono 'QRCODE_TEXT', 'BCD_CODE39_EXT', 'BCD_CODEEAN13',
     *    'BCD_CODEEAN13B', 'BCD_CODEEAN13BH', 'BCD_CODEEAN13HH', 'BCD_CODEINTERLEAVED25', 'BCD_CODEINTERLEAVED25NT', 'BCD_CODEUPCA'
     *    'BCD_CODEUPCAH', 'BCD_CODE128', 'BCD_CODEEAN_SUPP', 'BCD_CODEPDF417','BCD_CODEPLANET', 'BCD_CODEPOSTNET'. Default: BCD_CODE128
     * @param aValue stringa da trasformare in barcode
     * @param aHeight altezza immagine
     * @param aWithText indica se stampare anche il testo del barcode in chiaro (non usato per BCD_CODEPDF417 e QRCODE_TEXT)
     * @return
     *
     * @see #getAWTImageOfBarcode(String, String, Float, Boolean, String) per una descrizione completa dei valori supportati da aBarcodeType
     *
     * @throws com.lowagie.text.BadElementException
     */
    public static Image getAWTImageOfBarcode(String aBarcodeType, String aValue,Float aHeight,Boolean aWithText)
            throws BadElementException
    {
     return getAWTImageOfBarcode(aBarcodeType, aValue, aHeight, aWithText,null);
    }

    /**
     * Crea una Image a partire da una stringa che andrà poi trasformata in barcode secondo il formato aBarcodeType (vedi costanti)
     *
     * @param aBarcodeType tipo di barcode da generare. Valori possibili sono: <ul>
     *  <li>QRCODE_TEXT</li>
     *  <li>BCD_CODE39</li>
     *  <li>BCD_CODE39_EXT</li>
     *  <li>BCD_CODEEAN13</li>
     *  <li>BCD_CODEEAN13B</li>
     *  <li>BCD_CODEEAN13BH</li>
     *  <li>BCD_CODEEAN13HH</li>
     *  <li>BCD_CODEINTERLEAVED25, parametri aggiuntivi: chk(no)</li>
     *  <li>BCD_CODEINTERLEAVED25NT</li>
     *  <li>BCD_CODEUPCA</li>
     *  <li>BCD_CODEUPCAH</li>
     *  <li>BCD_CODE128</li>
     *  <li>BCD_CODEEAN_SUPP</li>
     *  <li>BCD_CODEPDF417</li>
     *  <li>BCD_CODEPLANET</li>
     *  <li>BCD_CODEPOSTNET</li>
     * </ul>
     * Default: BCD_CODE128
     * @param aValue stringa da trasformare in barcode
     * @param aHeight altezza immagine
     * @param aWithText indica se stampare anche il testo del barcode in chiaro (non usato per BCD_CODEPDF417 e QRCODE_TEXT)
     * @return
     * @param aParamsString stringa contenente parametri aggiuntivi per modificare il comportamento della
     * funzione.
     * @throws BadElementException
     */
    public static Image getAWTImageOfBarcode(String aBarcodeType, String aValue,Float aHeight,Boolean aWithText,String aParamsString)
            throws BadElementException {
        Image vResultImage = null;
        //Di default, creo un barcode a 128
        String vBarcodeType = aBarcodeType;
        if (vBarcodeType==null) {
            vBarcodeType = BCD_CODE128;
        }

        // normalizzo la lunghezza del valore in base al tipo di barcode
        aValue=prepareBarcodeValue(vBarcodeType, aValue); 

        LogManager.logSYSOUT("Barcode tipo " + vBarcodeType + " Valore " + aValue);

        // Returning null here keeps the encoders from receiving a null or empty code. Callers must
        // handle a null image.
        if(aValue==null || "".equalsIgnoreCase(aValue)){
            return vResultImage;
        }
        
        ////////////////////////BARCODE A TIPO CODE39//////////////////
        if(BCD_CODE39.equalsIgnoreCase(vBarcodeType)){
            Barcode39 vCode = new Barcode39();
            vCode.setCode(aValue);
            vCode.setStartStopText(false);

            // aWithText and aHeight are unboxed, so passing null for either throws a
            // NullPointerException in every branch that reads them.
            if (!aWithText) {
                vCode.setFont(null);
            }

            // Only positive heights are applied. -1, as used by getTelbetixBarcodeImage, or 0 keeps
            // the library's default bar height.
            if (aHeight > 0) {
                vCode.setBarHeight(aHeight);
            }

            vResultImage = vCode.createAwtImage(Color.BLACK, Color.WHITE);
        }
        ////////////////////////BARCODE A TIPO EXT_CODE39//////////////
        else if(BCD_CODE39_EXT.equalsIgnoreCase(vBarcodeType)){
             Barcode39 vCode = new Barcode39();
            vCode.setCode(aValue);
            vCode.setStartStopText(false);
            vCode.setExtended(true);

            if (!aWithText) {
                vCode.setFont(null);
            }

            if (aHeight > 0) {
                vCode.setBarHeight(aHeight);
            }

            vResultImage = vCode.createAwtImage(java.awt.Color.BLACK,java.awt.Color.WHITE);
        }
        ////////////////////////BARCODE A TIPO EAN13////////////////////
        else if(BCD_CODEEAN13.equalsIgnoreCase(vBarcodeType)){
            BarcodeEAN vCode = new BarcodeEAN();
            vCode.setCodeType(BarcodeEAN.EAN13);
            vCode.setCode(aValue);
            vCode.setStartStopText(true);

            if (!aWithText) {
                vCode.setFont(null);
            }

            if (aHeight > 0) {
                vCode.setBarHeight(aHeight);
            }

            vResultImage = vCode.createAwtImage(Color.BLACK, Color.WHITE);
        }
        ////////////////////////BARCODE A TIPO EAN13B///////////////////
        else if(BCD_CODEEAN13B.equalsIgnoreCase(vBarcodeType)){
            BarcodeEAN vCode = new BarcodeEAN();
            vCode.setCodeType(BarcodeEAN.EAN13);
            vCode.setCode(aValue);
            vCode.setStartStopText(true);

            if (!aWithText) {
                vCode.setFont(null);
            }

            if (aHeight > 0) {
                vCode.setBarHeight(aHeight);
            }

            vResultImage = vCode.createAwtImage(Color.BLACK, Color.WHITE);
        }
        ////////////////////////BARCODE A TIPO EAN13BH//////////////////
        else if(BCD_CODEEAN13BH.equalsIgnoreCase(vBarcodeType)){
             BarcodeEAN vCode = new BarcodeEAN();
            vCode.setCodeType(BarcodeEAN.EAN13);
            vCode.setCode(aValue);
            vCode.setStartStopText(true);

            if (!aWithText) {
                vCode.setFont(null);
            }

            if (aHeight > 0) {
                vCode.setBarHeight(aHeight);
            }

            vResultImage = vCode.createAwtImage(Color.BLACK, Color.WHITE);
        }
        ////////////////////////BARCODE A TIPO EAN13HH//////////////////
        else if(BCD_CODEEAN13HH.equalsIgnoreCase(vBarcodeType)){
            BarcodeEAN vCode = new BarcodeEAN();
            vCode.setCodeType(BarcodeEAN.EAN13);
            vCode.setCode(aValue);
            vCode.setStartStopText(true);

            if (!aWithText) {
                vCode.setFont(null);
            }

            if (aHeight > 0) {
                vCode.setBarHeight(aHeight);
            }

            vResultImage = vCode.createAwtImage(Color.BLACK, Color.WHITE);
        }
        ////////////////////////BARCODE A TIPO INTERLEAVED25////////////
        else if(BCD_CODEINTERLEAVED25.equalsIgnoreCase(vBarcodeType)){
            // Checksum generation is on unless aParamsString contains "chk(no)", matched
            // case-insensitively anywhere in the string.
            BarcodeInter25 vCode = new BarcodeInter25();
            boolean vCheckSum=true;
            if(aParamsString!=null&&
                    aParamsString.toLowerCase().indexOf("chk(no)")>-1){
                vCheckSum=false;
            }
            vCode.setGenerateChecksum(vCheckSum);
            vCode.setCode(aValue);

            if (!aWithText) {
                vCode.setFont(null);
            }

            if (aHeight > 0) {
                vCode.setBarHeight(aHeight);
            }

            vResultImage = vCode.createAwtImage(Color.BLACK, Color.WHITE);
        }
         ////////////////////////BARCODE A TIPO INTERLEAVED25NT//////////
        else if(BCD_CODEINTERLEAVED25NT.equalsIgnoreCase(vBarcodeType)){
            BarcodeInter25 vCode = new BarcodeInter25();
            vCode.setGenerateChecksum(true);
            vCode.setCode(aValue);

            if (!aWithText) {
                vCode.setFont(null);
            }

            if (aHeight > 0) {
                vCode.setBarHeight(aHeight);
            }

            vResultImage = vCode.createAwtImage(Color.BLACK, Color.WHITE);
        }
        ////////////////////////BARCODE A TIPO UPCA/////////////////////
        else if(BCD_CODEUPCA.equalsIgnoreCase(vBarcodeType)){
            BarcodeEAN vCode = new BarcodeEAN();
            vCode.setCodeType(BarcodeEAN.UPCA);
            vCode.setCode(aValue);
            vCode.setStartStopText(true);

            if (!aWithText) {
                vCode.setFont(null);
            }

            if (aHeight > 0) {
                vCode.setBarHeight(aHeight);
            }

            vResultImage = vCode.createAwtImage(Color.BLACK, Color.WHITE);
        }
        ////////////////////////BARCODE A TIPO UPCAH////////////////////
        else if(BCD_CODEUPCAH.equalsIgnoreCase(vBarcodeType)){
            BarcodeEAN vCode = new BarcodeEAN();
            vCode.setCodeType(BarcodeEAN.UPCE);
            vCode.setCode(aValue);
            vCode.setStartStopText(true);

            if (!aWithText) {
                vCode.setFont(null);
            }

            if (aHeight > 0) {
                vCode.setBarHeight(aHeight);
            }

            vResultImage = vCode.createAwtImage(Color.BLACK, Color.WHITE);
        }
        ////////////////////////BARCODE A TIPO CODE128//////////////////
        else if(BCD_CODE128.equalsIgnoreCase(vBarcodeType)){
            Barcode128 vCode = new Barcode128();
            vCode.setCode(aValue);

            if (!aWithText) {
                vCode.setFont(null);
            }

            if (aHeight > 0) {
                vCode.setBarHeight(aHeight);
            }

            vResultImage = vCode.createAwtImage(Color.BLACK, Color.WHITE);
        }
        ////////////////////////BARCODE A TIPO CODEEAN_SUPP/////////////
        else if(BCD_CODEEAN_SUPP.equalsIgnoreCase(vBarcodeType)){
            // The value is split into the last five characters for the SUPP5 add-on and everything
            // before them for the main EAN-13 part; after prepareBarcodeValue an 18-character
            // value gives 13 + 5, e.g. "123456789012312345" becomes "1234567890123" and "12345". A
            // value of five characters or fewer leaves both parts empty.
            String vValue = (aValue.length() > 5 ? aValue.substring(0, aValue.length()- 5) : "");
            String vSuppValue = (aValue.length() > 5 ? aValue.substring(aValue.length()- 5) : "");
            
            BarcodeEAN vValueCode = new BarcodeEAN();
            vValueCode.setCodeType(BarcodeEAN.EAN13);
            vValueCode.setCode(vValue);
            vValueCode.setStartStopText(true);
            
            BarcodeEAN vCodeSupp = new BarcodeEAN();
            vCodeSupp.setCodeType(BarcodeEAN.SUPP5);
            vCodeSupp.setCode(vSuppValue);
            // The negative baseline places the add-on's human-readable digits above its bars
            // instead of below.
            vCodeSupp.setBaseline((float) -2.0);
            
            BarcodeEANSUPP vCode = new BarcodeEANSUPP(vValueCode, vCodeSupp);
            if (!aWithText) {
                vCode.setFont(null);
            }

            if (aHeight > 0) {
                vCode.setBarHeight(aHeight);
            }

            vResultImage = vCode.createAwtImage(Color.BLACK, Color.WHITE);
        }
        ////////////////////////BARCODE A TIPO CODEPDF417///////////////
        else if(BCD_CODEPDF417.equalsIgnoreCase(vBarcodeType)){
            // PDF417 ignores both aHeight and aWithText here; its size comes from the encoded text
            // alone.
            BarcodePDF417 vCode = new BarcodePDF417();
            vCode.setText(aValue);
            vResultImage = vCode.createAwtImage(Color.BLACK, Color.WHITE);
        }
        ////////////////////////BARCODE A TIPO CODEPOSTNET//////////////
        else if(BCD_CODEPOSTNET.equalsIgnoreCase(vBarcodeType)){
            // POSTNET and PLANET take no height from aHeight; only the text flag is applied.
            BarcodePostnet vCode = new BarcodePostnet();
            vCode.setCode(aValue);

            if (!aWithText) {
                vCode.setFont(null);
            }

            vResultImage = vCode.createAwtImage(Color.BLACK, Color.WHITE);
        }
        ////////////////////////BARCODE A TIPO CODEPLANET///////////////
        else if(BCD_CODEPLANET.equalsIgnoreCase(vBarcodeType)){
            BarcodePostnet vCode = new BarcodePostnet();
            vCode.setCode(aValue);
            vCode.setCodeType(BarcodePostnet.PLANET);

            if (!aWithText) {
                vCode.setFont(null);
            }

            vResultImage = vCode.createAwtImage(Color.BLACK, Color.WHITE);
        }
        ////////////////////////BARCODE A TIPO EAN128///////////////////
        else if ("P".equalsIgnoreCase(vBarcodeType)) {
            // Carico a runtime l'estensione barcode4j prima di generare il barcode EAN-128
            BufferedImage vImg = null;
            String vClassName = "org.krysalis.barcode4j.impl.code128.EAN128Bean";
            String vLibPath = new Info().getMainPath() + File.separator + "Telbetix" + File.separator + "lib" + File.separator + "barcode4j.jar";
            LogManager.logSYSOUT("Richiesto barcode EAN-128");
            LogManager.logSYSOUT("Caricamento estensione " + vLibPath);
            if (JarLoader.checkAndAddFile(vClassName, vLibPath)) {
                LogManager.logSYSOUT("Genero barcode EAN-128 con valore " + aValue);
                try {
                    // The fixed 200 is passed to the generator; aHeight and aWithText are not used
                    // for this type.
                    vResultImage = EAN128Utility.generateEAN128Image(aValue, 200);
                } catch (IOException e) {
                    LogManager.error(e);
                }
            } else {
                LogManager.logSYSOUT("Caricamento estensione per EAN-128 fallita.");
            }
        } else if (QRCODE_TEXT.equalsIgnoreCase(vBarcodeType)) {
            // -1 means "use 200". The same value sets both width and height, so the QR image is
            // square, e.g. 200 x 200.
            if (aHeight == -1) {
                aHeight = new Float(200);
            }
            Writer vQRCodeWriter = new QRCodeWriter();
            try {
                // intValue truncates, so a height of 150.7 gives a 150 x 150 matrix. An encoding
                // failure is logged and leaves the result null.
                BitMatrix vBitMatrix = vQRCodeWriter.encode(aValue, BarcodeFormat.QR_CODE, aHeight.intValue(), aHeight.intValue());
                vResultImage = MatrixToImageWriter.toBufferedImage(vBitMatrix);
            } catch (WriterException vExc) {
                LogManager.error(vExc);
            }
        }
        // An unknown type code matches no branch and yields null, the same as an empty value.
        return vResultImage;
    }

    /**
     * Normalizes the value length for fixed-length symbologies: shorter values are left-padded
     * with '0', longer ones keep their rightmost characters. EAN13 variants use 13, e.g. "12345"
     * becomes "0000000012345" and a 15-character value drops its first two. EAN_SUPP uses 18,
     * INTERLEAVED25 and INTERLEAVED25NT use 10, UPCA uses 12 and UPCAH uses 8. Other types, a null
     * type or a null value are returned unchanged.
     */
    public static String prepareBarcodeValue(String aBarcodeType, String aValue) {
        String vValue = aValue;
        // The two INTERLEAVED25 types are also listed in the padding branches below, but this
        // first branch matches them, so their values are never padded or truncated.
        if (BCD_CODE39.equalsIgnoreCase(aBarcodeType)
                || BCD_CODE39_EXT.equalsIgnoreCase(aBarcodeType)
                || BCD_CODE128.equalsIgnoreCase(aBarcodeType)
                || BCD_CODEPOSTNET.equalsIgnoreCase(aBarcodeType)
                || BCD_CODEPLANET.equalsIgnoreCase(aBarcodeType)
                || BCD_CODEPDF417.equalsIgnoreCase(aBarcodeType)
                || BCD_CODEINTERLEAVED25.equalsIgnoreCase(aBarcodeType)
                || BCD_CODEINTERLEAVED25NT.equalsIgnoreCase(aBarcodeType)) {
            //non faccio nulla            
        }
        else if (BCD_CODEEAN13.equalsIgnoreCase(aBarcodeType)) {
            // 13 caratteri                           
            if (vValue != null && vValue.length()< 13) {
                // The original length is captured before the loop, because vValue grows on each
                // pass and the bound would otherwise shrink.
                int vLenght=vValue.length();
                for(int i=0;i< 13-vLenght;i++){
                    vValue="0"+vValue;
                }
            } else if (vValue != null && vValue.length()> 13) {
                // Cuts from aValue, not vValue; the two are still identical in this branch because
                // no padding has happened.
                vValue=aValue.substring(aValue.length()-13);
            }
        }
         else if (BCD_CODEEAN_SUPP.equalsIgnoreCase(aBarcodeType)) {
            // 18 caratteri                           
            if (vValue != null && vValue.length()< 18) {
                int vLenght=vValue.length();
                for(int i=0;i< 18-vLenght;i++){
                    vValue="0"+vValue;
                }
            } else if (vValue != null && vValue.length()> 18) {
                vValue=aValue.substring(aValue.length()-18);
            }
        }
        else if (BCD_CODEEAN13B.equalsIgnoreCase(aBarcodeType)) {
            // 13 caratteri
            if (vValue != null && vValue.length()< 13) {
                int vLenght=vValue.length();
                for(int i=0;i< 13-vLenght;i++){
                    vValue="0"+vValue;
                }
            } else if (vValue != null && vValue.length()> 13) {
                vValue=aValue.substring(aValue.length()-13);
            }
        }
        else if (BCD_CODEEAN13BH.equalsIgnoreCase(aBarcodeType)) {
            // 13 caratteri                           
            if (vValue != null && vValue.length()< 13) {
                int vLenght=vValue.length();
                for(int i=0;i< 13-vLenght;i++){
                    vValue="0"+vValue;
                }
            } else if (vValue != null && vValue.length()> 13) {
                vValue=aValue.substring(aValue.length()-13);
            }
        }
         else if (BCD_CODEEAN13HH.equalsIgnoreCase(aBarcodeType)) {
            // 13 caratteri                           
            if (vValue != null && vValue.length()< 13) {
                int vLenght=vValue.length();
                for(int i=0;i< 13-vLenght;i++){
                    vValue="0"+vValue;
                }
            } else if (vValue != null && vValue.length()> 13) {
                vValue=aValue.substring(aValue.length()-13);
            }
        }
         else if (BCD_CODEINTERLEAVED25.equalsIgnoreCase(aBarcodeType)) {
            // 10 caratteri                           
            if (vValue != null && vValue.length()< 10) {
                int vLenght=vValue.length();
                for(int i=0;i< 10-vLenght;i++){
                    vValue="0"+vValue;
                }
            } else if (vValue != null && vValue.length()> 10) {
                vValue=aValue.substring(aValue.length()-10);
            }
        }
         else if (BCD_CODEINTERLEAVED25NT.equalsIgnoreCase(aBarcodeType)) {
            // 10 caratteri                           
            if (vValue != null && vValue.length()< 10) {
                int vLenght=vValue.length();
                for(int i=0;i< 10-vLenght;i++){
                    vValue="0"+vValue;
                }
            } else if (vValue != null && vValue.length()> 10) {
                vValue=aValue.substring(aValue.length()-10);
            }
        }
         else if (BCD_CODEUPCA.equalsIgnoreCase(aBarcodeType)) {
            // 12 caratteri
            if (vValue != null && vValue.length()< 12) {
                int vLenght=vValue.length();
                for(int i=0;i< 12-vLenght;i++){
                    vValue="0"+vValue;
                }
            } else if (vValue != null && vValue.length()> 12) {
                vValue=aValue.substring(aValue.length()-12);
            }
        }
        else if (BCD_CODEUPCAH.equalsIgnoreCase(aBarcodeType)) {
            // 8 caratteri
            if (vValue != null && vValue.length()< 8) {
                int vLenght=vValue.length();
                for(int i=0;i< 8-vLenght;i++){
                    vValue="0"+vValue;
                }
            } else if (vValue != null && vValue.length()> 8) {
                vValue=aValue.substring(aValue.length()-8);
            }
        }
        // Values already of the exact length, and all values for the unlisted types, come back as
        // the same instance that was passed in.
        return vValue;
    }





    /**
     * Crea un'immagine JPEG a partire da una stringa che andrà poi trasformata in barcode secondo il formato aBarcodeType (vedi costanti)
     *
     *
     * @param aBarcodeType tipo di barcode da generare. Valori possibili sono 'QRCODE_TEXT', 'BCD_CODE39_EXT', 'BCD_CODEEAN13',
     *    'BCD_CODEEAN13B', 'BCD_CODEEAN13BH', 'BCD_CODEEAN13HH', 'BCD_CODEINTERLEAVED25', 'BCD_CODEINTERLEAVED25NT', 'BCD_CODEUPCA'
     *    'BCD_CODEUPCAH', 'BCD_CODE128', 'BCD_CODEEAN_SUPP', 'BCD_CODEPDF417','BCD_CODEPLANET', 'BCD_CODEPOSTNET'. Default: BCD_CODE128
     * @param aValue stringa da trasformare in barcode
     * @param aHeight altezza immagine
     * @param aWithText indica se stampare anche il testo del barcode in chiaro (non usato per BCD_CODEPDF417 e QRCODE_TEXT)
     * @return
     * @throws com.lowagie.text.BadElementException
     */
    public static com.lowagie.text.Image getImageOfBarcode(String aBarcodeType, String aValue,float aHeight,Boolean aWithText) throws BadElementException {
        // Converts the AWT barcode into an iText Image by writing it to a temporary JPEG at
        // quality 100 and reading it back. A null AWT image, or an I/O failure that is logged,
        // makes this return null.
        com.lowagie.text.Image vCodeToImg = null;
            // The float height is boxed here, and aWithText is passed on to the five-argument
            // method, which unboxes it.
            Image vImg = getAWTImageOfBarcode(aBarcodeType, aValue,aHeight,aWithText);
            if (vImg != null) {
                try {
                    //Dal barcode (java.awt.Image) creo un'immagine jpeg (un file)
                    //per ottenere una com.lowagie.text.Image
                    File vBarcode = File.createTempFile("" + System.currentTimeMillis(), ".jpg");
                    ImageUtilities.writeAsJpegFile(vImg, vBarcode, 100);
                    vCodeToImg = new com.lowagie.text.Jpeg(vBarcode.toURI().toURL());
                } catch (IOException ex) {
                    LogManager.error(ex);
                }
            }
        return vCodeToImg;
    }



    /**
     * Crea, se possibile, un'immagine iText (java pdf) secondo il formato aBarcodeType (vedi costanti)
     * a partire da una stringa che andrà poi trasformata in barcode
     *
     * @param aBarcodeType tipo di barcode da generare. Valori possibili sono 'QRCODE_TEXT', 'BCD_CODE39_EXT', 'BCD_CODEEAN13',
     *    'BCD_CODEEAN13B', 'BCD_CODEEAN13BH', 'BCD_CODEEAN13HH', 'BCD_CODEINTERLEAVED25', 'BCD_CODEINTERLEAVED25NT', 'BCD_CODEUPCA'
     *    'BCD_CODEUPCAH', 'BCD_CODE128'.
     * @param aValue stringa da trasformare in barcode
     * @param aHeight altezza immagine. Valida solo per 'QRCODE_TEXT'
     * @param aDirectCb  oggetto PdfContentByte in cui stampare e da utilizzare per la creazione del codice
     * @return
     * @throws com.lowagie.text.BadElementException
     */
    public static com.lowagie.text.Image getImageOfBarcode(String aBarcodeType, String aValue,float aHeight,PdfContentByte aDirectCb) throws BadElementException {
        // When aDirectCb is null, a throwaway PdfWriter on a temporary PDF in the session's "BRC"
        // folder supplies the content byte that createImageWithBarcode needs to draw on.
        PdfContentByte vDirectContent = null;

        // se ho già un PdfContentByte lo uso
        if (aDirectCb != null) {
            vDirectContent = aDirectCb;
        } else {
             //Creo la cartella temporanea per i barcode
            File vDir = FileUtility.getLoocupTempFolder(MainGuiFrame.getServerSessionID(), "BRC");
             //Verifico l'esistenza della cartella, ed eventualmente la creo
            if (!FileUtility.fileExists(vDir)) {
                vDir.mkdirs();
            }
             //Creo il file PDF temporaneo su cui appoggiare il PdfWriter
            File vImgFile = FileUtility.getFile(vDir, System.currentTimeMillis() + ".pdf");
            PdfWriter vWriter = null;

            try {
                // If the writer cannot be created, the error is only logged and vDirectContent
                // stays null for the branches below.
                vWriter = PdfWriter.getInstance(new Document(), new FileOutputStream(vImgFile));
            } catch (FileNotFoundException ex) {
                LogManager.error(ex);
            } catch (DocumentException ex) {
                LogManager.error(ex);
            }
            if (vWriter != null) {
                vDirectContent = vWriter.getDirectContent();
            }
        }

        com.lowagie.text.Image vCodeToImg = null;

        // normalizzo la lunghezza del valore in base al tipo di barcode
        aValue=prepareBarcodeValue(aBarcodeType, aValue);

        // There is no empty-value check on this path, unlike getAWTImageOfBarcode, so the encoders
        // receive whatever prepareBarcodeValue returns.
        System.out.println("Barcode tipo " + aBarcodeType + " Valore " + aValue);

        ////////////////////////BARCODE A TIPO CODE39//////////////////
        if(BCD_CODE39.equalsIgnoreCase(aBarcodeType)){
            Barcode39 vCode = new Barcode39();
            vCode.setCode(aValue);
            vCode.setStartStopText(false);

            // Both colour arguments are null, which lets iText use its default colours. aHeight is
            // not applied to the linear types on this path.
            vCodeToImg = vCode.createImageWithBarcode(vDirectContent, null, null);
        }
        ////////////////////////BARCODE A TIPO EXT_CODE39//////////////
        else if(BCD_CODE39_EXT.equalsIgnoreCase(aBarcodeType)){
             Barcode39 vCode = new Barcode39();
            vCode.setCode(aValue);
            vCode.setStartStopText(false);
            vCode.setExtended(true);

            vCodeToImg = vCode.createImageWithBarcode(vDirectContent, null, null);
        }
        ////////////////////////BARCODE A TIPO EAN13////////////////////
        else if(BCD_CODEEAN13.equalsIgnoreCase(aBarcodeType)){
            BarcodeEAN vCode = new BarcodeEAN();
            vCode.setCodeType(BarcodeEAN.EAN13);
            vCode.setCode(aValue);
            vCode.setStartStopText(true);

            vCodeToImg = vCode.createImageWithBarcode(vDirectContent, null, null);
        }
        ////////////////////////BARCODE A TIPO EAN13B///////////////////
        else if(BCD_CODEEAN13B.equalsIgnoreCase(aBarcodeType)){
            BarcodeEAN vCode = new BarcodeEAN();
            vCode.setCodeType(BarcodeEAN.EAN13);
            vCode.setCode(aValue);
            vCode.setStartStopText(true);

            vCodeToImg = vCode.createImageWithBarcode(vDirectContent, null, null);
        }
        ////////////////////////BARCODE A TIPO EAN13BH//////////////////
        else if(BCD_CODEEAN13BH.equalsIgnoreCase(aBarcodeType)){
             BarcodeEAN vCode = new BarcodeEAN();
            vCode.setCodeType(BarcodeEAN.EAN13);
            vCode.setCode(aValue);
            vCode.setStartStopText(true);

            vCodeToImg = vCode.createImageWithBarcode(vDirectContent, null, null);
        }
        ////////////////////////BARCODE A TIPO EAN13HH//////////////////
        else if(BCD_CODEEAN13HH.equalsIgnoreCase(aBarcodeType)){
            BarcodeEAN vCode = new BarcodeEAN();
            vCode.setCodeType(BarcodeEAN.EAN13);
            vCode.setCode(aValue);
            vCode.setStartStopText(true);

            vCodeToImg = vCode.createImageWithBarcode(vDirectContent, null, null);
        }
        ////////////////////////BARCODE A TIPO INTERLEAVED25////////////
        else if(BCD_CODEINTERLEAVED25.equalsIgnoreCase(aBarcodeType)){
            BarcodeInter25 vCode = new BarcodeInter25();
            // On this path, INTERLEAVED25 always generates the checksum; the "chk(no)" option
            // exists only in getAWTImageOfBarcode.
            vCode.setGenerateChecksum(true);
            vCode.setCode(aValue);

            vCodeToImg = vCode.createImageWithBarcode(vDirectContent, null, null);
        }
         ////////////////////////BARCODE A TIPO INTERLEAVED25NT//////////
        else if(BCD_CODEINTERLEAVED25NT.equalsIgnoreCase(aBarcodeType)){
            BarcodeInter25 vCode = new BarcodeInter25();
            vCode.setGenerateChecksum(true);
            vCode.setCode(aValue);

            vCodeToImg = vCode.createImageWithBarcode(vDirectContent, null, null);
        }
        ////////////////////////BARCODE A TIPO UPCA/////////////////////
        else if(BCD_CODEUPCA.equalsIgnoreCase(aBarcodeType)){
            BarcodeEAN vCode = new BarcodeEAN();
            vCode.setCodeType(BarcodeEAN.UPCA);
            vCode.setCode(aValue);
            vCode.setStartStopText(true);

            vCodeToImg = vCode.createImageWithBarcode(vDirectContent, null, null);
        }
        ////////////////////////BARCODE A TIPO UPCAH////////////////////
        else if(BCD_CODEUPCAH.equalsIgnoreCase(aBarcodeType)){
            BarcodeEAN vCode = new BarcodeEAN();
            vCode.setCodeType(BarcodeEAN.UPCE);
            vCode.setCode(aValue);
            vCode.setStartStopText(true);

            vCodeToImg = vCode.createImageWithBarcode(vDirectContent, null, null);
        }
        ////////////////////////BARCODE A TIPO CODE128//////////////////
        else if(BCD_CODE128.equalsIgnoreCase(aBarcodeType)){
            Barcode128 vCode = new Barcode128();
            vCode.setCode(aValue);

            vCodeToImg = vCode.createImageWithBarcode(vDirectContent, null, null);
        }
         ////////////////////////BARCODE A TIPO CODEEAN_SUPP/////////////
        else if(BCD_CODEEAN_SUPP.equalsIgnoreCase(aBarcodeType)){
            // Same split as the AWT path: the last five characters go to the SUPP5 add-on and the
            // rest to the EAN-13 part, so the normalized 18 characters become 13 + 5.
            String vValue = (aValue.length() > 5 ? aValue.substring(0, aValue.length()- 5) : "");
            String vSuppValue = (aValue.length() > 5 ? aValue.substring(aValue.length()- 5) : "");

            BarcodeEAN vValueCode = new BarcodeEAN();
            vValueCode.setCodeType(BarcodeEAN.EAN13);
            vValueCode.setCode(vValue);
            vValueCode.setStartStopText(true);

            BarcodeEAN vCodeSupp = new BarcodeEAN();
            vCodeSupp.setCodeType(BarcodeEAN.SUPP5);
            vCodeSupp.setCode(vSuppValue);
            vCodeSupp.setBaseline((float) -2.0);

            BarcodeEANSUPP vCode = new BarcodeEANSUPP(vValueCode, vCodeSupp);
            
            vCodeToImg = vCode.createImageWithBarcode(vDirectContent, null, null);
        }
        ////////////////////////BARCODE A TIPO CODEPDF417///////////////
        else if(BCD_CODEPDF417.equalsIgnoreCase(aBarcodeType)){
            BarcodePDF417 vCode = new BarcodePDF417();
            vCode.setText(aValue);
            // PDF417 is built as a raster image without the content byte. The Y scale is
            // multiplied by getYHeight so that rows keep their height ratio, e.g. 50% horizontally
            // and 150% vertically when getYHeight is 3.
            vCodeToImg=vCode.getImage();
            vCodeToImg.scalePercent(50, 50 * vCode.getYHeight());
        }
        ////////////////////////BARCODE A TIPO CODEPOSTNET//////////////
        else if(BCD_CODEPOSTNET.equalsIgnoreCase(aBarcodeType)){
            BarcodePostnet vCode = new BarcodePostnet();
            vCode.setCode(aValue);

            vCodeToImg = vCode.createImageWithBarcode(vDirectContent, null, null);
        }
        ////////////////////////BARCODE A TIPO CODEPLANET///////////////
        else if(BCD_CODEPLANET.equalsIgnoreCase(aBarcodeType)){
            BarcodePostnet vCode = new BarcodePostnet();
            vCode.setCode(aValue);
            vCode.setCodeType(BarcodePostnet.PLANET);

            vCodeToImg = vCode.createImageWithBarcode(vDirectContent, null, null);
        }
        ////////////////////////BARCODE A TIPO QRCODE///////////////
        else if(QRCODE_TEXT.equalsIgnoreCase(aBarcodeType)){
            // -1 means a 200-pixel square QR code, as in the AWT path. The float is cast to int
            // for the matrix size.
            if (aHeight == -1) {
                aHeight = new Float(200);
            }
            Image vResultImage = getAWTImageOfBarcode(aBarcodeType, aValue, aHeight, false);

            Writer vQRCodeWriter = new QRCodeWriter();
            try {
                BitMatrix vBitMatrix = vQRCodeWriter.encode(aValue, BarcodeFormat.QR_CODE, (int) aHeight, (int) aHeight);
                vResultImage = MatrixToImageWriter.toBufferedImage(vBitMatrix);
                // The QR matrix passes through a temporary JPEG at quality 100 to obtain an iText
                // Jpeg. WriterException and IOException are both logged and leave the result null.
                File vBarcode = File.createTempFile("" + System.currentTimeMillis(), ".jpg");
                ImageUtilities.writeAsJpegFile(vResultImage, vBarcode, 100);
                vCodeToImg = new com.lowagie.text.Jpeg(vBarcode.toURI().toURL());
            } catch (WriterException vExc) {
                LogManager.error(vExc);
            } catch (IOException ex) {
                LogManager.error(ex);
            }
        }

        // Null when the type matches no branch or when QR generation fails.
        return vCodeToImg;
    }

    /**
     * Restituisce l'immagine del barcode telbetix://, relativa al servizio che ricevo nei parametri
     * @param aTipo
     * @param aParametro
     * @param aCodice
     * @return
     */
    public static Image getTelbetixBarcodeImage(String aTipo, String aParametro, String aCodice) {
        // Defaults to CODE128.
        return getTelbetixBarcodeImage(aTipo, aParametro, aCodice, BCD_CODE128);
    }

    /**
     * Restituisce l'immagine del barcode telbetix://, relativa al servizio che ricevo nei parametri
     * @param aTipo
     * @param aParametro
     * @param aCodice
     * @param aBarcodeType
     * @return
     */
    public static Image getTelbetixBarcodeImage(String aTipo, String aParametro, String aCodice, String aBarcodeType){
        String vBarcodeValue = "telbetix://".concat(aTipo).concat("|").concat(aParametro).concat("|").concat(aCodice);
        Image vImg = null;
        try {
            // Height -1 keeps the default bar height, or 200 for QR. The human-readable text is
            // always suppressed.
            vImg = getAWTImageOfBarcode(aBarcodeType, vBarcodeValue, -1f, Boolean.FALSE);            
        } catch (BadElementException e) {
            LogManager.error(e);
        }
        return vImg;
    }

    // utility per la creazione del file immagine del barcode del servizio richiesto.
    /**
     * Scrive un'immagine (tipo barcode) nel file passato
     * @param aTipo
     * @param aParametro
     * @param aCodice
     * @param aFile
     * @return
     */
    public static File getTelbetixBarcodeImageFile(String aTipo, String aParametro, String aCodice, File aFile) {
        // Defaults to CODE128.
        return getTelbetixBarcodeImageFile(aTipo, aParametro, aCodice, aFile, BCD_CODE128);
    }

    /**
     * Scrive un'immagine (tipo barcode) nel file passato
     * @param aTipo
     * @param aParametro
     * @param aCodice
     * @param aFile
     * @param aBarcodeType
     * @return
     */
    public static File getTelbetixBarcodeImageFile(String aTipo, String aParametro, String aCodice, File aFile, String aBarcodeType) {
        // The image is null when generation fails. It is still passed to the writer together with
        // aFile, which is returned as given.
        Image vImg = getTelbetixBarcodeImage(aTipo, aParametro, aCodice, aBarcodeType);
        File vFile = aFile;
        // Written at quality 300.
        ImageUtilities.writeAsJpegFile(vImg, vFile, 300);
        return vFile;
    }

    public static void main(String args[]) {
        try {
            String vXmlTxt = "<Dati>\r\n" +
                    "<UiTelbetix " +
                    "Testo=\"OP Righe Aperte OAQ/FCL con Analisi MRP - \">\r\n" +
                    " <Service Titolo1=\"OP Righe Aperte OAQ/FCL con Analisi MRP\" Titolo2=\"\" Funzione=\"\" Servizio=\"\"" +
                    "/>\r\n" +
                    " <Griglia>\r\n" +
                    "  <Colonna Cod=\"A\" Txt=\""
                    + LangManager.getMsgDef("LAB.0354", "Numero") + "\" Tip=\"\" Lun=\"3\" IO=\"O\" Ogg=\"\"" +
                    " Dpy=\"\" Aut=\"\" Fill=\"\"/>\r\n" +
                    "  <Colonna Cod=\"B\" Txt=\""
                    + LangManager.getMsgDef("MSG.0792", "BarCode") + "\" Tip=\"\" Lun=\"256\" IO=\"O\" Ogg=\"J4BRC\" Dpy=\"\"" +
                    " Aut=\"\" Fill=\"\"/>\r\n" +
                    "  <Colonna Cod=\"C\" Txt=\""
                    + LangManager.getMsgDef("MSG.0793", "Si/No") + "\" Tip=\"\" Lun=\"30\" IO=\"O\" Ogg=\"V2SI/NO\" Dpy=\"\"" +
                    " Aut=\"\" Fill=\"\"/>\r\n" +
                    " </Griglia>\r\n" +
                    " <Righe>\r\n" +
                    "  <Riga Fld=\"1|Q;F(TRE;*MNU;) 1(AR;;A01)|1\"/>\r\n" +
                    "  <Riga Fld=\"2|Q;F(TRE;*MNU;) 2(AR;;#)|1\"/>\r\n" +
                    "  <Riga Fld=\"3|Q;F(TRE;*MNU;) 1(;;B£PIPPO)|1\"/>\r\n" +
                    "  <Riga Fld=\"4|Q;F(TRE;*MNU;) 1(;;B£PIPPO)|1\"/>\r\n" +
                    " </Righe>\r\n" +
                    "</UiTelbetix>\r\n" +
                    "</Dati>";

            // Manual check: encodes a sample XML document as a 500 x 500 QR code without text,
            // writes it to a temporary JPEG and opens it.
            Image vAwtImageOfBarcode = getAWTImageOfBarcode(QRCODE_TEXT, vXmlTxt, 500F, false);

            File vBarcode = File.createTempFile("qrbarcode", ".jpg");
            ImageUtilities.writeAsJpegFile(vAwtImageOfBarcode, vBarcode, 100);
            // Opens the generated file with the platform's associated viewer through FileOpener.
            FileOpener.openFile(vBarcode);
        } catch (BadElementException vExc) {
            LogManager.error(vExc);
        } catch (IOException vExc) {
            LogManager.error(vExc);
        }
    }
}
