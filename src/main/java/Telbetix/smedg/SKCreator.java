package Telbetix.smedg;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;

import Telbetix.smec_s.utility.LogManager;

/**
 * Crea un sorgente SK di prova per il tester del generatore: una cornice lungo i bordi della
 * pagina (nel formato e orientamento scelti) e righe di testo che descrivono la pagina.
 */
public class SKCreator {

	private final String iDestPath;
	private final int iOrientation;
	private final String iFormat;

	/** aOrientation: 1 orizzontale, 0 verticale; aFormat: A0-A5 o LT. */
	public SKCreator(String aDestPath, int aOrientation, String aFormat) {
		iDestPath = aDestPath;
		iOrientation = aOrientation;
		// A null format falls back to A4; an unknown code also ends as A4 in pageSize.
		iFormat = aFormat != null ? aFormat : "A4";
	}

	private Rectangle pageSize() {
		Rectangle vSize = PageSize.A4;
		if ("A0".equalsIgnoreCase(iFormat)) {
			vSize = PageSize.A0;
		} else if ("A1".equalsIgnoreCase(iFormat)) {
			vSize = PageSize.A1;
		} else if ("A2".equalsIgnoreCase(iFormat)) {
			vSize = PageSize.A2;
		} else if ("A3".equalsIgnoreCase(iFormat)) {
			vSize = PageSize.A3;
		} else if ("A5".equalsIgnoreCase(iFormat)) {
			vSize = PageSize.A5;
		} else if ("LT".equalsIgnoreCase(iFormat)) {
			vSize = PageSize.LETTER;
		}
		// rotate swaps width and height; any value other than 1 gives portrait.
		return iOrientation == 1 ? vSize.rotate() : vSize;
	}

	/** Riga SK: operazione, font Courier, dimensione, stile normale, nero, interlinea, bordo e sfondo. */
	private static String row(String aOper, String aDim, String aBorder, String aBg, String aContent) {
		// E.g. row("BOX","A","A","B",...) gives "BOXCA-AA-AB" padded with spaces to 24 characters.
		StringBuilder vRow = new StringBuilder(aOper).append('C').append(aDim).append('-').append('A').append(aDim).append('-').append(aBorder).append(aBg);
		// Content starts at index 24; a longer prefix is not cut and shifts the content right.
		while (vRow.length() < 24) {
			vRow.append(' ');
		}
		return vRow.append(aContent).toString();
	}

	/** Scrive il sorgente e ne restituisce il percorso, null se non si e' potuto scrivere. */
	public String create() {
		Rectangle vSize = pageSize();
		// Points are cut to int; A4 portrait gives 595 x 842.
		int vW = (int) vSize.getWidth();
		int vH = (int) vSize.getHeight();
		try {
			// A blank path writes a new temporary file named test*.sk.
			File vFile = iDestPath != null && iDestPath.trim().length() > 0 ? new File(iDestPath.trim()) : File.createTempFile("test", ".sk");
			PrintWriter vOut = new PrintWriter(new FileWriter(vFile));
			try {
				// Frame 20 points in from each edge; on A4 portrait 20,20,575,822.
				vOut.println(row("BOX", "A", "A", "B", "20,20," + (vW - 20) + "," + (vH - 20) + ",SmeDG"));
				// Text at vH-60 and vH-90, inside the frame; on A4 portrait 782 and 752.
				vOut.println(row("TXT", "F", "A", "B", "40," + (vH - 60) + ",Pagina di prova " + iFormat + (iOrientation == 1 ? " orizzontale" : " verticale")));
				vOut.println(row("TXT", "A", "A", "B", "40," + (vH - 90) + ",Dimensioni " + vW + " x " + vH + " punti"));
			} finally {
				vOut.close();
			}
			return vFile.getAbsolutePath();
		} catch (IOException e) {
			// On failure the error is logged and null tells the caller no source exists.
			LogManager.error(e);
			return null;
		}
	}
}
