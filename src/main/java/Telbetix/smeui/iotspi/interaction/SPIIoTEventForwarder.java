package Telbetix.smeui.iotspi.interaction;

import java.util.HashMap;

/**
 * 
 * SPIIoTEventForwarder
 * 
 */
public interface SPIIoTEventForwarder {
	
	/**
	 * 
	 * forwardEventToDestination
	 * 
	 * @param aSourceType
	 * @param aDestination
	 * @param aSourceSubId
	 * @param aTimestamp
	 * @param aQuality
	 * @param aDataTable
	 * @return
	 * 
	 */
	public String forwardEventToDestination(String aSourceType, String aDestination, String aSourceSubId,
			Long aTimestamp, Integer aQuality, HashMap<String, String> aDataTable);
	
}
