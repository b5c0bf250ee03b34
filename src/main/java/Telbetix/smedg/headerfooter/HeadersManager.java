package Telbetix.smedg.headerfooter;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

import Telbetix.smedg.UIPDFGenerator;

/**
 * Intestazioni dei documenti del generatore: quando scrive un PDF, in fondo a ogni pagina mette
 * il numero di pagina, centrato nel margine inferiore. Si registra da se' sullo scrittore del
 * generatore; per gli altri formati non fa nulla.
 */
public class HeadersManager extends PdfPageEventHelper {

	private static final Font FOOTER_FONT = new Font(Font.HELVETICA, 8, Font.NORMAL);

	public HeadersManager(UIPDFGenerator aGenerator) {
		if (aGenerator != null && aGenerator.getWriter() instanceof PdfWriter) {
			((PdfWriter) aGenerator.getWriter()).setPageEvent(this);
		}
	}

	public void onEndPage(PdfWriter aWriter, Document aDocument) {
		float vY = aDocument.bottomMargin() > 12 ? aDocument.bottomMargin() / 2 : 6;
		ColumnText.showTextAligned(aWriter.getDirectContent(), Element.ALIGN_CENTER, new Phrase(String.valueOf(aWriter.getPageNumber()), FOOTER_FONT),
				aDocument.getPageSize().getWidth() / 2, vY, 0);
	}
}
