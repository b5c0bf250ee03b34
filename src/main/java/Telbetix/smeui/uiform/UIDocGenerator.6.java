package Telbetix.smeui.uiform;
import Telbetix.smec_s.utility.EnhancedStringTokenizer;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uimainmodule.MainApplication;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiutilities.UICommonUtilities;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Chunk;
import com.lowagie.text.DocWriter;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.List;
import com.lowagie.text.ListItem;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Hashtable;
import org.dom4j.Element;

/**
 * Abstract document generator run as a thread. It holds the writer, the overlay reader and the
 * background layer the overlay is drawn on.
 */
public abstract class UIDocGenerator extends Thread implements UIGeneratorInterface {
	protected DocWriter iDocWriter = null;
	protected PdfReader iReader = null;
	protected PdfContentByte iBgLayer = null;

	protected int iDocumentType = 0;
	protected float iActualWriterPosition = 0;

	public static int DEFAULT_ALIGNMENT = com.lowagie.text.Element.ALIGN_LEFT;

	/**
	 * codice di log
	 */
	protected static String iLogCode = "CDOC"; //$NON-NLS-1$


	/**
	 * aggiunge la lista definita 
	 * @param aListContent la forma della tabella
	 * @param aListType il tipo della lista ( vedi UIListAnnotation)
	 * @param aListSeparator il separatore di elementi
	 * @param aFont il font di base da utilizzare
	 * @param aItemIndent rientro dei list item
	 * @param aGenerator il generatore di documenti
	 * @return la lista generata
	 */
	public static com.lowagie.text.List getParList(String aListContent,
			String aListType, String aListSeparator, Font aFont,
			float aItemIndent, UIDocGenerator aGenerator) {
		float vFontSize = aFont.size();
		float vItemIndent = 15.0f;
		// Element 0 is the text before the first separator and is never added as an item. With no
		// separator found, the list gets no items.
		String vSplitted[] = aListContent.split("\n" + aListSeparator + " "); //$NON-NLS-1$ //$NON-NLS-2$

		// PATCH per gestire i casi in cui il separatore non ha uno spazio
		// dopo la lineetta, ma ha una glue
		if (vSplitted.length < 2) {
			// Retry with a non-breaking space after the separator, used only when the normal split
			// yields a single piece.
			vSplitted = aListContent.split("\n" + aListSeparator + "\u00a0"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		int vRows = vSplitted.length;

		// calcolo il giusto item indent
		if (aItemIndent > -1)
			vItemIndent = aItemIndent;
		if (vRows > 1) {
			// The indent must fit the widest number marker: font size times the digits of the row
			// count. For example, 12 rows at size 10 give 20. vRows also counts the leading
			// non-item piece.
			float vNeededItemIndent = vFontSize
					* String.valueOf(vRows).length();
			if (vNeededItemIndent > vItemIndent)
				vItemIndent = vNeededItemIndent;
		}

		// lista vuota
		com.lowagie.text.List vList = null;

		// aListType is read as "type|continuation|last index". Missing parts default to the whole
		// string, "" and "0".
		EnhancedStringTokenizer vTokenizer = new EnhancedStringTokenizer(
				aListType, "|", 2); //$NON-NLS-1$
		String vListType = aListType;
		if (vTokenizer.hasMoreTokens()) {
			vListType = vTokenizer.nextToken();
		}
		String vListCont = ""; //$NON-NLS-1$
		if (vTokenizer.hasMoreTokens()) {
			vListCont = vTokenizer.nextToken();
		}
		String vLastListIndex = "0"; //$NON-NLS-1$
		if (vTokenizer.hasMoreTokens()) {
			vLastListIndex = vTokenizer.nextToken();
		}
		if (vListType.equalsIgnoreCase("NUM")) { //$NON-NLS-1$
			vList = new com.lowagie.text.List(true, false, vItemIndent);
			if ("*CONT".equalsIgnoreCase(vListCont)) { //$NON-NLS-1$
				int vLastListIndexInt = 0;
				try {
					// *CONT continues after the last index. An unparsable index leaves 0, so the
					// list then starts at 0.
					vLastListIndexInt = Integer.parseInt(vLastListIndex) + 1;
				} catch (NumberFormatException e) {
				} // ingoro l'errore
				// Indices of 10000 or more encode letters and are not applied to numeric lists.
				if (vLastListIndexInt < 10000) {
					vList.setFirst(vLastListIndexInt);
					vList.setMarkupAttribute("start", "" + vLastListIndexInt); //$NON-NLS-1$ //$NON-NLS-2$
				}
			} else {
				// non voglio continuare lista
				if (vListCont.length() > 0
						&& Character.isDigit(vListCont.charAt(0))) {
					// An explicit start number is used when the continuation begins with a digit.
					// If the rest is not numeric, the start becomes 0.
					int vLastListIndexInt = 0;
					try {
						vLastListIndexInt = Integer.parseInt(vListCont);
					} catch (NumberFormatException e) {
					} // ingoro l'errore
					vList.setMarkupAttribute("start", "" + vLastListIndexInt); //$NON-NLS-1$ //$NON-NLS-2$
					vList.setFirst(vLastListIndexInt);
				}
			}
		} else if (vListType.equalsIgnoreCase("LET")) { //$NON-NLS-1$
			vList = new com.lowagie.text.List(true, true, vItemIndent);
			vList.setMarkupAttribute("type", "A"); //$NON-NLS-1$ //$NON-NLS-2$
			if ("*CONT".equalsIgnoreCase(vListCont)) { //$NON-NLS-1$
				vList.setMarkupAttribute("type", "A"); //$NON-NLS-1$ //$NON-NLS-2$
				int vLastListIndexInt = 0;
				try {
					vLastListIndexInt = Integer.parseInt(vLastListIndex) + 1;
				} catch (NumberFormatException e) {
				} // ingoro l'errore
				// indici da 20000 in su: lettere minuscole; da 10000 in su: maiuscole
				if (vLastListIndexInt >= 20000) {
					int vIndex = vLastListIndexInt
							- 20000 - 1;
					char vChar = "abcdefghijklmnopqrstuvwxyz".charAt(vIndex); //$NON-NLS-1$
					vList.setMarkupAttribute("type", "a"); //$NON-NLS-1$ //$NON-NLS-2$
					vList.setMarkupAttribute("start", Integer.toString(vIndex + 1)); //$NON-NLS-1$
					vList.setFirst(vChar);
				} else {
					if (vLastListIndexInt >= 10000) {
						int vIndex = vLastListIndexInt
								- 10000 - 1;
						char vChar = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(vIndex); //$NON-NLS-1$
						vList.setMarkupAttribute("type", "A"); //$NON-NLS-1$ //$NON-NLS-2$
						vList.setMarkupAttribute("start", //$NON-NLS-1$
								Integer.toString(vIndex + 1));
						vList.setFirst(vChar);
					}
				}
			} else {
				// salto in una determinata posizione
				if (vListCont.length() > 0) {
					char vLastListIndexChar = vListCont.charAt(0);
					// Jump to a given letter: 'c' gives 3 in lowercase. An uppercase 'C' gives a
					// negative value against 'a', so it is recomputed against 'A', also giving 3.
					int vCharIndex = vLastListIndexChar - 'a' + 1;
					if (vCharIndex < 0) {
						vCharIndex = vLastListIndexChar - 'A' + 1;
						vList.setMarkupAttribute("type", "A"); //$NON-NLS-1$ //$NON-NLS-2$
					} else {
						vList.setMarkupAttribute("type", "a"); //$NON-NLS-1$ //$NON-NLS-2$
					}
					vList.setMarkupAttribute("start", //$NON-NLS-1$
							java.lang.Integer.toString(vCharIndex));
					vList.setFirst(vLastListIndexChar);
				}
			}

		} else if (vListType.equalsIgnoreCase("PUN")) { //$NON-NLS-1$
			vList = new com.lowagie.text.List(false, vItemIndent);
			vList.setListSymbol("\u2022"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		if (vList != null) {
			// Starts at 1 to skip the text before the first separator.
			for (int j = 1; j < vSplitted.length; j++) {
				// sistemo l'item
				// verifico se c'è una lista annidata
				String vItemString = new String(vSplitted[j]);
				com.lowagie.text.Element vListEl = null;
				ListItem item = null;
				// PATCH per inserire un doppio bullet o lista numerica
				if (vItemString.indexOf("\n" + aListSeparator //$NON-NLS-1$
						+ aListSeparator.substring(0, 1) + " ") > -1) { //$NON-NLS-1$
					// ho un caso annidato
					String vPre = vItemString.substring(0,
							vItemString.indexOf("\n" + aListSeparator //$NON-NLS-1$
									+ aListSeparator.substring(0, 1) + " ")); //$NON-NLS-1$
					String vPost = vItemString.substring(vItemString
							.indexOf("\n" + aListSeparator //$NON-NLS-1$
									+ aListSeparator.substring(0, 1) + " ")); //$NON-NLS-1$

					// creo la lista item con il fake
					item = new ListItem(new UIStyledPhrase(vPre, aFont));

					// qui devo fare il calcolo per la parte annidata
					com.lowagie.text.Element vNestedListEl = getParList(
							vPost, vListType, aListSeparator
							+ aListSeparator.substring(0, 1), aFont,
							vItemIndent, aGenerator);
					item.add(vNestedListEl);
				} else {
					// ancora PATCH
					// vedo se c'e la lista con il glue
					if (vItemString
							.indexOf("\n" + aListSeparator //$NON-NLS-1$
							+ aListSeparator.substring(0, 1) + "\u00a0") > -1) { //$NON-NLS-1$
						// ho un caso annidato
						String vPre = vItemString.substring(
								0,
								vItemString
										.indexOf("\n" + aListSeparator //$NON-NLS-1$
												+ aListSeparator.substring(0, 1) + "\u00a0")); //$NON-NLS-1$
						String vPost = vItemString
								.substring(vItemString
										.indexOf("\n" + aListSeparator //$NON-NLS-1$
												+ aListSeparator.substring(0, 1) + "\u00a0")); //$NON-NLS-1$

						// creo la lista item con il fake
						UIStyledPhrase vListItemPhrase = new UIStyledPhrase(
								vPre, aFont);
						item = new ListItem(vListItemPhrase);
						item.setAlignment(DEFAULT_ALIGNMENT);

						// qui devo fare il calcolo per la parte annidata
						com.lowagie.text.Element vNestedListEl = getParList(
								vPost, vListType, aListSeparator
								+ aListSeparator.substring(0, 1), aFont,
								vItemIndent, aGenerator);
						item.add(vNestedListEl);
					} else {
						// controllo se ho l'immagine
						UIStyledPhrase vListItemPhrase = new UIStyledPhrase(
								vItemString, aFont);
						// The item starts empty so the image branch can append text, image and
						// trailing text in order.
						item = new ListItem("", aFont); //$NON-NLS-1$
						// An image item holds "::IMG" followed by P(path), H(height), W(width),
						// R(ratio) and A(alignment), each closed by ")".
						if (vItemString.indexOf("::IMG") > -1) { //$NON-NLS-1$
							// getto le istruzioni
							String[] IMG_KEYS = new String[] {
									"P(", "H(", //$NON-NLS-1$ //$NON-NLS-2$
									"W(", "R(", //$NON-NLS-1$ //$NON-NLS-2$
									"A(" }; //$NON-NLS-1$
							Hashtable vTableValue = UICommonUtilities
							.getTableValueFromSpec(vItemString,
									IMG_KEYS, ")"); //$NON-NLS-1$
							// immagine
							// stringa di percorso
							String vP = null;
							// stringa di altezza
							String vH = null;
							// stringa di larghezza
							String vW = null;
							// stringa di riferimento
							String vR = null;
							// stringa di allineamento
							String vA = null;
							// Loop position i matches IMG_KEYS order: P, H, W, R, A. Variables
							// inside a value are resolved before use.
							for (int i = 0; i < IMG_KEYS.length; i++) {
								String vKeyToSearch = IMG_KEYS[i];
								String vDirtyValue = (String) vTableValue.get(vKeyToSearch);
								String vValue = vDirtyValue;
								if (UIVariableManager.hasVariablesInside(vDirtyValue)) {
									vValue = UIVariableManager.resolveVariables(vDirtyValue);
								}
								if (MainApplication.DEBUG && vValue != null) {
									LogManager.log(iLogCode, "vKey= " + vKeyToSearch + "\t vValue= " + vValue); //$NON-NLS-1$ //$NON-NLS-2$
								}
								switch (i) {
								case 0:
									vP = vValue;
									break;
								case 1:
									vH = vValue;
									break;
								case 2:
									vW = vValue;
									break;
								case 3:
									vR = vValue;
									break;
								case 4:
									vA = vValue;
									break;
								}
							}
							// ora ho tutte le informazioni necessarie
							// divido
							String vPre = vItemString.substring(0, vItemString
									.indexOf("::IMG")); //$NON-NLS-1$
							// Only the first occurrence of each key is found. The key that appears
							// last decides where the text after the image starts. At least one key
							// must follow "::IMG", otherwise vLastIndex stays -1.
							int vPIndex = vItemString.indexOf("P("); //$NON-NLS-1$
							int vHIndex = vItemString.indexOf("H("); //$NON-NLS-1$
							int vWIndex = vItemString.indexOf("W("); //$NON-NLS-1$
							int vRIndex = vItemString.indexOf("R("); //$NON-NLS-1$
							int vAIndex = vItemString.indexOf("A("); //$NON-NLS-1$
							int vLastIndex = -1;
							if (vPIndex > vHIndex && vPIndex > vWIndex
									&& vPIndex > vRIndex && vPIndex > vAIndex) {
								vLastIndex = vPIndex;
							} else if (vWIndex > vPIndex && vWIndex > vHIndex
									&& vWIndex > vRIndex && vWIndex > vAIndex) {
								vLastIndex = vWIndex;
							} else if (vHIndex > vPIndex && vHIndex > vWIndex
									&& vHIndex > vRIndex && vHIndex > vAIndex) {
								vLastIndex = vHIndex;
							} else if (vRIndex > vPIndex && vRIndex > vWIndex
									&& vRIndex > vHIndex && vRIndex > vAIndex) {
								vLastIndex = vRIndex;
							} else if (vAIndex > vPIndex && vAIndex > vWIndex
									&& vAIndex > vHIndex && vAIndex > vRIndex) {
								vLastIndex = vAIndex;
							}
							// Text resumes after the ")" that closes the last key. For example,
							// "see ::IMG P(a.png) W(50) end" leaves " end".
							String vPost = vItemString.substring(vLastIndex
									+ vItemString.substring(vLastIndex).indexOf(")") //$NON-NLS-1$
									+ 1);

							// scrivo la parte precedente, aggiungo
							// l'immagine, ripeto
							vListItemPhrase = new UIStyledPhrase(vPre, aFont);
							item.add(vListItemPhrase);
							item.setAlignment(DEFAULT_ALIGNMENT);
							// cerco l'immagine
							try {
								// aggiungo l'immagine
								com.lowagie.text.Image vImg = com.lowagie.text.Image
								.getInstance(vP);
								// scalatura come su richiesta
								float vWFloat = 0;
								float vHFloat = 0;
								float vRFloat = 0;
								try {
									if (vR != null) {
										vRFloat = new Float(vR).floatValue();
									}
								} catch (NumberFormatException e) {
								}
								// qui faccio il controllo per
								// nessuna scalatura
								try {
									if (vH != null)
										vHFloat = new Float(vH).floatValue();
								} catch (NumberFormatException e) {
								}
								;
								try {
									if (vW != null)
										vWFloat = new Float(vW).floatValue();
								} catch (NumberFormatException e) {
								}
								;

								// Each scaling call passes the printable area: page height minus
								// top and bottom margins, and page width minus left and right
								// margins. A zero H or W falls back to 70 for that side.
								if (vRFloat != 0) {
									// scalo correttamente alla percentuale
									float vActualHeight = vImg
									.scaledHeight();
									float vActualWidth = vImg
									.scaledWidth();
									float vCorrectScale = getScaledImagePercentage(
											vImg,
											vRFloat,
											vRFloat,
											aGenerator
											.getDocument()
											.getPageSize()
											.height()
											- aGenerator
											.getDocument()
											.topMargin()
											- aGenerator
											.getDocument()
											.bottomMargin(),
											aGenerator
											.getDocument()
											.getPageSize()
											.width()
											- aGenerator
											.getDocument()
											.leftMargin()
											- aGenerator
											.getDocument()
											.rightMargin());
									vImg.scalePercent(vCorrectScale);
								} else if (vHFloat != 0 && vWFloat != 0) {
									float vCorrectScale = getScaledImagePercentage(
											vImg,
											vHFloat,
											vWFloat,
											aGenerator
											.getDocument()
											.getPageSize()
											.height()
											- aGenerator
											.getDocument()
											.topMargin()
											- aGenerator
											.getDocument()
											.bottomMargin(),
											aGenerator
											.getDocument()
											.getPageSize()
											.width()
											- aGenerator
											.getDocument()
											.leftMargin()
											- aGenerator
											.getDocument()
											.rightMargin());
									vImg.scalePercent(vCorrectScale);
								} else if (vHFloat != 0) {
									float vCorrectScale = getScaledImagePercentage(
											vImg,
											vHFloat,
											70,
											aGenerator
											.getDocument()
											.getPageSize()
											.height()
											- aGenerator
											.getDocument()
											.topMargin()
											- aGenerator
											.getDocument()
											.bottomMargin(),
											aGenerator
											.getDocument()
											.getPageSize()
											.width()
											- aGenerator
											.getDocument()
											.leftMargin()
											- aGenerator
											.getDocument()
											.rightMargin());
									vImg.scalePercent(vCorrectScale);
								} else if (vWFloat != 0) {
									float vCorrectScale = getScaledImagePercentage(
											vImg,
											70,
											vWFloat,
											aGenerator
											.getDocument()
											.getPageSize()
											.height()
											- aGenerator
											.getDocument()
											.topMargin()
											- aGenerator
											.getDocument()
											.bottomMargin(),
											aGenerator
											.getDocument()
											.getPageSize()
											.width()
											- aGenerator
											.getDocument()
											.leftMargin()
											- aGenerator
											.getDocument()
											.rightMargin());
									vImg.scalePercent(vCorrectScale);
								} else {
									float vCorrectScale = getScaledImagePercentage(
											vImg,
											70,
											70,
											aGenerator
											.getDocument()
											.getPageSize()
											.height()
											- aGenerator
											.getDocument()
											.topMargin()
											- aGenerator
											.getDocument()
											.bottomMargin(),
											aGenerator
											.getDocument()
											.getPageSize()
											.width()
											- aGenerator
											.getDocument()
											.leftMargin()
											- aGenerator
											.getDocument()
											.rightMargin());
									vImg.scalePercent(vCorrectScale);
								}
								// faccio anche il posizionamento:
								// default left
								if ("L".equalsIgnoreCase(vA)) { //$NON-NLS-1$
									vImg.setAlignment(com.lowagie.text.Image.LEFT);
								} else if ("C" //$NON-NLS-1$
										.equalsIgnoreCase(vA)) {
									vImg.setAlignment(com.lowagie.text.Image.MIDDLE);
								} else if ("R" //$NON-NLS-1$
										.equalsIgnoreCase(vA)) {
									vImg.setAlignment(com.lowagie.text.Image.RIGHT);
								}
								// per evitare strani effetti grafici
								// adeguo l'immagine
								float vRateImg = 1.0f;
								float vSHeight = vImg.scaledHeight();
								// The image chunk sits at offset 0,0. The phrase leading equals
								// the scaled image height, so following lines do not overlap it.
								com.lowagie.text.Chunk vImgCk = new Chunk(
										vImg, 0, 0);
								UIStyledPhrase vImgPhrase = new UIStyledPhrase(
										vImgCk);
								// correggo il
								// tutto con il leading
								float vLeading = vSHeight * vRateImg;
								vImgPhrase.setLeading(vLeading);
								item.add(vImgPhrase);

								// essendo una lista ho la necessita'
								// aggiuntiva
								// di impostare
								// l'altezza del LI
								// che sara' pari
								// all'altezza dell'immagine
								item.setLeading(vLeading);

							} catch (BadElementException ex) {
								LogManager
								.error(ex);
							} catch (MalformedURLException ex) {
								LogManager
								.error(ex);
							} catch (IOException ex) {
								LogManager
								.error(ex);
							}
							// aggiungo la parte dopo dell'immagine
							UIStyledPhrase vPostPhrase = new UIStyledPhrase(
									vPost, aFont);
							item.add(vPostPhrase);
						} else {
							// paragrafo singolo
							item.setAlignment(DEFAULT_ALIGNMENT);
							// in quanto ho gia analizzato il caso immagine e' sicuramente quello normale....
							item.add(vListItemPhrase);
						}
					}
				}
				vList.add(item);
			}
		}
		return vList;
	}

	/** la funzione che attiva il documento
	 * @param aOverlayPath il path al file di sfondo
	 */
	public void setOverlay(String aOverlayPath) {
		// Document type 2 never receives an overlay.
		if(iDocumentType == HTM){
			return;
		}
		try {
			byte vByteArr[] = FileUtility.getBytesFromFile(new File(
					aOverlayPath));
			iReader = new PdfReader(vByteArr);
		} catch (Exception ex) {
			return;
		}
		// Only the first page of the overlay file is used as background.
		if (iReader != null && iReader.getNumberOfPages() > 0) {
			int vOrient = iReader.getPageRotation(1);

			// iDocWriter must be a PdfWriter here, or the cast fails.
			PdfImportedPage vPage = ((PdfWriter) iDocWriter)
			.getImportedPage(iReader, 1);
			// The content-under layer draws the template beneath all page content.
			iBgLayer = ((PdfWriter) iDocWriter).getDirectContentUnder();

			// A page rotated 90° is turned back with a fixed vertical offset of height minus 260.
			if (vOrient == 90) {
				float vHeight = iReader.getPageSize(1).height();
				// FIXME e se mi passa un'altra dimensione?
				iBgLayer.addTemplate(vPage, 0, -1f, 1f, 0, 0, vHeight - 260f);
			} else if (vOrient == 270) {
				// For 270° the page is turned the other way and shifted right by its rotated
				// width.
				iBgLayer.addTemplate(vPage, 0, 1f, -1f, 0, iReader
						.getPageSizeWithRotation(1).width(), 0);
			} else {
				// nessuna rotazione
				iBgLayer.addTemplate(vPage, 0, 0);
			}
		} else {
			// non ho l'overlay
			LogManager.log(iLogCode, "Fallito aggancio del file di overlay: "  //$NON-NLS-1$
					+ aOverlayPath);
		}

	}


	/** imposta la posizione effettiva 
	 * @param aPosition la posizione di inserimento
	 */
	public void setActualWriterPosition(float aPosition){
		iActualWriterPosition = aPosition;
	}

	/** fa la conversione del file da finale a uiDoc , aggiungendo il contenuto
	 * @param aDoc il documento in formato xml prefinale
	 * @return il documento in formato xml completo
	 */
	protected static org.dom4j.Document convertXMLForDocToPdfForm(org.dom4j.Document aDoc) {
		// Moves "Contenuto" from the root to Sez/Sub/DOC/Dati/UIDoc. detach removes it from the
		// root first, so it is not present twice. Without "Contenuto" the document is returned
		// unchanged.
		if (aDoc != null
				&& aDoc.getRootElement().element("Contenuto") != null) { //$NON-NLS-1$
			org.dom4j.Element vContentEl = (org.dom4j.Element) aDoc.getRootElement()
			.element("Contenuto").detach(); //$NON-NLS-1$
			aDoc.getRootElement().addElement("Sez") //$NON-NLS-1$
			.addElement("Sub").addElement("DOC") //$NON-NLS-1$ //$NON-NLS-2$
			.addElement("Dati").addElement("UIDoc") //$NON-NLS-1$ //$NON-NLS-2$
			.add(vContentEl);
		}
		return aDoc;
	}

}
