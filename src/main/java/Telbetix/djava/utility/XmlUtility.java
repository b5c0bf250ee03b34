package Telbetix.djava.utility;

import Telbetix.djava.cfweb.SectionProperties;
import Telbetix.djava.cfweb.Tag;
import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.DateTimeUtility;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.NumberUtils;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiparg30.UIG30Utility;
import Telbetix.smeui.uiparg30.UILoocUpRuntime;
import Telbetix.smeui.uiparg30.guiPanel.UIQuestionObject;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import Telbetix.smeww.img.GestoreObjIcon;
import Telbetix.smeww.img.GestoreObjImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.InvalidXPathException;
import org.dom4j.io.XMLWriter;

public class XmlUtility {

	private static final String XML_DENY_PATTERN = "[^\u0009\r\n\u0020-\uD7FF\uE000-\uFFFD\uD800\uDC00-\uDBFF\uDFFF]";
	public final static String CODE_SEP = "_:_";
	public final static String ATR_NON_CTRL = "NonCtrl";
	public final static int CODE_SEP_LEN = 3;
	public final static String BUTTON_NAME_SAVE = "Salva";
	public final static String BUTTON_NAME_SAVE_AS = "Salva con nome";
	public final static String BUTTON_NAME_DELETE = "Cancella";
	public final static int XPATH_TYPE_FROM_ROOT = 1;
	public final static int XPATH_TYPE_ALL_DOC = 2;
	public final static int XPATH_TYPE_FROM_ELM = 3;

	public static String XML_POPUP_MATRICE = null;

	// -----	Percorso per cercare la form.
	public final static boolean READ_FROM_FILE = false;
	public final static String PATH_XML_FORM = "c:/Websites/webup/pagineQuestionario/xml/grufasme.xml";
	public final static String PATH_XML_RESP = "c:/Websites/webup/pagineQuestionario/xml/grufasme_resp.xml";
	public final static String LOG_ALL = "ALL";
	public final static String LOG_COM = "COM";
	public final static String LOG_NONE = "NONE";

	public final static String ATR_ENVIRON_STR = "Environ";
	public final static String VAL_ATR_ENVIRON_DEFAULT = "DEFAULT";
	public final static String ATR_SAVE_ENABLED = "SaveEnabled";
	public final static String ATR_SAVE_AS_ENABLED = "SaveAsEnabled";
	public final static String ATR_DELETE_ENABLED = "DeleteEnabled";
	public final static String ATR_FORM_PAGE = "FormPage";
	public final static String ATR_LANGUAGE = "Language";
	public final static String ATR_LANG_FOLDER = "LangFolder";
	public final static String ATR_WEBUP_LANG_FOLDER = "WebupLangFolder";
	public final static String ATR_WEBUP_UNLOAD_CHECKED = "UnloadChecked";
	public final static int FORM_UNDEFINED = 0;

	public final static int ADD_NEW_CFG_RESP = -1;
	public final static String QST_CFG_KEY1 = "CFG_K1";
	public final static String QST_CFG_KEY2 = "CFG_K2";
	public final static String QST_CFG_KEY3 = "CFG_K3";
	public final static String QST_DESC = "*DE";
	public final static String QST_FORM = "*QU";
	public final static String QST_CREATION_DATE = "*DC";
	public final static String QST_CREATION_TIME = "*IC";
	public final static String QST_MODIFY_DATE = "*DM";
	public final static String QST_MODIFY_TIME = "*IM";
	public final static String QST_USER_CONNECTED = "_USER";
	public final static String QST_USER = "*UM";
	public final static String QST_CREATION_USER = "*UC";
	public final static String QST_TODAY = "OGGI";
	public final static String QST_DEFAULT = "*DF";
	public final static String QST_MISSING_MANDATORY = "*MM";
	public final static String QST_SKIP_POST_RULE = "*SPR";
	public final static String QST_SKIP_FORM_POST_RULE = "*SFPR";
	public final static String QST_PIGRECO = "*PI";
	public final static String QST_EULERNR = "*E";

	public final static String SEC_RIEPILOGO = "ZZZZZZ";
	public final static String SEC_AUX = "ZZZAUX";
	public final static String SEC_AUX_NO_AS = "ZZZZUX";
	public final static String XPATH_SEC_LIST_FIRST_LEVEL = "/*/Oggetto/Oggetto[@Codice!='" + SEC_AUX + "']";
	public final static String XPATH_ALL_SEC_FIRST_LEVEL = "/*/Oggetto/Oggetto";
	public final static String XPATH_RIEP_SEC = "/*/Oggetto/Oggetto[@Codice='" + SEC_RIEPILOGO + "']";
	public final static String XPATH_LEAF_SEC = "//Oggetto[@NodeType='100']";
	public final static String XPATH_ALL_QUESTION_VALUES = "Oggetto[@Parametro='CFD_VAL']/Oggetto";
	public final static String XPATH_RESP_DESC = "/*/Oggetto/Oggetto[@Codice='" + SEC_AUX + "']/Oggetto[@Codice='" + QST_DESC + "']/Risposte/Risposta";
	public final static String XPATH_NR_QST = "//Oggetto[starts-with(Proprieta/@TACFDC,'NR') or starts-with(Proprieta/@TACFDC,'NP')]"
			+ "|//Oggetto[@Parametro='CFD_CFG']/Oggetto["
			+ "starts-with(Proprieta/@TACFDC,'NR') or starts-with(Proprieta/@TACFDC,'NP')]";
	public final static String XPATH_ALL_QST = "//Oggetto[Proprieta/@TACFDC]";
	public final static String XPATH_SEC_QST = "Oggetto[Proprieta/@TACFDC]"
			+ "|Oggetto/Oggetto[Proprieta/@TACFDC]";
	public final static String XPATH_STRUCT_CFG_QST = "//Oggetto[@Parametro='CFD_CFG']";
	public final static String XPATH_NOTE_QST = "//Oggetto[Nota]"
			+ "|//Oggetto[@Parametro='CFD_CFG']/Oggetto[Nota]";
	public final static String XPATH_J1COL_QST = "//Oggetto[Proprieta/@TACFDC='J1COL']"
			+ "|//Oggetto[@Parametro='CFD_CFG']/Oggetto[Proprieta/@TACFDC='J1COL']";

	public final static String CURR_SEC_CODE = "_WTX_CURR_SEC_CODE_";
	public final static boolean TRIM_RESPONSE = true;
	public final static boolean WITH_OBJRESP_DEC = true;
	public final static boolean COMPACT = false;

	public final static boolean NO_FLG_ATTR = false;
	public final static boolean NUMBER_AS_FIXED_LENGTH = true;
	private static boolean iAddNullElem = true;
	private static boolean iIsLogComEnabled = false;
	private static boolean iIsLogRuntimeEnabled = false;

	public static final LogManager.LOGGER iLogCode = UILoocUpRuntime.LOG_CODE;

	public static String XSL_DEFAULT;
	public static String XSL_EMU;


	/**
	 * Converte la stringa sostituendo i caratteri speciali XML con le relative entita'.
	 * @param aString come stringa
	 * @return una nuova stringa con codifica carattere modificato
	 */
	public static String convChar(String aString) {
		if (aString != null && !StringUtility.isEmptyString(aString)) {
			StringBuffer vOut = new StringBuffer(aString);
			return XmlUtility.convChar(vOut);
		} else {
			return new String("");
		}
	}

	/**
	 * Converte il buffer sostituendo i caratteri speciali XML (&amp; &lt; &gt; ' ")
	 * con le relative entita'.
	 * @param aString come StringBuffer
	 * @return una nuova stringa con codifica carattere modificato
	 */
	public static String convChar(StringBuffer aString) {
		StringBuffer vOut = new StringBuffer();
		if (aString != null && aString.length() != 0) {
			for (int i = 0; i < aString.length(); i++) {
				// carattere corrente
				char vCurChar = aString.charAt(i);
				if (vCurChar == '&') {
					vOut.append("&amp;");
				} else if (vCurChar == '<') {
					vOut.append("&lt;");
				} else if (vCurChar == '>') {
					vOut.append("&gt;");
				} else if (vCurChar == '\'') {
					vOut.append("&apos;");
				} else if (vCurChar == '"') {
					vOut.append("&quot;");
				} else {
					vOut.append(vCurChar);
				}
			}
			return new String(vOut);
		} else {
			return new String("");
		}
	}

	// popup matrice
	static {
		XML_POPUP_MATRICE = "<UIPopup>" +
				"<Oggetto Tipo=\"J1\" Parametro=\"KEY\" Codice=\"*F5\" Testo=\"Disabilita F05\" Exec=\"*NONE\"/>" +
				"</UIPopup>";
	}

	// Fogli XSL per l'estrazione delle risposte dalla form
	static {
		StringBuffer b = new StringBuffer();
		b.append("<?xml version=\"1.0\" encoding=\"" + MainApplication.ENCODING + "\"?>");
		b.append("<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">");
		b.append("<xsl:output method=\"xml\" version=\"1.0\" encoding=\"" + MainApplication.ENCODING
				+ "\" indent=\"no\" cdata-section-elements=\"Nota\"/>");
		b.append("<xsl:template match=\"/\">");
		b.append("<xsl:element name=\"Base\">");
		b.append("<xsl:attribute name=\"Testo\"></xsl:attribute>");
		b.append("<xsl:element name=\"Service\"/>");
		b.append("<xsl:element name=\"Livello\"/>");
		b.append("<xsl:copy-of select=\"Base/OpzioneOggetti\"/>");
		b.append("<xsl:element name=\"Header\"/>");
		b.append("<xsl:element name=\"Risposte\">");
		b.append("<xsl:choose>");
		b.append("<xsl:when test=\"/*/WebOption/@ExcludeMult='1'\">");
		b.append("<xsl:apply-templates select=\"Base/Oggetto/Oggetto[not(starts-with(@Codice,'MULT'))]/Oggetto[@Parametro='CFD_CFG' and starts-with(Oggetto/Proprieta/@TACFDL,'S')]\" mode=\"CFD_CFG_S\"/>");
		b.append("<xsl:apply-templates select=\"Base/Oggetto/Oggetto[not(starts-with(@Codice,'MULT'))]/Oggetto[@Parametro='CFD_CFG' and not( starts-with(Oggetto/Proprieta/@TACFDL,'S'))]\" mode=\"CFD_CFG\"/>");
		b.append("<xsl:apply-templates select=\"Base/Oggetto/Oggetto[not(starts-with(@Codice,'MULT'))]/Oggetto[@Parametro!='CFD_CFG' and Risposte and Risposte/Risposta/@Ris!='']\" mode=\"SINGOLA\"/>");
		b.append("</xsl:when>");
		b.append("<xsl:otherwise>");
		b.append("<xsl:apply-templates select=\"Base/Oggetto/Oggetto[starts-with(@Codice,'MULT')]/Oggetto[@Parametro='CFD_CFG' and starts-with(Oggetto/Proprieta/@TACFDL,'S')]\" mode=\"CFD_CFG_S\"/>");
		b.append("<xsl:apply-templates select=\"Base/Oggetto/Oggetto[starts-with(@Codice,'MULT')]/Oggetto[@Parametro='CFD_CFG' and not( starts-with(Oggetto/Proprieta/@TACFDL,'S'))]\" mode=\"CFD_CFG\"/>");
		b.append("<xsl:apply-templates select=\"Base/Oggetto/Oggetto[starts-with(@Codice,'MULT')]/Oggetto[@Parametro!='CFD_CFG' and Risposte and Risposte/Risposta/@Ris!='']\" mode=\"SINGOLA\"/>");
		b.append("<xsl:apply-templates select=\"Base/Oggetto/Oggetto/Oggetto[@Codice='UTENTE' or @Codice='OGGI' or starts-with(@Codice,'*')]\" mode=\"SINGOLA\"/>");
		b.append("</xsl:otherwise>");
		b.append("</xsl:choose>");
		b.append("</xsl:element>");
		b.append("</xsl:element>");
		b.append("</xsl:template>");
		b.append("<xsl:template match=\"Oggetto\" mode=\"CFD_CFG\">");
		b.append("<xsl:variable name=\"domanda\" select=\"Oggetto[1]/@Codice\"/>");
		b.append("<xsl:variable name=\"testo\" select=\"Oggetto[1]/@Testo\"/>");
		b.append("<xsl:variable name=\"oggetto\" select=\"Oggetto[1]/Proprieta/@TACFDC\"/>");
		b.append("<xsl:variable name=\"TACFDL\" select=\"Oggetto[1]/Proprieta/@TACFDL\"/>");
		b.append("<xsl:variable name=\"nota\" select=\"Oggetto[1]/Nota\"/>");
		b.append("<xsl:for-each select=\"Oggetto[position()=1]/Risposte/Risposta\">");
		b.append("<xsl:element name=\"Risposta\">");
		b.append("<xsl:attribute name=\"Dom\"><xsl:value-of select=\"$domanda\"/></xsl:attribute>");
		b.append("<xsl:attribute name=\"Sig\"><xsl:value-of select=\"$testo\"/></xsl:attribute>");
		b.append("<xsl:attribute name=\"Ris\">");
		b.append("<xsl:choose>");
		b.append("<xsl:when test=\"starts-with($oggetto,'NR') or starts-with($oggetto,'NP')\">");
		b.append("<xsl:value-of select=\"@As400Ris\"/>");
		b.append("</xsl:when>");
		b.append("<xsl:otherwise>");
		b.append("<xsl:value-of select=\"@Ris\"/>");
		b.append("</xsl:otherwise>");
		b.append("</xsl:choose>");
		b.append("</xsl:attribute>");
		b.append("<xsl:attribute name=\"Dec\"><xsl:value-of select=\"@Dec\"/></xsl:attribute>");
		b.append("<xsl:attribute name=\"Flg\"><xsl:choose><xsl:when test=\"@Flg='1'\">1</xsl:when><xsl:otherwise> </xsl:otherwise></xsl:choose></xsl:attribute>");
		b.append("<xsl:attribute name=\"Ogg\"><xsl:value-of select=\"$oggetto\"/></xsl:attribute>");
		b.append("<xsl:variable name=\"pos\"><xsl:value-of select=\"position()\"/></xsl:variable>");
		b.append("<xsl:attribute name=\"Cfg\">");
		b.append("<xsl:for-each select=\"../../../Oggetto[position()>1]\">");
		b.append("<xsl:choose>");
		b.append("<xsl:when test=\"Proprieta/@TACFDC='V2SI/NO'\">");
		b.append("<xsl:choose>");
		b.append("<xsl:when test=\"Risposte/Risposta[position()=$pos]/@Ris='1'\">1</xsl:when>");
		b.append("<xsl:otherwise>0</xsl:otherwise>");
		b.append("</xsl:choose>");
		b.append("</xsl:when>");
		b.append("<xsl:when test=\"starts-with(Proprieta/@TACFDC,'NR') or starts-with(Proprieta/@TACFDC,'NP')\">");
		b.append("<xsl:value-of select=\"Risposte/Risposta[position()=$pos]/@As400Ris\"/>");
		b.append("</xsl:when>");
		b.append("<xsl:when test=\"starts-with(Proprieta/@TACFDC,'D8')\">");
		b.append("<xsl:variable name=\"rispD8\" select=\"Risposte/Risposta[position()=$pos]/@Ris\"/>");
		b.append("<xsl:choose>");
		b.append("<xsl:when test=\"$rispD8=''\">00000000</xsl:when>");
		b.append("<xsl:otherwise>");
		b.append("<xsl:value-of select=\"concat(substring('00000000',string-length($rispD8)+1),$rispD8)\"/>");
		b.append("</xsl:otherwise>");
		b.append("</xsl:choose>");
		b.append("</xsl:when>");
		b.append("<xsl:otherwise>");
		b.append("<xsl:variable name=\"rispAltro\" select=\"Risposte/Risposta[position()=$pos]/@Ris\"/>");
		b.append("<xsl:variable name=\"spazi\" select=\"substring('                                         ',1,Proprieta/@TACFDN)\"/>");
		b.append("<xsl:choose>");
		b.append("<xsl:when test=\"$rispAltro=''\">");
		b.append("<xsl:value-of select=\"$spazi\"/>");
		b.append("</xsl:when>");
		b.append("<xsl:otherwise>");
		b.append("<xsl:value-of select=\"concat($rispAltro,substring($spazi,string-length($rispAltro)+1))\"/>");
		b.append("</xsl:otherwise>");
		b.append("</xsl:choose>");
		b.append("</xsl:otherwise>");
		b.append("</xsl:choose>");
		b.append("</xsl:for-each>");
		b.append("</xsl:attribute>");
		b.append("<xsl:choose>");
		b.append("<xsl:when test=\"/*/WebOption/@NotesAsAtribute = '1'\">");
		b.append("<xsl:attribute name=\"Note\">");
		b.append("<xsl:value-of select=\"$nota\"/>");
		b.append("</xsl:attribute>");
		b.append("</xsl:when>");
		b.append("<xsl:otherwise>");
		b.append("<xsl:if test=\"$nota\">");
		b.append("<xsl:copy-of select=\"$nota\"></xsl:copy-of>");
		b.append("</xsl:if>");
		b.append("</xsl:otherwise>");
		b.append("</xsl:choose>");
		b.append("</xsl:element>");
		b.append("</xsl:for-each>");
		b.append("</xsl:template>");
		b.append("<xsl:template match=\"Oggetto\" mode=\"CFD_CFG_S\">");
		b.append("<xsl:variable name=\"domanda\" select=\"Oggetto[1]/@Codice\"/>");
		b.append("<xsl:variable name=\"testo\" select=\"Oggetto[1]/@Testo\"/>");
		b.append("<xsl:variable name=\"oggetto\" select=\"Oggetto[1]/Proprieta/@TACFDC\"/>");
		b.append("<xsl:variable name=\"TACFDL\" select=\"Oggetto[1]/Proprieta/@TACFDL\"/>");
		b.append("<xsl:variable name=\"nota\" select=\"Oggetto[1]/Nota\"/>");
		b.append("<xsl:for-each select=\"Oggetto[position()=2]/Risposte/Risposta\">");
		b.append("<xsl:element name=\"Risposta\">");
		b.append("<xsl:attribute name=\"Dom\"><xsl:value-of select=\"$domanda\"/></xsl:attribute>");
		b.append("<xsl:attribute name=\"Sig\"><xsl:value-of select=\"$testo\"/></xsl:attribute>");
		b.append("<xsl:attribute name=\"Ris\"></xsl:attribute>");
		b.append("<xsl:attribute name=\"Dec\"><xsl:value-of select=\"@Dec\"/></xsl:attribute>");
		b.append("<xsl:attribute name=\"Flg\"><xsl:choose><xsl:when test=\"@Flg='1'\">1</xsl:when><xsl:otherwise></xsl:otherwise></xsl:choose></xsl:attribute>");
		b.append("<xsl:attribute name=\"Ogg\"><xsl:value-of select=\"$oggetto\"/></xsl:attribute>");
		b.append("<xsl:variable name=\"pos\"><xsl:value-of select=\"position()\"/></xsl:variable>");
		b.append("<xsl:attribute name=\"Cfg\">");
		b.append("<xsl:for-each select=\"../../../Oggetto[position()>1]\">");
		b.append("<xsl:choose>");
		b.append("<xsl:when test=\"Proprieta/@TACFDC='V2SI/NO'\">");
		b.append("<xsl:choose>");
		b.append("<xsl:when test=\"Risposte/Risposta[position()=$pos]/@Ris='1'\">1</xsl:when>");
		b.append("<xsl:otherwise>0</xsl:otherwise>");
		b.append("</xsl:choose>");
		b.append("</xsl:when>");
		b.append("<xsl:when test=\"starts-with(Proprieta/@TACFDC,'NR') or starts-with(Proprieta/@TACFDC,'NP')\">");
		b.append("<xsl:value-of select=\"Risposte/Risposta[position()=$pos]/@As400Ris\"/>");
		b.append("</xsl:when>");
		b.append("<xsl:when test=\"starts-with(Proprieta/@TACFDC,'D8')\">");
		b.append("<xsl:variable name=\"rispD8\" select=\"Risposte/Risposta[position()=$pos]/@Ris\"/>");
		b.append("<xsl:choose>");
		b.append("<xsl:when test=\"$rispD8=''\">00000000</xsl:when>");
		b.append("<xsl:otherwise>");
		b.append("<xsl:value-of select=\"concat(substring('00000000',string-length($rispD8)+1),$rispD8)\"/>");
		b.append("</xsl:otherwise>");
		b.append("</xsl:choose>");
		b.append("</xsl:when>");
		b.append("<xsl:otherwise>");
		b.append("<xsl:variable name=\"rispAltro\" select=\"Risposte/Risposta[position()=$pos]/@Ris\"/>");
		b.append("<xsl:variable name=\"spazi\" select=\"substring('                                         ',1,Proprieta/@TACFDN)\"/>");
		b.append("<xsl:choose>");
		b.append("<xsl:when test=\"$rispAltro=''\">");
		b.append("<xsl:value-of select=\"$spazi\"/>");
		b.append("</xsl:when>");
		b.append("<xsl:otherwise>");
		b.append("<xsl:value-of select=\"concat($rispAltro,substring($spazi,string-length($rispAltro)+1))\"/>");
		b.append("</xsl:otherwise>");
		b.append("</xsl:choose>");
		b.append("</xsl:otherwise>");
		b.append("</xsl:choose>");
		b.append("</xsl:for-each>");
		b.append("</xsl:attribute>");
		b.append("<xsl:choose>");
		b.append("<xsl:when test=\"/*/WebOption/@NotesAsAtribute = '1'\">");
		b.append("<xsl:attribute name=\"Note\">");
		b.append("<xsl:value-of select=\"$nota\"/>");
		b.append("</xsl:attribute>");
		b.append("</xsl:when>");
		b.append("<xsl:otherwise>");
		b.append("<xsl:if test=\"$nota\">");
		b.append("<xsl:copy-of select=\"$nota\"></xsl:copy-of>");
		b.append("</xsl:if>");
		b.append("</xsl:otherwise>");
		b.append("</xsl:choose>");
		b.append("</xsl:element>");
		b.append("</xsl:for-each>");
		b.append("</xsl:template>");
		b.append("<xsl:template match=\"Oggetto\" mode=\"SINGOLA\">");
		b.append("<xsl:variable name=\"domanda\" select=\"@Codice\"/>");
		b.append("<xsl:variable name=\"testo\" select=\"@Testo\"/>");
		b.append("<xsl:variable name=\"oggetto\" select=\"Proprieta/@TACFDC\"/>");
		b.append("<xsl:variable name=\"skipPostRule\" select=\"@SkipRule\"/>");
		b.append("<xsl:variable name=\"nota\" select=\"Nota\"/>");
		b.append("<xsl:for-each select=\"Risposte/Risposta\">");
		b.append("<xsl:element name=\"Risposta\">");
		b.append("<xsl:attribute name=\"Dom\"><xsl:value-of select=\"$domanda\"/></xsl:attribute>");
		b.append("<xsl:attribute name=\"Sig\"><xsl:value-of select=\"$testo\"/></xsl:attribute>");
		b.append("<xsl:attribute name=\"Cfg\"></xsl:attribute>");
		b.append("<xsl:attribute name=\"Ogg\"><xsl:value-of select=\"$oggetto\"/></xsl:attribute>");
		b.append("<xsl:attribute name=\"Ris\">");
		b.append("<xsl:choose>");
		b.append("<xsl:when test=\"starts-with($oggetto,'NR') or starts-with($oggetto,'NP')\">");
		b.append("<xsl:value-of select=\"@As400Ris\"/>");
		b.append("</xsl:when>");
		b.append("<xsl:otherwise>");
		b.append("<xsl:value-of select=\"@Ris\"/>");
		b.append("</xsl:otherwise>");
		b.append("</xsl:choose>");
		b.append("</xsl:attribute>");
		b.append("<xsl:attribute name=\"Dec\"><xsl:value-of select=\"@Dec\"/></xsl:attribute>");
		b.append("<xsl:attribute name=\"Flg\"><xsl:choose><xsl:when test=\"@Flg='1'\">10</xsl:when><xsl:otherwise>00</xsl:otherwise></xsl:choose><xsl:if test=\"$skipPostRule='1' or @SkipRule='1'\">1</xsl:if></xsl:attribute>");
		b.append("<xsl:choose>");
		b.append("<xsl:when test=\"/*/WebOption/@NotesAsAtribute = '1'\">");
		b.append("<xsl:attribute name=\"Note\">");
		b.append("<xsl:value-of select=\"$nota\"/>");
		b.append("</xsl:attribute>");
		b.append("</xsl:when>");
		b.append("<xsl:otherwise>");
		b.append("<xsl:if test=\"string-length($nota) > 0\">");
		b.append("<xsl:copy-of select=\"$nota\"></xsl:copy-of>");
		b.append("</xsl:if>");
		b.append("</xsl:otherwise>");
		b.append("</xsl:choose>");
		b.append("</xsl:element>");
		b.append("</xsl:for-each>");
		b.append("</xsl:template>");
		b.append("</xsl:stylesheet>");
		XSL_DEFAULT = b.toString();

		// risposte raggruppate per sezione
		b = new StringBuffer();
		b.append("<?xml version=\"1.0\" encoding=\"" + MainApplication.ENCODING + "\"?>");
		b.append("<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">");
		b.append("<xsl:output method=\"xml\" version=\"1.0\" encoding=\"" + MainApplication.ENCODING
				+ "\" indent=\"no\"/>");
		b.append("<xsl:template match=\"/\">");
		b.append("<xsl:element name=\"Base\">");
		b.append("<xsl:attribute name=\"Testo\"/>");
		b.append("<xsl:element name=\"Service\"/>");
		b.append("<xsl:element name=\"Livello\"/>");
		b.append("<xsl:copy-of select=\"Base/OpzioneOggetti\"/>");
		b.append("<xsl:element name=\"Header\"/>");
		b.append("<xsl:element name=\"Risposte\">");
		b.append("<xsl:apply-templates select=\"/Base/Oggetto/Oggetto\" mode=\"SECTION\"/>");
		b.append("</xsl:element>");
		b.append("</xsl:element>");
		b.append("</xsl:template>");
		b.append("<xsl:template match=\"Oggetto\" mode=\"SECTION\">");
		b.append("<xsl:variable name=\"codice\" select=\"@Codice\"/>");
		b.append("<xsl:element name=\"{$codice}\">");
		b.append("<xsl:for-each select=\"Oggetto\">");
		b.append("<xsl:choose>");
		b.append("<xsl:when test=\"@Parametro='CFD_CFG' and starts-with(Oggetto[position()=1]/Proprieta/@TACFDL,'S') and Oggetto[position()=1]/Proprieta/@TACFDA='1'\">");
		b.append("<xsl:apply-templates select=\".\" mode=\"CFD_CFG_S_MULTIPLE\"/>");
		b.append("</xsl:when>");
		b.append("<xsl:when test=\"@Parametro='CFD_CFG' and starts-with(Oggetto[position()=1]/Proprieta/@TACFDL,'D') and Oggetto[position()=1]/Proprieta/@TACFDA=''\">");
		b.append("<xsl:apply-templates select=\".\" mode=\"CFD_CFG_D_SINGLE\"/>");
		b.append("</xsl:when>");
		b.append("<xsl:when test=\"@Parametro='CFD_CFG'\">");
		b.append("<xsl:apply-templates select=\".\" mode=\"CFD_CFG\"/>");
		b.append("</xsl:when>");
		b.append("<xsl:otherwise>");
		b.append("<xsl:apply-templates select=\".\" mode=\"SINGOLA\"/>");
		b.append("</xsl:otherwise>");
		b.append("</xsl:choose>");
		b.append("</xsl:for-each>");
		b.append("</xsl:element>");
		b.append("</xsl:template>");
		b.append("<xsl:template match=\"Oggetto\" mode=\"CFD_CFG\">");
		b.append("<xsl:variable name=\"domanda\" select=\"Oggetto[position()=1]/@Codice\"/>");
		b.append("<xsl:variable name=\"testo\" select=\"Oggetto[position()=1]/@Testo\"/>");
		b.append("<xsl:variable name=\"oggetto\" select=\"Oggetto[position()=1]/Proprieta/@TACFDC\"/>");
		b.append("<xsl:variable name=\"TACFDL\" select=\"Oggetto[position()=1]/Proprieta/@TACFDL\"/>");
		b.append("<xsl:variable name=\"nota\" select=\"Oggetto[position()=1]/Nota\"/>");
		b.append("<xsl:for-each select=\"Oggetto[position()=1]/Risposte/Risposta\">");
		b.append("<xsl:element name=\"Risposta\">");
		b.append("<xsl:attribute name=\"Dom\"><xsl:value-of select=\"$domanda\"/></xsl:attribute>");
		b.append("<xsl:attribute name=\"Sig\"><xsl:value-of select=\"$testo\"/></xsl:attribute>");
		b.append("<xsl:attribute name=\"Ris\"><xsl:choose><xsl:when test=\"$oggetto='NR'\"><xsl:value-of select=\"@As400Ris\"/></xsl:when><xsl:otherwise><xsl:value-of select=\"@Ris\"/></xsl:otherwise></xsl:choose></xsl:attribute>");
		b.append("<xsl:attribute name=\"Dec\"><xsl:value-of select=\"@Dec\"/></xsl:attribute>");
		b.append("<xsl:attribute name=\"Flg\"><xsl:choose><xsl:when test=\"@Flg='1'\">1</xsl:when><xsl:otherwise/></xsl:choose></xsl:attribute>");
		b.append("<xsl:attribute name=\"Ogg\"><xsl:value-of select=\"$oggetto\"/></xsl:attribute>");
		b.append("<xsl:variable name=\"pos\">");
		b.append("<xsl:value-of select=\"position()\"/>");
		b.append("</xsl:variable>");
		b.append("<xsl:attribute name=\"Cfg\"><xsl:for-each select=\"../../../Oggetto[position()>1]\"><xsl:choose><xsl:when test=\"Proprieta/@TACFDC='V2SI/NO'\"><xsl:choose><xsl:when test=\"Risposte/Risposta[position()=$pos]/@Ris='1'\">1</xsl:when><xsl:otherwise>0</xsl:otherwise></xsl:choose></xsl:when><xsl:when test=\"Proprieta/@TACFDC='NR_OLD' \"><xsl:variable name=\"rispNr\" select=\"Risposte/Risposta[position()=$pos]/@Ris\"/><xsl:variable name=\"zeri\" select=\"substring('00000000000000000000000000000',1,Proprieta/@TACFDN)\"/><xsl:value-of select=\"concat(substring($zeri,string-length($rispNr)+1),$rispNr)\"/></xsl:when><xsl:when test=\"Proprieta/@TACFDC='NR'\"><xsl:value-of select=\"Risposte/Risposta[position()=$pos]/@As400Ris\"/></xsl:when><xsl:when test=\"starts-with(Proprieta/@TACFDC,'D8')\"><xsl:variable name=\"rispD8\" select=\"Risposte/Risposta[position()=$pos]/@Ris\"/><xsl:choose><xsl:when test=\"$rispD8=''\">00000000</xsl:when><xsl:otherwise><xsl:value-of select=\"concat(substring('00000000',string-length($rispD8)+1),$rispD8)\"/></xsl:otherwise></xsl:choose></xsl:when><xsl:otherwise><xsl:variable name=\"rispAltro\" select=\"Risposte/Risposta[position()=$pos]/@Ris\"/><xsl:variable name=\"spazi\" select=\"substring('                                         ',1,Proprieta/@TACFDN)\"/><xsl:choose><xsl:when test=\"$rispAltro=''\"><xsl:value-of select=\"$spazi\"/></xsl:when><xsl:otherwise><xsl:value-of select=\"concat($rispAltro,substring($spazi,string-length($rispAltro)+1))\"/></xsl:otherwise></xsl:choose></xsl:otherwise></xsl:choose></xsl:for-each></xsl:attribute>");
		b.append("<xsl:attribute name=\"Note\"><xsl:value-of select=\"$nota\"/></xsl:attribute>");
		b.append("</xsl:element>");
		b.append("</xsl:for-each>");
		b.append("</xsl:template>");
		b.append("<xsl:template match=\"Oggetto\" mode=\"CFD_CFG_S_MULTIPLE\">");
		b.append("<xsl:variable name=\"codice\" select=\"@Codice\"/>");
		b.append("<xsl:variable name=\"domanda\" select=\"Oggetto[position()=1]/@Codice\"/>");
		b.append("<xsl:element name=\"{$codice}\">");
		b.append("<xsl:for-each select=\"Oggetto[position()=2]/Risposte/Risposta\">");
		b.append("<xsl:element name=\"{$domanda}\">");
		b.append("<xsl:variable name=\"pos\" select=\"position()\"/>");
		b.append("<xsl:for-each select=\"../../../Oggetto[position()>1]\">");
		b.append("<xsl:variable name=\"codQst\" select=\"@Codice\"/>");
		b.append("<xsl:attribute name=\"{$codQst}\"><xsl:choose><xsl:when test=\"Proprieta/@TACFDC='V2SI/NO'\"><xsl:choose><xsl:when test=\"Risposte/Risposta[position()=$pos]/@Ris='1'\">1</xsl:when><xsl:otherwise>0</xsl:otherwise></xsl:choose></xsl:when><xsl:when test=\"Proprieta/@TACFDC='NR'\"><xsl:value-of select=\"Risposte/Risposta[position()=$pos]/@As400Ris\"/></xsl:when><xsl:otherwise><xsl:value-of select=\"Risposte/Risposta[position()=$pos]/@Ris\"></xsl:value-of></xsl:otherwise></xsl:choose></xsl:attribute>");
		b.append("</xsl:for-each>");
		b.append("</xsl:element>");
		b.append("</xsl:for-each>");
		b.append("</xsl:element>");
		b.append("</xsl:template>");
		b.append("<xsl:template match=\"Oggetto\" mode=\"CFD_CFG_S_MULTIPLE_T\">");
		b.append("<xsl:variable name=\"codice\" select=\"@Codice\"/>");
		b.append("<xsl:variable name=\"domanda\" select=\"Oggetto[position()=1]/@Codice\"/>");
		b.append("<xsl:element name=\"{$codice}\">");
		b.append("<xsl:element name=\"{$domanda}\">");
		b.append("</xsl:element>");
		b.append("</xsl:element>");
		b.append("</xsl:template>");
		b.append("<xsl:template match=\"Oggetto\" mode=\"CFD_CFG_D_SINGLE\">");
		b.append("<xsl:variable name=\"domanda\" select=\"Oggetto[position()=1]/@Codice\"/>");
		b.append("<xsl:element name=\"{$domanda}\">");
		b.append("<xsl:for-each select=\"Oggetto[position()>1]\">");
		b.append("<xsl:variable name=\"codice\" select=\"@Codice\"/>");
		b.append("<xsl:element name=\"{$codice}\">");
		b.append("<xsl:choose>");
		b.append("<xsl:when test=\"Proprieta/@TACFDC='V2SI/NO'\">");
		b.append("<xsl:choose>");
		b.append("<xsl:when test=\"Risposte/Risposta/@Ris='1'\">1</xsl:when>");
		b.append("<xsl:otherwise>0</xsl:otherwise>");
		b.append("</xsl:choose>");
		b.append("</xsl:when>");
		b.append("<xsl:when test=\"Proprieta/@TACFDC='NR'\">");
		b.append("<xsl:value-of select=\"Risposte/Risposta/@As400Ris\"/>");
		b.append("</xsl:when>");
		b.append("<xsl:when test=\"starts-with(Proprieta/@TACFDC,'D8')\">");
		b.append("<xsl:value-of select=\"Risposte/Risposta/@Ris\"></xsl:value-of>");
		b.append("</xsl:when>");
		b.append("<xsl:otherwise>");
		b.append("<xsl:value-of select=\"Risposte/Risposta/@Ris\"></xsl:value-of>");
		b.append("</xsl:otherwise>");
		b.append("</xsl:choose>");
		b.append("</xsl:element>");
		b.append("</xsl:for-each>");
		b.append("</xsl:element>");
		b.append("</xsl:template>");
		b.append("<xsl:template match=\"Oggetto\" mode=\"SINGOLA\">");
		b.append("<xsl:variable name=\"oggetto\" select=\"Proprieta/@TACFDC\"/>");
		b.append("<xsl:variable name=\"codice\" select=\"@Codice\"/>");
		b.append("<xsl:element name=\"{$codice}\">");
		b.append("<xsl:choose>");
		b.append("<xsl:when test=\"$oggetto='NR'\">");
		b.append("<xsl:value-of select=\"Risposte/Risposta/@As400Ris\"/>");
		b.append("</xsl:when>");
		b.append("<xsl:otherwise>");
		b.append("<xsl:value-of select=\"Risposte/Risposta/@Ris\"/>");
		b.append("</xsl:otherwise>");
		b.append("</xsl:choose>");
		b.append("</xsl:element>");
		b.append("</xsl:template>");
		b.append("</xsl:stylesheet>");
		XSL_EMU = b.toString();
	}


	/**
	 * Aggiunge ad ogni oggetto l'attributo Img.
	 * @param aXML L'xml in cui inserire l'attributo.
	 * @param aWebKey WebKey iniziale.
	 * @param aLangCode Codice della lingua utilizzato per la traduzione.
	 */
	public static void addObjIcons(
			Element aXML,
			String aWebKey,
			String aLangCode) {
		List vDomande = aXML.selectNodes(XPATH_ALL_QST);
		for (int i = 0; i < vDomande.size(); i++) {
			Element vItem = (Element) vDomande.get(i);
			String vTipoParametro = vItem.element("Proprieta").attributeValue("TACFDC");
			String vTipo = null;
			String vParam = null;
			if (StringUtility.isEmptyString(vTipoParametro))
				vTipoParametro = "**";
			vTipo = vTipoParametro.substring(0, 2);
			if (vTipoParametro.length() > 2)
				vParam = vTipoParametro.substring(2);
			else
				vParam = "";
			String vPath = GestoreObjIcon.getBuildupIconURL(aWebKey, vTipo, vParam, "", aLangCode);
			vItem.addAttribute("Img", vPath);
		}
	}

	public static String getResponseImage(Element aDomanda, String aRisposta, String aWebKey, String aLangCode) {
		Element vProprieta = null;
		if (aDomanda == null)
			return "";
		vProprieta = aDomanda.element("Proprieta");
		if (vProprieta == null)
			return "";
		//verifica se la domanda ha un'immagine collegata
		String vParamPres = vProprieta.attributeValue("TACFDL");
		boolean vHasImage = false;
		try {
			vHasImage = (vParamPres.charAt(UIQuestionObject.PARPRES_IMMAGINE) != ' ');
		} catch (Exception exc) {
			vHasImage = false;
		}
		if (!vHasImage) {
			LogManager.log(UILoocUpRuntime.LOG_CODE, "Domanda senza immagine");
			return "";
		}
		//reperimento indice immagine
		String vTipoParametro = vProprieta.attributeValue("TACFDC");
		String vFiltro = vProprieta.attributeValue("TACFDF");
		String vParamFiltro = vProprieta.attributeValue("TACFDG");
		if (vTipoParametro == null || StringUtility.isEmptyString(vTipoParametro)) {
			if (vFiltro != null && vParamFiltro != null)
				vTipoParametro = vFiltro + vParamFiltro;
			else
				vTipoParametro = "**";
		}
		String vT = null;
		String vP = null;
		if (vTipoParametro.length() > 2) {
			vT = vTipoParametro.substring(0, 2);
			vP = vTipoParametro.substring(2);
		} else if (StringUtility.isEmptyString(vTipoParametro)) {
			vT = "**";
			vP = "";
		} else {
			vT = vTipoParametro;
			vP = "";
		}
		String vIndex = "";
		try {
			vIndex = String.valueOf(vParamPres.charAt(UIQuestionObject.PARPRES_IMMAGINE));
		} catch (Exception exc) {
			vIndex = "";
		}
		String vPath = GestoreObjImage.getImageURL(aWebKey, vT, vP, aRisposta, vIndex, aLangCode);
		LogManager.log(UILoocUpRuntime.LOG_CODE, "XmlUtility.getResponseImage: path immagine=" + vPath);
		return vPath;
	}

	/**
	 * Aggiunge ad ogni oggetto l'attributo Img.
	 * @param aXML L'xml in cui inserire l'attributo.
	 * @param aAllImgInfo Lista di informazioni relative a tutti i tipi di immagine.
	 */
	public static void addListObjIcons(
			Element aXML,
			String[] aAllImgInfo) {
		List vDomande = aXML.selectNodes(XPATH_ALL_QST);
		for (int i = 0; i < vDomande.size(); i++) {
			Element vItem = (Element) vDomande.get(i);
			String vTipo = vItem.attributeValue("Tipo");
			if (StringUtility.isEmptyString(vTipo))
				vTipo = "**";
			String vParametro = vItem.attributeValue("Parametro");
			String vCodice = vItem.attributeValue("Codice");
			Oggetto vObj = new Oggetto(vTipo, vParametro, vCodice, "");
			String vPath = GestoreObjImage.getImageURL(vObj, aAllImgInfo);
			String vDefaultImage = aAllImgInfo[3];
			if (StringUtility.endsWith(vDefaultImage, "jpg", true))
				GestoreObjImage.setImageFormat(GestoreObjImage.FORMAT_JPG);
			else
				GestoreObjImage.setImageFormat(GestoreObjImage.FORMAT_GIF);
			vItem.addAttribute("Img", vPath);
		}
	}

	/**
	 * Aggiunge a ogni Oggetto l'attributo TestoFun, copia di Testo con gli apostrofi sostituiti da -APOS-.
	 * @param aDoc il doc XML
	 */
	public static void replaceApos(Document aDoc) {
		List vOggList = aDoc.selectNodes("//Oggetto");
		for (int i = 0; i < vOggList.size(); i++) {
			Element vElem = (Element) vOggList.get(i);
			String vTesto = vElem.attributeValue("Testo");
			if (vTesto != null) {
				int vPos = 0;
				while (vPos >= 0) {
					vPos = vTesto.indexOf("'", vPos);
					if (vPos >= 0) {
						vTesto =
								vTesto.substring(0, vPos) +
								"-APOS-" +
								vTesto.substring(vPos + 1);
					}
				}
				vElem.addAttribute("TestoFun", vTesto);
			}
		}
	}

	/**
	 * Aggiunge a ogni Oggetto l'attributo CodiceL, copia di Codice
	 * con i simboli + e £ codificati come %2b e &pound;
	 * @param aDoc il doc XML
	 */
	public static void liraReplace(Document aDoc) {
		List vOggList = aDoc.selectNodes("//Oggetto");
		for (int i = 0; i < vOggList.size(); i++) {
			Element vElem = (Element) vOggList.get(i);
			String vCodice = replaceLira_Plus(vElem.attributeValue("Codice"));
			vElem.addAttribute("CodiceL", vCodice);
		}
	}

	/**
	 * Cerca parentesi contenute in una funzione <br>
	 * @param aExp l'espressione da analizzare
	 * @return Vector aggiunge come ultimo elemento maxLevel
	 */
	public static Vector cercaParentesi(String aExp) {

		Vector vPar = new Vector(0, 1);
		int vLevel = 0;
		int vMaxLevel = 0;
		int vTagCount = 0;
		for (int i = 0; i < aExp.length(); i++) {
			if (aExp.charAt(i) == '(') {
				vTagCount++;
				vPar.addElement(new Tag("(", "PA", i, vLevel, vTagCount));
				vLevel++;
				if (vLevel > vMaxLevel) {
					vMaxLevel = vLevel;
				}
			} else if (aExp.charAt(i) == ')') {
				vLevel--;
				//cerco il tag (iniziale che ha il livello uguale a vLevel
				boolean vIsAtomic = true;
				for (int j = vPar.size() - 1; j >= 0; j--) {
					Tag vPrevTag = (Tag) vPar.elementAt(j);
					if (vPrevTag.getLevel() != vLevel && vPrevTag.getType().equals("PA")) {
						vIsAtomic = false;
					} else if (vPrevTag.getLevel() == vLevel && vPrevTag.getType().equals("PA")) {
						vPrevTag.setAtomic(vIsAtomic);
						vPrevTag.setEnd(i);
						break;
					}
				}
			}
		}
		vPar.add(new Integer(vMaxLevel));
		return vPar;
	}

	/**
	 * Legge il file del questionario e lo restituisce come documento XML.
	 * @param aPath percorso del file
	 * @return il documento, null in caso di errore
	 */
	public static Document readFile(String aPath) {
		String vResponse = null;
		Document vDoc = null;
		StringBuffer v;

		FileInputStream vF;

		try {
			vF = new FileInputStream(aPath);
		} catch (FileNotFoundException exc) {
			if (iIsLogRuntimeEnabled) {
				out("eccezione:" + exc.getLocalizedMessage());
			}
			return null;
		}

		v = new StringBuffer();
		int vC;
		try {
			for (;;) {
				vC = vF.read();
				if (vC < 0)
					break;
				v.append((char) vC);
			}
		} catch (IOException exc) {}
		try {
			vF.close();
		} catch (IOException exc) {}

		vResponse = new String(v);
		try {
			vDoc = DocumentHelper.parseText(vResponse);
			liraReplace(vDoc);
			return vDoc;
		} catch (DocumentException exc) {
			if (iIsLogRuntimeEnabled) {
				out("Eccezzione :" + exc.getLocalizedMessage());
			}
			return null;
		} catch (NullPointerException exc) {
			if (iIsLogRuntimeEnabled) {
				out("Eccezzione :" + exc.getLocalizedMessage());
			}
			return null;
		}
	}

	/**
	 * Rende visibili le sezioni, vi aggiunge l'elemento Messaggi e imposta la visibilita'
	 * di domande e value, aggiungendo in testa alle liste di value l'elemento nullo.
	 * @param aDoc Documento XML da elaborare.
	 */
	public static void addVIaddNullOggToValueList(Document aDoc) {
		if (aDoc == null)
			return;
		Element vRoot = aDoc.getRootElement();
		Element vSecListElem = vRoot.element("Oggetto");
		if (vSecListElem == null)
			return;
		List vSecList = vSecListElem.elements("Oggetto");
		for (int i = 0; i < vSecList.size(); i++) {
			Element vS = (Element) vSecList.get(i);
			SectionProperties vSecProp = new SectionProperties(vS);
			vSecProp.setVisibility(true);

			if (vS.element("Messaggi") == null) {
				vS.addElement("Messaggi");
			}
			addVIaddNullOggToValueList(vS.elements("Oggetto"));
		}
	}

	/**
	 * Applica addVIaddNullOggToValueList(Element) ad ogni elemento della lista.
	 * @param aQstList la lista di element.
	 */
	private static void addVIaddNullOggToValueList(List aQstList) {
		for (int j = 0; j < aQstList.size(); j++) {
			Element vQst = (Element) aQstList.get(j);
			addVIaddNullOggToValueList(vQst);
		}
	}

	/**
	 * Imposta la visibilita' (VI) della domanda in base ai parametri di presentazione,
	 * imposta VI=1 sui value ed eventualmente aggiunge in testa il value nullo.
	 * Per i configuratori (CFD_CFG) elabora ogni domanda figlia.
	 * @param aQst element da impostare con flg visibilita.
	 */
	public static void addVIaddNullOggToValueList(Element aQst) {
		Element vQst = aQst;
		boolean vAddNullElement = true;
		boolean vHideQst = false;
		// Se la domanda e' del tipo configuratore <Oggetto Tipo=? Parametro=CFD_CFG
		//  faccio scorrere i figli e richiamo il metodo domanda singola.
		if ("CFD_CFG".equals(vQst.attributeValue("Parametro"))) {
			vQst.addElement("ArrayRisp");
			List vListaDom = vQst.elements("Oggetto");
			for (int ii = 0; ii < vListaDom.size(); ii++) {
				Element vDomanda = (Element) vListaDom.get(ii);
				if ("CFD_CFG".equals(vDomanda.attributeValue("Parametro"))) {
					addVIaddNullOggToValueList(vDomanda); //chiama se stessa ricorsivamente
				} else {
					Element vPropDom = vDomanda.element("Proprieta");
					//Cercare se e' nella sottosezione e prima domanda
					boolean vIsInSubsection = false;
					if (ii == 0) {
						String vParPres = vPropDom.attributeValue("TACFDL", "");
						vIsInSubsection = (vParPres.length() >= 1 && vParPres.charAt(0) == 'S');
					}
					vDomanda.addAttribute("CfgDomIndex", String.valueOf(ii + 1));
					vDomanda.addAttribute("IsInSubSec", (vIsInSubsection) ? "1" : "0");
					if (ii == 0 && "02".equals(vPropDom.attributeValue("TACFDD", ""))) {
						vAddNullElement = false;
					} else {
						vAddNullElement = true;
					}
					if (ii == 0) {
						try {
							vHideQst = ('1' == vPropDom.attributeValue("TACFDL").charAt(UIQuestionObject.PARPRES_NO_VISIBLE));
						} catch (Exception ex) {
							vHideQst = false;
						}
						try {
							if (!vHideQst) {
								vHideQst = ('2' == vPropDom.attributeValue("TACFDL").charAt(6));
							}
						} catch (Exception ex) {
							vHideQst = false;
						}
					}
					//Cerca nei parametri di presentazione il flg di nascondimento domanda.
					vPropDom.addAttribute("VI", vHideQst ? "" : "1");
					if (vDomanda.element("Messaggi") == null) {
						vDomanda.addElement("Messaggi");
					}
					setValueVI(vDomanda, vAddNullElement && iAddNullElem);
				}
			}
		} else { // domanda singola
			//	Imposto la visibilita prima di impostare il flg VI dei value
			Element vPropDom = vQst.element("Proprieta");
			try { // se TACFDL e' troppo corto va in eccezione
				vHideQst = ('1' == vPropDom.attributeValue("TACFDL").charAt(UIQuestionObject.PARPRES_NO_VISIBLE));
			} catch (Exception ex) {
				vHideQst = false;
			}
			vPropDom.addAttribute("VI", vHideQst ? "" : "1");
			if (vQst.element("Messaggi") == null) {
				vQst.addElement("Messaggi");
			}
			if ("02".equals(vPropDom.attributeValue("TACFDD"))) {
				vAddNullElement = false;
			} else {
				vAddNullElement = true;
			}
			setValueVI(vQst, vAddNullElement && iAddNullElem);
		}
	}

	/**
	 * Imposta VI=1 sui value della domanda ed eventualmente aggiunge in testa l'elemento nullo.
	 * @param aQst la domanda.
	 * @param aAddNullElement indica se aggiungere l'elemento nullo.
	 */
	private static void setValueVI(Element aQst, boolean aAddNullElement) {
		Element vLV = aQst.element("Oggetto");
		if (vLV == null) {
			return;
		}
		List vValuesList = vLV.elements("Oggetto");
		if (vValuesList.isEmpty()) {
			return;
		}
		//Imposta VI=1
		try {
			for (int i = 0; i < vValuesList.size(); i++) {
				Element vValue = (Element) vValuesList.get(i);
				vValue.addAttribute("VI", "1");
			}
		} catch (java.lang.NullPointerException exc) {}
		// aggiunge in testa l'elemento nullo
		if (aAddNullElement) {
			Element vNullElem = DocumentHelper.createElement("Oggetto");
			vNullElem.addAttribute("Testo", "...");//il null element
			vNullElem.addAttribute("Codice", "");
			vNullElem.addAttribute("CodiceL", "");
			vNullElem.addAttribute("VI", "1");
			vLV.content().add(0, vNullElem);
		}
	}

	public static Element getDomNoHash(Element aForm, String aCodice) {
		if (aForm == null) {
			LogManager.warn(LogManager.LOGGER.G30, "Il Form non è definito!");
			return null;
		}
		if (aCodice == null) {
			LogManager.warn(LogManager.LOGGER.G30, "Domanda non trovata. domanda mancante! " + aCodice);
			return null;
		}
		Element vQst = (Element) aForm.selectSingleNode("//Oggetto[@Codice='" + aCodice + "']");
		if (vQst != null) {
			Element vProp = vQst.element("Proprieta");
			if (vProp != null && vProp.attributeValue("TACFDC") != null)
				return vQst;
		}
		return vQst;
	}

	/**
	 * Restituisce la Domanda contenuta nella form, cercandone l'XPath nella hashtable
	 * della transazione corrente.
	 * @param aForm La form sulla quale cercare la domanda.
	 * @param aCodice Codice domanda da cercare.
	 * @return Elemento domanda cercato.
	 */
	public static Element getDomFromHash(Element aForm, String aCodice) {
		Element vQst = null;
		Hashtable<String, String> vHXPath = SessionManager.getInstance().getTransaction().getHashtableXPath();
		if (vHXPath != null && !vHXPath.isEmpty()) {
			try {
				String vXPath = vHXPath.get(aCodice);
				if (vXPath == null) {
					LogManager.warn(LogManager.LOGGER.G30, "Domanda non trovata. XPATH mancante!" + aCodice);
				} else {
					vQst = (Element) aForm.selectSingleNode(vXPath);
				}
				if (vQst == null) {
					LogManager.warn(LogManager.LOGGER.G30, "Attenzione! Domanda non trovata: " + aCodice);
				}
			} catch (Exception ex) {
				LogManager.warn(LogManager.LOGGER.G30, "Eccezione controllata! Domanda non trovata. " + aCodice, ex);
			}
		}
		return vQst;
	}

	/**
	 * Equivale a getDomFromHash.
	 * @param aForm Zero Form, form di base.
	 * @param aCodice Codice domanda da cercare.
	 * @return Element domanda trovata.
	 */
	public static Element getDomanda(Element aForm, String aCodice) {
		return getDomFromHash(aForm, aCodice);
	}

	/**
	 * Restituisce l' XPath relativo alla stringa comprensiva dei codici degli oggetti
	 * che compongono il path: es. ZZZ1_:_DMPE_:_CODDOM.
	 * @param aCode Path con i codici separati dall'apposito separatore
	 * @return l'XPath costruito
	 */
	public static String getXPathFromCode(String aCode) {
		return getXPathFromCode(aCode, true, XPATH_TYPE_FROM_ROOT);
	}

	/**
	 * Restituisce l' XPath relativo alla stringa comprensiva dei codici degli oggetti
	 * che compongono il path: es. ZZZ1_:_DMPE_:_CODDOM.
	 * @param aCode Path con i codici separati dall'apposito separatore
	 * @param aIsStandardForm Indica se e' un form "normale" o di RMIAS
	 * @return l'XPath costruito
	 */
	public static String getXPathFromCode(String aCode, boolean aIsStandardForm) {
		return getXPathFromCode(aCode, aIsStandardForm, XPATH_TYPE_FROM_ROOT);
	}

	/**
	 * Restituisce l' XPath relativo alla stringa comprensiva dei codici degli oggetti
	 * che compongono il path: es. ZZZ1_:_DMPE_:_CODDOM.
	 * @param aCode Path con i codici separati dall'apposito separatore
	 * @param aIsStandardForm Indica se e' un form "normale" o di RMIAS
	 * @param aPathType Indica a partire da cosa dovra' costruirsi il path.
	 * @return l'XPath costruito
	 */
	public static String getXPathFromCode(String aCode, boolean aIsStandardForm, int aPathType) {
		StringBuffer vXPath = new StringBuffer();
		if (aCode != null) {
			switch (aPathType) {
			case XPATH_TYPE_FROM_ROOT:
				vXPath.append("/*/Oggetto");
				break;
			case XPATH_TYPE_ALL_DOC:
				vXPath.append('/');
				break;
			case XPATH_TYPE_FROM_ELM:
				vXPath.append('.');
				break;
			default:
				break;
			}

			// Se e' un form "normale" separo i codici degli oggetti inserendo nelle Where
			// condizioni nel tipo: "@Codice='CODDOM'"; i codici numerici indicano la ripetizione
			if (aIsStandardForm &&
					aCode.indexOf(CODE_SEP) > 0) {
				String[] vTokens = aCode.split(CODE_SEP);
				for (int t = 0; t < vTokens.length; t++) {
					String vSubCode = vTokens[t];
					if (vSubCode.length() == 0) {
						continue;
					}
					int vRepetIndex = -1;
					try {
						vRepetIndex = Integer.parseInt(vSubCode);
					} catch (Exception ex) {
						vRepetIndex = -1;
					}
					if (vRepetIndex > 0) {
						vXPath.append(
								"/Oggetto[position()=");
						vXPath.append(vRepetIndex);
						vXPath.append("]");
					} else {
						vXPath.append(
								"/Oggetto[@Codice='");
						vXPath.append(vSubCode);
						vXPath.append("']");
					}
				}
			} else {
				vXPath.append(
						"/Oggetto[@Codice='");
				vXPath.append(aCode);
				vXPath.append("']");
			} //-- end if (aIsStandardForm && aCode.indexOf(CODE_SEP) > 0)
		} //-- end if (aCode!=null)
		return vXPath.toString();
	}

	/**
	 * Restituisce l'Element che a partire dalla radice costruisce l' XPath ricevuto in ingresso.
	 * @param aForm Il documento in cui cercare la sezione.
	 * @param aCodice Codice completo del path separati dall'apposito separatore.
	 * @return Oggetto Elemento Cercato.
	 */
	public static Element getSezione(Element aForm, String aCodice) {
		Element vResult = null;
		if (aForm != null && aCodice != null) {
			try {
				vResult = (Element) aForm.selectSingleNode(getXPathFromCode(aCodice));
			} catch (InvalidXPathException exc) {
				error(exc);
			}
		}
		return vResult;
	}

	/**
	 * Restitusce il numero di elementi presenti in un determinato oggetto
	 * con un eventuale aChildName uguale stringa vuota.
	 * "" conta tutti i nodi child
	 * "Oggetto" conta element child di tipo Oggetto
	 * @param aParent L'oggetto su cui fare tale conteggio.
	 * @param aChildName trova le ricorrenze di un tipo di oggetto.
	 * @return il numero dei figli, -1 se aParent e' null.
	 */
	public static int getNumChild(Element aParent, String aChildName) {
		if (aParent == null)
			return -1;
		List vChildList = null;
		if (StringUtility.isEmptyString(aChildName))
			vChildList = aParent.content();
		else
			vChildList = aParent.elements(aChildName);
		if (vChildList == null)
			return 0;
		return vChildList.size();
	}

	/**
	 * Restituisce true se l' elemento passato e' una domanda singola, false se e' una multipla di qualunque tipo, risposte multiple, array o tabella
	 *
	 * @param aDomanda La domanda da verificare.
	 * @return  true se la domanda è di tipo singolo, false altrimenti.
	 */
	public static boolean isSingleResponse(Element aDomanda) {
		if (aDomanda == null)
			return true;
		Element vProp = aDomanda.element("Proprieta");
		if (vProp == null)
			return true;
		if ("03".equals(vProp.attributeValue("TACFDD")))
			return false;

		if ("04".equals(vProp.attributeValue("TACFDD")))
			return false;

		if ("1".equals(vProp.attributeValue("TACFDA")))
			return false;
		if ("02".equals(vProp.attributeValue("TACFDD")) && "CFD_CFG".equals(aDomanda.getParent().attributeValue("Parametro")))
			return false;
		return true;
	}

	/**
	 * Imposta l'attributo TestoCfg03 (testo con gli apostrofi protetti) nelle domande
	 * dei configuratori di tipo 03 non in sottosezione e nei relativi value.
	 *
	 * @param aSectionXml la sezione da aggiornare.
	 */
	public static void updateCfg03(Element aSectionXml) {
		List vDomList = null;
		String vXPath = "/Oggetto/Oggetto[@Parametro='CFD_CFG' and (Oggetto/Proprieta/@TACFDD='03') and not(starts-with(Oggetto/Proprieta/@TACFDL,'S'))]/Oggetto";
		vDomList = aSectionXml.selectNodes(vXPath);
		if (vDomList == null || vDomList.isEmpty()) {
			//altra possibilita; aSectionXml potrebbe gia essere la sezione
			vDomList = aSectionXml.selectNodes("Oggetto/Oggetto[@Parametro='CFD_CFG' and Oggetto/Proprieta/@TACFDD='03' and not(starts-with(Oggetto/Proprieta/@TACFDL,'S'))]/Oggetto");
		}
		if (vDomList == null || vDomList.isEmpty()) {
			//altra possibilita; aSectionXml potrebbe gia essere la sezione
			vDomList = aSectionXml.selectNodes("Oggetto[@Parametro='CFD_CFG' and Oggetto/Proprieta/@TACFDD='03' and not(starts-with(Oggetto/Proprieta/@TACFDL,'S'))]/Oggetto");
		}
		replaceAposCfg03(vDomList);
	}

	/*
	 * Imposta TestoCfg03 sugli elementi della lista e, ricorsivamente, sui loro value.
	 */
	private static void replaceAposCfg03(List aOggList) {
		if (aOggList == null || aOggList.isEmpty())
			return;
		for (int i = 0; i < aOggList.size(); i++) {
			Element vSubDom = (Element) aOggList.get(i);
			if (vSubDom.attributeValue("TestoFun").indexOf("-APOS-") >= 0) {
				String vTestoCfg03 = StringUtility.replaceString(vSubDom.attributeValue("TestoFun"), "-APOS-", "\\&apos;");
				vSubDom.addAttribute("TestoCfg03", vTestoCfg03);
				if (iIsLogRuntimeEnabled) {
					out("----- >>>> vTestoCfg03 = ", vTestoCfg03);
				}
			} else if (vSubDom.attributeValue("Testo").indexOf("&apos;") >= 0) {
				String vTestoCfg03 = StringUtility.replaceString(vSubDom.attributeValue("Testo"), "&apos;", "\\&apos;");
				vSubDom.addAttribute("TestoCfg03", vTestoCfg03);
				if (iIsLogRuntimeEnabled) {
					out("----- >>>> vTestoCfg03 = ", vTestoCfg03, " -2-");
				}
			}
			String vXPath = XPATH_ALL_QUESTION_VALUES;
			List vValueList = vSubDom.selectNodes(vXPath);
			replaceAposCfg03(vValueList);
		}
	}

	/**
	 * Aggiunge all'elemento gli attributi di lingua, pagina, ambiente e abilitazioni.
	 * @param aElem Elemento dove aggiungere tali informazioni..
	 * @param aLanguage Lingua.
	 * @param aAs400LangCode Codice della lingua, usato come cartella.
	 * @param aWebupLangFolder Cartella dove reperire le lingue.
	 * @param aPagineQuestionario Pagina del questionario.
	 * @param aSiteEnvironment Ambiente del sito.
	 * @param aSaveAsEnabled Abilitazione del pulsante salva come.
	 * @param aSaveEnabled Abilitazione del pulsante salva.
	 * @param aUnloadCheched Valore dell'attributo UnloadChecked.
	 */
	public static void setExtraInfo(Element aElem,
			String aLanguage,
			String aAs400LangCode,
			String aWebupLangFolder,
			String aPagineQuestionario,
			String aSiteEnvironment,
			String aSaveAsEnabled,
			String aSaveEnabled,
			String aUnloadCheched) {
		aElem.addAttribute(ATR_LANGUAGE, aLanguage);
		aElem.addAttribute(ATR_LANG_FOLDER, aAs400LangCode + "/");
		aElem.addAttribute(ATR_WEBUP_LANG_FOLDER, aWebupLangFolder + "/");
		aElem.addAttribute(ATR_FORM_PAGE, aPagineQuestionario);
		aElem.addAttribute(ATR_ENVIRON_STR, aSiteEnvironment);
		aElem.addAttribute(ATR_SAVE_AS_ENABLED, aSaveAsEnabled);
		aElem.addAttribute(ATR_SAVE_ENABLED, aSaveEnabled);
		aElem.addAttribute(ATR_WEBUP_UNLOAD_CHECKED, aUnloadCheched);
	}

	/**
	 * Verifica la conformita di un numero rispetto ad una domanda.
	 * Ad esempio un numero di tre cifre non e' valido per una domanda di un cifra.
	 * @param aNumber Il numero da verificare.
	 * @param aDomanda La domanda da verificare.
	 */
	public static boolean isValidNumber(String aNumber, Element aDomanda) {
		if (aNumber == null || aDomanda == null)
			return true;
		Double vDoubleValue = null;
		try {
			vDoubleValue = new Double(aNumber);
		} catch (Exception exc) {
			return false;
		}
		String vLengthStr = null;
		String vNumDecStr = null;
		try {
			vLengthStr = aDomanda.element("Proprieta").attributeValue("TACFDN");
			vNumDecStr = aDomanda.element("Proprieta").attributeValue("TACFDO");
		} catch (Exception exc) {}
		int vLength = toIntValue(vLengthStr, 0);
		int vNumDec = toIntValue(vNumDecStr, 0);
		return NumberUtils.isValidNumber(vDoubleValue, vLength, vNumDec);
	}

	/**
	 * Verifica la conformita di un numero rispetto ad una domanda.
	 * Ad esempio un numero di tre cifre non e' valido per una domanda di un cifra.
	 * @param aNumber Il numero da verificare.
	 * @param aDomanda La domanda da verificare.
	 */
	public static boolean isValidNumber(Double aNumber, Element aDomanda) {
		if (aNumber == null || aDomanda == null)
			return true;
		String vLengthStr = null;
		String vNumDecStr = null;
		try {
			vLengthStr = aDomanda.element("Proprieta").attributeValue("TACFDN");
			vNumDecStr = aDomanda.element("Proprieta").attributeValue("TACFDO");
		} catch (Exception exc) {}
		int vLength = toIntValue(vLengthStr, 0);
		int vNumDec = toIntValue(vNumDecStr, 0);
		return NumberUtils.isValidNumber(aNumber, vLength, vNumDec);
	}

	/**
	 * Verifica la conformita di un numero rispetto a lunghezza e decimali dati.
	 * @param aNumber Il numero da verificare.
	 * @param aLength La lunghezza.
	 * @param aNumDec Il numero di decimali.
	 */
	public static boolean isValidNumber(Double aNumber, String aLength, String aNumDec) {
		int vLength = 0;
		int vNumDec = 0;
		if (StringUtility.isEmptyString(aLength))
			return true;
		try {
			vLength = Integer.parseInt(aLength);
		} catch (Exception exc) {
			return true;
		}
		try {
			vNumDec = Integer.parseInt(aNumDec);
		} catch (Exception exc) {
			vNumDec = 0;
		}
		return NumberUtils.isValidNumber(aNumber, vLength, vNumDec);
	}

	/**
	 * Trova il codice separato da | se non lo trova prende il default.
	 * @param aFormTree Il documento in cui navigare.
	 * @param aExpr Espressione da valutare.
	 * @param aDefaultValue Valore di default se l'espressione e' vuota.
	 * @return Il valore numerico NON il testo..
	 */
	public static String evaluateExpr(Element aFormTree, String aExpr, String aDefaultValue) {
		String vResult = "";
		if (StringUtility.isEmptyString(aExpr) && StringUtility.isEmptyString(aDefaultValue)) {
			return "";
		} else if (StringUtility.isEmptyString(aExpr) && StringUtility.isNotEmpty(aDefaultValue)) {
			return aDefaultValue;
		}
		if (!StringUtility.contains(aExpr, "|")) {
			aExpr += "|";
		}
		StringTokenizer vStrTok = new StringTokenizer(aExpr, "|");
		while (vStrTok.hasMoreTokens()) {
			String vSubStr = vStrTok.nextToken();
			//Se e' una stringa costante (tra parentesi) la concateno . Es (, )
			if (vSubStr.startsWith("(")) {
				vResult += vSubStr.substring(1, vSubStr.length() - 1);
			} else { // Se non e' una stringa costante

				// Cerco l' oggetto con il Codice uguale a "vSubStr"
				String vXPath = "//Oggetto[@Codice='" + vSubStr + "']/Risposte/Risposta";
				Element vRisp = (Element) aFormTree.selectSingleNode(vXPath);

				// Ottengo il valore dal campo "Ris" dell' elemento "Risposta"
				if (vRisp != null) {
					String vValue = vRisp.attributeValue("Ris");
					if (StringUtility.isNotEmpty(vValue)) {
						vResult += vValue;
					}
				}
			}
		}

		return vResult;
	}

	/**
	 * Costruisce l'oggetto dinamico valutando le espressioni di tipo/parametro e codice.
	 * @param aXmlForm L'xml che contiene l'esecuzione dinamica.
	 * @param aTipoParametro Tipo Parametro definito in configuratore.
	 * @param aTipoParametroDefault Tipo Parametro di default se aTipoParametro e' vuoto.
	 * @param aCodice Codice definito in configuratore.
	 * @param aCodiceDefault Codice di default se aCodice e' vuoto.
	 * @return l'Oggetto risultante
	 */
	public static Oggetto getDynamicObject(
			Element aXmlForm,
			String aTipoParametro,
			String aTipoParametroDefault,
			String aCodice,
			String aCodiceDefault) {
		String vTipoParametro = evaluateExpr(aXmlForm, aTipoParametro, aTipoParametroDefault);
		String vTipo = null;
		String vCodice = evaluateExpr(aXmlForm, aCodice, aCodiceDefault);
		String vParametro = "";
		if (vTipoParametro != null && vTipoParametro.length() > 2) {
			vParametro = vTipoParametro.substring(2);
			vTipo = vTipoParametro.substring(0, 2);
		}

		if (vTipo == null || vTipo.length() < 2) {
			vTipo = "**";
		}
		if (StringUtility.equals(vTipo, "TA") && StringUtility.equals(vParametro, "CFQ")) {
			vTipo = "RE";
			vParametro = "Q-";
		}

		if (vCodice == null) {
			vCodice = "";
		}

		return new Oggetto(vTipo, vParametro, vCodice, "");
	}

	/**
	 * Restituisce la risposta della domanda come stringa da inviare tramite esecutori.
	 * @param aQst L'element da cui reperire la risposta come stringa
	 * @param aRisIndex indice della risposta selezionata..
	 * @param aTrim indica se trimmare finale riga.
	 * @param aWithFlg Necessita di un indicatore di stato.
	 * @param aWithObjRespAndDec Necessita del tipo di oggetto e decodifica.
	 * @return Il codice della risposta della domanda.
	 */
	public static String getAS400Ris(Element aQst, int aRisIndex, boolean aTrim, boolean aWithFlg, boolean aWithObjRespAndDec) {
		Element vRis = (Element) aQst.selectSingleNode("Risposte/Risposta[position()=" + (aRisIndex + 1) + "]");
		return getAS400Ris(aQst, vRis, aTrim, aWithFlg, aWithObjRespAndDec, NUMBER_AS_FIXED_LENGTH);
	}

	/**
	 * Restituisce la risposta della domanda come stringa da inviare tramite esecutori.
	 * @param aQst L'element da cui reperire la risposta come stringa
	 * @param aRisElem Elemento in cui reperire la risposta..
	 * @param aTrim indica se trimmare finale riga.
	 * @param aWithObjRespAndDec Necessita del tipo di oggetto e decodifica.
	 * @return Il codice della risposta della domanda.
	 */
	public static String getAS400Ris(Element aQst, Element aRisElem, boolean aTrim, boolean aWithObjRespAndDec) {
		return getAS400Ris(aQst, aRisElem, aTrim, NO_FLG_ATTR, aWithObjRespAndDec, NUMBER_AS_FIXED_LENGTH);
	}

	/**
	 * Restituisce la risposta della domanda come stringa da inviare tramite esecutori.
	 * @param aQst L'element da cui reperire la risposta come stringa
	 * @param aRisElem Elemento in cui reperire la risposta..
	 * @param aTrim indica se trimmare finale riga.
	 * @param aWithNonCtrl Aggiunge l'attributo Flg se la risposta non e' da controllare.
	 * @param aWithObjRespAndDec Necessita del tipo di oggetto e decodifica.
	 * @param aNumberAsFixedLength Indica se i numeri vanno restituiti a lunghezza fissa.
	 * @return Il codice della risposta della domanda.
	 */
	public static String getAS400Ris(Element aQst, Element aRisElem, boolean aTrim, boolean aWithNonCtrl, boolean aWithObjRespAndDec, boolean aNumberAsFixedLength) {
		String vAS400Ris = "";
		Element vProp = aQst.element("Proprieta");
		String vTP = vProp.attributeValue("TACFDC");
		if (vTP.indexOf("[") >= 0) {
			Document vForm = aQst.getDocument();
			vTP = UIG30Utility.evaluateExpression(vTP, null, vForm);
		}
		boolean vNonControllare = false;
		int vLung = toIntValue(vProp.attributeValue("TACFDN"), 0);
		String vRis = "";
		if (aRisElem != null) {
			vRis = aRisElem.attributeValue("Ris", "");
			vNonControllare = StringUtility.startsWith(aRisElem.attributeValue("Flg", ""), "1");
		}
		if (vTP.length() >= 2 && TelbetixUtility.isNumericObject(vTP.substring(0, 2))) {
			if (StringUtility.isEmpty(vRis)) {
				if (aNumberAsFixedLength) {
					vAS400Ris = StringUtility.toSizedString("0", vLung, true, '0');
				} else {
					vAS400Ris = "";
				}
			} else {
				// controlla se la risposta e' numerica per convertila in AS400
				Double vDouble = null;
				try {
					vDouble = new Double(vRis);
				} catch (Exception ex) {
					vDouble = null;
				}
				if (vDouble != null && !vDouble.isNaN()) {
					int vNumDec = 0;
					try {
						vNumDec = Integer.parseInt(vProp.attributeValue("TACFDO", "0"));
					} catch (Exception ex) {
						vNumDec = 0;
					}
					vAS400Ris = TelbetixUtility.doubleToCode(vDouble, vLung, vNumDec, aNumberAsFixedLength);
					//Eliminare i simboli di raggruppamento se necessario..
					if (!aNumberAsFixedLength && vAS400Ris != null) {
						vAS400Ris = NumberUtils.removeGroupingSeparator(vAS400Ris);
					}
				} else {
					// se non e' numerica e non va controllata la riporta alla lunghezza della domanda
					if (vNonControllare) {
						vAS400Ris = StringUtility.toSizedString(vRis, vLung, true);
					} else {
						if (aNumberAsFixedLength) {
							vAS400Ris = StringUtility.toSizedString("0", vLung, true, '0');
						} else {
							vAS400Ris = vRis;
						}
					}
				}
			}
		} else if (aTrim) {
			vAS400Ris = StringUtility.rightTrim(vRis);
			vAS400Ris = UIXmlUtilities.encodeString(vAS400Ris);
		} else {
			vAS400Ris = UIXmlUtilities.encodeString(StringUtility.toSizedString(vRis, vLung, true, '\u0020'));
		}
		if (aWithNonCtrl) {
			vAS400Ris += "\"";
			if (vNonControllare) {
				vAS400Ris += " Flg=\"1\"";
			}
		}
		if (aWithObjRespAndDec) {
			if (!aWithNonCtrl) {
				vAS400Ris += "\"";
			}
			vAS400Ris += " Ogg=\"" + UIXmlUtilities.encodeString(vTP) + "\" Dec=\"";
			if (aRisElem != null) {
				vAS400Ris += UIXmlUtilities.encodeString(aRisElem.attributeValue("Dec", ""));
			}
			vAS400Ris += "\" ";
		}
		return vAS400Ris;
	}

	//GESTIONE MESSAGGI E PRINT STACK TRACE...

	/**
	 * Invia al flusso di uscita in modalita' daemon il messaggio passato.
	 * @param aMsg Il messaggio da inviare al flusso di uscita.
	 */
	public static void out(String aMsg) {
		LogManager.log(iLogCode, LogManager.T_INFO, aMsg);
	}

	public static void out(String aMsg, Exception aExc) {
		LogManager.log(iLogCode, aMsg, aExc);
	}

	/**
	 * Invia al flusso di uscita in modalita' daemon ciascun messaggio passato.
	 * Ogni messaggio viene concatenato con uno spazio fra i memebri precedenti.
	 * @param aMsg Messaggi da inviare al flusso di uscita.
	 */
	public static void out(String... aMsg) {
		StringBuffer vMsg = new StringBuffer();
		for (int i = 0; i < aMsg.length; i++) {
			if (i > 0)
				vMsg.append(" ");
			vMsg.append(aMsg[i]);
		}
		out(vMsg.toString());
	}

	/**
	 * Invia al flusso di uscita in modalita' daemon il messaggio passato
	 * seguito da questionario e chiavi di configurazione.
	 * @param aMsg Il messaggio da inviare al flusso di uscita.
	 */
	public static void out(String aMsg, Oggetto aQuest, Oggetto aK1, Oggetto aK2, Oggetto aK3) {
		StringBuffer vMsg = new StringBuffer(aMsg);
		Oggetto vQuest = aQuest;
		Oggetto vCfgKey1 = aK1;
		Oggetto vCfgKey2 = aK2;
		Oggetto vCfgKey3 = aK3;
		if (vQuest != null) {
			vMsg.append(" Q=");
			vMsg.append(vQuest.getTipo());
			vMsg.append(vQuest.getParametro());
			vMsg.append("-");
			vMsg.append(vQuest.getCodice());
		}
		if (vCfgKey1 != null) {
			vMsg.append(" Cfg1=");
			vMsg.append(vCfgKey1.getTipo());
			vMsg.append(vCfgKey1.getParametro());
			vMsg.append("-");
			vMsg.append(vCfgKey1.getCodice());
		}
		if (vCfgKey2 != null) {
			vMsg.append(" Cfg2=");
			vMsg.append(vCfgKey2.getTipo());
			vMsg.append(vCfgKey2.getParametro());
			vMsg.append("-");
			vMsg.append(vCfgKey2.getCodice());
		}
		if (vCfgKey3 != null) {
			vMsg.append(" Cfg3=");
			vMsg.append(vCfgKey3.getTipo());
			vMsg.append(vCfgKey3.getParametro());
			vMsg.append("-");
			vMsg.append(vCfgKey3.getCodice());
		}
		out(vMsg.toString());
	}

	/**
	 * Invia al flusso di uscita in modalita' daemon il messaggio passato.
	 * @param aMsg Il messaggio da inviare al flusso di uscita per l'errore.
	 */
	public static void error(String aMsg) {
		LogManager.error(iLogCode, aMsg, (Throwable) null);
	}

	/**
	 * Invia al flusso di uscita in modalita' daemon la "excepion" passata.
	 * @param aExc L'eccezione da inviare al flusso di uscita.
	 */
	public static void error(Throwable aExc) {
		error("", aExc);
	}

	/**
	 * Invia al flusso di uscita in modalita' daemon la "excepion" passata ed un messaggio d'errore.
	 * @param aMsg Il messaggio da inviare al flusso di uscita.
	 * @param aExc L'eccezione da inviare al flusso di uscita.
	 */
	public static void error(String aMsg, Throwable aExc) {
		LogManager.error(iLogCode, aMsg, aExc);
	}

	/**
	 *
	 * Imposta un elemento di tipo oggetto con i parametri passati.
	 * @param aParent Elemento per inserire l'elemento.
	 * @param aT Tipo Oggetto da creare.
	 * @param aP Parametro oggetto da creare.
	 * @param aK Codice oggetto da creare.
	 * @param aD Testo oggetto da creare.
	 * @return L'oggetto nel form.
	 */
	public static Element addOggElem(Element aParent, String aT, String aP, String aK, String aD) {
		return addOggElem(aParent, aT, aP, aK, aD, true);
	}

	/**
	 * Imposta un Elemento di tipo oggetto con i parametri passati e la possibilit&agrave; di aggiungere CodiceL.
	 * @param aParent Elemento per inserire l'elemento.
	 * @param aT Tipo Oggetto da creare.
	 * @param aP Parametro oggetto da creare.
	 * @param aK Codice oggetto da creare.
	 * @param aD Testo oggetto da creare.
	 * @param aIsForWeb Indica se da utilizzare in una pagina WEB.
	 * @return L'oggetto nel form.
	 */
	public static Element addOggElem(Element aParent, String aT, String aP, String aK, String aD, boolean aIsForWeb) {
		if (aParent == null) {
			return null;
		}
		Element vNew = aParent.addElement("Oggetto");
		vNew.addAttribute("Tipo", aT);
		vNew.addAttribute("Parametro", aP);
		vNew.addAttribute("Codice", aK);
		if (aIsForWeb) {
			vNew.addAttribute("CodiceL", replaceLira_Plus(aK));
		}
		vNew.addAttribute("Testo", aD);
		return vNew;
	}

	/**
	 *
	 * Aggiunge un value alla lista, se non ne esiste gia' uno con lo stesso codice.
	 * @param aParent Elemento lista dei value.
	 * @param aT Tipo.
	 * @param aP Parametro.
	 * @param aK Codice.
	 * @param aD Testo.
	 * @param aVisible Valore dell'attributo VI.
	 * @return Elemento di tipo value.
	 */
	public static Element addValueElem(Element aParent, String aT, String aP, String aK, String aD, String aVisible) {
		if (aParent == null) {
			return null;
		}
		Element vElement = (Element) aParent.selectSingleNode("Oggetto[@Codice='" + aK + "']");
		if (vElement != null)
			return vElement;
		Element vNew = aParent.addElement("Oggetto");
		vNew.addAttribute("Tipo", aT);
		vNew.addAttribute("Parametro", aP);
		vNew.addAttribute("Codice", aK);
		vNew.addAttribute("CodiceL", replaceLira_Plus(aK));
		vNew.addAttribute("Testo", aD);
		vNew.addAttribute("VI", aVisible);
		return vNew;
	}

	/**
	 * Codifica i simboli + e £ come %2b e &pound;
	 * @param aCodice il codice da codificare
	 * @return il codice codificato, stringa vuota se aCodice e' vuoto
	 */
	public static String replaceLira_Plus(String aCodice) {
		StringBuffer vBuf = new StringBuffer();
		if (StringUtility.isNotEmpty(aCodice)) {
			for (int i = 0; i < aCodice.length(); i++) {
				char vCharAtI = aCodice.charAt(i);
				switch (vCharAtI) {
				case '£':
					vBuf.append("&pound;");
					break;
				case '+':
					vBuf.append("%2b");
					break;
				default:
					vBuf.append(vCharAtI);
					break;
				}
			}
		}
		return vBuf.toString();
	}

	/**
	 * Imposta le propriieta' della domanda in base ai valori passati, senza particolari associaazioni e opzioni.
	 *
	 * @param aDom L'elemento Domanda su cui impostare le propriieta'
	 * @param aTipoParamOggetto "RE", "AP", "TA"
	 * @param aLunghezza La lunghezza.
	 * @param aVisible Indica se la domanda e' visibile.
	 * @return L'elemento vNew generato..
	 */
	public static Element addDomPropElem(Element aDom, String aTipoParamOggetto, int aLunghezza, boolean aVisible) {
		return addDomPropElem(aDom, "01", "", false, false, false, aTipoParamOggetto, aLunghezza, 0, aVisible);
	}

	/**
	 *  Imposta le propriieta' della domanda in base ai valori passati, con alcune opzioni
	 *
	 * @param aDom L'elemento Domanda su cui impostare le propriieta'
	 * @param aCategDom Categoria della domanda.
	 * @param aParamPres Parametri di presentazione.
	 * @param aMultipla Domanda multipla.
	 * @param aObbligatoria Domanda obbligatoria.
	 * @param aAccettaAltro Accetta altro.
	 * @param aTipoParamOggetto Tipo e parametro dell'oggetto.
	 * @param aLunghezza Lunghezza.
	 * @param aNumDecimali Numero di decimali.
	 * @param aVisible Domanda visibile.
	 * @return L'elemento vNew generato..
	 */
	public static Element addDomPropElem(
			Element aDom,
			String aCategDom,
			String aParamPres,
			boolean aMultipla,
			boolean aObbligatoria,
			boolean aAccettaAltro,
			String aTipoParamOggetto,
			int aLunghezza,
			int aNumDecimali,
			boolean aVisible) {
		return addDomPropElem(aDom, aCategDom, aParamPres,
				(aMultipla ? "1" : ""),
				(aObbligatoria ? "1" : ""),
				(aAccettaAltro ? "1" : ""),
				aTipoParamOggetto,
				String.valueOf(aLunghezza),
				String.valueOf(aNumDecimali),
				(aVisible ? "1" : ""), "");
	}

	/**
	 * Imposta le proprietza' della domanda in base ai valori passati.
	 *
	 * @param aDom L'elemento Domanda su cui impostare le proprietza'
	 * @param aCategDom Categoria della domanda.
	 * @param aParamPres Parametri di presentazione.
	 * @param aMultipla Domanda multipla.
	 * @param aObbligatoria Domanda obbligatoria.
	 * @param aAccettaAltro Accetta altro.
	 * @param aTipoParamOggetto Tipo e parametro dell'oggetto.
	 * @param aLunghezza Lunghezza.
	 * @param aNumDecimali Numero di decimali.
	 * @param aVisible "1" se visibile.
	 * @param aDynamic Valore dell'attributo TACFDH.
	 * @return L'elemento vNew generato..
	 */
	public static Element addDomPropElem(
			Element aDom,
			String aCategDom,
			String aParamPres,
			String aMultipla,
			String aObbligatoria,
			String aAccettaAltro,
			String aTipoParamOggetto,
			String aLunghezza,
			String aNumDecimali,
			String aVisible,
			String aDynamic) {
		if (aDom == null) {
			return null;
		}
		Element vNew = aDom.addElement("Proprieta");
		vNew.addAttribute("TACFDD", aCategDom);
		//Se non visibile metto nei parametri di presentazione il bit 13 a 1.
		if (!StringUtility.equals(aVisible, "1")) {
			// In questo caso non e' visibile
			// Verifico se ci sono parametri di presentazione
			if (StringUtility.isEmpty(aParamPres)) {
				aParamPres = StringUtility.toSizedString("1", 14, false);
			} else {
				// Se ci sono verifico se la lunghezza e' sufficente ad avere
				// il bit 13 sfruttabile
				if (aParamPres.length() <  14) {
					aParamPres = StringUtility.toSizedString(aParamPres, 13, false) + "1";
				} else {
					// Tengo i primi 13 caratteri e aggiungo 1
					aParamPres = aParamPres.substring(0, 13) + "1"; 
				}
			}
		}
		vNew.addAttribute("TACFDL", aParamPres);
		vNew.addAttribute("TACFDA", aMultipla);
		vNew.addAttribute("TACFDB", aObbligatoria);
		vNew.addAttribute("TACFDM", aAccettaAltro);
		vNew.addAttribute("TACFDC", aTipoParamOggetto);
		//--- lunghezza e decimali devono essere numerici, altrimenti 0
		if (aLunghezza == null) {
			aLunghezza = "0";
		} else {
			aLunghezza = aLunghezza.trim();
			try {
				Integer.parseInt(aLunghezza);
			} catch (Exception ex) {
				aLunghezza = "0";
			}
		}
		vNew.addAttribute("TACFDN", aLunghezza);
		if (aNumDecimali == null) {
			aNumDecimali = "0";
		} else {
			aNumDecimali = aNumDecimali.trim();
			try {
				Integer.parseInt(aNumDecimali);
			} catch (Exception ex) {
				aNumDecimali = "0";
			}
		}
		vNew.addAttribute("TACFDO", aNumDecimali);
		vNew.addAttribute("TACFDH", aDynamic);
		return vNew;
	}

	/**
	 * Aggiunge alla domanda della sezione ausiliaria la risposta passata,
	 * sostituendo quella eventualmente presente.
	 *
	 * @param aFormRoot La FormTree (documento) in cui aggiungere la risposta.
	 * @param aQstCode Il codice della domanda.
	 * @param aRis La risposta (testo) della domanda.
	 * @param aDec La decodifica (testo) della risposta.
	 */
	public static void addDefaultResp(Element aFormRoot, String aQstCode, String aRis, String aDec) {
		if (aFormRoot == null) {
			return;
		}
		StringBuffer vXPath = new StringBuffer("/*/Oggetto/Oggetto[");
		vXPath.append("@Codice='");
		vXPath.append(SEC_AUX);
		vXPath.append("']/Oggetto[@Codice='");
		vXPath.append(aQstCode);
		vXPath.append("']");

		// Inserisco l'xpath nella hashtable globale
		addXPathQst(aQstCode, vXPath.toString());

		// Cerco la domanda, se non la trovo non faccio nulla
		Element vDom = (Element) aFormRoot.selectSingleNode(vXPath.toString());
		if (vDom == null) {
			return;
		}
		Element vRisp = vDom.element("Risposte");
		if (vRisp != null) {
			vDom.remove(vRisp); // Rimuovo e sostituisco
			vRisp = null;
		}
		if (vRisp == null) {
			// Riaggiungo l'element,
			// e l'oggetto FIGLIO
			vRisp = vDom.addElement("Risposte");
			vRisp = vRisp.addElement("Risposta");
		}

		// Aggiungo nella risposta gli attributi
		if (aRis == null)
			aRis = "";
		vRisp.addAttribute("Ris", aRis);
		vRisp.addAttribute("Dom", aQstCode);
		vRisp.addAttribute("Cfg", "");
		if (aDec == null)
			aDec = "";
		vRisp.addAttribute("Dec", aDec);
		vRisp.addAttribute("Flg", "");
	}

	/**
	 * Porta a due caratteri (aggiungendo uno spazio) i TACFDC di un solo carattere.
	 * @param aXml Formtree
	 */
	public static void checkTipoDomanda(Document aXml) {
		String vXPath = "//Oggetto/Proprieta[string-length(@TACFDC)=1]";
		List vListaProp = aXml.selectNodes(vXPath);
		for (int i = 0; i < vListaProp.size(); i++) {
			Element vProp = (Element) vListaProp.get(i);
			String vValue = vProp.attributeValue("TACFDC");
			vProp.addAttribute("TACFDC", vValue + " ");
		}
	}

	public static boolean addNullElemToOggList() {
		return iAddNullElem;
	}

	/**
	 * Imposta il flag che indica se usare l'opzione aggiungi elemento vuoto nella
	 * lista degli Oggetti Value.
	 * @param aAddNullelem il nuovo valore del flag
	 */
	public static void setAddNullElemToOggList(boolean aAddNullelem) {
		iAddNullElem = aAddNullelem;
	}

	/**
	 * Abilita i log di comunicazione.
	 *
	 * @param aEnableLogCom a true per abilitare i report di stampa dei log .
	 */
	public static void enableLogCom(boolean aEnableLogCom) {
		iIsLogComEnabled = aEnableLogCom;
	}

	/**
	 * Abilita i log di runtime.
	 *
	 * @param aEnableLogRuntime a true per abilitare i report di stampa dei log, false per disabilitarli
	 */
	public static void enableLogRuntime(boolean aEnableLogRuntime) {
		iIsLogRuntimeEnabled = aEnableLogRuntime;
	}

	public static boolean isLogComEnabled() {
		return iIsLogComEnabled;
	}

	public static boolean isLogRuntimeEnabled() {
		return iIsLogRuntimeEnabled;
	}

	public static void setLogCom(boolean aEnableLogCom) {
		iIsLogComEnabled = aEnableLogCom;
	}

	public static void setLogRun(boolean aEnableLogRuntime) {
		iIsLogRuntimeEnabled = aEnableLogRuntime;
	}

	public static boolean getLogCom() {
		return iIsLogComEnabled;
	}

	public static boolean getLogRun() {
		return iIsLogRuntimeEnabled;
	}

	/**
	 * Dati due tipi restituisce quello non vuoto oppure, se entrambi valorizzati, il piu' lungo.
	 *
	 * @param aType1 primo tipo
	 * @param aType2 secondo tipo
	 * @return il tipo scelto, stringa vuota se entrambi vuoti
	 */
	public static String getType(String aType1, String aType2) {
		String vType = "";

		if (!StringUtility.isEmptyString(aType1)
				&&
				StringUtility.isEmptyString(aType2)) {
			vType = aType1;
		} else if (
				StringUtility.isEmptyString(aType1)
				&&
				!StringUtility.isEmptyString(aType2)) {
			vType = aType2;
		} else if (
				!StringUtility.isEmptyString(aType1)
				&&
				!StringUtility.isEmptyString(aType2)) {
			// Selezione piu' lungo
			if (aType1.length() > aType2.length()) {
				vType = aType1;
			} else {
				vType = aType2;
			}
		}

		return vType;
	}

	public static void convertiFileInStringa(String aPathInputFile, String aPathOutputFile, boolean aSkipTab) {
		FileReader r = null;
		FileWriter w = null;
		try {
			if (aPathInputFile == null)
				aPathInputFile = "";
			File vFileIn = FileUtility.getFile(aPathInputFile);
			if (!FileUtility.fileExists(vFileIn))
				vFileIn = FileUtility.getFile("c:/TelbetixDev/TelbetixSources/LOOCUP_XML/XSL/RiepilogoPerAs2.xsl");
			r = new FileReader(vFileIn);
			if (aPathOutputFile == null)
				aPathOutputFile = "";
			File vFileOut = new File(aPathOutputFile);
			if (!vFileOut.exists())
				vFileOut = new File("c:/aaaaaaaaaa.java");
			w = new FileWriter(vFileOut);
			int c;
			StringBuffer b;
			w.write("b.append(\"");
			b = new StringBuffer();
			while ((c = r.read()) >= 0) {
				b.append((char) c);
			}
			for (int i = 0; i < b.length(); i++) {
				c = (int) b.charAt(i);
				if (c == 13 && i + 1 < b.length() && b.charAt(i + 1) == '\n') {
					i++;
					w.write("\");\nb.append(\"");
				} else if (c == 10 && i + 1 < b.length() && b.charAt(i + 1) == '\r') {
					i++;
					w.write("\");\nb.append(\"");
				} else if (c == 10) {
					w.write("\");\nb.append(\"");
				} else if (c == 13) {
					w.write("\");\nb.append(\"");
				} else if (c == 34) {
					w.write("\\\"");
				} else {
					if (aSkipTab && c == 9) {
						continue;
					}
					w.write(c);
				}
			}
			r.close();
			w.flush();
			w.close();
		} catch (Exception exc) {
			error(exc);
			try {
				if (w != null) {
					w.flush();
					w.close();
				}
			} catch (Exception exc2) {}
			try {
				if (r != null) {
					r.close();
				}
			} catch (Exception exc2) {}
		}
	}

	/**
	 * Ordina per Testo i value delle domande che hanno il carattere 12 dei parametri
	 * di presentazione a '1', lasciando in testa l'eventuale value nullo.
	 * @param aNewXml il documento da elaborare
	 */
	public static void sortValueList(Document aNewXml) {
		List vQstList = null;
		try {
			vQstList = aNewXml.getRootElement().selectNodes(XPATH_ALL_QST);
		} catch (Exception ex) {
			return;
		}
		for (int i = 0; i < vQstList.size(); i++) {
			Element vQst = (Element) vQstList.get(i);
			try {
				String vProp = vQst.element("Proprieta").attributeValue("TACFDL");
				if (vProp.charAt(UIQuestionObject.PARPRES_SORT_VALUES) == '1') {
					Element vRespListRootElem = vQst.element("Oggetto");
					List vRespList = vRespListRootElem.elements("Oggetto");
					int vRespListSize = vRespList.size();
					int[] vPosArray = new int[vRespListSize];
					for (int j = 0; j < vPosArray.length; j++) {
						vPosArray[j] = j;
					}
					Element v0 = (Element) vRespList.get(0);
					int vStartFrom = 0;
					if (StringUtility.isEmpty(v0.attributeValue("Codice", ""))) {
						vStartFrom = 1;
					}
					for (int j = vStartFrom; j < vRespListSize - 1; j++) {
						Element vj = (Element) vRespList.get(vPosArray[j]);
						for (int k = j + 1; k < vRespListSize; k++) {
							Element vk = (Element) vRespList.get(vPosArray[k]);
							if (vj.attributeValue("Testo").compareTo(vk.attributeValue("Testo")) > 0) {
								int vTmpPos = vPosArray[k];
								vPosArray[k] = vPosArray[j];
								vPosArray[j] = vTmpPos;
								vj = vk;
							}
						}
					}
					// ricostruisce la lista dei value nell'ordine calcolato
					Element vTmp = vQst.addElement("tmp").addElement("Oggetto");
					vTmp.addAttribute("Tipo", "").addAttribute("Parametro", "CFD_VAL").addAttribute("Codice", "")
							.addAttribute("Testo", "Elenco valori");
					for (int j = 0; j < vRespListSize; j++) {
						vTmp.add((Element) ((Element) vRespList.get(vPosArray[j])).clone());
					}
					vRespListRootElem.detach();
					vQst.add((Element) vTmp.detach());
					vQst.element("tmp").detach();
				}
			} catch (Exception e) {}
		}
	}

	/**
	 * Restituisce aValue come letterale stringa XPath: tra apici, tra virgolette se contiene un
	 * apice, e con concat() se contiene entrambi.
	 * @param aValue il valore da confrontare in un predicato
	 * @return il letterale XPath di aValue
	 */
	public static String toXPathLiteral(String aValue) {
		if (aValue.indexOf('\'') < 0)
			return "'" + aValue + "'";
		if (aValue.indexOf('"') < 0)
			return "\"" + aValue + "\"";
		return "concat('" + StringUtility.replace(aValue, "'", "',\"'\",'") + "')";
	}

	/**
	 * Registra l'XPath della domanda nella hashtable della transazione corrente.
	 * @param aQstCode codice della domanda
	 * @param aXPath XPath della domanda
	 * @return l'XPath registrato in precedenza per la domanda
	 */
	public static String addXPathQst(String aQstCode, String aXPath) {
		Hashtable<String, String> vHXPath = SessionManager.getInstance().getTransaction().getHashtableXPath();
		String vXPath = vHXPath.get(aQstCode);
		vHXPath.put(aQstCode, aXPath);
		return vXPath;
	}

	public static void deleteChildrenOggetto(Element aParent) {
		if (aParent == null) {
			return;
		}
		List vOggList = aParent.elements("Oggetto");
		for (int i = vOggList.size() - 1; i >= 0; i--) {
			((Element) vOggList.get(i)).detach();
		}
	}

	public static void addDefaultPropertyToSection(Element aSection) {
		if (aSection != null) {
			aSection.addAttribute("NodeType", "99");
			Element vProp = aSection.addElement("Proprieta");
			vProp.addAttribute("Compilata", "");
			vProp.addAttribute("TACFSC", "");
			vProp.addAttribute("TACFSB", "");
			vProp.addAttribute("TACFSA", "");
			vProp.addAttribute("VI", "");
		}
	}

	/**
	 * Restituisce il numero di ripetizione che segue il separatore nel codice del nodo.
	 * @param aNodeId codice del nodo
	 * @return il numero di ripetizione, stringa vuota se assente o non numerico
	 */
	public static String getRepetitionNumber(String aNodeId) {
		String vRepetitionNumber = "";
		try {
			int vPos = aNodeId.indexOf(CODE_SEP);
			if (vPos > 0) {
				int vNumRip = Integer.parseInt(aNodeId.substring(vPos + CODE_SEP_LEN));
				vRepetitionNumber = String.valueOf(vNumRip);
			}
		} catch (Exception ex) {
			vRepetitionNumber = "";
		}
		return vRepetitionNumber;
	}

	/**
	 * Converte la risposta numerica in formato decimale secondo lunghezza e decimali della domanda.
	 * @param aQst la domanda
	 * @param aResponse la risposta
	 * @param aResponseInTableFormat indica se la risposta e' in formato tabella
	 * @return il valore convertito, stringa vuota in caso di errore, null se mancano domanda o proprieta'
	 */
	public static String getResponseAsDouble(Element aQst, String aResponse, boolean aResponseInTableFormat) {
		String vValue = null;
		if (aQst != null) {
			Element vProp = aQst.element("Proprieta");
			if (vProp != null) {
				int vLength = toIntValue(vProp.attributeValue("TACFDN"), 0);
				int vNumDec = toIntValue(vProp.attributeValue("TACFDO"), 0);
				try {
					Double vNumberAsDouble = TelbetixUtility.codeToDouble(aResponse, vLength, vNumDec,
							aResponseInTableFormat);
					vValue = vNumberAsDouble.toString();
					if (vNumDec == 0 && vValue.indexOf("E") < 0) {
						vValue = vValue.substring(0, vValue.indexOf('.'));
					} else if (vValue.indexOf("E") < 0 && StringUtility.endsWith(vValue, ".0") && vNumDec > 1) {
						vValue = vValue + StringUtility.toSizedString("", vNumDec - 1, true, '0');
					}
				} catch (Exception exc) {
					vValue = "";
				}
			}
		}
		return vValue;
	}

	public static int toIntValue(String aNumber, int vDefault) {
		int vNumber = vDefault;
		try {
			vNumber = Integer.parseInt(aNumber);
		} catch (Exception ex) {
			vNumber = vDefault;
		}
		return vNumber;
	}

	public static String encodeString(String aString) {
		StringWriter vStrWriter = new StringWriter();
		XMLWriter vXmlWriter = new XMLWriter(vStrWriter);
		try {
			vXmlWriter.write(aString);
		} catch (IOException exc) {
			// Errore durante l'encoding XML
			LogManager.log(UILoocUpRuntime.LOG_CODE, "UIXmlUtilities. Errore encoding XML della stringa: " + aString);
			return aString;
		}
		String vResult = vStrWriter.toString();
		vResult = StringUtility.change(vResult, "\"", "&quot;");
		return vResult;
	}

	/**
	 * Removes characters not allowed in XML
	 * @param xml XML Document to sanitize
	 * @return the sanitized string
	 */
	public static String removeControlCharacters(String xml) {
		return xml.replaceAll(XML_DENY_PATTERN, "");
	}

	public static void main(String[] args) {
		String a = "w reqewroiusxoiusadf \n ew ytwet dkvc9843q5'132 \n\n\nyyyy";
		String[] b = a.split("\n");
		for (int i = 0; i < b.length; i++) {
			LogManager.log(UILoocUpRuntime.LOG_CODE, "b["+i+"]="+b[i]);
		}

		LogManager.log(UILoocUpRuntime.LOG_CODE, DateTimeUtility.getDataOra(true));
		LogManager.log(UILoocUpRuntime.LOG_CODE, DateTimeUtility.getDataOra(false));
	}

}
