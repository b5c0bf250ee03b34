package Telbetix.smec_s.printEngine;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.BorderFactory;

/**
 * Anteprima di stampa: disegna le pagine del PrintDialog nel formato pagina scelto e le mostra
 * una sotto l'altra in una finestra modale.
 */
public class PrintPreview extends JDialog {
	/** Numero massimo di pagine mostrate. */
	private static final int MAX_PAGES = 100;

	public PrintPreview(PrintDialog aOwner, PrinterJob aPrinterJob, PageFormat aPageFormat) {
		super(aOwner, "Anteprima di stampa", true);
		JPanel vPages = new JPanel();
		vPages.setLayout(new BoxLayout(vPages, BoxLayout.Y_AXIS));
		// Rounded up to whole pixels, one pixel per point of the page format.
		int vWidth = (int) Math.ceil(aPageFormat.getWidth());
		int vHeight = (int) Math.ceil(aPageFormat.getHeight());
		try {
			for (int vPage = 0; vPage < MAX_PAGES; vPage++) {
				BufferedImage vImage = new BufferedImage(vWidth, vHeight, BufferedImage.TYPE_INT_RGB);
				Graphics2D vG = vImage.createGraphics();
				vG.setColor(Color.WHITE);
				// TYPE_INT_RGB starts black, so the page is filled white before drawing.
				vG.fillRect(0, 0, vWidth, vHeight);
				int vResult = aOwner.print(vG, aPageFormat, vPage);
				vG.dispose();
				// Stops at the first page PrintDialog does not report as existing; MAX_PAGES caps
				// the image count.
				if (vResult != Printable.PAGE_EXISTS)
					break;
				JLabel vLabel = new JLabel(new ImageIcon(vImage));
				vLabel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
				vPages.add(vLabel);
			}
		} catch (PrinterException exc) {
			// Pages drawn before the exception stay, followed by its message.
			vPages.add(new JLabel(exc.getMessage()));
		}
		getContentPane().add(new JScrollPane(vPages), BorderLayout.CENTER);
		// Page size plus a margin, capped at 900x800; larger pages scroll.
		setSize(Math.min(vWidth + 60, 900), Math.min(vHeight + 80, 800));
		setLocationRelativeTo(aOwner);
		// The dialog is modal, so the constructor returns only after it closes.
		setVisible(true);
	}
}
