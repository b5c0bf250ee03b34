package Telbetix.smec_s.utility;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;

/**
 * Passo della ricerca di un'immagine: percorso provato (come oggetto tipo+parametro), origine,
 * percorso risolto, estensione, esito e tempi.
 */
public class ImageSearchPathInfo {

	private String iPathTipoParam;
	private String iPathSource;
	private String iPath;
	private String iResolvedPath;
	private String iExtension;
	private boolean iExists;
	private long iTimeInMillis;
	private long iTimeElapsed;

	/**
	 * @param aStartTime	istante di inizio del passo: il tempo impiegato e' misurato fino alla creazione
	 */
	public ImageSearchPathInfo(String aPathTipoParam, String aPathSource, String aPath, String aResolvedPath, String aExtension,
			boolean aExists, long aStartTime) {
		iPathTipoParam = aPathTipoParam;
		iPathSource = aPathSource;
		iPath = aPath;
		iResolvedPath = aResolvedPath;
		iExtension = aExtension;
		iExists = aExists;
		// This holds the start instant of the step, not the moment the object was created.
		iTimeInMillis = aStartTime;
		// The elapsed time is fixed here, so the object must be built as soon as the step ends.
		iTimeElapsed = System.currentTimeMillis() - aStartTime;
	}

	public String getPathTipoParam() {
		return iPathTipoParam;
	}

	public String getPathSource() {
		return iPathSource;
	}

	public String getPath() {
		return iPath;
	}

	public String getResolvedPath() {
		return iResolvedPath;
	}

	public String getExtension() {
		return iExtension;
	}

	public boolean exists() {
		return iExists;
	}

	public long getTimeInMillis() {
		return iTimeInMillis;
	}

	public long getTimeElapsed() {
		return iTimeElapsed;
	}

	/** Percorso risolto come oggetto (tipo e parametro da getPathTipoParam) */
	public Oggetto getPathAsObject() {
		// The type/parameter pair from the split, the resolved path and the path tried together
		// make up the object.
		String[] vTP = TelbetixUtility.getTipoParametroAsVariable(iPathTipoParam);
		return new Oggetto(vTP[0], vTP[1], iResolvedPath, iPath);
	}
}
