package Telbetix.smeui.uicommon;

/**
 * Risultato della lettura ciclica di un xml dalla coda: l'xml ricomposto dai blocchi.
 */
public class UIXmlQueueRead {

	private String iXml;

	/**
	 * Holds the xml exactly as given; a null stays null and getXml returns it unchanged.
	 */
	public UIXmlQueueRead(String aXml) {
		iXml = aXml;
	}

	public String getXml() {
		return iXml;
	}
}
