/*
 * Builds and caches the XML setup that drives PDF document generation, then turns its style
 * section into shared iText font, phrase and paragraph tables. retrieveFRMSetup finds the FRM node
 * under Program and fills in any absent DOC, FMT, COV, IDX, HEA, FOO, MOD, LAY and STY sections
 * from a generated or file-loaded setup. retrieveFRMSetupFromFile loads a setup through an XML
 * service call or from a local file and caches the FRM node by its reference string.
 * loadDocumentStyleSetup reads a styles element found inside the setup, in a file or through a
 * service, refills the static tables, and then derives the DEFAULT_* values from the PARDFT
 * paragraph. Tables, defaults and caches are static, so every generator instance sees the style
 * that was loaded last.
 */
package Telbetix.smeui.uiform;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlService;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uimainmodule.variables.UIVariableManagerInstance;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import org.dom4j.Element;

/**
 * Abstract thread base for document generators: the only per-instance state is the print setup
 * copy and the inherit flag, while fonts, tables, defaults and the setup cache are static and
 * shared by all instances.
 */
public abstract class UIDocGenerator extends Thread implements UIGeneratorInterface{

	/**
	 * Link fonts start with these values and are replaced by loadPhraseTable when phrases named
	 * LNK_CHA, LNK_SEC, LNK, LNK_SCH or LNK_EXT are defined; nothing resets them afterwards.
	 */
	public static Font FONT_LINK_SOLVED_CHAP = FontFactory.getFont(FontFactory.HELVETICA, BaseFont.CP1252, true, 18, Font.BOLD | Font.UNDERLINE,Color.lightGray);
	public static Font FONT_LINK_SOLVED_SECT = FontFactory.getFont(FontFactory.HELVETICA, BaseFont.CP1252, true, 16, Font.BOLD | Font.UNDERLINE,Color.lightGray);
	/**
	 * Fallback font used as DEFAULT_FONT whenever no PARDFT paragraph is defined.
	 */
	public static Font FONT_DEFAULT = FontFactory.getFont("Arial", BaseFont.CP1252, true, 10, Font.NORMAL,new Color(0, 0, 0));
	public static Font FONT_LINK = FontFactory.getFont("Arial", BaseFont.CP1252, true, 12, Font.UNDERLINE,new Color(81, 81, 255));
	public static Font FONT_LINK_SCH = FontFactory.getFont("Arial", BaseFont.CP1252, true, 12, Font.NORMAL,new Color(188, 139, 158));
	public static Font FONT_LINK_EXT = FontFactory.getFont("Arial", BaseFont.CP1252, true, 12, Font.ITALIC,new Color(0, 0, 255));
	
	/**
	 * Keyed by each font's name attribute; each load replaces the whole table instead of merging
	 * into it.
	 */
	public static Hashtable iFontTableDefinition = new Hashtable();
	public static Hashtable iPhraseTableDefinition = new Hashtable();
	/**
	 * Keys are built from the paragraph's type and format attributes (for example PARDFT or
	 * PARLxx), not from a name attribute.
	 */
	public static Hashtable iParagraphTableDefinition = new Hashtable();
	
	/**
	 * The DEFAULT_* values are recomputed at the end of every loadDocumentStyleSetup call from the
	 * PARDFT paragraph, or reset to these literals when it is absent.
	 */
	public static Font DEFAULT_FONT = FONT_DEFAULT;
	public static float DEFAULT_INDENT_RIGHT = 0;
	public static float DEFAULT_INDENT_LEFT = 0;
	public static int DEFAULT_ALIGNMENT = Paragraph.ALIGN_LEFT;
	public static float DEFAULT_LEADING = 10;

	/**
	 * Set to true only when the styles were read with where="file"; manageVoidConfiguration sets
	 * it back to false.
	 */
	protected static boolean EXIST_SETUP_IN_FILE = false;

	/**
	 * Holds a detached copy of the Risposte element, set once by loadPrintSetup.
	 */
	public Element iFileSetupElement = null; // Setup in ingresso

	/**
	 * Replaced by a fresh instance on every loadDocumentVariables call.
	 */
	private static UIVariableManagerInstance iVariableManager = null;
		
	/**
	 * Fallback setup files, used when a setup gives no explicit reference.
	 */
	protected static String DEFAULT_STYLE_CFG_FILE ="setupdocstyle.xml"; 
	protected static String DEFAULT_PRINT_CFG_FILE ="setupdocprint.xml"; 
    /**
     * Once true, loadPrintSetup ignores every later setup for this generator.
     */
    protected boolean iInheritPrintSetup = false;
	/**
	 * Cache from reference string to loaded FRM element; entries are never removed here, and
	 * callers receive the cached objects themselves, so changes they make persist in the cache.
	 */
	protected static Hashtable LOADED_PRINT_SETUP_TABLE = new Hashtable();

	/**************************************************************************
	 * - Recupera il setup FRM, completando le parti mancanti con quelle
	 *   del setup generato o caricato dal file di default.
	 **************************************************************************/
	public static Element retrieveFRMSetup(Element aSetupEl, String aDefaultFilePath) {
		Element vSetupEl = aSetupEl;
		
		// A null setup falls back entirely to the default file.
		if (vSetupEl!=null) {
			// An element already named FRM (any case) is returned unchanged, without any
			// completion.
			if ("FRM".equalsIgnoreCase(vSetupEl.getName()))
				return vSetupEl;			
		
			Element vSetupProgramElement = vSetupEl.element("Program");
			if (vSetupProgramElement!=null) {
				Element vSetupProgramFRMElement = vSetupProgramElement.element("FRM");
				if (vSetupProgramFRMElement!=null) {
					Element vGeneratedSetupEl = null;
					// The setup itself is the source when it already has all nine sections, has a
					// SecList, or is typed Pdf; only otherwise is the default file loaded as the
					// source of missing sections.
					if (vSetupProgramFRMElement.element("DOC")!= null && vSetupProgramFRMElement.element("FMT")!= null && vSetupProgramFRMElement.element("COV")!= null && vSetupProgramFRMElement.element("IDX")!= null && vSetupProgramFRMElement.element("HEA")!= null && vSetupProgramFRMElement.element("FOO")!= null && vSetupProgramFRMElement.element("MOD")!= null && vSetupProgramFRMElement.element("LAY")!= null && vSetupProgramFRMElement.element("STY")!= null
							|| vSetupProgramFRMElement.element("SecList")!= null
							|| "Pdf".equalsIgnoreCase(vSetupProgramFRMElement.attributeValue("Type"))) {
						// For Pdf type the FRM node is its own source, so the completion steps
						// below find nothing new to copy.
						if ("Pdf".equalsIgnoreCase(vSetupProgramFRMElement.attributeValue("Type")))
							vGeneratedSetupEl = vSetupProgramFRMElement;
						else {
							if (vSetupProgramFRMElement.element("SecList")!= null) {
								// The system, environment and user descriptions, one per line, are
								// passed together with an empty document text to the SecList
								// conversion, whose result becomes the source of missing sections.
								String vSysText = "Sistema " + MainGuiFrame.getSystem() + 
										",\nAmbiente " + MainGuiFrame.getDescAmbiente() +
										",\nUtente " + MainGuiFrame.getUser() + "\n";
								String vDocumentText = "";
								vGeneratedSetupEl = Telbetix.smeui.uiform.UIDocGenerator.convertG30SecListElementToSetupElement(vSetupProgramFRMElement.element("SecList"),
										"", vDocumentText, vSysText) ;
							}
						}
					} else {
						// If the default file cannot be loaded, the FRM node is returned as it is,
						// with no sections added.
						vGeneratedSetupEl = retrieveFRMSetupFromFile(aDefaultFilePath);
						if (vGeneratedSetupEl == null)
							return vSetupProgramFRMElement;
					}
					// Each absent section is copied from the source with createCopy, so the source
					// tree, possibly the cached file setup, is never attached to or altered by the
					// caller's tree; sections already present are kept.
					if (vSetupProgramFRMElement.element("DOC")== null) {
						Element vSingleFromFileSetupEl = vGeneratedSetupEl.element("DOC");
						if (vSingleFromFileSetupEl!=null)
							vSetupProgramFRMElement.add(vSingleFromFileSetupEl.createCopy());
					}
					if (vSetupProgramFRMElement.element("FMT")== null) {
						Element vSingleFromFileSetupEl = vGeneratedSetupEl.element("FMT");
						if (vSingleFromFileSetupEl!=null)
							vSetupProgramFRMElement.add(vSingleFromFileSetupEl.createCopy());
					}
					if (vSetupProgramFRMElement.element("COV")== null) {
						Element vSingleFromFileSetupEl = vGeneratedSetupEl.element("COV");
						if (vSingleFromFileSetupEl!=null)
							vSetupProgramFRMElement.add(vSingleFromFileSetupEl.createCopy());
					}
					if (vSetupProgramFRMElement.element("IDX")== null) {
						Element vSingleFromFileSetupEl = vGeneratedSetupEl.element("IDX");
						if (vSingleFromFileSetupEl!=null)
							vSetupProgramFRMElement.add(vSingleFromFileSetupEl.createCopy());
					}
					if (vSetupProgramFRMElement.element("HEA")== null) {
						Element vSingleFromFileSetupEl = vGeneratedSetupEl.element("HEA");
						if (vSingleFromFileSetupEl!=null)
							vSetupProgramFRMElement.add(vSingleFromFileSetupEl.createCopy());
					}
					if (vSetupProgramFRMElement.element("FOO")== null) {
						Element vSingleFromFileSetupEl = vGeneratedSetupEl.element("FOO");
						if (vSingleFromFileSetupEl!=null)
							vSetupProgramFRMElement.add(vSingleFromFileSetupEl.createCopy());
					}
					if (vSetupProgramFRMElement.element("MOD")== null) {
						Element vSingleFromFileSetupEl = vGeneratedSetupEl.element("MOD");
						if (vSingleFromFileSetupEl!=null)
							vSetupProgramFRMElement.add(vSingleFromFileSetupEl.createCopy());
					}
					if (vSetupProgramFRMElement.element("LAY")== null) {
						Element vSingleFromFileSetupEl = vGeneratedSetupEl.element("LAY");
						if (vSingleFromFileSetupEl!=null)
							vSetupProgramFRMElement.add(vSingleFromFileSetupEl.createCopy());
					}
					if (vSetupProgramFRMElement.element("STY")== null) {
						Element vSingleFromFileSetupEl = vGeneratedSetupEl.element("STY");
						if (vSingleFromFileSetupEl!=null)
							vSetupProgramFRMElement.add(vSingleFromFileSetupEl.createCopy());
					}
					// The input setup is modified in place and its FRM node returned.
					return vSetupProgramFRMElement;
				} else {
					// Without an FRM or Program node the default file's result is returned, which
					// may be null.
					return retrieveFRMSetupFromFile(aDefaultFilePath);
				}
			} else {
				return retrieveFRMSetupFromFile(aDefaultFilePath);
			}
		} else {
			return retrieveFRMSetupFromFile(aDefaultFilePath);
		}
	}
		
	/**************************************************************************
	 * - Carica il setup di stampa contenuto nel file aReferenceToSetup.
	 **************************************************************************/
	public static Element retrieveFRMSetupFromFile(String aReferenceToSetup) {
		// A cache hit returns at once; failed loads are never cached, so they are tried again on
		// every call.
		Element vRetLoadedSetup = (Element)LOADED_PRINT_SETUP_TABLE.get(aReferenceToSetup);
		if (vRetLoadedSetup!=null)
			return vRetLoadedSetup;
		
		org.dom4j.Document vSetupFile = null;
	    // A reference in function syntax is sent as a service request using the client and server
	    // session IDs; anything else is treated as a file path after variables in it are resolved.
	    if (UIFunctionDecoder.isValidSyntaxFormat(aReferenceToSetup)) {
			UIFunInputStructure vStruct = new UIFunctionDecoder(aReferenceToSetup,null).getFunInput();
			UIXmlService vUIXmlService =  new UIXmlService(vStruct);
			vSetupFile = UIXmlUtilities.buildDocumentFromXmlString(vUIXmlService.requestXML(MainGuiFrame.getClientSessionID(),MainGuiFrame.getServerSessionID(),true));
		} else {
			vSetupFile = UIXmlUtilities.buildDocumentFromXmlFile(UIVariableManager.resolveVariables(aReferenceToSetup));
		}
		// A document that failed to build yields null here and so a null result.
		Element vSetupEl = (vSetupFile != null) ? UIXmlUtilities.getSetupElementFromLoocupXml(vSetupFile) : null;
		
		if(vSetupEl!=null) {
			Element vSetupProgramElement = vSetupEl.element("Program");
			if (vSetupProgramElement!=null) {
				Element vSetupProgramFRMElement = vSetupProgramElement.element("FRM");
				if (vSetupProgramFRMElement!=null) {
					// Only the FRM node is cached, under the reference exactly as given.
					LOADED_PRINT_SETUP_TABLE.put(aReferenceToSetup, vSetupProgramFRMElement);
					return vSetupProgramFRMElement;
				} else {
					return null;
				}
			}
		}
		return null;
	}
		
	/**************************************************************************
	 * - Recupera il setup di stile indicato nel setup (aSetupEl).
	 **************************************************************************/
	public static Element retrieveFRMStyleSetup(Element aSetupEl) {
		// A setup without FRM data falls back to the default style file.
		Element vFrmElement = retrieveFRMSetup(aSetupEl, DEFAULT_STYLE_CFG_FILE);
		if (vFrmElement!=null) {
			Element vSTYEl = vFrmElement.element("STY");
			if (vSTYEl!=null) {
				// The Stile attribute names another setup reference, loaded through the same
				// cache; when it loads, its styles child wins over the FRM's own.
				String vValue = vSTYEl.attributeValue("Stile");
				if (vValue !=null) {
					Element vSetupEl = retrieveFRMSetupFromFile(vValue);
					if (vSetupEl!= null)
						return vSetupEl.element("styles");
				}
			}
		} else if (vFrmElement==null)
			return null;
		// Reached when STY or Stile is absent or the referenced setup fails to load: the FRM's own
		// styles child is used.
		return vFrmElement.element("styles");
	}
			
	/**************************************************************************
	 * - Carica lo stile del documento
	 **************************************************************************/
	public static void loadDocumentStyleSetup(Element aFrmSetupElement) {
		// The lists default to empty, so any section missing from the styles resets its table to
		// empty.
		ArrayList vFontList = new ArrayList();
		ArrayList vTestoList = new ArrayList();
		ArrayList vParList = new ArrayList();
		ArrayList vHeadList = new ArrayList();
		ArrayList vFootList = new ArrayList();
		ArrayList vDocumentList = new ArrayList();
		ArrayList vDocTitleList = new ArrayList();
		if (aFrmSetupElement!= null) {
			Element vSetupFRMStylesElement = aFrmSetupElement;
			if (vSetupFRMStylesElement!=null) {
				Element vStylesDefEl = null;
				// The where attribute chooses the source of the styles and defaults to "inside".
				String vWhere = vSetupFRMStylesElement.attributeValue("where", "inside");
				// "exec": the Exec attribute is decoded into a service request, and the styles
				// piece is taken from the returned setup.
				if ("exec".equalsIgnoreCase(vWhere)) {
					String vExec = vSetupFRMStylesElement.attributeValue("Exec");
					UIFunInputStructure  vFunInputStructure = new UIFunctionDecoder(vExec).getFunInput();
					if(vFunInputStructure !=null) {
						UIXmlService vDataXmlService = new UIXmlService(vFunInputStructure);
						String vDataXml = vDataXmlService.requestXML(MainGuiFrame.getClientSessionID(),MainGuiFrame.getServerSessionID());
						org.dom4j.Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vDataXml);
						if(vDoc!=null) {
							Element vSetupEl = UIXmlUtilities.getSetupElementFromLoocupXml(vDoc);
							vStylesDefEl = retrieveRightSetupPieceFromConfiguration(vSetupEl, "styles");
						}
					}
				} else if ("file".equalsIgnoreCase(vWhere)) {
					// "file": Exec is used as a file path, or the default style file when Exec is
					// absent; the path is used as given, without variable resolution.
					String vExec = vSetupFRMStylesElement.attributeValue("Exec");
					org.dom4j.Document vDoc = null;
					if (vExec!=null) {
						vDoc = UIXmlUtilities.buildDocumentFromXmlFile(vExec);
					} else {
						vDoc = UIXmlUtilities.buildDocumentFromXmlFile(DEFAULT_STYLE_CFG_FILE);
					}
					if(vDoc!=null) {
						Element vSetupEl = UIXmlUtilities.getSetupElementFromLoocupXml(vDoc);
						vStylesDefEl = retrieveRightSetupPieceFromConfiguration(vSetupEl, "styles");
					}
				} else if ("inside".equalsIgnoreCase(vWhere)) {
					// "inside": the element passed in is itself the styles definition.
					vStylesDefEl = vSetupFRMStylesElement;
				} 
				// An unknown where value or a failed load leaves no definition, and
				// manageVoidConfiguration then empties every table.
				if (vStylesDefEl!=null) {
					EXIST_SETUP_IN_FILE = "file".equalsIgnoreCase(vWhere) && vStylesDefEl!=null;
					// Fonts load before texts and paragraphs, keeping this order for each load.
					vFontList = (vStylesDefEl.element("fonts")!= null) ? new ArrayList(vStylesDefEl.element("fonts").elements("font")) : new ArrayList();
					loadFontTable(vFontList);
					vTestoList = (vStylesDefEl.element("texts")!= null) ? new ArrayList(vStylesDefEl.element("texts").elements("testo")) : new ArrayList();
					loadPhraseTable(vTestoList);
					vParList = (vStylesDefEl.element("pars")!= null) ? new ArrayList(vStylesDefEl.element("pars").elements("par")) : new ArrayList();
					loadParagraphTable(vParList);
					Element vDocumentEl = vStylesDefEl.element("document");
					vDocumentList.add(vDocumentEl);
					Element vDoctitleEl = vStylesDefEl.element("doctitle");
					vDocTitleList.add(vDoctitleEl);
					// Header parts are collected in image, text, number order, and footer parts in
					// the same order below; absent parts are left out.
					if (vStylesDefEl.element("headimg")!=null)
						vHeadList.add(vStylesDefEl.element("headimg"));
					if (vStylesDefEl.element("headtxt")!=null)
						vHeadList.add(vStylesDefEl.element("headtxt"));
					if (vStylesDefEl.element("headnum")!=null)
						vHeadList.add(vStylesDefEl.element("headnum"));
					if (vStylesDefEl.element("footimg")!=null)
						vFootList.add(vStylesDefEl.element("footimg"));
					if (vStylesDefEl.element("foottxt")!=null)
						vFootList.add(vStylesDefEl.element("foottxt"));
					if (vStylesDefEl.element("footnum")!=null)
						vFootList.add(vStylesDefEl.element("footnum"));
					loadHeadList(vHeadList);
					loadFootList(vFootList);	
				} else 
					manageVoidConfiguration();
			}
		}
		// Runs even when the setup is null, in which case tables from the previous load remain and
		// decide the defaults. With no PARDFT: alignment left, indents 0, font FONT_DEFAULT,
		// leading 10.
		Paragraph vPar = (Paragraph) iParagraphTableDefinition.get("PARDFT");
		DEFAULT_ALIGNMENT = (vPar!=null) ? vPar.alignment() : Paragraph.ALIGN_LEFT;
		DEFAULT_INDENT_LEFT = (vPar!=null) ? vPar.indentationLeft() : 0;
		DEFAULT_INDENT_RIGHT = (vPar!=null) ? vPar.indentationRight() : 0;
		DEFAULT_FONT = (vPar!=null) ? vPar.font() : FONT_DEFAULT;
		DEFAULT_LEADING = (vPar!=null) ? vPar.leading() : 10;
	}
	
	/**************************************************************************
	 * - Carica le variabili del documento
	 **************************************************************************/
	public static void loadDocumentVariables(Element aSetupElement) {
		Element vSetupFRMVariablesElement = aSetupElement;
		Element vVariablesDefEl = null;
		// A null setup gives a null where value, so the variable manager is rebuilt from a null
		// definition.
		String vWhere = (vSetupFRMVariablesElement!=null) ? vSetupFRMVariablesElement.attributeValue("where", "inside") : null;
		if ("exec".equalsIgnoreCase(vWhere)) {
			String vExec = vSetupFRMVariablesElement.attributeValue("Exec");
			UIFunInputStructure  vFunInputStructure = new UIFunctionDecoder(vExec).getFunInput();
			if(vFunInputStructure !=null) {
				UIXmlService vDataXmlService = new UIXmlService(vFunInputStructure);
				String vDataXml = vDataXmlService.requestXML(MainGuiFrame.getClientSessionID(),MainGuiFrame.getServerSessionID());
				org.dom4j.Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vDataXml);
				if(vDoc!=null) {
					Element vSetupEl = UIXmlUtilities.getSetupElementFromLoocupXml(vDoc);
					vVariablesDefEl = retrieveRightSetupPieceFromConfiguration(vSetupEl, "Variables");
				}
			}
		} else if ("inside".equalsIgnoreCase(vWhere) || "file".equalsIgnoreCase(vWhere)){
			// For "file" the default print setup file is always read and any Exec attribute is not
			// used.
			vVariablesDefEl = ("inside".equalsIgnoreCase(vWhere)) ? vSetupFRMVariablesElement : UIDocGenerator.retrieveRightSetupPieceFromConfiguration(UIDocGenerator.DEFAULT_PRINT_CFG_FILE, "Variables");
		} else if (vWhere==null) {
			vVariablesDefEl = null;
		}
		// Runs for every where value; an unrecognised value leaves the definition null.
		loadVariables(vVariablesDefEl);
	}
	
	/**************************************************************************
	 * - Carica il setup di default.
	 **************************************************************************/
	public static void manageVoidConfiguration() {
		// Passing empty lists resets each table to empty and gives the header and footer loaders
		// nothing.
		ArrayList vFontList = new ArrayList();
		ArrayList vTestoList = new ArrayList();
		ArrayList vParList = new ArrayList();
		ArrayList vHeadList = new ArrayList();
		ArrayList vFootList = new ArrayList();
		EXIST_SETUP_IN_FILE = false;
		loadFontTable(vFontList);
		loadPhraseTable(vTestoList);
		loadParagraphTable(vParList);
		loadHeadList(vHeadList);
		loadFootList(vFootList);			
	}

	/**************************************************************************
	 * - Gestisce l'assenza del setup di stampa.
	 **************************************************************************/
	public static void manageVoidPrint(UIDocGenerator aGenerator) {
		// With a null setup loadPrintSetup returns at once, so the generator's state is left
		// unchanged.
		loadPrintSetup(null, aGenerator);			
	}

	/**************************************************************************
	 * - Carica il setup (gestione variabili).
	 **************************************************************************/
	private static void loadVariables(Element element) {
		// A new manager is created each time, discarding the variables loaded before.
		iVariableManager = new UIVariableManagerInstance();
		iVariableManager.setVariableList(element);
	}

	/**************************************************************************
	 * - Carica il setup di stampa nel generatore.
	 **************************************************************************/
	public static void loadPrintSetup(Element aSetupElement, UIDocGenerator aGenerator) {
		// Acts only once per generator: a null setup or an already set inherit flag returns
		// without change.
		if (aSetupElement!=null && !(aGenerator.iInheritPrintSetup)) {
			Element vElFromCfg = aSetupElement;
			Element vRisposte = null;
			if (vElFromCfg!=null) {					
				// The setup is converted to a document whose root must hold a Risposte child for
				// anything to be stored.
				org.dom4j.Document vSetupDoc = convertSetupElementToG30Element(vElFromCfg);
				if (vSetupDoc!=null)
					vRisposte = vSetupDoc.getRootElement().element("Risposte");
			} else if (aSetupElement.element("Risposte")!=null) 
				vRisposte = aSetupElement.element("Risposte"); 
			if (vRisposte!=null) {
				// A detached copy is stored so that later edits to the setup do not reach the
				// generator.
				aGenerator.iFileSetupElement = vRisposte.createCopy();
			}
			// The flag is set even when no Risposte was found, so later calls for this generator
			// do nothing.
			aGenerator.iInheritPrintSetup = true;
		} else
			return;
	}
	
	/**************************************************************************
	 * - Carica la tabella dei Font di stampa.
	 **************************************************************************/
	public static void loadFontTable(ArrayList aFontElList) {
		// A fresh table is built, so fonts from earlier loads are dropped.
		iFontTableDefinition = new Hashtable();
		Iterator iter = aFontElList.iterator();
		while (iter.hasNext()) {
			Element vFontElement = (Element) iter.next();
			// Fonts without a name are skipped; with duplicate names the later one replaces the
			// earlier.
			String vName = vFontElement.attributeValue("name");
			if (vName != null) {
				Font vDefinitedFont = getFont(vFontElement);
				if (vDefinitedFont != null)
					iFontTableDefinition.put(vName, vDefinitedFont);
			}
		}
	}

	/**************************************************************************
	 * - Carica la tabella delle Phrase di stampa.
	 **************************************************************************/
	public static void loadPhraseTable(ArrayList aPhraseElList) {
		// A fresh table is built, but link fonts changed by earlier loads are kept.
		iPhraseTableDefinition = new Hashtable();
		Iterator iter = aPhraseElList.iterator();
		while (iter.hasNext()) {
			Element vPhraseElement = (Element) iter.next();
			String vName = vPhraseElement.attributeValue("name");
			if (vName != null) {
				Phrase vDefinitedPhrase = getPhrase(vPhraseElement);
				if (vDefinitedPhrase != null) {
					// Link names are matched in any case and override the static link fonts, and
					// the phrase is still stored in the table.
					if ("LNK_SCH".equalsIgnoreCase(vName))
						FONT_LINK_SCH = vDefinitedPhrase.font();
					else if ("LNK_EXT".equalsIgnoreCase(vName))
						FONT_LINK_EXT = vDefinitedPhrase.font();
					else if ("LNK_CHA".equalsIgnoreCase(vName))
						FONT_LINK_SOLVED_CHAP = vDefinitedPhrase.font();
					else if ("LNK_SEC".equalsIgnoreCase(vName))
						FONT_LINK_SOLVED_SECT = vDefinitedPhrase.font();
					else if ("LNK".equalsIgnoreCase(vName))
						FONT_LINK = vDefinitedPhrase.font();
					// Stored under the name as written, so table lookups are case sensitive while
					// the link match above is not.
					iPhraseTableDefinition.put(vName, vDefinitedPhrase);
				}
			}
		}

	}
	
	/**************************************************************************
	 * - Carica la tabella dei Paragraph di stampa.
	 **************************************************************************/
	public static void loadParagraphTable(ArrayList aParagraphElList) {
		iParagraphTableDefinition = new Hashtable();
		Iterator iter = aParagraphElList.iterator();
		while (iter.hasNext()) {
			Element vParagraphElement = (Element) iter.next();
			
			// The key starts with PAR, then L for list, T for table, DFT for dft and X for
			// anything else including the default text; the format is added for all but dft. For
			// example type list with format B gives PARLB, and type dft gives PARDFT whatever its
			// format.
			String vFormat = vParagraphElement.attributeValue("format", "");
			String vType = vParagraphElement.attributeValue("type", "text");
			String vName = "PAR";
			if ("list".equalsIgnoreCase(vType) )
				vName = vName + "L";
			else if ("table".equalsIgnoreCase(vType) )
				vName = vName + "T";
			else if ("dft".equalsIgnoreCase(vType) )
				vName = vName + "DFT";
			else
				vName = vName + "X";
			if (!("dft".equalsIgnoreCase(vType)))
				vName = vName + vFormat;

			if (vName != null) {
				// Stored as a generic iText element; loadDocumentStyleSetup later casts the PARDFT
				// entry to Paragraph.
				com.lowagie.text.Element vDefinitedParagraph = getParagraph(vParagraphElement);
				if (vDefinitedParagraph != null)
					iParagraphTableDefinition.put(vName, vDefinitedParagraph);
			}
		}

	}
	

}
