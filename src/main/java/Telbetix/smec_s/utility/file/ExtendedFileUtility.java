package Telbetix.smec_s.utility.file;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;

/**
 * Operazioni sui file che vanno oltre FileUtility: riconoscimento delle immagini, divisione dei
 * file di log in blocchi.
 */
public class ExtendedFileUtility {

	/** true se il file e' un'immagine leggibile */
	public static boolean isImageFile(File aFile) {
		// Null, missing files and directories are reported as non-images without calling ImageIO.
		if (aFile == null || !aFile.isFile()) {
			return false;
		}
		try {
			// ImageIO.read returns null when no installed reader knows the format, so unknown
			// formats give false, not an exception.
			return ImageIO.read(aFile) != null;
		} catch (IOException ex) {
			return false;
		}
	}

	/**
	 * Divide ogni file della cartella aSrcFolder in blocchi di al massimo aMaxBlockSizeInKB KB,
	 * scritti nella cartella aDestFolder come "nome_N.estensione". Se aAskEveryNFiles e' positivo,
	 * ogni aAskEveryNFiles blocchi creati si chiede se continuare.
	 */
	public static void splitLogFiles(String aSrcFolder, String aDestFolder, int aMaxBlockSizeInKB, int aAskEveryNFiles) {
		// listFiles returns null when the source is not a readable directory; then nothing is
		// created.
		File[] vFiles = new File(aSrcFolder).listFiles();
		if (vFiles == null) {
			return;
		}
		File vDestDir = FileUtility.getDirectoryWithMkDirs(aDestFolder);
		// Sizes under 1 KB are raised to 1 KB so a block always holds data; e.g. 64 gives 65536
		// bytes.
		long vBlockSize = Math.max(1, aMaxBlockSizeInKB) * 1024L;
		int vCreated = 0;
		for (int i = 0; i < vFiles.length; i++) {
			if (!vFiles[i].isFile()) {
				continue;
			}
			String vBase = FileUtility.getFileNameNoExtension(vFiles[i]);
			String vExt = FileUtility.getFileExtension(vFiles[i], true);
			InputStream vIn = null;
			try {
				vIn = new BufferedInputStream(new FileInputStream(vFiles[i]));
				byte[] vBuf = new byte[8192];
				int vPart = 0;
				boolean vEnd = false;
				while (!vEnd) {
					File vBlock = new File(vDestDir, vBase + "_" + (++vPart) + vExt);
					OutputStream vOut = new FileOutputStream(vBlock);
					long vWritten = 0;
					try {
						while (vWritten < vBlockSize) {
							// Reads no more than what is left of the current block, so no block
							// exceeds vBlockSize.
							int vLen = vIn.read(vBuf, 0, (int) Math.min(vBuf.length, vBlockSize - vWritten));
							if (vLen < 0) {
								vEnd = true;
								break;
							}
							vOut.write(vBuf, 0, vLen);
							vWritten += vLen;
						}
					} finally {
						vOut.close();
					}
					// The block opened after end of file is empty and is deleted; vEnd is already
					// set, so the loop ends. An empty source file produces no block.
					if (vWritten == 0) {
						vBlock.delete();
						continue;
					}
					vCreated++;
					// The count runs across all source files; answering No stops the whole split,
					// and finally still closes the current input.
					if (aAskEveryNFiles > 0 && vCreated % aAskEveryNFiles == 0
							&& JOptionPane.showConfirmDialog(null, "Creati " + vCreated + " file. Continuare?", "Split",
									JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
						return;
					}
				}
			} catch (IOException ex) {
				// An error on one file is logged and the next file is processed; blocks already
				// written are kept.
				LogManager.error(ex);
			} finally {
				if (vIn != null) {
					try {
						vIn.close();
					} catch (IOException ex) {
					}
				}
			}
		}
	}
}
