package Telbetix.smeui.uiform.sch;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smedg.utility.TableFromFunctionResponse;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uiform.UIDocGenerator;
import Telbetix.smeui.uiform.UIStyledParagraph;
import Telbetix.smeui.uiform.UIStyledPhrase;
import Telbetix.smeui.uiform.doc.UIPdfDocGenerator;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import com.lowagie.text.Cell;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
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

/**
 * Generatore di schede: impagina le sezioni (Sez) del Layout del documento Loocup, ognuna con
 * le sue celle (UIPdfSchPCell per il PDF, UIPdfSchCell per RTF e HTML), una tabella per sezione.
 * I tag di testo (PAR, TAB, DEC, ...) sono decodificati con le regole del generatore di documenti
 * PDF.
 */
public class UIPdfSchGenerator extends UIDocGenerator {

	/** Sfondo delle celle che mostrano un oggetto. */
	public static Color BG_TELBETIX_OGG_COLOR = new Color(255, 255, 204);

	private UIPdfDocGenerator iDecoder = null;
	private boolean iSplittedTable = false;

	/**
	 * The superclass is built without the setup flow, and the fields are then set directly.
	 * SplitTab defaults to "No".
	 */
	public UIPdfSchGenerator(MainGuiFrame aMainFrame, org.dom4j.Document aXmlDocument, boolean aFlatDoc, int aMaxDepth, int aDocumentType) {
		super(aXmlDocument, false);
		iMainFrame = aMainFrame;
		FLAT_DOC = aFlatDoc;
		iMaxLevel = aMaxDepth;
		iDocumentType = aDocumentType;
		iRootEl = aXmlDocument != null ? aXmlDocument.getRootElement() : null;
		Element vLayoutEl = iRootEl != null ? iRootEl.element("Layout") : null;
		iSplittedTable = vLayoutEl != null && UIXmlUtilities.isPositiveAttribute(vLayoutEl.attributeValue("SplitTab", "No"));
		if (iSetupElement == null) {
			iSetupElement = UIXmlUtilities.getSetupElementFromLoocupXml(aXmlDocument);
		}
		// il decodificatore serve solo per i tag di testo: nessun setup, cosi' non chiede nulla
		iDecoder = new UIPdfDocGenerator(aMainFrame, "V", aXmlDocument, aFlatDoc, aMaxDepth, aDocumentType, null, null, false, null);
	}

	protected String getGenCod() {
		return "Sch";
	}

	public boolean isNewSetup() {
		return true;
	}

	/** Le tabelle lunghe vanno spezzate sulle pagine (attributo SplitTab del Layout). */
	public boolean isSplittedTable() {
		return iSplittedTable;
	}

	public Document generateDocument(Element aSetupElement) {
		// A null setup, or a setup that yields no document, falls back to A4 with margins 20 left,
		// 20 right, 30 top and 30 bottom.
		Document vDocument = aSetupElement != null ? applyDocumentSetup(aSetupElement) : null;
		try {
			if (vDocument == null) {
				vDocument = new Document(PageSize.A4, 20, 20, 30, 30);
			}
			// A temp file is created only if no output file was set. Its extension follows the
			// output type.
			if (getOutputFile() == null) {
				String vExt = iDocumentType == RTF ? ".rtf" : (iDocumentType == HTM ? ".html" : ".pdf");
				setOutputFile(FileUtility.createTempFile(MainGuiFrame.getServerSessionID(), "FRM" + File.separator + getGenCod(), "sch_" + System.currentTimeMillis(), vExt));
			}
			FileOutputStream vOut = new FileOutputStream(getOutputFile());
			// The writer must be attached before open(), or iText sends it nothing.
			if (iDocumentType == RTF) {
				iDocWriter = RtfWriter.getInstance(vDocument, vOut);
			} else if (iDocumentType == HTM) {
				iDocWriter = HtmlWriter.getInstance(vDocument, vOut);
			} else {
				iDocWriter = PdfWriter.getInstance(vDocument, vOut);
			}
			// This is assigned before parsing because recursiveLayoutParsing does nothing while
			// iDocument is null.
			iDocument = vDocument;
			vDocument.open();
			Element vLayoutEl = iRootEl != null ? iRootEl.element("Layout") : null;
			if (vLayoutEl != null) {
				for (Iterator i = vLayoutEl.elementIterator("Sez"); i.hasNext();) {
					Element vSez = (Element) i.next();
					// The cover section is skipped here.
					if (vSez != iCoverSez) {
						recursiveLayoutParsing(vSez, false, null, iRootEl);
					}
				}
			} else {
				vDocument.add(new Paragraph("Documento senza Layout", DEFAULT_FONT));
			}
			vDocument.close();
		} catch (Exception e) {
			// The document is returned even after a failure, closed if it had been opened.
			LogManager.error(e);
			if (vDocument != null && vDocument.isOpen()) {
				vDocument.close();
			}
		}
		return vDocument;
	}

	/**
	 * Aggiunge al documento la sezione aSez con le sue celle (le sezioni annidate sono impaginate
	 * dalle celle stesse); una sezione di copertina chiude la pagina.
	 */
	public void recursiveLayoutParsing(Element aSez, boolean aIsCover, Section aParentSection, Element aRootEl) {
		// Without a section or an open document there is nothing to do.
		if (aSez == null || iDocument == null) {
			return;
		}
		try {
			// Each section is one table row with one column per cell. RTF and HTML use Table, PDF
			// uses PdfPTable.
			if (iDocumentType == RTF || iDocumentType == HTM) {
				Cell[] vCells = new UIPdfSchCell(aSez, aRootEl, this).getCells();
				if (vCells != null && vCells.length > 0) {
					Table vTable = new Table(vCells.length);
					vTable.setWidth(100f);
					vTable.setBorder(0);
					for (int i = 0; i < vCells.length; i++) {
						vTable.addCell(vCells[i]);
					}
					addToDocument(vTable, aParentSection);
				}
			} else {
				PdfPCell[] vCells = new UIPdfSchPCell(aSez, aRootEl, this).getCells();
				if (vCells != null && vCells.length > 0) {
					PdfPTable vTable = new PdfPTable(vCells.length);
					vTable.setWidthPercentage(100f);
					// With SplitTab a row that does not fit is split at the page end. Otherwise it
					// moves to the next page when possible.
					vTable.setSplitLate(!iSplittedTable);
					for (int i = 0; i < vCells.length; i++) {
						vTable.addCell(vCells[i]);
					}
					addToDocument(vTable, aParentSection);
				}
			}
			// A cover section always ends its page.
			if (aIsCover) {
				iDocument.newPage();
			}
		} catch (Exception e) {
			// Errors are logged per section, so the following sections are still laid out.
			LogManager.error(e);
		}
	}

	private void addToDocument(com.lowagie.text.Element aElement, Section aParentSection) throws Exception {
		// With a parent section the element reaches the document only when that section is added.
		if (aParentSection != null) {
			aParentSection.add(aElement);
		} else {
			iDocument.add(aElement);
		}
	}

	/** Il maggiore dei due valori (larghezze delle colonne). */
	public static float evaluateMax(float aFirst, float aSecond) {
		return Math.max(aFirst, aSecond);
	}

	/** Elemento radice dell'XML restituito dalla funzione aFunction, null se non c'e'. */
	public static Element retrieveXml(String aFunction) {
		// The function's XML is read through UIXmlProvider. XML that cannot be parsed gives null.
		if (aFunction == null) {
			return null;
		}
		String vXml = UIXmlProvider.readXml(UIFunctionDecoder.getFunInputStructure(aFunction));
		org.dom4j.Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(vXml);
		return vDoc != null ? vDoc.getRootElement() : null;
	}

	/**
	 * Tabelle PDF della griglia in aElementOrFun (XML o funzione che lo fornisce), costruite come le
	 * tabelle di testo e larghe aPrefWdth per cento (al massimo 100) se aPrefWdthPerc, altrimenti aPrefWdth
	 * punti; il titolo e' quello della
	 * griglia.
	 */
	public static TableFromFunctionResponse buildPdfPTableFromXmlString(String aElementOrFun, Color aCellBorderDefaultColor, Color aColumnHeaderFg,
			Color aColumnHeaderBg, Color aCellDefaultBg, Color aCellDefaultFg, Color aCellDefaultObjFg, Color aCellDefaultObjNR, Font aHeadFont,
			Font aBodyFont, Boolean aPrefWdthPerc, Float aPrefWdth, String aTitle) {
		// A trimmed argument starting with "<" is XML. Anything else is a function to call, and it
		// must not be null.
		Table[] vTables = buildTableFromXmlString(aElementOrFun, aCellBorderDefaultColor, aColumnHeaderFg, aColumnHeaderBg, aCellDefaultBg, aCellDefaultFg,
				aCellDefaultObjFg, aCellDefaultObjNR, Boolean.valueOf(!aElementOrFun.trim().startsWith("<")));
		if (vTables == null) {
			return null;
		}
		List<PdfPTable> vRet = new ArrayList<PdfPTable>();
		for (int i = 0; i < vTables.length; i++) {
			if (vTables[i] == null) {
				continue;
			}
			// A table that fails conversion is logged and skipped, so the result may hold fewer
			// tables.
			try {
				PdfPTable vTable = vTables[i].createPdfPTable();
				// A percentage is capped at 100. A missing or non-positive width keeps the table's
				// default width.
				if (aPrefWdth != null && aPrefWdth.floatValue() > 0 && Boolean.TRUE.equals(aPrefWdthPerc)) {
					vTable.setWidthPercentage(Math.min(100f, aPrefWdth.floatValue()));
				} else if (aPrefWdth != null && aPrefWdth.floatValue() > 0) {
					vTable.setTotalWidth(aPrefWdth.floatValue());
					vTable.setLockedWidth(true);
				}
				vRet.add(vTable);
			} catch (Exception e) {
				LogManager.error(e);
			}
		}
		String vTitle = aTitle;
		if (vTitle == null || vTitle.length() == 0) {
			// Without aTitle the root's Testo attribute is used. For a function this reads its XML
			// a second time.
			org.dom4j.Document vDoc = aElementOrFun.trim().startsWith("<") ? UIXmlUtilities.buildDocumentFromXmlString(aElementOrFun) : null;
			Element vRoot = vDoc != null ? vDoc.getRootElement() : retrieveXml(aElementOrFun);
			vTitle = vRoot != null ? vRoot.attributeValue("Testo", "") : "";
		}
		return new TableFromFunctionResponse(vTitle, vRet.toArray(new PdfPTable[vRet.size()]));
	}

	/** Paragrafi per un elemento che la scheda non sa impaginare: l'avviso e il suo XML. */
	public UIStyledParagraph[] getUnmanagedParagraph(String aXmlString) {
		return new UIStyledParagraph[] { new UIStyledParagraph(new UIStyledPhrase("Elemento non gestito", FONT_SECTION_TITLE)),
				new UIStyledParagraph(aXmlString != null ? aXmlString : "") };
	}

	/**
	 * Paragrafi del testo di un elemento TXT o HTM (i tag HTML sono tolti): un paragrafo per figlio
	 * (attributo Testo o testo) oppure per riga del testo dell'elemento.
	 */
	public UIStyledParagraph[] buildTextFromXml(Element aElement) {
		List<UIStyledParagraph> vRet = new ArrayList<UIStyledParagraph>();
		if (aElement != null) {
			// The element name is compared case-insensitively. jsoup's wholeText keeps line breaks
			// for the split below, while text() collapses whitespace.
			boolean vHtml = "HTM".equalsIgnoreCase(aElement.getName());
			List vChildren = aElement.elements();
			List<String> vTexts = new ArrayList<String>();
			if (vChildren.isEmpty()) {
				String vText = vHtml ? org.jsoup.Jsoup.parse(aElement.getText()).wholeText() : aElement.getText();
				// Every line, even an empty one, becomes a paragraph.
				for (String vLine : vText.split("\r?\n")) {
					vTexts.add(vLine);
				}
			} else {
				for (Iterator i = vChildren.iterator(); i.hasNext();) {
					Element vChild = (Element) i.next();
					String vText = vChild.attributeValue("Testo", vChild.getText());
					vTexts.add(vHtml ? org.jsoup.Jsoup.parse(vText).text() : vText);
				}
			}
			for (String vText : vTexts) {
				vRet.add(new UIStyledParagraph(vText, DEFAULT_FONT));
			}
		}
		return vRet.toArray(new UIStyledParagraph[vRet.size()]);
	}

	/** Un link (tag DEC) come paragrafi della scheda. */
	public UIStyledParagraph[] decodeDEC(String aToken) {
		// A link that cannot be decoded gives an empty array, not null.
		Paragraph vPar = iDecoder.decodeLinkTag(aToken, false, "", null, iMaxLevel);
		if (vPar == null) {
			return new UIStyledParagraph[0];
		}
		UIStyledParagraph vRet = new UIStyledParagraph();
		vRet.add(vPar);
		return new UIStyledParagraph[] { vRet };
	}

	/**
	 * The walk is depth-first and the root is not itself a row. Each level adds four spaces. The
	 * label is Testo, then Codice, then the element name.
	 */
	private static void treeRows(Element aElement, int aLevel, List<String> aRows) {
		for (Iterator i = aElement.elementIterator(); i.hasNext();) {
			Element vNode = (Element) i.next();
			StringBuilder vIndent = new StringBuilder();
			for (int l = 0; l < aLevel; l++) {
				vIndent.append("    ");
			}
			aRows.add(vIndent + vNode.attributeValue("Testo", vNode.attributeValue("Codice", vNode.getName())));
			treeRows(vNode, aLevel + 1, aRows);
		}
	}

	/** Albero (TRA) come tabella di una colonna, un nodo per riga rientrato secondo il livello. */
	public Table[] buildTreeFromXml(Element aTreeElement) {
		List<String> vRows = new ArrayList<String>();
		if (aTreeElement != null) {
			treeRows(aTreeElement, 0, vRows);
		}
		// A table error gives an empty array.
		try {
			Table vTable = new Table(1);
			vTable.setWidth(100f);
			vTable.setBorder(0);
			for (String vRow : vRows) {
				Cell vCell = new Cell(new Phrase(vRow, DEFAULT_FONT));
				vCell.setBorder(0);
				vTable.addCell(vCell);
			}
			return new Table[] { vTable };
		} catch (Exception e) {
			LogManager.error(e);
			return new Table[0];
		}
	}

	/** Albero (TRA) come tabella PDF di una colonna; aFont null: il font di default. */
	public PdfPTable[] buildPTreeFromXml(Element aTreeElement, Font aFont) {
		List<String> vRows = new ArrayList<String>();
		if (aTreeElement != null) {
			treeRows(aTreeElement, 0, vRows);
		}
		PdfPTable vTable = new PdfPTable(1);
		vTable.setWidthPercentage(100f);
		vTable.getDefaultCell().setBorder(0);
		for (String vRow : vRows) {
			vTable.addCell(new Phrase(vRow, aFont != null ? aFont : DEFAULT_FONT));
		}
		return new PdfPTable[] { vTable };
	}

	/**
	 * All tag decoders delegate to iDecoder, so schede use the PDF document rules.
	 */
	protected com.lowagie.text.Element decodePAR(String aToken, String aClosePar, String aExtra) {
		return iDecoder.decodeParagraphTag(aToken, aClosePar, aExtra);
	}

	protected com.lowagie.text.Element decodeTAB(String aToken, String aClosePar, String aExtra) {
		return iDecoder.decodeTableTag(aToken, aClosePar, aExtra);
	}

	protected com.lowagie.text.Element decodeHEA(String aToken, String aDelimiter, String aExtra) {
		return iDecoder.decodeHeaderTag(aToken, aDelimiter, aExtra);
	}

	protected Paragraph decodeDEC(String aToken, boolean aLastInLine, String aExtra, Section aEventGestor, int aMaxLevel) {
		return iDecoder.decodeLinkTag(aToken, aLastInLine, aExtra, aEventGestor, aMaxLevel);
	}

	protected Paragraph decodeRIG(String aToken, String aDelimiter, String aExtra) {
		return iDecoder.decodeRowTag(aToken, aDelimiter, aExtra);
	}

	protected Phrase decodeTIT(String aToken, String aExtra) {
		return iDecoder.decodeTitleTag(aToken, aExtra);
	}

	public Image decodeIMG(String aToken, String aExtra, String aParagraph) throws NumberFormatException {
		return iDecoder.decodeIMG(aToken, aExtra, aParagraph);
	}

	protected Paragraph decodeINT(String aToken) {
		return iDecoder.decodeIntTag(aToken);
	}

	public String askForReportSetupElement(MainGuiFrame aMainGuiFrame, org.dom4j.Document aSuggDoc, boolean aIsEditable, boolean aAskForReportType) {
		// The setup dialog comes from the decoder, whose own setup element is null.
		return iDecoder.askForReportSetupElement(aMainGuiFrame, aSuggDoc, aIsEditable, aAskForReportType);
	}
}
