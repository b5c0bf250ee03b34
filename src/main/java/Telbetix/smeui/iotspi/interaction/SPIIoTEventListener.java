/*
 * Callback that receives a field event and returns a string result.
 */
package Telbetix.smeui.iotspi.interaction;

/**
 * 
 * SPIIoTEventListener
 * 
 */
public interface SPIIoTEventListener {
	
	public String fieldEventPerformed(SPIIoTEventJSONable aEvent);
	
	
}
