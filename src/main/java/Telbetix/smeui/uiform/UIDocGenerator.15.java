package Telbetix.smeui.uiform;

import Telbetix.smec_s.utility.DateTimeUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uidoc.viewer.UIDocViewer;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import java.util.Iterator;
import org.dom4j.Element;

public abstract class UIDocGenerator extends Thread implements UIGeneratorInterface
{


  // Crea elemento di setup per docgenerator da formbuilder
  public static Element driveG30ElementToSetupElement(Element aG30Answer, String aTitolo, String aDocumentText, String aSysText)
  {
    String vNumerSect = "";
    String vDocumentText = aDocumentText;
    Element vRespEl = aG30Answer;
    Element vRetEl = null;
    Element vDocEl = null;
    Element vIndexEl = null;
    Element vCoverEl = null;
    Element vHeadEl = null;
    Element vFootEl = null;
    Element vModuleEl = null;
    Element vSpoolEl = null;
    Element vMailEl = null;
    Element vStileEl = null;
    if (vRespEl != null)
    {
      // All sections are created before the loop so every branch can add attributes without null
      // checks. COV and IDX are the only ones that may later be removed.
      vRetEl = UIXmlUtilities.buildDocumentFromXmlString("<FRM></FRM>").getRootElement();
      vDocEl = vRetEl.addElement("DOC");
      vIndexEl = vRetEl.addElement("IDX");
      vCoverEl = vRetEl.addElement("COV");
      vHeadEl = vRetEl.addElement("HEA");
      vFootEl = vRetEl.addElement("FOO");
      vModuleEl = vRetEl.addElement("MOD");
      vSpoolEl = vRetEl.addElement("LAY");
      vMailEl = vRetEl.addElement("Mail");
      vStileEl = vRetEl.addElement("STY");
      // Each Risposta matches at most one branch, and unknown Dom values are ignored. A repeated
      // Dom overwrites the earlier value, since addAttribute replaces an existing attribute, so
      // the last occurrence wins.
      for (Iterator i = vRespEl.elementIterator("Risposta"); i.hasNext();)
      {
        Element vItem = (Element) i.next();
        // Stile del documento
        if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Stile"))
        {
          String vValue = vItem.attributeValue("Ris", "");
          vStileEl.addAttribute("Stile", vValue);
        }
        // Numero dei livelli nel documento
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Livelli"))
        {
          String vValue = vItem.attributeValue("Ris", "");
          try
          {
            // This is a static call, so it is a side effect outside the returned element. A
            // missing Ris becomes "", which fails parsing and falls back to 1, as does any
            // non-integer value.
            UIDocViewer.setMaxLevelDev(Integer.parseInt(vValue));
          }
          catch (NumberFormatException ex)
          {
            UIDocViewer.setMaxLevelDev(1);
            LogManager.error(ex);
          }
        }
        // Parametro per la numerazione delle sezioni (es. 1.1.1)
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("NumerSect"))
        {
          vNumerSect = vItem.attributeValue("Ris", "Si");
          vDocEl.addAttribute("NumerSect", vNumerSect);
        }
        // Formato del documento: HTML, RTF, altrimenti quello di default
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Formato"))
        {
          String vValue = vItem.attributeValue("Ris", "");
          try
          {
            // HTML maps to 2, RTF to 1, and anything else, including a missing Ris, to 0.
            int vCode = 0;
            if ("HTML".equalsIgnoreCase(vValue))
            {
              vCode = 2;
            }
            else if ("RTF".equalsIgnoreCase(vValue))
            {
              vCode = 1;
            }
            UIDocViewer.setReportFormat(vCode);
          }
          catch (NumberFormatException ex)
          {
            UIDocViewer.setReportFormat(0);
            LogManager.error(ex);
          }
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Copertina"))
        {
          if (vItem.attributeValue("Ris", "No").equalsIgnoreCase("No"))
          {
            // Detaching is one-way. Cover attributes set by later items, or a later Copertina
            // answered Si, land on an element that is no longer in the result.
            vCoverEl.detach();
          }
          else
          {
            // With Copertina missing, COV stays in the result but has no Text attribute.
            vCoverEl.addAttribute("Text", aTitolo);
          }
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("InfoInCover"))
        {
          if (UIXmlUtilities.isPositiveAttribute(vItem.attributeValue("Ris", "No")))
          {
            // Joins the system text, the document text and the current date-time with the literal
            // separator "nbsp;". For example, "A", "B" and a date D give "AnbspBnbsp;D" with each
            // part followed by "nbsp;".
            String vDocData = aSysText + "nbsp;" + vDocumentText + "nbsp;" + DateTimeUtility.getDataOra(true, " - ");
            vCoverEl.addAttribute("DocData", vDocData);
          }
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("TestoCov"))
        {
          // No default here, so TestoCov is written only when Ris exists. An empty Ris is still
          // written.
          String vValue = vItem.attributeValue("Ris");
          if (vValue != null)
          {
            vCoverEl.addAttribute("Testo", vValue);
          }
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("ColoreSfondoCop"))
        {
          String vValue = vItem.attributeValue("Ris", "0;0;255");
          vCoverEl.addAttribute("ColoreSfondoCop", vValue);
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("CoverWatermark"))
        {
          String vValue = vItem.attributeValue("Ris");
          // Unlike TestoCov, the watermark is skipped when StringUtility.isEmpty reports the value
          // as empty.
          if (!StringUtility.isEmpty(vValue))
          {
            vCoverEl.addAttribute("CoverWatermark", vValue);
          }
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("CovImgMode"))
        {
          String vValue = vItem.attributeValue("Ris", "CENTER");
          vCoverEl.addAttribute("CovImgMode", vValue);
        }
        // Colore del testo della copertina
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("ColoreTestoCop"))
        {
          String vValue = vItem.attributeValue("Ris", "255;255;255");
          vCoverEl.addAttribute("ColoreTestoCop", vValue);
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("LastCoverWatermark"))
        {
          String vValue = vItem.attributeValue("Ris");
          if (!StringUtility.isEmpty(vValue))
          {
            vCoverEl.addAttribute("LastCoverWatermark", vValue);
          }
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Indice"))
        {
          // Any answer other than "No" keeps the index. A missing Ris counts as "No" and removes
          // it.
          if (vItem.attributeValue("Ris", "No").equalsIgnoreCase("No"))
          {
            vIndexEl.detach();
          }
        }
        // Colore del titolo dell'indice
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("ColoreTitoloInd"))
        {
          vIndexEl.addAttribute("ColoreTitoloInd", vItem.attributeValue("Ris", "0;0;255"));
        }
        // Colore del testo dell'indice
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("ColoreTestoInd"))
        {
          vIndexEl.addAttribute("ColoreTestoInd", vItem.attributeValue("Ris", "0;0;0"));
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Foglio") || vItem.attributeValue("Dom", "").equalsIgnoreCase("Format"))
        {
          vDocEl.addAttribute("Format", vItem.attributeValue("Ris", "A4"));
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Orientamento"))
        {
          vDocEl.addAttribute("Orient", vItem.attributeValue("Ris", "V"));
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("PagXFog"))
        {
          vDocEl.addAttribute("PagXFog", vItem.attributeValue("Ris", "1"));
        }
        // Password del documento
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Password"))
        {
          // The password is copied as-is into the DOC element of the returned tree.
          vDocEl.addAttribute("Password", vItem.attributeValue("Ris", ""));
        }
        // Generazione in un unico file
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("AllInOne"))
        {
          vDocEl.addAttribute("AllInOne", vItem.attributeValue("Ris", "Si"));
        }
        // Genera solo il documento Xml
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("OnlyXml"))
        {
          vDocEl.addAttribute("OnlyXml", vItem.attributeValue("Ris", "Si"));
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Notransform"))
        {
          vDocEl.addAttribute("NoTransform", vItem.attributeValue("Ris", "No"));
        }
        // Legenda da impostare sopra le tabelle
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Legenda"))
        {
          vDocEl.addAttribute("Legenda", vItem.attributeValue("Ris", "Si"));
        }
        // "Allineamento di default"
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("DftAlign"))
        {
          vDocEl.addAttribute("DftAlign", vItem.attributeValue("Ris", "LEFT"));
        }
        // "No colore"
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("NoColor"))
        {
          vDocEl.addAttribute("NoColor", vItem.attributeValue("Ris", "No"));
        }
        // "Apre il documento appena stampato"
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("OpenDoc"))
        {
          vDocEl.addAttribute("OpenDoc", vItem.attributeValue("Ris", "Si"));
        }
        // Opzione per Header e Footer rispettivamente
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("PagH"))
        {
          String vAttrValue = vItem.attributeValue("Ris", "Si");
          // Only "No" (any case) gives N. Any other text, or a missing Ris, gives Y.
          String vValue = "No".equalsIgnoreCase(vAttrValue) ? "N" : "Y";
          vHeadEl.addAttribute("Pag", vValue);
          // HEA receives the title only when a PagH item is present.
          vHeadEl.addAttribute("Title", aTitolo);
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("PagF"))
        {
          String vAttrValue = vItem.attributeValue("Ris", "Si");
          String vValue = "No".equalsIgnoreCase(vAttrValue) ? "N" : "Y";
          vFootEl.addAttribute("Pag", vValue);
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("TMargin"))
        {
          String vAttrValue = vItem.attributeValue("Ris", "20.0");
          vDocEl.addAttribute("TMargin", vAttrValue);
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("BMargin"))
        {
          String vAttrValue = vItem.attributeValue("Ris", "30.0");
          vDocEl.addAttribute("BMargin", vAttrValue);
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("LMargin"))
        {
          String vAttrValue = vItem.attributeValue("Ris", "25.0");
          vDocEl.addAttribute("LMargin", vAttrValue);
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("RMargin"))
        {
          String vAttrValue = vItem.attributeValue("Ris", "35.0");
          vDocEl.addAttribute("RMargin", vAttrValue);
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("PathDir"))
        {
          String vAttrValue = vItem.attributeValue("Ris", "");
          vDocEl.addAttribute("PathDir", vAttrValue);
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("NameFile"))
        {
          String vAttrValue = vItem.attributeValue("Ris", "");
          vDocEl.addAttribute("NameFile", vAttrValue);
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("OvrwGenF"))
        {
          String vAttrValue = vItem.attributeValue("Ris", "");
          vDocEl.addAttribute("OvrwGenF", vAttrValue);
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("AskAgainSetup"))
        {
          String vAttrValue = vItem.attributeValue("Ris", "Si");
          // The Dom key AskAgainSetup is stored under the shorter attribute name AskAgain.
          vDocEl.addAttribute("AskAgain", vAttrValue);
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("NewLayoutType"))
        {
          String vAttrValue = vItem.attributeValue("Ris", "No");
          vDocEl.addAttribute("NewLayoutType", vAttrValue);
        }
        // Parametro 'SplitTable' per il controllo se gestire per il modulo lo spostamento delle
        // colonne alla pagina successiva, durante la generazione del documento
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("SplitTable"))
        {
          String vAttrValue = vItem.attributeValue("Ris", "No");
          // SplitTable is the only setting written to MOD.
          vModuleEl.addAttribute("SplitTable", vAttrValue);
        }
        // Layout del Doc. Factory
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Schema"))
        {
          String vAttrValue = vItem.attributeValue("Ris", "");
          vSpoolEl.addAttribute("Schema", vAttrValue);
        }
        // Attributi Mail
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("To"))
        {
          String vAttrValue = vItem.attributeValue("Ris", "");
          vMailEl.addAttribute("To", vAttrValue);
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("From"))
        {
          String vAttrValue = vItem.attributeValue("Ris", "");
          vMailEl.addAttribute("From", vAttrValue);
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Cc"))
        {
          String vAttrValue = vItem.attributeValue("Ris", "");
          vMailEl.addAttribute("Cc", vAttrValue);
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Bcc"))
        {
          String vAttrValue = vItem.attributeValue("Ris", "");
          vMailEl.addAttribute("Bcc", vAttrValue);
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Notif"))
        {
          String vAttrValue = vItem.attributeValue("Ris", "");
          vMailEl.addAttribute("Notif", vAttrValue);
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Server"))
        {
          String vAttrValue = vItem.attributeValue("Ris", "");
          vMailEl.addAttribute("Server", vAttrValue);
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Obj"))
        {
          String vAttrValue = vItem.attributeValue("Ris", "");
          vMailEl.addAttribute("Obj", vAttrValue);
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Txt"))
        {
          String vAttrValue = vItem.attributeValue("Ris", "");
          vMailEl.addAttribute("Txt", vAttrValue);
        }
        else if (vItem.attributeValue("Dom", "").equalsIgnoreCase("Att"))
        {
          String vAttrValue = vItem.attributeValue("Ris", "");
          vMailEl.addAttribute("Att", vAttrValue);
        }
      }
      // This runs after the loop, so FOO/@Text is always set. It is built from the current
      // date-time, a fixed run of spaces and aDocumentText, whatever PagF says.
      vFootEl.addAttribute("Text", DateTimeUtility.getDataOra(true) + "                                                " + vDocumentText);
    }
    return vRetEl;
  }

}
