package Telbetix.smeui.iotspi.interaction;

import Telbetix.smeui.iotspi.interaction.interfaces.SPIIoTEventInterface;

import java.util.HashMap;

/**
 * Evento di campo emesso da un connettore per una Sub: dati, istante e qualita' del dato.
 */
public class SPIIoTEvent implements SPIIoTEventInterface {

	String iSourceSubId = null;
	Long iTimestamp = null;
	Integer iQuality = null;
	HashMap<String, String> iDataTable = new HashMap<String, String>();

	/**
	 * With this constructor, getTimestamp and getQuality return null.
	 */
	public SPIIoTEvent(String aSourceSubId) {
		iSourceSubId = aSourceSubId;
	}

	public SPIIoTEvent(String aSourceSubId, long aTimestamp, int aQuality) {
		this(aSourceSubId);
		iTimestamp = aTimestamp;
		iQuality = aQuality;
	}

	@Override
	public String getSourceSubId() {
		return iSourceSubId;
	}

	public Long getTimestamp() {
		return iTimestamp;
	}

	public Integer getQuality() {
		return iQuality;
	}

	/**
	 * Overwrites any value with the same key and returns the previous one.
	 */
	public String setData(String aKey, String aValue) {
		return iDataTable.put(aKey, aValue);
	}

	/**
	 * This is the live map. HttpConnector keeps it as the Sub's last message.
	 */
	@Override
	public HashMap<String, String> getDataTable() {
		return iDataTable;
	}
}
