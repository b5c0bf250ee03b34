package Telbetix.smec_s.utility.clipboard;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.util.List;

/**
 * Contenuto degli appunti formato da un elenco di file.
 */
public class FileListSelection implements Transferable {

	/**
	 * The list is stored as passed, not copied, so later changes to it show in what the clipboard
	 * returns.
	 */
	private List<File> iFiles;

	public FileListSelection(List<File> aFiles) {
		iFiles = aFiles;
	}

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { DataFlavor.javaFileListFlavor };
	}

	public boolean isDataFlavorSupported(DataFlavor aFlavor) {
		return DataFlavor.javaFileListFlavor.equals(aFlavor);
	}

	/**
	 * Only javaFileListFlavor is served; any other flavor, null included, throws
	 * UnsupportedFlavorException.
	 */
	public Object getTransferData(DataFlavor aFlavor) throws UnsupportedFlavorException {
		if (!isDataFlavorSupported(aFlavor)) {
			throw new UnsupportedFlavorException(aFlavor);
		}
		return iFiles;
	}
}
