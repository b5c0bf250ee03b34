/*
 * Converts a folder tree of SVG icons into PNG files of one fill color per run of generate, using
 * Batik, and copies extra default icons next to the results. main reads color, size, source,
 * destination root, default-icon folder and hash file name from its arguments (or falls back to
 * fixed folders). It calls generate for that color and then for white and black, each followed by
 * copyDefaultIcons. generate skips the work when the source and destination hash files hold
 * identical bytes, unless the static forceRebuild flag is set. Otherwise generateRic walks the
 * tree, recolors every path element (transform may override the color per icon), and writes square
 * PNGs into a folder named by getLoocupColor.
 */
package Telbetix.smec_s.utility.svg2png;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.LogManager.LEVEL;
import Telbetix.smec_s.utility.LogManager.LOGGER;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.batik.anim.dom.SAXSVGDocumentFactory;
import org.apache.batik.anim.dom.SVGOMPathElement;
import org.apache.batik.transcoder.SVGAbstractTranscoder;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.apache.batik.util.XMLResourceDescriptor;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.svg.SVGDocument;

public class SVGToImageConverter {

	/**
	 * These defaults are resolved once, at class load, from the user.home and java.io.tmpdir
	 * system properties.
	 */
	private static final Path DESKTOP_FOLDER = Paths.get(System.getProperty("user.home")).resolve("Desktop");
	private static final Path DEFAULT_SOURCE_FOLDER = DESKTOP_FOLDER.resolve("LOOCUP_ICO_SVG");
	private static final Path DEFAULT_DEST_FOLDER = Paths.get(System.getProperty("java.io.tmpdir")).resolve("LOOCUP_ICO");
	private static final String DEFAULT_COLOR = "#4285F4";
	public static final int DEFAULT_SIZE = 18;
	private static final String DEFAULT_HASH_FILE_NAME = "svg_icons_hash.txt";
	/**
	 * Level codes for log(int, ...): 3 maps to WARN, 5 to ERR, and every other value, 2 included,
	 * to INFO.
	 */
	private static final int WARNING = 3, SEVERE = 5, INFO = 2;
	/**
	 * Static and shared by every generate call in the JVM; when true the hash comparison is
	 * bypassed and all icons are rebuilt.
	 */
	private static boolean forceRebuild = false;

	/**
	 * Returns true if the folder already exists or mkdirs creates it; on false generateRic skips
	 * the current file.
	 */
	private static boolean checkCreateDirectory(Path dirPath) {
		File directory = dirPath.toFile();
		if (directory.exists())
			return true;
		return directory.mkdirs();
	}

	/**
	 * Argument layout: args[0] is a color "#RRGGBB" or GENERATE_DEFAULT_COLOR, args[1] the pixel
	 * size, args[2] the SVG source folder, args[3] the destination root, args[4] the default-icon
	 * folder, args[5] the hash file name and args[6] an optional REBUILD.
	 */
	public static void main(String[] args) {
		long t0 = System.currentTimeMillis();

		logInfo("svg2png main");

		if ((args != null) && (args.length > 0))
		{
			for (int i=0; i<args.length; i++)
				logInfo("svg2png main args["+i+"]="+args[i]);
		}
		else
			logInfo("svg2png main no args[]");

		logInfo("svg2png main");

		if ((args != null) && (args.length > 0))
		{
			for (int i=0; i<args.length; i++)
				logInfo("svg2png main args["+i+"]="+args[i]);
		}
		else
			logInfo("svg2png main no args[]");

		SVGToImageConverter converter = new SVGToImageConverter();
		logInfo("svg2png main create converter");


		String color = null;
		int size = DEFAULT_SIZE;
		Path sp = null;
		Path dp = null;
		String destRootPath = "C:\\Users\\USER01\\AppData\\Local\\Temp\\LOOCUP\\LOOCUP_ICO\\";
		Path defaultIconPath = null;
		String hashFileName = DEFAULT_HASH_FILE_NAME;


		// A seventh argument REBUILD makes every color generated in this run, including white and
		// black, ignore the cache.
		if (args.length >= 7 && "REBUILD".equalsIgnoreCase(args[6]))
			forceRebuild = true;


		// With no arguments a grey 16-pixel set is built from a fixed source folder when it
		// exists; otherwise the class defaults (#4285F4, size 18, desktop source, temp
		// destination) are used.
		if( args == null || args.length == 0) {
			color = "#858585";
			size = 16;
			sp = Paths.get("C:\\Workspaces\\loocup\\TelbetixDevSVN\\TelbetixDist\\LOOCUP_ICO_SVG");
			dp = Paths.get(destRootPath, color);

			if(sp.toFile().exists())
			{
				logInfo("svg2png main no args - sp=" + sp.toString());
				converter.generate(color, size, sp, dp, DEFAULT_HASH_FILE_NAME);
			}
			else
			{
				logInfo("svg2png main no args - sp=" + sp.toString());
				converter.generate(DEFAULT_COLOR, DEFAULT_SIZE, DEFAULT_SOURCE_FOLDER, DEFAULT_DEST_FOLDER, DEFAULT_HASH_FILE_NAME);
			}

			defaultIconPath = Paths.get("C:\\Workspaces\\loocup\\TelbetixDevSVN\\TelbetixDist\\LOOCUP_ICO");
		}
		else if ("GENERATE_DEFAULT_COLOR".equalsIgnoreCase(args[0])) {
			size = Integer.parseInt(args[1]);
			sp = Paths.get(args[2]);
			destRootPath = args[3];
			defaultIconPath = Paths.get(args[4]);
			// color is still null here, so getLoocupColor returns "" and dp is the destination
			// root itself.
			dp = Paths.get(destRootPath, getLoocupColor(color));
			hashFileName = args[5];
			createDefaultColoredIcon(size, sp, dp);
			return;
		} else {
			color = args[0];
			size = Integer.parseInt(args[1]);
			sp = Paths.get(args[2]);

			logInfo("svg2png main args - sp="+sp.toString());

			destRootPath = args[3];
			// The output folder is named after the color, e.g. "#4285F4" gives
			// <root>/R066G133B244.
			dp = Paths.get(destRootPath, getLoocupColor(color));

			logInfo("svg2png main args - dp="+dp.toString());

			defaultIconPath = Paths.get(args[4]);
			hashFileName = args[5];
			try {

				// An ERROR result or any Throwable ends the JVM with status -1 before the white
				// and black passes; CACHE counts as success.
				if(converter.generate(color, size, sp, dp, hashFileName) == GENRES.ERROR ) {
					log(SEVERE, "svg2png errore nella generazione termino processo");
					System.exit(-1);
				}

			} catch (Throwable t) {
				log(SEVERE, "svg2png errore nella generazione termino processo", t);
				System.exit(-1);
			}
		}



		// Default icons are copied over the set for the requested color even when generate
		// answered CACHE.
		if (defaultIconPath != null)
			converter.copyDefaultIcons(defaultIconPath, dp);




		// icone bianche
		color = "#FFFFFF";
		// White and black sets reuse the same size, source and hash file; an ERROR result only
		// skips their default-icon copy.
		dp = Paths.get(destRootPath, getLoocupColor(color));
		if(converter.generate(color, size, sp, dp, hashFileName) != GENRES.ERROR )
			converter.copyDefaultIcons(defaultIconPath, dp);

		// icone nere
		color = "#000000";
		dp = Paths.get(destRootPath, getLoocupColor(color));
		if(converter.generate(color, size, sp, dp, hashFileName) != GENRES.ERROR )
			converter.copyDefaultIcons(defaultIconPath, dp);

		logInfo("svg2png - ICON GENERATED - total times: " + (System.currentTimeMillis() - t0));
	}

	/**
	 * Copies each entry of defaultIconPath into destPath, files directly and folders recursively,
	 * overwriting same-named generated PNGs. If listFiles returns null the error is logged and
	 * nothing is copied; the first failing file copy ends the loop through the catch.
	 */
	public void copyDefaultIcons(Path defaultIconPath, Path destPath) {

		try {
			File[] lf = defaultIconPath.toFile().listFiles();
			if (lf == null) {
				log(SEVERE, "ERRORE nella copia delle icone di default in " + destPath.toString());
				return;
			}
			for( int i=0; i<lf.length; i++ ) {
				if( lf[i].isFile() )
					copy(lf[i], destPath.resolve(lf[i].getName()).toFile());
				else
					copyDirectory(lf[i], destPath.resolve(lf[i].getName()).toFile());
			}
			log(INFO, "copyDefaultIcons - OK");
		} catch (IOException e) {
			log(SEVERE, "ERRORE nella copia delle icone di default in " + destPath.toString(), e);
		}
	}


	/**
	 * Recreates the folder tree under toDirectory; a file that fails to copy is logged and the
	 * remaining files are still copied.
	 */
	private void copyDirectory(File fromDirectory, File toDirectory)
	{
		if(!toDirectory.exists()) {
			toDirectory.mkdirs();
		}

		File[] files = fromDirectory.listFiles();
		for( int i=0; i<files.length; i++ )
		{
			File newFile = new File(toDirectory, files[i].getName());
			if(files[i].isDirectory())
				copyDirectory(files[i], newFile);
			else {
				try {
					copy(files[i], newFile);
				} catch (IOException e) {
					log(SEVERE, "ERRORE nella copia dell'icona " + newFile.toString(), e);
				}
			}

		}
	}

	/**
	 * Copies the listed names from the tipo/parametro subfolder of defaultIconPath to the same
	 * relative place under destPath, logging each failure and continuing.
	 */
	private void copyInvariant(Path defaultIconPath, Path destPath, String tipo, String parametro, String[] files) {
		for( int i=0; i<files.length; i++ ) {
			Path sp = defaultIconPath.resolve(tipo).resolve(parametro).resolve(files[i]);
			Path dp = destPath.resolve(tipo).resolve(parametro).resolve(files[i]);
			try {
				copy(sp.toFile(), dp.toFile());
			} catch (IOException e) {
				log(SEVERE, "ERRORE nella copia delle icone invarianti ", e);
			}
		}
	}

	/**
	 * Copies only the top-level files whose names end in ".png" in any letter case, listing the
	 * source through its canonical path.
	 */
	private void copyFolder(Path sourcePath, Path destPath) {
		try {
			File spd = new File(sourcePath.toFile().getCanonicalPath());
			File[] pngFiles = spd.listFiles(new PngFilenameFilter());

			for( int i=0; i<pngFiles.length; i++ ) {
				copy(pngFiles[i], destPath.resolve(pngFiles[i].getName()).toFile());
			}
		} catch (IOException e) {
			log(SEVERE, "ERRORE nella copia delle icone invarianti ", e);
		}
	}

	/**
	 * Creates missing parent folders first, then copies the bytes and sets the destination's
	 * modification time to the source's.
	 */
	private boolean copy(File src, File dst) throws IOException {
		if(!dst.getParentFile().exists())
			dst.getParentFile().mkdirs();
		copyNIO(src, dst);
		dst.setLastModified(src.lastModified());
		return true;
	}


	/**
	 * Opens the destination for writing, which creates or truncates it, and moves the whole source
	 * from position 0 with one transferFrom call; the returned count is the bytes transferred. The
	 * finally block closes streams and channels whether or not the transfer throws.
	 */
	public long copyNIO(File sourceFile, File destFile) throws IOException {
		FileChannel source = null;
		FileChannel destination = null;
		FileInputStream fileInputStream = null;
		FileOutputStream fileOutputStream = null;
		try {
			fileInputStream = new FileInputStream(sourceFile);
			source = fileInputStream.getChannel();
			fileOutputStream = new FileOutputStream(destFile);
			destination = fileOutputStream.getChannel();
			return destination.transferFrom(source, 0, source.size());
		}
		finally {

			if (fileInputStream!=null) {
				fileInputStream.close();
			}
			if (source != null) {
				source.close();
			}
			if (fileOutputStream!=null) {
				fileOutputStream.close();
			}
			if (destination != null) {
				destination.close();
			}
		}
	}


	/**
	 * YES means PNGs were written, CACHE that matching hash files skipped the work, ERROR a
	 * missing source folder or an exception escaping the walk.
	 */
	public enum GENRES {
		YES, ERROR, CACHE
	};

	public GENRES generate(String color, int size, Path sourcePath, Path destPath, String hashFileName) {
		long start = System.currentTimeMillis();

		logInfo("Generating png icon. color: " + color + " size: " + size + " source: " + sourcePath.toString() + " dest: " + destPath.toString());

		Path sp = sourcePath != null  ? sourcePath : DEFAULT_SOURCE_FOLDER;
		Path dp = destPath != null ? destPath : DEFAULT_DEST_FOLDER;

		File svgDirectory = sp.toFile();
		if(!svgDirectory.exists() || !svgDirectory.isDirectory()) {
			log(SEVERE, "La cartella contenente gli SVG da convertire non esiste: " + sp.toString());
			return GENRES.ERROR;
		}

		// The cache only holds if the destination already has a hash file byte-identical to the
		// source one.
		if (!forceRebuild && checkHash(sp, dp, hashFileName)) {
			logInfo("PNG ICO " + color + " was previously generated.");
			return GENRES.CACHE;
		}


		GENRES generated = GENRES.ERROR;
		try {
			// The canonical path makes the parent folder names read by generateRic the real ones.
			File file = new File(svgDirectory.toPath().toFile().getCanonicalPath());
			generateRic(file, color, size, dp);



			logInfo("Generated PNG ICO in " + (System.currentTimeMillis() - start) + " ms. Color:" + color);
			// The hash file is copied only after the walk, so the destination hash matches the
			// source only after a complete pass.
			if (sp.resolve(hashFileName).toFile().exists()) {
				logInfo("copy " + sp.resolve(hashFileName).toString() + " in " + dp.resolve(hashFileName).toString());
				copy(sp.resolve(hashFileName).toFile(), dp.resolve(hashFileName).toFile());
			} else {
				logInfo("Hash file: " + sp.resolve(hashFileName).toString() + " NOT FOUND");
			}

			// Errors that generateRic catches and logs itself still end in YES.
			generated = GENRES.YES;
			log(INFO, "generate color "+color+" OK");
		} catch (Exception e) {
			log(SEVERE, "ERRORE nella generazione delle icone ", e);
		}

		return generated;
	}

	



	// true se il file di hash in sorgente e in destinazione hanno lo stesso contenuto
	private boolean checkHash(Path sp, Path dp, String hashFileName) {
		// Byte-for-byte comparison: a missing or empty file on either side, a length difference,
		// any differing byte or a read error all return false and force regeneration.
		Path dstHashPath = dp.resolve(hashFileName);
		Path srcHashPath = sp.resolve(hashFileName);
		try {
			byte[] sb = srcHashPath.toFile().exists() ? Files.readAllBytes(srcHashPath) : null;
			byte[] db = dstHashPath.toFile().exists() ? Files.readAllBytes(dstHashPath) : null;

			if (sb == null || sb.length <=0 || db == null || db.length <= 0 || sb.length != db.length)
				return false;

			for (int i=0; i<sb.length; i++) {
				if (sb[i] != db[i])
					return false;
			}

			return true;
		} catch(Exception e) {
			logInfo("Attenzione: non riesco a calcolare l'hash");
			return false;
		}
	}

	private static void logInfo(String msg) {
		log(LEVEL.INFO, msg, null);
	}

	private static void log(int aLevel, String msg) {
		log(aLevel, msg, null);
	}

	/**
	 * Converts the int code to a LEVEL and forwards to LogManager on LOGGER.ALL.
	 */
	private static void log(int aLevel, String msg, Throwable t) {
		LEVEL vLevel = LEVEL.INFO;

		switch(aLevel) {
			case WARNING:
				vLevel = LEVEL.WARN;
				break;
			case SEVERE:
				vLevel = LEVEL.ERR;
				break;
		}

		log(vLevel, msg, t);
	}

	private static void log(LEVEL aLevel, String msg, Throwable t) {
		LogManager.log(LOGGER.ALL, aLevel, msg, t, -1);
	}

	/**
	 * Walks depth first; each non-txt file is expected at <tipo>/<parametro>/<name>, e.g.
	 * VO/COD_VER/205.svg becomes <dest>/VO/COD_VER/205.PNG, filled with the color transform gives
	 * for ("VO","COD_VER","205").
	 */
	private <T> void generateRic(File file, String color, int size, Path destPath) {
		if (file.isDirectory()) {
			for (File tempFile : file.listFiles()) {
				generateRic(tempFile, color, size, destPath);
			}
		}
		else {
			String codice = file.getName();
			// Evito di trattare i file .txt
			if (codice.endsWith("txt"))
				return;

			// The code is the name up to its first dot, so "a.b.svg" gives "a".
			int dotIndex = codice.indexOf('.');
			codice = codice.substring(0, dotIndex);
			String parametro = file.getParentFile().getName();
			String tipo = file.getParentFile().getParentFile().getName();

			// A non-null result from transform replaces the requested color for every path of this
			// icon.
			String colore = transform(new String[] { tipo, parametro, codice });

			Path destFolderPath = destPath.resolve(tipo).resolve(parametro);
			if (!checkCreateDirectory(destFolderPath)) {
				log(SEVERE, "Impossibile creare la directory di destinazione "+destFolderPath);
				return;
			}

			// A new parser factory is built for every file.
			String parser = XMLResourceDescriptor.getXMLParserClassName();
			SAXSVGDocumentFactory factory = new SAXSVGDocumentFactory(parser);
			SVGDocument d = null;
			try {
				d = factory.createSVGDocument(file.toURI().toString());
				NodeList list = d.getElementsByTagName("path");
				// Only <path> elements get the fill attribute; other shapes keep their own colors.
				for (int i = 0; i < list.getLength(); i++) {
					Node n = list.item(i);
					((SVGOMPathElement) n).setAttribute("fill", colore == null ? color : colore);
				}
			} catch (IOException e) {
				log(SEVERE, "ERRORE nella generazione delle icone ", e);
				return;
			}

			PNGTranscoder t = new PNGTranscoder();
			// Width and height are both size, so the PNG is size by size pixels.
			t.addTranscodingHint(SVGAbstractTranscoder.KEY_WIDTH, new Float(size));
			t.addTranscodingHint(SVGAbstractTranscoder.KEY_HEIGHT, new Float(size));

			// An existing PNG is overwritten; a transcoding failure is logged and the walk moves
			// on to the next file.
			try (OutputStream ostream = new FileOutputStream(destFolderPath.resolve(codice + ".PNG").toFile())) {
				TranscoderInput input = new TranscoderInput(d);
				TranscoderOutput output = new TranscoderOutput(ostream);

				t.transcode(input, output);
				ostream.flush();
			} catch (Exception e) {
				log(SEVERE, "ERRORE nella generazione delle icone ", e);
			}
		}
	}

	/**
	 * Indexed by the numeric code minus 201; the 20 entries cover codes 201 to 220.
	 */
	static String[] loocupColorVoCodVer201_220 = new String[] { "R138G135B004", "R080G138B004", "R247G150B055", "R138G113B004",
			"R096G169B065", "R132G189B108", "R159G224B087", "R234G102B079", "R234G133B079", "R234G084B079", "R234G079B159",
			"R166G079B234", "R138G078B015", "R038G038B038", "R169G173B176", "R067G150B209", "R067G100B209", "R104G114B153",
			"R122G119B115", "R003G092B048" };

	/**
	 * tpk is {tipo, parametro, codice}; tipo and parametro match ignoring case, codice exactly.
	 * Null means no rule applies and the caller keeps the requested color.
	 */
	public static String transform(String[] tpk) {
		String color = null;
		if ("VO".equalsIgnoreCase(tpk[0]) && "COD_AGG".equalsIgnoreCase(tpk[1])) {
			String codice = tpk[2];
			if ("000010".equals(codice))
				color = "#FFFF33"; // R255G255B051
			else if ("000011".equals(codice))
				color = "#FF0000"; // R255G000B000
			else if ("000012".equals(codice))
				color = "#33CC33"; // R051G204B051
			else if ("000013".equals(codice))
				color = "#FFA500"; // R255G165B000
			else if ("000014".equals(codice))
				color = "#0066FF"; // R000G102B255
		} else if ("VO".equalsIgnoreCase(tpk[0]) && "COD_VER".equalsIgnoreCase(tpk[1])) {
			try {
				// E.g. "205" gives index 4, "R096G169B065", then "#60a941"; non-numeric codes
				// raise an exception that is swallowed, leaving null.
				int codice = Integer.parseInt(tpk[2]) - 201;
				if (codice >= 0 && codice < loocupColorVoCodVer201_220.length)
					color = colorCodeToHTMLEncoding(loocupColorVoCodVer201_220[codice]);
			} catch (Exception e) {
			}
		} else if ("J1".equalsIgnoreCase(tpk[0]) && "KEY".equalsIgnoreCase(tpk[1])) {
			String codice = tpk[2];
			if ("*FILTON".equals(codice) || "-FILTON".equals(codice))
				color = "#F6AC00";
			else if ("*FILTOFF".equals(codice) || "-FILTOFF".equals(codice))
				color = "#4D9C35";
		}
		return color;
	}

	/**
	 * File filter used by copyFolder to select PNG files.
	 */
	class PngFilenameFilter implements FilenameFilter {

		@Override
		public boolean accept(File dir, String name) {
			if(name != null) {
				return name.toLowerCase().endsWith(".png");
			}
			return false;
		}
	};

	/**
	 * Generates every grid color into dp/<RrrrGgggBbbb>, each followed by a copy of the default
	 * icons, which are taken from the parent of the source folder.
	 */
	public static String createDefaultColoredIcon(int size, Path sp, Path dp) {
		SVGToImageConverter converter = new SVGToImageConverter();
		String path = null;
		Path defaultIconPath = null;

		// Steps of 0x10 below 0xff give 16 values per channel (0, 16 ... 240), so 4096 colors;
		// each channel is written as two hex digits, so r=0,g=16,b=0 yields "#001000".
		for (int r=0; r<0xff; r+=0x10) {
			for (int g=0; g<0xff; g+=0x10) {
				for (int b=0; b<0xff; b+=0x10) {
					String c = String.format("#%02x%02x%02x", r, g, b);
					if(converter.generate(c, size, sp, dp.resolve(getLoocupColor(r, g, b)), DEFAULT_HASH_FILE_NAME) != GENRES.ERROR ) {
						if (defaultIconPath == null) {
							defaultIconPath = sp.getParent();
						}
						converter.copyDefaultIcons(defaultIconPath, dp.resolve(getLoocupColor(r, g, b)));
					}
				}
			}
		}

		return path;
	}

	/**
	 * Turns "#RRGGBB" into the folder-name form, e.g. "#4285F4" into "R066G133B244". Null gives
	 * "", strings without a leading "#" come back unchanged, and a short value such as "#abc" is
	 * logged, fails to parse and gives "".
	 */
	public static String getLoocupColor(String color) {

		if (color == null)
			return "";

		if (color.length() < 7)
			log(WARNING, "ATTENZIONE: il colore " + color + " non \u00c3\u00a8 valido");

		String lc;
		lc = "";
		if (color.startsWith("#"))
			try {
				lc = getLoocupColor(
						Integer.parseInt(color.substring(1, 3), 16),
						Integer.parseInt(color.substring(3, 5), 16),
						Integer.parseInt(color.substring(5, 7), 16));
			} catch(Exception e) {
				log(WARNING, "ATTENZIONE: il colore " + color + " non \u00c3\u00a8 valido", e);
			}
		else
			lc = color;

		return lc;
	}

	/**
	 * Each channel is printed as three zero-padded decimal digits, so (255, 0, 16) gives
	 * "R255G000B016".
	 */
	public static String getLoocupColor(int r, int g, int b) {
		String p = "R%03dG%03dB%03d";
		return String.format(p, r, g, b);
	}

	/**
	 * Convert a string in the format "RrrrGgggBbbb" (e.g. "R138G135B004") to a HTML encoding
	 *
	 * @param aColorCode The color to be converted
	 * @return The converted color
	 */
	public static String colorCodeToHTMLEncoding(String aColorCode) {
		// Reads the decimal digits at positions 1-3, 5-7 and from 9 onward, e.g. "R003G092B048"
		// gives 3, 92 and 48, written as "#035c30".
		final StringBuilder vRet = new StringBuilder("#");

		final String[] tok = new String[] { aColorCode.substring(1, 4), aColorCode.substring(5, 8), aColorCode.substring(9) };
		for (int i = 0; i < tok.length; i++) {
			int vInt = Integer.parseInt(tok[i]);
			String vHexString = Integer.toHexString(vInt);
			// Pads single-digit hex values to two; a value over 255 would yield three hex digits.
			if (vHexString.length() == 1)
				vRet.append('0');
			vRet.append(vHexString);
		}

		return vRet.toString();
	}
}
