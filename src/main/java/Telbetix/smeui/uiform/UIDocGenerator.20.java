/*
 * Base for report-document generators that run as threads. It builds the dom4j questionnaire
 * documents that ask for report levels and, on request, an HTML, PDF or RTF output format. It
 * turns a document's Setup/Program/FRM block into the setup element a generator works from,
 * showing it for confirmation when Program allows it. getTextToShow normalises stored text for an
 * editor type. Tabular data, given as XML or as a function first sent to the XML service, becomes
 * an array of iText Tables. Subclasses share instance state for title colors, batch and
 * open-produced flags, the current GUI event and the list of functions already handled.
 */
package Telbetix.smeui.uiform;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlService;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uiparg30.UIG30Utility;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Table;
import com.lowagie.text.html.HtmlWriter;
import com.lowagie.text.pdf.PdfWriter;
import java.awt.Color;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * Extending Thread lets a concrete generator do its work on its own thread through start().
 */
public abstract class UIDocGenerator extends Thread implements UIGeneratorInterface {


    /**
     * Defaults to false and has only a getter here, so subclasses set it directly.
     */
    protected boolean iNewPageOnChapter = false;
    /**
     * Both title colors are strings with R, G and B followed by three digits each, and both
     * default to all channels zero.
     */
    protected String iChapterTitleFgColor = "R000G000B000";
    protected String iSectionTitleFgColor = "R000G000B000";
    /**
     * Function strings already handled. isManagedDec tests membership with equals, and
     * addToManagedDec appends without checking, so duplicates can accumulate.
     */
    protected ArrayList<String> iDecOpened = new ArrayList<String>();
    protected boolean iOpenProduced = false;
    protected boolean iIsBatchMode = false;
    protected GenericGuiEvent iGuiEvent;
    /**
     * Static, so every generator shares it and static methods such as mainOld can log with it.
     */
    protected static String iLogCode = "CDOC";

    /**
     * With a null answers element the call goes to the single-argument overload. Otherwise the
     * result is a new Base document with the given element attached under its root, or null if
     * that document cannot be built.
     */
    public static org.dom4j.Document getQuestionSuggestForReport( boolean aAskForReportType, Element aRisposteElement ) {
        if (aRisposteElement == null) {
            return getQuestionSuggestForReport(aAskForReportType);
        }
        // Questionnaire document carrying a Risposte/Risposta entry for the Livelli question.
        org.dom4j.Document vRetDoc = UIXmlUtilities.buildDocumentFromXmlString("<?xml version=\"1.0\" encoding=\"" + MainApplication.ENCODING + "\"?><Base Testo=\"Questionario per report\"/>");
        // Anche risposte !!
        Element vRisposteEl = vRetDoc.getRootElement().addElement("Risposte");
        Element vRispostaSingolaEl = vRisposteEl.addElement("Risposta");
        vRispostaSingolaEl.addAttribute("Dom", "Livelli");

        org.dom4j.Document vSuggDoc = UIXmlUtilities.buildDocumentFromXmlString("<Base></Base>");
        if (vSuggDoc != null) {
            // The element itself is attached rather than a copy, unlike manageSetup, which copies
            // its FRM element with createCopy before moving it.
            vSuggDoc.getRootElement().add(aRisposteElement);
        }
        // The suggestion document replaces the questionnaire, so the caller receives Base with the
        // answers element as its child.
        vRetDoc = vSuggDoc;
        return vRetDoc;
    }

    /**
     * Builds the report questionnaire. Root Base gets a Service element with titles and the
     * function string, then the section tree, then root Proprieta, in that order. The tree is
     * Sezioni, then Setup, holding the Livelli field and, only when aAskForReportType is true, the
     * Formato field. With false the questionnaire asks for levels only.
     */
    public static org.dom4j.Document getQuestionForReport( boolean aAskForReportType ) {
        org.dom4j.Document vRetDoc = UIXmlUtilities.buildDocumentFromXmlString("<?xml version=\"1.0\" encoding=\"" + MainApplication.ENCODING + "\"?><Base Testo=\"Questionario per report\"/>");

        Element vMainEl = UIXmlUtilities.oggettoToXmlElement("", "", "", "Sezioni del questionario", "");
        Element vSetupEl = UIXmlUtilities.oggettoToXmlElement("", "", "", "Setup del documento", "");
        vMainEl.add(vSetupEl);
        Element vPropEl = vSetupEl.addElement("Proprieta");
        vPropEl.addAttribute("TACFSF", "");
        vPropEl.addAttribute("TACFSG", "");
        vPropEl.addAttribute("TACFSH", "");
        vPropEl.addAttribute("VI", "1");

        // The prompt announces levels from 1 to 100, but nothing in this method enforces that
        // range.
        Element vSezLivelliEl = UIXmlUtilities.oggettoToXmlElement("TA", "CFDTE", "Livelli", "", "");
        vSezLivelliEl.addAttribute("Testo", "Livelli di sviluppo (da 1 a 100)");
        vSezLivelliEl.addAttribute("PDE", ";;");
        Element vPropSezLivelliEl = vSezLivelliEl.addElement("Proprieta");
        vPropSezLivelliEl.addAttribute("TACFDD", "01");
        vPropSezLivelliEl.addAttribute("TACFDL", "");
        vPropSezLivelliEl.addAttribute("TACFDA", "");
        vPropSezLivelliEl.addAttribute("TACFDB", "1");
        vPropSezLivelliEl.addAttribute("TACFDM", "");
        vPropSezLivelliEl.addAttribute("TACFDC", "NR");
        vPropSezLivelliEl.addAttribute("TACFDN", "003");
        vPropSezLivelliEl.addAttribute("TACFDO", "0");
        vPropSezLivelliEl.addAttribute("TACFDF", "");
        vPropSezLivelliEl.addAttribute("TACFDG", "");
        vPropSezLivelliEl.addAttribute("TACFDE", "");
        vPropSezLivelliEl.addAttribute("TACFDI", "");
        vPropSezLivelliEl.addAttribute("TACFDH", "");
        vPropSezLivelliEl.addAttribute("VI", "1");
        vSetupEl.add(vSezLivelliEl);

        if (aAskForReportType) {
            Element vSezFormatoEl = UIXmlUtilities.oggettoToXmlElement("", "", "Formato", "", "");
            vSezFormatoEl.addAttribute("Testo", "Selezione formato");
            vSezFormatoEl.addAttribute("PDE", ";;");
            Element vPropSezFormatoEl = vSezFormatoEl.addElement("Proprieta");
            vPropSezFormatoEl.addAttribute("TACFDD", "02");
            vPropSezFormatoEl.addAttribute("TACFDL", " D");
            vPropSezFormatoEl.addAttribute("TACFDA", "");
            vPropSezFormatoEl.addAttribute("TACFDB", "1");
            vPropSezFormatoEl.addAttribute("TACFDM", "");
            vPropSezFormatoEl.addAttribute("TACFDC", "TACFVAA");
            vPropSezFormatoEl.addAttribute("TACFDN", "010");
            vPropSezFormatoEl.addAttribute("TACFDO", "0");
            vPropSezFormatoEl.addAttribute("TACFDF", "TA");
            vPropSezFormatoEl.addAttribute("TACFDG", "CFVAA");
            vPropSezFormatoEl.addAttribute("TACFDE", "");
            vPropSezFormatoEl.addAttribute("TACFDI", "");
            vPropSezFormatoEl.addAttribute("TACFDH", "");
            vPropSezFormatoEl.addAttribute("VI", "1");
            // Allowed values for Formato, each visible. Setting Testo a second time below replaces
            // the earlier value instead of adding a second attribute, because dom4j addAttribute
            // updates an existing attribute of that name.
            Element vValoriEl = UIXmlUtilities.oggettoToXmlElement("", "", "", "", "");
            vValoriEl.addAttribute("Testo", "Valori ammessi");
            vValoriEl.add(UIXmlUtilities.oggettoToXmlElement("", "", "HTML", "", "").addAttribute("Testo", "Formato HTML").addAttribute("VI", "1"));
            vValoriEl.add(UIXmlUtilities.oggettoToXmlElement("", "", "PDF", "", "").addAttribute("Testo", "Formato PDF").addAttribute("VI", "1"));
            vValoriEl.add(UIXmlUtilities.oggettoToXmlElement("", "", "RTF", "", "").addAttribute("Testo", "Formato RTF").addAttribute("VI", "1"));
            vValoriEl.addAttribute("Parametro", "CFD_VAL");
            vValoriEl.addAttribute("Testo", "Valori ammessi");
            vSezFormatoEl.add(vValoriEl);
            vSetupEl.add(vSezFormatoEl);
        }
        Element vRootEl = vRetDoc.getRootElement();
        Element vServiceEl = vRootEl.addElement("Service");
        vServiceEl.addAttribute("Titolo1", "Gestione delle configurazioni");
        vServiceEl.addAttribute("Titolo2", "questionario report");
        vServiceEl.addAttribute("Funzione", "F(G30;*CFQSEDB;) 1(RE;Q-;TEST) 2(;;) 3(;;) 4(;;) 5(;;) 6(;;) P()");

        vRootEl.add(vMainEl);
        Element vRootPropEl = vRootEl.addElement("Proprieta");

        vRootPropEl.addAttribute("TACFQA", "2");
        vRootPropEl.addAttribute("TACFQB", "TE");
        vRootPropEl.addAttribute("TACFQF", "02");
        vRootPropEl.addAttribute("TACFQG", "CF1");
        vRootPropEl.addAttribute("TACFQH", "X1");
        vRootPropEl.addAttribute("TACFQI", "CFK");
        vRootPropEl.addAttribute("TACFQL", "");
        return vRetDoc;
    }

    /**
     * Linear search using equals, so the cost grows with the number of functions added.
     */
    public boolean isManagedDec(String aFunzione) {
        return iDecOpened.indexOf(aFunzione) > -1;
    }

    public void addToManagedDec(String aFunzione) {
        iDecOpened.add(aFunzione);
    }

    /**
     * Standalone sample that writes the same two paragraphs to an HTML file and to a PDF file.
     * registerDirectories runs first so getFont can look Arial up among system fonts. The
     * millisecond timestamp keeps repeated runs from overwriting earlier files, and it is read
     * separately for each file, so the two names can differ. After a DocumentException or
     * IOException is logged, both documents are still closed.
     */
    public static void mainOld(String[] args) {
        com.lowagie.text.FontFactory.registerDirectories();
        LogManager.log(iLogCode, "Hello World");

        Font vFont = FontFactory.getFont("Arial", "Cp1252", true, 10, Font.BOLD, Color.BLACK);
        Document documentHTML = new Document();
        Document documentPDF = new Document();
        try {
            HtmlWriter.getInstance(documentHTML, new FileOutputStream("c:/HelloWorld_" + System.currentTimeMillis() + ".html"));
            documentHTML.open();
            documentHTML.add(new Paragraph("Hello World"));
            documentHTML.add(new Paragraph("Hello Darling", vFont));

            PdfWriter.getInstance(documentPDF, new FileOutputStream("c:/HelloWorld_" + System.currentTimeMillis() + ".pdf"));
            documentPDF.open();
            documentPDF.add(new Paragraph("Hello World"));
            documentPDF.add(new Paragraph("Hello Darling", vFont));
        } catch (DocumentException de) {
            LogManager.error(de.getMessage());
        } catch (IOException ioe) {
            LogManager.error(ioe.getMessage());
        }
        documentHTML.close();
        documentPDF.close();
    }

    /**
     * Every type gets <br/> folded into <br>, the break removed just before ::T0 and ::TIT
     * markers, and ::TAB.COL renamed to ##TAB.COL. Types 0, 2, 3 and 4 then turn <br> into
     * newlines. Type 1 turns newlines into <br> and escapes the rest as markup. Any other type
     * stops after the common steps. Example, type 0: "x<br/>::TIT y<br>z" becomes "x::TIT y\nz".
     */
    public static String getTextToShow(String aOrigText, int aUIDocEditorType) {

        // Runs first so the <br>::T0 and <br>::TIT patterns below also catch breaks written as
        // <br/>.
        String vRet = StringUtility.replacePattern(aOrigText, "<br/>", "<br>");

        vRet = StringUtility.replacePattern(vRet, "<br>::T0", "::T0");
        vRet = StringUtility.replacePattern(vRet, "<br>::TIT", "::TIT");
        vRet = StringUtility.replacePattern(vRet, "::TAB.COL", "##TAB.COL");
        if (aUIDocEditorType == 2 || aUIDocEditorType == 0 || aUIDocEditorType == 3 || aUIDocEditorType == 4) {
            vRet = StringUtility.replacePattern(vRet, "<br>", "\n");
        }

        if (aUIDocEditorType == 1) {
            // Newlines become breaks first so they also go through the placeholder and survive the
            // escaping.
            vRet = StringUtility.replacePattern(vRet, "\n", "<br>");

            // line breaks are parked on a placeholder so the markup escaping below leaves them intact
            vRet = StringUtility.replacePattern(vRet, "<br>", "[br[");
            // The ampersand must be escaped before any entity is inserted, otherwise the "&" of
            // "&#163;", "&#160;" and the rest would be escaped a second time. For example, with
            // type 1, "a & b<br>c" becomes "a&#160;&amp;&#160;b<br>c".
            vRet = StringUtility.replacePattern(vRet, "&", "&amp;");
            // Only the pound sign, spaces, the section sign and the three accented vowels below
            // become numeric entities; other characters pass unchanged.
            vRet = StringUtility.replacePattern(vRet, "\u00a3", "&#163;");
            vRet = StringUtility.replacePattern(vRet, " ", "&#160;");
            vRet = StringUtility.replacePattern(vRet, "\u00a7", "&#167;");

            vRet = StringUtility.replacePattern(vRet, "\u00e8", "&#232;");
            vRet = StringUtility.replacePattern(vRet, "\u00e0", "&#224;");
            vRet = StringUtility.replacePattern(vRet, "\u00f2", "&#242;");

            // Brackets are escaped after the entities go in, which cannot disturb them since none
            // contains < or >. Because the breaks are already parked, only brackets from the text
            // itself are escaped.
            vRet = StringUtility.replacePattern(vRet, "<", "&lt;");
            vRet = StringUtility.replacePattern(vRet, ">", "&gt;");

            // A literal "[br[" present in the input is also turned into a break here.
            vRet = StringUtility.replacePattern(vRet, "[br[", "<br>");

        }
        return vRet;
    }

    /**
     * Keeps the event for subclasses and replaces any earlier one.
     */
    @Override
    public void setGuiEvent(GenericGuiEvent aEvent) {
        iGuiEvent = aEvent;
    }

    public String getChapterTitleFgColor() {
        return iChapterTitleFgColor;
    }

    public void setChapterTitleFgColor(String aChapterTitleFgColor) {
        iChapterTitleFgColor = aChapterTitleFgColor;
    }

    public String getSectionTitleFgColor() {
        return iSectionTitleFgColor;
    }

    public void setSectionTitleFgColor(String aSectionTitleFgColor) {
        iSectionTitleFgColor = aSectionTitleFgColor;
    }

    @Override
    public boolean isOpenProduced() {
        return iOpenProduced;
    }

    @Override
    public void setOpenProduced(boolean aFlag) {
        iOpenProduced = aFlag;
    }

    public void setBatchMode(boolean aFlag) {
        iIsBatchMode = aFlag;
    }

    public boolean isBatchMode() {
        return iIsBatchMode;
    }

    /**
     * aDocument must not be null. Edit and Show default to Yes when the attributes are missing,
     * but both stay false if Setup or Program is absent. With Show on and an FRM present, a copy
     * of FRM renamed Setup is offered under Base/SecList, and the answer's SecList/Setup is
     * returned. Otherwise FRM itself is returned unchanged. The result is null when Setup, Program
     * or FRM is missing, or when the answer is empty or lacks SecList/Setup.
     */
    @Override
    public Element manageSetup(MainGuiFrame aMainGuiFrame, org.dom4j.Document aDocument) {
        org.dom4j.Document vDocument = aDocument;

        boolean vEditSetup = false;
        boolean vShowSetup = false;
        Element vSetupEl = vDocument.getRootElement().element("Setup");
        Element vFrmSetupEl = null;
        if (vSetupEl != null) {
            Element vProgramEl = vSetupEl.element("Program");
            if (vProgramEl != null) {
                vEditSetup = vProgramEl.attributeValue("Edit", "Yes").equalsIgnoreCase("Yes");
                vShowSetup = vProgramEl.attributeValue("Show", "Yes").equalsIgnoreCase("Yes");
                vFrmSetupEl = vProgramEl.element("FRM");
            }
        }

        String vRespToString = "";
        Element vRespSetupEl = null;
        if (vShowSetup && vFrmSetupEl != null) {
            org.dom4j.Document vSuggDoc = UIXmlUtilities.buildDocumentFromXmlString("<Base/>");
            // createCopy leaves the caller's FRM in its own document, so the renaming and
            // attaching touch only the copy.
            Element vTempEl = vFrmSetupEl.createCopy();
            vTempEl.setName("Setup");
            vSuggDoc.getRootElement().addElement("SecList").add(vTempEl);
            LogManager.logSYSOUT("Suggerisco " + vSuggDoc.asXML());
            String vSetupResult = askForReportSetupElement(aMainGuiFrame, vSuggDoc, vEditSetup, true);
            org.dom4j.Document vRespDoc = UIXmlUtilities.buildDocumentFromXmlString(vSetupResult);
            if (!UIG30Utility.isEmptyCfg(vRespDoc)) {
                vRespToString = vSetupResult;
                // A parsed reply clears the raw text because the log line is then built from the
                // chosen element's attributes instead.
                if (vRespDoc != null) {
                    vRespToString = "";
                    Element vSecListEl = vRespDoc.getRootElement().element("SecList");
                    if (vSecListEl != null) {
                        vRespSetupEl = vSecListEl.element("Setup");
                    }

                }
            }
        } else {
            vRespSetupEl = vFrmSetupEl;
        }

        if (vRespSetupEl != null) {
            // Produces "name= value" lines for the log only; the returned element is not affected.
            ArrayList<Attribute> vAttrList = new ArrayList<Attribute>(vRespSetupEl.attributes());
            if (vAttrList.size() > 0) {
                for (Attribute object : vAttrList) {
                    vRespToString += object.getName() + "= " + object.getValue() + "\n";
                }
            }
        }
        LogManager.logSYSOUT("Risposte setup= " + vRespToString);
        return vRespSetupEl; // This may be null!!
    }

    public boolean isNewPageOnChapter() {
        return iNewPageOnChapter;
    }

    /**
     * If the string decodes as a function call, it is sent to the XML service with the client and
     * server session IDs and the reply is wrapped as Base/Dati. Otherwise the string is passed on
     * unchanged as XML. When the reply parses, its root is serialised again, which drops any XML
     * declaration that could not sit inside Dati. When it does not parse, the raw reply is wrapped
     * as it came.
     */
    public static Table[] buildTableFromXmlString(String aElementOrFunAsString, Color aCellBorderDefaultColor, Color aColumnHeaderFg, Color aColumnHeaderBg, Color aCellDefaultBg, Color aCellDefaultFg, Color aCellDefaultObjFg, Color aCellDefaultObjNR, Boolean aFunctionMode) {
        String vElString = aElementOrFunAsString;
        UIFunInputStructure vStruct = UIFunctionDecoder.getFunInputStructure(aElementOrFunAsString);

        if (vStruct != null) {
            String vRead = new UIXmlService(vStruct).requestXML(MainGuiFrame.getClientSessionID(), MainGuiFrame.getServerSessionID());
            org.dom4j.Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vRead);
            vElString = "<Base><Dati>" + vRead + "</Dati></Base>";
            if (vDoc != null) {
                vElString = "<Base><Dati>" + vDoc.getRootElement().asXML() + "</Dati></Base>";
            }
        }

        return buildTableFromXmlString(vElString, aCellBorderDefaultColor, aColumnHeaderFg, aColumnHeaderBg, aCellDefaultBg, aCellDefaultFg, aCellDefaultObjFg, aCellDefaultObjNR);
    }

    /**
     * Returns null both when the string yields no element and when building raises
     * BadElementException, which is logged, so callers must check the result.
     */
    public static Table[] buildTableFromXmlString(String aElAsString, Color aCellBorderDefaultColor, Color aColumnHeaderFg, Color aColumnHeaderBg, Color aCellDefaultBg, Color aCellDefaultFg, Color aCellDefaultObjFg, Color aCellDefaultObjNR) {
        Element vEl = UIXmlUtilities.buildElementFromString(aElAsString);
        if (vEl != null) {
            try {
                return buildTableFromXml(vEl, aCellBorderDefaultColor, aColumnHeaderFg, aColumnHeaderBg, aCellDefaultBg, aCellDefaultFg, aCellDefaultObjFg, aCellDefaultObjNR);
            } catch (BadElementException ex) {
                LogManager.error(ex);
            }
        }
        return null;
    }

}
