package Telbetix.smec_s.utility;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * Selettore di file che mostra le cartelle e i file con una delle estensioni indicate.
 */
public class FilteredFileChooser extends JFileChooser {

	private static final long serialVersionUID = 1L;

	public FilteredFileChooser(String aCurrentDir, String[] aExtensions) {
		super(aCurrentDir);
		setExtensions(aExtensions);
	}

	public FilteredFileChooser(File aCurrentDir, String[] aExtensions) {
		super(aCurrentDir);
		setExtensions(aExtensions);
	}

	private void setExtensions(String[] aExtensions) {
		// Null or empty extensions set no filter, so the chooser keeps its default one.
		if (aExtensions != null && aExtensions.length > 0) {
			// The extensions are joined with ";" into one string for FileExtensionFileFilter.
			setFileFilter(new FileExtensionFileFilter(StringUtility.arrayToString(aExtensions, ";")));
		}
	}
}
