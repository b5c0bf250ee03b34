package Telbetix.smeui.uidoc.viewer;

import Telbetix.smeui.uiform.UIStyledList;
import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.Html2ImageConverter;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixFormatUtility;
import Telbetix.smec_s.utility.TelbetixIconUtility;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.URLUtility;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uiform.UIDocGenerator;
import Telbetix.smeui.uiform.UIFormModule;
import Telbetix.smeui.uiform.UIStyledParagraph;
import Telbetix.smeui.uiform.UIStyledPhrase;
import Telbetix.smeui.uimainmodule.EncodingManager;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.UIImageGeneratorInterface;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uisetup.UISetupIntegrator;
import Telbetix.smeui.uiutilities.TelbetixImageUtility;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import com.lowagie.text.Anchor;
import com.lowagie.text.BadElementException;
import com.lowagie.text.Chunk;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.List;
import com.lowagie.text.ListItem;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Section;
import com.lowagie.text.Table;
import com.lowagie.text.html.HtmlWriter;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.rtf.RtfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.jsoup.Jsoup;
import org.jsoup.safety.Safelist;

/**
 * Takes its tag parsing, fonts and paragraph tables from the base generator and overrides the
 * decoders for IMG, INT, TIT, DEC, TAB, PAR, RIG and HEA tags; getImage renders the produced
 * output file as a PNG for callers of the image interface.
 */
public class UIHtmlDocGenerator extends UIDocGenerator implements UIImageGeneratorInterface {
	/**
	 * Version label made of the base generator's PDF_VERS text followed by this generator's own
	 * suffix.
	 */
	public static final String HTML_VERS = UIDocGenerator.PDF_VERS + " Html Generator subv. 5.0 del 05/10/2020";
	

	/**
	 * Function string read from the XML document only in the constructor branch that has neither a
	 * document type nor a setup element; it stays empty otherwise, and when set it is decoded into
	 * the three input objects.
	 */
	private String iFunzione = "";
	/**
	 * First and second titles of the XML document, filled in the same constructor branch as
	 * iFunzione and left empty in the others.
	 */
	private String iTitolo1 = "";
	private String iTitolo2 = ""; 
    StringBuffer vContentBuffer = new StringBuffer();

	/**
	 * In-memory target of the iText writer, created anew on each generateDocument call; after the
	 * document is closed its bytes are copied to the output file, and getTextInHTMLComplete reads
	 * them back. It is null until generateDocument has run, and the text read back is then empty.
	 */
	private ByteArrayOutputStream iOutStream;
		

	
	/**
	 * Uses the given XML document when there is one; otherwise fetches the XML for the function
	 * structure through getDocXML and parses it. With both arguments null the main constructor
	 * receives a null document and returns early, leaving the root element unset.
	 */
	public UIHtmlDocGenerator(MainGuiFrame aMainFrame, Document aXmlDocument, UIFunInputStructure aStruct) {
		this (aMainFrame, aXmlDocument!=null? aXmlDocument: (aStruct!=null? UIXmlUtilities.buildDocumentFromXmlString(getDocXML(aStruct)): null));
	}
	
	
	/**
	 * Defaults the orientation to "V".
	 */
	public UIHtmlDocGenerator(MainGuiFrame aMainFrame, Document aXmlDocument) {
		this(aMainFrame , "V"/*orientamento*/, aXmlDocument);
	}
	
	
	/**
	 * Non-flat document with no depth limit (-1).
	 */
	public UIHtmlDocGenerator(MainGuiFrame aMainFrame , String aOrient, Document aXmlDocument) {
		this(aMainFrame, aOrient, aXmlDocument, false, -1); 
	}
	
	/**
	 * Leaves the document type at -1 and passes no function, which makes the main constructor read
	 * function, titles and setup from the XML itself.
	 */
	public UIHtmlDocGenerator(MainGuiFrame aMainFrame, Document aXmlDocument, boolean aFlatDoc, int aMaxLevel) {
		this (aMainFrame, aXmlDocument, aFlatDoc, aMaxLevel, -1, null);
	}

	
	/**
	 * Same as the previous overload with orientation "V" but with an explicit document type and
	 * starting function.
	 */
	public UIHtmlDocGenerator(MainGuiFrame aMainFrame, Document aXmlDocument, boolean aFlatDoc, int aMaxLevel, int aDocumentType, String aFunzione) {
		this(aMainFrame , "V"/*orientamento*/, aXmlDocument, aFlatDoc, aMaxLevel, aDocumentType, aFunzione);
	}
	
	
	/**
	 * Flat-or-not choice only, with orientation "V" and no depth limit.
	 */
	public UIHtmlDocGenerator(MainGuiFrame aMainFrame, Document aXmlDocument, boolean aFlatDoc) {
		this (aMainFrame , "V"/*orientamento*/, aXmlDocument, aFlatDoc, -1);
	}
	
	/**
	 * Document type -1 and no function, so the setup is read from the XML document.
	 */
	public UIHtmlDocGenerator(MainGuiFrame aMainFrame , String aOrientamento, Document aXmlDocument, boolean aFlatDoc, int aMaxDepth) {
		this (aMainFrame, aOrientamento, aXmlDocument, aFlatDoc,  aMaxDepth, -1, (String)null);
	}


	/**
	 * Forwards to the next overload with aOpenProduced set to false.
	 */
	public UIHtmlDocGenerator(MainGuiFrame aMainFrame, String aOrientamento, Document aXmlDocument, boolean aFlatDoc, int aMaxDepth, int aDocumentType, String aFunzione) {
		this (aMainFrame, aOrientamento, aXmlDocument, aFlatDoc,  aMaxDepth, aDocumentType, aFunzione, false);
	}
	
	
	/**
	 * Takes the setup element from the "Setup" child of the root element; a null document yields a
	 * null setup, and a root without that child yields null too, which sends the main constructor
	 * into the branch that reads the setup from the document.
	 */
	public UIHtmlDocGenerator(MainGuiFrame aMainFrame, String aOrientamento, Document aXmlDocument, boolean aFlatDoc, int aMaxDepth, int aDocumentType, String aFunzione, boolean aOpenProduced) {
		this (aMainFrame, aOrientamento, aXmlDocument, aFlatDoc,  aMaxDepth, aDocumentType,
					aXmlDocument==null?null:aXmlDocument.getRootElement().element("Setup"),
					aFunzione );
	}

	
	/**
	 * No starting function and aOpenProduced false.
	 */
	public UIHtmlDocGenerator(MainGuiFrame aMainFrame, String aOrientamento, Document aXmlDocument, boolean aFlatDoc, int aMaxDepth, int aDocumentType, Element aSetupElement) {
		this (aMainFrame, aOrientamento, aXmlDocument, aFlatDoc, aMaxDepth, aDocumentType, aSetupElement, null, false);
	}

	
	/**
	 * Used by the nested generator in decodeDEC: no starting function, and aInheritPrintSetup is
	 * forwarded as the base class's inherit flag so the nested document keeps the parent's setup.
	 */
	public UIHtmlDocGenerator(MainGuiFrame aMainFrame, String aOrientamento, Document aXmlDocument, boolean aFlatDoc, int aMaxDepth, int aDocumentType, Element aSetupElement, boolean aOpenProduced, boolean aInheritPrintSetup) {
		this (aMainFrame, aOrientamento, aXmlDocument, aFlatDoc, aMaxDepth, aDocumentType, aSetupElement, null, aOpenProduced, aInheritPrintSetup);
	}
	
	/**
	 * Setup element given, not inherited, aOpenProduced false.
	 */
	public UIHtmlDocGenerator(MainGuiFrame aMainFrame, String aOrientamento, Document aXmlDocument, boolean aFlatDoc, int aMaxDepth, int aDocumentType, Element aSetupElement, String aFunzione) {
		this (aMainFrame, aOrientamento, aXmlDocument, aFlatDoc, aMaxDepth, aDocumentType, aSetupElement, aFunzione, false);
	}
	
	/**
	 * Not inheriting the base class setup.
	 */
	public UIHtmlDocGenerator(MainGuiFrame aMainFrame, String aOrientamento, Document aXmlDocument, boolean aFlatDoc, int aMaxDepth, int aDocumentType, Element aSetupElement, String aFunzione, boolean aOpenProduced) {
		this (aMainFrame, aOrientamento, aXmlDocument, aFlatDoc, aMaxDepth, aDocumentType, aSetupElement, aFunzione, aOpenProduced, false);
	}
	
	/**
	 * Main constructor: every other overload ends here. It records the starting function, resolves
	 * the setup in one of three branches (read from the XML, an explicit setup element, or only a
	 * document type) and finally marks the generator as HTM. Early returns leave FLAT_DOC and
	 * iDocumentType untouched.
	 */
	public UIHtmlDocGenerator(MainGuiFrame aMainFrame, String aOrientamento, Document aXmlDocument, boolean aFlatDoc, int aMaxDepth, int aDocumentType, Element aSetupElement, String aFunzione, boolean aOpenProduced, boolean aInheritSetup) {
		super(aXmlDocument, aInheritSetup);
		iLogCode = "HTM";
		long vStart = System.currentTimeMillis();
		// Because this stays false for the rest of the constructor, the setup prompt opens only
		// through a DOC setup element whose ShowSet attribute is "Yes".
		iShowSetup = false;
		iStartingFunction = aFunzione;
		iOpenProduced = aOpenProduced;
		// Recording the starting function here makes decodeDEC treat a link to this same function
		// as already opened, so a document cannot expand itself.
		if(iStartingFunction!=null)
			iDecOpened.add(iStartingFunction);
		
		iMainFrame = aMainFrame;
		iMaxLevel = aMaxDepth;
		
		// With no XML document the generator keeps only frame, depth and function;
		// generateDocument would still run but populateDocument needs iRootEl.
		if (iXmlDoc == null) {
			return;
		}
		 
		iRootEl = iXmlDoc.getRootElement();
		if (iRootEl == null) {
			return;
		}
		
		// Branch taken when the caller gave neither a document type nor a setup element: function,
		// titles and setup all come from the XML document or from the file setup.
		if(aDocumentType==-1&&aSetupElement==null) {
			iFunzione = UIXmlUtilities.getFunzioneFromLoocupXmlDocument(iXmlDoc);
			iTitolo1 = UIXmlUtilities.getTitolo1FromLoocupXmlDocument(iXmlDoc);
			iTitolo2 = UIXmlUtilities.getTitolo2FromLoocupXmlDocument(iXmlDoc);
			
			// Default object passed to the setup prompt when no function is present or it cannot
			// be decoded into an input structure.
			Oggetto vOggetto = new Oggetto("AR","ART","A01","");
			if(!"".equalsIgnoreCase(iFunzione)) {
				UIFunctionDecoder vDecoder = new UIFunctionDecoder(iFunzione);
				
				UIFunInputStructure vFIStruct = null;
				if(vDecoder!=null)
					vFIStruct = vDecoder.getFunInput();
				
				// The three input objects are built from slots 1 to 3 of the decoded function;
				// vOggetto repeats the first one for the setup prompt.
				if(vFIStruct!=null) {
					iOggetto1 = new Oggetto(vFIStruct.getTipoOggetto1(), vFIStruct.getParametroOggetto1(), vFIStruct.getCodiceOggetto1(), "");
					iOggetto2 = new Oggetto(vFIStruct.getTipoOggetto2(), vFIStruct.getParametroOggetto2(), vFIStruct.getCodiceOggetto2(), "");
					iOggetto3 = new Oggetto(vFIStruct.getTipoOggetto3(), vFIStruct.getParametroOggetto3(), vFIStruct.getCodiceOggetto3(), "");
					
					vOggetto = new Oggetto(vFIStruct.getTipoOggetto1(), vFIStruct.getParametroOggetto1(), vFIStruct.getCodiceOggetto1(), "");
				}
			}
			
			// Document title shown in the setup prompt and written into the generated setup; it is
			// replaced by the document's second title.
			String vTitoloDocument = "HTML Loocup";
			if (iXmlDoc!=null) {
				vTitoloDocument = UIXmlUtilities.getTitolo2FromLoocupXmlDocument(iXmlDoc);
			}
	
			Element vMainSetupElement = null;
			Element vProgramSetupElement = null;
				
			
			// lettura setup dal documento xml
			Element vTempMainSetupEl = UIXmlUtilities.getSetupElementFromLoocupXml(iXmlDoc);	
			// A setup inside the XML is used only when it has a Program child; its FRM child then
			// becomes the setup. A Program without FRM leaves iSetupElement null and the
			// constructor returns at the check below.
			if(vTempMainSetupEl!=null && vTempMainSetupEl.element("Program")!=null) {
				vMainSetupElement = vTempMainSetupEl;
				vProgramSetupElement = vMainSetupElement != null ? vMainSetupElement.element("Program") : null;
				iSetupElement = vProgramSetupElement!= null ? vProgramSetupElement.element("FRM") : iSetupElement;
			}else{
				
				// No setup found in the document and none inherited: the file setup, if any, is
				// copied under a new Base root as a suggestion for the prompt, or converted
				// directly into a setup.
				if(iSetupElement==null) {
					Document vSuggDoc = null;
					if(iFileSetupElement!=null) {
						vSuggDoc = UIXmlUtilities.buildDocumentFromXmlString("<Base/>");
						vSuggDoc.getRootElement().add(iFileSetupElement.createCopy());
					}
					
					if(iShowSetup) {
						iSetupElement = askForReportSetupElement(iMainFrame, vTitoloDocument , vOggetto, 2
								, true, vSuggDoc);
					}else{
						// Header texts for the generated setup: system, environment and user of
						// the session, and the first input object's type, parameter and code, or a
						// fixed text when there is no first object.
						String vSysText = "Sistema "+MainGuiFrame.getSystem()+", Ambiente "+MainGuiFrame.getDescAmbiente()+", Utente "+MainGuiFrame.getUser(); 				
						String vDocumentText = iOggetto1!=null? "Documento "+iOggetto1.getTipo()+" - "+iOggetto1.getParametro()+" - "+iOggetto1.getCodice():"Documento non disponibile";
						
						iSetupElement  = convertG30ElementToSetupElement(iFileSetupElement,vTitoloDocument, vDocumentText, vSysText);
					}
				}else {
					// A setup already held by the base class is kept unless its DOC child asks for
					// the prompt with ShowSet="Yes" (case-insensitive, default "No"); the prompt
					// is then seeded with the setup converted back to the file form.
					Element vDocEl = iSetupElement.element("DOC");
					
					if(iShowSetup) {
						iSetupElement = askForReportSetupElement(iMainFrame, vTitoloDocument , vOggetto, 2
								, true, convertSetupElementToG30Element(iSetupElement));
					}else if (vDocEl!=null) {
						String vShowSet = vDocEl.attributeValue("ShowSet","No");
						if("Yes".equalsIgnoreCase(vShowSet)) 
							iSetupElement = askForReportSetupElement(iMainFrame, vTitoloDocument , vOggetto, 2
									, true, convertSetupElementToG30Element(iSetupElement));
					}
				}
			}  
			
			// In this branch the depth limit comes from the viewer, replacing aMaxDepth.
			iMaxLevel = UIDocViewer.getMaxLevelDev();			
			
			// Without a resolved setup nothing can be generated; returning here skips setting
			// FLAT_DOC and the HTM document type.
			if(iSetupElement==null)
				return;
		}else if(aSetupElement!=null){
			// Explicit setup element: its Program child supplies the Context attribute (empty when
			// absent) and its FRM child is completed through the setup integrator into the final
			// setup.
			iSetupElement = aSetupElement;
			
			if(iSetupElement!=null) {
				String vContext = null;
				UIXmlUtilities.getFunzioneFromLoocupXmlDocument(iXmlDoc);
				Element vSetupProgramNode = iSetupElement.element("Program");
				boolean vEditSetup = vSetupProgramNode==null?true:vSetupProgramNode.attributeValue("Edit", "Yes").equalsIgnoreCase("Yes");
				boolean vShowSetup = vSetupProgramNode==null?true:vSetupProgramNode.attributeValue("Show", "No").equalsIgnoreCase("Yes");
				vContext = vSetupProgramNode==null?"":vSetupProgramNode.attributeValue("Context","");
				// Without a Program node, the setup element itself is used as the FRM setup.
				iSetupElement = UISetupIntegrator.getCompletedSetup(iMainFrame, "FRM", vContext, vSetupProgramNode==null?iSetupElement:vSetupProgramNode.element("FRM"));
			}
		}else {
			// Only a document type was given: the setup stays as the base class set it.
			iDocumentType = aDocumentType;
			
		}
		
		
		
		// Flat flag is stored only when the constructor gets this far.
		FLAT_DOC = aFlatDoc;
		
		// Debug builds print the whole source XML and save it as recursive-pre.xml in the
		// temporary folder; a failure there is only printed and does not stop construction.
		if(MainApplication.DEBUG) LogManager.logSYSOUT("Documento da generare: "+(iXmlDoc!=null?iXmlDoc.asXML():""));
		
		if(MainApplication.DEBUG) {
			try  {
				String vTmpXml = UIFormModule.BASE_TMP_DIR+"recursive-pre.xml";
				UIXmlUtilities.buildXmlFileFromDocument(iXmlDoc, vTmpXml, true);
			} catch (Exception e) {
				System.err.println("Eccezione controllata: "+e.getMessage());
			}
		}
		// Whichever branch ran, the document type ends as HTM, so generateDocument picks the HTML
		// writer and an .html temporary file.
		iDocumentType = HTM;	
		long vEnd = System.currentTimeMillis();

		if(MainApplication.DEBUG) LogManager.logSYSOUT("Costruttore UIHtmlDocGenerator "+(vEnd-vStart)+" ms.");
	}
	
/**
	 * Crea l'inizio del documento inserendo il titolo, l'autore e la data di creazione.
	 * Poi richiama il metodo parseXmlDocument per creare il contenuto del documento.
 */
	public com.lowagie.text.Document populateDocument(com.lowagie.text.Document aDoc) throws Exception
	{
		com.lowagie.text.Document vDocument = aDoc;
        
        // aggiungo titolo al documento
        String vDocumentTitle = iRootEl.attributeValue("Testo","No title");
				       
        // Author, creation date and title are added before buildDocumentAndOpen because iText
        // takes header metadata only while the document is not yet open.
        vDocument.addAuthor("Made by Loocup");
        vDocument.addCreationDate();
      	vDocument.addTitle(vDocumentTitle);
      	
      	// The base class opens the document; the instance it returns is used from here on.
      	vDocument = buildDocumentAndOpen(vDocument);
        
        try {
        	// leggo ed elaboro il testo del documento
        	vDocument = parseXmlDocument(vDocument, iRootEl, true, null);       	 
        } catch(Exception e) {
        	LogManager.logSYSOUT("Eccezione generica!");
        	LogManager.error(e);
        }
		return vDocument;
	}
 	
	
/**
	 * Costruisce il contenuto del documento a partire dall'elemento Contenuto dell'xml.
	 * 
	 * @param aDoc documento da popolare.
	 * @param aElement
	 * @param aFlat
	 * @param aSectionToAddTo
	 * @return 
 */	
	public com.lowagie.text.Document parseXmlDocument(com.lowagie.text.Document aDoc, Element aElement, boolean aFlat, Section aSectionToAddTo) throws DocumentException {
		
		// A copy of the element being rendered is written to forhtml_doc_final.xml under the
		// session's FRM/Html temporary folder; if the file cannot be created the copy is skipped
		// and rendering continues.
		File vTemp = null;

		try {
			vTemp = FileUtility.createTempFile(MainGuiFrame.getServerSessionID(), "FRM"+File.separator+getGenCod(), "forhtml_doc_final", ".xml");
		} catch (IOException ex) {
			LogManager.error(ex);
		}

		if(vTemp != null)
			UIXmlUtilities.buildXmlFileFromDocument(UIXmlUtilities.buildDocumentFromXmlString(aElement.asXML()), vTemp);
		

		// Assignment shares the base class's font objects rather than copying them, so setting the
		// chapter and section title colors here changes those fonts for every later use.
		Font vChapterTitleFont = FONT_CHAPTER_TITLE;	
		vChapterTitleFont.setColor(TelbetixFormatUtility.colorCodeToColorObj(iChapterTitleFgColor));
	
		Font vSectionTitleFont = FONT_SECTION_TITLE;									
		vSectionTitleFont.setColor(TelbetixFormatUtility.colorCodeToColorObj(iSectionTitleFgColor));
		
		// The "//" path searches from the document root, so the first Contenuto element in the
		// whole document is taken; when none exists, or the node is not an element, vContEl stays
		// null.
		Node vDraftContEl = aElement.selectSingleNode("//Contenuto");
		
		Element vContEl = null;
		if (vDraftContEl instanceof Element) {
			vContEl = (Element)vDraftContEl;
		}
		
		String vExtractedText = UIXmlUtilities.getContenutoFromContenutoElement(vContEl);
		
		// cancello in coda alla stringa una riga vuota, se c'è
		vExtractedText = cleanEmptyClosingLine(vExtractedText);
		
		com.lowagie.text.Document vDoc = aDoc;

		// Content is added to iDocument at top level (null parent section) with the generator's
		// own depth limit, and the document passed in is returned as it came.
		documentBuildingNew(vExtractedText, null, iMaxLevel);
  		
		return vDoc;
	}

	
	
	public Document getXMLDocument(){
		return iXmlDoc;
	}
	
	/**
	 * Tolerates a null stream and logs a close failure instead of throwing, so it can run from a
	 * finally block and from the early-return path.
	 */
	private static void closeOutFileStream(FileOutputStream aStream) {
		try {
			if(aStream!=null)
				aStream.close();
		} catch (IOException ex) {
			LogManager.error(ex);
		}
	}
	
	
@Override
	public com.lowagie.text.Document generateDocument(Element aSetupElement)
	{		
		
		// Margins used only when no setup is given: 10 left and right, 20 top and bottom, on an A4
		// page.
		float vMarginRightFloat = 10f;
		float vMarginLeftFloat = 10f;
		float vMarginTopFloat = 20f;
		float vMarginBottomFloat = 20f;
				 		
		long vStartSetup = System.currentTimeMillis();
		// Without a setup, output goes to a new temporary file of the document type (.pdf, .rtf,
		// .html) and the page is A4 with margins of 10 left/right and 20 top/bottom.
		if(aSetupElement!=null) {
			// With a setup the base class builds the document from it; a null result ends
			// generation below.
			iDocument = applyDocumentSetup(aSetupElement);
		}else{
			File vTempFile = null;				
			// Output name is the current time in milliseconds plus the extension of the document
			// type, for example <millis>.html for HTM, in the session's FRM/Html temporary folder.
			vTempFile = FileUtility.createTempFile(MainGuiFrame.getServerSessionID(), "FRM"+File.separator+getGenCod(), ""+System.currentTimeMillis()+(iDocumentType==RTF?".rtf":iDocumentType==HTM?".html":".pdf"));
			
			setOutputFile(vTempFile);
						
			// Creo il documento con le impostazioni di default
			iDocument = new com.lowagie.text.Document(PageSize.A4, vMarginLeftFloat, vMarginRightFloat, vMarginTopFloat, vMarginBottomFloat);
		}
		
		long vStopSetup = System.currentTimeMillis();
		
		// The file stream is opened before any content is built; if it cannot be opened the error
		// is logged, vOutFileStream stays null and output exists only in the in-memory buffer.
		FileOutputStream vOutFileStream = null;
		try {
			if(getOutputFile()!=null)
				vOutFileStream = new FileOutputStream(getOutputFile());
		} catch (FileNotFoundException ex1) {
			LogManager.error(ex1);
		}
		 
		if(MainApplication.DEBUG) LogManager.logSYSOUT("generateDocument= "+(vStopSetup-vStartSetup)+" ms.");
		
		// Opening the stream has already created or truncated the output file, which is left empty
		// when there is no document.
		if(iDocument==null) {
			closeOutFileStream(vOutFileStream);
			return null;
		}
		
		try {
			// A fresh buffer for each call, so a repeated call discards the previous output.
			iOutStream = new ByteArrayOutputStream ();
			
			// Writer chosen by document type. For PDF, strict image sequence makes images appear
			// in the order they are added instead of being moved to where they fit.
			if(iDocumentType==RTF) {
				iDocWriter = RtfWriter.getInstance(iDocument, iOutStream);
			}else if(iDocumentType==HTM){
				iDocWriter = HtmlWriter.getInstance(iDocument, iOutStream);
			}else{
				iDocWriter = PdfWriter.getInstance(iDocument, iOutStream);
				((PdfWriter)iDocWriter).setStrictImageSequence(true);
			}
		} catch (DocumentException ex) {
			LogManager.error(ex);
		} catch (Exception e) {
			LogManager.error(e);
		}

			try
			{	
				long vStartPopulate = System.currentTimeMillis();
				// Order: content first, then the index, then the legend when the base class marks
				// it visible, so index and legend come after the content.
				iDocument = populateDocument(iDocument);
				long vStopPopulate = System.currentTimeMillis();
				
				if(MainApplication.DEBUG) LogManager.logSYSOUT("populateDocument()= "+(vStopPopulate-vStartPopulate)+" ms.");
				
				// inserimento indice del documento
				 iDocument = generateIndex(iDocument);
				
				// inserimento legenda del documento
				 if(iIsLegendaVisible) {
					 iDocument = generateLegend(iDocument);
				 }
			  
			 } catch(Exception e) 
			 {
			 	LogManager.logSYSOUT("Eccezione generica!");
			 	LogManager.error(e);
			 } 
			
			// The document is closed before the buffer is copied, so the writer has flushed all
			// content first. The file stream is closed once the buffer has been copied.
			iDocument.close(); 
			// Copying happens only when the file stream was opened; either way the stream is
			// closed in the finally block.
			try {
				if(vOutFileStream!=null)
					iOutStream.writeTo(vOutFileStream);
			} catch (IOException ex) {
				LogManager.error(ex);
			} finally {
				closeOutFileStream(vOutFileStream);
			}
		
		return iDocument;
	}


/**
 * @param aToDecode
 * @param aCodeToClose
 * @param aStartingBlanks
 * @return
 * @throws NumberFormatException
 */

	@Override public Image decodeIMG(String aToDecode,String aCodeToClose,String aStartingBlanks) throws NumberFormatException
	{
		
		// The token must begin with the four characters "IMG "; they are cut off before the
		// parameters are read.
		String vToDecode = aToDecode.substring("IMG ".length());
		int vBRIndex = aCodeToClose==null?vToDecode.indexOf("<br>"):vToDecode.indexOf(aCodeToClose);
		String vRealText = aToDecode;
		String vRest = "";
		if (vBRIndex>-1) {
			vRealText = vToDecode.substring(0, vBRIndex);
			vRest = aCodeToClose==null?vToDecode.substring(vBRIndex):vToDecode.substring(vBRIndex+aCodeToClose.length());
		}

		// Parameters are read from the whole remainder: P is the image path, A the alignment (C
		// when absent), R the scale percentage and C the alternate text; missing values become
		// empty strings.
		Hashtable<String, String> vTable = UIFunInputStructure.buildParamVarsList(vToDecode);

				String vP = vTable.get("P");
				String vH = vTable.get("H");
						String vW = vTable.get("W");
						String vA = vTable.get("A");
						String vR = vTable.get("R");
						String vC = vTable.get("C");

				int vRestoIndex = -1;

				vP = (vP == null)?"":vP;
				vH = (vH == null)?"":vH;
				vW = (vW == null)?"":vW;
				vA = (vA == null)?"C":vA;
				vR = (vR == null)?"":vR;
				vC = (vC == null)?"":vC;

				// variabili necessarie alla fase di esecuzione
				Image vRetImg = null;
								
				        try {
				        		String vImgPath = ""; 
										
								File vFileImg = null;

								// When the DOC_IMG variable is defined the path is resolved
								// against that folder and the language; otherwise variables inside
								// P are resolved first and then the language is applied.
								String vImgDir = UIVariableManager.getVarValue("DOC_IMG");
								if(vImgDir!=null) {
									vP = resolveImagePathWithLanguage(vImgDir, File.separator, vP);
									vFileImg = FileUtility.getFile(vP);
								}
								else {
									if(UIVariableManager.hasVariablesInside(vP))
										vP = UIVariableManager.resolveVariables(vP);

									vP = resolveImagePathWithLanguage(vP, iLanguage); 
									vFileImg = FileUtility.getFile(vP);
								}
								
								URL vImgURL = null;
								boolean vIsURL = false;
								try {
									if (vP.toLowerCase().startsWith("http://"))
									{
										vP = StringUtility.replacePattern(vP, "\\", "/");
										vP = URLUtility.encodeUrl(vP);
									}	
									
									vP = resolveImagePathWithLanguage(vP, iLanguage);
									vImgURL = new URL(vP);
									vIsURL=true;
								} 
								catch (MalformedURLException ex) {
									// XXX c'è modo di discriminare se il path è o non è una url ben formata? recuperare il protocollo??
									LogManager.logSYSOUT("Generazione HTML: Percorso immagine non è URL ben formato, mi comporto come fosse un pathfile --- "+vP);
								}
								
								
								// The && binds before ||: an image loads from an existing file or
								// from any well-formed URL, and the URL is preferred when both are
								// present.
								if (vFileImg != null && FileUtility.fileExists(vFileImg) || vIsURL) {

									vImgPath = vP;
										
									Image vImg = null;

									if(vImgURL!=null)
										vImg = Image.getInstance(vImgURL);
									else {
										vImg = Image.getInstance(vFileImg.toURL());
									}

									// L, C and R (case-insensitive) set left, centre or right
									// alignment; any other value keeps the image's default
									// alignment.
									if ("L".equalsIgnoreCase(vA)) {
											vImg.setAlignment(Image.ALIGN_LEFT);
									} else

										if ("C".equalsIgnoreCase(vA)) {
											vImg.setAlignment(Image.ALIGN_CENTER);
									} else

										if ("R".equalsIgnoreCase(vA)) {
											vImg.setAlignment(Image.ALIGN_RIGHT);
									}

									// R(50) scales to half size; an empty or non-numeric R,
									// including the default, is logged and leaves the size
									// unchanged.
									try {
											vImg.scalePercent(Integer.parseInt(vR));
									} catch (NumberFormatException vEx) {
											LogManager.logSYSOUT("Parametro R non corretto (atteso numero) "+vR);
									}
										
									// The image is returned only when it exists and loads;
									// otherwise null is returned after a log line, and callers
									// must handle null.
									vRetImg = vImg;
									vRetImg.setAlt(vC);
									
								} else {
									
									if (vFileImg != null) {
										LogManager.logSYSOUT("Non esiste "+vFileImg.toURL().toExternalForm());
									}
									else {
										LogManager.logSYSOUT("File immagine nullo");
									}
								}
							
				        } catch (BadElementException exc) {
								LogManager.error(exc);
						} catch (MalformedURLException ex) {
								LogManager.error(ex);
						} catch (IOException e) {
								LogManager.error(e);
						}				
								
				return vRetImg;
		
	}


@Override
	protected Paragraph decodeINT(String aToDecode)
	{
		
		// The first row is styled as the heading and every further row as body text.
		UIStyledParagraph vRetUIPdfPar = new UIStyledParagraph("");
		
		// Drops the three-character tag name; the space that follows is removed a few lines below.
		String vCleaned = aToDecode.substring(3);
		int vDefaultSize = 12;
		
	 	// tolgo eventuali spazi alla fine della stringa
	 	vCleaned = StringUtility.rightTrim(vCleaned);
	 	
	 	// rimuovo alla fine del tag la sequenza di caratteri ::FIN
	 	if (vCleaned.endsWith("::FIN")) {
	 		vCleaned = vCleaned.substring(0,vCleaned.length()-"::FIN".length());
	 	}
	 	
	 	// tolgo il primo spazio
	 	if (vCleaned.startsWith(" ")) {
	 		vCleaned = vCleaned.substring(1); 
	 	}
		
		// Ora costruisco la stringa con la prima riga con uno stile diverso
		// dalle altre righe
		String[] vRows = vCleaned.split("<br>");
		if (vRows.length<2) vRows = vCleaned.split("\n");
		
		String vFirstRow = vRows[0];
		
		// se la prima riga necessita di un a capo aggiungi \n, altrimenti non aggiungere nulla
		// in questo modo si evita la creazione della riga vuota a fine stringa
		if (!vFirstRow.endsWith("\n")) {
			vFirstRow = vFirstRow.concat("\n");
		}
		
		vRetUIPdfPar.add(new UIStyledPhrase(vFirstRow, FONT_INT_TITLE));
		
		for(int i=1; i<vRows.length; i++) {
			// Body rows get spaces replaced by non-breaking spaces so runs of spaces survive in
			// the output; "a  b" keeps both spaces. Each row ends with a newline.
			vRetUIPdfPar.add(new UIStyledPhrase(StringUtility.replace(vRows[i], " ", "\u00a0")+"\n",FONT_INT_BODY));			
		}
		
return vRetUIPdfPar;
	
	}


	@Override
	protected Phrase decodeTIT(String aToDecode, String aStartingBlanks)
	{
		// The first character is dropped, so a "T02 Chapter" token becomes "02 Chapter" and a
		// "TIT" token becomes "IT ...", which are the prefixes checked below.
		aToDecode = aToDecode.substring(1);

		// Only text before the first "<br>" is the title; the rest, starting with the "<br>", is
		// appended without the title style.
		int vBRIndex = aToDecode.indexOf("<br>");
		String vRealTitle = aToDecode;
		String vRest = "";
		
		if (vBRIndex>-1) {
			vRealTitle = aToDecode.substring(0, vBRIndex);
			vRest = aToDecode.substring(vBRIndex);
		}
		
		//data la riga corrente lo stile da assegnare 
		UIStyledPhrase vRet = new UIStyledPhrase(vRealTitle);
		// Skips the two-character level code and at most one space, so "02 Chapter" shows
		// "Chapter". The title must be at least two characters long.
		String vTitleToShow = vRealTitle.substring(2);
		if (vTitleToShow.startsWith(" ")) vTitleToShow = vTitleToShow.substring(1); 
		Font vFontToUse = DEFAULT_FONT;
		Phrase vConfiguredTit = null;
		
		// Each level uses the font of its configured phrase in the phrase table (T01, T02, T03,
		// TIT) and falls back to a built-in font when no phrase is configured; its leading is
		// applied at the end.
		if (aToDecode.startsWith("01")) {
			vConfiguredTit = (Phrase)iPhraseTableDefinition.get("T01");
			if (vConfiguredTit != null)
				vFontToUse = vConfiguredTit.getFont();
			else
				vFontToUse = FONT_T01;
			
			vRet = new UIStyledPhrase(vTitleToShow,vFontToUse);
		} else
			if (aToDecode.startsWith("02")) {
				vConfiguredTit = (Phrase)iPhraseTableDefinition.get("T02");
				if (vConfiguredTit != null)
					vFontToUse = vConfiguredTit.getFont();
				else
					vFontToUse = FONT_T02;
				
				vRet = new UIStyledPhrase(vTitleToShow,vFontToUse);
			} else
				if (aToDecode.startsWith("03")) {
					vConfiguredTit = (Phrase)iPhraseTableDefinition.get("T03");
					if (vConfiguredTit != null)
						vFontToUse = vConfiguredTit.getFont();
					else
						vFontToUse = FONT_T03;
				
					vRet = new UIStyledPhrase(vTitleToShow,vFontToUse);
				} else
					if (aToDecode.startsWith("IT")) {
						vConfiguredTit = (Phrase)iPhraseTableDefinition.get("TIT");
						if (vConfiguredTit != null)
							vFontToUse = vConfiguredTit.getFont();
						else
							vFontToUse = FONT_TITLE_PAGE;
					
						vRet = new UIStyledPhrase(vTitleToShow,vFontToUse);
					} else
						if (aToDecode.startsWith(" "))
							vRet = new UIStyledPhrase(vRealTitle.substring(1));
		
		// Leading blanks go after the title text, not before it.
		if(!"".equalsIgnoreCase(aStartingBlanks))
			vRet.add(new UIStyledPhrase(aStartingBlanks));
		
		vRet.add(new UIStyledPhrase(vRest));
			
		// Leading is copied only from a configured phrase that defines one; the built-in fonts
		// keep the default leading.
		if ((vConfiguredTit != null) && (vConfiguredTit.hasLeading()))
			vRet.setLeading(vConfiguredTit.getLeading());
		
		return vRet;
	
	}

	/**
	 * Renders a DEC tag as an icon plus a link, or expands the linked document. The non-all-in-one
	 * path links or generates nested files; the all-in-one path embeds HTM content as a chapter or
	 * section. aExplodeLevel is not read here; aMaxLevel limits expansion depth.
	 */
	@Override protected Paragraph decodeDEC(String aToDecode, boolean aExplodeLevel, String aStartingBlanks, Section aParentSection, int aMaxLevel)
	{
		String vT = "";
		String vP = "";
		String vK = "";
		
		String vI  = "No Intest ";
        String vD  = "";
		String vX  = "";
        String vO  = "";
		String vResto = "";

		// The "DEC " prefix is optional and matched case-insensitively.
		if (aToDecode.toUpperCase().startsWith("DEC ")) aToDecode = aToDecode.substring("DEC ".length());
		
		Hashtable<String, String> vParams = UIFunInputStructure.buildParamVarsList(aToDecode);

				vT = (vParams == null)?"":vParams.get("T");
				vT = UIVariableManager.resolveVariables(vT);

				vP = (vParams == null)?"":vParams.get("P");
				vP = UIVariableManager.resolveVariables(vP);
				
				vK = (vParams == null)?"":vParams.get("K");
				vK = UIVariableManager.resolveVariables(vK);
				
				vI = (vParams == null)?"":vParams.get("I");
				vI = UIVariableManager.resolveVariables(vI);
				
				vD = (vParams == null)?"":vParams.get("D");
				vD = UIVariableManager.resolveVariables(vD);
				
				vX = (vParams == null)?"":vParams.get("X");
				vX = UIVariableManager.resolveVariables(vX);
				vX = vX!=null?vX:new String();
				
                vO = (vParams == null)?"":vParams.get("O");
                vO = UIVariableManager.resolveVariables(vO);
                
                // An empty or absent layout becomes "GKD": object icon, code and description.
                if((vO==null)||("".equalsIgnoreCase(vO.trim())))
                	vO = "GKD";

				// When the heading still equals the placeholder, an empty code gives an empty
				// heading and any other code a single space.
				if ("No Intest ".equalsIgnoreCase(vI))
					vI = "".equalsIgnoreCase(vK)?vK:" ";
				
				// X overrides the function. Otherwise type MB with a parameter starting with DOC
				// builds an HTM document function, and every other object builds an EXD function;
				// for T(AB) P(CD) K(1) that is "F(EXD;*SCO;)1(AB;CD;1)2(;;)3(;;)4(;;)5(;;)6(;;)P()
				// G(NFI)".
				String vFunzione = "";
				if (!"".equalsIgnoreCase(vX))
				{
					vFunzione = vX;
				}
				else
				{
					if ("MB".equalsIgnoreCase(vT) && vP.startsWith("DOC"))
						vFunzione = "F(HTM;"+EncodingManager.filterForbiddenChars("B£SER_22")+";DOC.CON)1("+vT+";"+vP+";"+vK+")2(;;)3(OJ;*FILE;DOC)4(;;)5(;;)6(;;)P()";
					else
						vFunzione = "F(EXD;*SCO;)1("+vT+";"+vP+";"+vK+")2(;;)3(;;)4(;;)5(;;)6(;;)P() G(NFI)";
 				}
					
				UIStyledParagraph vRetPar = null;
				
				// Outside all-in-one mode, functions that are not HTM documents become links, and
				// HTM documents within the depth limit are generated as separate files and linked.
				if(!iIsAllInOne) {
					String vTipo = UIVariableManager.resolveVariables(vT);
			        String vParametro = UIVariableManager.resolveVariables(vP);
			        String vCodice = UIVariableManager.resolveVariables(vK);
			        String vIntestazione = UIVariableManager.resolveVariables(vI);
			        String vDescrizione = UIVariableManager.resolveVariables(vD);
			        String vLayout = UIVariableManager.resolveVariables(vO);
			                        
			        
			        
			        // The description is looked up from the object only when the layout shows D,
			        // at least one of type, parameter and code is set, and no description was
			        // given.
			        if (("".equalsIgnoreCase(vTipo)&&"".equalsIgnoreCase(vParametro)&&"".equalsIgnoreCase(vCodice))==false) {
				        if (vLayout.indexOf("D")>-1) {
				            if ("".equalsIgnoreCase(vDescrizione))
				                vDescrizione = TelbetixUtility.decodeObject (MainGuiFrame.getClientSessionID(),vTipo,vParametro,vCodice);
				        }
				    }
			        
			        Image vImg = null;
					URL vImgPath = null;
					
					// Without an object or without G, an image comes from the image utility only
					// when J is in the layout and some object field is set; with G and an object,
					// the object's own icon is used.
					if(("".equalsIgnoreCase(vTipo)&&"".equalsIgnoreCase(vParametro)&&"".equalsIgnoreCase(vCodice))
					|| (vLayout.indexOf("G")<=-1))
					{
					    if (
					       (("".equalsIgnoreCase(vTipo)&&"".equalsIgnoreCase(vParametro)&&"".equalsIgnoreCase(vCodice))==false)
					    && (vLayout.indexOf("J")>-1)
					    ) {
					        TelbetixImageUtility.initImagePath();
	                        try {
	                            vImgPath = FileUtility.getFile(TelbetixImageUtility.getImageUrl(vTipo, vParametro, vCodice, "")).toURL();
	                        } catch (Exception ex) {
	                            LogManager.error(ex);
	                        }
					    }
					}
					else {
						TelbetixIconUtility.initIconPath();
						vImgPath = new Oggetto(vTipo,
						                                vParametro,
						                                vCodice,
						                                vDescrizione).getImmagine();
					}
					
					// A failed image load is logged and the link is shown without an image.
					try {
						if(vImgPath!=null)
						vImg = Image.getInstance(vImgPath);
					} catch (MalformedURLException e) {
						LogManager.error(e);
					} catch (IOException ex) {
						LogManager.error(ex);
					} catch (BadElementException exc) {
						LogManager.error(exc);
					}

					// Link text joins the layout's fields with " - "; a code carries a trailing
					// space. With layout "GKD", code 123 and description Desc the text is "123  -
					// Desc".
					String vLinkText = "";
					if (vLayout.indexOf("T")>-1) vLinkText = vLinkText + vTipo;
					if (vLayout.indexOf("P")>-1) vLinkText = vLinkText + (("".equalsIgnoreCase(vLinkText))?"":" - ") +vParametro;
					if (vLayout.indexOf("K")>-1) vLinkText = vLinkText + (("".equalsIgnoreCase(vLinkText))?"":" - ") +vCodice+ " ";
					if (vLayout.indexOf("I")>-1) vLinkText = vLinkText + (("".equalsIgnoreCase(vLinkText))?"":" - ") + vIntestazione;
					if (vLayout.indexOf("D")>-1) vLinkText = vLinkText + (("".equalsIgnoreCase(vLinkText))?"":" - ") + vDescrizione;

					boolean vNoInclude =false;
					if (vLayout.indexOf("R")>-1) vNoInclude =true; 

					// An empty link text becomes one space so the anchor still has content.
					vLinkText = "".equalsIgnoreCase(vLinkText)?" ":vLinkText;
		
					vRetPar = new UIStyledParagraph();
					// The icon chunk is lowered by 5 points, and the true flag lets it change the
					// line's leading.
					if (vImg != null)vRetPar.add(new Chunk(vImg, 0, -5, true));
										
					// Functions other than the three HTM document forms are rendered as links
					// here.
					if (!vFunzione.startsWith("F(HTM;JATRE_34C;DOC)") && !vFunzione.startsWith("F(HTM;JATRE_34C;VIS)")
							&& !vFunzione.startsWith(EncodingManager.filterForbiddenChars("F(HTM;B£SER_22;DOC.CON)")))
					{
			            // Type J1 with a PATH parameter means the code is a file path or address;
			            // an existing file is linked through its file URL.
			            if (vTipo.equalsIgnoreCase("J1")&&(vParametro.startsWith("PATH")))
		                    {
		                        File vFile = FileUtility.getFile(vCodice);
		                        if (FileUtility.fileExists(vFile))
		                        {
		                        	
		                        	try{
		                        	Chunk vChunk = new Chunk(" "+aStartingBlanks+vLinkText,FONT_LINK_EXT)
				                                			.setAnchor(vFile.toURL()); 
		                        	vRetPar.add(vChunk);
		                        }
		                        catch (MalformedURLException ex) 
		                        {
		                        	LogManager.error(ex);
		                        	vRetPar.add(new UIStyledParagraph(" "+aStartingBlanks+vLinkText,FONT_LINK_EXT));
		                        }
		                        }
		                        else
		                        {
		                        	// A code starting with http: or file: (any case) is used as
		                        	// the URL, one starting with two backslashes gets "file:" in
		                        	// front, and anything else becomes a file URL. In this case
		                        	// the URL itself is shown, not the link text.
		                        	try
		                        	{
		                        		URL vURL = null;
		                        		vCodice = vCodice.trim();
		                        		if (vCodice.toLowerCase().startsWith("http:")||vCodice.toLowerCase().startsWith("file:"))
		                        			vURL = new URL(vCodice);
		                        		else
		                        			if (vCodice.startsWith("\\\\"))
		                        				vURL = new URL("file:"+vCodice);
		                        			else
		                        				vURL = vFile.toURL();
		                        		String vProtocol = vURL.getProtocol();
		                        		if (vProtocol!=null)
		                        		{
					                    	Chunk vChunk = new Chunk(" "+aStartingBlanks+vURL,FONT_LINK_EXT)
										        			        .setAnchor(vURL);
		                        			
					                    	vRetPar.add(vChunk);
		                        		}
		                        		else
		                        			vRetPar.add(new UIStyledParagraph(" "+aStartingBlanks+vLinkText,FONT_LINK_EXT));
		                        	}
		                        	catch (MalformedURLException ex) 
		                        	{
		                        		LogManager.error(ex);
		                        		vRetPar.add(new UIStyledParagraph(" "+aStartingBlanks+vLinkText,FONT_LINK_EXT));
		                        	}
		                        }
		                    }
			            else if (!"".equalsIgnoreCase(vX) && vX != null)
						{
							Chunk vChunk = new Chunk("",FONT_LINK_SCH);
							String vRetFun = "<%" + 
									 	   "<Oggetto "+
										   "Azione=\"Link\" "+
										   "Tipo=\""+vT+"\" "+
										   "Parametro=\""+vP+"\" "+
										   "Codice=\""+vK+"\" "+
										   "Intestazione=\""+vI+"\" "+
										   "Descrizione=\""+vD+"\" "+
										   "Exec=\""+vFunzione+"\" "+
										   "Layout=\""+vO+"\" "+
										   "OverrideF=\""+vX+"\">"+
										   "</Oggetto>"+
										   "%>"+vResto; 
							String vTranslated = traduciLinkFunzione(vRetFun, false);
	                        Anchor anchor = new Anchor(vLinkText, FONT_LINK);
	                        anchor.setReference(vTranslated);
	                        anchor.setName(vI);
	                        UIStyledPhrase vPhrase = new UIStyledPhrase(vChunk);
	                        vPhrase.add(anchor);
	                        UIStyledParagraph vTempPar = new UIStyledParagraph(vPhrase);
	                        vRetPar.add(vTempPar);
						}
			            else
			            	vRetPar.add(new UIStyledParagraph(" "+aStartingBlanks+vLinkText,FONT_LINK_SCH));
					}
					else if (((aMaxLevel >= 0) && (iDecOpened.indexOf(vFunzione) <= -1)&&(!vNoInclude)))
					{
						
						// Input values for the function: slot 0 joins type and parameter, slot 1
						// is the code.
						String[] vArrayValori = new String[UIFunctionDecoder.MAX_INPUT_VALUE];
		    			vArrayValori[0] = vT+vP;
		    			vArrayValori[1] = vK;
		    			
		    			UIFunInputStructure vStruct = new UIFunctionDecoder(vFunzione, vArrayValori).getFunInput();
		                Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(getDocXML(vStruct));
						iDecOpened.add(vFunzione);
		  
						if(vDoc!=null){						
							vDoc = convertXMLForDocToPdfForm(vDoc);
							if (MainApplication.DEBUG) {
								LogManager.logSYSOUT("Abbasso di un livello e costruisco nuovo PDF");	
								
								File vFile = FileUtility.createTempFile(MainGuiFrame.getServerSessionID(),"FRM"+File.separator+getGenCod(),"xmlpernuovopdf_"+System.currentTimeMillis()+".xml");
								UIXmlUtilities.buildXmlFileFromDocument(vDoc, vFile.getAbsolutePath(), true);
								
								 
							}
							
							// The nested generator gets one level less of depth and inherits this
							// generator's setup; start() produces its output file.
							UIHtmlDocGenerator vGenerator = new UIHtmlDocGenerator(iMainFrame,  iOrientamento  , vDoc,  FLAT_DOC,  aMaxLevel-1, iDocumentType, iSetupElement, false, true);
							vGenerator.start();

							File vPdfLinkFile = vGenerator.getOutputFile();
							
							// The result is replaced by a J1 PATHFILE link to the nested output
							// file, labelled with the nested root's Testo attribute (layout GI)
							// when it has one, or with the path (layout GK).
							if (vPdfLinkFile != null) {
								if (vDoc != null && (vDoc.getRootElement().attributeValue("Testo") != null)) {
									vRetPar = decodeDEC("DEC T(J1) P(PATHFILE) K("+vPdfLinkFile.getAbsolutePath()+") I("+ vDoc.getRootElement().attributeValue("Testo")+") O(GI)",null); 
								} 
								else{
									vRetPar = decodeDEC("DEC T(J1) P(PATHFILE) K("+vPdfLinkFile.getAbsolutePath()+") O(GK)",null);
								}
							}
						}
					}
					else
					{
						Chunk vChunk = new Chunk("",FONT_LINK_SCH);
						String vRetFun = "<%" + 
								 	   "<Oggetto "+
									   "Azione=\"Link\" "+
									   "Tipo=\""+vT+"\" "+
									   "Parametro=\""+vP+"\" "+
									   "Codice=\""+vK+"\" "+
									   "Intestazione=\""+vI+"\" "+
									   "Descrizione=\""+vD+"\" "+
									   "Exec=\""+vFunzione+"\" "+
									   "Layout=\""+vO+"\" "+
									   "OverrideF=\""+vX+"\">"+
									   "</Oggetto>"+
									   "%>"+vResto; 
						String vTranslated = traduciLinkFunzione(vRetFun, false);
                        Anchor anchor = new Anchor(vLinkText, FONT_LINK);
                        anchor.setReference(vTranslated);
                        anchor.setName(vI);
                        UIStyledPhrase vPhrase = new UIStyledPhrase(vChunk);
                        vPhrase.add(anchor);
                        vRetPar.add(vPhrase);
					}
				}else{ 
					String vTipo = UIVariableManager.resolveVariables(vT);
					if(vTipo==null)
						vTipo = "";

			        String vParametro = UIVariableManager.resolveVariables(vP);
			        if(vParametro==null)
			        	vParametro = "";
                    
			        String vCodice = UIVariableManager.resolveVariables(vK);
			        if(vCodice==null)
			        	vCodice = "";

			        
			        
			        String vIntestazione = UIVariableManager.resolveVariables(vI);
			        String vDescrizione = UIVariableManager.resolveVariables(vD);
			        String vLayout = UIVariableManager.resolveVariables(vO);
			                        
			                        /*
			                         * Inserimento del calcolo della descrizione del codice presente nel tag
			                         */
			                        if (!("".equalsIgnoreCase(vTipo)&&"".equalsIgnoreCase(vParametro)&&"".equalsIgnoreCase(vCodice))) {
			                            if (vLayout.indexOf("D")>-1) {
			                                if ("".equalsIgnoreCase(vDescrizione))
			                                    vDescrizione = TelbetixUtility.decodeObject (MainGuiFrame.getClientSessionID(),vTipo,vParametro,vCodice);
			                            }
			                        }
			        
			        Image vImg = null;
					URL vImgPath = null;

			        if(("".equalsIgnoreCase(vTipo)&&"".equalsIgnoreCase(vParametro)&&"".equalsIgnoreCase(vCodice))
			           	|| (vLayout.indexOf("G")<=-1)) {
					    if (
					       (("".equalsIgnoreCase(vTipo)&&"".equalsIgnoreCase(vParametro)&&"".equalsIgnoreCase(vCodice))==false)
					    && (vLayout.indexOf("J")>-1)
					    ) {
					        TelbetixImageUtility.initImagePath();
	                        try {
	                        	vImgPath = FileUtility.getFile(TelbetixImageUtility.getImageUrl(vTipo, vParametro, vCodice, "")).toURL();
	                        } catch (Exception ex) {
	                            LogManager.error(ex);
	                        }
					    }
					} else {
			            TelbetixIconUtility.initIconPath();
			            vImgPath = new Oggetto(vTipo,
			                                            vParametro,
			                                            vCodice,
			                                            vDescrizione).getImmagine();
					}
					
					try {
						if(vImgPath!=null)
						vImg = Image.getInstance(vImgPath);
					} catch (MalformedURLException e) {
						LogManager.error(e);
					} catch (IOException ex) {
						LogManager.error(ex);
					} catch (BadElementException exc) {
						LogManager.error(exc);
					}

					String vLinkText = "";
					if (vLayout.indexOf("T")>-1) vLinkText = vLinkText + vTipo;
					if (vLayout.indexOf("P")>-1) vLinkText = vLinkText + (("".equalsIgnoreCase(vLinkText))?"":" - ") +vParametro;
					if (vLayout.indexOf("K")>-1) vLinkText = vLinkText + (("".equalsIgnoreCase(vLinkText))?"":" - ") +vCodice+ " ";
					if (vLayout.indexOf("I")>-1) vLinkText = vLinkText + (("".equalsIgnoreCase(vLinkText))?"":" - ") + vIntestazione;
					if (vLayout.indexOf("D")>-1) vLinkText = vLinkText + (("".equalsIgnoreCase(vLinkText))?"":" - ") + vDescrizione;

					boolean vNoInclude =false;
					if (vLayout.indexOf("R")>-1) vNoInclude =true; 

					vLinkText = "".equalsIgnoreCase(vLinkText)?" ":vLinkText;
		
					vRetPar = new UIStyledParagraph();
					if (vImg != null)vRetPar.add(new Chunk(vImg, 0, -5, true));
									
					// HTM VIS or DOC.CON functions are embedded in the current document instead of
					// being linked; the DOC.CON prefix is matched without its closing parenthesis.
					if(((vFunzione != null) && (vFunzione.startsWith("F(HTM;JATRE_34C;VIS)")
				                    || vFunzione.startsWith(EncodingManager.filterForbiddenChars("F(HTM;B£SER_22;DOC.CON")))
				    ))
				    {
						if ((aMaxLevel >= 0) && (iDecOpened.indexOf(vFunzione) <= -1)&&(!vNoInclude))
						{
								// Same input slots as the non-all-in-one path: type plus
								// parameter, then code.
								String[] vArrayValori = new String[UIFunctionDecoder.MAX_INPUT_VALUE];
								vArrayValori[0] = vT+vP;
								vArrayValori[1] = vK;
		    			
		    			UIFunInputStructure vStruct = new UIFunctionDecoder(vFunzione, vArrayValori).getFunInput();
		                String vDocXml = getDocXML(vStruct);
		                Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vDocXml);
		                
		                String vFileName = vStruct.getCodiceOggetto1();
						// Recorded as opened before its content is rendered, so the same function
						// met inside it is not expanded again.
						iDecOpened.add(vFunzione);
		  
						if(vDoc!=null){						
									Element vRoot = vDoc.getRootElement();
									if(vRoot!=null){					
										Element vContentEl = vRoot.element("Contenuto");
										
										vRetPar = new UIStyledParagraph();
										
										if (vImg != null)vRetPar.add(new Chunk(vImg, 0, -5, true));
										
										// The heading is rendered in the link font before the
										// content; if rendering fails the paragraph with icon and
										// heading is what gets returned.
										vRetPar.add(new UIStyledParagraph(vI,FONT_LINK));
										
										if(vContentEl!=null){
											String vContentCData = UIXmlUtilities.getCDataFromElement(vContentEl);
											if(vContentCData==null) {
												LogManager.logSYSOUT("Contenuto nullo");	
											}

											// il contenuto della form viene inserito in un chapter/section
											// prima di aggiungerlo al documento
											try {
												// Inside a section the content becomes a level-1
												// subsection titled with the heading; at top level
												// it becomes a chapter that is added to iDocument
												// here, while with a parent section it is not added
												// here.
												Section vSection = null;
												if (aParentSection != null) {
													UIHtmlDocSectionCreator vSectionCreator = new UIHtmlDocSectionCreator(this, aParentSection, 1,vI,"::T01",FONT_LINK_SOLVED_SECT);
													vSection = vSectionCreator.getSection(aMaxLevel); 
												}
												else {
													UIHtmlDocChapterCreator vChapterCreator = new UIHtmlDocChapterCreator(this,vI,FONT_LINK_SOLVED_CHAP);
													vSection = vChapterCreator.getChapter(aMaxLevel); 
												}
												
												documentBuildingNew(vContentCData, vSection, aMaxLevel);
																										
												if (aParentSection == null)
													iDocument.add(vSection);
												
												// After a successful embed the caller receives null
												// and adds nothing more.
												vRetPar = null;
											}
											catch (Exception ex) {
												LogManager.error(ex);
											}
										}
									}
						}
					}
						else{
							vRetPar =new UIStyledParagraph(aStartingBlanks);
							if (vImg != null)vRetPar.add(new Chunk(vImg, 0, -5, true));
							
							UIStyledPhrase vPhrase = new UIStyledPhrase("", FONT_LINK);
	
							String vRetFun = "<%" + 
									 	   "<Oggetto "+
										   "Azione=\"Link\" "+
										   "Tipo=\""+vT+"\" "+
										   "Parametro=\""+vP+"\" "+
										   "Codice=\""+vK+"\" "+
										   "Intestazione=\""+vI+"\" "+
										   "Descrizione=\""+vD+"\" "+
										   "Exec=\""+vFunzione+"\" "+
										   "Layout=\""+vO+"\" "+
										   "OverrideF=\"\">"+
										   "</Oggetto>"+
										   "%>"+vResto; 
							String vTranslated = traduciLinkFunzione(vRetFun, false);
	                        Anchor anchor = new Anchor(vLinkText, FONT_LINK);
	                        anchor.setReference(vTranslated);
	                        anchor.setName(vI);
	                        vPhrase.add(anchor);
	                        vRetPar.add(vPhrase);	
						}
					}
					else if (vTipo.equalsIgnoreCase("J1")&&(vParametro.startsWith("PATH")))
		                        {
		                            File vFile = FileUtility.getFile(vCodice);
		                            if (FileUtility.fileExists(vFile))
		                            {
		                                try
		                                {
		                                	URL vAnchorURL = vFile.toURL();
		                                	Anchor anchor = new Anchor(" "+aStartingBlanks+vLinkText, FONT_LINK_EXT);                    
		                                	anchor.setReference(vAnchorURL.toExternalForm());
		                                	vRetPar.add(anchor);
		                                }
		                                catch (MalformedURLException ex) 
		                                {
		                                	LogManager.error(ex);
		                                	vRetPar.add(new UIStyledParagraph(" "+aStartingBlanks+vLinkText,FONT_LINK_EXT));
		                                }
		                            }
		                            else
		                            {
		                            	try
		                            	{
		                            		URL vURL = null;
		                            		vCodice = vCodice.trim();
		                            		if (vCodice.toLowerCase().startsWith("http:")||vCodice.toLowerCase().startsWith("file:"))
		                            			vURL = new URL(vCodice);
		                            		else
		                            			if (vCodice.startsWith("\\\\"))
		                            				vURL = new URL("file:"+vCodice);
		                            			else
		                            				vURL = vFile.toURL();
		                            		String vProtocol = vURL.getProtocol();
		                            		if (vProtocol!=null)
		                            		{
						                    	Anchor anchor = new Anchor(" "+aStartingBlanks+vLinkText, FONT_LINK_EXT);                    
						                    	anchor.setReference(vURL.toExternalForm());
						                    	vRetPar.add(anchor);
		                            		}
		                            		else
		                            			vRetPar.add(new UIStyledParagraph(" "+aStartingBlanks+vLinkText,FONT_LINK_EXT));
		                            	}
		                            	catch (MalformedURLException ex) 
		                            	{
		                            		LogManager.error(ex);
		                            		vRetPar.add(new UIStyledParagraph(" "+aStartingBlanks+vLinkText,FONT_LINK_EXT));
		                            	}
		                            }
		                        }
		                        // gestione EXD
		                        else if ((vFunzione != null) && (vFunzione.startsWith("F(EXD;")))
				                    {
						
										vRetPar = new UIStyledParagraph(aStartingBlanks);
										UIStyledPhrase vPhrase = new UIStyledPhrase("", FONT_LINK);

										String vRetFun = "<%" + 
										 	   "<Oggetto "+
											   "Azione=\"Link\" "+
											   "Tipo=\""+vT+"\" "+
											   "Parametro=\""+vP+"\" "+
											   "Codice=\""+vK+"\" "+
											   "Intestazione=\""+vI+"\" "+
											   "Descrizione=\""+vD+"\" "+
											   "Exec=\""+vFunzione+"\" "+
											   "Layout=\""+vO+"\" "+
											   "OverrideF=\"\">"+
											   "</Oggetto>"+
											   "%>"+vResto; 
										String vTranslated = traduciLinkFunzione(vRetFun, false);
				                        Anchor anchor = new Anchor(vLinkText, FONT_LINK_SCH);
				                        anchor.setReference(vTranslated);
				                        anchor.setName(vLinkText);
				                        if (vImg != null) {
				                        	Chunk vImgChunk = new Chunk(vImg, 0, -5, true);
				                        	vPhrase.add(vImgChunk);
				                        }
				                        vPhrase.add(anchor);
				                        vRetPar.add(vPhrase);

				                    }
		                        else{
									vRetPar = new UIStyledParagraph(aStartingBlanks);
									
									UIStyledPhrase vPhrase = new UIStyledPhrase("", FONT_LINK);
									
									String vRetFun = "<%" + 
									 	   "<Oggetto "+
										   "Azione=\"Link\" "+
										   "Tipo=\""+vT+"\" "+
										   "Parametro=\""+vP+"\" "+
										   "Codice=\""+vK+"\" "+
										   "Intestazione=\""+vI+"\" "+
										   "Descrizione=\""+vD+"\" "+
										   "Exec=\""+vFunzione+"\" "+
										   "Layout=\""+vO+"\" "+
										   "OverrideF=\"\">"+
										   "</Oggetto>"+
										   "%>"+vResto; 
                                    String vTranslated = traduciLinkFunzione(vRetFun, false);
                                    UIStyledPhrase vLinkPhrase = new UIStyledPhrase(vLinkText, FONT_LINK_SCH);
                                    // The anchor is built from the phrase's first chunk so it
                                    // keeps the link font of that phrase.
                                    Anchor anchor = new Anchor((Chunk) vLinkPhrase.getChunks().get(0));
                                    anchor.setReference(vTranslated);
                                    anchor.setName(vI);
                                    vPhrase.add(anchor);
                                    vRetPar.add(vPhrase);	
		                        }
				}

		return vRetPar;
	
	}
 	

 	
 	/**
 	 * Adds the content to iDocument, or to the parent section when one is given; a
 	 * DocumentException is logged instead of thrown.
 	 */
 	public void convertTag(com.lowagie.text.Document aDocument, String aContent, Section aParentSection, int aDepth)
	{
		try
		{
			documentBuildingNew(aContent,aParentSection,aDepth);
		}
		catch (DocumentException ex)
		{
					LogManager.error(ex);
		}
	}
	
	@Override
	protected com.lowagie.text.Element decodeTAB(String aToDecode, String aRestOfTag, String aStartingBlanks)
	{
		// The token must contain a newline; with none, substring throws
		// StringIndexOutOfBoundsException. The first line is dropped and the body is passed on as
		// a PAR with format 01 and layout TAB, so "TAB x\nA|B" becomes "PAR F(01) L(TAB)\nA|B".
		String vCleaned = aToDecode.substring(0,aToDecode.indexOf("\n"));
		String vTagRest = aToDecode.substring(aToDecode.indexOf("\n"));
		String vRedirectTag = "PAR F(01) L(TAB)"+vTagRest;
		return decodePAR(vRedirectTag,aRestOfTag,aStartingBlanks);
	}
	
	@Override protected com.lowagie.text.Element decodePAR(String aToDecode, String aRestOfTag, String aStartingBlanks)
	{
		boolean vIsClosedTag = false;
		// A bare "PAR" line is given format 00 and its newline is dropped, so "PAR\nabc" becomes
		// "PAR F(00)abc"; format 00 matches no numbered style and takes the default one.
		if(aToDecode.startsWith("PAR\n"))
			aToDecode = "PAR F(00)"+aToDecode.substring("PAR\n".length());
		
		// The definition is the first line, or the whole token when there is no newline; only
		// there are the F, L, T and C keys looked for.
		int vDefinitionEnd = aToDecode.indexOf("\n");
		String vDefinitionString = null;
		
		if (vDefinitionEnd > -1)
			vDefinitionString = aToDecode.substring(0,vDefinitionEnd);
		else
			vDefinitionString = aToDecode;
		
		// A token ending with its close marker is closed; its 9-character "::PAR.END" is stripped
		// from the rest further down.
		if ((aToDecode.endsWith("PAR.END"))||(aToDecode.endsWith("TAB.END")))
			vIsClosedTag = true;
		
		int vBRIndex = (aRestOfTag==null)?aToDecode.indexOf("\n"):aToDecode.length();
		String vRealText = aToDecode;
		String vRest = "";

		if (vBRIndex>(0))
		{			
			vRealText = aToDecode.substring(0, vBRIndex);
			
			if (vIsClosedTag) {
				String vStripped = aToDecode.substring(0, aToDecode.length() - "::PAR.END".length());
				vRest = vStripped;
			}
			else
				vRest = (aRestOfTag==null)?aToDecode.substring(vBRIndex):aToDecode.substring(vBRIndex)+aRestOfTag;
		}
		
		String vFKey = "F("; 		
		String vLKey = "L(";
		String vTKey = "T(";
		String vCKey = "C(";
		
		// Positions are found in the definition line but used on the whole token, which starts
		// with the same text, so they agree.
		int vFIndex = vDefinitionString.indexOf(vFKey);
		int vLIndex = vDefinitionString.indexOf(vLKey);		
		int vTIndex = vDefinitionString.indexOf(vTKey);
		int vCIndex = vDefinitionString.indexOf(vCKey);

		// chiavi ordinate per posizione nella definizione del tag
		TreeMap vSet = new TreeMap();
		
		if (vFIndex > -1) vSet.put(new Integer(vFIndex), vFKey);
		if (vLIndex > -1) vSet.put(new Integer(vLIndex), vLKey);
		if (vTIndex > -1) vSet.put(new Integer(vTIndex),vTKey);
		if (vCIndex > -1) vSet.put(new Integer(vCIndex), vCKey);

		int vRestoIndex = -1;
		
		String vF = "";
		String vL = "";
		String vT = "";
		String vC = "";
		String vResto = "";
		int vLastIndex = vFIndex;
		
		String vStringaSenzaF = null;
		String vStringaSenzaC = null;
		String vStringaSenzaL = null;
		String vStringaSenzaT = null;
		
		int vCloseFIndex = 0; 
		int vCloseCIndex = 0; 
		int vCloseLIndex = 0; 
		int vCloseTIndex = 0; 
		
			Set vOrderedKey = vSet.keySet();
			Iterator vKeyIter = vOrderedKey.iterator();
			Integer vKey;
			String vValue;
			while (vKeyIter.hasNext())
			{
				vKey = (Integer)vKeyIter.next();
				vValue = (String)vSet.get(vKey);
				if (vFKey.equalsIgnoreCase(vValue))
				{
					vStringaSenzaF = aToDecode.substring(vFIndex+2);
					
					if( vStringaSenzaF.indexOf(")") > -1 )	
						vF = vStringaSenzaF.substring(0, vStringaSenzaF.indexOf(")"));
					else 
						vF = ""; 
					
					vCloseFIndex = vStringaSenzaF.indexOf(")");
					if( vCloseFIndex > -1 ) vF = vStringaSenzaF.substring(0, vCloseFIndex);
					else vF = "";
					
					vLastIndex = vCloseFIndex > -1 ? vFIndex+2+vCloseFIndex : vFIndex;
					vRestoIndex = vLastIndex;
					vLastIndex = vRestoIndex;  
				}
				else if (vLKey.equalsIgnoreCase(vValue))
				{
					vStringaSenzaL = aToDecode.substring(vLIndex+2);		
					// L and C take the value up to the first ")" directly, so without a closing
					// parenthesis substring throws; F and T fall back to an empty value instead.
					vL = vStringaSenzaL.substring(0, vStringaSenzaL.indexOf(")"));
					vCloseLIndex = vStringaSenzaL.indexOf(")");
					if( vCloseLIndex > -1 ) vL = vStringaSenzaL.substring(0, vCloseLIndex);
					else vL = "";
					vLastIndex = vCloseLIndex > -1 ? vLIndex+2+vCloseLIndex : vLIndex;
					vRestoIndex = vLastIndex;
					vLastIndex = vRestoIndex;
				}
				else if (vCKey.equalsIgnoreCase(vValue)) {
					vStringaSenzaC = aToDecode.substring(vCIndex+2);
					vC = vStringaSenzaC.substring(0, vStringaSenzaC.indexOf(")"));
					vCloseCIndex = vStringaSenzaC.indexOf(")");
					if( vCloseCIndex > -1 ) vC = vStringaSenzaC.substring(0, vCloseCIndex);
					else vC = ""; 
					vLastIndex = vCloseCIndex > -1 ? vCIndex+2+vCloseCIndex : vCIndex;
					vRestoIndex = vLastIndex;
					vLastIndex = vRestoIndex;
				} 
				else if (vTKey.equalsIgnoreCase(vValue))
				{
					vStringaSenzaT = aToDecode.substring(vTIndex+2);
					
					vCloseTIndex = vStringaSenzaT.indexOf(")");
					if ( vCloseTIndex > -1 ) vT = vStringaSenzaT.substring(0, vCloseTIndex);
					else vT = ""; 
					 
					vLastIndex = vCloseTIndex > -1 ? vTIndex+2+vCloseTIndex : vTIndex;
					vRestoIndex = vLastIndex;
				}
			 }
		
		if (vRestoIndex > -1) {
			
			// With vRestoIndex 15 the cut is 16 and the rest is "\n- a": the body begins right
			// after the definition's last parenthesis.
			int vCut = vRestoIndex+1;// +1 == chiusura parentesi dell'ultima istruzione
			if (aToDecode.length()>vCut) {				

				if (aRestOfTag != null) 
					vResto = new String(aToDecode.substring(vCut, aToDecode.length()));
				else 
					vResto = new String(aToDecode.substring(vCut));
			
			}
			else
				vResto = "";
		}
		
		try
		{
			// A closed tag loses its "::PAR.END" here; a rest shorter than that marker throws, and
			// the rest then becomes empty with an error log.
			vRest = (vIsClosedTag)?vResto.substring(0,vResto.length()-"::PAR.END".length()):vResto;
		}
		catch (Exception exc)
		{
			vRest = "";
			LogManager.error("Attenzione: Tag PAR non chiuso. Classe: UIHtmlDocGenerator. Metodo: decodePAR"); 
			
			if(MainApplication.DEBUG)
				LogManager.error(exc);
		}
		
		Font vFont = null;
						
		int vAlignmentInt = Paragraph.ALIGN_LEFT;
		float vIndentationLeftFloat = 0.0f;
		float vIndentationRightFloat = 0.0f;
		
		float vSymbolListIndent = 10.0f;

		// Style by format and layout: an empty layout reads the PARXnn paragraph (alignment,
		// indents, font), PUN, NUM or LET read the PARLnn list (symbol indent and first item's
		// font), TAB reads the PARTnn table's default cell font. Missing entries fall back to
		// FONT_R04 for 01, R05 for 02, R06 for 03, R07 for 04 and 05.
		if ("01".equalsIgnoreCase(vF)){					
			if ("".equalsIgnoreCase(vL)) {					
				Paragraph vPar = (Paragraph) iParagraphTableDefinition.get("PARX01");		
				if (vPar != null) {
					vAlignmentInt = vPar.getAlignment();
					vIndentationLeftFloat = vPar.getIndentationLeft();
					vIndentationRightFloat = vPar.getIndentationRight();
					vFont = (vPar!=null)?vPar.getFont():FONT_R04;
				}else{
					vFont = FONT_R04;						
				} 					  									  
			}else if (("PUN".equalsIgnoreCase(vL)) || ("NUM".equalsIgnoreCase(vL)) || ("LET".equalsIgnoreCase(vL))){
				List vPar = (List) iParagraphTableDefinition.get("PARL01");
				if (vPar != null) {						
					vSymbolListIndent = vPar.getSymbolIndent();
					vFont = (vPar!=null)?((ListItem)vPar.getItems().get(0)).getFont():FONT_R04;
				}else{
					vFont = FONT_R04;						
				} 			
			}else if ("TAB".equalsIgnoreCase(vL)){
				PdfPTable vPar = (PdfPTable) iParagraphTableDefinition.get("PART01");	
				if (vPar != null) {
					PdfPCell vCell = (vPar!=null)?vPar.getDefaultCell():null;
					Phrase vCellPhrase = (vCell!=null)?vCell.getPhrase():null;
					vFont = (vCellPhrase!=null)?vCellPhrase.getFont():FONT_R04;
				}else{
					vFont = FONT_R04;						
				} 			
			}else{
				vFont = FONT_R04;	
			}
		}
		else if ("02".equalsIgnoreCase(vF)){
			if ("".equalsIgnoreCase(vL)) {					
				Paragraph vPar = (Paragraph) iParagraphTableDefinition.get("PARX02");
				if (vPar != null) {
					vAlignmentInt = vPar.getAlignment();
					vIndentationLeftFloat = vPar.getIndentationLeft();
					vIndentationRightFloat = vPar.getIndentationRight();
					vFont = (vPar!=null)?vPar.getFont():FONT_R05;
				}else{
					vFont = FONT_R05;					
				} 					  									  
			}else if (("PUN".equalsIgnoreCase(vL)) || ("NUM".equalsIgnoreCase(vL)) || ("LET".equalsIgnoreCase(vL))){
				List vPar = (List) iParagraphTableDefinition.get("PARL02");
				if (vPar != null) {
					vSymbolListIndent = vPar.getSymbolIndent();
					vFont = (vPar!=null)?((ListItem)vPar.getItems().get(0)).getFont():FONT_R05;
				}else{
					vFont = FONT_R05;					
				} 			
			}else if ("TAB".equalsIgnoreCase(vL)){
				PdfPTable vPar = (PdfPTable) iParagraphTableDefinition.get("PART02");	
				if (vPar != null) {
					vFont = (vPar!=null)?vPar.getDefaultCell().getPhrase().getFont():FONT_R05;
				}else{
					vFont = FONT_R05;					
				} 			
			}else{
				vFont = FONT_R05;					
			}
		}
		else if ("03".equalsIgnoreCase(vF)){
			if ("".equalsIgnoreCase(vL)) {					
				Paragraph vPar = (Paragraph) iParagraphTableDefinition.get("PARX03");
				if (vPar != null) {
					vAlignmentInt = vPar.getAlignment();
					vIndentationLeftFloat = vPar.getIndentationLeft();
					vIndentationRightFloat = vPar.getIndentationRight();
					vFont = (vPar!=null)?vPar.getFont():FONT_R06;
				}else{
					vFont = FONT_R06;					
				} 					  									  
			}else if (("PUN".equalsIgnoreCase(vL)) || ("NUM".equalsIgnoreCase(vL)) || ("LET".equalsIgnoreCase(vL))){
				List vPar = (List) iParagraphTableDefinition.get("PARL03");
				if (vPar != null) {
					vSymbolListIndent = vPar.getSymbolIndent();
					vFont = (vPar!=null)?((ListItem)vPar.getItems().get(0)).getFont():FONT_R06;
				}else{
					vFont = FONT_R06;					
				} 			
			}else if ("TAB".equalsIgnoreCase(vL)){
				PdfPTable vPar = (PdfPTable) iParagraphTableDefinition.get("PART03");	
				if (vPar != null) {
					vFont = (vPar!=null)?vPar.getDefaultCell().getPhrase().getFont():FONT_R06;
				}else{
					vFont = FONT_R06;					
				} 			
			}else{
				vFont = FONT_R06;					
			}
		}
		else if ("04".equalsIgnoreCase(vF)){
			if ("".equalsIgnoreCase(vL)) {					
				Paragraph vPar = (Paragraph) iParagraphTableDefinition.get("PARX04");
				if (vPar != null) {
					vAlignmentInt = vPar.getAlignment();
					vIndentationLeftFloat = vPar.getIndentationLeft();
					vIndentationRightFloat = vPar.getIndentationRight();
					vFont = (vPar!=null)?vPar.getFont():FONT_R07;
				}else{
					vFont = FONT_R07;					
				} 					  									  
			}else if (("PUN".equalsIgnoreCase(vL)) || ("NUM".equalsIgnoreCase(vL)) || ("LET".equalsIgnoreCase(vL))){
				List vPar = (List) iParagraphTableDefinition.get("PARL04");
				if (vPar != null) {
					vSymbolListIndent = vPar.getSymbolIndent();
					vFont = (vPar!=null)?((ListItem)vPar.getItems().get(0)).getFont():FONT_R07;
				}else{
					vFont = FONT_R07;					
				} 			
			}else if ("TAB".equalsIgnoreCase(vL)){
				PdfPTable vPar = (PdfPTable) iParagraphTableDefinition.get("PART04");	
				if (vPar != null) {
					vFont = (vPar!=null)?vPar.getDefaultCell().getPhrase().getFont():FONT_R07;
				}else{
					vFont = FONT_R07;					
				} 			
			}else{
				vFont = FONT_R07;					
			}
		}

		else if ("05".equalsIgnoreCase(vF)){
			if ("".equalsIgnoreCase(vL)) {					
				Paragraph vPar = (Paragraph) iParagraphTableDefinition.get("PARX05");
				if (vPar != null) {
					vAlignmentInt = vPar.getAlignment();
					vIndentationLeftFloat = vPar.getIndentationLeft();
					vIndentationRightFloat = vPar.getIndentationRight();
					vFont = (vPar!=null)?vPar.getFont():FONT_R07;
				}else{
					vFont = FONT_R07;					
				} 					  									  
			}else if (("PUN".equalsIgnoreCase(vL)) || ("NUM".equalsIgnoreCase(vL)) || ("LET".equalsIgnoreCase(vL))){
				List vPar = (List) iParagraphTableDefinition.get("PARL04");
				if (vPar != null) {
					vSymbolListIndent = vPar.getSymbolIndent();
					vFont = (vPar!=null)?((ListItem)vPar.getItems().get(0)).getFont():FONT_R07;
				}else{
					vFont = FONT_R07;					
				} 			
			}else if ("TAB".equalsIgnoreCase(vL)){
				PdfPTable vPar = (PdfPTable) iParagraphTableDefinition.get("PART04");	
				if (vPar != null) {
					vFont = (vPar!=null)?vPar.getDefaultCell().getPhrase().getFont():FONT_R07;
				}else{
					vFont = FONT_R07;					
				} 			
			}else{
				vFont = FONT_R07;					
			}
		}

		
		else{
			if ("".equalsIgnoreCase(vL)) {
				Paragraph vPar = (Paragraph) iParagraphTableDefinition.get("PARX");
				if (vPar != null) {
					vAlignmentInt = vPar.getAlignment();
					vIndentationLeftFloat = vPar.getIndentationLeft();
					vIndentationRightFloat = vPar.getIndentationRight();
					vFont = (vPar!=null)?vPar.getFont():DEFAULT_FONT;
				}else{
					vFont = DEFAULT_FONT;					
				} 
			}else if ((("PUN".equalsIgnoreCase(vL)) || ("NUM".equalsIgnoreCase(vL)) || ("LET".equalsIgnoreCase(vL)))){
				List vPar = (List) iParagraphTableDefinition.get("PARL");
				if (vPar != null) {
					vSymbolListIndent = vPar.getSymbolIndent();
					vFont = (vPar!=null)?((ListItem)vPar.getItems().get(0)).getFont():DEFAULT_FONT;
				}else{
					vFont = DEFAULT_FONT;					
				} 
			}else if ("TAB".equalsIgnoreCase(vL)){
				PdfPTable vPar = (PdfPTable) iParagraphTableDefinition.get("PART");	
				if (vPar != null) {
					vFont = (vPar!=null)?vPar.getDefaultCell().getPhrase().getFont():DEFAULT_FONT;
				}else{
					vFont = DEFAULT_FONT;					
				} 			
			}else{
				vFont = DEFAULT_FONT;					
			}
		}
		
		// Formats 02 and 04 turn every space into a non-breaking space so column layouts survive;
		// the others only protect the space that follows each "_n_" marker.
		if(!"02".equalsIgnoreCase(vF) && !"04".equalsIgnoreCase(vF))
			vRest = vRest.replaceAll("_n_ ", "_n_\u00a0");
		else
			vRest = vRest.replaceAll(" ", "\u00a0");
		
		if ("TAB".equalsIgnoreCase(vL)){
			
			// For tables the T text is lost when a table is built; when getParTable returns null,
			// a paragraph with the T text and the body is returned instead.
			Table vTabella = getParTable(vRest, vL, "", vFont);			
			com.lowagie.text.Element vRetPar = new UIStyledParagraph(aStartingBlanks);

			((UIStyledParagraph) vRetPar).add(vT, vFont);
			if(vTabella==null){
				((UIStyledParagraph) vRetPar).add(vRest, vFont);
			}else
				vRetPar = vTabella;
			
			return vRetPar;
		}

		
		// The list spec joins layout, C value and the previous list size with "|", e.g. "NUM|3|0".
		UIStyledList vLista = getParList(vRest,vL+"|"+vC+"|"+iLastListSize, "-",vFont,vSymbolListIndent, this);	 
			
		UIStyledParagraph vRetPar = new UIStyledParagraph(aStartingBlanks);

		vRetPar.setAlignment(vAlignmentInt);
		vRetPar.setIndentationLeft(vIndentationLeftFloat);
		vRetPar.setIndentationRight(vIndentationRightFloat);
			
			
		vRetPar.add(vT, vFont);
		
	if(vLista!=null && vLista.getItems().size()!=0){
		
			// The list size is kept for the next list. LET lists add 10000, or 20000 when the type
			// attribute starts with a character above 96 (a lowercase letter): a 3-item list of
			// type "a" stores 20003, one of type "A" stores 10003.
			iLastListSize = vLista.size();

			/* Offset per discriminare le liste alfabetiche (maiuscole/minuscole)
			 * in fase di indicizzazione della lista.
			 */
				if("LET".equalsIgnoreCase(vL))
				{	
					
					String vStart = vLista.getMarkupAttribute("type");
					
					char vStartChar = 0;
					int vOffset = 10000;
					if(vStart!=null&&!"".equalsIgnoreCase(vStart)) {
						vStartChar = vStart.charAt(0);
						
						if(vStartChar>96){
							vOffset = 20000;
						}else{
							vOffset = 10000;
						}
					}
					
					iLastListSize+=vOffset;
				}
					
			vRetPar.add(vLista);
	}else{
		// With no list items the body is added as plain text in the chosen font.
		vRetPar.add(vRest, vFont);
		
	}
	

	return vRetPar;
	
	}

	/**
	 * Phrase counterpart of the overridden decodeRIG below, with the same parsing and fonts but
	 * returning a phrase.
	 */
	protected UIStyledPhrase decodeRIG(String aToDecode, String aCodeToClose, String aStartingBlanks, boolean aOriginal) {
		// "R02 text" becomes "02 text"; the leading letter is dropped.
		String vToDecode = aToDecode.substring(1);

		// Text ends at the close code, or at "<br>" when none is given; a match at position 0 does
		// not split. When incrementalConvertTag passes a token that already ends before its
		// delimiter, or an empty delimiter (found at 0), the whole token is the text.
		int vBRIndex = aCodeToClose==null?vToDecode.indexOf("<br>"):vToDecode.indexOf(aCodeToClose);
		String vRealText = vToDecode;
		String vRest = "";
		
		if (vBRIndex>0) 
		{
			vRealText = vToDecode.substring(0, vBRIndex);
			vRest = aCodeToClose==null?vToDecode.substring(vBRIndex):vToDecode.substring(vBRIndex+aCodeToClose.length());
		}
	
		UIStyledPhrase vRet = new UIStyledPhrase(vRealText);
		
		// Skips the two-digit code and at most one space.
		String vTextToShow = vRealText.substring(2);
		
		if (vTextToShow.startsWith(" "))
			vTextToShow = vTextToShow.substring(1); 
		
		Font vFontToUse = DEFAULT_FONT;
		Phrase vConfiguredRow = null;
		
		// R01 to R03 use their configured phrase fonts or FONT_R01 to FONT_R03; R04 to R06 use
		// their configured phrases but fall back to those same three fonts.
		if (vToDecode.startsWith("01")) 
		{
			vConfiguredRow = (Phrase)iPhraseTableDefinition.get("R01");
			
			if (vConfiguredRow != null)
				vFontToUse = vConfiguredRow.getFont();
			else
				vFontToUse = FONT_R01;
			
			vRet = new UIStyledPhrase(vTextToShow, vFontToUse);
		}
		else if (vToDecode.startsWith("02")) 
		{
			vConfiguredRow = (Phrase)iPhraseTableDefinition.get("R02");
			
			if (vConfiguredRow != null)
				vFontToUse = vConfiguredRow.getFont();
			else
				vFontToUse = FONT_R02;
			
			vRet = new UIStyledPhrase(vTextToShow, vFontToUse);
		} 
		else if (vToDecode.startsWith("03")) 
		{
			vConfiguredRow = (Phrase)iPhraseTableDefinition.get("R03");
			
			if (vConfiguredRow != null)
				vFontToUse = vConfiguredRow.getFont();
			else
				vFontToUse = FONT_R03;
			
			vRet = new UIStyledPhrase(vTextToShow, vFontToUse);
		}
		else if (vToDecode.startsWith("04")) 
		{
				vConfiguredRow = (Phrase)iPhraseTableDefinition.get("R04");
				
				if (vConfiguredRow != null)
					vFontToUse = vConfiguredRow.getFont();
				else
					vFontToUse = FONT_R01;
				
				vRet = new UIStyledPhrase(vTextToShow, vFontToUse);
		} 
		else if (vToDecode.startsWith("05")) 
		{
				vConfiguredRow = (Phrase)iPhraseTableDefinition.get("R05");
				
				if (vConfiguredRow != null)
					vFontToUse = vConfiguredRow.getFont();
				else
					vFontToUse = FONT_R02;
				
				vRet = new UIStyledPhrase(vTextToShow, vFontToUse);
		} 
		else if (vToDecode.startsWith("06")) 
		{
				vConfiguredRow = (Phrase)iPhraseTableDefinition.get("R06");
				
				if (vConfiguredRow != null)
					vFontToUse = vConfiguredRow.getFont();
				else
					vFontToUse = FONT_R03;
				
				vRet = new UIStyledPhrase(vTextToShow, vFontToUse);
		} 
		else if (vToDecode.startsWith(" "))
			vRet = new UIStyledPhrase(vTextToShow);
		

		boolean vIsStartingBlanks = !"".equalsIgnoreCase(aStartingBlanks);

		// A newline, any starting blanks and the rest follow the text, so each row ends with a
		// line break.
		vRet.add(new UIStyledPhrase("\n"+(vIsStartingBlanks?aStartingBlanks:"")+vRest));												
		
		return vRet;
	
	}
	/**
	 * Used by incrementalConvertTag for R01, R02 and R03 tags; same parsing and font choice as the
	 * phrase variant above.
	 */
	@Override protected Paragraph decodeRIG(String aToDecode,String aCodeToClose,String aStartingBlanks)
	{
		String vToDecode = aToDecode.substring(1);

		int vBRIndex = aCodeToClose==null?vToDecode.indexOf("<br>"):vToDecode.indexOf(aCodeToClose);
		String vRealText = vToDecode;
		String vRest = "";
		
		if (vBRIndex>0) 
		{
			vRealText = vToDecode.substring(0, vBRIndex);
			vRest = aCodeToClose==null?vToDecode.substring(vBRIndex):vToDecode.substring(vBRIndex+aCodeToClose.length());
		}
	
		UIStyledParagraph vRet = new UIStyledParagraph(vRealText);
		
		String vTextToShow = vRealText.substring(2);
		
		if (vTextToShow.startsWith(" "))
			vTextToShow = vTextToShow.substring(1); 
		
		Font vFontToUse = DEFAULT_FONT;
		Phrase vConfiguredRow = null;
		
		if (vToDecode.startsWith("01")) 
		{
			vConfiguredRow = (Phrase)iPhraseTableDefinition.get("R01");
			
			if (vConfiguredRow != null)
				vFontToUse = vConfiguredRow.getFont();
			else
				vFontToUse = FONT_R01;
			
			vRet = new UIStyledParagraph(vTextToShow, vFontToUse);
		}
		else if (vToDecode.startsWith("02")) 
		{
			vConfiguredRow = (Phrase)iPhraseTableDefinition.get("R02");
			
			if (vConfiguredRow != null)
				vFontToUse = vConfiguredRow.getFont();
			else
				vFontToUse = FONT_R02;
			
			vRet = new UIStyledParagraph(vTextToShow, vFontToUse);
		} 
		else if (vToDecode.startsWith("03")) 
		{
			vConfiguredRow = (Phrase)iPhraseTableDefinition.get("R03");
			
			if (vConfiguredRow != null)
				vFontToUse = vConfiguredRow.getFont();
			else
				vFontToUse = FONT_R03;
			
			vRet = new UIStyledParagraph(vTextToShow, vFontToUse);
		}
		else if (vToDecode.startsWith("04")) 
		{
				vConfiguredRow = (Phrase)iPhraseTableDefinition.get("R04");
				
				if (vConfiguredRow != null)
					vFontToUse = vConfiguredRow.getFont();
				else
					vFontToUse = FONT_R01;
				
				vRet = new UIStyledParagraph(vTextToShow, vFontToUse);
		} 
		else if (vToDecode.startsWith("05")) 
		{
				vConfiguredRow = (Phrase)iPhraseTableDefinition.get("R05");
				
				if (vConfiguredRow != null)
					vFontToUse = vConfiguredRow.getFont();
				else
					vFontToUse = FONT_R02;
				
				vRet = new UIStyledParagraph(vTextToShow, vFontToUse);
		} 
		else if (vToDecode.startsWith("06")) 
		{
				vConfiguredRow = (Phrase)iPhraseTableDefinition.get("R06");
				
				if (vConfiguredRow != null)
					vFontToUse = vConfiguredRow.getFont();
				else
					vFontToUse = FONT_R03;
				
				vRet = new UIStyledParagraph(vTextToShow, vFontToUse);
		} 
		else if (vToDecode.startsWith(" "))
			vRet = new UIStyledParagraph(vTextToShow);
		

		boolean vIsStartingBlanks = !"".equalsIgnoreCase(aStartingBlanks);

		vRet.add(new UIStyledPhrase("\n"+(vIsStartingBlanks?aStartingBlanks:"")+vRest));												
		
		return vRet;
	}
	
	protected Section getLastManagedSection() {
		return iLastManagedSection;
	}
	
	/**
	 * Link mode (no expansion) with no leading blanks.
	 */
	protected UIStyledParagraph decodeDEC(String aToDecode)
	{
		return decodeDEC(aToDecode, false, "");
	}
	
	
	/**
	 * Older DEC decoder with its own positional parser; callers here use it to link generated
	 * files (J1 PATHFILE) and, with aExplodeLevel, to generate a linked document for an HTM
	 * function.
	 */
	protected UIStyledParagraph decodeDEC(String aToDecode, boolean aExplodeLevel, String aStartingBlanks)
	{
		
			// Keys are searched anywhere in the token by their first occurrence.
			int vTIndex = aToDecode.indexOf("T(");
			int vPIndex = aToDecode.indexOf("P(");
			int vKIndex = aToDecode.indexOf("K(");
			int vIIndex = aToDecode.indexOf("I(");
			int vDIndex = aToDecode.indexOf("D(");
			int vXIndex = aToDecode.indexOf("X(");
			int vOIndex = aToDecode.indexOf("O(");
			int vRestoIndex = -1;
			
			String vT = "";
			String vP = "";
			String vK = "";
			String vI  = "No Intest ";
	        String vD  = "No Desc ";
			String vX  = "";
			String vO  = ""; 
			String vResto = "";
			
			int vLastIndex = vTIndex;
			
			if ( vTIndex > -1 ) 
			{
				String vStringaSenzaT = aToDecode.substring(vTIndex+2);
				vT = vStringaSenzaT.substring(0, vStringaSenzaT.indexOf(")"));
			}
			
			if ( vPIndex > -1 ) 
			{
				String vStringaSenzaP = aToDecode.substring(vPIndex+2);
				vP = vStringaSenzaP.substring(0, vStringaSenzaP.indexOf(")"));
				vLastIndex = vPIndex;
			}
			if ( vKIndex > -1 ) 
			{
			
				String vStringaSenzaK = aToDecode.substring(vKIndex+2);
				int vCloseKIndex = vStringaSenzaK.indexOf(")");
				if( vCloseKIndex > -1 ) vK = vStringaSenzaK.substring(0, vCloseKIndex);
				else vK = "";
				vK = UIVariableManager.resolveVariables(vK);
				vLastIndex = vKIndex;
			}
			if ( vIIndex > -1 ) 
			{
				String vStringaSenzaI = aToDecode.substring(vIIndex+2);
				vRestoIndex = vStringaSenzaI.indexOf(")");
				int vCloseIIndex = vStringaSenzaI.indexOf(")");
				if( vCloseIIndex > -1 ) vI = vStringaSenzaI.substring(0, vCloseIIndex);
				else vI = "";
				vLastIndex = vIIndex;
			}
			
			if ( vDIndex > -1 ) 
			{
								
				String vStringaSenzaD = aToDecode.substring(vDIndex+2);
				vRestoIndex = vStringaSenzaD.indexOf(")");
				int vCloseDIndex = vStringaSenzaD.indexOf(")");
				if( vCloseDIndex > -1 ) vD = vStringaSenzaD.substring(0, vCloseDIndex);
				else vD = "";
				vLastIndex = vDIndex;
			}
			
			// X ending with "}" takes the text from its second character up to the first "}".
			// Otherwise parentheses are counted until one closes X itself: "X(F(A;B)1(C))" gives
			// "F(A;B)1(C)".
			if ( vXIndex > -1 )
			{
				String vStringaSenzaX = aToDecode.substring(vXIndex+2);
				if(vStringaSenzaX.indexOf("}")>-1) {
					vRestoIndex = vStringaSenzaX.indexOf("}")+1;	
					vX = vStringaSenzaX.substring(1, vStringaSenzaX.indexOf("}"));
					vLastIndex = vRestoIndex;
				}else{
					// ricerca della parentesi di chiusura bilanciata
					char[] vBuff = vStringaSenzaX.toCharArray();
					int vIndex = 0;
						
					int vBraceDepthCounter = 0;
					while (vBraceDepthCounter > -1 && vIndex < vBuff.length) {
						
						if (vBuff[vIndex] == '(' ) {
							vBraceDepthCounter++;
						} else if (vBuff[vIndex] == ')')  {
							vBraceDepthCounter--;
						}
						vIndex++;
					
					}
					
					vRestoIndex = vIndex;
					vX = vStringaSenzaX.substring(0, vIndex-1);
					vLastIndex = vRestoIndex;
					}
			}
			
			if( vOIndex > -1 ) 
			{
				String vStringaSenzaO = aToDecode.substring(vOIndex+2);
				vRestoIndex = vStringaSenzaO.indexOf(")");
				vO = vStringaSenzaO.substring(0, vStringaSenzaO.indexOf(")"));
				vLastIndex = vOIndex;
			} 
			
	
			if ("No Intest ".equalsIgnoreCase(vI))
				vI = "".equalsIgnoreCase(vK)?vK:" ";
			
			// Rest cut: start of the last key read plus 2, plus the index of its ")" plus 1. For
			// "DEC T(J1) P(PATHFILE) K(/tmp/a.html) O(GK)" O starts at 37 and its ")" is at 2, so
			// the cut is 42, the full length, and the rest is empty.
			if (vRestoIndex > -1) {
				int vCut = vLastIndex+2+vRestoIndex+1;
				if (aToDecode.length()>vCut) {
					vResto = aToDecode.substring(vCut);
				}
				else
					vResto = "";
			}

			// Unlike the other decoder, type MB alone is enough for the HTM document function
			// here, and EXD functions get no G(NFI) suffix.
			String vFunzione = !"".equalsIgnoreCase(vX) ? vX
					: "MB".equalsIgnoreCase(vT)
					? "F(HTM;"+EncodingManager.filterForbiddenChars("B£SER_22")+";DOC.CON)1("+vT+";"+vP+";"+vK+")2(;;)3(OJ;*FILE;DOC)4(;;)5(;;)6(;;)P()"
					: "F(EXD;*SCO;)1("+vT+";"+vP+";"+vK+")2(;;)3(;;)4(;;)5(;;)6(;;)P()";
			
			UIStyledParagraph vRetPar = null;
			
			// Expansion mode: anything not an HTM document, or already opened, is shown as "Link
			// non risolvibile" with the original tag.
			if(aExplodeLevel) {
                if (!vFunzione.startsWith("F(HTM;JATRE_34C;DOC)") && !vFunzione.startsWith("F(HTM;"+EncodingManager.filterForbiddenChars("B£SER_22")+";DOC.CON")
                		|| iDecOpened.indexOf(vFunzione) >= 0)
				{
					vRetPar = new UIStyledParagraph(aStartingBlanks);					
					vRetPar.add(new UIStyledParagraph(vI,FONT_LINK_SCH));
					vRetPar.add(new UIStyledParagraph("Link non risolvibile: "+aToDecode));
				}
				else
				{
					String[] vArrayValori = new String[UIFunctionDecoder.MAX_INPUT_VALUE];
        			vArrayValori[0] = vT+vP;
        			vArrayValori[1] = vK;
        			
        			UIFunInputStructure vStruct = new UIFunctionDecoder(vFunzione, vArrayValori).getFunInput();
                    Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(getDocXML(vStruct));
					iDecOpened.add(vFunzione);
                    
					if(vDoc!=null){
						// iMaxLevel-- passes the current depth to the nested generator and then
						// lowers this generator's own limit by one.
						File vPdfLinkFile = new UIHtmlDocGenerator(iMainFrame,  iOrientamento  , vDoc,  FLAT_DOC,  iMaxLevel--, iDocumentType, iSetupElement, true, true).getOutputFile();
						
						// cambio la funzione da decodificare con il puntamento al file generato
						if (vPdfLinkFile != null)
							vRetPar = decodeDEC("DEC T(J1) P(PATHFILE) K("+vPdfLinkFile.getAbsolutePath()+") O(GK)");
					}
				}
			}
			else {
				// Link mode: the description keeps its "No Desc " placeholder when D is absent,
				// and is shown only when the layout contains D.
				String vTipo = UIVariableManager.resolveVariables(vT);
		        String vParametro = UIVariableManager.resolveVariables(vP);
		        String vCodice = UIVariableManager.resolveVariables(vK);
		        String vIntestazione = vI;
		        String vDescrizione = vD;
		        String vLayout = vO;
		                        
		        Image vImg = null;
				URL vImgPath = null;
				 
				    if(("".equalsIgnoreCase(vTipo)&&"".equalsIgnoreCase(vParametro)&&"".equalsIgnoreCase(vCodice)) || (vLayout.indexOf("G")<=-1)) {
						    if (((("".equalsIgnoreCase(vTipo)&&"".equalsIgnoreCase(vParametro)&&"".equalsIgnoreCase(vCodice))==false) && (vLayout.indexOf("J")>-1))) {
							        TelbetixImageUtility.initImagePath();
	                            try {
	                                vImgPath = FileUtility.getFile(TelbetixImageUtility.getImageUrl(vTipo, vParametro, vCodice, "")).toURL();
	                            } catch (Exception ex) {
	                                LogManager.error(ex);
	                            }
						    }
				    }
				    else  {
						TelbetixIconUtility.initIconPath();
						vImgPath = new Oggetto(
										vTipo,
										vParametro,
										vCodice,
										vDescrizione
								).getImmagine();
					}
				
					try {
							if(vImgPath!=null)
							vImg = Image.getInstance(vImgPath);
					}
					catch (MalformedURLException e) {
						LogManager.error(e);
					}
					catch (IOException ex) {
						LogManager.error(ex);
					}
					catch (BadElementException exc) {
						LogManager.error(exc);
					}
						
					String vLinkText = "";
					if (vLayout.indexOf("T")>-1) vLinkText = vLinkText + vTipo;
					if (vLayout.indexOf("P")>-1) vLinkText = vLinkText + (("".equalsIgnoreCase(vLinkText))?"":" - ") +vParametro;
					if (vLayout.indexOf("K")>-1) vLinkText = vLinkText + (("".equalsIgnoreCase(vLinkText))?"":" - ") +vCodice+ " ";
					if (vLayout.indexOf("I")>-1) vLinkText = vLinkText + (("".equalsIgnoreCase(vLinkText))?"":" - ") + vIntestazione;
					if (vLayout.indexOf("D")>-1) vLinkText = vLinkText + (("".equalsIgnoreCase(vLinkText))?"":" - ") + vDescrizione;

					vLinkText = "".equalsIgnoreCase(vLinkText)?" ":vLinkText;

					vRetPar = new UIStyledParagraph();
					if (vImg != null)vRetPar.add(new Chunk(vImg, 0, -5, true));
					
					// Not an HTM document, or already opened: linked exactly as in the other
					// decoder's link path.
					if (!vFunzione.startsWith("F(HTM;JATRE_34C;DOC)") && !vFunzione.startsWith("F(HTM;"+EncodingManager.filterForbiddenChars("B£SER_22")+";DOC.CON)")
							|| iDecOpened.indexOf(vFunzione) >= 0)
					{
						if (vTipo.equalsIgnoreCase("J1")&&(vParametro.startsWith("PATH")))
						{
							File vFile = FileUtility.getFile(vCodice);
							if (FileUtility.fileExists(vFile))
							{
								try
								{
									// Here a null starting-blanks value is treated as empty.
									Chunk vChunk = new Chunk(" "+(aStartingBlanks==null?"":aStartingBlanks)+vLinkText,FONT_LINK_EXT)
											.setAnchor(vFile.toURL());
									vRetPar.add(vChunk);
								}
								catch (MalformedURLException ex) 
								{
									LogManager.error(ex);
									vRetPar.add(new UIStyledParagraph(" "+aStartingBlanks+vLinkText,FONT_LINK_EXT));
								}
							}
							else
							{
								try
								{
									URL vURL = null;
									vCodice = vCodice.trim();
									// Only the exact lower- and upper-case forms of http: and
									// file: are recognised here.
									if (vCodice.startsWith("http:")||vCodice.startsWith("HTTP:")||vCodice.startsWith("file:")||vCodice.startsWith("FILE:"))
										vURL = new URL(vCodice);
									else if (vCodice.startsWith("\\\\"))
											vURL = new URL("file:"+vCodice);
										else
											vURL = vFile.toURL();
									
									String vProtocol = vURL.getProtocol();
									if (vProtocol!=null)
									{
										Chunk vChunk = new Chunk(" "+aStartingBlanks+vURL,FONT_LINK_EXT)
												.setAnchor(vURL);
										vRetPar.add(vChunk);
									}
									else
										vRetPar.add(new UIStyledParagraph(" "+aStartingBlanks+vLinkText,FONT_LINK_EXT));
								}
								catch (MalformedURLException ex) 
								{
									LogManager.error(ex);
									vRetPar.add(new UIStyledParagraph(" "+aStartingBlanks+vLinkText,FONT_LINK_EXT));
								}
							}
						}
						else
							vRetPar.add(new UIStyledParagraph(" "+aStartingBlanks+vLinkText,FONT_LINK_SCH));
					}
					else
					{
						// An unopened HTM document is recorded as opened and shown as its heading
						// followed by " File: type - parameter - code"; its content is read only
						// to log when it is empty.
						String[] vArrayValori = new String[UIFunctionDecoder.MAX_INPUT_VALUE];
		    			vArrayValori[0] = vT+vP;
		    			vArrayValori[1] = vK;
		    			
		    			UIFunInputStructure vStruct = new UIFunctionDecoder(vFunzione, vArrayValori).getFunInput();
		                Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(getDocXML(vStruct));
						iDecOpened.add(vFunzione);
		  
						if(vDoc!=null){	
							Element vRoot = vDoc.getRootElement();
							if(vRoot!=null){					
								Element vContentEl = vRoot.element("Contenuto");
								
								vRetPar = new UIStyledParagraph(aStartingBlanks);
								vRetPar.add(new UIStyledPhrase(vI, FONT_LINK));
								vRetPar.add(new UIStyledPhrase(" File: " + vT +" - "+vP+" - "+vK));
								
								if(vContentEl!=null){
									String vContentCData = UIXmlUtilities.getCDataFromElement(vContentEl);
									if(vContentCData==null) LogManager.logSYSOUT("Contenuto nullo");
								}
							}
						}
					}
				}
				return vRetPar;
	}

 
	/**
	 * Link mode with the given leading blanks.
	 */
	protected UIStyledParagraph decodeDEC(String aToDecode, String aStartingBlanks)
	{
		return decodeDEC(aToDecode, false, aStartingBlanks);
	}


	/**
	 * True for non-blank text that Jsoup accepts under the basic safelist without br, so text with
	 * no tags at all passes too, or for text whose trimmed form contains "<html>" within its first
	 * 100 characters. "a<br>b" fails the first test because br is removed from the list.
	 */
	public static boolean isHtmlCandidate(String aText) {
		if (aText != null && !"".equalsIgnoreCase(aText.trim())) {
			if (Jsoup.isValid(aText, Safelist.basic().removeTags("br"))) {
				return true;
			}
			// tag html presente all'inizio del testo
			int vHtmlTagIndex = aText.trim().indexOf("<html>");
			return vHtmlTagIndex >= 0 && vHtmlTagIndex < 100;
		}
		return false;
	}


	/**
	 * Loads the XML for a function structure through the XML provider; a null structure gives
	 * null, which callers pass on to the XML builder.
	 */
	public static String getDocXML(UIFunInputStructure aStr) {
		String vXml = "";
		long vStart = System.currentTimeMillis();
		if (aStr != null) {
			vXml = UIXmlProvider.readXml(MainGuiFrame.getFramePrincipale(), aStr, true);
		} else {
			vXml = null;
		}
		long vEnd = System.currentTimeMillis();
		return vXml;
	}


	public void documentBuildingNew(String aContent, Section aParentSection, int aMaxLevel) throws DocumentException {
		PrintWriter vWorkfile = null;
		// Debug builds write each processing stage of the content to a test<millis>.txt file; if
		// it cannot be opened, vWorkfile stays null and each later debug write just logs the
		// error.
		if (MainApplication.DEBUG) {
			try {
				File vFile = FileUtility.createTempFile(MainGuiFrame.getServerSessionID(),
						"FRM" + File.separator + getGenCod(), "test" + System.currentTimeMillis() + ".txt");
				vWorkfile = new PrintWriter(new FileWriter(vFile, true), true);
			} catch (FileNotFoundException ex) {
				LogManager.error(ex);
			} catch (IOException ex) {
				LogManager.error(ex);
			}
		}
		
		// Untransformed mode: line breaks become newlines and everything goes into one plain
		// paragraph added to iDocument, even when a parent section was given.
		if (iNoTransformContent) {
			String vTextToPrint = aContent.replaceAll("<br>", "\n");
			iDocument.add(new Paragraph(vTextToPrint));
			return;
		}
		
		String vContent = aContent;
		if (MainApplication.DEBUG) {
			try {
				vWorkfile.println("******************START************************\n");
				vWorkfile.println(vContent + "\n");
			} catch (Exception ex) {
				LogManager.error(ex);
			}
		}
		
		// "_&_" stands for "&" in the stored text and is turned back here.
		if (vContent != null && vContent.indexOf("_&_") > -1) {
			vContent = vContent.replaceAll("_&_", "&");
		}
		if (MainApplication.DEBUG) {
			try {
				vWorkfile.println("**************Sost. _&_************************\n");
				vWorkfile.println(vContent + "\n");
			} catch (Exception ex) {
				LogManager.error(ex);
			}
		}
		
		// A null content adds a placeholder phrase to iDocument, even inside a section.
		if (vContent == null) {
			iDocument.add(new UIStyledPhrase("Nessun testo da visualizzare"));
			return;
		}
		
		vContent = getTextToShow(vContent, 0);
		if (MainApplication.DEBUG) {
			try {
				vWorkfile.println("*************Applicato getTextToShow*****************\n");
				vWorkfile.println(vContent + "\n");
			} catch (Exception ex) {
				LogManager.error(ex);
			}
		}
		
		// suddivisione del contenuto per titoli: T01 (o TIT), poi T02, poi T03
		if (aParentSection == null) {
			String[] vTitSplitter = vContent.split("::T01");
			if (vTitSplitter.length < 2) {
				vTitSplitter = vContent.split("::TIT");
			}
			if (vTitSplitter.length > 1) {
				for (int i = 0; i < vTitSplitter.length; i++) {
					if (i == 0) {
						if (!vTitSplitter[i].equalsIgnoreCase("")) {
							String vString = new String(vTitSplitter[i]);
							// The text before the first title holds no title of this level, so the
							// recursive call moves on to lower levels or to tag conversion.
							documentBuildingNew(vString, null, aMaxLevel);
						} else {
							documentBuildingNew("", null, aMaxLevel);
						}
					} else {
						String vChapterText = vTitSplitter[i];
						String vText = new String(vChapterText);
						// The chapter creator takes the title and its text with the tag marker and
						// builds the chapter, which is added to the document here.
						UIHtmlDocChapterCreator vChp = new UIHtmlDocChapterCreator(this, vText.trim(), "::T01");
						UIHtmlDocChapter vChapter = vChp.getChapter(aMaxLevel);
						iDocument.add(vChapter);
					}
				}
			} else {
				vTitSplitter = vContent.split("::T02");
				if (vTitSplitter.length > 1) {
					for (int i = 0; i < vTitSplitter.length; i++) {
						if (i == 0) {
							if (!vTitSplitter[i].equalsIgnoreCase("")) {
								String vString = new String(vTitSplitter[i]);
								documentBuildingNew(vString, null, aMaxLevel);
							}
						} else {
							UIHtmlDocChapterCreator vChp = new UIHtmlDocChapterCreator(this,
									new String(vTitSplitter[i]).trim(), "::T02");
							UIHtmlDocChapter vChapter = vChp.getChapter(aMaxLevel);
							iDocument.add(vChapter);
						}
					}
				} else {
					vTitSplitter = vContent.split("::T03");
					if (vTitSplitter.length > 1) {
						for (int i = 0; i < vTitSplitter.length; i++) {
							if (i == 0) {
								if (!vTitSplitter[i].equalsIgnoreCase("")) {
									String vString = new String(vTitSplitter[i]);
									documentBuildingNew(vString, null, aMaxLevel);
								}
							} else {
								UIHtmlDocChapterCreator vChp = new UIHtmlDocChapterCreator(this,
										new String(vTitSplitter[i]).trim(), "::T03");
								UIHtmlDocChapter vChapter = vChp.getChapter(aMaxLevel);
								iDocument.add(vChapter);
							}
						}
					} else {
						// incrementalConvertTag adds each element itself and returns null, so the
						// loops after it add nothing.
						com.lowagie.text.Element[] vElemArr = incrementalConvertTag(vContent, null, true, aMaxLevel);
						for (int i = 0; vElemArr != null && i < vElemArr.length; i++) {
							iDocument.add(vElemArr[i]);
						}
					}
				}
			}
		} else {
			// Inside a section the same split is made, but each title becomes a level-9 subsection
			// through the section creator; getSection's result is not used here.
			String[] vTitSplitter = vContent.split("::T01");
			if (vTitSplitter.length < 2) {
				vTitSplitter = vContent.split("::TIT");
			}
			if (vTitSplitter.length > 1) {
				for (int i = 0; i < vTitSplitter.length; i++) {
					if (i == 0) {
						if (!vTitSplitter[i].equalsIgnoreCase("")) {
							documentBuildingNew(new String(vTitSplitter[i]), aParentSection, aMaxLevel);
						}
					} else {
						UIHtmlDocSectionCreator vSect = new UIHtmlDocSectionCreator(this, aParentSection, 9,
								new String(vTitSplitter[i]).trim(), "::T01");
						vSect.getSection(aMaxLevel);
					}
				}
			} else {
				vTitSplitter = vContent.split("::T02");
				if (vTitSplitter.length > 1) {
					for (int i = 0; i < vTitSplitter.length; i++) {
						if (i == 0) {
							if (!vTitSplitter[i].equalsIgnoreCase("")) {
								documentBuildingNew(new String(vTitSplitter[i]), aParentSection, aMaxLevel);
							}
						} else {
							UIHtmlDocSectionCreator vSect = new UIHtmlDocSectionCreator(this, aParentSection, 9,
									new String(vTitSplitter[i]).trim(), "::T02");
							vSect.getSection(aMaxLevel);
						}
					}
				} else {
					vTitSplitter = vContent.split("::T03");
					if (vTitSplitter.length > 1) {
						for (int i = 0; i < vTitSplitter.length; i++) {
							if (i == 0) {
								if (!vTitSplitter[i].equalsIgnoreCase("")) {
									documentBuildingNew(new String(vTitSplitter[i]), aParentSection, aMaxLevel);
								}
							} else {
								UIHtmlDocSectionCreator vSect = new UIHtmlDocSectionCreator(this, aParentSection, 9,
										new String(vTitSplitter[i]).trim(), "::T03");
								vSect.getSection(aMaxLevel);
							}
						}
					} else {
						com.lowagie.text.Element[] vElemArr = incrementalConvertTag(vContent, aParentSection, true,
								aMaxLevel);
						for (int i = 0; vElemArr != null && i < vElemArr.length; i++) {
							if (vElemArr[i] != null) {
								aParentSection.add(vElemArr[i]);
							}
						}
					}
				}
			}
		}
		
		// Closed only in debug builds, where it was opened.
		if (MainApplication.DEBUG) {
			try {
				vWorkfile.close();
			} catch (Exception ex) {
				LogManager.error(ex);
			}
		}
	}


	@Override
	public com.lowagie.text.Element[] incrementalConvertTag(String aContent, Section aParentSection, boolean aExploded,
			int aMaxLevel) {
		String vWorkingText = aContent;
		// Normalised the same way as documentBuildingNew so that token lengths below are measured
		// on newlines rather than "<br>" markers.
		vWorkingText = vWorkingText.replaceAll("_&_", "&");
		vWorkingText = vWorkingText.replaceAll("<br>", "\n");
		int vPointer = 0;
		int vDoubleColonIndex = vWorkingText.indexOf("::");
		
		// testo libero che precede il primo tag
		if (vDoubleColonIndex > 0) {
			String vClearText = vWorkingText.substring(vPointer, vPointer + vDoubleColonIndex);
			UIStyledParagraph vClearPar = new UIStyledParagraph(vClearText, DEFAULT_FONT);
			vClearPar.setAlignment(DEFAULT_ALIGNMENT);
			vClearPar.setIndentationLeft(DEFAULT_INDENT_LEFT);
			vClearPar.setIndentationRight(DEFAULT_INDENT_RIGHT);
			vClearPar.setLeading(DEFAULT_LEADING);
			if (aParentSection == null) {
				try {
					iDocument.add(vClearPar);
				} catch (DocumentException ex) {
					LogManager.error(ex);
				}
			} else {
				aParentSection.add(vClearPar);
			}
			vPointer += vDoubleColonIndex;
			vDoubleColonIndex = 0;
		}
		
		// Each pass handles the tag at vPointer + vDoubleColonIndex, advances vPointer past its
		// token, adds the decoded element, then finds the next "::" and adds any free text before
		// it.
		while (vDoubleColonIndex > -1) {
			String vToken = "";
			String vTag = vWorkingText.substring(vPointer + vDoubleColonIndex + "::".length());
			Object vElement = new UIStyledParagraph("");
			
			// For NPG (and DEC, IMG, HEA, R and title tags) the token ends at the next newline or
			// the next "::", whichever comes first, or at the end of the text. After "::", "DEC
			// T(A)::R01 x\n" has "::" at 8 and a newline at 15, so the token is "DEC T(A)".
			if (vTag.startsWith("NPG")) {
				int vNextLineStart = vWorkingText.substring(vPointer + vDoubleColonIndex + "::".length()).indexOf("\n");
				int vNextSpecStart = vWorkingText.substring(vPointer + vDoubleColonIndex + "::".length()).indexOf("::");
				int vTokenLength = vWorkingText.substring(vPointer + vDoubleColonIndex + "::".length()).length();
				String vDelimiter = "";
				if (vNextLineStart > -1) {
					if (vNextSpecStart <= vNextLineStart && vNextSpecStart >= 0) {
						if (vNextSpecStart > -1) {
							vDelimiter = "::";
							vTokenLength = vNextSpecStart;
						}
					} else {
						vDelimiter = "\n";
						vTokenLength = vNextLineStart;
					}
				} else if (vNextSpecStart > -1) {
					vDelimiter = "::";
					vTokenLength = vNextSpecStart;
				}
				vPointer = vPointer + vDoubleColonIndex + "::".length() + vTokenLength;
				// An empty chunk marked as a new page forces a page break.
				Chunk vChunk = new Chunk("");
				vChunk.setNewPage();
				vElement = vChunk;
			} else if (vTag.startsWith("DEC ")) {
				int vNextLineStart = vWorkingText.substring(vPointer + vDoubleColonIndex + "::".length()).indexOf("\n");
				int vNextSpecStart = vWorkingText.substring(vPointer + vDoubleColonIndex + "::".length()).indexOf("::");
				int vTokenLength = vWorkingText.substring(vPointer + vDoubleColonIndex + "::".length()).length();
				String vDelimiter = "";
				if (vNextLineStart > -1) {
					if (vNextSpecStart <= vNextLineStart && vNextSpecStart >= 0) {
						if (vNextSpecStart > -1) {
							vDelimiter = "::";
							vTokenLength = vNextSpecStart;
						}
					} else {
						vDelimiter = "\n";
						vTokenLength = vNextLineStart;
					}
				} else if (vNextSpecStart > -1) {
					vDelimiter = "::";
					vTokenLength = vNextSpecStart;
				}
				vToken = vWorkingText.substring(vPointer + vDoubleColonIndex + "::".length(),
						vPointer + vDoubleColonIndex + "::".length() + vTokenLength);
				// DEC links are decoded one level deeper than the current depth and in link mode.
				vElement = decodeDEC(vToken, false, "", aParentSection, aMaxLevel - 1);
				vPointer = vPointer + vDoubleColonIndex + "::".length() + vTokenLength;
			} else if (!vTag.startsWith("PAR ") && !vTag.startsWith("PAR\n") && !vTag.startsWith("PAR<br>")
					&& !vTag.startsWith("TAB ") && !vTag.startsWith("TAB\n") && !vTag.startsWith("TAB<br>")) {
				if (vTag.startsWith("IMG ")) {
					int vNextLineStart = vWorkingText.substring(vPointer + vDoubleColonIndex + "::".length())
							.indexOf("\n");
					int vNextSpecStart = vWorkingText.substring(vPointer + vDoubleColonIndex + "::".length())
							.indexOf("::");
					int vTokenLength = vWorkingText.substring(vPointer + vDoubleColonIndex + "::".length()).length();
					String vDelimiter = "";
					if (vNextLineStart > -1) {
						if (vNextSpecStart <= vNextLineStart && vNextSpecStart >= 0) {
							if (vNextSpecStart > -1) {
								vDelimiter = "::";
								vTokenLength = vNextSpecStart;
							}
						} else {
							vDelimiter = "\n";
							vTokenLength = vNextLineStart;
						}
					} else if (vNextSpecStart > -1) {
						vDelimiter = "::";
						vTokenLength = vNextSpecStart;
					}
					vToken = vWorkingText.substring(vPointer + vDoubleColonIndex + "::".length(),
							vPointer + vDoubleColonIndex + "::".length() + vTokenLength);
					Image vImage = decodeIMG(vToken, null, "");
					// Alignment 1 is centre: a centred image is wrapped in a centred paragraph,
					// other images are added directly, and a null image leaves nothing to add.
					if (vImage != null && vImage.getAlignment() == 1) {
						vElement = new UIStyledParagraph("");
						((UIStyledParagraph) vElement).setAlignment(1);
						((UIStyledParagraph) vElement).add(vImage);
					} else {
						vElement = vImage;
					}
					vPointer = vPointer + vDoubleColonIndex + "::".length() + vTokenLength;
				} else if (vTag.startsWith("INT ")) {
					// INT runs through "::FIN". Without it the index is -1, so the token is only
					// "INT " (4 characters) and the rest of the text is read as what follows.
					int vTokenLength = vWorkingText.substring(vPointer + vDoubleColonIndex + "::".length())
							.indexOf("::FIN");
					vToken = vWorkingText.substring(vPointer + vDoubleColonIndex + "::".length(),
							vPointer + vDoubleColonIndex + "::".length() + vTokenLength + "::FIN".length());
					vElement = decodeINT(vToken);
					vPointer = vPointer + vDoubleColonIndex + "::".length() + vTokenLength + "::FIN".length();
				} else if (vTag.startsWith("FIN ")) {
					// A stray FIN skips the "::" and its three letters.
					vPointer += vDoubleColonIndex + "::".length() + "FIN".length();
				} else if (!vTag.startsWith("T01 ") && !vTag.startsWith("T02 ") && !vTag.startsWith("T03 ")
						&& !vTag.startsWith("TIT ")) {
					if (!vTag.startsWith("R01 ") && !vTag.startsWith("R02 ") && !vTag.startsWith("R03 ")) {
						if (vTag.startsWith("HEA ")) {
							int vNextLineStart = vWorkingText.substring(vPointer + vDoubleColonIndex + "::".length())
									.indexOf("\n");
							int vNextSpecStart = vWorkingText.substring(vPointer + vDoubleColonIndex + "::".length())
									.indexOf("::");
							int vTokenLength = vWorkingText.substring(vPointer + vDoubleColonIndex + "::".length())
									.length();
							String vDelimiter = "";
							if (vNextLineStart > -1) {
								if (vNextSpecStart <= vNextLineStart && vNextSpecStart >= 0) {
									if (vNextSpecStart > -1) {
										vDelimiter = "::";
										vTokenLength = vNextSpecStart;
									}
								} else {
									vDelimiter = "\n";
									vTokenLength = vNextLineStart;
								}
							} else if (vNextSpecStart > -1) {
								vDelimiter = "::";
								vTokenLength = vNextSpecStart;
							}
							vToken = vWorkingText.substring(vPointer + vDoubleColonIndex + "::".length(),
									vPointer + vDoubleColonIndex + "::".length() + vTokenLength);
							// HEA tags are consumed but decodeHEA returns null, so they add
							// nothing.
							vElement = decodeHEA(vToken, vDelimiter, "");
							vPointer = vPointer + vDoubleColonIndex + "::".length() + vTokenLength;
						} else if (vTag.startsWith("XXX.DEL ")) {
							// XXX.DEL skips only the tag name; the text after it stays in place.
							vPointer += vDoubleColonIndex + "::".length() + "XXX.DEL".length();
						} else if (vTag.startsWith("I.XML ")) {
							// I.XML text up to "::I.XML.END" is added verbatim in the default
							// font; without the end marker the rest of the text is taken and the
							// marker is appended so the same stripping works.
							String vClosePar = "::I.XML.END";
							int vTokenLength = 0;
							int vXmlEndIndex = vWorkingText.substring(vPointer + vDoubleColonIndex + "::".length())
									.indexOf(vClosePar);
							if (vXmlEndIndex > -1) {
								vTokenLength = vXmlEndIndex + vClosePar.length();
							} else {
								vTokenLength = vTag.length();
							}
							vToken = vWorkingText.substring(vPointer + vDoubleColonIndex + "::".length(),
									vPointer + vDoubleColonIndex + "::".length() + vTokenLength);
							if (vXmlEndIndex < 0) vToken = vToken.concat(vClosePar);
							vElement = new UIStyledParagraph(vToken.substring("I.XML ".length(),
									vToken.length() - "::I.XML.END".length()), UIDocGenerator.DEFAULT_FONT);
							vPointer = vPointer + vDoubleColonIndex + "::".length() + vTokenLength;
						} else if (vTag.indexOf(".END ") >= 0 && vTag.indexOf(".END ") < 4) {
							vElement = new UIStyledParagraph("::" + vToken);
							vPointer = vPointer + vDoubleColonIndex + "::".length() + vTag.indexOf(".END ")
									+ ".END ".length();
						} else {
							// tag non riconosciuto: viene riportato come testo
							int vTokenLength = vWorkingText.substring(vPointer + vDoubleColonIndex + "::".length())
									.indexOf("::");
							// With no later "::" the token length counts the "::" prefix too, so
							// the pointer can pass the end of the text; the substring catches
							// below then end the loop and skip trailing text.
							if (vTokenLength > -1) {
								vToken = "::" + vWorkingText.substring(vPointer + vDoubleColonIndex + "::".length(),
										vPointer + vDoubleColonIndex + "::".length() + vTokenLength);
							} else {
								vToken = "::" + vWorkingText.substring(vPointer + vDoubleColonIndex + "::".length());
								vTokenLength = vToken.length();
							}
							vElement = new UIStyledParagraph(vToken.concat("\n"));
							vPointer = vPointer + vDoubleColonIndex + "::".length() + vTokenLength;
						}
					} else {
						int vNextLineStart = vWorkingText.substring(vPointer + vDoubleColonIndex + "::".length())
								.indexOf("\n");
						int vNextSpecStart = vWorkingText.substring(vPointer + vDoubleColonIndex + "::".length())
								.indexOf("::");
						int vTokenLength = vWorkingText.substring(vPointer + vDoubleColonIndex + "::".length()).length();
						String vDelimiter = "";
						if (vNextLineStart > -1) {
							if (vNextSpecStart <= vNextLineStart && vNextSpecStart >= 0) {
								if (vNextSpecStart > -1) {
									vDelimiter = "::";
									vTokenLength = vNextSpecStart;
								}
							} else {
								vDelimiter = "\n";
								vTokenLength = vNextLineStart;
							}
						} else if (vNextSpecStart > -1) {
							vDelimiter = "::";
							vTokenLength = vNextSpecStart;
						}
						vToken = vWorkingText.substring(vPointer + vDoubleColonIndex + "::".length(),
								vPointer + vDoubleColonIndex + "::".length() + vTokenLength);
						vElement = decodeRIG(vToken, vDelimiter, "");
						vPointer = vPointer + vDoubleColonIndex + "::".length() + vTokenLength;
					}
				} else {
					int vNextLineStart = vWorkingText.substring(vPointer + vDoubleColonIndex + "::".length())
							.indexOf("\n");
					int vNextSpecStart = vWorkingText.substring(vPointer + vDoubleColonIndex + "::".length())
							.indexOf("::");
					int vTokenLength = vWorkingText.substring(vPointer + vDoubleColonIndex + "::".length()).length();
					String vDelimiter = "";
					if (vNextLineStart > -1) {
						if (vNextSpecStart <= vNextLineStart && vNextSpecStart >= 0) {
							if (vNextSpecStart > -1) {
								vDelimiter = "::";
								vTokenLength = vNextSpecStart;
							}
						} else {
							vDelimiter = "\n";
							vTokenLength = vNextLineStart;
						}
					} else if (vNextSpecStart > -1) {
						vDelimiter = "::";
						vTokenLength = vNextSpecStart;
					}
					vToken = vWorkingText.substring(vPointer + vDoubleColonIndex + "::".length(),
							vPointer + vDoubleColonIndex + "::".length() + vTokenLength);
					vElement = decodeTIT(vToken, "");
					vPointer = vPointer + vDoubleColonIndex + "::".length() + vTokenLength;
				}
			} else {
				// PAR and TAB bodies run to their close marker. The first "::PAR" (or "::TAB")
				// found is the close marker itself unless another tag of the same kind opens
				// first; in that case the body ends at the next "::".
				String vClosePar = "::PAR.END";
				if (vTag.startsWith("TAB ") || vTag.startsWith("TAB\n") || vTag.startsWith("TAB<br>")) {
					vClosePar = "::TAB.END";
				}
				int vTokenLength = 0;
				int vParEndIndex = vWorkingText.substring(vPointer + vDoubleColonIndex + "::".length())
						.indexOf(vClosePar);
				int vParNextStart = vWorkingText.substring(vPointer + vDoubleColonIndex + "::".length())
						.indexOf(vClosePar.substring(0, 5));
				int vNextSpecStart = vWorkingText.substring(vPointer + vDoubleColonIndex + "::".length()).indexOf("::");
				boolean vIsClosedPar = false;
				int vF04Index = vWorkingText.substring(vPointer + vDoubleColonIndex + "::".length()).indexOf("F(04)");
				int vBrNextIndex = vWorkingText.substring(vPointer + vDoubleColonIndex + "::".length()).indexOf("\n");
				// F(04) on the first line keeps any "::" inside the body: the token runs straight
				// to the close marker.
				if (vF04Index > -1 && (vF04Index < vBrNextIndex || vBrNextIndex < 0)) {
					vTokenLength = vParEndIndex + vClosePar.length();
					vIsClosedPar = true;
				} else if (vParEndIndex > -1) {
					// For "PAR F(01)\ntext::PAR.END" the close marker and the first "::PAR" are
					// both at 14, so the token is 23 characters long, marker included.
					if (vParNextStart >= vParEndIndex) {
						vTokenLength = vParEndIndex + vClosePar.length();
						vIsClosedPar = true;
					} else {
						vTokenLength = vNextSpecStart;
					}
				} else if (vParNextStart > -1) {
					if (vParNextStart > vNextSpecStart) {
						vTokenLength = vNextSpecStart;
					} else {
						vTokenLength = vParNextStart;
					}
				} else if (vNextSpecStart > -1) {
					vTokenLength = vNextSpecStart;
				} else {
					vTokenLength = vTag.length();
				}
				vToken = vWorkingText.substring(vPointer + vDoubleColonIndex + "::".length(),
						vPointer + vDoubleColonIndex + "::".length() + vTokenLength);
				// An unclosed body gets its marker appended so decodePAR can treat every token as
				// closed and strip it.
				if (!vIsClosedPar) {
					vToken = vToken.concat(vClosePar);
				}
				// TAB bodies are rewritten as format 01 tables and their close marker is swapped
				// once for "::PAR.END", which decodePAR strips.
				if (vTag.startsWith("TAB ") || vTag.startsWith("TAB\n") || vTag.startsWith("TAB<br>")) {
					vToken = "PAR F(01) L(TAB)" + vToken.substring("TAB".length());
					if (vToken.endsWith("::TAB.END")) {
						vToken = StringUtility.replaceOnce(vToken, "::TAB.END", "::PAR.END");
					}
				}
				vElement = decodePAR(vToken, vClosePar, "");
				// Tables are added directly to the section or document and cleared, so the generic
				// add below skips them.
				if (vElement instanceof PdfPTable) {
					if (aParentSection != null) {
						aParentSection.add((PdfPTable) vElement);
					} else {
						try {
							iDocument.add((PdfPTable) vElement);
						} catch (DocumentException ex) {
							LogManager.error(ex);
						}
					}
					vElement = null;
				} else if (vElement instanceof Table) {
					if (aParentSection != null) {
						aParentSection.add((Table) vElement);
					} else {
						try {
							iDocument.add((Table) vElement);
						} catch (DocumentException ex) {
							LogManager.error(ex);
						}
					}
					vElement = null;
				}
				vPointer = vPointer + vDoubleColonIndex + "::".length() + vTokenLength;
			}
			
			if (vElement != null) {
				if (aParentSection != null) {
					aParentSection.add(vElement);
				} else {
					try {
						iDocument.add((com.lowagie.text.Element) vElement);
					} catch (DocumentException ex) {
						LogManager.error(ex);
					}
				}
			}
			
			// vPointer is never negative, so this always looks for the next tag; substring past
			// the end throws and ends the loop.
			if (vPointer > -1) {
				try {
					vDoubleColonIndex = vWorkingText.substring(vPointer).indexOf("::");
				} catch (StringIndexOutOfBoundsException e) {
					vDoubleColonIndex = -1;
				}
				// testo libero fra un tag e il successivo
				if (vDoubleColonIndex > 0) {
					String vRest = vWorkingText.substring(vPointer, vPointer + vDoubleColonIndex);
					if (aParentSection != null) {
						aParentSection.add(new UIStyledParagraph(vRest, DEFAULT_FONT));
					} else {
						try {
							iDocument.add(new UIStyledParagraph(vRest, DEFAULT_FONT));
						} catch (DocumentException ex) {
							LogManager.error(ex);
						}
					}
					vPointer += vDoubleColonIndex;
					vDoubleColonIndex = vWorkingText.substring(vPointer).indexOf("::");
				}
				continue;
			}
			vDoubleColonIndex = -1;
		}
		
		// Text after the last tag is added as a default-font paragraph; a pointer beyond the end
		// is caught and only logged in debug builds.
		try {
			String vTextToAdd = vWorkingText.substring(vPointer);
			if (!"".equalsIgnoreCase(vTextToAdd)) {
				if (aParentSection != null) {
					UIStyledParagraph vPhrase = new UIStyledParagraph(vTextToAdd, DEFAULT_FONT);
					aParentSection.add(vPhrase);
				} else {
					try {
						UIStyledParagraph vPhrase = new UIStyledParagraph(vTextToAdd, DEFAULT_FONT);
						iDocument.add(vPhrase);
					} catch (DocumentException ex) {
						LogManager.error(ex);
					}
				}
			}
		} catch (StringIndexOutOfBoundsException e) {
			if (MainApplication.DEBUG) {
				LogManager.logSYSOUT("vPointer= " + vPointer);
				LogManager.logSYSOUT("vWorkingText= " + vWorkingText);
			}
		}
		// Elements are added to the section or document as a side effect; the method returns null.
		return null;
	}


	public boolean isDebugging() {
		return MainApplication.DEBUG;
	}

	@Override
	protected com.lowagie.text.Element decodeHEA(String aToDecode, String aCodeToClose, String aStartingBlanks) {
		// Returns null, so HEA tags produce no output in this generator.
		return null;
	}
	
	/**
	 * A new, empty table on each call; this generator has no popup texts.
	 */
	public Hashtable getPopupTextHash() {
		return new Hashtable();
	}
	
	
	/**
	 * Rewrites the generator's own XML document in place: the first Contenuto element gets the
	 * generated HTML as its only content, in CDATA. The returned document is that same object, and
	 * a second call replaces the content again.
	 */
	public Document getXmlCompleteOutput() {
		
		long vStart = System.currentTimeMillis();

		String vText = getTextInHTMLComplete();
		Document vRetDoc = null;		 

		vRetDoc = iXmlDoc;

		Element vContentEl = (Element)vRetDoc.selectSingleNode("//Contenuto");
		if(vContentEl != null) {
		  vContentEl.clearContent();
		  vContentEl.addCDATA(vText);
		}
	 	long vFinal = System.currentTimeMillis();
	 	
	 	if(MainApplication.DEBUG) LogManager.logSYSOUT("UIHtmlDocGenerator getXmlCompleteOutput "+(vFinal-vStart)+" ms.");

		return vRetDoc;
	}
	
	
	/**
	 * Re-parses the completed XML with the requested encoding; if parsing fails the result is an
	 * empty string.
	 */
	public String getXmlCompleteOutputAsString(String aEncoding) {
		String vRet = "";
	 	long vStart = System.currentTimeMillis();
		Document vXmlDocument = getXmlCompleteOutput();
		Document vReEncodedDoc = UIXmlUtilities.buildDocumentFromXmlString(vXmlDocument.asXML(), aEncoding); 
		if(vReEncodedDoc!=null) vRet = vReEncodedDoc.asXML();
	 	long vFinal = System.currentTimeMillis();
	 	if(MainApplication.DEBUG) LogManager.logSYSOUT("UIDocViewerEngine getXmlCompleteOutputAsString "+(vFinal-vStart)+" ms.");
		return vRet;
	}
	
	/**
	 * Bytes are read as ISO-8859-1, which maps every byte to one character. Before
	 * generateDocument has run the buffer is null and the text is empty.
	 */
	public String getTextInHTMLComplete() {	   
		String vTot = "";
		
		try {
			if(iOutStream!=null) {
				vTot = new String(iOutStream.toByteArray(), "ISO-8859-1");
			}
		} catch (Exception ex) {
            LogManager.error(ex);
		}
		return vTot;
	}
	
	
	/**
	 * Completa la stringa html con intestazione e stili, se mancanti, e se richiesto
	 * sostituisce i link interni alla form nel seguente modo uilink://param1|param2|param3
	 *
	 * @param aFileContent
	 * @param aForExternalUse
	 * @param aSearchForLink
	 * @return String 
	 *
	 */
	public static String processLoocupLinkAdvanced (String aFileContent, boolean aForExternalUse, boolean aSearchForLink) {
		
	 	// Content not starting with "<html>" gets a head with a style sheet for the title
	 	// (T01-T06), row (R01-R07) and underline classes plus an opening body; content not ending
	 	// with "</html>" gets closing body and html tags.
	 	long vStart = System.currentTimeMillis();
		
		if(!aFileContent.startsWith("<html>")) aFileContent = "<html><head><title></title><style type=\"text/css\">/* definizione stile titoli */\n" +
		".T01 {font-family:Arial, Helvetica, sans-serif; font-size:20px; color:#FF0000; font-weight:bold;text-decoration:none}\n" +
		".T02 {font-family:Arial, sans-serif; font-size:18px; color:#0000FF; font-weight:bold; text-decoration:none}\n" +
		".T03 {font-family:Arial, sans-serif; font-size:16px; color:#000000; font-weight:bold; text-decoration:none}\n" +
		".T04 {font-family:\"Courier New\", Courier, mono; font-size:20px; color:#FF0000; font-weight:bold;text-decoration:none}\n" +
		".T05 {font-family:\"Courier New\", Courier, mono; font-size:18px; color:#0000FF; font-weight:bold; text-decoration:none}\n" +
		".T06 {font-family:\"Courier New\", Courier, mono; font-size:16px; color:#000000; font-weight:bold; text-decoration:none}\n" +
		"/* definizione stile paragrafi */\n" +
		".R01 {font-family:Arial, sans-serif; font-size:12px; color:#000000; font-weight:bold; text-decoration:none}\n" +
		".R02 {font-family:\"Courier New\", Courier, mono; font-size:12px; color:#0000ff; font-weight:normal;text-decoration:none}\n" +
		".R03 {font-family:Arial, sans-serif; font-size:8px; color:#000000; font-weight:normal; text-decoration:none; font-style: italic}\n" +
		"/* definizione listati */\n" +
		".R04 {font-family:Arial, sans-serif; font-size:12px; color:#000000; font-weight:bold; text-decoration:none}\n" +
		".R05 {font-family:\"Courier New\", Courier, mono; font-size:12px; color:#0000ff; font-weight:normal;text-decoration:none}\n" +
		".R06 {font-family:Arial, sans-serif; font-size:8px; color:#000000; font-weight:normal; text-decoration:none; font-style: italic}\n" +
		".R07 {font-family:\"Courier New\", Courier, mono; font-size:12px; color:#000000; font-weight:normal;text-decoration:none}\n" +
		".U {font-family:Arial, sans-serif; font-size:12px; color:#000000; font-weight:normal; text-decoration:underline}\n" +
		"body {font-family:Arial, sans-serif; font-size:12px; color:#000000; font-weight:normal; text-decoration:none}\n" +
		"</style></head><body>"+aFileContent;
		
		if(!aFileContent.endsWith("</html>")) aFileContent+="</body></html>";
				
		String vCharArray = aFileContent;
		
		String vReturnValue = "";
		boolean vTrovataFunzione = false;
		String vResFunzione = null;
		// Each "<%...%>" token becomes the output of traduciLinkFunzione, and the text between
		// tokens is kept. For "a<%X%>b" the result is "a", then the translation of "X", then "b".
		// vStartTag is relative to vPointer while vCloseTag is absolute.
		if(aSearchForLink) {
			int vPointer = 0;
			
			// ricerco la presenza del token '<%'
			int vStartTag = aFileContent.indexOf("<%");
			if(vStartTag>-1) {
				vReturnValue = new String(aFileContent.substring(vPointer, vPointer+vStartTag));
				vPointer += vStartTag;
				vStartTag = 0;
			}
			
			int vCloseTag = aFileContent.indexOf("%>");
			
			while (vStartTag>-1&&vCloseTag>vStartTag) {
				String vClearText = aFileContent.substring(vPointer, vPointer+vStartTag);
				String vToken = aFileContent.substring(vPointer+vStartTag+"<%".length(), vCloseTag);
							
				String vElaboratedToken = traduciLinkFunzione(vToken, aForExternalUse);
				vReturnValue = vReturnValue+vClearText+vElaboratedToken;
				vPointer = vCloseTag+"%>".length();
				vStartTag = aFileContent.substring(vPointer).indexOf("<%");
				vCloseTag = vPointer+aFileContent.substring(vPointer).indexOf("%>");
			}
			
			// The text after the last token is appended; with no "<%" at all vReturnValue starts
			// empty and the whole content is appended here.
			vReturnValue = vReturnValue + aFileContent.substring(vCloseTag+1);
		}else
			vReturnValue = aFileContent;
		
						
	 	long vFinal = System.currentTimeMillis();
	 	
	 	if(MainApplication.DEBUG) LogManager.logSYSOUT("UIDocViewerEngine processLoocupLinkAdvanced "+(vFinal-vStart)+" ms.");
		return vReturnValue;
	}
	
	
	/** 
	 * Tutte le funzioni vengono gestite da questo punto.
	 * 
	 * @param aFun tag Oggetto da tradurre.
	 * @param aForExternalUse se true non viene generato il riferimento del link
	 * @return
	 */
	protected static String traduciLinkFunzione(String aFun, boolean aForExternalUse) {
				String vRetLink = "";
		
				// Attributes are read by name from the Oggetto pseudo-tag; Codice is read twice,
				// as the code and as the popup key.
				String vAzione =UIDocViewerEngine.getAttributeValueFromXmlString(aFun, "Azione");
				String vTipo =UIDocViewerEngine.getAttributeValueFromXmlString(aFun, "Tipo");
		        String vParametro =UIDocViewerEngine.getAttributeValueFromXmlString(aFun, "Parametro");
		        String vCodice =UIDocViewerEngine.getAttributeValueFromXmlString(aFun, "Codice");
		        String vIntestazione =UIDocViewerEngine.getAttributeValueFromXmlString(aFun, "Intestazione");
		        String vDescrizione =UIDocViewerEngine.getAttributeValueFromXmlString(aFun, "Descrizione");
		        String vFunzione =UIDocViewerEngine.getAttributeValueFromXmlString(aFun, "Exec");
		        String vFunIsOvverrideFormXValue=UIDocViewerEngine.getAttributeValueFromXmlString(aFun, "OverrideF");
		        String vLayout=UIDocViewerEngine.getAttributeValueFromXmlString(aFun, "Layout");
		        String vKey =UIDocViewerEngine.getAttributeValueFromXmlString(aFun, "Codice");
		        
		        
		        if("Link".equalsIgnoreCase(vAzione)) {
					// Spaces in the description become &#160; and angle brackets are escaped
					// before it goes into the reference, so "My Desc" becomes "My&#160;Desc".
					vDescrizione = StringUtility.replacePattern(StringUtility.replacePattern(StringUtility.replacePattern(vDescrizione, " ", "&#160;"), ">", "&gt;"), "<", "&lt;");
					
	
					boolean vFunIsOvverrideFormX = vFunIsOvverrideFormXValue.equalsIgnoreCase("true");				
				
					// An empty layout shows the heading only.
					if ("".equalsIgnoreCase(vLayout)) vLayout="I";
					
					String vImg = "";
					if(("".equalsIgnoreCase(vTipo)&&"".equalsIgnoreCase(vParametro)&&"".equalsIgnoreCase(vCodice))
					|| (vLayout.indexOf("G")<=-1)){
					    if (
					       (("".equalsIgnoreCase(vTipo)&&"".equalsIgnoreCase(vParametro)&&"".equalsIgnoreCase(vCodice))==false)
					    && (vLayout.indexOf("J")>-1)
					    ) {
					        TelbetixImageUtility.initImagePath();
					        URL vImgPath = null;
					        
	                        try {
	                        	vImgPath = FileUtility.getFile(TelbetixImageUtility.getImageUrl(vTipo, vParametro, vCodice, "")).toURL();
	                        } catch (Exception ex) {
	                            LogManager.error(ex);
	                        }
					        
							String vUrlToExternalForm = vImgPath!=null?vImgPath.toExternalForm():"";
							vImg = "<img src=\""+vUrlToExternalForm+"\" border=\"0\">";
					    }
					}
					else {
						URL vIconPath = new Oggetto(vTipo,
						                                vParametro,
						                                vCodice,
						                                vDescrizione).getImmagine();
						String vUrlToExternalForm = vIconPath!=null?vIconPath.toExternalForm():"";						
						vImg = "<img src=\""+vUrlToExternalForm+"\" border=\"0\">";
					}
	
					String vLinkText = "";
					if (vLayout.indexOf("T")>-1) vLinkText = vLinkText + vTipo;
					if (vLayout.indexOf("P")>-1) vLinkText = vLinkText + (("".equalsIgnoreCase(vLinkText))?"":" - ") +vParametro;
					if (vLayout.indexOf("K")>-1) vLinkText = vLinkText + (("".equalsIgnoreCase(vLinkText))?"":" - ") +vCodice+ " ";
					if (vLayout.indexOf("I")>-1) vLinkText = vLinkText + (("".equalsIgnoreCase(vLinkText))?"":" - ") + vIntestazione;
					if (vLayout.indexOf("D")>-1) vLinkText = vLinkText + (("".equalsIgnoreCase(vLinkText))?"":" - ") + vDescrizione;
					
					String vLinkImg = null;
	
					try {
						File vImgFile = FileUtility.getFile("LOOCUP_ICO/linkappl.gif");
						
						if(FileUtility.fileExists(vImgFile)&&vFunIsOvverrideFormX) {
							vLinkImg = "<img src=\""+vImgFile.toURL()+"\" border=\"0\">";
						}else {
							vLinkImg = "";
						}
					} catch (Exception ex) {
						LogManager.error(ex);
						vLinkImg = "";
					} 
					
					boolean vIsOpenFileLink = vFunzione.indexOf("F(OPN")>-1;
					
										
					vLinkText = "".equalsIgnoreCase(vLinkText)?" ":vLinkText;
					if(vIsOpenFileLink)
						vLinkText = "<i>"+vLinkText+"</i>";
					
					String vHRef = aForExternalUse?"":"uilink://"+vTipo+"|"+vParametro+"|"+vCodice+"|"+vIntestazione+"|"+vDescrizione+"|"+vFunzione+"";
					
					vRetLink = vHRef;
						
		        } else if("Popup".equalsIgnoreCase(vAzione)) {
	                // Popup: the CDATA is the link text, the code is the popup key, and the result
	                // is a complete font and anchor element rather than a bare reference.
	                String vLinkText = UIXmlUtilities.getCDataFromElementAsString(aFun);
	                
	                String vHRef = aForExternalUse?"":"href=\"uipopup://"+vKey+"\"";
	                
	                vRetLink = "<font color=\"#ff0000\" style=\"italic\" face=\"Courier New, Courier, mono\";><a "+vHRef+" >"+vLinkText+"</a>" +
	                            "</font> ";
		        }else {
		        	// Actions other than Link and Popup produce an empty string.
		        	vRetLink = "";
		        }

		        // sostituisco &amp; con &
		        if(vRetLink.indexOf("&amp;")>-1)
		        	vRetLink = vRetLink.replaceAll("&amp;", "&");
				return vRetLink;
	}

    /**
     * This variant returns null; the constructor uses the overload that takes title and object.
     */
    @Override
    public String askForReportSetupElement(MainGuiFrame aMainGuiFrame, Document aSuggDoc, boolean aIsEditable, boolean aAskForReportType) {
        return null;
    }
    
    @Override
    public boolean isNewSetup() {
    	return true;
    }

	/**
	 * Also names the FRM subfolder for every temporary file: FRM/Html.
	 */
	@Override
	protected String getGenCod() {
		return "Html";
	}
	
	@Override
	public File getImage() {
		File vRet = null;
		if(getOutputFile()!=null) {
			String vHtml = getXmlCompleteOutputAsString(MainApplication.ENCODING);
			File vOutFile = new File(getOutputFile().getParentFile(), getOutputFile().getName().concat(".png"));
			Html2ImageConverter.html2Img(this.getOutputFile(), vOutFile, 1);
			vRet = vOutFile;
		}
		return vRet;
	}
	
	
	@Override
	public File getImage(String aRequiredImagePath) {
		File vDefaultFile = getImage();
		File vRet = new File(aRequiredImagePath);
		
		try {
			if(!FileUtility.copy(vDefaultFile, vRet))
				vRet = null;
		} catch (IOException ex) {
			vRet = null;
			LogManager.error(LogManager.LOGGER.DOC, "UIHtmlDocGenerator getImage", ex);
		}
		
		return vRet;
	}

}
