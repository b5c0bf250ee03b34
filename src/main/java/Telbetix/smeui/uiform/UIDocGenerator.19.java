/*
 * Turns a set of setup answers into an FRM element tree. Each answer is a Risposta element whose
 * Dom attribute names a question and whose Ris attribute holds the answer. The tree is grouped
 * into document, index, cover, header, footer, generator, layout, mail and style sections for
 * later document output. getQuestionSuggestForReport builds a default answer set in the same
 * Risposta shape, nested under Base and Risposte, so its Risposte element can be fed to
 * convertG30ElementToSetupElement. Two answers, Livelli and Formato, are not written into the tree
 * but passed to static setters on UIDocViewer, so each conversion changes state shared with the
 * viewer and the latest conversion decides those settings.
 */
package Telbetix.smeui.uiform;

import Telbetix.smec_s.utility.DateTimeUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uidoc.viewer.UIDocViewer;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import java.util.Iterator;
import org.dom4j.Element;

/**
 * Declared abstract and as a Thread, yet both shown methods are static and touch no instance or
 * thread state, so they can be called without creating or starting a generator.
 */
public abstract class UIDocGenerator extends Thread implements UIGeneratorInterface {
    /**
     * @param aG30Answer
     *            :Element contenente l' elemento <G30 ...
     * @param aTitolo
     *            :Titolo della copertina
     * @param aDocumentText
     *            :I testi prelevati da ZrefMessage relativi al documento
     * @param aSysText
     *            I testi prelevati da ZrefMessage relativi al programma
     * @return
     * 		Element root dell' albero sul quale lavora l' autore o utilizzato per generare altri output
     */
    public static Element convertG30ElementToSetupElement(Element aG30Answer, String aTitolo, String aDocumentText,
            String aSysText) {
        String vDocumentText = aDocumentText;
        Element vRespEl = aG30Answer;
        // Stays null unless an answer element is passed, so a null aG30Answer makes the method
        // return null rather than an empty FRM tree.
        Element vRetEl = null;

        if (vRespEl != null) {
            // A fresh root is built on each call. The nine sections are all created up front, so
            // each exists even when no answer touches it; only the cover and index can later be
            // removed.
            vRetEl = UIXmlUtilities.buildDocumentFromXmlString("<FRM></FRM>").getRootElement();

            Element vDocEl = vRetEl.addElement("DOC");// Oggetto documento
            Element vIndexEl = vRetEl.addElement("IDX");// Indice
            Element vCoverEl = vRetEl.addElement("COV");// Copertina
            Element vHeadEl = vRetEl.addElement("HEA");// testata
            Element vFootEl = vRetEl.addElement("FOO");// piede
            Element vModuleEl = vRetEl.addElement("MOD");// generatore
            Element vSpoolEl = vRetEl.addElement("LAY");// layout
            Element vMailEl = vRetEl.addElement("Mail");// MAil
            Element vStileEl = vRetEl.addElement("STY");// Stile

            // Only direct children named Risposta are visited, in document order, and a Dom that
            // matches no branch is skipped without notice. Passing the Base root built by
            // getQuestionSuggestForReport would find no answers, since its Risposta elements sit
            // one level down under Risposte. When two answers set the same section attribute,
            // dom4j's addAttribute updates the existing value, so the later answer wins.
            Iterator i = vRespEl.elementIterator("Risposta");
            while (i.hasNext()) {
                Element vItem = (Element) i.next();
                // Legge le risposte del setup

                if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Livelli")) {
                    // Parsed as a whole number: "000" gives 0, while an empty or missing Ris
                    // throws NumberFormatException, which falls back to level 1 and logs the
                    // error.
                    String vValue = vItem.attributeValue("Ris",
                            ""); /* Numerazione massima */
                    try {
                        UIDocViewer.setMaxLevelDev(Integer.parseInt(vValue));
                    } catch (NumberFormatException ex) {
                        UIDocViewer.setMaxLevelDev(1);
                        LogManager.error(ex);
                    }
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("AllInOne")) {
                    // Defaults in these branches apply only when the Ris attribute is absent; a
                    // present but empty Ris is stored as the empty string.
                    vDocEl.addAttribute("AllInOne", vItem.attributeValue("Ris", "Si")); /* Si, No */
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("OnlyXml")) {
                    vDocEl.addAttribute("OnlyXml", vItem.attributeValue("Ris", "Si")); /* Si, No */
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Notransform")) {
                    // Matched as Notransform in any letter case but stored under the name
                    // NoTransform.
                    vDocEl.addAttribute("NoTransform", vItem.attributeValue("Ris", "No")); /* Si, No */
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Formato")) {
                    String vValue = vItem.attributeValue("Ris", "");
                    try {
                        // Maps the format name, ignoring case, to a code: HTML gives 2, RTF gives
                        // 1, and any other value, for example PDF or an empty Ris, keeps 0.
                        int vCode = 0;

                        if ("HTML".equalsIgnoreCase(vValue)) {
                            vCode = 2;
                        } else {
                            if ("RTF".equalsIgnoreCase(vValue)) {
                                vCode = 1;
                            }
                        }
                        UIDocViewer.setReportFormat(vCode);
                    } catch (NumberFormatException ex) {
                        UIDocViewer.setReportFormat(0);
                        LogManager.error(ex);
                    }
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Copertina")) {
                    // A missing Ris counts as No. Detaching removes COV from the tree, but
                    // vCoverEl still refers to it, so later cover answers are still written and
                    // land on the detached element, never reaching the returned tree, whatever
                    // order the answers come in.
                    if (vItem.attributeValue("Ris", "No").equalsIgnoreCase("No")) {
                        vCoverEl.detach(); // Non voglio la copertina
                    } else {
                        // The cover title comes from the aTitolo argument, not from the answer
                        // itself.
                        vCoverEl.addAttribute("Text", aTitolo);
                    }
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("InfoInCover")) {
                    if (UIXmlUtilities.isPositiveAttribute(vItem.attributeValue("Ris", "No"))) {
                        // Joins the program text, the literal separator "nbsp;", the document
                        // text, the same separator and the current date and time from
                        // DateTimeUtility. It is built only when isPositiveAttribute accepts the
                        // answer, with a missing Ris read as No.
                        String vDocData = aSysText + "nbsp;" + vDocumentText + "nbsp;"
                                + DateTimeUtility.getDataOra(true, " - ");
                        vCoverEl.addAttribute("DocData", vDocData);
                    }
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("TestoCov")) {
                    String vValue = vItem.attributeValue("Ris");
                    // Unlike most branches there is no default here: with no Ris the attribute is
                    // simply not added.
                    if (vValue != null)
                        vCoverEl.addAttribute("Testo", vValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("ColoreSfondoCop")) {
                    // Colour answers are copied as given, with no conversion. The default uses
                    // semicolon-separated components while getQuestionSuggestForReport supplies
                    // values like R255G255B255, so the stored form depends on where the answer
                    // came from.
                    String vValue = vItem.attributeValue("Ris", "0;0;255"); /* R000G000B255 */
                    vCoverEl.addAttribute("ColoreSfondoCop", vValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("CoverWatermark")) {
                    String vValue = vItem.attributeValue("Ris");
                    // An empty or missing watermark answer adds nothing, so an absent
                    // CoverWatermark attribute means no watermark was given.
                    if (StringUtility.isNotEmpty(vValue))
                        vCoverEl.addAttribute("CoverWatermark", vValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("ColoreTestoCop")) {
                    String vValue = vItem.attributeValue("Ris", "255;255;255"); /* R255G255B255 */
                    vCoverEl.addAttribute("ColoreTestoCop", vValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("CovImgMode")) {
                    String vValue = vItem.attributeValue("Ris", "CENTER");
                    vCoverEl.addAttribute("CovImgMode", vValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("LastCoverWatermark")) {
                    String vValue = vItem.attributeValue("Ris");
                    if (StringUtility.isNotEmpty(vValue))
                        vCoverEl.addAttribute("LastCoverWatermark", vValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Indice")) {
                    // Same rule as the cover: a missing Ris or No removes IDX, and any index
                    // colour answers are then written to the detached element.
                    if (vItem.attributeValue("Ris", "No").equalsIgnoreCase("No"))
                        vIndexEl.detach(); // Non voglio l'indice
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("ColoreTitoloInd")) {
                    vIndexEl.addAttribute("ColoreTitoloInd", vItem.attributeValue("Ris", "0;0;255")); /* R000G000B255 */
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("ColoreTestoInd")) {
                    vIndexEl.addAttribute("ColoreTestoInd", vItem.attributeValue("Ris", "0;0;0")); /* R000G000B000 */
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Foglio")
                        || vItem.attributeValue("Dom", "").equalsIgnoreCase("Format")) {
                    // Foglio and Format both set the single DOC Format attribute;
                    // getQuestionSuggestForReport sends both, so the one appearing later in the
                    // answers decides the value.
                    vDocEl.addAttribute("Format", vItem.attributeValue("Ris",
                            "A4"));
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Orientamento")) {
                    vDocEl.addAttribute("Orient", vItem.attributeValue("Ris",
                            "V")); /* V = Verticale, O = orizzontale */
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("PagXFog")) {
                    vDocEl.addAttribute("PagXFog", vItem.attributeValue("Ris", "1")); /* Pagine per foglio */
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("TMargin")) {
                    // Margins are stored as the answer text and not parsed here, so "070" from
                    // getQuestionSuggestForReport stays "070"; the defaults only apply when Ris is
                    // absent.
                    String vAttrValue = vItem.attributeValue("Ris", "20.0");
                    vDocEl.addAttribute("TMargin", vAttrValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("BMargin")) {
                    String vAttrValue = vItem.attributeValue("Ris", "30.0");
                    vDocEl.addAttribute("BMargin", vAttrValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("LMargin")) {
                    String vAttrValue = vItem.attributeValue("Ris", "25.0");
                    vDocEl.addAttribute("LMargin", vAttrValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("RMargin")) {
                    String vAttrValue = vItem.attributeValue("Ris", "35.0");
                    vDocEl.addAttribute("RMargin", vAttrValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("NoColor")) { // No colore
                    vDocEl.addAttribute("NoColor", vItem.attributeValue("Ris", "No"));
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("OpenDoc")) {
                    vDocEl.addAttribute("OpenDoc", vItem.attributeValue("Ris", "Si"));
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Password")) {
                    vDocEl.addAttribute("Password", vItem.attributeValue("Ris", ""));
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Legenda")) {
                    vDocEl.addAttribute("Legenda", vItem.attributeValue("Ris",
                            "Si")); /* Visualizzare la legenda */
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("DftAlign")) {
                    vDocEl.addAttribute("DftAlign", vItem.attributeValue("Ris", "LEFT"));
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("NumerSect")) {
                    vDocEl.addAttribute("NumerSect", vItem.attributeValue("Ris", "Si"));
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("PathDir")) {
                    String vAttrValue = vItem.attributeValue("Ris", "");
                    vDocEl.addAttribute("PathDir", vAttrValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("NameFile")) {
                    String vAttrValue = vItem.attributeValue("Ris", "");
                    vDocEl.addAttribute("NameFile", vAttrValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("OvrwGenF")) { // sovrascrivere file generato
                    String vAttrValue = vItem.attributeValue("Ris", "No");
                    vDocEl.addAttribute("OvrwGenF", vAttrValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("AskAgainSetup")) {
                    String vAttrValue = vItem.attributeValue("Ris", "Si");
                    // The AskAgainSetup question is stored on DOC under the shorter name AskAgain.
                    vDocEl.addAttribute("AskAgain", vAttrValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("NewLayoutType")) {
                    String vAttrValue = vItem.attributeValue("Ris", "No");
                    vDocEl.addAttribute("NewLayoutType", vAttrValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("PagH")) {
                    String vAttrValue = vItem.attributeValue("Ris");
                    // A missing Ris is treated as Yes; re-reading with a default at this point
                    // yields exactly "Yes".
                    if (vAttrValue == null) {
                        // Manca la risposta: vale Yes
                        vAttrValue = vItem.attributeValue("Ris", "Yes");
                    }

                    // Pag is a one-letter flag: only an answer equal to No, ignoring case, gives
                    // N, while Si, Yes or any other text gives Y. PagH keeps the raw answer
                    // alongside it, so "No" stores PagH="No" and Pag="N".
                    String vValue = "No".equalsIgnoreCase(vAttrValue) ? "N" : "Y";

                    vHeadEl.addAttribute("PagH", vAttrValue);
                    vHeadEl.addAttribute("Pag", vValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("ImgH")) {
                    String vAttrValue = vItem.attributeValue("Ris", "");
                    vHeadEl.addAttribute("ImgH", vAttrValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("PosImgH")) {
                    String vAttrValue = vItem.attributeValue("Ris", "");
                    vHeadEl.addAttribute("PosImgH", vAttrValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("TestoH")) {
                    String vAttrValue = vItem.attributeValue("Ris", "");
                    vHeadEl.addAttribute("TestoH", vAttrValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("PagF")) // numero di pagina nel piede
                {
                    String vAttrValue = vItem.attributeValue("Ris");
                    // As for PagH, a missing answer means Yes, but the footer stores only the raw
                    // text and no derived one-letter flag.
                    if (vAttrValue == null) {
                        // Manca la risposta: vale Yes
                        vAttrValue = vItem.attributeValue("Ris", "Yes");
                    }
                    vFootEl.addAttribute("PagF", vAttrValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("PagFTot")) {
                    String vAttrValue = vItem.attributeValue("Ris");
                    // Same default as PagF. getQuestionSuggestForReport sends no PagFTot answer,
                    // so with those defaults this attribute is not set at all.
                    if (vAttrValue == null) {
                        // Manca la risposta: vale Yes
                        vAttrValue = vItem.attributeValue("Ris", "Yes");
                    }
                    vFootEl.addAttribute("PagFTot", vAttrValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("ImgF")) // immagine piede
                {
                    String vAttrValue = vItem.attributeValue("Ris", "");
                    vFootEl.addAttribute("ImgF", vAttrValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("PosImgF")) {
                    String vAttrValue = vItem.attributeValue("Ris", "");
                    vFootEl.addAttribute("PosImgF", vAttrValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("TestoF")) {
                    String vAttrValue = vItem.attributeValue("Ris", "");
                    vFootEl.addAttribute("TestoF", vAttrValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("SplitTable")) {
                    String vAttrValue = vItem.attributeValue("Ris", "No");
                    // SplitTable is the only answer routed to the MOD section.
                    vModuleEl.addAttribute("SplitTable", vAttrValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Schema")) { // Schema
                    String vAttrValue = vItem.attributeValue("Ris", "");
                    vSpoolEl.addAttribute("Schema", vAttrValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Stile")) { // Stile
                    String vAttrValue = vItem.attributeValue("Ris", "");
                    vStileEl.addAttribute("Stile", vAttrValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("To")) { // Destinatario
                    String vAttrValue = vItem.attributeValue("Ris", "");
                    // Mail answers are copied into the Mail section unchanged, each defaulting to
                    // the empty string; no address or server value is checked here.
                    vMailEl.addAttribute("To", vAttrValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("From")) { // Mittente
                    String vAttrValue = vItem.attributeValue("Ris", "");
                    vMailEl.addAttribute("From", vAttrValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Cc")) { // CC
                    String vAttrValue = vItem.attributeValue("Ris", "");
                    vMailEl.addAttribute("Cc", vAttrValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Bcc")) { // Bcc
                    String vAttrValue = vItem.attributeValue("Ris", "");
                    vMailEl.addAttribute("Bcc", vAttrValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Notif")) { // Notifica lettura
                    String vAttrValue = vItem.attributeValue("Ris", "");
                    vMailEl.addAttribute("Notif", vAttrValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Server")) { // Server
                    String vAttrValue = vItem.attributeValue("Ris", "");
                    vMailEl.addAttribute("Server", vAttrValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Obj")) { // Oggetto
                    String vAttrValue = vItem.attributeValue("Ris", "");
                    vMailEl.addAttribute("Obj", vAttrValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Txt")) { // Testo
                    String vAttrValue = vItem.attributeValue("Ris", "");
                    vMailEl.addAttribute("Txt", vAttrValue);
                } else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Att")) { // Attachment
                    String vAttrValue = vItem.attributeValue("Ris", "");
                    vMailEl.addAttribute("Att", vAttrValue);
                }
            }
        }
        // Returns the FRM root, or null when no answer element was given.
        return vRetEl;
    }

    /**
     * Builds a default answer set as XML text and parses it into a new dom4j document whose
     * Base/Risposte element holds one Risposta per question. Dec and Sig attributes are carried
     * along, but convertG30ElementToSetupElement reads only Dom and Ris.
     */
    public static org.dom4j.Document getQuestionSuggestForReport(boolean aAskForReportType) {
        StringBuffer vBuff = new StringBuffer("<Base><Risposte>");
        // The sender is the current user name from MainGuiFrame, inserted directly into the
        // attribute text.
        vBuff.append("<Risposta Dom=\"From\" Ris=\"" + MainGuiFrame.getUser() + "\"/>");
        vBuff.append("<Risposta Dom=\"Obj\" Ris=\"Invio PDF\"/>"); /* invio PDF */
        // Livelli "000" parses to 0 in convertG30ElementToSetupElement, so that is the maximum
        // level these defaults set on UIDocViewer.
        vBuff.append("<Risposta Dom=\"Livelli\" Ris=\"000\"/>"); /* Numerazione massima */
        vBuff.append("<Risposta Dom=\"NumerSect\" Ris=\"Si\" Dec=\"Si\"/>"); /* Numerazione ok */
        vBuff.append("<Risposta Dom=\"AllInOne\" Ris=\"Si\" Dec=\"Si\"/>"); /* Unico file documento */
        vBuff.append("<Risposta Dom=\"OnlyXml\" Ris=\"No\" Dec=\"No\"/>"); /* Solo file XML */
        vBuff.append("<Risposta Dom=\"Notransform\" Ris=\"No\" Dec=\"No\"/>"); /* Solo file XML - no trasformazioni */
        vBuff.append("<Risposta Dom=\"AskAgainSetup\" Ris=\"Si\" Dec=\"Si\"/>"); /* Richiede setup */
        vBuff.append("<Risposta Dom=\"NewLayoutType\" Ris=\"No\" Dec=\"No\"/>"); /* Nuovo layout di stampa */
        // PDF matches neither HTML nor RTF, so these defaults select report format code 0.
        vBuff.append("<Risposta Dom=\"Formato\" Ris=\"PDF\" Sig=\"Formato PDF\"/>"); /* formato doc final */
        // Copertina
        vBuff.append("<Risposta Dom=\"Copertina\" Ris=\"Si\" Dec=\"Si\"/>"); /* Copertina */
        // Colours here use the R000G000B000 form, unlike the semicolon defaults applied in
        // convertG30ElementToSetupElement when Ris is missing.
        vBuff.append("<Risposta Ris=\"R255G255B255\" Dom=\"ColoreSfondoCop\"/>"); /* Sfondo */
        vBuff.append("<Risposta Ris=\"R000G000B153\" Dom=\"ColoreTestoCop\"/>"); /* Testo */
        // FooterTextInCover has no matching branch in convertG30ElementToSetupElement, so that
        // method skips it.
        vBuff.append("<Risposta Dom=\"FooterTextInCover\""
                + " Sig=\"Testo piede in coper.\" Cfg=\"\" Ogg=\"**\" Ris=\"Si\" Dec=\"Si\" Flg=\"00\"/>");
        vBuff.append("<Risposta Dom=\"InfoInCover\""
                + " Sig=\"Info doc. in copertina\" Cfg=\"\" Ogg=\"**\" Ris=\"Si\" Dec=\"Si\" Flg=\"00\"/>");
        // indice
        vBuff.append("<Risposta Dom=\"Indice\" Ris=\"Si\" Dec=\"Si\"/>"); /* Indice */
        vBuff.append("<Risposta Ris=\"R000G000B255\" Dom=\"ColoreTitoloInd\"/>"); /* Titolo */
        vBuff.append("<Risposta Ris=\"R000G000B000\" Dom=\"ColoreTestoInd\"/>"); /* Testo */
        // PagH No gives Pag N in the header, while PagF Si is stored as Si in the footer.
        vBuff.append("<Risposta Dom=\"PagH\" Ris=\"No\" Dec=\"No\"/>"); /* Num. pag. intestaz. */
        vBuff.append("<Risposta Dom=\"PagF\" Ris=\"Si\" Dec=\"Si\"/>"); /* Num. pag. piedino */
        vBuff.append("<Risposta Dom=\"Foglio\" Ris=\"A4\" Dec=\"A4\"/>");
        // Both Foglio and Format are sent with the same value, so whichever wins in
        // convertG30ElementToSetupElement the DOC Format is A4.
        vBuff.append("<Risposta Dom=\"Format\" Ris=\"A4\" Dec=\"A4\"/>");
        vBuff.append("<Risposta Dom=\"Orientamento\" Ris=\"V\" Dec=\"Orizzontale\"/>"); /* orientamento  */
        vBuff.append("<Risposta Dom=\"PagXFog\" Ris=\"1\" Dec=\"PagXFog\"/>");
        // Sent with an empty Ris, which convertG30ElementToSetupElement stores as an empty
        // Password attribute on DOC.
        vBuff.append("<Risposta Dom=\"Password\" Ris=\"\" Dec=\"Password\"/>"); /* password */
        // margini
        vBuff.append("<Risposta Dom=\"TMargin\" Ris=\"070\" Dec=\"\"/>");
        vBuff.append("<Risposta Dom=\"BMargin\" Ris=\"040\" Dec=\"\"/>");
        vBuff.append("<Risposta Dom=\"LMargin\" Ris=\"040\" Dec=\"\"/>");
        vBuff.append("<Risposta Dom=\"RMargin\" Ris=\"035\" Dec=\"\"/>");
        // legenda
        vBuff.append("<Risposta Dom=\"Legenda\" Ris=\"No\" Dec=\"No\"/>"); /* Legenda si/no */


        vBuff.append("<Risposta Dom=\"NoColor\" Ris=\"No\" Dec=\"No\"/>"); /* No colore */
        vBuff.append(
                "<Risposta Dom=\"OpenDoc\" Ris=\"Si\" Dec=\"No\"/>"); /* Apertura del documento generato */
        vBuff.append("<Risposta Dom=\"SplitTable\" Ris=\"No\" Dec=\"No\"/>"); /* Generazione tabelle spezzate */
        // Stile is the only answer routed to the STY section; the path is stored as text and not
        // checked here.
        vBuff.append(
                "<Risposta Ris=\"./setupdocstyle.xml\" Dom=\"Stile\"/>"); /* Stile del documento */

        vBuff.append("</Risposte></Base>");
        // Each call parses a new document, so a caller can change the returned answers without
        // affecting later calls.
        return UIXmlUtilities.buildDocumentFromXmlString(vBuff.toString());
    }
}
