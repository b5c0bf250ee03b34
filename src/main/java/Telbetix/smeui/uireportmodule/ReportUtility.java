/*
 * Builds pieces of JasperReports designs from EXB grid XML documents and serves the report-related
 * service calls of the UI. Loading the class fills CONFIGURED_STYLE_MAP with base font styles,
 * then with styles read from a server style document, so a server style with the same name as a
 * base style replaces it. Grid column codes pass through cleanColumnCode ("$" becomes "#" and an
 * I_..._BRC wrapper is removed), both in the XML attributes and in the UIGridXmlObject columns, so
 * report field names, Setup Columns and filters use the same codes. Column widths in pixels come
 * from getColumnSlice, which converts character counts to pixels through the font metrics of a
 * shared panel unless FONT_PIX forces a fixed width. manageReportService dispatches on the trimmed
 * method of a UIFunInputStructure to report generation, folder listings, viewers or JRXML
 * creation.
 */
package Telbetix.smeui.uireportmodule;

import Telbetix.smec_s.utility.FileChecker;
import Telbetix.smec_s.utility.FileOpener;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.NumberUtils;
import Telbetix.smec_s.utility.TelbetixFormatUtility;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommand.uimessage.UIMessageObject;
import Telbetix.smeui.uicommand.uimessage.UIMessageShower;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uidatastructure.uigridxml.GridOperationException;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uiform.UITextStyle;
import Telbetix.smeui.uimainmodule.EncodingManager;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.JPanel;

import net.sf.jasperreports.engine.JRAlignment;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JRStyle;
import net.sf.jasperreports.engine.JRVariable;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JRDesignBand;
import net.sf.jasperreports.engine.design.JRDesignConditionalStyle;
import net.sf.jasperreports.engine.design.JRDesignElement;
import net.sf.jasperreports.engine.design.JRDesignExpression;
import net.sf.jasperreports.engine.design.JRDesignField;
import net.sf.jasperreports.engine.design.JRDesignStyle;
import net.sf.jasperreports.engine.design.JRDesignVariable;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.export.JRGraphics2DExporter;
import net.sf.jasperreports.engine.export.JRGraphics2DExporterParameter;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Classe contenente costanti e metodi statici utili per la generazione dei report
 */
public class ReportUtility {

	/**
	 * True unless EncodingManager.CPWIN equals "1252" ignoring case; a null CPWIN also gives true,
	 * since equalsIgnoreCase(null) is false. It selects the Unicode-capable font in PDF_FONT_NAME
	 * and, in the static block, adds the "International" style and marks the normal style as not
	 * default. Static initialisers run in textual order, so this is set before PDF_FONT_NAME and
	 * the static block read it.
	 */
	public static final boolean INTERNATIONAL_MODE = ! "1252".equalsIgnoreCase(EncodingManager.CPWIN);

	// Se valorizzato (> -1) forza la larghezza in pixel di un carattere
	static int FONT_PIX = -1;
	
	// Pannello usato solo per ricavare le FontMetrics
	static JPanel UTILITY_PANEL = new JPanel();

	/**
	 * Serves both as the PDF font of every style built here and as the AWT font whose metrics
	 * getFontDimToPix measures, so character-to-pixel conversions follow the same font as the PDF
	 * output.
	 */
	public static final String PDF_FONT_NAME = INTERNATIONAL_MODE ? "Arial Unicode MS" : "Arial";

	public static final Color VERYLIGHT_GRAY = Color.decode("#E6E6E6");
	public static final Color COLOR_OBJ_GENERIC            = Color.decode("#FFFFC9");
	public static final Color COLOR_OBJ_NR                 = Color.decode("#BEF8B8");
	public static final Color COLOR_OBJ_NR_NEGATIVE        = Color.decode("#BBDAFE");
	public static final Color COLOR_OBJ_NR_INFINITE        = Color.decode("#FFC20E");
	/**
	 * The two row colours are not final, unlike the other colours here, so they can be reassigned
	 * at runtime.
	 */
	public static Color COLOR_ODD_ROW  = new Color(221, 221, 221);
	public static Color COLOR_EVEN_ROW = new Color(255, 255, 255);
	public static final Color COLOR_ALTER_ROW              = VERYLIGHT_GRAY;

	public static String EXB_ERROR_XML_COL_COD = "REPERROR";
	/**
	 * A fixed one-column error grid in the EXB layout, with column code REPERROR and one row; its
	 * header text comes from LangManager, but its row text is a literal and its Lun is fixed at
	 * "015", unlike the document built by getErrorDocument below.
	 */
	public static String EXB_ERROR_XML = "<?xml version=\"1.0\" encoding=\"" + MainApplication.ENCODING + "\"?>\r\n"
										+"<UiTelbetix Testo=\"Reports - Test (valutare se conservare) - \">\r\n"
									    +"   <Service Titolo1=\"Reports - Test (valutare se conservare)\" Titolo2=\"\" Funzione=\"F(EXB;JAREP;ERR) 1(;;) 2(;;)\" Servizio=\"JAREP\"/>\r\n"
									    +"   <Griglia>\r\n"
									    +"       <Colonna Cod=\""+EXB_ERROR_XML_COL_COD+"\" Txt=\"" + LangManager.getMsgDef("MSG.0002", "Errore") + "\" Tip=\"\" Lun=\"015\" IO=\"O\" Ogg=\"**\" Dpy=\"\" Aut=\"\" Fill=\"\"/>\r\n"
									    +"   </Griglia>\r\n"
									    +"   <Righe>\r\n"
									    +"       <Riga Fld=\"Manca Matrice \"/>\r\n"
									    +"   </Righe>\r\n"
									    +"</UiTelbetix>\r\n";
	/**
	 * Built once at class load by getErrorDocument, with a Lun equal to the longer of the two
	 * LangManager texts. testXmlValidity hands out this single instance for every invalid input,
	 * so changes a caller makes to it stay for later callers. EXB_ERROR_XML_COL_COD is declared
	 * earlier, so it is already assigned when this initialiser runs.
	 */
	public static Document EXB_ERROR_XML_DOC = getErrorDocument(EXB_ERROR_XML_COL_COD, LangManager.getMsgDef("MSG.0002", "Errore"), LangManager.getMsgDef("MSG.0791", "Manca matrice"));

	/**
	 * Special values of a page list in getPrintWhenExpressione: *ALL gives a constant true
	 * condition and *LAST a constant false one.
	 */
	public static final String PRINT_WHEN_ALL = "*ALL";
	public static final String PRINT_WHEN_LAST = "*LAST";
	public static final String INFINITY_PATTERN = "---";

	/*
	 *  Mappatura degli attributi su Styles ------------------------------------------------ <<
	 */
	public static final Color COLOR_FORE_STYLE1 = Color.blue;
	public static final Color COLOR_FORE_STYLE2 = Color.decode("#52AD56");
	public static final Color COLOR_FORE_STYLE3 = Color.red;
	public static final Color COLOR_FORE_STYLE4 = Color.decode("#7E524B");
	public static final Color COLOR_FORE_STYLE5 = Color.decode("#17CAC6");
	public static final Color COLOR_FORE_STYLE6 = Color.black;
	public static final Color COLOR_FORE_STYLE7 = Color.yellow;
	public static final Color COLOR_FORE_STYLE8 = Color.orange;
	public static final Color COLOR_FORE_STYLE9 = Color.pink;
	public static final Color COLOR_FORE_STYLEm = Color.black;

	public static final Color COLOR_BACK_STYLE1 = null;
	public static final Color COLOR_BACK_STYLE2 = null;
	public static final Color COLOR_BACK_STYLE3 = null;
	public static final Color COLOR_BACK_STYLE4 = null;
	public static final Color COLOR_BACK_STYLE5 = null;
	public static final Color COLOR_BACK_STYLE6 = null;
	public static final Color COLOR_BACK_STYLE7 = null;
	public static final Color COLOR_BACK_STYLE8 = null;
	public static final Color COLOR_BACK_STYLE9 = null;
	public static final Color COLOR_BACK_STYLEm = Color.decode("#FF6666");
	public static final Color COLOR_BACK_STYLEa = Color.decode("#C19CD1");
	public static final Color COLOR_BACK_STYLEe = Color.decode("#82FDB6");
	public static final Color COLOR_BACK_STYLEf = Color.decode("#FF80FF");

	public static final boolean ITALIC_FORE_STYLE1 = false;
	public static final boolean ITALIC_FORE_STYLE2 = false;
	public static final boolean ITALIC_FORE_STYLE3 = false;
	public static final boolean ITALIC_FORE_STYLE4 = false;
	public static final boolean ITALIC_FORE_STYLE5 = false;
	public static final boolean ITALIC_FORE_STYLE6 = false;
	public static final boolean ITALIC_FORE_STYLE7 = false;
	public static final boolean ITALIC_FORE_STYLE8 = false;
	public static final boolean ITALIC_FORE_STYLE9 = false;
	public static final boolean ITALIC_FORE_STYLEm = true;

	public static final boolean BOLD_FORE_STYLE1 = true;
	public static final boolean BOLD_FORE_STYLE2 = true;
	public static final boolean BOLD_FORE_STYLE3 = true;
	public static final boolean BOLD_FORE_STYLE4 = true;
	public static final boolean BOLD_FORE_STYLE5 = true;
	public static final boolean BOLD_FORE_STYLE6 = true;
	public static final boolean BOLD_FORE_STYLE7 = true;
	public static final boolean BOLD_FORE_STYLE8 = true;
	public static final boolean BOLD_FORE_STYLE9 = true;
	public static final boolean BOLD_FORE_STYLEm = false;

	public static final boolean UNDERLINE_FORE_STYLE1 = false;
	public static final boolean UNDERLINE_FORE_STYLE2 = false;
	public static final boolean UNDERLINE_FORE_STYLE3 = false;
	public static final boolean UNDERLINE_FORE_STYLE4 = false;
	public static final boolean UNDERLINE_FORE_STYLE5 = false;
	public static final boolean UNDERLINE_FORE_STYLE6 = false;
	public static final boolean UNDERLINE_FORE_STYLE7 = false;
	public static final boolean UNDERLINE_FORE_STYLE8 = false;
	public static final boolean UNDERLINE_FORE_STYLE9 = false;
	public static final boolean UNDERLINE_FORE_STYLEm = true;

	/*
	 * FINE Mappatura degli attributi su Styles ------------------------------------------------ >>
	 */

	protected static HashMap<String, JRDesignStyle> CONFIGURED_STYLE_MAP = null;
	static {

		/*
		 * Costruisce gli stili di base (Arial normale, bold, italic, bold-italic
		 * ed eventualmente "International") e poi aggiunge quelli configurati
		 * lato server
		 */
		if (CONFIGURED_STYLE_MAP == null) {

			// The map is keyed by style name and filled once here; entries put later replace
			// earlier ones with the same name, so a server-configured style can override a base
			// style.
			CONFIGURED_STYLE_MAP = new HashMap<String, JRDesignStyle>();

			// Only with a code page other than 1252: an extra bold-italic style named
			// "International".
			if (INTERNATIONAL_MODE) {
				JRDesignStyle vInternationalStyle = new JRDesignStyle();

				vInternationalStyle.setName("International");
				vInternationalStyle.setFontName(PDF_FONT_NAME);
				vInternationalStyle.setFontSize(12);
				// getFontEncoding yields "Cp" plus the code page, or "Identity-H" for code page
				// 65001; every style built here gets that same encoding and an embedded PDF font.
				vInternationalStyle.setPdfEncoding(getFontEncoding());
				vInternationalStyle.setPdfFontName(PDF_FONT_NAME);
				vInternationalStyle.setPdfEmbedded(true);
				vInternationalStyle.setItalic(Boolean.TRUE);
				vInternationalStyle.setBold(Boolean.TRUE);
				vInternationalStyle.setStyledText(Boolean.TRUE);

				CONFIGURED_STYLE_MAP.put("International", vInternationalStyle);
			}

			JRDesignStyle vNormalStyle = new JRDesignStyle();

			vNormalStyle.setName("Arial_Normal");
			vNormalStyle.setFontName(PDF_FONT_NAME);
			vNormalStyle.setFontSize(12);
			vNormalStyle.setPdfEncoding(getFontEncoding());
			vNormalStyle.setPdfFontName(PDF_FONT_NAME);
			vNormalStyle.setPdfEmbedded(true);
			vNormalStyle.setStyledText(Boolean.TRUE);
			// In international mode the normal style is explicitly flagged as not being the report
			// default.
			if (INTERNATIONAL_MODE)
				vNormalStyle.setDefault(false);
		    CONFIGURED_STYLE_MAP.put("Arial_Normal", vNormalStyle);

			JRDesignStyle vBoldStyle = new JRDesignStyle();

			vBoldStyle.setName("Arial_Bold");
			vBoldStyle.setFontName(PDF_FONT_NAME);
			vBoldStyle.setFontSize(12);
			vBoldStyle.setPdfEncoding(getFontEncoding());
			vBoldStyle.setPdfFontName(PDF_FONT_NAME);
			vBoldStyle.setBold(Boolean.TRUE);
			vBoldStyle.setPdfEmbedded(true);
			vBoldStyle.setStyledText(Boolean.TRUE);
			
			CONFIGURED_STYLE_MAP.put("Arial_Bold", vBoldStyle);

			JRDesignStyle vItalicStyle = new JRDesignStyle();

			vItalicStyle.setName("Arial_Italic");
			vItalicStyle.setFontName(PDF_FONT_NAME);
			vItalicStyle.setFontSize(12);
			vItalicStyle.setPdfEncoding(getFontEncoding());
			vItalicStyle.setPdfFontName(PDF_FONT_NAME);
			vItalicStyle.setPdfEmbedded(true);
			vItalicStyle.setItalic(Boolean.TRUE);
			vItalicStyle.setStyledText(Boolean.TRUE);

			CONFIGURED_STYLE_MAP.put("Arial_Italic", vItalicStyle);

			JRDesignStyle vBoldItalicStyle = new JRDesignStyle();

			vBoldItalicStyle.setName("Arial_BoldItalic");
			vBoldItalicStyle.setFontName(PDF_FONT_NAME);
			vBoldItalicStyle.setFontSize(12);
			vBoldItalicStyle.setPdfEncoding(getFontEncoding());
			vBoldItalicStyle.setPdfFontName(PDF_FONT_NAME);
			vBoldItalicStyle.setPdfEmbedded(true);
			vBoldItalicStyle.setItalic(Boolean.TRUE);
			vBoldItalicStyle.setBold(Boolean.TRUE);
			vBoldItalicStyle.setStyledText(Boolean.TRUE);

			CONFIGURED_STYLE_MAP.put("Arial_BoldItalic", vBoldItalicStyle);

			/*
			 * Stili configurati lato server
			 */
			Document vSetDoc = UIXmlUtilities.buildDocumentFromXmlString(UIXmlProvider.readXml(UIFunctionDecoder.getFunInputStructure("F(EXD;*SCO;)2(MB;SCP_SCH;J3_SET_STD)")));

			if (vSetDoc != null) {
				Element vRoot = vSetDoc.getRootElement();

				if (vRoot != null) {
					// Walks the root, then every Sez, then every Styles child, then each element
					// inside Styles; every such element that carries a Name becomes one style,
					// whatever its tag name.
					List<Element> sezElements = vRoot.elements("Sez");
					for (Iterator sezIterator = sezElements.iterator(); sezIterator.hasNext();) {
						Element vSezEl = (Element) sezIterator.next();

						if (vSezEl != null) {

							List<Element> stylesElements = vSezEl.elements("Styles");
							for (Iterator<Element> iterator = stylesElements.iterator(); iterator.hasNext();) {
								Element vStylesEl = iterator.next();

								if (vStylesEl != null) {
									ArrayList<Element> vStyleList = new ArrayList<Element>(vStylesEl.elements());

									Iterator<Element> vStyleIter = vStyleList.iterator();
									UIReportGenerator.log("Carico stile report", false);
									UIReportGenerator.log("NAME\t\tFG\t\tBG\t\tUL\t\tBD\t\tIT", false);
									while (vStyleIter.hasNext()) {
										Element vStyleEl = vStyleIter.next();

										if (vStyleEl != null) {
											String vName = vStyleEl.attributeValue("Name");
											// Missing attributes fall back to defaults: a fixed
											// foreground colour code, no background code, and "No"
											// for italic, bold and underline. Each entry is logged
											// as one tab-separated row before its Name is checked.
											String vForeColor = vStyleEl.attributeValue("FontColor", "R000G000B000");
											String vBackColor = vStyleEl.attributeValue("BackColor", null);
											String vItalic = vStyleEl.attributeValue("FontItalic", "No");
											String vBold = vStyleEl.attributeValue("FontBold", "No");
											String vUnderline = vStyleEl.attributeValue("FontULine", "No");
											UIReportGenerator.log(vName + "\t\t" + vForeColor + "\t\t" + vBackColor + "\t\t" + vUnderline + 
													"\t\t" + vBold + "\t\t" + vItalic, false);

											// Elements without a Name are logged but not added.
											if (vName != null) {
												JRDesignStyle vStyle = new JRDesignStyle();
												vStyle.setName(vName);
												vStyle.setFontName(PDF_FONT_NAME);
												vStyle.setFontSize(12);
												// Each colour is applied only when
												// colorCodeToColorObj returns non-null, so an absent
												// background leaves the style's background unset.
												Color vBgColor = TelbetixFormatUtility.colorCodeToColorObj(vBackColor);
												Color vFgColor = TelbetixFormatUtility.colorCodeToColorObj(vForeColor);
												if (vFgColor != null) {
													vStyle.setForecolor(vFgColor);
												}
												if (vBgColor != null) { 
													vStyle.setBackcolor(vBgColor);
												}
												vStyle.setItalic(UIXmlUtilities.isPositiveAttribute(vItalic));
												vStyle.setBold(UIXmlUtilities.isPositiveAttribute(vBold));
												
												// Un solo stile padre: per bold e italic insieme serve lo stile combinato
												if (vStyle.isItalic() && vStyle.isBold()) {
													// The parent is chosen after setItalic and setBold,
													// so the checks reflect the attributes just read; a
													// style that is neither bold nor italic keeps no
													// parent.
													vStyle.setParentStyle(vBoldItalicStyle);
												} else if (vStyle.isItalic()) {
													vStyle.setParentStyle(vItalicStyle);
												} else if (vStyle.isBold()) {
													vStyle.setParentStyle(vBoldStyle);
												}
												vStyle.setUnderline(UIXmlUtilities.isPositiveAttribute(vUnderline));
												vStyle.setPdfFontName(PDF_FONT_NAME);
												vStyle.setPdfEncoding(getFontEncoding());
												vStyle.setPdfEmbedded(true);
												vStyle.setStyledText(Boolean.TRUE);
												
												// Keyed by the raw Name, so an element named like a
												// base style replaces that base style in the map,
												// while server styles built afterwards still take
												// the original base objects as parents.
												CONFIGURED_STYLE_MAP.put(vName, vStyle);
											}
										}
									} // Loop degli Style
								}
							}
						}
					}
				}
			}
		}
	}


	/**
	 * Ritorna uno stile Jasper con uno stile condizionale (sfondo bianco, grassetto)
	 * se aStyle e' valorizzato
	 * @param aStyle
	 * @return JRStyle
	 */
	public static JRStyle getConditionalStyle(UITextStyle aStyle) {

		// Returns a new, unnamed design style on each call. Only whether aStyle is null matters:
		// when it is non-null, one conditional style is attached (white background, blank when
		// null, bold, embedded PDF font); none of aStyle's values are read.
		JRDesignStyle vRetStyle = new JRDesignStyle();
		UITextStyle vStyleConfiguration = aStyle;
		if (vStyleConfiguration != null) {
			JRDesignConditionalStyle vConditionalStyle = new JRDesignConditionalStyle();
			vConditionalStyle.setBackcolor(Color.white);
			vConditionalStyle.setBlankWhenNull(Boolean.TRUE);
			vConditionalStyle.setBold(Boolean.TRUE);
			vConditionalStyle.setPdfEmbedded(true);
			vRetStyle.addConditionalStyle(vConditionalStyle);
		}
		
		return vRetStyle;
	}
	
	/**
	 * Ritorna sempre null
	 * 
	 * @param aEl
	 * @return JRStyle
	 */
	public static JRStyle getStyleFromElement(Element aEl) {
		
		return null;

	} 

	/**
	 * Builds a one-row, one-column grid document in the same layout as EXB_ERROR_XML. Null
	 * arguments become "1", "" and "". Lun is the longer of the header and the row text, e.g.
	 * header "Errore" (6 chars) and message "Manca matrice" (13 chars) give Lun="13"; values go
	 * into the XML attributes as given.
	 */
	public static Document getErrorDocument(String aColCod, String aColTxt, String aTextToShow) {
		if (aColCod == null) {
			aColCod = "1";
		}
		if (aColTxt == null) {
			aColTxt = "";
		}
		if (aTextToShow == null) {
			aTextToShow = "";
		}
		String vXmlString = 
				   "<?xml version=\"1.0\" encoding=\"" + MainApplication.ENCODING + "\"?>\r\n"
				   +"<UiTelbetix Testo=\"Reports - Test (valutare se conservare) - \">\r\n"
				   +"   <Service Titolo1=\"Reports - Test (valutare se conservare)\" Titolo2=\"\" Funzione=\"F(EXB;JAREP;ERR) 1(;;) 2(;;)\" Servizio=\"JAREP\"/>\r\n"
				   +"   <Griglia>\r\n"
				   +"       <Colonna Cod=\""+aColCod+"\" Txt=\""+aColTxt+"\" Tip=\"\" Lun=\""+Math.max(aColTxt.length(), aTextToShow.length())+"\" IO=\"O\" Ogg=\"**\" Dpy=\"\" Aut=\"\" Fill=\"\"/>\r\n"
				   +"   </Griglia>\r\n"
				   +"   <Righe>\r\n"
				   +"       <Riga Fld=\""+aTextToShow+"\"/>\r\n"
				   +"   </Righe>\r\n"
				   +"</UiTelbetix>\r\n";
		
		// The string is parsed by UIXmlUtilities; what it returns when parsing fails is up to that
		// method.
		return UIXmlUtilities.buildDocumentFromXmlString(vXmlString);

	}

	/**
	 * Pulisce i codici colonna (Cod, Formula e Ogg posizionale) della griglia,
	 * sostituendo i "$" con "#"
	 * 
	 * @param aOriginalDocument
	 * @return Document pulito
	 */
	public static Document cleanUnsupported(Document aOriginalDocument) {
		// Modifies aOriginalDocument in place and returns that same instance; a null input gives
		// null.
		Document vDoc = aOriginalDocument;
		if (vDoc == null) {
			return null;
		}
		Element vSetupEl = vDoc.getRootElement().element("Setup");
		if (vSetupEl != null) {
			String vColumnsFromSetup = vSetupEl.attributeValue("Columns");
			if (vColumnsFromSetup != null) {
				String[] vSplitted = vColumnsFromSetup.split("\\|");
				String vSingleColDef;
				String vCleaned = "";
				for (int i = 0; i < vSplitted.length; i++) {
					vSingleColDef = vSplitted[i];
					vCleaned = vCleaned.concat(cleanColumnCode(vSplitted[i])).concat("|");
				}
				if (vCleaned.endsWith("|")) {
					vCleaned = new String(vCleaned.substring(0, vCleaned.length() - 1));
				}
			}
		}
		
		// A document without Griglia comes back unchanged.
		Element vColumnsEl = vDoc.getRootElement().element("Griglia");
		if (vColumnsEl == null) {
			return vDoc;
		}
		// Every Colonna gets its Cod rewritten through cleanColumnCode, and its Formula too when
		// present, so codes and formulas share the "#" form.
		for (Iterator vColumnIter = vColumnsEl.elementIterator("Colonna"); vColumnIter.hasNext();) {
			Element vSingleColumnEl = (Element) vColumnIter.next();
			String vColumnCode = vSingleColumnEl.attributeValue("Cod");
			String vCleanColumnCode = cleanColumnCode(vColumnCode);

			vSingleColumnEl.addAttribute("Cod", vCleanColumnCode);

			// Pulisco la FORMULA
			String vColumnFormula = vSingleColumnEl.attributeValue("Formula");
			if (vColumnFormula != null) {
				String vCleanFormula = cleanColumnCode(vColumnFormula);
				vSingleColumnEl.addAttribute("Formula", vCleanFormula);
			}
			
			// Pulisco l'OGGETTO
			String vColumnOgg = vSingleColumnEl.attributeValue("Ogg");
			// Ogg is cleaned only when it holds "$", "[" and "]" together, e.g. "AB[$C]" becomes
			// "AB[#C]", while "$X" with no brackets is kept as is.
			if (vColumnOgg != null && vColumnOgg.indexOf("$") > -1 && vColumnOgg.indexOf("[") > -1 && vColumnOgg.indexOf("]") > -1) {
				String vCleanColumnOgg = cleanColumnCode(vColumnOgg);
				vSingleColumnEl.addAttribute("Ogg", vCleanColumnOgg);
			}
		}

		return vDoc;
	}
	
	/**
	 * A null column gives "". Double quotes are removed because appendEXBFieldsToReport embeds the
	 * result inside a quoted Java string literal of a variable expression; e.g. the text Qty "net"
	 * becomes Qty net.
	 */
	public static String getCleanedColumnTxt(UIGridColumn aColumn) {

		String vColDec = aColumn != null ? aColumn.getTxt() : "";

		if ("".equalsIgnoreCase(vColDec)) {
			vColDec = "";
		}
		if (vColDec.indexOf("\"") > -1) {
			vColDec = vColDec.replaceAll("\"", "");
		}

		return vColDec;
	}
	
	/**
	 * Dato il testo (potenzialmente composto) della colonna ritorna la lunghezza
	 * della parte piu' lunga
	 * 
	 * @param aColumn
	 * @return int
	 */
	public static int getCleanedColumnTxtLength(UIGridColumn aColumn) {

		// The result starts at the length of the whole cleaned text, and each "|"-separated part,
		// cleaned by splitAndCleanColumnCode, can only raise it. Cleaning never lengthens a part,
		// so the result is the length of the whole text, e.g. "Qta|Totale" gives 10.
		String vColTxt = getCleanedColumnTxt(aColumn);

		int vRet = 0;

		if (vColTxt != null) {
			vRet = vColTxt.length();

			if (vColTxt.indexOf("|") > -1) {
				String vTxtArr[] = { vColTxt };

				vTxtArr = splitAndCleanColumnCode(vColTxt, "\\|");
				for (int j = 0; j < vTxtArr.length; j++) {
					vRet = Math.max(vRet, vTxtArr[j].length());
				}
			}
		}

		return vRet;
	}
	
	
	/**
	 * Effettua lo split della stringa e pulisce ogni codice colonna ottenuto
	 * (vedi cleanColumnCode)
	 * 
	 * @param aString
	 * @param aSplitter
	 * @return String[]
	 */
	public static String[] splitAndCleanColumnCode(String aString, String aSplitter) {

		// Same as the four-argument form with visibility checking on and no grid object; without a
		// grid object the visibility flag has no effect, so every cleaned part is kept.
		return splitAndCleanColumnCode(aString, aSplitter, true);
	}
	
	/**
	 * Delegates with no grid object, so aCheckVisibility is not consulted.
	 */
	public static String[] splitAndCleanColumnCode(String aString, String aSplitter, boolean aCheckVisibility) {

		return splitAndCleanColumnCode(aString, aSplitter, aCheckVisibility, null);
	}
	
	/**
	 * aSplitter is a regular expression, hence callers pass "\\|". Each part goes through
	 * cleanColumnCode. With a grid object, a code is kept when aCheckVisibility is false, when its
	 * column is of a visible type, or when it is among the setup's visible column codes; e.g.
	 * "A$1|HID|B", where HID passes neither test, gives ["A#1","B"]. A null aString returns a
	 * one-element array holding null; String.split drops trailing empty parts but keeps inner
	 * ones.
	 */
	public static String[] splitAndCleanColumnCode(String aString, String aSplitter, boolean aCheckVisibility, UIGridXmlObject aGridXmlObject) {
		ArrayList<String> vColumnCodeListFromSetup = new ArrayList<String>();
		if (aGridXmlObject != null) {
			// Copied into a list once, before the loop, for the contains checks.
			vColumnCodeListFromSetup = new ArrayList<String>(Arrays.asList(aGridXmlObject.getVisibleColumnsCodeFromSetup()));
		}

		String[] vRet = { aString };
		if (aString != null) {
			String[] vTempArr = aString.split(aSplitter);
			ArrayList<String> vColList = new ArrayList<String>();
			for (int i = 0; i < vTempArr.length; i++) {
				String vColCod = cleanColumnCode(vTempArr[i]);
				// Con il GridXmlObject tengo solo i codici di colonne visibili
				// o presenti fra le colonne visibili del setup
				if (aGridXmlObject != null) {
					// String.split never yields null elements, and cleanColumnCode returns null
					// only for null input, so vColCod is never null here.
					if (vColCod != null     
								&&     
						   ( ( !aCheckVisibility || UIGridXmlObject.isVisibleColumnType(aGridXmlObject.getColumnByCode(vColCod)) )
							  ||
						     vColumnCodeListFromSetup.contains(vColCod)
						   )
							) 
					{
						vColList.add(vColCod);
					}
				} else {
					// Semplicemente estraggo il codice
					if (vColCod != null) {
						vColList.add(vColCod);
					}
				}
			}
			// Kept codes follow the order of the input string.
			vRet = vColList.toArray(new String[vColList.size()]);
		}
		return vRet;
	}
	
	/**
	 * A null column gives "", which cleanColumnCode returns unchanged.
	 */
	public static String getCleanedColumnCode(UIGridColumn aColumn) {
		String vColCod = aColumn != null ? aColumn.getCod() : "";
		return cleanColumnCode(vColCod);
	}
	
	/**
	 * Replaces every "$" with "#", then removes a leading "I_" and a trailing "_BRC" when the
	 * trimmed code has both, e.g. "I_A$B_BRC" gives "A#B". A null input is returned as null.
	 */
	public static String cleanColumnCode(String aColumnCode) {

		if (aColumnCode != null) { 
			String vColCod = aColumnCode;
			boolean vFoundIllegal = true;
			// Repeats until no "$" is left, so the result holds none whether StringUtility.replace
			// changes one occurrence or all of them.
			while (vFoundIllegal) {
				vFoundIllegal = false;
				if (vColCod.indexOf("$") > -1) {
					vColCod = StringUtility.replace(vColCod, "$", "#");
					vFoundIllegal = true;
				}
			}
			if (vColCod.trim().startsWith("I_") && vColCod.trim().endsWith("_BRC")) {
				vColCod = vColCod.substring("I_".length(), vColCod.length() - "_BRC".length());
			}
			return vColCod;
		}

		return aColumnCode;
		

	}
	/**
	 * Returns the input when it has a root with a Griglia child. A null document, a missing root
	 * or a missing Griglia gives the shared EXB_ERROR_XML_DOC instead, so callers receive a
	 * document with a grid unless that shared one is itself null.
	 */
	public static Document testXmlValidity(Document aExbXmlDocument) {

		Document vXmlDocument = aExbXmlDocument;

		if (vXmlDocument == null) {
			vXmlDocument = EXB_ERROR_XML_DOC;
		} else {

			// Controllo vera validita'
			Element vRootEl = vXmlDocument.getRootElement();
			Element vGrigliaEl = vRootEl == null ? null : vRootEl.element("Griglia");

			if (vGrigliaEl == null) {
				vXmlDocument = EXB_ERROR_XML_DOC;
			}
		}
		return vXmlDocument;
	}


	/**
	 * Ritorna tutti i nodi Campo del documento
	 * 
	 * @param aXmlDocument di origine
	 * @return List di nodi Campo
	 */
	public static List getFieldList(Document aXmlDocument) {
		// Returns null, not an empty list, for a null document; the XPath "//Campo" matches Campo
		// elements at any depth.
		List vRetList=null;

		if (aXmlDocument != null) {
			vRetList = aXmlDocument.getRootElement().selectNodes("//Campo");
		}

		return vRetList;
	}

	/**
	 * Aggiunge i campi di EXB al report partendo dalle informazioni in aColumns,
	 * inserendo il campo nell'elenco fields (con la sua classe) e una variabile
	 * header con il testo della colonna
	 * 
	 * @param aReportDesign design del report
	 * @param aColumns da aggiungere
	 * @throws JRException
	 */
	public static void appendEXBFieldsToReport(JasperDesign aReportDesign, UIGridColumn[] aColumns) throws JRException {
		JRDesignField vTempField = null;
		JRDesignVariable vTempVar = null;
		String vColumnsName = null;
		String vColumnHeader = null;
		UIGridColumn[] vColumns = aColumns;

		Map vVarMap = aReportDesign.getVariablesMap();
		Map vFieldMap = aReportDesign.getFieldsMap();

		// Null entries in aColumns are skipped. The field name is the column's Cod as it stands,
		// with no further cleaning, and its value class comes from TableDriver for that column.
		for (int i = 0; i < vColumns.length; i++) {
			if (vColumns[i] != null) {
				// le aggiungo: colonna della matrice -> campo report
				vColumnsName = vColumns[i].getCod();
				vTempField = new JRDesignField();
				vTempField.setName(vColumnsName);
				vTempField.setValueClassName(TableDriver.getValueClassName(vColumns[i]));
				// Se c'e' gia' non lo aggiungo di nuovo
				if (!vFieldMap.containsKey(vTempField.getName())) {
					aReportDesign.addField(vTempField);
				}

				// Aggiungo anche una variabile per l'header
				vColumnHeader = getCleanedColumnTxt(vColumns[i]);

				vTempVar = new JRDesignVariable();
				// One String variable per column, named Cod plus "_HEADER", e.g. column QTA with
				// text Quantity gives QTA_HEADER with expression new String("Quantity"). The same
				// expression serves as the initial and the per-record value and resets per report,
				// so the value stays the header text.
				vTempVar.setName(vColumnsName + "_HEADER");
				vTempVar.setValueClassName("java.lang.String");
				JRDesignExpression vExprValue = new JRDesignExpression();
				vExprValue.setValueClassName("java.lang.String");
				vExprValue.setText("new String(\"" + vColumnHeader + "\")");
				vTempVar.setInitialValueExpression(vExprValue);
				vTempVar.setExpression(vExprValue);
				vTempVar.setResetType(JRVariable.RESET_TYPE_REPORT);

				// A name already declared in the design is not added again, for header variables
				// as for fields.
				if (!vVarMap.containsKey(vTempVar.getName())) {
					aReportDesign.addVariable(vTempVar);
				}
			}
		}
	}

	/**
	 * @param aReportDesign
	 * @param aEXBFunInputStructure
	 * @param aEXBXmlDocument
	 * @param aOverrideEl Override <Setup> dopo il reperimento del doc dal server
	 * @return
	 */
	public static UIGridXmlObject addEXBFieldsToReport(JasperDesign aReportDesign, UIFunInputStructure aEXBFunInputStructure, Document aEXBXmlDocument, Element aOverrideEl) {

		if (aOverrideEl != null && MainApplication.DEBUG) {
			UIReportGenerator.log("addEXBFieldsToReport: " + aOverrideEl.asXML(), false);
		}

		String[] vCols=null;
		UIGridXmlObject vGridXmlObject = null;
		UIReportGenerator.log("addEXBFieldsToReport 1: " + GregorianCalendar.getInstance().getTimeInMillis(), false);
		// The caller's structure is changed in place: its program is set to "EXB" before the XML
		// is read with it.
		if (aEXBFunInputStructure != null) {
			// Normalizzo
			if (!"EXB".equals(aEXBFunInputStructure.getProgramma())) {
				aEXBFunInputStructure.setProgramma("EXB");
			}
		}
		Document vXmlDocument = null;
		// A document passed by the caller is used as is and is later changed in place by cleaning
		// and by the override Setup.
		if (aEXBXmlDocument != null) {
			vXmlDocument = aEXBXmlDocument;
		} else {
			String vXml = UIXmlProvider.readXml(aEXBFunInputStructure);
			UIReportGenerator.log("addEXBFieldsToReport 2: " + GregorianCalendar.getInstance().getTimeInMillis(), false);
			// A parse exception leaves the document null, which testXmlValidity below replaces
			// with the shared error document.
			try {
				vXmlDocument = UIXmlUtilities.buildDocumentFromXmlString(vXml);
				UIReportGenerator.log("addEXBFieldsToReport 3: " + GregorianCalendar.getInstance().getTimeInMillis(), false);
			} catch (Exception vExc) {
				vXmlDocument = null;
			}
		}

		// Controllo 
		vXmlDocument = ReportUtility.testXmlValidity(vXmlDocument);
		if (vXmlDocument == null) {
			return vGridXmlObject;
		}
		try {
			vXmlDocument = cleanUnsupported(vXmlDocument);
			if (vXmlDocument != null && MainApplication.DEBUG) {
				LogManager.logSYSOUT("Richiesto report da XML:\n " + vXmlDocument.asXML());
			}
			// With an override, the document's first Setup is removed only when its _Type (empty
			// when absent) equals the override's _Type ignoring case; a copy of the override is
			// then appended. When the types differ both remain, and since getSetupElement looks
			// only at the first Setup, the document's own Setup stays in effect.
			if (aOverrideEl != null) {
				// DELETE SETUP IMPLICITO
				Element vImpliedSetupEl =  vXmlDocument.getRootElement().element("Setup");
				if (vImpliedSetupEl != null && (vImpliedSetupEl.attributeValue("_Type", "")).equalsIgnoreCase(aOverrideEl.attributeValue("_Type"))) {
					vXmlDocument.getRootElement().element("Setup").detach();
				}

				// ADD SETUP COL
				vXmlDocument.getRootElement().add(aOverrideEl.createCopy());
			}
			UIReportGenerator.log("addEXBFieldsToReport 4: " + GregorianCalendar.getInstance().getTimeInMillis(), false);

			// Built after cleaning and the override, so the grid object sees the cleaned codes and
			// the final Setup.
			vGridXmlObject = new UIGridXmlObject(vXmlDocument, true, true);
			UIReportGenerator.log("addEXBFieldsToReport 5: " + GregorianCalendar.getInstance().getTimeInMillis(), false);

			// Setup
			Element vSetupEl = getSetupElement(vXmlDocument);
			if (vSetupEl != null) {
				// Colonne: i codici vengono puliti ($ -> #)
				String vColumnsToGet = vSetupEl.attributeValue("Columns");
				if (vColumnsToGet != null) {

					// Rewrites Columns with only the cleaned codes that pass the visibility tests,
					// joined by "|", e.g. "A$1|HID|B" becomes "A#1|B" when HID is neither visible
					// nor among the setup's visible columns.
					vCols = splitAndCleanColumnCode(vColumnsToGet, "\\|", true, vGridXmlObject);

					String vNewColumnsString = "";
					for (int i = 0; i < vCols.length; i++) {
						vNewColumnsString += (vCols[i] + "|");
					}
					if (vNewColumnsString.endsWith("|")) {
						vNewColumnsString = vNewColumnsString.substring(0, vNewColumnsString.length() - 1);
					}

					vSetupEl.addAttribute("Columns", vNewColumnsString);

					// Formulas in Setup TAGLIA I $!
					String vFormulas = vSetupEl.attributeValue("Formulas");
					// Every "$" in Formulas becomes "#", the same form given to the column codes.
					if (vFormulas != null) {
						if (StringUtility.contains(vFormulas, "$")) {
							vFormulas = StringUtility.replace(vFormulas, "$", "#");
						}
					}
					vSetupEl.addAttribute("Formulas", vFormulas);
				}
				// The setup node is set before joinWithAdditionalColumnTables, whose returned
				// object replaces vGridXmlObject for everything that follows.
				vGridXmlObject.setSetupNode(vSetupEl);
				// Prima devo integrare le tabelle con i due nodi totale
				vGridXmlObject = vGridXmlObject.joinWithAdditionalColumnTables();
				UIGridColumn[] vColsArr = vGridXmlObject.getColumns();
				// Columns of the joined object that still hold "$" are renamed in place with
				// cleanColumnCode, so field names match the cleaned codes in Setup.
				for (int vI = 0; vI < vColsArr.length; vI++) {
					UIGridColumn vUiGridColumn = vColsArr[vI];
					String vColCod = vUiGridColumn.getCod();
					if (vColCod.indexOf("$") > -1) {
						vUiGridColumn.setCod(cleanColumnCode(vColCod));
					}

				}
			} else if (aOverrideEl != null) {
				String vColumnsToGet = aOverrideEl.attributeValue("Columns");
				if (vColumnsToGet != null) {
					vCols = splitAndCleanColumnCode(vColumnsToGet, "\\|", true, vGridXmlObject);
				}
				vGridXmlObject.setSetupNode(vSetupEl);
				// Prima devo integrare le tabelle con i due nodi totale
				vGridXmlObject = vGridXmlObject.joinWithAdditionalColumnTables();
				UIGridColumn[] vColsArr = vGridXmlObject.getColumns();
				for (int vI = 0; vI < vColsArr.length; vI++) {
					UIGridColumn vUiGridColumn = vColsArr[vI];
					String vColCod = vUiGridColumn.getCod();
					if (vColCod.indexOf("$") > -1) {
						vUiGridColumn.setCod(cleanColumnCode(vColCod));
					}

				}

			}

			// Both branches take every column of the grid object, so vCols does not narrow the
			// fields added.
			UIGridColumn[] vColumns;
			if (vCols != null && vCols.length > 0) {
				vColumns = vGridXmlObject.getColumns();
			} else {
				// Prendo tutte le colonne
				vColumns = vGridXmlObject.getColumns();
			}

			UIReportGenerator.log("addEXBFieldsToReport 6: " + GregorianCalendar.getInstance().getTimeInMillis(), false);
			// A JRException from adding fields is caught below, and the grid object is returned
			// either way.
			appendEXBFieldsToReport(aReportDesign, vColumns);

		} catch (JRException e) {
		}

		return vGridXmlObject;

	}


	/**
	 * Aggiunge al design del report una variabile String per ogni variabile del report
	 *   
	 * @param aReport
	 */
	public static void addVarFieldsToReport(AbstractReport aReport) {

		// Each report variable becomes a String design variable whose constant expression holds
		// the escaped value in a Java string literal, reset per report.
		Hashtable vVariableMap = aReport.getReportVariablesMap();

		if (vVariableMap != null && vVariableMap.size() > 0) {
			Enumeration vKeys = vVariableMap.keys();

			String vTmpKey = null;
			String vTmpValue = null;
			JRDesignVariable vTmpVar = null;

			// A copy of the design's variables, taken before the loop, so removals inside the loop
			// do not change the lookups.
			HashMap vExistingVarMap = new HashMap(aReport.getReportDesign().getVariablesMap());

			while (vKeys.hasMoreElements()) {

				vTmpKey = (String) vKeys.nextElement();

				// Se c'e' lo tolgo
				boolean vJustRemoved = false;
				// An existing design variable with the same name is removed first, so the report
				// value replaces it; the test below is therefore true for every key.
				if (vExistingVarMap.containsKey(vTmpKey)) {
					aReport.getReportDesign().removeVariable(vTmpKey);
					vJustRemoved = true;
				}
				if (  (!vExistingVarMap.containsKey(vTmpKey)) ||  vJustRemoved) {
					vTmpValue = (String) vVariableMap.get(vTmpKey);
					vTmpVar = new JRDesignVariable();
					vTmpVar.setName(vTmpKey);
					vTmpVar.setValueClassName("java.lang.String");
					JRDesignExpression vExprValue = new JRDesignExpression();
					vExprValue.setValueClassName("java.lang.String");
					// The value passes through StringUtility.escape before it is placed between
					// quotes in the expression. A Hashtable holds no null values, so vTmpValue is
					// non-null here.
					vTmpValue = StringUtility.escape(vTmpValue);
					vExprValue.setText("new String(\""+vTmpValue.toString()+"\")");
					
					vTmpVar.setExpression(vExprValue);
					vTmpVar.setInitialValueExpression(vExprValue);
					vTmpVar.setResetType(JRVariable.RESET_TYPE_REPORT);

					// A failed add is logged and the loop goes on with the next key.
					try {
						aReport.getReportDesign().addVariable(vTmpVar);
					} catch (JRException vExc) {
						UIReportGenerator.log("Errore nell'aggiungere variabile " + vTmpVar.getName() + " al ReportDesign di " + aReport.getReportCode(), false);
					}
				}
			}
		}
	}

	/**
	 * Definisce il filtro, basato sul setup (e su quello del MAT)
	 * 
	 * @param aReportDesign
	 * @param aGridXmlObject
	 * @param aReport
	 * @return GridXmlObject
	 */	
	public static UIGridXmlObject addEXBFilterExpressionToReport(JasperDesign aReportDesign, UIGridXmlObject aGridXmlObject, 
																 AbstractReport aReport) {

		// Applico il filtro (Elementi da SETUP)
		UIGridXmlObject vGridXmlObject = aGridXmlObject;

		// Returns the same grid object it receives; nothing happens when that object or its
		// document is null.
		if (vGridXmlObject != null) {
			if (vGridXmlObject.getXmlDocument() != null) {

				String[] vFiltersRows=null;
				Document vXmlDocument = vGridXmlObject.getXmlDocument();
				Element vSetupEl = vXmlDocument.getRootElement().element("Setup");
				// The filter is read from the nested Setup/Program/EXB/Setup when that chain
				// exists, otherwise from the top-level Setup. Filter is split on "|" into rows,
				// and the rows stay null when there is no Setup or no Filter.
				Element vSetupProgramEl = vSetupEl != null ? vSetupEl.element("Program") : null;
				Element vSetupProgramEXBEl = vSetupProgramEl != null ? vSetupProgramEl.element("EXB") : null;
				Element vSetupProgramEXBSetupEl = vSetupProgramEXBEl != null ? vSetupProgramEXBEl.element("Setup") : null;
				Element vSetupToWatchEl = vSetupProgramEXBSetupEl != null ? vSetupProgramEXBSetupEl : vSetupEl;
				if (vSetupToWatchEl != null) {
					String vFiltersAttribute = vSetupToWatchEl.attributeValue("Filter");
					if (vFiltersAttribute != null) {
						vFiltersRows = vFiltersAttribute.split("\\|");
					}
				}

				JRDesignExpression vFilterExpression = null;

				// The string form is built first, so it can be logged and stored on the report
				// even when building the expression fails.
				String vFilterExpressionString = TableDriver.getFilterExpressionString(vFiltersRows, vGridXmlObject);
				try {
					vFilterExpression = TableDriver.getFilterExpression(vFiltersRows, vGridXmlObject);
					if (MainApplication.DEBUG) {
						LogManager.logSYSOUT("Filtro: " + vFilterExpressionString);
					}
					aReport.setFilterExpressionString(vFilterExpressionString);
					aReportDesign.setFilterExpression(vFilterExpression);

				} catch (FilterExpressioBuildingException ex) {
					// On failure the design's filter expression is left as it was, and the
					// report's string gets the "FILTRO NON APPLICATO: " prefix.
					aReport.setFilterExpressionString("FILTRO NON APPLICATO: " + vFilterExpressionString);
					LogManager.error(ex);
				}
			}
		}

		return vGridXmlObject;
	}

	/**
	 * Restituisce il pattern della colonna.
	 * 
	 * @param aColumn
	 * @param aDecimalSeparatorString
	 * @param aGroupingSeparatorString
	 * @return String
	 */
	public static String getPattern(UIGridColumn aColumn, String aDecimalSeparatorString, String aGroupingSeparatorString) {
		// A null column gives null. Columns that are neither numeric nor interval columns get a
		// time pattern, a date pattern or null; numeric and interval columns get a DecimalFormat
		// pattern.
		if (aColumn == null) {
			return null;
		}

		if (!TelbetixUtility.isNumericObject(aColumn.getTipoTelbetix()) && ! aColumn.isIntervalColumn()) {

			if (aColumn.isInstantColumn()) {
				String vPattern = "";

				String vPar = aColumn.getParametroTelbetix();
				// Instant columns choose by parameter: "2" gives HH:mm:ss, "3" HH:mm, "4" sssss,
				// and anything else HH:SSSS.
				if ("2".equalsIgnoreCase(vPar)) {
					vPattern = "HH:mm:ss";
				} else if ("3".equalsIgnoreCase(vPar)) {
					vPattern = "HH:mm";
				} else if ("4".equalsIgnoreCase(vPar)) {
					vPattern = "sssss";
				} else {
					vPattern = "HH:SSSS";
				}
				return vPattern;
			} else if (aColumn.isDateColumn()) {


				Locale currentLocale = Locale.getDefault();
				String vColCod = aColumn.getOgg();
				vColCod.substring(0, 2);
				// The date parameter is Ogg from its third character on, e.g. Ogg "D8*DMY" gives
				// "*DMY"; Ogg must have at least two characters.
				String vP    = vColCod.substring(2);


				String vPattern;

				// With an Italian default country, "*DMY" gives a two-digit year and any other
				// parameter a four-digit year; other countries take the MEDIUM date pattern of the
				// default locale.
				if ( currentLocale.getCountry().equalsIgnoreCase("IT") ) {
					if ("*DMY".equalsIgnoreCase(vP)) {
						// dd/mm/yy
						vPattern = "dd/MM/yy";
					} else {
						// dd/mm/yyyy
						vPattern = "dd/MM/yyyy";
					}
				} else {
					SimpleDateFormat vFormat = (SimpleDateFormat)SimpleDateFormat.getDateInstance( DateFormat.MEDIUM ); 
					vPattern = vFormat.toPattern();
				}

				return vPattern;
			}
			return null;
		}

		// Lunghezza parte decimale
		int vDecimalPartLength = aColumn.getNumDec();
		// Decimal digits come from getNumDec, and integer digits from the length minus them. A
		// negative decimal count is treated as zero, while the integer part keeps the length plus
		// its magnitude, e.g. length 5 and decimals -2 give 7 integer digits.
		int vIntegerPartLength = Math.max(0, aColumn.getLength()) - vDecimalPartLength;

		if (vDecimalPartLength >= 0) {
			vIntegerPartLength = Math.max(0, aColumn.getLength()) - vDecimalPartLength;
		} else if (vDecimalPartLength < 0) {
			vDecimalPartLength = 0;
		} else {
			return null;
		}

		// Almeno 4
		vIntegerPartLength = Math.max(4, vIntegerPartLength);

		// Solo zero
		String vDecimalPartPattern = "";
		for (int i = 0; i < vDecimalPartLength; i++) {
			vDecimalPartPattern = vDecimalPartPattern.concat("0");
		}

		// The integer part, raised to at least 4 digits above, is "#" repeated with a final "0",
		// e.g. 5 digits give "####0".
		String vIntegerPartPattern = "";
		for (int i = 0; i < vIntegerPartLength; i++) {
			if (i < vIntegerPartLength-1) {
				vIntegerPartPattern = vIntegerPartPattern.concat("#");
			} else {
				vIntegerPartPattern = vIntegerPartPattern.concat("0");
			}
		}


		String vDecimalSeparatorString = aDecimalSeparatorString != null ? aDecimalSeparatorString : "," ;
		String vGroupingSeparatorString = aGroupingSeparatorString != null ? aGroupingSeparatorString : "";

		// Gestione migliaia
		if (vIntegerPartPattern.length() > 3) {
			// A non-empty grouping separator is inserted three characters from the end, e.g.
			// "####0" with "." becomes "##.##0", and "###0" becomes "#.##0".
			if (! StringUtility.isEmptyString(vGroupingSeparatorString)) {
				vIntegerPartPattern = StringUtility.insert(vIntegerPartPattern, vGroupingSeparatorString, vIntegerPartPattern.length() - 3);
			}
		}

		// Example: length 7 with 2 decimals, decimal separator "," and grouping separator "." give
		// the integer part "##.##0" and the localized pattern "##.##0,00".
		String vPattern = vDecimalPartLength > 0 
		? 
				vIntegerPartPattern.concat(vDecimalSeparatorString).concat(vDecimalPartPattern)
				:
					vIntegerPartPattern;


				if (vPattern.endsWith(vDecimalSeparatorString)) {
					vPattern = vPattern.substring(0, vPattern.length()-1);
				}

				if (vPattern.startsWith(vDecimalSeparatorString)) {
					vPattern = vPattern.substring(1);
				}

				// Converte il pattern localizzato nel pattern standard
				try {
					DecimalFormatSymbols vFormatSymbols = new DecimalFormatSymbols();
					// An empty grouping separator is replaced by one that differs from the decimal
					// separator; the pattern then holds no grouping character.
					vFormatSymbols.setGroupingSeparator(vGroupingSeparatorString.length() > 0 ? vGroupingSeparatorString.charAt(0) : (vDecimalSeparatorString.charAt(0) == '.' ? ',' : '.')); 
					vFormatSymbols.setDecimalSeparator(vDecimalSeparatorString.charAt(0)); 
					DecimalFormat vFormat = new DecimalFormat();
					vFormat.setDecimalFormatSymbols(vFormatSymbols);
					// The localized pattern is read with the given separators and converted by
					// toPattern to standard symbols, so "##.##0,00" comes out as "#,##0.00"; if
					// this throws, the localized pattern is kept.
					vFormat.applyLocalizedPattern(vPattern);
					String vPatternFromAPI = vFormat.toPattern();
					vPattern = vPatternFromAPI;
				} catch (Exception vEx) {
					vEx.printStackTrace();
				}

				// Suffisso in base al parametro degli NR (P, VE, VL, VV)
				if ("NR".equalsIgnoreCase(aColumn.getTipoTelbetix()) && 
						"P".equalsIgnoreCase(aColumn.getParametroTelbetix())) {
					// NR columns get a suffix from their parameter: P adds "%", VE the euro sign,
					// VL the pound sign and VV "$". A DecimalFormat reading a pattern that ends in
					// "%" multiplies values by 100 when formatting.
					vPattern = vPattern.concat("%");
				} else if ("NR".equalsIgnoreCase(aColumn.getTipoTelbetix()) && 
						"VE".equalsIgnoreCase(aColumn.getParametroTelbetix())) {
					vPattern = vPattern.concat("\u20ac");
				} else if ("NR".equalsIgnoreCase(aColumn.getTipoTelbetix()) && 
						"VL".equalsIgnoreCase(aColumn.getParametroTelbetix())) {
					vPattern = vPattern.concat("\u00a3");
				} else if ("NR".equalsIgnoreCase(aColumn.getTipoTelbetix()) && 
						"VV".equalsIgnoreCase(aColumn.getParametroTelbetix())) {
					vPattern = vPattern.concat("$");
				}

				return vPattern;
	}


	/**
	 * Setup choice order: the user setup named "**" with type MAT, then the first user setup
	 * without a type, then a Setup with Parent: the user setup of that Name, with the child's
	 * attributes over it; last the first Setup. Without UserSetups only the first Setup applies.
	 */
	public static Element getRightMATSetup(Element aMATElement) {
		if (aMATElement == null) {
			return null;
		}
		Element vMATEl = aMATElement;  
		Element vDefaultUserSetupEl = null;

		Element vUserSetupsEl = vMATEl.element("UserSetups");
		ArrayList<Element> vSetupList = new ArrayList<Element>(vUserSetupsEl != null ? vUserSetupsEl.elements("Setup") : new ArrayList<Element>());
		Element vFirstNoTypeSetup = null;
		Iterator<Element> iter = vSetupList.iterator();
		
		// The scan stops at the first "**"/MAT setup; until then it records the first setup with
		// no _Type, which is used only when no "**"/MAT setup is found. Without UserSetups the
		// list is empty and both stay null.
		while (iter.hasNext() && vDefaultUserSetupEl == null) {
			Element vSingleSetupEl = iter.next();
			String vSetupID = vSingleSetupEl.attributeValue("_Id");
			if (MainApplication.DEBUG) {
				UIReportGenerator.log("Setup " + vSetupID + "= " + vSingleSetupEl.asXML(), false);
			}
			if ( "**".equalsIgnoreCase(vSingleSetupEl.attributeValue("Name")) && 
				"MAT".equalsIgnoreCase(vSingleSetupEl.attributeValue("_Type"))  )
			{
				// Ricerca del record **,MAT
				vDefaultUserSetupEl = vSingleSetupEl;
			}
			if (vSingleSetupEl.attributeValue("_Type") == null && vFirstNoTypeSetup == null) {
				// Salvo il primo SETUP senza Type
				vFirstNoTypeSetup = vSingleSetupEl;
			}
		}

		if (vDefaultUserSetupEl == null) {
			// Uso il primo setup senza Type
			vDefaultUserSetupEl = vFirstNoTypeSetup;
		}
		if (vDefaultUserSetupEl == null) {

			// Non l'ho trovato...cerco un setup con Parent
			vSetupList = new ArrayList<Element>(vMATEl.elements("Setup"));
			// The parent lookup walks the direct Setup children of the MAT element, not those
			// under UserSetups. The parent is the UserSetups Setup whose Name equals Parent; it is
			// copied and then every child attribute is written over it, while the child's own
			// elements are not copied.
			iter = vSetupList.iterator();
			while (iter.hasNext() && vDefaultUserSetupEl == null) {
				Element vSingleSetupEl = iter.next();
				String vParentName = vSingleSetupEl.attributeValue("Parent", "");
				if (!"".equalsIgnoreCase(vParentName)) {
					Element vParentSetupEl = (Element) vMATEl.selectSingleNode("UserSetups/Setup[@Name=\""+vParentName+"\"]");
					if (vParentSetupEl != null) {
						vDefaultUserSetupEl = vParentSetupEl.createCopy();
						// Sovrascrivo con gli attributi del figlio
						ArrayList vChildAttrList = new ArrayList(vSingleSetupEl.attributes());
						Iterator vAttrIter = vChildAttrList.iterator();
						while (vAttrIter.hasNext()) {
							Attribute vAttr =  (Attribute)vAttrIter.next();
							vDefaultUserSetupEl.addAttribute(vAttr.getName(), vAttr.getValue());
						}
					}
				}
			}
			// The last resort is a copy of the first direct Setup; with no direct Setup child,
			// get(0) throws IndexOutOfBoundsException.
			if (vDefaultUserSetupEl == null) {
				vDefaultUserSetupEl = vSetupList.get(0).createCopy();
			}
		}

		// Setups found among UserSetups in the first phase are returned still attached to the
		// document, while the parent-based and fallback results are detached copies.
		return vDefaultUserSetupEl;
	}

	/**
	 * Ritorna l'espressione java (in JRDesignExpression) <br>
	 * basata sull'elenco di pagine indicato (o *ALL / *LAST)
	 * @param aFieldWhen
	 * 
	 * @return JRDesignExpression
	 */
	public static JRDesignExpression getPrintWhenExpressione(String aFieldWhen) {
		JRDesignExpression vExpr = null;
		// Null or empty input gives null, so no print condition is set. *LAST gives Boolean.FALSE
		// and *ALL gives Boolean.TRUE, both compared ignoring case.
		if (aFieldWhen != null && !"".equalsIgnoreCase(aFieldWhen)) {
			String vWhenCond = "Boolean.TRUE"; // OPPURE False con *LAST

			if (PRINT_WHEN_LAST.equalsIgnoreCase(aFieldWhen)) {
				vWhenCond = "Boolean.FALSE";
			} else if (PRINT_WHEN_ALL.equalsIgnoreCase(aFieldWhen)) {
				// Gia' impostato come default
			} else {
				// Creo la IF()
				String [] vPages = aFieldWhen.split(",");
				// Any other value is a comma-separated list of page numbers, e.g. "1, 3" gives new
				// Boolean($V{PAGE_NUMBER}.intValue() == 1 || $V{PAGE_NUMBER}.intValue() == 3); an
				// entry that is not an integer becomes page 0.
				int[] vPagesInt = new int[vPages.length];
				for (int j = 0; j < vPages.length; j++) {
					String k = vPages[j];
					try {
						vPagesInt[j] = Integer.parseInt(k.trim());
					} catch (NumberFormatException e) {
						vPagesInt[j] = 0;
					}
					if (j==0) {
						vWhenCond = "new Boolean($V{PAGE_NUMBER}.intValue() == " + vPagesInt[j];
					} else {
						vWhenCond +=  " || $V{PAGE_NUMBER}.intValue() == " +  vPagesInt[j];
					}
				}
				vWhenCond += ")";
			}

			vExpr = new JRDesignExpression();
			vExpr.setValueClassName("java.lang.Boolean");
			vExpr.setText(vWhenCond);
		}

		return vExpr;
	}
	
	/**
	 * Only the first top-level Setup is examined, and a null document gives null. A Setup with
	 * child elements yields its Program/EXB/Setup descendant when the whole chain exists,
	 * otherwise the Setup itself; a Setup without children is used unless its _Type is REP,
	 * ignoring case.
	 */
	public static Element getSetupElement(Document aXmlDoc) {
		Element vRetEl = null;
		
		if (aXmlDoc != null) {
			Document vXmlDoc = aXmlDoc;
			
			ArrayList<Element> vSetupElList = new ArrayList<Element>(vXmlDoc.getRootElement().elements("Setup"));
			Element vCandidateSetupEl = null;
			// Controllo solo il primo SETUP
			int i = 0;
			if (i < vSetupElList.size()) {
				Element vSetupEl = vSetupElList.get(i);
				if (vSetupEl.elements().size() > 0) {
					// Se ha le referenze a Program...va verificato
					Element vProgramEl = vSetupEl.element("Program");
					Element vExbEl =  vProgramEl != null ? vProgramEl.element("EXB") : null;
					Element vNestedSetupEl = vExbEl != null ? vExbEl.element("Setup") : null;
					vCandidateSetupEl =  vNestedSetupEl != null ? vNestedSetupEl : vSetupEl;
				} else {
					// Vedo se posso usarlo
					if (!"REP".equalsIgnoreCase(vSetupEl.attributeValue("_Type", ""))) {
						vCandidateSetupEl = vSetupEl;
					}
				}
			}
			vRetEl = vCandidateSetupEl;
		}
		
		return vRetEl;
	}
	            
	/**
	 * Returns the rightmost edge, x plus width, over all elements, e.g. elements at x 10 width 50
	 * and at x 70 width 20 give 90; a null or empty array gives -1. No element may be null.
	 */
	public static int getMaximumOffset(JRDesignElement[] aDesignElementArr) {
		int vRet = -1;
		
		if (aDesignElementArr != null) {
			int vActualOffset = -1;
			for (int i = 0; i < aDesignElementArr.length; i++) {
				JRDesignElement element = aDesignElementArr[i];
				int vCandidateOffset = element.getX() + element.getWidth();
				vActualOffset = Math.max(vActualOffset, vCandidateOffset);
			}
			vRet = vActualOffset;
		}
		return vRet;
	}

	/**
	 * Rewrites parentheses nested inside an outer pair: the outer "(" and ")" stay, an inner "("
	 * becomes "*{*", its ")" becomes "*}*", and ";" after an inner "(" becomes "*^*". E.g.
	 * "F(A;B(C;D))" gives "F(A;B*{*C*^*D*}*)". aString must not be null.
	 */
	public static String eliminaParentesiAnnidate(String aString) {
		StringBuffer vResult = new StringBuffer("");

		boolean vInParentesi = false;
		boolean vInParentesiGraffa = false;
		int vLevel = 0;

		char[] vArr = aString.toCharArray();

		for (int i = 0; i < vArr.length; i++) {
			char vChar = vArr[i];
			// E' il punto di ingresso in parentesi
			if (vChar == '(') {
				if (vInParentesi) {
					vLevel++;
					vResult = vResult.append("*{*");
					vInParentesiGraffa = true;
					continue;
				} else {
					// Ingresso in una parentesi
					vInParentesi = true;
				}
			}
			// vInParentesiGraffa is a single flag, not one per level, so after any inner ")" it is
			// false and later ";" characters are kept as they are, e.g. in "(a(b(c)d;e))" the ";"
			// before e stays.
			if (vChar == ';' && vInParentesiGraffa) {
				vResult = vResult.append("*^*");
				continue;
			}
			if (vChar == ')') {
				// Esco dall'ultima aperta?
				if (vInParentesi) {
					if (vLevel > 0) {
						vResult = vResult.append("*}*");
						vInParentesiGraffa = false;
						vLevel--;
						continue;
					} else {
						vInParentesi = false;
					}
				}
			}
			vResult = vResult.append(vChar);
		}


		return vResult.toString();
	}
	
	/**
	 * Renders page aPageIndex of aPrint into an image, then writes it as JPEG to aFilePath.
	 */
	public static File getImageFromReport(JasperPrint aPrint, int aPageIndex, String aFilePath) throws JRException, IOException {
		BufferedImage vBuff = getBufferedImageFromReport(aPrint, aPageIndex);
		return getFileFromBufferedImage(vBuff, aFilePath);
	}

	public static BufferedImage getBufferedImageFromReport(JasperPrint aPrint, int aPageIndex) throws JRException {
		JasperPrint vPrint = aPrint;
		int vPageIndex = aPageIndex;
		// The image is one pixel taller than the page; TYPE_INT_RGB has no alpha channel, which
		// suits the JPEG written by getFileFromBufferedImage.
		BufferedImage vPageImage =
			new BufferedImage(vPrint.getPageWidth(), vPrint.getPageHeight()+1, BufferedImage.TYPE_INT_RGB);

		JRGraphics2DExporter vExporter = new JRGraphics2DExporter();
		vExporter.setParameter(JRExporterParameter.JASPER_PRINT, vPrint);
		// The exporter draws straight onto the image's Graphics, and PAGE_INDEX selects the single
		// page drawn.
		vExporter.setParameter(JRGraphics2DExporterParameter.GRAPHICS_2D, vPageImage.getGraphics());
		vExporter.setParameter(JRExporterParameter.PAGE_INDEX, new Integer(vPageIndex));

		vExporter.exportReport();
		return vPageImage;

	}
	
	public static File getFileFromBufferedImage(BufferedImage aBufferedImage, String aFilePath) throws IOException {
		String jpegFilename = aFilePath;

		Iterator writers = ImageIO.getImageWritersByFormatName("jpeg");
		// Uses the first JPEG writer ImageIO reports; next() throws NoSuchElementException if
		// there is none. The image goes to the file from FileChecker, and the returned File is
		// built separately by FileUtility from the same path.
		ImageWriter writer = (ImageWriter)writers.next();

		ImageOutputStream ios = ImageIO.createImageOutputStream(new FileChecker(jpegFilename).getFile());

		writer.setOutput(ios);

		writer.write(aBufferedImage);
		return FileUtility.getFile(jpegFilename);
	}

	/**
	 * Maps the grid alignment codes L, C, R and J, ignoring case, to JasperReports horizontal
	 * alignments; empty, null or any other value gives aDefaultValue.
	 */
	public static byte gridAlignmentToReportAlignment(String aAlignmentValue, byte aDefaultValue) {
		byte vRet = aDefaultValue;

		if ("".equalsIgnoreCase(aAlignmentValue)) {
			vRet = aDefaultValue;
		}  else if ("L".equalsIgnoreCase(aAlignmentValue)) {
			vRet = JRAlignment.HORIZONTAL_ALIGN_LEFT;
		} else if ("C".equalsIgnoreCase(aAlignmentValue)) {
			vRet = JRAlignment.HORIZONTAL_ALIGN_CENTER;
		} else if ("R".equalsIgnoreCase(aAlignmentValue)) {
			vRet = JRAlignment.HORIZONTAL_ALIGN_RIGHT;
		} else if ("J".equalsIgnoreCase(aAlignmentValue)) {
			vRet = JRAlignment.HORIZONTAL_ALIGN_JUSTIFIED;
		} else {
			vRet = aDefaultValue;
		}

		return vRet;
	}

	/**
	 * Prints the default locale's LONG, MEDIUM and SHORT date patterns, each in standard and
	 * localized form; every pair is labelled "1:" and "1.1:".
	 */
	public static void main(String[] args) {


		SimpleDateFormat vFormat = (SimpleDateFormat)SimpleDateFormat.getDateInstance( DateFormat.LONG ); 
		String vPattern = vFormat.toPattern();
		LogManager.logSYSOUT("1: " + vPattern);
		vPattern = vFormat.toLocalizedPattern();
		LogManager.logSYSOUT("1.1: " + vPattern);

		vFormat =  (SimpleDateFormat)SimpleDateFormat.getDateInstance( DateFormat.MEDIUM  ); 
		vPattern = vFormat.toPattern();
		LogManager.logSYSOUT("1: " + vPattern);
		vPattern = vFormat.toLocalizedPattern();
		LogManager.logSYSOUT("1.1: " + vPattern);

		vFormat =  (SimpleDateFormat)SimpleDateFormat.getDateInstance( DateFormat.SHORT  ); 
		vPattern = vFormat.toPattern();
		LogManager.logSYSOUT("1: " + vPattern);
		vPattern = vFormat.toLocalizedPattern();
		LogManager.logSYSOUT("1.1: " + vPattern);
	}

	/**
	 * Calcola la larghezza delle colonne rispetto alla larghezza disponibile,
	 * secondo la modalita' del report
	 * 
	 * @return larghezze delle colonne
	 */
	public static int[] getColumnSlice(int[] aArrToFill, int aAvailableWidth, String[] aColumnToPrintArr, 
			                           AbstractReport aReport, UIGridXmlObject aGridXmlObject) {

		// A null report gives an empty array. Otherwise the report supplies the width mode,
		// maximum font size, base character, numeric space addition and font table; the detail
		// font size is the table's "DT" entry, which must be an Integer or null.
		int[] vRet = new int[0];

		if (aReport != null) {
			vRet = getColumnSlice(aArrToFill, 
					              aAvailableWidth, 
					              aColumnToPrintArr, 
					              aReport.getColsWidthType(), 
					              aReport.getMaxFontSize(),
					              aReport.getBaseFont(),
					              aGridXmlObject, 
					              (Integer)aReport.getFontDimTable().get("DT"), 
					              aReport.getNumericColumnSpaceAddition(),
					              aReport.getFontDimTable()
					              );
		}

		return vRet;

	}

	public static int[] getColumnSlice(int[] aArrToFill, int aAvailableWidth, String[] aColumnToPrintArr, String aColumnMode,
			                           int aMaxFontSize, char aBaseChar, 
			                           UIGridXmlObject aGridXmlObject, Integer aDetailFontDim, 
			                           int aNumericColumnSpaceAddition, Hashtable aFontDimTable) {

		// Pixels per character for the base character at the maximum font size, or FONT_PIX when
		// set; every mode except PERC, FITPAGE and FITCONT multiplies character counts by it. An
		// unknown mode returns aArrToFill unchanged, and aColumnMode must not be null.
		int vFontDimToPix = getFontDimToPix(aMaxFontSize, aBaseChar);
		
		int[] vColSlice   = aArrToFill;

		if (aColumnMode.equals(AbstractReport.COL_WID_TYPE_PERC)) {
			// Array di PERCENTUALI (peso colonne)
			double[] vColsWeight = aGridXmlObject.getColumnsWeight(aColumnToPrintArr);
			// Weights are fractions of aAvailableWidth, spread by the private helper.
			vColSlice = getColumnSlice(vColSlice, vColsWeight, aAvailableWidth);

		} else if (aColumnMode.equals(AbstractReport.COL_WID_TYPE_PERCLUN)) {
			// Percentuali, ma almeno la lunghezza della colonna
			double[] vColsWeight = aGridXmlObject.getColumnsWeight(aColumnToPrintArr);
			vColSlice = getColumnSlice(vColSlice, vColsWeight, aAvailableWidth);

			// Each weight slice is raised to at least Lun characters in pixels, e.g. a 40 px slice
			// with Lun 10 and 6 px per character becomes 60.
			int[] vColsWidth = aGridXmlObject.getColumnsLun(aColumnToPrintArr);
			for (int i = 0; i < vColSlice.length; i++) {
				vColSlice[i] = Math.max(vColSlice[i], vColsWidth[i] * vFontDimToPix);
			}

		} else 	if (aColumnMode.equals(AbstractReport.COL_WID_TYPE_TXTMAX)) {
			// Array di LUNGHEZZE
			Integer[] vColsWidthInteger = aGridXmlObject.getColumnsMaxLength(aColumnToPrintArr);
			if (vColsWidthInteger != null) {
				double[] vColsWidth = new double[vColsWidthInteger.length];

				Integer vWI;

				for (int i = 0; i < vColsWidthInteger.length; i++) {
					vWI = vColsWidthInteger[i];
					if (vWI != null) {
						int vAdded = 0;
						double vTotal = -1;
						// The width in characters is the column's longest text, plus
						// aNumericColumnSpaceAddition for numeric columns. A numeric column whose
						// default total is SUM uses the length of Double.toString of its total
						// instead, e.g. 1234.5 gives 6; only totals above -1 are used. A null
						// length gives 0.
						if (aColumnToPrintArr != null && aColumnToPrintArr.length > i) {
							UIGridColumn vColumn = aGridXmlObject.getColumnByCode(aColumnToPrintArr[i]);
							if (vColumn != null) {
								boolean vIsNumeric = vColumn.isNumericColumn();
								if (vIsNumeric) {
									if (vColumn.getDftTotal().equalsIgnoreCase(UIGridColumn.SUM)) {
										vTotal = vColumn.getTotal();
									} else {
										vAdded = aNumericColumnSpaceAddition;
									}
								}
							}
						}
						if (vTotal > -1) {
							vColsWidth[i] = Double.toString(vTotal).length();
						} else {
							vColsWidth[i] = vWI.intValue() + vAdded;
						}
					} else {
						vColsWidth[i] = 0;
					}
				}

				// Only the first min(widths, slices) entries are set; the rest keep the values
				// already in aArrToFill.
				int vMinArrLength = Math.min(vColsWidth.length, vColSlice.length);
				for (int i = 0; i < vMinArrLength; i++) {
					vColSlice[i] = (int) Math.floor(vColsWidth[i]) * vFontDimToPix;
				}
			}

		} else if (aColumnMode.equals(AbstractReport.COL_WID_TYPE_PERCTXTMAX)) {
			// 1) array di PERCENTUALI (peso colonne)
			// 2) array di LUNGHEZZE
			// 3) massimo dei due

			// 2) array di LUNGHEZZE
			Integer[] vColsWidthInteger = aGridXmlObject.getColumnsMaxLength(aColumnToPrintArr);
			if (vColsWidthInteger != null) {
				double[] vColsWidth = new double[vColsWidthInteger.length];

				Integer vWI;

				for (int i = 0; i < vColsWidthInteger.length; i++) {
					vWI = vColsWidthInteger[i];
					if (vWI != null) {
						vColsWidth[i] = vWI.intValue() * vFontDimToPix;
					} else {
						vColsWidth[i] = 0;
					}
				}

				// 1) array di PERCENTUALI (peso colonne)
				double[] vColsWeight = aGridXmlObject.getColumnsWeight(aColumnToPrintArr);
				vColSlice = getColumnSlice(vColSlice, vColsWeight, aAvailableWidth);

				// 3) massimo dei due
				for (int i = 0; i < vColSlice.length; i++) {
					// Each slice takes the larger of its weight slice and its text width in
					// pixels, e.g. 90 px of weight against 12 characters of 6 px gives 90. Both
					// arrays must be at least as long as the slices.
					vColSlice[i] = Math.max(vColSlice[i], (int)vColsWidth[i]);
				}
			}
		} else if (aColumnMode.equals(AbstractReport.COL_WID_TYPE_LUN)) {
			// Returns a fresh array sized to the columns, ignoring aArrToFill: Lun characters
			// times pixels per character.
			int[] vColsLun = aGridXmlObject.getColumnsLun(aColumnToPrintArr);

			vColSlice = new int[vColsLun.length];
			for (int i = 0; i < vColsLun.length; i++) {
				vColSlice[i] = (int) Math.floor(vColsLun[i]) * vFontDimToPix;
			}

		} else if (aColumnMode.equals(AbstractReport.COL_WID_TYPE_FITPAGE)) {

			// Basato sul testo piu' lungo

			Integer[] vColsWidthInteger = aGridXmlObject.getColumnsMaxLength(aColumnToPrintArr);
			if (vColsWidthInteger != null) {
				double[] vColsWidth = new double[vColsWidthInteger.length];

				Integer vWI;

				// FITPAGE widths in characters are the longest text, at least 4; numeric columns
				// add aNumericColumnSpaceAddition and date columns add 2. A numeric SUM column
				// uses its total's string length instead, but only when the total is not below the
				// text width; otherwise the total is discarded.
				for (int i = 0; i < vColsWidthInteger.length; i++) {
					vWI = vColsWidthInteger[i];
					if (vWI != null) {
						vWI = Math.max(4, vWI);
						int vAdded = 0;
						double vTotal = -1;
						if (aColumnToPrintArr != null && aColumnToPrintArr.length > i) {
							UIGridColumn vColumn = aGridXmlObject.getColumnByCode(aColumnToPrintArr[i]);
							if (vColumn != null) {
								boolean vIsNumeric = vColumn.isNumericColumn();
								boolean vIsDate = vColumn.isDateColumn();
								if (vIsNumeric) {
									if (vColumn.getDftTotal().equalsIgnoreCase(UIGridColumn.SUM)) {
										vTotal = vColumn.getTotal();
										if (vTotal < vWI.intValue()) {
											vTotal = -1;
										}
									} 
									vAdded = aNumericColumnSpaceAddition;

								} else if (vIsDate) {
									vAdded = 2;
								}
							}
						}
						if (vTotal > -1) {
							vColsWidth[i] = Double.toString(vTotal).length();
						} else {
							vColsWidth[i] = vWI.intValue() + vAdded;
						}
					} else {
						vColsWidth[i] = 0;
					}
				}


				double vTotalWidth = 0;
				for (int vI = 0; vI < vColsWidth.length; vI++) {
					vTotalWidth += vColsWidth[vI];
				}

				// Pixels per character chosen so that all characters fill the width, e.g. 600 px
				// over 50 characters gives 12, and each slice becomes floor(characters × 12).
				double vWidthPerChar = aAvailableWidth / vTotalWidth;


				// The font size that fits that character width replaces every entry of
				// aFontDimTable, so the caller's table is changed in place.
				vFontDimToPix = getFontDimFromPix((int)vWidthPerChar);

				Hashtable vTable = aFontDimTable;
				if (vTable != null) {
					for (Enumeration vEnumeration = vTable.keys(); vEnumeration.hasMoreElements();) {
						String vKey = (String) vEnumeration.nextElement();
						vTable.put(vKey, new Integer(vFontDimToPix));
					}
				}


				int vMinArrLength = Math.min(vColsWidth.length, vColSlice.length);
				for (int i = 0; i < vMinArrLength; i++) {
					vColSlice[i] = (int) Math.floor(vColsWidth[i] * vWidthPerChar);
				}

				int vSumColSlice = 0;
				for (int vI = 0; vI < vColSlice.length; vI++) {
					vSumColSlice += vColSlice[vI];
				}

				String s = "Disponibili " + aAvailableWidth + " occupati " + vSumColSlice;

			}
		} else if (aColumnMode.equalsIgnoreCase(AbstractReport.COL_WID_TYPE_FITCONT)) {
			boolean vTotals = true;

			// create matrix for width column using FITCONT method
			Integer vDtFontDim = aDetailFontDim;
			// The detail font size, 1 when absent, divides the width to give the character count
			// passed to calculateWeightMatrix.
			int vDtFontDimInt = 1;
			if (vDtFontDim != null) {
				vDtFontDimInt = vDtFontDim.intValue();
			}
			UIGridXmlObject vWeightMatrix =
				aGridXmlObject.calculateWeightMatrix(aColumnToPrintArr, aAvailableWidth/vDtFontDimInt, 25, 25, true, vDtFontDimInt);

			// Weights come from column N10 of the returned matrix, or from J10 when N10 is absent;
			// a numeric value in column F01 of the last row, when present, replaces the detail
			// font size.
			String vWeightColCod = "N10";
			if (!vWeightMatrix.existColumnByCode(vWeightColCod)) {
				LogManager.logSYSOUT("Non trovata colonna N10, uso la J10");
				vWeightColCod = "J10";
			}

			String vFontSizeColCod = "F01";
			if (vWeightMatrix.existColumnByCode(vFontSizeColCod)) {
				String vOverrideFontSizeValue = vWeightMatrix.getValueForCell(vWeightMatrix.getRowsCount()-1, vFontSizeColCod);
				if (vOverrideFontSizeValue != null) {
					try {
						LogManager.logSYSOUT("Override da ricalcolo AS400 della dimensione font: " + vDtFontDimInt);
						vDtFontDimInt = (int) Float.parseFloat(vOverrideFontSizeValue);
					} catch (NumberFormatException vNfe) {
						// Eccezione ignorata
					}
				}
			}

			Object[] vWeightValues = vWeightMatrix.getFormattedColumnValues(vWeightColCod);
			LogManager.logSYSOUT("Ottenuto da merge colonna N10= " + Arrays.toString(vWeightValues));

			// With totals, the last weight value is the total row, so it is left out of the
			// per-column widths; every value must be a Double.
			float[] vFloatWidth = new float[vTotals ? vWeightValues.length-1 : vWeightValues.length];
			float vTempTotPerc = 0;
			float vTotPerc = vTempTotPerc;

			for (int vI = 0; vI < vFloatWidth.length; vI++) {
				try {
					vFloatWidth[vI] = ((Double)vWeightValues[vI]).floatValue();
					vTempTotPerc += vFloatWidth[vI];
				} catch (NumberFormatException exc) {
					LogManager.error(exc);
				}
			}
			if (vTotals) {
				// L'ultimo valore e' il totale
				vTotPerc = ((Double)vWeightValues[vWeightValues.length-1]).floatValue();
			} else {
				vTotPerc = vTempTotPerc;
			}

			int vMaxTableChar = 0;
			try {
				vMaxTableChar = new Double(vWeightMatrix.getColumnSum("J09")).intValue();
			} catch (GridOperationException exc) {
				LogManager.error(exc);
			}

			// Each slice is its weight taken as a percentage of aAvailableWidth, e.g. 800 px and
			// 12.5 give 100; slices beyond the weights get 0.
			for (int vI = 0; vI < vColSlice.length; vI++) {
				if (vFloatWidth.length > vI) {
					vColSlice[vI] = (int)  (aAvailableWidth * vFloatWidth[vI]/100);
				} else {
					vColSlice[vI] = 0;
				}
			}
		}

		return vColSlice;
	}

	/**
	 * Fills aArrToFill in order with (int)(width × weight) and returns a new array holding the
	 * same values. When the width left is smaller than a slice, that slice becomes the width left
	 * minus one, e.g. width 100 and weights 0.5, 0.3, 0.3 give 50, 30, 19. aColumnWeight must be
	 * at least as long as aArrToFill.
	 */
	private static int[] getColumnSlice(int[] aArrToFill, double[] aColumnWeight, int aAvailableWidth) {
		int[] vColSlice = aArrToFill;

		double[] vColsWeight = aColumnWeight;

		int vAssignedWidth = 0;
		for (int i = 0; i < vColSlice.length; i++) {
			double vCandidateSlice = aAvailableWidth * vColsWeight[i];
			vColSlice[i] = (int)vCandidateSlice;
			if (aAvailableWidth - vAssignedWidth < vColSlice[i]) {
				vColSlice[i] = aAvailableWidth - vAssignedWidth - 1;
			}
			vAssignedWidth += vColSlice[i];
		}

		ArrayList<Integer> vList = new ArrayList<Integer>();

		for (int i = 0; i < vColSlice.length; i++) {
			int vTemp = vColSlice[i];
			vList.add(new Integer(vTemp));
		}

		int vRetArr[] = new int[vList.size()];
		int j = 0;
		for (Iterator<Integer> iter = vList.iterator(); iter.hasNext();) {
			int vInt = iter.next();
			vRetArr[j++] = vInt;
		}

		return vRetArr;
	}

	/**
	 * Ritorna la larghezza in pixel del carattere 'X' nel font del report
	 * della dimensione indicata
	 * 
	 * @return int
	 */
	static int getFontDimToPix(int aFontDim) {
		// Uses 'X' as the reference character.
		return getFontDimToPix(aFontDim, 'X');
	}

	/**
	 * FONT_PIX, when set, is returned for every size. Otherwise the width of aBaseChar in the
	 * plain PDF font at that size is measured through the font metrics of UTILITY_PANEL, so the
	 * result depends on the fonts installed on the machine.
	 */
	static int getFontDimToPix(int aFontDim, char aBaseChar) {
		int vRet = -1;
		if (FONT_PIX > -1) {
			vRet = FONT_PIX;
		} else {
			vRet = UTILITY_PANEL.getFontMetrics(new Font(PDF_FONT_NAME, Font.PLAIN, aFontDim)).stringWidth(Character.toString(aBaseChar));
		}

		return vRet; 
	}

	/**
	 * Ritorna la dimensione del font del report partendo dalla larghezza
	 * in pixel di un carattere
	 * 
	 * @return int
	 */
	static int getFontDimFromPix(int aPixels) {
		// Uses 'X' as the reference character.
		return getFontDimFromPix(aPixels, 'X');
	}

	/**
	 * Tries sizes 1, 2, 3 and so on until the measured width exceeds aPixels, then returns that
	 * size minus 2, which is one below the largest size that fits; e.g. if size 11 is the first
	 * wider than 12 px, the result is 9.
	 */
	static int getFontDimFromPix(int aPixels, char aBaseChar) {
		int vRet = aPixels - 2;
		int vDim = 0;
		int vCalculatedPixels = 0;
		do {
			vDim++;
			vCalculatedPixels = getFontDimToPix(vDim, aBaseChar);
		} while (vCalculatedPixels <= aPixels);
		vRet = vDim - 2;

		return vRet; 
	}

	/**
	 * Interpreta una lista "COD=VALORE|COD=VALORE|..." raggruppando i valori per codice
	 * 
	 * @param aList
	 * @return Hashtable<String, ArrayList<String>>
	 */
	public static Hashtable<String, ArrayList<String>> parseGroupExplosion(String aList) {
		// Parses "COD=VALUE" entries separated by "|" into lists per code, keeping input order,
		// e.g. "A=1|B=2|A=3" gives A→[1,3] and B→[2]. Entries without "=" are skipped, and only
		// the first "=" splits, so "A=x=y" gives the value "x=y". Empty input gives an empty
		// table.
		String vGroupState = aList;

		Hashtable<String, ArrayList<String>> vGroupingDefTable = new Hashtable<String, ArrayList<String>>();

		if (! StringUtility.isEmptyString(vGroupState)) {
			String vGroupExplosionDef[] = vGroupState.split("\\|");
			for (int vI = 0; vI < vGroupExplosionDef.length; vI++) {
				String vSingleDef = vGroupExplosionDef[vI];
				int vOpenBraceIndex = vSingleDef.indexOf("=");
				if (vOpenBraceIndex >= 0) {
					String vCod  = vSingleDef.substring(0, vOpenBraceIndex);
					String vValue = vSingleDef.substring(vOpenBraceIndex+1);

					ArrayList<String> vGroupingValues = vGroupingDefTable.get(vCod);
					if (vGroupingValues == null) {
						vGroupingValues = new ArrayList<String>();
					}
					vGroupingValues.add(vValue);

					vGroupingDefTable.put(vCod, vGroupingValues);
				}
			}
		}

		return vGroupingDefTable;

	}

	public static String getFontEncoding() {
		// E.g. code page "1250" gives "Cp1250", while "65001" gives "Identity-H".
		String vRet = "Cp" + EncodingManager.CPWIN ;
		if ("65001".equalsIgnoreCase(EncodingManager.CPWIN)) {
			vRet = "Identity-H";
		}

		return vRet;
	}

	/**
	 * Uses the decimal and grouping separators NumberUtils reports from the system settings.
	 */
	public static String getPattern(UIGridColumn aColumn) {
		return getPattern(aColumn, 
						  NumberUtils.getWindowsDecimalSeparator(),
						  NumberUtils.getWindowsThousandSeparator());
	}

	/**
	 * Controlla se nella lista c'e' uno stile con lo stesso nome
	 * @param aStyleList
	 * @param aStyle
	 * @return boolean
	 */
	public static boolean containsStyle(List<JRStyle> aStyleList, JRStyle aStyle) {
		// Compares names ignoring case and stops at the first match; a null list gives false.
		// Every style involved needs a non-null name.
		boolean vRet = false;
		if (aStyleList != null) {
			Iterator<JRStyle> vIter = aStyleList.iterator();
			while (!vRet && vIter.hasNext()) {
				JRStyle vSingleStyle = vIter.next();
				vRet = vSingleStyle.getName().equalsIgnoreCase(aStyle.getName());
			}
		}

		return vRet;
	}

	/**
	 * Svuota le bande del JRXML, lo compila e scrive il risultato in aOutputFile
	 * 
	 * @param aJrxmlFile
	 * @param aOutputFile
	 */
	public static void clean(File aJrxmlFile, File aOutputFile) {
		// Loads the JRXML, clears the title, detail, column header, column footer, summary, page
		// header and page footer bands, compiles the design and writes the compiled report as XML
		// to aOutputFile. Each of these bands must exist in the template. A JRException is
		// rethrown as a RuntimeException.
		try {
			JasperDesign vDesign = JRXmlLoader.load(aJrxmlFile);
			JRDesignBand vTitleBand = (JRDesignBand) vDesign.getTitle();
			clean(vTitleBand);
			JRDesignBand vDetailBand = (JRDesignBand) vDesign.getDetail();
			clean(vDetailBand);
			JRDesignBand vColumnHeaderBand = (JRDesignBand) vDesign.getColumnHeader();
			clean(vColumnHeaderBand);
			JRDesignBand vColumnFooterBand = (JRDesignBand) vDesign.getColumnFooter();
			clean(vColumnFooterBand);
			JRDesignBand vSummaryFooterBand = (JRDesignBand) vDesign.getSummary();
			clean(vSummaryFooterBand);
			JRDesignBand vPageHeader = (JRDesignBand) vDesign.getPageHeader();
			clean(vPageHeader);
			JRDesignBand vPageFooter = (JRDesignBand) vDesign.getPageFooter();
			clean(vPageFooter);
			JasperReport jasperReport = JasperCompileManager.compileReport(vDesign);
			JasperCompileManager.writeReportToXmlFile(jasperReport, aOutputFile.getAbsolutePath());
		} catch (JRException e) {
			throw new RuntimeException("Errore nella pulitura del file JRXML: " + e.getMessage(), e);
		}
	}

	private static void clean(JRDesignBand aBand) {
		// Empties the band's child list and leaves its height and other properties as they were.
		aBand.getChildren().clear();
	}

	public static String manageReportService(UIFunInputStructure aFunInput, MainGuiFrame aFrame, Document aXmlDocument) {
		// init runs first on every call, whatever the method.
		UIReportGenerator.init();
		if (aFunInput != null) {
			// With an empty method the function becomes *SCO and a report is generated from the
			// given or file-read script.
			if ("".equalsIgnoreCase(aFunInput.getMetodo().trim())) {
				aFunInput.setFunzione("*SCO");
				// called with no script (from a menu): the script is the file of object 1
				if (aXmlDocument == null && TelbetixUtility.isPathFileObject(aFunInput.getTipoOggetto1(), aFunInput.getParametroOggetto1()))
					aXmlDocument = UIXmlUtilities.buildDocumentFromXmlFile(aFunInput.getCodiceOggetto1());
				String vMode = "";
				if (aFunInput != null) {
					vMode = aFunInput.getModoGrafico();
				}
				// Batch mode applies when the graphic mode is BCH or when messages are disabled.
				boolean vIsBatchMode = UIFunInputStructure.GRAPH_MODE_BCH.equals(vMode)
						|| MainApplication.isMessagesDisabled();
				UIReportGenerator vGenerator = new UIReportGenerator(aFrame, aFunInput, aXmlDocument, vIsBatchMode);
				// vOpenAlso is always true, so any generated file is opened.
				boolean vOpenAlso = true;
				if (vGenerator.getGeneratedFile() != null && vOpenAlso) {
					FileOpener.openFile(FileUtility.getFile(vGenerator.getGeneratedFile()));
				}
			} else {
				// DIR.OUT, DIR.TMP and DIR.XML return the XML file listing of the report output,
				// temporary and source folders respectively, the last filtered to *.jrxml.
				if ("DIR.OUT".equalsIgnoreCase(aFunInput.getMetodo().trim())) {
					String vFunInString = "F(EXB;JA_00_05;LIS.FIL) 1(J1;PATHDIR;" + UIReportGenerator.REP_OUT_FOLDER
							+ ") P(DET(SI) Filt(*))";
					UIFunInputStructure vStruct = new UIFunctionDecoder(vFunInString).getFunInput();
					return UIXmlProvider.readXml(vStruct);
				}
				if ("DIR.TMP".equalsIgnoreCase(aFunInput.getMetodo().trim())) {
					String vFunInString = "F(EXB;JA_00_05;LIS.FIL) 1(J1;PATHDIR;" + UIReportGenerator.REP_TMP_FOLDER
							+ ") P(DET(SI) Filt(*))";
					UIFunInputStructure vStruct = new UIFunctionDecoder(vFunInString).getFunInput();
					return UIXmlProvider.readXml(vStruct);
				}
				if ("DIR.XML".equalsIgnoreCase(aFunInput.getMetodo().trim())) {
					String vFunInString = "F(EXB;JA_00_05;LIS.FIL) 1(J1;PATHDIR;" + UIReportGenerator.REP_SRC_FOLDER
							+ ") P(DET(SI) Filt(*.jrxml))";
					UIFunInputStructure vStruct = new UIFunctionDecoder(vFunInString).getFunInput();
					return UIXmlProvider.readXml(vStruct);
				}
				// OPN.IRE opens the executable at IREPORT_EXEC_PATH, running init again to fill
				// the path when it is empty; a configured path is used without checking that the
				// file exists.
				if ("OPN.IRE".equalsIgnoreCase(aFunInput.getMetodo().trim())) {
					String vIReportExecPath = UIReportGenerator.IREPORT_EXEC_PATH;
					File vExecFile = null;
					boolean vOK = false;
					if (vIReportExecPath != null && !"".equalsIgnoreCase(vIReportExecPath)) {
						vExecFile = FileUtility.getFile(vIReportExecPath);
					} else {
						UIReportGenerator.init();
						vExecFile = StringUtility.isEmptyString(UIReportGenerator.IREPORT_EXEC_PATH) ? null
								: FileUtility.getFile(UIReportGenerator.IREPORT_EXEC_PATH);
					}
					String vFileToView = aFunInput.getCodiceOggetto1();
					// Object 1 is passed to the executable only when that file exists; otherwise
					// the executable is opened on its own.
					if (!FileUtility.fileExists(FileUtility.getFile(vFileToView))) {
						vFileToView = null;
					}
					if (vExecFile != null) {
						if (vFileToView != null && !"".equalsIgnoreCase(vFileToView.trim())) {
							FileOpener.openFile(vExecFile.getAbsolutePath(), vFileToView);
						} else {
							FileOpener.openFile(vExecFile);
						}
						vOK = true;
					}
					// Without an executable, an information message is shown in the focused frame;
					// with one, its absolute path is stored back into IREPORT_EXEC_PATH.
					if (!vOK) {
						Element vMsgEl = UIXmlUtilities.buildMessageElement("iReport non trovato<br>Software reperibile nel CD di installazione di Loocup <b>"
								+ UIVariableManager.getVarValue("*VERSION")
								+ "</b><br>o al seguente indirizzo: <br> <b><a href=\"http://downloads.example/tools/iReport-1.3.3-windows-installer.zip\">iReport</a></b>",
								"Componente non installato correttamente", 65, UIMessageObject.TYPE.INFORMATION);
						UIMessageShower vMsgShower = new UIMessageShower(MainGuiFrame.getFocusedGuiFrame());
						vMsgShower.displaySingleMessage(vMsgEl);
					} else {
						UIReportGenerator.IREPORT_EXEC_PATH = vExecFile.getAbsolutePath();
					}
				} else if ("VIE.REP".equalsIgnoreCase(aFunInput.getMetodo().trim())) {
					// VIE.REP: a .pdf or .html path, in any case, returns a UIDoc with a single
					// Link to it; a .jrprint path is handed to the frame as a view action; other
					// paths return "".
					String vK1 = aFunInput.getCodiceOggetto1();
					if (vK1.toLowerCase().endsWith(".pdf") || vK1.toLowerCase().endsWith(".html")) {
						return "<UIDoc>\r\n   <Links>\r\n       <Link URL=\"" + vK1
								+ "\"/>\r\n   </Links>\r\n</UIDoc>\r\n";
					}
					if (vK1.toLowerCase().endsWith(".jrprint")) {
						String vFunction = "F(REP;*SCO;VIE.REP)1(J1;PATHFILE;" + vK1 + ")";
						aFrame.guiActionRequested(vFunction);
					}
				} else if ("VIE.XML".equalsIgnoreCase(aFunInput.getMetodo().trim())) {
					// VIE.XML: only .jrxml paths are handed to the frame as an action.
					String vK1 = aFunInput.getCodiceOggetto1();
					if (vK1.toLowerCase().endsWith(".jrxml")) {
						String vFunction = "F(REP;*SCO;VIE.XML)1(J1;PATHFILE;" + vK1 + ")";
						aFrame.guiActionRequested(vFunction);
					}
				} else {
					// CRT.FIN converts a .jrprint file: the OUT parameter (default ".pdf") picks
					// kind 1 for ".html" and 0 for anything else; a link is returned only when the
					// created file ends in .pdf or .html, otherwise "".
					if ("CRT.FIN".equalsIgnoreCase(aFunInput.getMetodo().trim())) {
						String vK1 = aFunInput.getCodiceOggetto1();
						String vParametro = aFunInput.getParamValue("OUT", ".pdf");
						String vFinalFile = null;
						if (vK1.toLowerCase().endsWith(".jrprint")) {
							vFinalFile = UIReportGenerator.createFile(vK1, vParametro.equalsIgnoreCase(".html") ? 1 : 0);
						}
						if (vFinalFile != null && (vFinalFile.toLowerCase().endsWith(".pdf")
								|| vFinalFile.toLowerCase().endsWith(".html"))) {
							return "<UIDoc>\r\n   <Links>\r\n       <Link URL=\"" + vFinalFile
									+ "\"/>\r\n   </Links>\r\n</UIDoc>\r\n";
						}
						return "";
					}
					// CRT.JRX creates a JRXML; any other method, and a null aFunInput, give "".
					if ("CRT.JRX".equalsIgnoreCase(aFunInput.getMetodo().trim())) {
						return createEmptyReport(aFunInput, aFrame);
					}
				}
			}
		}
		return "";
	}

	/**
	 * Creates a cleaned JRXML at the path in object 1 from the data XML named by object 2. The
	 * data is checked, the report module runs in batch mode to produce a compiled design, and
	 * clean empties its bands and writes it to object 1. Success returns a UIDoc link; every
	 * failure returns the function's document with a level-90 message.
	 */
	private static String createEmptyReport(UIFunInputStructure aFunInput, MainGuiFrame aFrame) {
		Document vDocument = UIXmlUtilities.buildLoocupDocument(aFunInput);
		String vK1 = aFunInput.getCodiceOggetto1();
		File vOutputFile = FileUtility.getFile(vK1);
		if (vOutputFile == null) {
			return addMessageReturnXmlDoc(90,
					LangManager.getMsgDef("MSG.0688", "Errore: l'oggetto 1 non \u00e8 un file valido"), vDocument);
		}
		String vFinalFile = null;
		// Object 1 must end in .jrxml, ignoring case; otherwise the result is the MSG.1167
		// message.
		if (vK1.toLowerCase().endsWith(".jrxml")) {
			String vK2 = aFunInput.getCodiceOggetto2();
			File vDataFile = FileUtility.getFile(vK2);
			if (vDataFile == null || !vDataFile.exists() || vDataFile.isDirectory()) {
				return addMessageReturnXmlDoc(90,
						LangManager.getMsgDef("MSG.1166", "Errore: l'oggetto 2 non \u00e8 un file dati valido"), vDocument);
			}
			Document vXmlDataDocument = null;
			try {
				// getDocument throws a RuntimeException for a file without valid XML or without
				// Griglia/Colonna, and its text becomes the message.
				vXmlDataDocument = getDocument(vK2);
			} catch (Exception e) {
				return addMessageReturnXmlDoc(90, e.getMessage(), vDocument);
			}
			// The caller's structure is switched to batch mode in place before the module runs.
			aFunInput.setModoGrafico(UIFunInputStructure.GRAPH_MODE_BCH);
			UIReportModule vModule = new UIReportModule(aFrame, aFunInput, vXmlDataDocument, true);
			vModule.work();
			File vJrxmlFile = vModule.getGenerator().getReportTemplate().getCompiledDesignFile();
			if (vJrxmlFile != null && vJrxmlFile.exists()) {
				try {
					clean(vJrxmlFile, vOutputFile);
					vFinalFile = vOutputFile.getAbsolutePath();
				} catch (Exception ex) {
					// Errors from clean are logged and lead to the MSG.1167 message below.
					LogManager.error("Errore in creazione file JRXML. fun: " + aFunInput.toString(), ex);
				}
			}
		}
		if (vFinalFile != null && vFinalFile.toLowerCase().endsWith(".jrxml")) {
			return "<UIDoc>\r\n   <Links>\r\n       <Link URL=\"" + vFinalFile + "\"/>\r\n   </Links>\r\n</UIDoc>\r\n";
		}
		return addMessageReturnXmlDoc(90,
				LangManager.getMsgDef("MSG.1167", "Errore: non sono riuscito a creare il file %0", vK1), vDocument);
	}

	/**
	 * Adds the message at aMessageLevel to aDocument in place and returns the serialized document,
	 * or "" if writing fails.
	 */
	private static String addMessageReturnXmlDoc(int aMessageLevel, String aMessage, Document aDocument) {
		UIXmlUtilities.addMessage(aMessageLevel, aMessage, aDocument);
		try {
			return UIXmlUtilities.writeToStringFromDocument(aDocument);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Legge il file xml e controlla che contenga almeno una colonna di griglia
	 */
	private static Document getDocument(String aFilePath) {
		// Both failures throw a RuntimeException with the same text, which createEmptyReport turns
		// into a message.
		Document vDocument = UIXmlUtilities.buildDocumentFromXmlFile(aFilePath);
		if (vDocument == null) {
			throw new RuntimeException("Errore il file " + aFilePath + " non contiene un xml valido");
		}
		List vColonne = vDocument.getRootElement().selectNodes("Griglia/Colonna");
		if (vColonne != null && vColonne.size() > 0) {
			return vDocument;
		}
		throw new RuntimeException("Errore il file " + aFilePath + " non contiene un xml valido");
	}

}
