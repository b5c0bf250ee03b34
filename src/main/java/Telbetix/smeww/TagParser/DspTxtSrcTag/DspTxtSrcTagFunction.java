/*
 * Renders a search-field widget for a tag function: a text input, a button that opens a lookup
 * list in a popup window, and a cell showing the decoded description of the current code.
 * setParametriRichiesti adds this tag's parameters to the inherited ones, and execute reads them
 * with defaults. execute then builds the three table cells in separate buffers, orders them by a
 * position code, and hands the markup, prefixed with a marker tag, to a TagProcessorEngine. Each
 * value is escaped for where it lands: HTML entities in attributes, JavaScript escapes inside the
 * onClick string, and URL encoding followed by JavaScript escapes for query values.
 */
package Telbetix.smeww.TagParser.DspTxtSrcTag;

import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeww.IncFilter.UserInfo;
import Telbetix.smeww.TagParser.DspObjLstTag.DspObjLstTagFunction;
import Telbetix.smeww.TagParser.FuncExecException;
import Telbetix.smeww.TagParser.GestoreVariabili;
import Telbetix.smeww.TagParser.Parametro;
import Telbetix.smeww.TagParser.TagProcessorEngine;
import Telbetix.smeww.TagParser.VarExecException;
import Telbetix.smeww.config.MultipleCfgFile;
import Telbetix.smeww.utility.WebUpUtility;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

/**
 * Builds on the superclass's parameter list and its helpers such as getValoreParametro,
 * isParametroPassato and inserisciCampiFiltro, extending them rather than replacing them.
 */
public class DspTxtSrcTagFunction extends DspObjLstTagFunction {
  /**
   * Only forwards the request and the function string, so any FuncExecException here comes from
   * the superclass constructor.
   */
  public DspTxtSrcTagFunction(HttpServletRequest aRequest, String aFunStr)
      throws FuncExecException {
    super(aRequest, aFunStr);
  }

  @Override
  public void setParametriRichiesti() {
    // The superclass runs first, so the inherited parameter entries are kept and the entries below
    // are added to them.
    super.setParametriRichiesti();

    iListaParametriRichiesti.put("WTX_CODICE", new Parametro("WTX_CODICE", false));
    iListaParametriRichiesti.put("WTX_POSELEM", new Parametro("WTX_POSELEM", false));
    iListaParametriRichiesti.put("WTX_BTNIMAGE", new Parametro("WTX_BTNIMAGE", false));
    iListaParametriRichiesti.put("WTX_DISABLEINPUT", new Parametro("WTX_DISABLEINPUT", false));

    iListaParametriRichiesti.put("WTX_PAGINALISTA", new Parametro("WTX_PAGINALISTA", false));
    // WTX_FORMNAME and WTX_FIELDNAME are the only entries here created with true, and execute uses
    // both without supplying a default.
    iListaParametriRichiesti.put("WTX_FORMNAME", new Parametro("WTX_FORMNAME", true));
    iListaParametriRichiesti.put("WTX_FIELDNAME", new Parametro("WTX_FIELDNAME", true));

    // WTX_FIELDNAME1 to WTX_FIELDNAME9 are copied into the popup URL in execute, each one only
    // when it was passed.
    iListaParametriRichiesti.put("WTX_FIELDNAME1", new Parametro("WTX_FIELDNAME1", false));
    iListaParametriRichiesti.put("WTX_FIELDNAME2", new Parametro("WTX_FIELDNAME2", false));
    iListaParametriRichiesti.put("WTX_FIELDNAME3", new Parametro("WTX_FIELDNAME3", false));
    iListaParametriRichiesti.put("WTX_FIELDNAME4", new Parametro("WTX_FIELDNAME4", false));
    iListaParametriRichiesti.put("WTX_FIELDNAME5", new Parametro("WTX_FIELDNAME5", false));
    iListaParametriRichiesti.put("WTX_FIELDNAME6", new Parametro("WTX_FIELDNAME6", false));
    iListaParametriRichiesti.put("WTX_FIELDNAME7", new Parametro("WTX_FIELDNAME7", false));
    iListaParametriRichiesti.put("WTX_FIELDNAME8", new Parametro("WTX_FIELDNAME8", false));
    iListaParametriRichiesti.put("WTX_FIELDNAME9", new Parametro("WTX_FIELDNAME9", false));
    iListaParametriRichiesti.put("WTX_CLASS_DECODIFICA", new Parametro("WTX_CLASS_DECODIFICA",
        false));
    iListaParametriRichiesti.put("WTX_HTMLENCODE", new Parametro("WTX_HTMLENCODE", false));

    // The inherited filter fields are added last, after all of this tag's own entries.
    inserisciCampiFiltro();
  }

  @Override
  protected String execute() throws FuncExecException {

    // WTX_TIPO and WTX_PARAMETRO are read without an isParametroPassato check, and they feed both
    // the decoding of the current code and the popup URL.
    String vTipo = getValoreParametro("WTX_TIPO");
    String vParametro = getValoreParametro("WTX_PARAMETRO");
    String vHtmlEncode = getValoreParametro("WTX_HTMLENCODE");
    // With no WTX_CODICE the input starts empty, and decodeObject is asked to decode an empty
    // code.
    String vValue = "";

    if (isParametroPassato("WTX_CODICE")) {
      vValue = getValoreParametro("WTX_CODICE");
    }
    String vPosElementi = "IDB";
    if (isParametroPassato("WTX_POSELEM")) {
      vPosElementi = getValoreParametro("WTX_POSELEM");
    }
    String vFormatoCella = "listaricerca01.txt";
    if (isParametroPassato("WTX_CELLFMT")) {
      vFormatoCella = getValoreParametro("WTX_CELLFMT");
    }
    // WTX_ELROW and WTX_NROGG are only checked to be integers and are then passed on as text, so a
    // value Integer.parseInt rejects, such as "abc" or " 5", falls back to "1" or "12".
    String vNumElRow = "1";
    if (isParametroPassato("WTX_ELROW")) {
      vNumElRow = getValoreParametro("WTX_ELROW");
      try {
        // The parsed number is discarded, because the call exists only to trigger the fallback in
        // the catch.
        Integer.parseInt(vNumElRow);
      } catch (Exception exc) {
        vNumElRow = "1";
      }
    }
    String vNumOgg = "12";
    if (isParametroPassato("WTX_NROGG")) {
      vNumOgg = getValoreParametro("WTX_NROGG");
      try {
        Integer.parseInt(vNumOgg);
      } catch (Exception exc) {
        vNumOgg = "12";
      }
    }
    String vPagYN = "Y";
    if (isParametroPassato("WTX_PAGYN")) {
      vPagYN = getValoreParametro("WTX_PAGYN");
    }
    String vPosPag = "B";
    if (isParametroPassato("WTX_POSPAG")) {
      vPosPag = getValoreParametro("WTX_POSPAG");
    }
    String vMetodo = "CCA";
    if (isParametroPassato("WTX_METODO")) {
      vMetodo = getValoreParametro("WTX_METODO");
    }

    String vDacodice = "";
    if (isParametroPassato("WTX_DACODICE")) {
      vDacodice = getValoreParametro("WTX_DACODICE");
    }

    String vAcodice = "";
    if (isParametroPassato("WTX_ACODICE")) {
      vAcodice = getValoreParametro("WTX_ACODICE");
    }

    String vPaginaLista = "listaricerca01.inc";
    if (isParametroPassato("WTX_PAGINALISTA")) {
      vPaginaLista = getValoreParametro("WTX_PAGINALISTA");
    }
    String vDisableInputField = "";
    if (isParametroPassato("WTX_DISABLEINPUT")) {
      String vDisableInput = getValoreParametro("WTX_DISABLEINPUT");
      // Any of SI, S, YES or Y, in any letter case, adds the bare disabled attribute to the input;
      // every other value leaves the input enabled.
      if (StringUtility.equalsIgnoreCase("SI", vDisableInput)
          || StringUtility.equalsIgnoreCase("S", vDisableInput)
          || StringUtility.equalsIgnoreCase("YES", vDisableInput)
          || StringUtility.equalsIgnoreCase("Y", vDisableInput))
        vDisableInputField = "disabled";
    }
    String vBtnImage = getValoreParametro("WTX_BTNIMAGE");
    // A missing or empty image name falls back to ricerca_filtro.jpg, and either name is then
    // prefixed with the control path configured for this web code.
    if (vBtnImage == null || StringUtility.isEmptyString(vBtnImage)) {
      vBtnImage = "ricerca_filtro.jpg";
    }
    vBtnImage = MultipleCfgFile.getControlloPath(getCodiceWeb()) + vBtnImage;
    String vNomeForm = getValoreParametro("WTX_FORMNAME");
    String vFieldName = getValoreParametro("WTX_FIELDNAME");
    try {
      GestoreVariabili.leggiVariabile(getSessione(), vFieldName.toUpperCase());
    } catch (VarExecException e) {
      // se non esiste la variabile non faccio nulla
    }
    String vClassDecodifica = getValoreParametro("WTX_CLASS_DECODIFICA");
    // A missing or empty class name falls back to CLASS_DECODIFICA for the decode cell.
    if (vClassDecodifica == null || StringUtility.isEmptyString(vClassDecodifica)) {
      vClassDecodifica = "CLASS_DECODIFICA";
    }

    TagProcessorEngine vEngine = new TagProcessorEngine(getRequest());
    // The output opens with a WTX_SETMRK tag written with the configured tag delimiters, so the
    // engine that processes the result at the end receives it as a tag with code DSPTXTSRC.
    StringBuffer vResult = new StringBuffer(MultipleCfgFile.getIniTagString());
    vResult.append("WTX_SETMRK WTX_CODE=\"DSPTXTSRC\"");
    vResult.append(MultipleCfgFile.getEndTagString());

    // A null result means there is nothing to show and becomes empty text. Found text is passed
    // through WebUpUtility.encodeHTML with the WTX_HTMLENCODE value, not through escapeHtml.
    String vDecodeObject = TelbetixUtility.decodeObject(getCodiceCollegamento(), vTipo, vParametro,
        vValue);
    if (vDecodeObject == null) {
      vDecodeObject = "";
    } else {
      vDecodeObject = WebUpUtility.encodeHTML(vDecodeObject, vHtmlEncode);
    }

    // This id links the decode cell to the popup, serving as the cell's id and name and as the
    // WTX_IDDECODIFICA query value; for example, field CLIENTE gives WTX_IDDEC_CLIENTE.
    String vIdDecodifica = "WTX_IDDEC_" + vFieldName;
    // The user's language, taken from the session's UserInfo, selects the folder the popup page is
    // served from.
    String vLangCode = ((UserInfo) getSessione().getAttribute(UserInfo.SESSION_KEY)).getLingua();

    vResult.append("<table width=\"100%\">\n\t<tr>\n");

    // Each cell is built in its own buffer so the cells can be appended in whatever order the
    // position code asks for.
    StringBuffer vHTMLInput = new StringBuffer();
    vHTMLInput.append("\t\t<td width=\"20%\"><input type=\"text\" size =\"15\" name=\"");
    vHTMLInput.append(escapeHtml(vFieldName));
    vHTMLInput.append("\" id=\"");
    vHTMLInput.append(escapeHtml(vFieldName));
    vHTMLInput.append("\"");
    vHTMLInput.append(" value=\"");
    vHTMLInput.append(escapeHtml(vValue));
    vHTMLInput.append("\" ");
    // Either empty or the word disabled, and the spaces around it keep it apart from the
    // neighbouring attributes.
    vHTMLInput.append(vDisableInputField);
    vHTMLInput.append(" ></td>\n");

    StringBuffer vHTMLButton = new StringBuffer();
    vHTMLButton.append("\t\t<td width=\"1%\"><a href=\"#\" ");
    vHTMLButton.append("onClick=\"javascript:window.open('");
    // The popup address is the language folder, then the list-pages path, then LST- and the list
    // page; with the defaults the last part reads LST-listaricerca01.inc.
    vHTMLButton.append(MultipleCfgFile.getLangFolder(getCodiceWeb(), vLangCode));
    vHTMLButton.append(MultipleCfgFile.getPagineListaPath(getCodiceWeb()));
    vHTMLButton.append("LST-");
    // Values in the popup URL sit inside a single-quoted JavaScript string within an onClick
    // attribute, so they are JavaScript-escaped instead; query values are URL-encoded first.
    vHTMLButton.append(escapeJs(vPaginaLista));
    vHTMLButton.append("?WTX_TIPO=");
    vHTMLButton.append(escapeUrl(vTipo));
    vHTMLButton.append("&WTX_PARAMETRO=");
    vHTMLButton.append(escapeUrl(vParametro));
    vHTMLButton.append("&WTX_CODICE=");
    vHTMLButton.append(escapeUrl(vValue));
    vHTMLButton.append("&WTX_CELLFMT=");
    vHTMLButton.append(escapeUrl(vFormatoCella));
    vHTMLButton.append("&WTX_ELROW=");
    vHTMLButton.append(escapeUrl(vNumElRow));
    vHTMLButton.append("&WTX_NROGG=");
    vHTMLButton.append(escapeUrl(vNumOgg));
    vHTMLButton.append("&WTX_PAGYN=");
    vHTMLButton.append(escapeUrl(vPagYN));
    vHTMLButton.append("&WTX_POSPAG=");
    vHTMLButton.append(escapeUrl(vPosPag));
    vHTMLButton.append("&WTX_METODO=");
    vHTMLButton.append(escapeUrl(vMetodo));
    vHTMLButton.append("&WTX_DACODICE=");
    vHTMLButton.append(escapeUrl(vDacodice));
    vHTMLButton.append("&WTX_ACODICE=");
    vHTMLButton.append(escapeUrl(vAcodice));
    vHTMLButton.append("&WTX_FORMNAME=");
    vHTMLButton.append(escapeUrl(vNomeForm));
    vHTMLButton.append("&WTX_FIELDNAME=");
    vHTMLButton.append(escapeUrl(vFieldName));
    vHTMLButton.append("&WTX_IDDECODIFICA=");
    vHTMLButton.append(escapeUrl(vIdDecodifica));

    // Extra field names are forwarded only when they were passed, so the popup receives just the
    // ones set on the tag.
    if (isParametroPassato("WTX_FIELDNAME1")) {
      vHTMLButton.append("&WTX_FIELDNAME1=");
      vHTMLButton.append(escapeUrl(getValoreParametro("WTX_FIELDNAME1")));
    }
    if (isParametroPassato("WTX_FIELDNAME2")) {
      vHTMLButton.append("&WTX_FIELDNAME2=");
      vHTMLButton.append(escapeUrl(getValoreParametro("WTX_FIELDNAME2")));
    }
    if (isParametroPassato("WTX_FIELDNAME3")) {
      vHTMLButton.append("&WTX_FIELDNAME3=");
      vHTMLButton.append(escapeUrl(getValoreParametro("WTX_FIELDNAME3")));
    }
    if (isParametroPassato("WTX_FIELDNAME4")) {
      vHTMLButton.append("&WTX_FIELDNAME4=");
      vHTMLButton.append(escapeUrl(getValoreParametro("WTX_FIELDNAME4")));
    }
    if (isParametroPassato("WTX_FIELDNAME5")) {
      vHTMLButton.append("&WTX_FIELDNAME5=");
      vHTMLButton.append(escapeUrl(getValoreParametro("WTX_FIELDNAME5")));
    }
    if (isParametroPassato("WTX_FIELDNAME6")) {
      vHTMLButton.append("&WTX_FIELDNAME6=");
      vHTMLButton.append(escapeUrl(getValoreParametro("WTX_FIELDNAME6")));
    }
    if (isParametroPassato("WTX_FIELDNAME7")) {
      vHTMLButton.append("&WTX_FIELDNAME7=");
      vHTMLButton.append(escapeUrl(getValoreParametro("WTX_FIELDNAME7")));
    }
    if (isParametroPassato("WTX_FIELDNAME8")) {
      vHTMLButton.append("&WTX_FIELDNAME8=");
      vHTMLButton.append(escapeUrl(getValoreParametro("WTX_FIELDNAME8")));
    }
    if (isParametroPassato("WTX_FIELDNAME9")) {
      vHTMLButton.append("&WTX_FIELDNAME9=");
      vHTMLButton.append(escapeUrl(getValoreParametro("WTX_FIELDNAME9")));
    }

    // WTX_FILTRO1 to WTX_FILTRO5 are sent only together with WTX_CODFILTRO, so without a filter
    // code they are ignored even when passed.
    if (isParametroPassato("WTX_CODFILTRO")) {
      vHTMLButton.append("&WTX_CODFILTRO=");
      vHTMLButton.append(escapeUrl(getValoreParametro("WTX_CODFILTRO")));
      if (isParametroPassato("WTX_FILTRO1")) {
        vHTMLButton.append("&WTX_FILTRO1=");
        vHTMLButton.append(escapeUrl(getValoreParametro("WTX_FILTRO1")));
      }
      if (isParametroPassato("WTX_FILTRO2")) {
        vHTMLButton.append("&WTX_FILTRO2=");
        vHTMLButton.append(escapeUrl(getValoreParametro("WTX_FILTRO2")));
      }
      if (isParametroPassato("WTX_FILTRO3")) {
        vHTMLButton.append("&WTX_FILTRO3=");
        vHTMLButton.append(escapeUrl(getValoreParametro("WTX_FILTRO3")));
      }
      if (isParametroPassato("WTX_FILTRO4")) {
        vHTMLButton.append("&WTX_FILTRO4=");
        vHTMLButton.append(escapeUrl(getValoreParametro("WTX_FILTRO4")));
      }
      if (isParametroPassato("WTX_FILTRO5")) {
        vHTMLButton.append("&WTX_FILTRO5=");
        vHTMLButton.append(escapeUrl(getValoreParametro("WTX_FILTRO5")));
      }
    }

    // The window name is PAG_ID_ plus the field name. Because window.open reuses a window that
    // already has that name, a second click for the same field loads into the open popup, while
    // each field gets its own window.
    vHTMLButton.append("','PAG_ID_");
    vHTMLButton.append(escapeJs(vFieldName));
    vHTMLButton.append("','width=640,height=600')\">");
    vHTMLButton.append("<img src=\"");
    vHTMLButton.append(escapeHtml(vBtnImage));
    vHTMLButton.append("\" border=\"0\"></a></td>\n");

    StringBuffer vHTMLDecodifica = new StringBuffer();
    vHTMLDecodifica.append("\t\t<td width=\"20%\" id=\"");
    vHTMLDecodifica.append(escapeHtml(vIdDecodifica));
    vHTMLDecodifica.append("\" name=\"");
    vHTMLDecodifica.append(escapeHtml(vIdDecodifica));
    vHTMLDecodifica.append("\" class=\"");
    vHTMLDecodifica.append(escapeHtml(vClassDecodifica));
    vHTMLDecodifica.append("\">");
    // The cell always gets some content: the decoded text, or &nbsp; when it is empty.
    if (StringUtility.isNotEmpty(vDecodeObject)) {
      vHTMLDecodifica.append(vDecodeObject);
    } else {
      vHTMLDecodifica.append("&nbsp;");
    }
    vHTMLDecodifica.append("</td>\n");

    // BID, BDI, DBI, DIB and IBD each select their order. The default IDB, and any unknown or
    // misspelled code, falls through to input, decoded text, button.
    if (StringUtility.equals(vPosElementi, "BID")) {
      vResult.append(vHTMLButton);
      vResult.append(vHTMLInput);
      vResult.append(vHTMLDecodifica);
    } else if (StringUtility.equals(vPosElementi, "BDI")) {
      vResult.append(vHTMLButton);
      vResult.append(vHTMLDecodifica);
      vResult.append(vHTMLInput);
    } else if (StringUtility.equals(vPosElementi, "DBI")) {
      vResult.append(vHTMLDecodifica);
      vResult.append(vHTMLButton);
      vResult.append(vHTMLInput);
    } else if (StringUtility.equals(vPosElementi, "DIB")) {
      vResult.append(vHTMLDecodifica);
      vResult.append(vHTMLInput);
      vResult.append(vHTMLButton);
    } else if (StringUtility.equals(vPosElementi, "IBD")) {
      vResult.append(vHTMLInput);
      vResult.append(vHTMLButton);
      vResult.append(vHTMLDecodifica);
    } else {
      vResult.append(vHTMLInput);
      vResult.append(vHTMLDecodifica);
      vResult.append(vHTMLButton);
    }
    vResult.append("\n\t</tr>\n</table>");

    // The whole markup, marker tag included, is run through the engine, and the engine's output is
    // what the tag returns.
    return vEngine.processFile(vResult.toString());
  }

  @Override
  public void setCodiceFunzione() {
    // The code this tag function is known by; the marker written in execute uses DSPTXTSRC,
    // without the WTX_ prefix.
    iCodiceFunzione = "WTX_DSPTXTSRC";
  }

  /**
   * Returns null for null. Otherwise it replaces the five HTML-special characters with entities,
   * for example "a<b" becomes "a&lt;b".
   */
  private static String escapeHtml(String aValue) {
    if (aValue == null) {
      return null;
    }
    StringBuilder vSb = new StringBuilder(aValue.length());
    for (int i = 0; i < aValue.length(); i++) {
      char c = aValue.charAt(i);
      // The ampersand is replaced like the other characters, so an entity already present in the
      // value is escaped again; for example, &amp; becomes &amp;amp;.
      switch (c) {
        case '&': vSb.append("&amp;"); break;
        case '<': vSb.append("&lt;"); break;
        case '>': vSb.append("&gt;"); break;
        case '"': vSb.append("&quot;"); break;
        case '\'': vSb.append("&#39;"); break;
        default: vSb.append(c);
      }
    }
    return vSb.toString();
  }

  /**
   * Returns null for null. Otherwise it escapes text for a single-quoted JavaScript string inside
   * an HTML attribute. Backslash is doubled; quotes, <, > and & become \x escapes, which contain
   * no HTML-special characters; CR and LF become \r and \n. For example, it's becomes it\x27s.
   */
  private static String escapeJs(String aValue) {
    if (aValue == null) {
      return null;
    }
    StringBuilder vSb = new StringBuilder(aValue.length());
    for (int i = 0; i < aValue.length(); i++) {
      char c = aValue.charAt(i);
      switch (c) {
        // Doubling the backslash stops a value that ends in \ from escaping the closing quote of
        // the string.
        case '\\': vSb.append("\\\\"); break;
        case '\'': vSb.append("\\x27"); break;
        case '"': vSb.append("\\x22"); break;
        case '<': vSb.append("\\x3c"); break;
        case '>': vSb.append("\\x3e"); break;
        case '&': vSb.append("\\x26"); break;
        case '\n': vSb.append("\\n"); break;
        case '\r': vSb.append("\\r"); break;
        default: vSb.append(c);
      }
    }
    return vSb.toString();
  }

  /**
   * Returns null for null. Otherwise the value is URL-encoded as a query value and then
   * JavaScript-escaped.
   */
  private static String escapeUrl(String aValue) {
    if (aValue == null) {
      return null;
    }
    // URLEncoder uses form encoding, so "a b&c" becomes "a+b%26c". Its output holds only letters,
    // digits and the characters . - * _ + %.
    return escapeJs(URLEncoder.encode(aValue, StandardCharsets.UTF_8));
  }
}
