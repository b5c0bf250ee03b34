/*
 * Renders HTML into PNG images through HtmlImageGenerator at 1024x768. With the argument "ALL",
 * main converts every .html file in testinput into testoutput; otherwise it converts one fixed
 * sample file. The String and File entry points both hand a Reader to the private method, which
 * reads the whole text, adds a file: prefix to image sources, then loads and saves the page.
 */
package Telbetix.smec_s.utility;

import gui.ava.html.image.generator.HtmlImageGenerator;

import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

public class Html2ImageConverter {

	private static File INPUTDIR = new File("testinput");
	private static File OUTPUTDIR = new File("testoutput");

	public static final int INTERNAL_IMG_MANAGEMENT = 1;
	public static final int EXTERNAL_IMG_MANAGEMENT = 2;

	public static void main(String[] args) {

		if (args != null && args.length > 0 && args[0].trim().equalsIgnoreCase("ALL")) {
			File vDirContent[] = INPUTDIR.listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					return pathname != null && pathname.getName().trim().toLowerCase().endsWith(".html");
				}
			});

			for (int i = 0; i < vDirContent.length; i++) {
				File file = vDirContent[i];

				// The loop runs only for j = 1 (INTERNAL_IMG_MANAGEMENT), so "a.html" becomes
				// "a.html_1.png".
				for (int j = 1; j < 2; j++) {
					File vOutput = new File(OUTPUTDIR, file.getName().concat("_" + j + ".png"));
					// Any earlier output with the same name is removed before the new image is
					// written.
					if (vOutput.isFile() && vOutput.exists()) {
						vOutput.delete();
					}
					if (html2Img(file, vOutput, j)) {
						System.out.println(
								"Conversione " + file.getAbsolutePath() + " in " + vOutput.getAbsolutePath() + ": OK");
					} else {
						System.err.println(
								"Conversione " + file.getAbsolutePath() + " in " + vOutput.getAbsolutePath() + ": ERROR");
					}
				}
			}

		} else {
			html2Img(new File(INPUTDIR, "esempio_2.html"), new File(OUTPUTDIR, "esempio_2.html.png"),
					INTERNAL_IMG_MANAGEMENT);
		}

	}

	public static boolean html2Img(String aInputData, File aOutput, int mode) {
		return html2Img(new StringReader(aInputData), aOutput, mode);
	}

	public static boolean html2Img(File aInput, File aOutput, int mode) {
		FileReader vReader = null;
		try {
			vReader = new FileReader(aInput);
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		}
		// A missing input file prints its stack trace and yields false without calling the Reader
		// overload.
		return vReader != null ? html2Img(vReader, aOutput, mode) : false;
	}

	private static boolean html2Img(Reader aInput, File aOutput, int mode) {
		boolean vRet = false;
		switch (mode) {
		case INTERNAL_IMG_MANAGEMENT: {

			try {
				String content = "";
				try {
					BufferedReader in = new BufferedReader(aInput);
					String str;
					// Lines are joined with a newline, so a tag or word split across two lines
					// stays separated in the string passed to the generator.
					while ((str = in.readLine()) != null) {
						content += str + "\n";
					}
					in.close();

					// image sources without a scheme are turned into local file references
					int imgSrcCount = countMatches(content, "<IMG SRC=\"");
					// countMatches ignores case, and replaceAll below ignores case too, so every
					// case form of "<IMG SRC=\"" gets the file: prefix.
					int fileImgSrcCount = countMatches(content, "<IMG SRC=\"file:");
					// The rewrite is all-or-nothing: if even one source already starts with file:,
					// no source is changed.
					if (fileImgSrcCount == 0 && imgSrcCount > 0) {
						content = content.replaceAll("(?i)<IMG SRC=\"", "<IMG SRC=\"file:");

					}

					new File(".").getAbsolutePath();

					HtmlImageGenerator imageGenerator = new HtmlImageGenerator();
					imageGenerator.setSize(new Dimension(1024, 768));

					imageGenerator.loadHtml(content);

					imageGenerator.saveAsImage(aOutput);
					// True is set only after saveAsImage returns; an IOException while reading
					// skips this and leaves false.
					vRet = true;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
			break;
		// Any other mode, EXTERNAL_IMG_MANAGEMENT included, writes nothing and returns false.
		default:
			break;
		}

		return vRet;
	}

	/**
	 * Counts case-insensitive, overlapping occurrences by comparing a substring at every start
	 * index, so "aaa" with "aa" gives 2; null or empty arguments give 0.
	 */
	public static int countMatches(final String mainString, final String whatToFind) {
		int cont = 0;
		if (mainString != null && mainString.length() > 0 && whatToFind != null && whatToFind.length() > 0) {
			// When the pattern is longer than the text this is negative and the loop never runs,
			// giving 0.
			int lengthMax = mainString.length() - whatToFind.length();
			for (int i = 0; i <= lengthMax; i++) {
				if (mainString.substring(i, i + whatToFind.length()).equalsIgnoreCase(whatToFind)) {
					cont++;
				}
			}
		}
		return cont;
	}

}
