package Telbetix.smeui.uiform.epub;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import Telbetix.smec_s.utility.LogManager;

/**
 * Genera un libro EPUB da un sorgente LaTeX: capitoli e sezioni diventano titoli, grassetto e
 * corsivo restano tali, gli altri comandi lasciano il loro testo; la copertina, se c'e', e'
 * l'immagine data. In caso di errore il file non viene prodotto.
 */
public class EPubGenerator {

	/**
	 * The zip is written to "<name>.tmp" and renamed only once it is complete. Errors are logged,
	 * not thrown, and aEpubFile must not be null. With no \title the file name is the title, so
	 * "libro.epub" gives "libro".
	 */
	public void generateEpubFromTex(String aTex, File aEpubFile, File aCoverImage) {
		String vBody = texToXhtml(aTex != null ? aTex : "");
		String vTitle = firstMatch(aTex, "\\\\title\\{([^}]*)\\}", aEpubFile.getName().replaceAll("\\.epub$", ""));
		boolean vCover = aCoverImage != null && aCoverImage.isFile();
		String vCoverName = vCover ? "cover" + extension(aCoverImage.getName()) : null;
		File vTmp = new File(aEpubFile.getAbsolutePath() + ".tmp");
		try {
			ZipOutputStream vZip = new ZipOutputStream(new FileOutputStream(vTmp));
			try {
				// EPUB readers expect "mimetype" as the first entry, stored without compression. A
				// STORED entry needs its size and CRC set before putNextEntry, or ZipOutputStream
				// throws.
				byte[] vMime = "application/epub+zip".getBytes("US-ASCII");
				ZipEntry vMimeEntry = new ZipEntry("mimetype");
				vMimeEntry.setMethod(ZipEntry.STORED);
				vMimeEntry.setSize(vMime.length);
				CRC32 vCrc = new CRC32();
				vCrc.update(vMime);
				vMimeEntry.setCrc(vCrc.getValue());
				vZip.putNextEntry(vMimeEntry);
				vZip.write(vMime);
				vZip.closeEntry();
				put(vZip, "META-INF/container.xml", "<?xml version=\"1.0\"?>\n<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
						+ "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>\n");
				// The same identifier goes into the content.opf unique-identifier and the toc.ncx
				// dtb:uid, which must match.
				String vId = "urn:uuid:" + java.util.UUID.randomUUID();
				put(vZip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
						+ "<package xmlns=\"http://www.idpf.org/2007/opf\" unique-identifier=\"id\" version=\"2.0\">"
						+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + xml(vTitle) + "</dc:title><dc:language>it</dc:language>"
						+ "<dc:identifier id=\"id\">" + vId + "</dc:identifier>" + (vCover ? "<meta name=\"cover\" content=\"cover\"/>" : "") + "</metadata>"
						+ "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
						+ "<item id=\"text\" href=\"text.xhtml\" media-type=\"application/xhtml+xml\"/>"
						+ (vCover ? "<item id=\"cover\" href=\"" + vCoverName + "\" media-type=\"" + mediaType(vCoverName) + "\"/>" : "")
						+ "</manifest><spine toc=\"ncx\"><itemref idref=\"text\"/></spine></package>\n");
				put(vZip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">"
						+ "<head><meta name=\"dtb:uid\" content=\"" + vId + "\"/></head><docTitle><text>" + xml(vTitle) + "</text></docTitle>"
						+ "<navMap><navPoint id=\"p1\" playOrder=\"1\"><navLabel><text>" + xml(vTitle) + "</text></navLabel><content src=\"text.xhtml\"/></navPoint></navMap></ncx>\n");
				put(vZip, "OEBPS/text.xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + xml(vTitle)
						+ "</title></head><body>" + (vCover ? "<div><img src=\"" + vCoverName + "\" alt=\"cover\"/></div>" : "") + vBody + "</body></html>\n");
				// The cover keeps only its lowercased extension, so "Foto.PNG" is stored as
				// "OEBPS/cover.png".
				if (vCover) {
					vZip.putNextEntry(new ZipEntry("OEBPS/" + vCoverName));
					InputStream vIn = new FileInputStream(aCoverImage);
					try {
						byte[] vBuf = new byte[8192];
						int vLen;
						while ((vLen = vIn.read(vBuf)) > 0) {
							vZip.write(vBuf, 0, vLen);
						}
					} finally {
						vIn.close();
					}
					vZip.closeEntry();
				}
			} finally {
				vZip.close();
			}
			// The target is deleted first because File.renameTo may fail on some platforms when
			// the destination exists. If the rename then fails, no file is left at aEpubFile.
			if (aEpubFile.exists()) {
				aEpubFile.delete();
			}
			if (!vTmp.renameTo(aEpubFile)) {
				throw new IOException("Impossibile scrivere " + aEpubFile.getAbsolutePath());
			}
		} catch (IOException e) {
			LogManager.error(e);
			vTmp.delete();
		}
	}

	private static void put(ZipOutputStream aZip, String aName, String aText) throws IOException {
		aZip.putNextEntry(new ZipEntry(aName));
		aZip.write(aText.getBytes("UTF-8"));
		aZip.closeEntry();
	}

	/**
	 * The extension keeps its dot and is lowercased. A name without a dot gets ".jpg".
	 */
	private static String extension(String aName) {
		int vDot = aName.lastIndexOf('.');
		return vDot > -1 ? aName.substring(vDot).toLowerCase() : ".jpg";
	}

	/**
	 * Any extension other than .png and .gif is declared as image/jpeg.
	 */
	private static String mediaType(String aName) {
		return aName.endsWith(".png") ? "image/png" : (aName.endsWith(".gif") ? "image/gif" : "image/jpeg");
	}

	private static String firstMatch(String aText, String aRegex, String aDefault) {
		if (aText == null) {
			return aDefault;
		}
		Matcher vM = Pattern.compile(aRegex).matcher(aText);
		return vM.find() ? vM.group(1) : aDefault;
	}

	/**
	 * The "&" is replaced first, so the entities added afterwards are not escaped again.
	 */
	private static String xml(String aText) {
		return aText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Testo LaTeX in XHTML: titoli, grassetto, corsivo e paragrafi; gli altri comandi lasciano il loro testo. */
	static String texToXhtml(String aTex) {
		// A "%" starts a comment up to the end of its line unless it follows a backslash, so "\%"
		// survives. (?m) makes $ match each line end.
		String vText = aTex.replaceAll("(?m)(?<!\\\\)%.*$", "");
		// Only the text between \begin{document} and \end{document} is kept. Without these markers
		// the whole text is used.
		int vBegin = vText.indexOf("\\begin{document}");
		if (vBegin > -1) {
			vText = vText.substring(vBegin + "\\begin{document}".length());
		}
		int vEnd = vText.indexOf("\\end{document}");
		if (vEnd > -1) {
			vText = vText.substring(0, vEnd);
		}
		// Escaping runs before the tag substitutions, so the generated tags are not escaped. LaTeX
		// commands contain no & < > " and still match afterwards.
		vText = xml(vText);
		// Headings are surrounded by blank lines so the split below makes each a block of its own,
		// left without <p>. Arguments containing a "}" do not match.
		vText = vText.replaceAll("\\\\chapter\\*?\\{([^}]*)\\}", "\n\n<h1>$1</h1>\n\n");
		vText = vText.replaceAll("\\\\section\\*?\\{([^}]*)\\}", "\n\n<h2>$1</h2>\n\n");
		vText = vText.replaceAll("\\\\subsection\\*?\\{([^}]*)\\}", "\n\n<h3>$1</h3>\n\n");
		vText = vText.replaceAll("\\\\textbf\\{([^}]*)\\}", "<b>$1</b>");
		vText = vText.replaceAll("\\\\(textit|emph)\\{([^}]*)\\}", "<i>$2</i>");
		// Environment delimiters become paragraph breaks.
		vText = vText.replaceAll("\\\\(begin|end)\\{[^}]*\\}", "\n\n");
		// This runs before the generic command rules, so a "\\" followed by letters is read as a
		// line break and not as a command.
		vText = vText.replaceAll("\\\\\\\\", "<br/>");
		// Any other command keeps only its first braced argument: "\textsc{Ciao}" gives "Ciao",
		// "\includegraphics[width=3cm]{a.png}" gives "a.png".
		vText = vText.replaceAll("\\\\[a-zA-Z]+\\*?(\\[[^\\]]*\\])?\\{([^}]*)\\}", "$2");
		// Commands without a braced argument vanish entirely, for example "\maketitle".
		vText = vText.replaceAll("\\\\[a-zA-Z]+\\*?", "");
		// Because escaping came first, "\&" is "\&amp;" here and becomes "&amp;". "\_" becomes
		// "_".
		vText = vText.replaceAll("\\\\([&%$#_{}])", "$1");
		vText = vText.replace("{", "").replace("}", "");
		StringBuilder vOut = new StringBuilder();
		// Blocks are separated by lines holding only whitespace. A block starting with "<h" is a
		// heading and is written as is.
		for (String vPar : vText.split("\\n\\s*\\n")) {
			String vTrim = vPar.trim();
			if (vTrim.length() == 0) {
				continue;
			}
			if (vTrim.startsWith("<h")) {
				vOut.append(vTrim);
			} else {
				vOut.append("<p>").append(vTrim).append("</p>");
			}
			vOut.append('\n');
		}
		return vOut.toString();
	}
}
