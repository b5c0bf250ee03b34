/*
 * Turns a dom4j setup element into a new document of question-and-answer pairs. Each Risposta
 * element holds a setting name in Dom and its value in Ris. Settings are read first from the DOC,
 * FMT, IDX, COV, HEA, FOO, MOD and STY children, with fixed defaults for any child or attribute
 * that is absent. When the setup element, or its Program/FRM child, has Type Pdf, every setting is
 * read again from that single element's own attributes instead. The values, together with the
 * current user name and the string form of the static G30_SETUP_ELEMENT, are escaped, joined into
 * one XML string and parsed back through UIXmlUtilities.
 */
package Telbetix.smeui.uiform;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import com.lowagie.text.Document;
import org.dom4j.Element;

/**
 * Abstract Thread that implements UIGeneratorInterface; the shown members are static, so calling
 * them needs no instance and does not run the thread.
 */
public abstract class UIDocGenerator extends Thread implements UIGeneratorInterface
{

  /**
   * Public, static and mutable, so it is one value shared across the program; the converter only
   * reads it and writes its string form into the AskAgainSetup answer, which is the text "null"
   * while it is unset.
   */
  public static org.dom4j.Element G30_SETUP_ELEMENT = null;

  /**
   * Returns null for a null setup; otherwise it returns a newly parsed document whose root Base
   * holds a single Risposte list. A non-numeric Livelli attribute makes Integer.parseInt throw
   * NumberFormatException, which is not caught here.
   */
  public static org.dom4j.Document convertSetupElementToG30Element(org.dom4j.Element aSetupEl)
  {
    // The local is reassigned further down when a Program/FRM child of Type Pdf exists, so later
    // reads may come from that child rather than from the element passed in.
    org.dom4j.Element vSetupEl = aSetupEl;
    if ( vSetupEl == null )
    {
      return null;
    }
    // dom4j's element(name) returns the first child with that name or null, so each missing
    // section leaves its settings at the defaults chosen below.
    org.dom4j.Element vDocEl = vSetupEl.element("DOC");
    org.dom4j.Element vFmtEl = vSetupEl.element("FMT");
    org.dom4j.Element vIndexEl = vSetupEl.element("IDX");
    org.dom4j.Element vCoverEl = vSetupEl.element("COV");
    org.dom4j.Element vHeadEl = vSetupEl.element("HEA");
    org.dom4j.Element vFootEl = vSetupEl.element("FOO");
    org.dom4j.Element vModuleEl = vSetupEl.element("MOD");
    org.dom4j.Element vStyleEl = vSetupEl.element("STY");

    org.dom4j.Document vRetDoc = null;

    vRetDoc = UIXmlUtilities.buildDocumentFromXmlString("<?xml version=\"1.0\" encoding=\"" + MainApplication.ENCODING + "\"?><Base Testo=\"Questionario per report\"/>");
    org.dom4j.Element vRisposteEl = vRetDoc.getRootElement().addElement("Risposte");
    org.dom4j.Element vRispostaSingolaEl = vRisposteEl.addElement("Risposta");
    vRispostaSingolaEl.addAttribute("Dom", "Livelli");
    vRispostaSingolaEl.addAttribute("Ris", "0");
    // The user name comes from MainGuiFrame and goes, escaped, into the From answer.
    String vUser = MainGuiFrame.getUser();
    // Livelli defaults to 0 when FMT or the attribute is missing; a negative value becomes 2, so
    // "-1" gives 2 while "3" stays 3.
    int vMaxLevelDev = Integer.parseInt(vFmtEl != null ? vFmtEl.attributeValue("Livelli", "0") : "0");
    if (vMaxLevelDev < 0)
    {
      vMaxLevelDev = 2;
    }
    // With FMT or its attributes missing, AllInOne falls back to Yes and OnlyXml, NoTransform and
    // NewLayoutType to No.
    String vAllInOne = vFmtEl != null ? vFmtEl.attributeValue("AllInOne", "Yes") : "Yes";
    String vOnlyXml = vFmtEl != null ? vFmtEl.attributeValue("OnlyXml", "No") : "No";
    String vNoTransform = vFmtEl != null ? vFmtEl.attributeValue("NoTransform", "No") : "No";
    String vNewLayout = vFmtEl != null ? vFmtEl.attributeValue("NewLayoutType", "No") : "No";

    // Colors stay as the strings read, in the R...G...B... form of the defaults, for example
    // R255G255B255 for the cover background; nothing here parses them into numbers.
    String vCoverSfondoCol = vCoverEl != null ? vCoverEl.attributeValue("ColoreSfondoCop", "R255G255B255") : "R255G255B255";
    String vCoverWatermark = vCoverEl != null ? vCoverEl.attributeValue("CoverWatermark", "") : "";
    String vLastCoverWatermark = vCoverEl != null ? vCoverEl.attributeValue("LastCoverWatermark", "") : "";
    String vCovImgMode = vCoverEl != null ? vCoverEl.attributeValue("CovImgMode", "CENTER") : "CENTER";
    String vCoverTestoCol = vCoverEl != null ? vCoverEl.attributeValue("ColoreTestoCop", "R000G000B000") : "R000G000B000";
    String vInfoDocInCover = vCoverEl != null ? vCoverEl.attributeValue("DocData", "Yes") : "Yes";
    String vCoverTesto = vCoverEl != null ? vCoverEl.attributeValue("TestoCov", "") : "";
    String vIndexTitCol = vIndexEl != null ? vIndexEl.attributeValue("ColoreTitoloInd", "R000G000B255") : "R000G000B255";
    String vIndexTxtCol = vIndexEl != null ? vIndexEl.attributeValue("ColoreTestoInd", "R000G000B000") : "R000G000B000";

    // Header and footer text, image and image position default to empty strings.
    String vTestoH = vHeadEl != null ? vHeadEl.attributeValue("TestoH", "") : "";
    String vImgH = vHeadEl != null ? vHeadEl.attributeValue("ImgH", "") : "";
    String vPosImgH = vHeadEl != null ? vHeadEl.attributeValue("PosImgH", "") : "";
    // PagH is "No" when HEA is absent or PagH equals No in any case, and "Yes" for any other text,
    // so "si" gives "Yes". The footer flags below work the other way: they give "Yes" only for a
    // case-insensitive Yes, so "Si" there gives "No".
    String vPagH = vHeadEl != null ? "No".equalsIgnoreCase(vHeadEl.attributeValue("PagH", "No")) ? "No" : "Yes" : "No";

    String vTestoF = vFootEl != null ? vFootEl.attributeValue("TestoF", "") : "";
    String vImgF = vFootEl != null ? vFootEl.attributeValue("ImgF", "") : "";
    String vPosImgF = vFootEl != null ? vFootEl.attributeValue("PosImgF", "") : "";
    String vPagF = vFootEl != null ? "Yes".equalsIgnoreCase(vFootEl.attributeValue("PagF", "Yes")) ? "Yes" : "No" : "Yes";
    String vPagFTot = vFootEl != null ? "Yes".equalsIgnoreCase(vFootEl.attributeValue("PagFTot", "Yes")) ? "Yes" : "No" : "Yes";
    String vSplitTable = vModuleEl != null ? vModuleEl.attributeValue("SplitTable", "No") : "No";

    // Foglio takes precedence over Format. With Foglio="A3" and Format="A4" the page format is A3,
    // and with neither it is A4. The same value is later written under both the Foglio and the
    // Format answers.
    String vFoglio = vDocEl != null ? vDocEl.attributeValue("Foglio") : null;
    String vDocFormat = vFoglio != null ? vFoglio : (vDocEl != null ? vDocEl.attributeValue("Format", "A4") : "A4" );
    String vDocOrient = vDocEl != null ? vDocEl.attributeValue("Orient", "V") : "V";
    String vPagXFog = vDocEl != null ? vDocEl.attributeValue("PagXFog", "1") : "1";
    String vPassword = vDocEl != null ? vDocEl.attributeValue("Password", "") : "";
    String vNoColor = vDocEl != null ? vDocEl.attributeValue("NoColor", "No") : "No";
    // Margins stay strings; the defaults are 70 top, 40 bottom, 40 left and 35 right.
    String vTMargin = vDocEl != null ? vDocEl.attributeValue("TMargin", "70") : "70";
    String vBMargin = vDocEl != null ? vDocEl.attributeValue("BMargin", "40") : "40";
    String vLMargin = vDocEl != null ? vDocEl.attributeValue("LMargin", "40") : "40";
    String vRMargin = vDocEl != null ? vDocEl.attributeValue("RMargin", "35") : "35";
    String vLegenda = vDocEl != null ? vDocEl.attributeValue("Legenda", "No") : "No";
    String vDftAlign = vDocEl != null ? vDocEl.attributeValue("DftAlign", "LEFT") : "LEFT";
    String vCTFgColor = vDocEl != null ? vDocEl.attributeValue("CTFgColor", "R00G00B00") : "R00G00B00";
    String vSTFgColor = vDocEl != null ? vDocEl.attributeValue("STFgColor", "R00G00B00") : "R00G00B00";
    String vNumerSect = vDocEl != null ? vDocEl.attributeValue("NumerSect", "Yes") : "Yes";
    String vShowSet = vDocEl != null ? vDocEl.attributeValue("ShowSet", "Yes") : "Yes";
    // The language defaults to IT, and PathDir and NameFile default to empty strings, so the
    // output folder and file name answers are blank unless set.
    String vLanguage = vDocEl != null ? vDocEl.attributeValue("Lin", "IT") : "IT";
    String vPathDir = vDocEl != null ? vDocEl.attributeValue("PathDir", "") : "";
    String vNameFile = vDocEl != null ? vDocEl.attributeValue("NameFile", "") : "";
    // Overwriting an existing generated file defaults to No and opening the document defaults to
    // Yes.
    String vOverWriteGenFile = vDocEl != null ? vDocEl.attributeValue("OvrwGenF", "No") : "No";
    String vOpenDoc = vDocEl != null ? vDocEl.attributeValue("OpenDoc", "Yes") : "Yes";
    // The cover is hidden only when COV exists and Copertina equals No, ignoring case; with no COV
    // it is shown.
    String vVisCover = vCoverEl != null && "No".equalsIgnoreCase(vCoverEl.attributeValue("Copertina", "Yes")) ? "No" : "Yes";
    // Unlike the cover, a missing IDX hides the index ("No"), while an IDX without an Indice
    // attribute shows it ("Yes").
    String vVisIndex = vIndexEl != null ? "No".equalsIgnoreCase(vIndexEl.attributeValue("Indice", "Yes")) ? "No" : "Yes" : "No";
    // With STY present but no Stile attribute this is null, and escapeXml then writes the text
    // "null" into the Stile answer.
    String vStile = vStyleEl != null ? vStyleEl.attributeValue("Stile") : "";

    // A Program child whose FRM child has Type Pdf replaces the setup element, so the Pdf test and
    // every read below use FRM. For example, Program > FRM Type="pdf" matches because the
    // comparison ignores case.
    if (vSetupEl.element("Program") != null && vSetupEl.element("Program").element("FRM") != null && "Pdf".equalsIgnoreCase(vSetupEl.element("Program").element("FRM").attributeValue("Type")))
    {
      vSetupEl = vSetupEl.element("Program").element("FRM");
    }
    // When the chosen element has Type Pdf, every setting is reread from its own attributes, and
    // the values taken from the section children above are overwritten even where the attribute is
    // absent and only the default applies.
    if ("Pdf".equalsIgnoreCase(vSetupEl.attributeValue("Type")))
    {
      vMaxLevelDev = Integer.parseInt(vSetupEl != null ? vSetupEl.attributeValue("Livelli", "0") : "0");
      if (vMaxLevelDev < 0)
      {
        vMaxLevelDev = 2;
      }
      // Two defaults differ in this branch: AllInOne and DocData fall back to "Si" instead of
      // "Yes".
      vAllInOne = vSetupEl != null ? vSetupEl.attributeValue("AllInOne", "Si") : "Si";
      vOnlyXml = vSetupEl != null ? vSetupEl.attributeValue("OnlyXml", "No") : "No";
      vNoTransform = vSetupEl != null ? vSetupEl.attributeValue("NoTransform", "No") : "No";
      vNewLayout = vSetupEl != null ? vSetupEl.attributeValue("NewLayoutType", "No") : "No";

      vCoverSfondoCol = vSetupEl != null ? vSetupEl.attributeValue("ColoreSfondoCop", "R255G255B255") : "R255G255B255";
      vCoverWatermark = vSetupEl != null ? vSetupEl.attributeValue("CoverWatermark", "") : "";
      vLastCoverWatermark = vSetupEl != null ? vSetupEl.attributeValue("LastCoverWatermark", "") : "";
      vCovImgMode = vSetupEl != null ? vSetupEl.attributeValue("CovImgMode", "CENTER") : "CENTER";
      vCoverTestoCol = vSetupEl != null ? vSetupEl.attributeValue("ColoreTestoCop", "R000G000B000") : "R000G000B000";
      vInfoDocInCover = vSetupEl != null ? vSetupEl.attributeValue("DocData", "Si") : "Si";
      vCoverTesto = vSetupEl != null ? vSetupEl.attributeValue("TestoCov", "") : "";
      vIndexTitCol = vSetupEl != null ? vSetupEl.attributeValue("ColoreTitoloInd", "R000G000B255") : "R000G000B255";
      vIndexTxtCol = vSetupEl != null ? vSetupEl.attributeValue("ColoreTestoInd", "R000G000B000") : "R000G000B000";

      vTestoH = vSetupEl != null ? vSetupEl.attributeValue("TestoH", "") : "";
      vImgH = vSetupEl != null ? vSetupEl.attributeValue("ImgH", "") : "";
      vPosImgH = vSetupEl != null ? vSetupEl.attributeValue("PosImgH", "") : "";
      vPagH = vSetupEl != null ? "No".equalsIgnoreCase(vSetupEl.attributeValue("PagH", "No")) ? "No" : "Yes" : "No";

      vTestoF = vSetupEl != null ? vSetupEl.attributeValue("TestoF", "") : "";
      vImgF = vSetupEl != null ? vSetupEl.attributeValue("ImgF", "") : "";
      vPosImgF = vSetupEl != null ? vSetupEl.attributeValue("PosImgF", "") : "";
      vPagF = vSetupEl != null ? "Yes".equalsIgnoreCase(vSetupEl.attributeValue("PagF", "Yes")) ? "Yes" : "No" : "Yes";
      vPagFTot = vSetupEl != null ? "Yes".equalsIgnoreCase(vSetupEl.attributeValue("PagFTot", "Yes")) ? "Yes" : "No" : "Yes";
      vSplitTable = vSetupEl != null ? vSetupEl.attributeValue("SplitTable", "No") : "No";

      vFoglio = vSetupEl != null ? vSetupEl.attributeValue("Foglio") : null;
      vDocFormat = vFoglio != null ? vFoglio : vSetupEl.attributeValue("Format", "A4");
      vDocOrient = vSetupEl != null ? vSetupEl.attributeValue("Orient", "V") : "V";
      vPagXFog = vSetupEl != null ? vSetupEl.attributeValue("PagXFog", "1") : "1";
      vPassword = vSetupEl != null ? vSetupEl.attributeValue("Password", "") : "";
      vNoColor = vSetupEl != null ? vSetupEl.attributeValue("NoColor", "No") : "No";
      vTMargin = vSetupEl != null ? vSetupEl.attributeValue("TMargin", "70") : "70";
      vBMargin = vSetupEl != null ? vSetupEl.attributeValue("BMargin", "40") : "40";
      vLMargin = vSetupEl != null ? vSetupEl.attributeValue("LMargin", "40") : "40";
      vRMargin = vSetupEl != null ? vSetupEl.attributeValue("RMargin", "35") : "35";
      vLegenda = vSetupEl != null ? vSetupEl.attributeValue("Legenda", "No") : "No";
      vDftAlign = vSetupEl != null ? vSetupEl.attributeValue("DftAlign", "LEFT") : "LEFT";
      vCTFgColor = vSetupEl != null ? vSetupEl.attributeValue("CTFgColor", "R00G00B00") : "R00G00B00";
      vSTFgColor = vSetupEl != null ? vSetupEl.attributeValue("STFgColor", "R00G00B00") : "R00G00B00";
      vNumerSect = vSetupEl != null ? vSetupEl.attributeValue("NumerSect", "Yes") : "Yes";
      vLanguage = vSetupEl != null ? vSetupEl.attributeValue("Lin", "IT") : "IT";
      vShowSet = vSetupEl != null ? vSetupEl.attributeValue("ShowSet", "Yes") : "Yes";
      vPathDir = vSetupEl != null ? vSetupEl.attributeValue("PathDir", "") : "";
      vNameFile = vSetupEl != null ? vSetupEl.attributeValue("NameFile", "") : "";
      vOverWriteGenFile = vSetupEl != null ? vSetupEl.attributeValue("OvrwGenF", "No") : "No";
      vOpenDoc = vSetupEl != null ? vSetupEl.attributeValue("OpenDoc", "Yes") : "Yes";
      vVisCover = (vSetupEl != null && "No".equalsIgnoreCase(vSetupEl.attributeValue("Copertina", "Yes"))) || (vSetupEl != null && "No".equalsIgnoreCase(vSetupEl.attributeValue("Copertina", "Yes"))) ? "No" : "Yes";
      // Here a missing Indice attribute yields "Yes", whereas at the top a missing IDX section
      // yields "No".
      vVisIndex = vSetupEl != null ? "No".equalsIgnoreCase(vSetupEl.attributeValue("Indice", "Yes")) ? "No" : "Yes" : "No";
      vStile = vSetupEl != null ? vSetupEl.attributeValue("Stile") : "";
    }

    // Many answers repeat the value in Dec, while some leave Dec empty or omit it. Every string
    // passes through escapeXml, so quotes and angle brackets in a value cannot end the attribute
    // early.
    StringBuffer vBuff = new StringBuffer("<Base><Risposte>");
    vBuff
        .append("<Risposta Dom=\"From\" Ris=\"").append(escapeXml(vUser)).append("\"/>");
    vBuff
        .append("<Risposta Dom=\"Obj\" Ris=\"Invio PDF\"/>");
    // Livelli is an int and is appended directly, with no escaping needed.
    vBuff
        .append("<Risposta Dom=\"Livelli\" Ris=\"").append(vMaxLevelDev).append("\"/>");
    vBuff
        .append("<Risposta Dom=\"NumerSect\" Ris=\"").append(escapeXml(vNumerSect)).append("\" Dec=\"").append(escapeXml(vNumerSect)).append("\"/>");
    vBuff
        .append("<Risposta Dom=\"AllInOne\" Ris=\"").append(escapeXml(vAllInOne)).append("\" Dec=\"").append(escapeXml(vAllInOne)).append("\"/>");
    vBuff
        .append("<Risposta Dom=\"OnlyXml\" Ris=\"").append(escapeXml(vOnlyXml)).append("\" Dec=\"").append(escapeXml(vOnlyXml)).append("\"/>");
    vBuff
        .append("<Risposta Dom=\"Notransform\" Ris=\"").append(escapeXml(vNoTransform)).append("\" Dec=\"").append(escapeXml(vNoTransform)).append("\"/>");
    // G30_SETUP_ELEMENT is passed as an Object, so its toString output is escaped and stored in
    // both Ris and Dec.
    vBuff
        .append("<Risposta Dom=\"AskAgainSetup\" Ris=\"").append(escapeXml(G30_SETUP_ELEMENT)).append("\" Dec=\"").append(escapeXml(G30_SETUP_ELEMENT)).append("\"/>");
    vBuff
        .append("<Risposta Dom=\"NewLayoutType\" Ris=\"").append(escapeXml(vNewLayout)).append("\" Dec=\"").append(escapeXml(vNewLayout)).append("\"/>");
    vBuff
        .append("<Risposta Dom=\"Copertina\" Ris=\"").append(escapeXml(vVisCover)).append("\" Dec=\"").append(escapeXml(vVisCover)).append("\"/>");
    vBuff
        .append("<Risposta Ris=\"").append(escapeXml(vCoverTesto)).append("\" Dom=\"TestoCov\"/>");
    vBuff
        .append("<Risposta Ris=\"").append(escapeXml(vCoverSfondoCol)).append("\" Dom=\"ColoreSfondoCop\"/>");
    vBuff
        .append("<Risposta Ris=\"").append(escapeXml(vCoverWatermark)).append("\" Dom=\"CoverWatermark\"/>");
    vBuff
        .append("<Risposta Ris=\"").append(escapeXml(vCovImgMode)).append("\" Dom=\"CovImgMode\"/>");
    vBuff.append("<Risposta Ris=\"").append(escapeXml(vCoverTestoCol)).append("\" Dom=\"ColoreTestoCop\"/>");
    // FooterTextInCover is always Si. This entry and the next one carry fixed Sig, Cfg, Ogg and
    // Flg attributes that the other answers lack.
    vBuff.append("<Risposta Dom=\"FooterTextInCover\" Sig=\"Testo piede in coper.\" Cfg=\"\" Ogg=\"**\" Ris=\"Si\" Dec=\"Si\" Flg=\"00\"/>");
    vBuff.append("<Risposta Dom=\"InfoInCover\" Sig=\"Info doc. in copertina\" Cfg=\"\" Ogg=\"**\" Ris=\"").append(escapeXml(vInfoDocInCover)).append("\" Dec=\"").append(escapeXml(vInfoDocInCover)).append("\" Flg=\"00\"/>");
    vBuff.append("<Risposta Ris=\"").append(escapeXml(vLastCoverWatermark)).append("\" Dom=\"LastCoverWatermark\"/>");
    vBuff.append("<Risposta Dom=\"Indice\" Ris=\"").append(escapeXml(vVisIndex)).append("\" Dec=\"").append(escapeXml(vVisIndex)).append("\"/>");
    vBuff
        .append("<Risposta Ris=\"").append(escapeXml(vIndexTitCol)).append("\" Dom=\"ColoreTitoloInd\"/>");
    vBuff
        .append("<Risposta Ris=\"").append(escapeXml(vIndexTxtCol)).append("\" Dom=\"ColoreTestoInd\"/>");
    vBuff
        .append("<Risposta Dom=\"ImgH\" Ris=\"").append(escapeXml(vImgH)).append("\" Dec=\"").append(escapeXml(vImgH)).append("\"/>");
    vBuff
        .append("<Risposta Dom=\"PosImgH\" Ris=\"").append(escapeXml(vPosImgH)).append("\" Dec=\"").append(escapeXml(vPosImgH)).append("\"/>");
    vBuff
        .append("<Risposta Dom=\"TestoH\" Ris=\"").append(escapeXml(vTestoH)).append("\" Dec=\"").append(escapeXml(vTestoH)).append("\"/>");
    vBuff
        .append("<Risposta Dom=\"PagH\" Ris=\"").append(escapeXml(vPagH)).append("\" Dec=\"").append(escapeXml(vPagH)).append("\"/>");
    vBuff
        .append("<Risposta Dom=\"PagF\" Ris=\"").append(escapeXml(vPagF)).append("\" Dec=\"").append(escapeXml(vPagF)).append("\"/>");
    vBuff
        .append("<Risposta Dom=\"PagFTot\" Ris=\"").append(escapeXml(vPagFTot)).append("\" Dec=\"").append(escapeXml(vPagFTot)).append("\"/>");
    vBuff
        .append("<Risposta Dom=\"Foglio\" Ris=\"").append(escapeXml(vDocFormat)).append("\" Dec=\"").append(escapeXml(vDocFormat)).append("\"/>");
    vBuff
        .append("<Risposta Dom=\"TestoF\" Ris=\"").append(escapeXml(vTestoF)).append("\" Dec=\"").append(escapeXml(vTestoF)).append("\"/>");
    vBuff
        .append("<Risposta Dom=\"ImgF\" Ris=\"").append(escapeXml(vImgF)).append("\" Dec=\"").append(escapeXml(vImgF)).append("\"/>");
    // Unlike PosImgH, the footer image position leaves Dec empty.
    vBuff
        .append("<Risposta Dom=\"PosImgF\" Ris=\"").append(escapeXml(vPosImgF)).append("\" Dec=\"\"/>");
    vBuff
        .append("<Risposta Dom=\"Format\" Ris=\"").append(escapeXml(vDocFormat)).append("\" Dec=\"").append(escapeXml(vDocFormat)).append("\"/>");
    // The orientation is written twice, under Orientamento and Orientation, with the same value
    // (default V).
    vBuff
        .append("<Risposta Dom=\"Orientamento\" Ris=\"").append(escapeXml(vDocOrient)).append("\" Dec=\"\"/>");
    vBuff
        .append("<Risposta Dom=\"Orientation\" Ris=\"").append(escapeXml(vDocOrient)).append("\" Dec=\"\"/>");
    vBuff
        .append("<Risposta Dom=\"PagXFog\" Ris=\"").append(escapeXml(vPagXFog)).append("\" Dec=\"").append(escapeXml(vPagXFog)).append("\"/>");
    // The password is stored as read, with only the XML special characters escaped, and Dec left
    // empty.
    vBuff
        .append("<Risposta Dom=\"Password\" Ris=\"").append(escapeXml(vPassword)).append("\" Dec=\"\"/>");
    vBuff
        .append("<Risposta Dom=\"TMargin\" Ris=\"").append(escapeXml(vTMargin)).append("\" Dec=\"\"/>");
    vBuff
        .append("<Risposta Dom=\"BMargin\" Ris=\"").append(escapeXml(vBMargin)).append("\" Dec=\"\"/>");
    vBuff
        .append("<Risposta Dom=\"LMargin\" Ris=\"").append(escapeXml(vLMargin)).append("\" Dec=\"\"/>");
    vBuff
        .append("<Risposta Dom=\"RMargin\" Ris=\"").append(escapeXml(vRMargin)).append("\" Dec=\"\"/>");
    vBuff
        .append("<Risposta Dom=\"Legenda\" Ris=\"").append(escapeXml(vLegenda)).append("\" Dec=\"").append(escapeXml(vLegenda)).append("\"/>");
    vBuff
        .append("<Risposta Dom=\"DftAlign\" Ris=\"").append(escapeXml(vDftAlign)).append("\" Dec=\"\"/>");
    vBuff
        .append("<Risposta Dom=\"CTFgColor\" Ris=\"").append(escapeXml(vCTFgColor)).append("\" Dec=\"\"/>");
    vBuff
        .append("<Risposta Dom=\"STFgColor\" Ris=\"").append(escapeXml(vSTFgColor)).append("\" Dec=\"\"/>");
    vBuff
        .append("<Risposta Dom=\"NoColor\" Ris=\"").append(escapeXml(vNoColor)).append("\" Dec=\"").append(escapeXml(vNoColor)).append("\"/>");
    vBuff
        .append("<Risposta Dom=\"OpenDoc\" Ris=\"").append(escapeXml(vOpenDoc)).append("\" Dec=\"").append(escapeXml(vOpenDoc)).append("\"/>");
    vBuff
        .append("<Risposta Dom=\"PathDir\" Ris=\"").append(escapeXml(vPathDir)).append("\" Dec=\"").append(escapeXml(vPathDir)).append("\"/>");
    vBuff
        .append("<Risposta Dom=\"NameFile\" Ris=\"").append(escapeXml(vNameFile)).append("\" Dec=\"").append(escapeXml(vNameFile)).append("\"/>");
    vBuff
        .append("<Risposta Dom=\"OvrwGenF\" Ris=\"").append(escapeXml(vOverWriteGenFile)).append("\" Dec=\"\"/>");
    vBuff
        .append("<Risposta Dom=\"ShowSet\" Ris=\"").append(escapeXml(vShowSet)).append("\" Dec=\"").append(escapeXml(vShowSet)).append("\"/>");
    vBuff
        .append("<Risposta Dom=\"Lin\" Ris=\"").append(escapeXml(vLanguage)).append("\" Dec=\"").append(escapeXml(vLanguage)).append("\"/>");
    vBuff
        .append("<Risposta Dom=\"SplitTable\" Ris=\"").append(escapeXml(vSplitTable)).append("\" Dec=\"").append(escapeXml(vSplitTable)).append("\"/>");
    vBuff.append("<Risposta Ris=\"").append(escapeXml(vStile)).append("\" Dom=\"Stile\"/>");

    // The closing tags must be appended last, because the buffer is parsed as a whole document
    // only once it is complete.
    vBuff.append("</Risposte></Base>");

    // The returned document is this parse of the assembled string, so its structure comes entirely
    // from the text built above.
    org.dom4j.Document vSuggDoc = UIXmlUtilities.buildDocumentFromXmlString(vBuff.toString());

    vRetDoc = vSuggDoc;

    return vRetDoc;
  }

  /**
   * Escapes the five XML special characters so the value can sit inside a double-quoted attribute.
   * For example, a"b<c becomes a&quot;b&lt;c. The value is converted with String.valueOf, so null
   * becomes "null" and other objects use their toString. Every other character, line breaks
   * included, is copied unchanged.
   */
  private static String escapeXml(Object aValue)
  {
    String vValue = String.valueOf(aValue);
    // The buffer starts at the input length and grows when an entity replaces a character, so the
    // three characters a&b become the seven of a&amp;b.
    StringBuilder vOut = new StringBuilder(vValue.length());
    for (int i = 0; i < vValue.length(); i++)
    {
      char vCh = vValue.charAt(i);
      switch (vCh)
      {
        case '&': vOut.append("&amp;"); break;
        case '<': vOut.append("&lt;"); break;
        case '>': vOut.append("&gt;"); break;
        case '"': vOut.append("&quot;"); break;
        // The apostrophe is escaped as well, so the result also fits inside a single-quoted
        // attribute.
        case '\'': vOut.append("&apos;"); break;
        default: vOut.append(vCh);
      }
    }
    // An empty input returns an empty string, because the loop body never runs.
    return vOut.toString();
  }



}
