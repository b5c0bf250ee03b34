package Telbetix.smeui.uiform.page;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;

import org.dom4j.Document;
import org.dom4j.Element;

import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.TelbetixFormatUtility;
import Telbetix.smeui.uiform.UIGeneratorInterface;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;

import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

/**
 * Copertina di un documento: una pagina PDF con il colore di sfondo (ColoreSfondoCop o BgColor),
 * l'immagine di copertina (CoverWatermark, centrata o a tutta pagina secondo CovImgMode) e il
 * titolo (TestoCov o Testo, colore ColoreTestoCop o FgColor) all'altezza pagina/PosTxtCov (1 in
 * alto, 3 di default) e, in basso a sinistra, il testo DocData, come nella copertina di UIDocGenerator.
 */
public class UIDocCover implements UIGeneratorInterface {

	protected Element iCoverEl = null;
	protected Rectangle iPageSize = null;
	protected File iOutputFile = null;
	protected boolean iOpenProduced = false;
	protected GenericGuiEvent iGuiEvent = null;

	public UIDocCover(Element aCoverEl, Rectangle aPageSize) {
		iCoverEl = aCoverEl;
		iPageSize = aPageSize;
	}

	/**
	 * The old name is read only when the new one is empty. An empty result gives aDefault, and
	 * with no element every attribute is aDefault.
	 */
	protected String getAttribute(String aNewName, String aOldName, String aDefault) {
		if (iCoverEl == null) {
			return aDefault;
		}
		String vValue = iCoverEl.attributeValue(aNewName);
		if (StringUtility.isEmpty(vValue) && aOldName != null) {
			vValue = iCoverEl.attributeValue(aOldName);
		}
		return StringUtility.isEmpty(vValue) ? aDefault : vValue;
	}

	/** Percorso dell'immagine della pagina (per la copertina: CoverWatermark). */
	protected String getImagePath() {
		return getAttribute("CoverWatermark", null, null);
	}

	/** Titolo della pagina (per la copertina: TestoCov o Testo). */
	protected String getTitle() {
		return getAttribute("TestoCov", "Testo", "");
	}

	protected String getFilePrefix() {
		return "cover_";
	}

	/** Costruisce il file PDF della pagina. */
	public void buildFile() {
		// This is reset first, so a failed build leaves getOutputFile() null rather than the
		// previous file.
		iOutputFile = null;
		com.lowagie.text.Document vDoc = null;
		try {
			File vFile = FileUtility.createTempFile(MainGuiFrame.getServerSessionID(), "FRM" + File.separator + "Cov", getFilePrefix() + System.currentTimeMillis(), ".pdf");
			Rectangle vSize = iPageSize != null ? iPageSize : com.lowagie.text.PageSize.A4;
			// Zero margins make the coordinates below page coordinates from the bottom-left
			// corner. Only width and height are taken from the page size.
			vDoc = new com.lowagie.text.Document(new Rectangle(vSize.getWidth(), vSize.getHeight()), 0, 0, 0, 0);
			PdfWriter vWriter = PdfWriter.getInstance(vDoc, new FileOutputStream(vFile));
			vDoc.open();
			// The background goes on the under layer, so the image and text on the direct content
			// paint over it. The default colour is white.
			PdfContentByte vCb = vWriter.getDirectContentUnder();
			// sfondo
			Color vBgColor = TelbetixFormatUtility.colorCodeToColorObj(getAttribute("ColoreSfondoCop", "BgColor", "R255G255B255"));
			if (vBgColor != null) {
				vCb.setColorFill(vBgColor);
				vCb.rectangle(0, 0, vSize.getWidth(), vSize.getHeight());
				vCb.fill();
			}
			// immagine
			String vImgPath = getImagePath();
			if (!StringUtility.isEmpty(vImgPath)) {
				// Variables are resolved before the existence check. A missing file simply leaves
				// the page without an image.
				vImgPath = UIVariableManager.resolveVariables(vImgPath);
			}
			if (!StringUtility.isEmpty(vImgPath) && new File(vImgPath).exists()) {
				Image vImg = Image.getInstance(vImgPath);
				String vMode = getAttribute("CovImgMode", null, "CENTER");
				// CENTER only shrinks images larger than the page, keeping proportions. Any other
				// mode stretches the image to the page. A 300x200 image on A4 (595x842) is placed
				// at (147.5, 321).
				if ("CENTER".equalsIgnoreCase(vMode)) {
					if (vImg.getWidth() > vSize.getWidth() || vImg.getHeight() > vSize.getHeight()) {
						vImg.scaleToFit(vSize.getWidth(), vSize.getHeight());
					}
				} else {
					vImg.scaleAbsolute(vSize.getWidth(), vSize.getHeight());
				}
				vImg.setAbsolutePosition((vSize.getWidth() - vImg.getScaledWidth()) / 2, (vSize.getHeight() - vImg.getScaledHeight()) / 2);
				vWriter.getDirectContent().addImage(vImg);
			}
			// testo
			String vTitle = getTitle();
			if (!StringUtility.isEmpty(vTitle)) {
				Color vFgColor = TelbetixFormatUtility.colorCodeToColorObj(getAttribute("ColoreTestoCop", "FgColor", "R000G000B000"));
				Font vFont = FontFactory.getFont(FontFactory.HELVETICA, 28, Font.BOLD, vFgColor != null ? vFgColor : Color.black);
				// The attribute defaults to 3, but an unparseable value gives 2. On A4, PosTxtCov
				// 3 puts the title at y 280.7, 1 puts it at 802 (40 points below the top), and "0"
				// also gives 802.
				float vDivisoreY = 2f;
				try {
					vDivisoreY = Float.parseFloat(getAttribute("PosTxtCov", null, "3"));
				} catch (NumberFormatException e) {
					vDivisoreY = 2f;
				}
				float vY = Math.min(vSize.getHeight() / vDivisoreY, vSize.getHeight() - 40);
				PdfContentByte vText = vWriter.getDirectContent();
				ColumnText.showTextAligned(vText, com.lowagie.text.Element.ALIGN_CENTER, new Phrase(vTitle, vFont), vSize.getWidth() / 2, vY, 0);
			}
			// testo in basso a sinistra (DocData)
			String vDocText = getAttribute("DocData", null, "");
			// DocData is drawn only when there is a title, inside a 200x100 point box at the
			// bottom left. Text that does not fit is not drawn.
			if (!StringUtility.isEmpty(vDocText) && getTitle().length() > 0) {
				ColumnText vColumn = new ColumnText(vWriter.getDirectContent());
				vColumn.setSimpleColumn(new Phrase(12, StringUtility.replace(vDocText, "nbsp;", " "), FontFactory.getFont(FontFactory.HELVETICA, 10)), 36, 36, 236, 136, 12,
						com.lowagie.text.Element.ALIGN_LEFT);
				vColumn.go();
			}
			vDoc.close();
			// The file is published only after close, so a returned file is complete.
			iOutputFile = vFile;
		} catch (Exception e) {
			LogManager.error(e);
			if (vDoc != null && vDoc.isOpen()) {
				vDoc.close();
			}
		}
	}

	public void run() {
		buildFile();
	}

	public File getOutputFile() {
		return iOutputFile;
	}

	public void setGuiEvent(GenericGuiEvent aEvent) {
		iGuiEvent = aEvent;
	}

	public boolean isOpenProduced() {
		return iOpenProduced;
	}

	public void setOpenProduced(boolean aFlag) {
		iOpenProduced = aFlag;
	}

	public boolean isNewSetup() {
		return false;
	}

	/** La copertina non ha un setup proprio. */
	public Element manageSetup(MainGuiFrame aMainGuiFrame, Document aDocument) {
		return null;
	}
}
