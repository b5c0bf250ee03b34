/*
 * Turns the answer of a setup form into a new FRM element that a document builder can read, and
 * also pushes two settings, the maximum level and the report format, into static setters on
 * UIDocViewer. The only method walks each Sec child of the answer, then each Dom inside it. It
 * maps each Dom's Code to an attribute on one of nine fixed child elements, taking the value from
 * the nested Ris through getRisValue with a per-code fallback. The static setters change viewer
 * state as a side effect of conversion, so two conversions in a row leave the values from the
 * later one.
 */
package Telbetix.smeui.uiform;
import Telbetix.smec_s.utility.DateTimeUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uidoc.viewer.UIDocViewer;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import java.util.Iterator;
import org.dom4j.Element;

/**
 * Abstract thread base that implements UIGeneratorInterface. The conversion below is static, so it
 * can be called without an instance and touches no instance state.
 */
public abstract class UIDocGenerator extends Thread implements UIGeneratorInterface {

    /**
     * Converte la risposta del form di settaggio parametri in un xml utilizzabile dal builder di doc
     */
    public static Element convertNewSetupToSetupElement(Element aG30Answer, String aTitolo, String aDocumentText,
                                                        String aSysText) {
        // The parameters are copied into locals and never reassigned. The title feeds only the
        // cover Text attribute. The document and system texts feed only the cover DocData
        // attribute.
        String vTitolo = aTitolo;
        String vDocumentText = aDocumentText;
        String vSysText = aSysText;
        Element vRespEl = aG30Answer;

        // Stays null when the answer is null, so a null answer yields a null result rather than an
        // empty FRM.
        Element vRetEl = null;

        if (vRespEl != null) {
            // A fresh root is built for each call, so results from separate calls share no nodes.
            vRetEl = UIXmlUtilities.buildDocumentFromXmlString("<FRM></FRM>").getRootElement();

            // All nine children are created up front in this fixed order: DOC, IDX, COV, HEA, FOO,
            // MOD, LAY, Mail, STY. A child that no Dom code touches still appears in the output,
            // empty. Only COV and IDX can be removed, by detaching them.
            Element vDocEl = vRetEl.addElement("DOC");
            Element vIndexEl = vRetEl.addElement("IDX");
            Element vCoverEl = vRetEl.addElement("COV");
            Element vHeadEl = vRetEl.addElement("HEA");
            Element vFootEl = vRetEl.addElement("FOO");
            Element vModuleEl = vRetEl.addElement("MOD");
            Element vSpoolEl = vRetEl.addElement("LAY");
            Element vMailEl = vRetEl.addElement("Mail");
            Element vStileEl = vRetEl.addElement("STY");

            // Sec elements, and the Dom elements inside each one, are handled in document order.
            // When two Dom entries write the same attribute, dom4j's addAttribute replaces the
            // existing value, so the later entry wins.
            Iterator secIter = vRespEl.elementIterator("Sec");
            while (secIter.hasNext()) {
                Element vSecItem = (Element) secIter.next();

                if (vSecItem != null) {

                    Iterator domIter = vSecItem.elementIterator("Dom");
                    while (domIter.hasNext()) {
                        Element vDomEl = (Element) domIter.next();

                        // The first Ris child of the Dom supplies the answer. A Dom without one
                        // passes a null code to getRisValue, which then decides between a null
                        // result and the given fallback.
                        Element vRisEl = vDomEl != null ? vDomEl.element("Ris") : null;
                        // A missing Dom or Code attribute becomes the empty string. That matches
                        // none of the branches below, so the entry is skipped.
                        String vDomCode = vDomEl != null ? vDomEl.attributeValue("Code", "") : "";
                        String vRisCode = vRisEl != null ? vRisEl.attributeValue("Code", "") : null;

                        // Codes are compared case-insensitively, and the first branch that matches
                        // wins. A Code not listed in this chain is ignored without any log entry.
                        if (vDomCode.equalsIgnoreCase("Livelli")) {
                            String vValue = getRisValue(vRisCode, "");

                            try {
                                // Sets the static viewer level instead of an attribute on the
                                // result. For example, "3" sets level 3.
                                UIDocViewer.setMaxLevelDev(Integer.parseInt(vValue));
                            } catch (NumberFormatException ex) {
                                // A value that Integer.parseInt rejects, such as "" or "abc",
                                // falls back to level 1, and the exception is logged.
                                UIDocViewer.setMaxLevelDev(1);
                                LogManager.error(ex);
                            }
                        } else if (vDomCode.equalsIgnoreCase("AllInOne"))
                            vDocEl.addAttribute("AllInOne", getRisValue(vRisCode, "Si"));
                        else if (vDomCode.equalsIgnoreCase("OnlyXml"))
                            vDocEl.addAttribute("OnlyXml", getRisValue(vRisCode, "Si"));
                        else if (vDomCode.equalsIgnoreCase("Notransform"))
                            vDocEl.addAttribute("NoTransform", getRisValue(vRisCode, "No"));
                        else if (vDomCode.equalsIgnoreCase("Formato")) {
                            String vValue = getRisValue(vRisCode, "");

                            try {
                                // Maps the text answer to a numeric format case-insensitively:
                                // "HTML" gives 2, "rtf" gives 1, and any other value, empty
                                // included, gives 0.
                                int vCode = 0;
                                if ("HTML".equalsIgnoreCase(vValue))
                                    vCode = 2;
                                else if ("RTF".equalsIgnoreCase(vValue))
                                    vCode = 1;

                                // Like the level above, this changes static viewer state and adds
                                // nothing to the returned element.
                                UIDocViewer.setReportFormat(vCode);
                            } catch (NumberFormatException ex) {
                                UIDocViewer.setReportFormat(0);
                                LogManager.error(ex);
                            }
                        } else if (vDomCode.equalsIgnoreCase("Copertina")) {
                            // An answer of "No", which is also the fallback when there is no
                            // answer, detaches COV from the root. Cover attributes written by
                            // earlier or later Dom entries then stay on the detached element and
                            // do not reach the result. Any other answer keeps the cover and stores
                            // the title as Text.
                            if (getRisValue(vRisCode, "No").equalsIgnoreCase("No"))
                                vCoverEl.detach();
                            else
                                vCoverEl.addAttribute("Text", vTitolo);
                        } else if (vDomCode.equalsIgnoreCase("InfoInCover")) {
                            // The value is tested with isPositiveAttribute, and the fallback "No"
                            // is passed to it. DocData is written only when the test passes.
                            // Otherwise COV gets no DocData attribute at all.
                            if (UIXmlUtilities.isPositiveAttribute(getRisValue(vRisCode, "No"))) {
                                // Joins the system text, the document text and the current
                                // date-time, each separated by the literal token "nbsp;". The true
                                // flag and " - " are handed to getDataOra, so the exact date
                                // layout comes from that utility.
                                String vDocData = vSysText + "nbsp;" + vDocumentText + "nbsp;" +
                                        DateTimeUtility.getDataOra(true, " - ");
                                vCoverEl.addAttribute("DocData", vDocData);
                            }
                        } else if (vDomCode.equalsIgnoreCase("TestoCov")) {
                            // The one-argument lookup has no fallback. A null result means Testo
                            // is left off the cover rather than set empty.
                            String vValue = getRisValue(vRisCode);
                            if (vValue != null)
                                vCoverEl.addAttribute("Testo", vValue);
                        } else if (vDomCode.equalsIgnoreCase("ColoreSfondoCop")) {
                            // Colour fallbacks here are semicolon-separated triples, for example
                            // "0;0;255" for the cover background and "255;255;255" for the cover
                            // text. The DOC colours further down use a different "R00G00B00" form,
                            // so a new colour code must follow the form its reader expects.
                            String vValue = getRisValue(vRisCode, "0;0;255");
                            vCoverEl.addAttribute("ColoreSfondoCop", vValue);
                        } else if (vDomCode.equalsIgnoreCase("CoverWatermark")) {
                            String vValue = getRisValue(vRisCode, "");
                            vCoverEl.addAttribute("CoverWatermark", vValue);
                        } else if (vDomCode.equalsIgnoreCase("CovImgMode")) {
                            String vValue = getRisValue(vRisCode, "");
                            vCoverEl.addAttribute("CovImgMode", vValue);
                        } else if (vDomCode.equalsIgnoreCase("PosTxtCov")) {
                            String vValue = getRisValue(vRisCode, "");
                            vCoverEl.addAttribute("PosTxtCov", vValue);
                        } else if (vDomCode.equalsIgnoreCase("ColoreTestoCop")) {
                            String vValue = getRisValue(vRisCode, "255;255;255");
                            vCoverEl.addAttribute("ColoreTestoCop", vValue);
                        } else if (vDomCode.equalsIgnoreCase("LastCoverWatermark")) {
                            String vValue = getRisValue(vRisCode, "");
                            vCoverEl.addAttribute("LastCoverWatermark", vValue);
                        } else if (vDomCode.equalsIgnoreCase("Indice")) {
                            // Same rule as the cover: "No", or no answer, detaches IDX, so
                            // ColoreTitoloInd and ColoreTestoInd set by any Dom entry are lost
                            // from the result.
                            if (getRisValue(vRisCode, "No").equalsIgnoreCase("No"))
                                vIndexEl.detach();
                        } else if (vDomCode.equalsIgnoreCase("ColoreTitoloInd"))
                            vIndexEl.addAttribute("ColoreTitoloInd", getRisValue(vRisCode, "0;0;255"));
                        else if (vDomCode.equalsIgnoreCase("ColoreTestoInd"))
                            vIndexEl.addAttribute("ColoreTestoInd", getRisValue(vRisCode, "0;0;0"));
                        else if (vDomCode.equalsIgnoreCase("Foglio") || vDomCode.equalsIgnoreCase("Format"))
                            vDocEl.addAttribute("Format", getRisValue(vRisCode, "A4"));
                        else if (vDomCode.equalsIgnoreCase("Orientamento")) {
                            // Some Dom codes are stored under a different attribute name.
                            // Orientamento becomes Orient, Notransform becomes NoTransform,
                            // AskAgainSetup becomes AskAgain, and both Foglio and Format write
                            // Format.
                            vDocEl.addAttribute("Orient", getRisValue(vRisCode, "V"));
                        } else if (vDomCode.equalsIgnoreCase("PagXFog"))
                            vDocEl.addAttribute("PagXFog", getRisValue(vRisCode, "1"));
                        else if (vDomCode.equalsIgnoreCase("TMargin")) {
                            // The margin fallbacks are passed through as strings without parsing:
                            // 20.0 for top, 30.0 for bottom, 25.0 for left and 35.0 for right.
                            String vAttrValue = getRisValue(vRisCode, "20.0");
                            vDocEl.addAttribute("TMargin", vAttrValue);
                        } else if (vDomCode.equalsIgnoreCase("BMargin")) {
                            String vAttrValue = getRisValue(vRisCode, "30.0");
                            vDocEl.addAttribute("BMargin", vAttrValue);
                        } else if (vDomCode.equalsIgnoreCase("LMargin")) {
                            String vAttrValue = getRisValue(vRisCode, "25.0");
                            vDocEl.addAttribute("LMargin", vAttrValue);
                        } else if (vDomCode.equalsIgnoreCase("RMargin")) {
                            String vAttrValue = getRisValue(vRisCode, "35.0");
                            vDocEl.addAttribute("RMargin", vAttrValue);
                        } else if (vDomCode.equalsIgnoreCase("NoColor"))
                            vDocEl.addAttribute("NoColor", getRisValue(vRisCode, "No"));
                        else if (vDomCode.equalsIgnoreCase("OpenDoc"))
                            vDocEl.addAttribute("OpenDoc", getRisValue(vRisCode, "Si"));
                        else if (vDomCode.equalsIgnoreCase("Password"))
                            vDocEl.addAttribute("Password", getRisValue(vRisCode, ""));
                        else if (vDomCode.equalsIgnoreCase("Legenda"))
                            vDocEl.addAttribute("Legenda", getRisValue(vRisCode, "Si"));
                        else if (vDomCode.equalsIgnoreCase("DftAlign")) {
                            vDocEl.addAttribute("DftAlign", getRisValue(vRisCode, "LEFT"));
                        } else if (vDomCode.equalsIgnoreCase("CTFgColor")) {
                            vDocEl.addAttribute("CTFgColor", getRisValue(vRisCode, "R00G00B00"));
                        } else if (vDomCode.equalsIgnoreCase("STFgColor")) {
                            vDocEl.addAttribute("STFgColor", getRisValue(vRisCode, "R00G00B00"));
                        } else if (vDomCode.equalsIgnoreCase("NumerSect"))
                            vDocEl.addAttribute("NumerSect", getRisValue(vRisCode, "Si"));
                        else if (vDomCode.equalsIgnoreCase("PathDir")) {
                            String vAttrValue = getRisValue(vRisCode, "");
                            vDocEl.addAttribute("PathDir", vAttrValue);
                        } else if (vDomCode.equalsIgnoreCase("NameFile")) {
                            String vAttrValue = getRisValue(vRisCode, "");
                            vDocEl.addAttribute("NameFile", vAttrValue);
                        } else if (vDomCode.equalsIgnoreCase("OvrwGenF")) {
                            String vAttrValue = getRisValue(vRisCode, "No");
                            vDocEl.addAttribute("OvrwGenF", vAttrValue);
                        } else if (vDomCode.equalsIgnoreCase("AskAgainSetup")) {
                            String vAttrValue = getRisValue(vRisCode, "Si");
                            // The Dom code AskAgainSetup is stored as AskAgain, with the fallback
                            // "Si".
                            vDocEl.addAttribute("AskAgain", vAttrValue);
                        } else if (vDomCode.equalsIgnoreCase("NewLayoutType")) {
                            String vAttrValue = getRisValue(vRisCode, "No");
                            vDocEl.addAttribute("NewLayoutType", vAttrValue);
                        } else if (vDomCode.equalsIgnoreCase("PagH")) {
                            // The lookup is tried first without a fallback. Only when it returns
                            // null is it repeated with "Yes", so a value given in the answer, even
                            // an empty one, is kept as is.
                            String vAttrValue = getRisValue(vRisCode);
                            if (vAttrValue == null)
                                vAttrValue = getRisValue(vRisCode, "Yes");
                            // Reduces the answer to a flag: only "No", in any case, gives "N".
                            // Every other value, such as "Yes", "Si" or "", gives "Y".
                            String vValue = "No".equalsIgnoreCase(vAttrValue) ? "N" : "Y";
                            // HEA keeps both the raw answer as PagH and the derived one-letter
                            // flag as Pag. For example, the answer "no" stores PagH="no" and
                            // Pag="N".
                            vHeadEl.addAttribute("PagH", vAttrValue);
                            vHeadEl.addAttribute("Pag", vValue);
                        } else if (vDomCode.equalsIgnoreCase("ImgH")) {
                            String vAttrValue = getRisValue(vRisCode, "");
                            vHeadEl.addAttribute("ImgH", vAttrValue);
                        } else if (vDomCode.equalsIgnoreCase("PosImgH")) {
                            String vAttrValue = getRisValue(vRisCode, "");
                            vHeadEl.addAttribute("PosImgH", vAttrValue);
                        } else if (vDomCode.equalsIgnoreCase("TestoH")) {
                            String vAttrValue = getRisValue(vRisCode, "");
                            vHeadEl.addAttribute("TestoH", vAttrValue);
                        } else if (vDomCode.equalsIgnoreCase("PagF")) {
                            // Same null-then-"Yes" fallback as PagH, but the footer stores only
                            // the raw value, with no derived flag.
                            String vAttrValue = getRisValue(vRisCode);
                            if (vAttrValue == null)
                                vAttrValue = getRisValue(vRisCode, "Yes");
                            vFootEl.addAttribute("PagF", vAttrValue);
                        } else if (vDomCode.equalsIgnoreCase("PagFTot")) {
                            String vAttrValue = getRisValue(vRisCode);
                            if (vAttrValue == null)
                                vAttrValue = getRisValue(vRisCode, "Yes");
                            vFootEl.addAttribute("PagFTot", vAttrValue);
                        } else if (vDomCode.equalsIgnoreCase("ImgF")) {
                            String vAttrValue = getRisValue(vRisCode, "");
                            vFootEl.addAttribute("ImgF", vAttrValue);
                        } else if (vDomCode.equalsIgnoreCase("PosImgF")) {
                            String vAttrValue = getRisValue(vRisCode, "");
                            vFootEl.addAttribute("PosImgF", vAttrValue);
                        } else if (vDomCode.equalsIgnoreCase("TestoF")) {
                            String vAttrValue = getRisValue(vRisCode, "");
                            vFootEl.addAttribute("TestoF", vAttrValue);
                        } else if (vDomCode.equalsIgnoreCase("SplitTable")) {
                            // Only SplitTable writes to MOD, only Schema writes to LAY, and only
                            // Stile writes to STY. Each defaults as shown when there is no answer.
                            String vAttrValue = getRisValue(vRisCode, "No");
                            vModuleEl.addAttribute("SplitTable", vAttrValue);
                        } else if (vDomCode.equalsIgnoreCase("Schema")) {
                            String vAttrValue = getRisValue(vRisCode, "");
                            vSpoolEl.addAttribute("Schema", vAttrValue);
                        } else if (vDomCode.equalsIgnoreCase("Stile")) {
                            String vAttrValue = getRisValue(vRisCode, "");
                            vStileEl.addAttribute("Stile", vAttrValue);
                        } else if (vDomCode.equalsIgnoreCase("To")) {
                            // The Mail codes To, From, Cc, Bcc, Notif, Server, Obj, Txt and Att
                            // each copy their answer unchanged, defaulting to empty, onto
                            // attributes of the same name.
                            String vAttrValue = getRisValue(vRisCode, "");
                            vMailEl.addAttribute("To", vAttrValue);
                        } else if (vDomCode.equalsIgnoreCase("From")) {
                            String vAttrValue = getRisValue(vRisCode, "");
                            vMailEl.addAttribute("From", vAttrValue);
                        } else if (vDomCode.equalsIgnoreCase("Cc")) {
                            String vAttrValue = getRisValue(vRisCode, "");
                            vMailEl.addAttribute("Cc", vAttrValue);
                        } else if (vDomCode.equalsIgnoreCase("Bcc")) {
                            String vAttrValue = getRisValue(vRisCode, "");
                            vMailEl.addAttribute("Bcc", vAttrValue);
                        } else if (vDomCode.equalsIgnoreCase("Notif")) {
                            String vAttrValue = getRisValue(vRisCode, "");
                            vMailEl.addAttribute("Notif", vAttrValue);
                        } else if (vDomCode.equalsIgnoreCase("Server")) {
                            String vAttrValue = getRisValue(vRisCode, "");
                            vMailEl.addAttribute("Server", vAttrValue);
                        } else if (vDomCode.equalsIgnoreCase("Obj")) {
                            String vAttrValue = getRisValue(vRisCode, "");
                            vMailEl.addAttribute("Obj", vAttrValue);
                        } else if (vDomCode.equalsIgnoreCase("Txt")) {
                            String vAttrValue = getRisValue(vRisCode, "");
                            vMailEl.addAttribute("Txt", vAttrValue);
                        } else if (vDomCode.equalsIgnoreCase("Att")) {
                            String vAttrValue = getRisValue(vRisCode, "");
                            vMailEl.addAttribute("Att", vAttrValue);
                        }
                    }
                }
            }
        }

        // Returns the FRM root, or null when the answer was null. The viewer level and format may
        // already have been changed even if the caller discards this result.
        return vRetEl;
    }

}
