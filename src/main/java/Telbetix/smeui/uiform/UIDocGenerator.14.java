/*
 * Turns a report-setup XML element into a flat questionnaire document of Risposta answers that
 * carries the PDF generation settings. The single static method reads up to eight optional child
 * sections of the setup element, fills in a default for each setting that is absent, and writes
 * every setting as a Risposta whose Dom attribute names it and whose Ris attribute holds its
 * value. The answers are assembled as text in a StringBuffer and then parsed into a dom4j document
 * through UIXmlUtilities. The static field G30_SETUP_ELEMENT is shared state that the method reads
 * and embeds in one of the answers.
 */
package Telbetix.smeui.uiform;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import com.lowagie.text.Document;
import org.dom4j.Element;

/**
 * Only static members are declared here, so the conversion below can be called without creating or
 * starting a generator thread.
 */
public abstract class UIDocGenerator extends Thread implements UIGeneratorInterface {

    /**
     * Starts as null and is assigned elsewhere; the conversion reads it at call time and passes it
     * through escapeXml into the AskAgainSetup answer, so whatever is stored here when the method
     * runs is what ends up in the output.
     */
    public static Element G30_SETUP_ELEMENT=null;
    /**
     * Returns null for a null setup element; otherwise returns the parsed answers document. Each
     * child lookup takes only the first child with that name, and any section may be missing, in
     * which case every value from it falls back to its hard-coded default.
     */
    public static org.dom4j.Document driveSetupElementToG30Element(Element aSetupEl) {
        if (aSetupEl==null) return null;
        Element vDocEl=aSetupEl.element("DOC");
        Element vFmtEl=aSetupEl.element("FMT");
        Element vIndexEl=aSetupEl.element("IDX");
        Element vCoverEl=aSetupEl.element("COV");
        Element vHeadEl=aSetupEl.element("HEA");
        Element vFootEl=aSetupEl.element("FOO");
        Element vModuleEl=aSetupEl.element("MOD");
        Element vStyleEl=aSetupEl.element("STY");
        //Template del documento
        org.dom4j.Document vRetDoc=Telbetix.smeui.uiutilities.UIXmlUtilities.buildDocumentFromXmlString("<?xml version=\"1.0\" encoding=\""+MainApplication.ENCODING+"\"?><Base Testo=\"Questionario per report\"/>");
        org.dom4j.Element vRisposteEl=vRetDoc.getRootElement().addElement("Risposte");
        org.dom4j.Element vRispostaSingolaEl=vRisposteEl.addElement("Risposta");
        vRispostaSingolaEl.addAttribute("Dom","Livelli");
        vRispostaSingolaEl.addAttribute("Ris","0");
        // The user name comes from the main frame's static state and becomes the From answer after
        // escaping.
        String vUser=Telbetix.smeui.uimainmodule.MainGuiFrame.getUser();
        int vMaxLevelDev=0;
        // A missing FMT section or Livelli attribute gives 0; a non-numeric value makes
        // Integer.parseInt throw NumberFormatException, which this method does not catch.
        vMaxLevelDev=Integer.parseInt((vFmtEl!=null)?vFmtEl.attributeValue("Livelli","0"):"0");
        // Negative levels are replaced by 2, for example Livelli="-1" gives 2, while 0 and
        // positive values are kept unchanged.
        if (vMaxLevelDev<0) vMaxLevelDev=2;
        String vNumerSect=(vFmtEl!=null)?vFmtEl.attributeValue("NumerSect","Si"):"Si";
        String vAllInOne=(vFmtEl!=null)?vFmtEl.attributeValue("AllInOne","Si"):"Si";
        String vNewLayout=(vFmtEl!=null)?vFmtEl.attributeValue("NewLayoutType","No"):"No";
        String vOnlyXml=(vFmtEl!=null)?vFmtEl.attributeValue("OnlyXml","No"):"No";
        String vNoTransform=(vFmtEl!=null)?vFmtEl.attributeValue("NoTransform","No"):"No";
        // The cover is turned off only when COV exists and its Copertina attribute is present and
        // equals "No" ignoring case. A missing COV, or a missing Copertina, gives "Si" because the
        // defaults "Si" and "Yes" never match "No".
        String vVisCover=(vCoverEl!=null && (vCoverEl==null || "No".equalsIgnoreCase(vCoverEl.attributeValue("Copertina","Si"))) && (vCoverEl==null || "No".equalsIgnoreCase(vCoverEl.attributeValue("Copertina","Yes"))))?"No":"Si";
        String vCoverSfondoCol=(vCoverEl!=null)?vCoverEl.attributeValue("ColoreSfondoCop","R255G255B255"):"R255G255B255";
        String vCoverTestoCol=(vCoverEl!=null)?vCoverEl.attributeValue("ColoreTestoCop","R000G000B000"):"R000G000B000";
        String vCoverWatermark=(vCoverEl!=null)?vCoverEl.attributeValue("CoverWatermark"):"";
        String vLastCoverWatermark=(vCoverEl!=null)?vCoverEl.attributeValue("LastCoverWatermark"):"";
        String vCovImgMode=(vCoverEl!=null)?vCoverEl.attributeValue("CovImgMode","CENTER"):"CENTER";
        String vInfoDocInCover=(vCoverEl!=null)?vCoverEl.attributeValue("DocData","Si"):"Si";
        String vCoverTesto=(vCoverEl!=null)?vCoverEl.attributeValue("TestoCov",""):"";
        String vPosTxtCov=(vCoverEl!=null)?vCoverEl.attributeValue("PosTxtCov","2"):"2";
        //Indice
        String vIndexTitCol=(vIndexEl!=null)?vIndexEl.attributeValue("ColoreTitoloInd","R000G000B255"):"R000G000B255";
        String vIndexTxtCol=(vIndexEl!=null)?vIndexEl.attributeValue("ColoreTestoInd","R000G000B000"):"R000G000B000";
        // Unlike the cover, the index defaults to off: with no IDX section the answer is "No", and
        // with IDX present it is "Si" unless Indice is "No".
        String vVisIndex=(vIndexEl!=null && !"No".equalsIgnoreCase(vIndexEl.attributeValue("Indice","Si")))?"Si":"No";
        //Pag
        String vPagH=(vHeadEl!=null && !"N".equalsIgnoreCase(vHeadEl.attributeValue("Pag","N")))?"Si":"No";
        String vImgH=(vHeadEl!=null)?vHeadEl.attributeValue("ImgH"):"";
        String vPosImgH=(vHeadEl!=null)?vHeadEl.attributeValue("PosImgH","RIGHT"):"RIGHT";
        String vTestoH=(vHeadEl!=null)?vHeadEl.attributeValue("TestoH",""):"";
        // Same rule as the header, applied to the Pag attribute of the FOO section.
        String vPagF=(vFootEl!=null && !"N".equalsIgnoreCase(vFootEl.attributeValue("Pag","N")))?"Si":"No";
        //Layout
        String vSplitTable=(vModuleEl!=null)?vModuleEl.attributeValue("SplitTable","No"):"No";
        //Foglio ha la precedenza su Format
        String vFoglio=(vDocEl!=null)?vDocEl.attributeValue("Foglio"):null;
        // Example: DOC with Foglio="A3" and Format="A5" yields "A3". With no Foglio, Format is
        // used, and with no DOC section the result is "A4". The chosen value feeds both the Foglio
        // and the Format answers.
        String vDocFormat=(vFoglio!=null)?vFoglio:(vDocEl!=null)?vDocEl.attributeValue("Format","A4"):"A4";
        String vDocOrient=(vDocEl!=null)?vDocEl.attributeValue("Orientamento","V"):"V";
        String vPagXFog=(vDocEl!=null)?vDocEl.attributeValue("PagXFog","1"):"1";
        String vPassword=(vDocEl!=null)?vDocEl.attributeValue("Password",""):"";
        String vTMargin=(vDocEl!=null)?vDocEl.attributeValue("TMargin","70"):"70";
        String vBMargin=(vDocEl!=null)?vDocEl.attributeValue("BMargin","40"):"40";
        String vLMargin=(vDocEl!=null)?vDocEl.attributeValue("LMargin","40"):"40";
        String vRMargin=(vDocEl!=null)?vDocEl.attributeValue("RMargin","35"):"35";
        String vLegenda=(vDocEl!=null)?vDocEl.attributeValue("Legenda","No"):"No";
        String vDefaultAlign=(vDocEl!=null)?vDocEl.attributeValue("DftAlign","LEFT"):"LEFT";
        String vNoColor=(vDocEl!=null)?vDocEl.attributeValue("NoColor","No"):"No";
        String vOpenDoc=(vDocEl!=null)?vDocEl.attributeValue("OpenDoc","Si"):"Si";
        //Stile
        String vStile=(vStyleEl!=null)?vStyleEl.attributeValue("Stile"):"";
        // Each answer is keyed only by its Dom name, so the attribute order inside an element (Ris
        // before or after Dom) has no effect on the parsed result. Free-text values such as the
        // user, cover text, header text and password are passed through escapeXml before being
        // placed inside attribute quotes.
        StringBuffer vBuff=new StringBuffer("<Base><Risposte>");
        vBuff.append("<Risposta Dom=\"From\" Ris=\"").append(escapeXml(vUser)).append("\"/>");
        vBuff.append("<Risposta Dom=\"Obj\" Ris=\"Invio PDF\"/>");
        vBuff.append("<Risposta Dom=\"Livelli\" Ris=\"").append(vMaxLevelDev).append("\"/>");
        vBuff.append("<Risposta Dom=\"NumerSect\" Ris=\"").append(vNumerSect).append("\" Dec=\"").append(vNumerSect).append("\"/>");
        vBuff.append("<Risposta Dom=\"AllInOne\" Ris=\"").append(vAllInOne).append("\" Dec=\"").append(vAllInOne).append("\"/>");
        vBuff.append("<Risposta Dom=\"OnlyXml\" Ris=\"").append(vOnlyXml).append("\" Dec=\"").append(vOnlyXml).append("\"/>");
        vBuff.append("<Risposta Dom=\"Notransform\" Ris=\"").append(vNoTransform).append("\" Dec=\"").append(vNoTransform).append("\"/>");
        // The same escaped setup value is written to both Ris and Dec of AskAgainSetup.
        vBuff.append("<Risposta Dom=\"AskAgainSetup\" Ris=\"").append(escapeXml(G30_SETUP_ELEMENT)).append("\" Dec=\"").append(escapeXml(G30_SETUP_ELEMENT)).append("\"/>");
        vBuff.append("<Risposta Dom=\"NewLayoutType\" Ris=\"").append(vNewLayout).append("\" Dec=\"").append(vNewLayout).append("\"/>");
        // Output format is fixed to PDF regardless of the setup content.
        vBuff.append("<Risposta Dom=\"Formato\" Ris=\"PDF\" Sig=\"Formato PDF\"/>");
        vBuff.append("<Risposta Dom=\"Copertina\" Ris=\"").append(vVisCover).append("\" Dec=\"").append(vVisCover).append("\"/>");
        vBuff.append("<Risposta Ris=\"").append(escapeXml(vCoverTesto)).append("\" Dom=\"TestoCov\"/>");
        vBuff.append("<Risposta Ris=\"").append(vPosTxtCov).append("\" Dom=\"PosTxtCov\"/>");
        vBuff.append("<Risposta Ris=\"").append(vCoverSfondoCol).append("\" Dom=\"ColoreSfondoCop\"/>");
        vBuff.append("<Risposta Ris=\"").append(vCoverTestoCol).append("\" Dom=\"ColoreTestoCop\"/>");
        vBuff.append("<Risposta Ris=\"").append(vCoverWatermark).append("\" Dom=\"CoverWatermark\"/>");
        vBuff.append("<Risposta Ris=\"").append(vLastCoverWatermark).append("\" Dom=\"LastCoverWatermark\"/>");
        vBuff.append("<Risposta Ris=\"").append(vCovImgMode).append("\" Dom=\"CovImgMode\"/>");
        // FooterTextInCover is always "Si"; no setup attribute controls it.
        vBuff.append("<Risposta Dom=\"FooterTextInCover\" Sig=\"Testo piede in coper.\" Cfg=\"\" Ogg=\"**\" Ris=\"Si\" Dec=\"Si\" Flg=\"00\"/>");
        vBuff.append("<Risposta Dom=\"InfoInCover\" Sig=\"Info doc. in copertina\" Cfg=\"\" Ogg=\"**\" Ris=\"").append(vInfoDocInCover).append("\" Dec=\"").append(vInfoDocInCover).append("\" Flg=\"00\"/>");
        vBuff.append("<Risposta Dom=\"Indice\" Ris=\"").append(vVisIndex).append("\" Dec=\"").append(vVisIndex).append("\"/>");
        vBuff.append("<Risposta Ris=\"").append(vIndexTitCol).append("\" Dom=\"ColoreTitoloInd\"/>");
        vBuff.append("<Risposta Ris=\"").append(vIndexTxtCol).append("\" Dom=\"ColoreTestoInd\"/>");
        vBuff.append("<Risposta Dom=\"PagH\" Ris=\"").append(vPagH).append("\" Dec=\"").append(vPagH).append("\"/>");
        vBuff.append("<Risposta Dom=\"ImgH\" Ris=\"").append(vImgH).append("\" Dec=\"\"/>");
        vBuff.append("<Risposta Dom=\"PosImgH\" Ris=\"").append(vPosImgH).append("\" Dec=\"\"/>");
        vBuff.append("<Risposta Dom=\"TestoH\" Ris=\"").append(escapeXml(vTestoH)).append("\" Dec=\"\"/>");
        vBuff.append("<Risposta Dom=\"PagF\" Ris=\"").append(vPagF).append("\" Dec=\"").append(vPagF).append("\"/>");
        // Foglio and Format both receive vDocFormat, so a consumer reading either key sees the
        // same paper size.
        vBuff.append("<Risposta Dom=\"Foglio\" Ris=\"").append(vDocFormat).append("\" Dec=\"").append(vDocFormat).append("\"/>");
        vBuff.append("<Risposta Dom=\"Format\" Ris=\"").append(vDocFormat).append("\" Dec=\"").append(vDocFormat).append("\"/>");
        vBuff.append("<Risposta Dom=\"Orientamento\" Ris=\"").append(vDocOrient).append("\" Dec=\"\"/>");
        vBuff.append("<Risposta Dom=\"PagXFog\" Ris=\"").append(vPagXFog).append("\" Dec=\"").append(vPagXFog).append("\"/>");
        vBuff.append("<Risposta Dom=\"Password\" Ris=\"").append(escapeXml(vPassword)).append("\" Dec=\"\"/>");
        vBuff.append("<Risposta Dom=\"TMargin\" Ris=\"").append(vTMargin).append("\" Dec=\"\"/>");
        vBuff.append("<Risposta Dom=\"BMargin\" Ris=\"").append(vBMargin).append("\" Dec=\"\"/>");
        vBuff.append("<Risposta Dom=\"LMargin\" Ris=\"").append(vLMargin).append("\" Dec=\"\"/>");
        vBuff.append("<Risposta Dom=\"RMargin\" Ris=\"").append(vRMargin).append("\" Dec=\"\"/>");
        vBuff.append("<Risposta Dom=\"Legenda\" Ris=\"").append(vLegenda).append("\" Dec=\"").append(vLegenda).append("\"/>");
        vBuff.append("<Risposta Dom=\"DftAlign\" Ris=\"").append(vDefaultAlign).append("\" Dec=\"").append(vLegenda).append("\"/>");
        vBuff.append("<Risposta Dom=\"NoColor\" Ris=\"").append(vNoColor).append("\" Dec=\"").append(vNoColor).append("\"/>");
        vBuff.append("<Risposta Dom=\"OpenDoc\" Ris=\"").append(vOpenDoc).append("\" Dec=\"").append(vOpenDoc).append("\"/>");
        vBuff.append("<Risposta Dom=\"SplitTable\" Ris=\"").append(vSplitTable).append("\" Dec=\"").append(vSplitTable).append("\"/>");
        vBuff.append("<Risposta Ris=\"").append(vStile).append("\" Dom=\"Stile\"/>");
        // Closing tags must come last so the buffer is a complete document with a single root
        // before it is parsed.
        vBuff.append("</Risposte></Base>");
        //Imposto le risposte dal setup
        org.dom4j.Document vSuggDoc=Telbetix.smeui.uiutilities.UIXmlUtilities.buildDocumentFromXmlString(vBuff.toString());
        vRetDoc=vSuggDoc;
        return vRetDoc;
    }

}
