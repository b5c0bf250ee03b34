package Telbetix.smeui.uiform;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uimainmodule.MainApplication;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Section;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.PdfPTable;
import java.awt.Point;
import org.dom4j.Element;

/**
 * Base class for generators that turn text containing "::" commands into iText content. Subclasses
 * supply the decoders for each command.
 */
public abstract class UIDocGenerator extends Thread implements UIGeneratorInterface {
    
    /**
     * Returns the point at left + width/divisorX and bottom + height/divisorY. A zero divisor
     * becomes 2, which gives the center on that axis. For example, left 0, width 100 and divisor 4
     * give x = 25. The int cast truncates.
     */
    public static java.awt.Point getPoint(Rectangle r, float aDivisoreX, float aDivisoreY) {
        if (aDivisoreX == 0) aDivisoreX=2;
        if (aDivisoreY == 0) aDivisoreY=2;
        return new java.awt.Point((int)((r.left() + (r.width() / aDivisoreX))),((int)(r.bottom() + (r.height() / aDivisoreY))));
    }
    
    /**
     * Log code used for the debug log written when the trailing text cannot be added.
     */
    static protected String iLogCode = "CDOC";
    
    protected abstract String getGenCod();
    
    /* font */
    public static com.lowagie.text.Font DEFAULT_FONT = UIDocGenerator.FONT_DEFAULT;
    /* margini */
    public static float DEFAULT_INDENT_RIGHT = 0;
    public static float DEFAULT_INDENT_LEFT = 0;
    
    /* allineamento */
    public static int DEFAULT_ALIGNMENT = 0;
    
    /* interlinea */
    public static float DEFAULT_LEADING = 10.0f;
    
    /**
     * This must be set before converting text with a null section, because elements are added to
     * it directly.
     */
    protected Document iDocument = null;
    
    /**
     * This parses text containing "::" commands into iText elements and adds them to
     * aParentSection, or to iDocument when aParentSection is null. The return value is always
     * null.
     */
    public com.lowagie.text.Element[] incrementalConvertTag(String aContent, Section aParentSection, boolean aExploded, int aMaxLevel) {
        
        String vWorkingText = aContent;
        
        // These replacements run before any scanning, so an "<br>" ends a single-line command
        // exactly like a newline does. Neither pattern contains regex metacharacters, so
        // replaceAll matches them literally.
        vWorkingText = vWorkingText.replaceAll("_&_","&");
        vWorkingText = vWorkingText.replaceAll("<br>","\n");
        
        int vPointer = 0;
        
        // puntatore dei due punti
        int vDoubleColonIndex = vWorkingText.indexOf("::");

        // Text before the first "::" becomes a plain paragraph in the default style. If the text
        // starts with "::", an empty paragraph is still added.
        if (vDoubleColonIndex >-1) {
            // esiste il primo paragrafo "nudo"
            String vClearText = vWorkingText.substring(vPointer, vPointer + vDoubleColonIndex);
            UIStyledParagraph vClearPar = new UIStyledParagraph(vClearText, DEFAULT_FONT);
            vClearPar.setAlignment(DEFAULT_ALIGNMENT);
            vClearPar.setIndentationLeft(DEFAULT_INDENT_LEFT);
            vClearPar.setIndentationRight(DEFAULT_INDENT_RIGHT);
            vClearPar.setLeading(DEFAULT_LEADING);
            
            if (aParentSection == null) {
                try {
                    iDocument.add(vClearPar);
                } catch (DocumentException ex) {
                    LogManager.error(ex);
                }
            } else {
                aParentSection.add(vClearPar);
            }
            
            // setup del puntatore
            vPointer = vPointer + vDoubleColonIndex;
            // From here on, offsets are relative to vPointer. An index of 0 means a command starts
            // right at the pointer.
            vDoubleColonIndex = 0;
        }
        
        // Loop rule: vPointer + vDoubleColonIndex is the absolute index of the current "::". Every
        // branch must move vPointer past what it consumed.
        while (vDoubleColonIndex >-1) {
            
            String vToken = "";
            
            // vTag is everything after the current "::" and is only used for prefix tests. The
            // tests are case-sensitive, and most need a trailing space, so "DEC\n" falls through
            // to the default branch.
            String vTag = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length()));
            Object vElement = new UIStyledParagraph("");
            
            if (vTag.startsWith("NPG")) {
                
                // The token ends at whichever comes first, the next newline or the next "::".
                // Otherwise it runs to the end. For example, after "::" the text "NPG x\nfoo::DEC"
                // has a newline at 5 and "::" at 9, so the length is 5. The newline is not
                // consumed and stays with the following free text.
                int vNextLineStart = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length())).indexOf("\n");
                int vNextSpecStart = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length())).indexOf("::");
                
                int vTokenLength = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length())).length();
                
                if (vNextLineStart >-1) {
                    // c'è un carattere di fine riga a copertura di tutto il comando
                    if ((vNextSpecStart > vNextLineStart) || (vNextSpecStart < 0)) {
                        // il prossimo comando è successivo al primo FINE RIGA
                        vTokenLength = vNextLineStart;
                    } else {
                        // tutto il comando è tutto compreso nella prima riga
                        if (vNextSpecStart > -1) vTokenLength = vNextSpecStart;
                    }
                } else {
                    // non ci sono line feed
                    if (vNextSpecStart > -1) vTokenLength = vNextSpecStart;
                }
                
                // setup del puntatore
                vPointer = vPointer + vDoubleColonIndex + ("::".length()) + vTokenLength;
                
                // A page break is added as an empty Chunk flagged for a new page. The token text
                // is ignored.
                Chunk vChunk = new Chunk("");
                vChunk.setNewPage();
                vElement = vChunk;
                
            } else if (vTag.startsWith("DEC ")) {
                
                int vNextLineStart = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length())).indexOf("\n");
                int vNextSpecStart = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length())).indexOf("::");
                
                int vTokenLength = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length())).length();
                
                if (vNextLineStart >-1) {
                    // c'è un carattere di fine riga a copertura di tutto il comando
                    if ((vNextSpecStart > vNextLineStart) || (vNextSpecStart < 0)) {
                        // il prossimo comando è successivo al primo FINE RIGA
                        vTokenLength = vNextLineStart;
                    } else {
                        // tutto il comando è tutto compreso nella prima riga
                        if (vNextSpecStart > -1) vTokenLength = vNextSpecStart;
                    }
                } else {
                    // non ci sono line feed
                    if (vNextSpecStart > -1) vTokenLength = vNextSpecStart;
                }
                
                vToken = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length()), vPointer + vDoubleColonIndex + ("::".length()) + vTokenLength);
                
                // aMaxLevel is decreased by one for each nested description, and the parent
                // section is passed to the decoder.
                vElement = this.decodeDEC(vToken, false, "", aParentSection, aMaxLevel - 1);
                
                vPointer = vPointer + vDoubleColonIndex + ("::".length()) + vTokenLength;
                
            } else if (vTag.startsWith("PAR ") || vTag.startsWith("PAR\n") || vTag.startsWith("PAR<br>") ||
                    vTag.startsWith("TAB ") || vTag.startsWith("TAB\n") || vTag.startsWith("TAB<br>")) {
                
                // Multi-line blocks end at "::PAR.END" or "::TAB.END". The first 5 characters,
                // "::PAR" or "::TAB", are used to find the start of the next block.
                String vClosePar = "::PAR.END";
                
                if (vTag.startsWith("TAB ") || vTag.startsWith("TAB\n") || vTag.startsWith("TAB<br>")) {
                    vClosePar = "::TAB.END";
                }
                
                int vTokenLength = 0;
                int vParEndIndex = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length())).indexOf(vClosePar);
                int vParNextStart = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length())).indexOf(vClosePar.substring(0, 5));
                // This is the offset of the next "::" plus the closer length, which is 9 for both
                // closers. For example, a "::" at offset 20 gives 29.
                int vNextSpecStart = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length())).indexOf("::");
                if (vNextSpecStart > -1) vNextSpecStart = vNextSpecStart + vClosePar.length();
                
                boolean vIsClosedPar = false;
                
                // ricerca del formato F(04) nella prima riga del paragrafo
                int vF04Index = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length())).indexOf("F(04)");
                int vBrNextIndex = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length())).indexOf("\n");
                
                // If "F(04)" appears before the first newline, the block always runs up to its
                // closer, even if another block start comes first.
                if ((vF04Index > -1) && ((vF04Index < vBrNextIndex) || (vBrNextIndex < 0))) {
                    vTokenLength = vParEndIndex + vClosePar.length();
                    vIsClosedPar = true;
                } else {
                    
                    if (vParEndIndex > -1) {
                        // trovata chiusura di paragrafo
                        
                        if (vParNextStart >= vParEndIndex) {
                            // ok, paragrafo chiuso trovato
                            vTokenLength = vParEndIndex + vClosePar.length();
                            vIsClosedPar = true;
                        } else {
                            vTokenLength = vNextSpecStart;
                        }
                    } else {
                        // paragrafo non chiuso
                        
                        if (vParNextStart > -1) {
                            // manca chiusura paragrafo, ma esiste un altro comando di inizio paragrafo
                            if (vParNextStart > vNextSpecStart) {
                                
                                // prossimo speciale e' il comando prossimo
                                vTokenLength = vNextSpecStart;
                            } else {
                                // prossimo speciale e' l'inizio del prossimo paragrafo
                                vTokenLength = vParNextStart;
                            }
                        } else if (vNextSpecStart > -1) {
                            // prossimo speciale e' il comando prossimo
                            vTokenLength = vNextSpecStart;
                        } else {
                            // non ci sono speciali successivi
                            
                            vTokenLength = vTag.length();
                        }
                    }
                }
                
                vToken = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length()),vPointer + vDoubleColonIndex + ("::".length()) + vTokenLength);
                // An unclosed block gets its closer appended, so decodePAR always receives a token
                // that ends with vClosePar.
                if (!vIsClosedPar) vToken = vToken.concat(vClosePar);
                
                if (vTag.startsWith("TAB ") || vTag.startsWith("TAB\n") || vTag.startsWith("TAB<br>")) {
                    // A TAB block is rewritten as a PAR with fixed options. For example, "TAB
                    // x::TAB.END" becomes "PAR F(01) L(TAB) x::TAB.END", and it is still decoded
                    // with the "::TAB.END" closer.
                    vToken = "PAR F(01) L(TAB)" + vToken.substring(("TAB").length());
                }
                
                vElement = this.decodePAR(vToken, vClosePar, "");
                
                // intercetto il Table e lo aggiungo al documento
                if ((vElement instanceof PdfPTable) || (vElement instanceof Table)) {
                    
                    Object vPdfTable = vElement;
                    
                    if (vElement instanceof Table) {
                        try {
                            vPdfTable = ((Table)vElement).createPdfPTable();
                        } catch (BadElementException ex) {
                            LogManager.error(ex);
                        }
                    }
                    
                    if (aParentSection != null) {
                        // aggiungo un'altro paragrafo vuoto PRIMA della tabella

                        UIStyledParagraph vEmptyLine = new UIStyledParagraph("\n");
                        
                        aParentSection.add(vEmptyLine);
                        
                        aParentSection.add(vPdfTable);
                    } else {
                        
                        try {
                            // aggiungo un'altro paragrafo vuoto PRIMA della tabella

                            UIStyledParagraph vEmptyLine = new UIStyledParagraph("\n");
                            
                            iDocument.add(vEmptyLine);
                            iDocument.add((com.lowagie.text.Element)vPdfTable);
                        } catch (DocumentException ex) {
                            LogManager.error(ex);
                        }
                    }
                    // The table has already been added here, so clearing vElement stops the shared
                    // add below from adding it a second time.
                    vElement = null;
                }
                
                // setup del puntatore
                vPointer = vPointer + vDoubleColonIndex + ("::".length()) + vTokenLength;
                
            } else if (vTag.startsWith("IMG ")) {
                
                int vNextLineStart = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length())).indexOf("\n");
                int vNextSpecStart = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length())).indexOf("::");
                
                int vTokenLength = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length())).length();
                
                if (vNextLineStart >-1) {
                    // c'è un carattere di fine riga a copertura di tutto il comando
                    if ((vNextSpecStart > vNextLineStart) || (vNextSpecStart < 0)) {
                        // il prossimo comando è successivo al primo FINE RIGA
                        vTokenLength = vNextLineStart;
                    } else {
                        // tutto il comando è tutto compreso nella prima riga
                        if (vNextSpecStart > -1) vTokenLength = vNextSpecStart;
                    }
                } else {
                    // non ci sono line feed
                    if (vNextSpecStart > -1) vTokenLength = vNextSpecStart;
                }
                
                // estrazione token
                vToken = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length()), vPointer + vDoubleColonIndex + ("::".length()) + vTokenLength);
                
                vElement = this.decodeIMG(vToken, null, "");
                
                // setup del puntatore
                vPointer = vPointer + vDoubleColonIndex + ("::".length()) + vTokenLength;
                
            } else if (vTag.startsWith("INT ")) {
                
                // ricerco il comando di chiusura
                int vTokenLength = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length())).indexOf("::FIN");
                
                // estrazione token
                vToken = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length()), vPointer + vDoubleColonIndex + ("::".length()) + vTokenLength + ("::FIN".length()));
                
                // The INT token includes its "::FIN" closer, so the closing command is consumed
                // together with it.
                vElement = this.decodeINT(vToken);
                
                // setup del puntatore con comando di chiusura
                vPointer = vPointer + vDoubleColonIndex + ("::".length()) + vTokenLength + ("::FIN".length());
                
            } else if (vTag.startsWith("FIN ")) {
                
                // il comando di chiusura viene decodificato insieme ai compiti di tipo INT - introduzione
                
                vPointer = vPointer + vDoubleColonIndex + ("::".length()) + ("FIN").length();
                
            } else if (vTag.startsWith("T01 ") || vTag.startsWith("T02 ") || vTag.startsWith("T03 ") ||
                    vTag.startsWith("TIT ")) {
                
                int vNextLineStart = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length())).indexOf("\n");
                int vNextSpecStart = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length())).indexOf("::");
                
                int vTokenLength = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length())).length();
                
                if (vNextLineStart >-1) {
                    // c'è un carattere di fine riga a copertura di tutto il comando
                    if ((vNextSpecStart > vNextLineStart) || (vNextSpecStart < 0)) {
                        // il prossimo comando è successivo al primo FINE RIGA
                        vTokenLength = vNextLineStart;
                    } else {
                        // tutto il comando è tutto compreso nella prima riga
                        if (vNextSpecStart > -1) vTokenLength = vNextSpecStart;
                    }
                } else {
                    // non ci sono line feed
                    if (vNextSpecStart > -1) vTokenLength = vNextSpecStart;
                }
                
                vToken = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length()), vPointer + vDoubleColonIndex + ("::".length()) + vTokenLength);
                
                vElement = this.decodeTIT(vToken, "");
                
                vPointer = vPointer + vDoubleColonIndex + ("::".length()) + vTokenLength;
                
            } else if ((vTag.startsWith("R01 ") || vTag.startsWith("R02 ") || vTag.startsWith("R03 "))) {
                // Comando riga
                
                int vNextLineStart = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length())).indexOf("\n");
                int vNextSpecStart = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length())).indexOf("::");
                
                int vTokenLength = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length())).length();
                
                String vDelimiter = "";
                
                if (vNextLineStart >-1) {
                    // c'è un carattere di fine riga a copertura di tutto il comando
                    if ((vNextSpecStart > vNextLineStart) || (vNextSpecStart < 0)) {
                        // il prossimo comando è successivo al primo FINE RIGA
                        vTokenLength = vNextLineStart;
                        vDelimiter = "\n";
                    } else {
                        // tutto il comando è tutto compreso nella prima riga
                        if (vNextSpecStart > -1) {
                            vTokenLength = vNextSpecStart;
                            vDelimiter = "::";
                        }
                    }
                } else {
                    // non ci sono line feed
                    if (vNextSpecStart > -1) {
                        vTokenLength = vNextSpecStart;
                        vDelimiter = "::";
                    }
                }
                
                vToken = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length()), vPointer + vDoubleColonIndex + ("::".length()) + vTokenLength);
                
                // Row and header decoders receive the delimiter that ended the token: "\n", "::",
                // or "" when the token ran to the end of the text.
                vElement = this.decodeRIG(vToken, vDelimiter, "");
                
                vPointer = vPointer + vDoubleColonIndex + ("::".length()) + vTokenLength;
                
            } else if ((vTag.startsWith("HEA "))) {
                // Comando intestazione
                
                int vNextLineStart = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length())).indexOf("\n");
                int vNextSpecStart = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length())).indexOf("::");
                
                int vTokenLength = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length())).length();
                String vDelimiter = "";
                
                if (vNextLineStart >-1) {
                    // c'è un carattere di fine riga a copertura di tutto il comando
                    if ((vNextSpecStart > vNextLineStart) || (vNextSpecStart < 0)) {
                        // il prossimo comando è successivo al primo FINE RIGA
                        vTokenLength = vNextLineStart;
                        vDelimiter = "\n";
                    } else {
                        // tutto il comando è tutto compreso nella prima riga
                        if (vNextSpecStart > -1) {
                            vTokenLength = vNextSpecStart;
                            vDelimiter = "::";
                        }
                    }
                } else {
                    // non ci sono line feed
                    if (vNextSpecStart > -1) {
                        vTokenLength = vNextSpecStart;
                        vDelimiter = "::";
                    }
                }
                
                vToken = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length()), vPointer + vDoubleColonIndex + ("::".length()) + vTokenLength);
                
                vElement = this.decodeHEA(vToken,vDelimiter, "");
                
                vPointer = vPointer + vDoubleColonIndex + ("::".length()) + vTokenLength;
                
            } else if (vTag.startsWith("XXX.DEL ")) {
                
                // ::XXX.DEL viene saltato
                
                vPointer = vPointer + vDoubleColonIndex + ("::".length()) + ("XXX.DEL").length();
            } else if (vTag.startsWith("I.XML ")) {
                // blocco XML
                
                String vClosePar = "::I.XML.END";
                int vTokenLength = 0;
                int vXmlEndIndex = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length())).indexOf(vClosePar);
                if (vXmlEndIndex >-1) {
                    vTokenLength = vXmlEndIndex + vClosePar.length();
                } else {
                    vTokenLength = vTag.length();
                }
                
                vToken = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length()), vPointer + vDoubleColonIndex + ("::".length()) + vTokenLength);
                
                if (vXmlEndIndex < 0) vToken = vToken.concat(vClosePar);
                // This strips the 6-character "I.XML " prefix and the 11-character "::I.XML.END"
                // closer. For example, "I.XML <a/>::I.XML.END" becomes "<a/>".
                vElement = new UIStyledParagraph(vToken.substring(("I.XML ").length(), vToken.length()-("::I.XML.END").length()), DEFAULT_FONT);
                
                vPointer = vPointer + vDoubleColonIndex + ("::".length()) + vTokenLength;
            } else if (vTag.indexOf(".END ") >= 0 && vTag.indexOf(".END ") < 4) {
                // limite di 4 per riconoscere solo le chiusure di comandi che si estendono su piu' linee
                if (!vToken.equalsIgnoreCase("")) {
                    vElement = new UIStyledParagraph("::" + vToken);
                    vPointer = vPointer + vDoubleColonIndex + ("::".length()) + vTag.indexOf(".END ") + (".END ".length());

                } else {
                    vPointer = vPointer + vDoubleColonIndex + ("::".length()) + vTag.indexOf(".END ") + (".END ".length());

                }
            } else {
                
                // An unknown command is kept as literal text, with "::" put back and a newline
                // appended. It runs up to the next "::" or to the end of the text.
                int vTokenLength = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length())).indexOf("::");
                
                String vVToken;
                
                if (vTokenLength >-1) {
                    vVToken = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length()), vPointer + vDoubleColonIndex + ("::".length()) + vTokenLength);
                    vVToken = "::" + vVToken;
                } else {
                    vVToken = vWorkingText.substring(vPointer + vDoubleColonIndex + ("::".length()));
                    vVToken = "::" + vVToken;
                    vTokenLength = vVToken.length();
                }
                vElement = new UIStyledParagraph(vVToken.concat("\n"));
                
                vPointer = vPointer + vDoubleColonIndex + ("::".length()) + vTokenLength;
            }
            
            // A null element, such as a table that was already added, is skipped. Otherwise the
            // element goes to the section if one is given, or else to the document.
            if (vElement != null) {
                if (aParentSection != null){
                    aParentSection.add(vElement);
                }else{
                    try {
                        iDocument.add((com.lowagie.text.Element)vElement);
                    } catch (DocumentException ex) {
                        LogManager.error(ex);
                    }
                }
            }
            
            // After each command, free text up to the next "::" becomes a default-font paragraph.
            // The index is then recomputed from the new pointer, so it is 0 when a command follows
            // directly.
            if (vPointer >-1) {
                try{
                vDoubleColonIndex = vWorkingText.substring(vPointer).indexOf("::");
                } catch (StringIndexOutOfBoundsException e){
                    vDoubleColonIndex = -1;
                }
                if (vDoubleColonIndex > 0) {
                    // testo libero prima del prossimo comando
                    String vRest = vWorkingText.substring(vPointer, vPointer + vDoubleColonIndex);
                    if (aParentSection != null){
                        aParentSection.add(new UIStyledParagraph(vRest, DEFAULT_FONT));
                    }else{
                        
                        try {
                            iDocument.add(new UIStyledParagraph(vRest, DEFAULT_FONT));
                        } catch (DocumentException ex) {
                            LogManager.error(ex);
                        }
                    }
                    // setup del puntatore
                    vPointer = vPointer + vDoubleColonIndex;
                    vDoubleColonIndex = vWorkingText.substring(vPointer).indexOf("::");
                }
            } else {
                vDoubleColonIndex = -1;
            }
        }
        
        // esiste ancora del testo da inserire
        try{
            if (aParentSection != null) {
                UIStyledParagraph vPhrase = new UIStyledParagraph(vWorkingText.substring(vPointer), DEFAULT_FONT);
                aParentSection.add(vPhrase);
            } else {
                try {
                UIStyledParagraph vPhrase = new UIStyledParagraph(vWorkingText.substring(vPointer), DEFAULT_FONT);
                    
                    iDocument.add(vPhrase);
                } catch (DocumentException ex) {
                    LogManager.error(ex);
                }
            }
        } catch (StringIndexOutOfBoundsException e){
            if (MainApplication.DEBUG) LogManager.log(iLogCode, "vPointer= " +vPointer+ "vWorkingText= "+ vWorkingText, e);
        }
        return null;
    }
    
     /**
     * decode-paragrafo
     *
     * Esegue tutte le espansioni dei comandi necessari alla decodifica dei comandi che si riferiscono al testo
     *
     * @return Element
     *
     */
    protected abstract com.lowagie.text.Element decodePAR(String aToken, String aClosePar, String aExtra);
    
    /**
     * decode-tabella
     *
     * Esegue tutte le espansioni dei comandi necessari alla decodifica dei comandi che si riferiscono alle tabelle
     *
     * @return Element
     *
     */
    protected abstract com.lowagie.text.Element decodeTAB(String aToken, String aClosePar, String aExtra);
    
     /**
     * decode-intestazioni
     *
     * Esegue tutte le espansioni del comando che si riferisce alle intestazioni
     *
     * @return Element
     *
     */
    protected abstract com.lowagie.text.Element decodeHEA(String aToken, String aDelimiter, String aExtra);
    
    /**
     * decode-descrizione
     *
     * Esegue tutte le espansioni del comando che si riferisce alle descrizioni
     *
     * @return Paragraph
     *
     */
    protected abstract Paragraph decodeDEC(String aToken,boolean aLastInLine, String aExtra, com.lowagie.text.Section aEventGestor, int aMaxLevel);
    
    /**
     * decode-righe
     *
     * Esegue tutte le espansioni del comando che si riferisce alle righe
     *
     * @return Paragraph
     *
     */
    protected abstract Paragraph decodeRIG(String aToken, String aDelimiter, String aExtra);
    
    /**
     * decode-titoli
     *
     * Esegue tutte le espansioni del comando che si riferisce ai titoli
     *
     * @return Phrase
     *
     */
    protected abstract Phrase decodeTIT(String aToken, String aExtra);
    
    /**
     * decode-immagini
     *
     * Esegue tutte le espansioni del comando che si riferisce alle immagini
     *
     * @throws NumberFormatException
     *
     * @return Image
     *
     */
    public abstract Image decodeIMG(String aToken, String aExtra, String aParagraph) throws NumberFormatException;
    
    /**
     * decode-introduzioni
     *
     * Esegue tutte le espansioni del comando che si riferisce alle introduzioni
     *
     * @return Paragraph
     *
     */
    protected abstract Paragraph decodeINT(String aToken);
    
/**
 * Get the center point of a rectangle
 *
 * @param r rectangle
 *
 * @return center point
 *
 */
    public static java.awt.Point center(Rectangle r) {
        // The coordinates are truncated by the int cast. For example, left 10 and width 5 give x =
        // 12.
        return new java.awt.Point((int)((r.left() + (r.width() / 2))),((int)(r.bottom() + (r.height() / 2))));
    }
    
    /**
     * Returns the width scale percentage that makes the image aWantedW percent of aMaxW wide. A
     * wanted width below 10 or above 100 is replaced by 70. For example, aMaxW 500, aWantedW 50
     * and an image width of 1000 give 250 / 1000, which is 25%.
     */
    public static float getScaledImagePercentage(Image aImage, float aWantedH, float aWantedW, float aMaxH, float aMaxW) {
        
        Image vImg = aImage;
        
        float vMaxHFloat = (float)aMaxH;
        float vMaxWFloat = (float)aMaxW;

        float vWantedHFloat = (float)aWantedH;
        float vWantedWFloat = (float)aWantedW;
        
        float vImageHeight = (float)vImg.scaledHeight();
        float vImageWidth = (float)vImg.scaledWidth();
        
        float vProposedWidthPerc = 100.0f;
        
        if ((vWantedWFloat < 10.0f) || (vWantedWFloat > 100.0f)) vWantedWFloat = 70.0f;
        if ((vWantedHFloat < 10.0f) && (vWantedHFloat > 100.0f)) vWantedHFloat = 70.0f;
        
        // dimensioni teoriche, sulla base del contenitore e della % proposta
        float vWidthAvailable = (float)vMaxWFloat;
        vWantedWFloat = (vWidthAvailable * vWantedWFloat) / 100.0f;
        float vHeightAvailable = (float)vMaxHFloat;
        vWantedHFloat = (vHeightAvailable * vWantedHFloat) / 100.0f;
        
        // adesso passo alla percentuale di correzione
        vProposedWidthPerc = 100.0f * vWantedWFloat / vImageWidth;
        
        return vProposedWidthPerc;
    }

/**
 * Calcola la percentuale di scala necessaria nel disegnare l'immagine tenendo conto di tutti i margini e della dimensione della pagina
 *
 * @param aImage immagine di partenza
 * @return la percentuale di riduzione dell'immagine
 */

    public float getCorrectScalePercentage(Image aImage) {
         // This passes the page height and width, then the left, right, top and bottom margins, in
         // that order.
         return getCorrectScalePercentage(aImage,this.iDocument.getPageSize().height(), this.iDocument.getPageSize().width(), this.iDocument.leftMargin(), this.iDocument.rightMargin(), this.iDocument.topMargin(), this.iDocument.bottomMargin() );
     }


    
}
