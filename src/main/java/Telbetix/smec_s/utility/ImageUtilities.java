package Telbetix.smec_s.utility;

import java.awt.AWTException;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Robot;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Iterator;
import java.util.LinkedList;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.ImageIcon;

import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPage;

/**
 * Funzioni di utilita' sulle immagini: lettura, scrittura nei vari formati, ridimensionamento,
 * scala di grigi, cattura di finestre, pagine PDF come immagini.
 */
public class ImageUtilities {

	/** Immagine come BufferedImage del tipo indicato (caricandola del tutto) */
	private static BufferedImage toBufferedImage(Image aImage, int aType) {
		// Wrapping the image in an ImageIcon waits until it is fully loaded, so width and height
		// are known instead of -1.
		Image vImage = new ImageIcon(aImage).getImage();
		// Both sizes are at least 1, because an unknown (-1) or zero size would make the
		// BufferedImage constructor throw.
		BufferedImage vResult = new BufferedImage(Math.max(1, vImage.getWidth(null)), Math.max(1, vImage.getHeight(null)), aType);
		Graphics2D vGraphics = vResult.createGraphics();
		// Types without alpha get a white background, so transparent pixels come out white rather
		// than black.
		if (aType != BufferedImage.TYPE_INT_ARGB) {
			vGraphics.setColor(java.awt.Color.white);
			vGraphics.fillRect(0, 0, vResult.getWidth(), vResult.getHeight());
		}
		vGraphics.drawImage(vImage, 0, 0, null);
		vGraphics.dispose();
		return vResult;
	}

	public static Image readImage(File aFile) throws IOException {
		return ImageIO.read(aFile);
	}

	public static void writeAsPngFile(Image aImage, File aFile) throws IOException {
		ImageIO.write(toBufferedImage(aImage, BufferedImage.TYPE_INT_ARGB), "png", aFile);
	}

	public static void writeAsGifFile(Image aImage, File aFile) throws IOException, AWTException {
		ImageIO.write(toBufferedImage(aImage, BufferedImage.TYPE_INT_RGB), "gif", aFile);
	}

	/** Scrive l'immagine JPEG con la qualita' indicata (0-100); gli errori vengono registrati nel log */
	public static void writeAsJpegFile(Image aImage, File aFile, int aQuality) {
		try {
			writeJpeg(aImage, aFile, aQuality);
		} catch (IOException ex) {
			LogManager.error(ex);
		}
	}

	private static void writeJpeg(Image aImage, File aFile, int aQuality) throws IOException {
		Iterator<ImageWriter> vWriters = ImageIO.getImageWritersByFormatName("jpeg");
		// next() throws NoSuchElementException if no JPEG writer is available.
		ImageWriter vWriter = vWriters.next();
		ImageWriteParam vParam = vWriter.getDefaultWriteParam();
		vParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		// Quality is clamped to 0-100 and mapped to 0.0-1.0: 85 gives 0.85, and 150 gives 1.0.
		vParam.setCompressionQuality(Math.max(0, Math.min(100, aQuality)) / 100f);
		// The old file is removed first so that no bytes of a longer earlier file remain after the
		// new data.
		if (aFile.exists()) {
			aFile.delete();
		}
		ImageOutputStream vOut = ImageIO.createImageOutputStream(aFile);
		try {
			vWriter.setOutput(vOut);
			vWriter.write(null, new IIOImage(toBufferedImage(aImage, BufferedImage.TYPE_INT_RGB), null, null), vParam);
		} finally {
			vOut.close();
			vWriter.dispose();
		}
	}

	/** Scrive l'immagine nel formato dato dall'estensione del file (png se sconosciuto) */
	public static void writeAsImageFile(Image aImage, File aFile) throws IOException {
		// The extension is compared in lower case, and anything not listed is written as PNG.
		String vExt = FileUtility.getFileExtension(aFile, false).toLowerCase();
		if ("jpg".equals(vExt) || "jpeg".equals(vExt)) {
			// On this path JPEG is always written at full quality (100).
			writeJpeg(aImage, aFile, 100);
		} else if ("gif".equals(vExt)) {
			// GIF and BMP are written without alpha, so transparent areas become white.
			ImageIO.write(toBufferedImage(aImage, BufferedImage.TYPE_INT_RGB), "gif", aFile);
		} else if ("bmp".equals(vExt)) {
			ImageIO.write(toBufferedImage(aImage, BufferedImage.TYPE_INT_RGB), "bmp", aFile);
		} else {
			ImageIO.write(toBufferedImage(aImage, BufferedImage.TYPE_INT_ARGB), "png", aFile);
		}
	}

	/** Copia dell'immagine in scala di grigi */
	public static Image getGreyImage(Image aImage) {
		return toBufferedImage(aImage, BufferedImage.TYPE_BYTE_GRAY);
	}

	/** Icona ridimensionata alle misure indicate */
	public static ImageIcon imageResise(ImageIcon aImage, int aWidth, int aHeight) {
		// A null icon or a size that is not positive returns the input unchanged.
		if (aImage == null || aWidth <= 0 || aHeight <= 0) {
			return aImage;
		}
		BufferedImage vResult = new BufferedImage(aWidth, aHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics2D vGraphics = vResult.createGraphics();
		vGraphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		// The image is stretched to exactly the given size, so the aspect ratio is not kept.
		vGraphics.drawImage(aImage.getImage(), 0, 0, aWidth, aHeight, null);
		vGraphics.dispose();
		return new ImageIcon(vResult);
	}

	/** Cattura l'immagine della finestra a video e la salva nel file (formato dall'estensione) */
	public static void createImage(Window aWindow, String aPath) throws AWTException, IOException {
		// The window must be showing, or getLocationOnScreen throws. Anything covering the window
		// is captured too.
		Rectangle vRect = new Rectangle(aWindow.getLocationOnScreen(), aWindow.getSize());
		writeAsImageFile(new Robot().createScreenCapture(vRect), new File(aPath));
	}

	public static LinkedList<File> getPdfPagesAsImage(File aPdf, File aOutputDir, boolean aHighResolution) throws IOException {
		return getPdfPagesAsImage(aPdf, aOutputDir, "png", aHighResolution);
	}

	/**
	 * Scrive ogni pagina del PDF come immagine (formato aType) nella cartella aOutputDir, con
	 * nome "nomepdf_N.tipo". Con aHighResolution le pagine sono rese a 300 dpi, altrimenti a 150.
	 * Restituisce i file creati nell'ordine delle pagine.
	 */
	public static LinkedList<File> getPdfPagesAsImage(File aPdf, File aOutputDir, String aType, boolean aHighResolution) throws IOException {
		LinkedList<File> vResult = new LinkedList<File>();
		// An empty type means png. The type is also the file extension, which chooses the write
		// format.
		String vType = StringUtility.isEmptyString(aType) ? "png" : aType.trim().toLowerCase();
		// PDF units are 1/72 inch, so the scale is dpi/72: about 4.17 at 300 dpi and about 2.08 at
		// 150 dpi.
		double vScale = (aHighResolution ? 300 : 150) / 72d;
		RandomAccessFile vRaf = new RandomAccessFile(aPdf, "r");
		try {
			FileChannel vChannel = vRaf.getChannel();
			// The whole file is mapped read-only, because PDFFile reads from a ByteBuffer.
			ByteBuffer vBuffer = vChannel.map(FileChannel.MapMode.READ_ONLY, 0, vChannel.size());
			PDFFile vPdf = new PDFFile(vBuffer);
			String vBaseName = FileUtility.getFileNameNoExtension(aPdf);
			// Pages are numbered from 1 up to and including the page count.
			for (int i = 1; i <= vPdf.getNumPages(); i++) {
				PDFPage vPage = vPdf.getPage(i, true);
				Rectangle vBox = vPage.getBBox().getBounds();
				// Sizes are rounded up: 595 points at 150 dpi is 1239.6, which gives 1240 pixels.
				int vWidth = (int) Math.ceil(vBox.width * vScale);
				int vHeight = (int) Math.ceil(vBox.height * vScale);
				Image vImage = vPage.getImage(vWidth, vHeight, vBox, null, true, true);
				// Files are named base_N.type, where N is the page number.
				File vFile = new File(aOutputDir, vBaseName + "_" + i + "." + vType);
				writeAsImageFile(vImage, vFile);
				vResult.add(vFile);
			}
		} finally {
			vRaf.close();
		}
		return vResult;
	}
}
