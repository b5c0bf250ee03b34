package Telbetix.smeui.uicommon;

/**
 * Risultato della lettura ciclica di un xml dalla coda: l'xml ricomposto dai blocchi e il numero
 * di blocchi letti.
 */
public class UIXmlQueueRead {

	private String iXml;
	private int iBlocks;

	public UIXmlQueueRead(String aXml, int aBlocks) {
		iXml = aXml;
		iBlocks = aBlocks;
	}

	public String getXml() {
		return iXml;
	}

	public int getBlocks() {
		return iBlocks;
	}
}
