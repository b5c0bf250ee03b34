package Telbetix.smens;

import java.io.File;
import java.io.FileFilter;

/**
 * Accetta i file (non le cartelle) modificati da piu' del tempo di vita indicato in millisecondi.
 */
public class MailAgingFileFilter implements FileFilter {
	private long iLifeTime;

	public MailAgingFileFilter(long aLifeTime) {
		iLifeTime = aLifeTime;
	}

	public boolean accept(File aFile) {
		return aFile.isFile() && (System.currentTimeMillis() - aFile.lastModified()) > iLifeTime;
	}
}
