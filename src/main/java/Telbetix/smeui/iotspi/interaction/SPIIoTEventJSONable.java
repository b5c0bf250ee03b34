/*
 * Wraps a raw SPIIoTEvent so it can be written to and read back from JSON with Gson and passed
 * around as an SPIIoTEventInterface. The source id and data table are read straight from the
 * wrapped event. Timestamp and quality are fetched by reflection and come back null on any
 * reflection failure. The data table accessors return the wrapped event's own map, so writes
 * through them change the event that is later serialized.
 */
package Telbetix.smeui.iotspi.interaction;

import Telbetix.smeui.iotspi.interaction.interfaces.SPIIoTEventInterface;
import Telbetix.smeui.uiutilities.json.JSONableInterface;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * 
 * SPIIoTEventJSONable
 * 
 * 
 */
public class SPIIoTEventJSONable implements JSONableInterface, SPIIoTEventInterface {
	
	/**
	 * Gson serializes this field under its name, so the JSON holds the raw event's fields nested
	 * under the key iRawEvent.
	 */
	SPIIoTEvent iRawEvent = null;
	
	/**
	 * 
	 * @param aSourceSubId
	 * 
	 */
	public SPIIoTEventJSONable(String aSourceSubId) {
		iRawEvent = new SPIIoTEvent(aSourceSubId);
	}

	public SPIIoTEventJSONable(SPIIoTEvent aRawEvent) {
		iRawEvent = aRawEvent;
	}

	/**
	 * 
	 * getTimestamp
	 * 
	 */
	public Long getTimestamp() {
		Long vRet = null;
		
		Class vEventClass = null;
		try {
			// Looks up getTimestamp on SPIIoTEvent by name and calls it on the wrapped event; any
			// lookup or call failure is swallowed and leaves the result null.
			vEventClass = Class.forName("Telbetix.smeui.iotspi.interaction.SPIIoTEvent");
			Method vMethod = vEventClass.getMethod("getTimestamp");
			vRet = (Long) vMethod.invoke(iRawEvent, (Object[])null);
		} catch (ClassNotFoundException | SecurityException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException ex) {
		}
		
		return vRet;
	}
	
	/**
	 * 
	 * getQuality
	 * 
	 */
	public Integer getQuality() {
		Integer vRet = null;
		
		Class vEventClass = null;
		try {
			vEventClass = Class.forName("Telbetix.smeui.iotspi.interaction.SPIIoTEvent");
			Method vMethod = vEventClass.getMethod("getQuality");
			vRet = (Integer) vMethod.invoke(iRawEvent, (Object[])null);
		} catch (ClassNotFoundException | SecurityException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException ex) {
		}
		
		return vRet;
	}
	
	/**
	 * 
	 * getSourceSubId
	 * 
	 */
	@Override
	public String getSourceSubId() {
		return iRawEvent.getSourceSubId();
	}
	
	/**
	 * 
	 * setData
	 * 
	 */
	public String setData(String aKey, String aValue) {
		// Returns the value the key held before, or null if the key was new, as HashMap.put does.
		return iRawEvent.getDataTable().put(aKey, aValue);
	}
	
	/**
	 * 
	 * getDataTable
	 * 
	 */
	@Override
	public HashMap<String, String> getDataTable() {
		return iRawEvent.getDataTable();
	}
	
	/**
	 * 
	 * fromJSON -> From a JSON, create a new event
	 * 
	 */
	public static SPIIoTEventJSONable fromJSON(String aJSONString) {
		Gson vGSon = new Gson();
		return vGSon.fromJson(aJSONString, SPIIoTEventJSONable.class);
	}
	
	/**
	 * 
	 * toJSON -> From the event to a JSON
	 * 
	 */
	@Override
	public String toJSON() throws IOException {
		Gson vGSon = new Gson();
		return vGSon.toJson(this);
	}
	
	/**
	 * Round-trip demo that builds an event with four entries, prints its JSON, parses it back, and
	 * prints the source id and table.
	 */
	public static void main(String[] args) {
		SPIIoTEventJSONable vEvt = new SPIIoTEventJSONable("A");
		vEvt.getDataTable().put("W", "1");
		vEvt.getDataTable().put("X", "2");
		vEvt.getDataTable().put("Y", "3");
		vEvt.getDataTable().put("Z", "4");
		String vOut = "";
		try {
			vOut = vEvt.toJSON();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		
		System.out.println(vOut);
		SPIIoTEventInterface vEvt2 = SPIIoTEventJSONable.fromJSON(vOut);
		System.out.println(vEvt2.getSourceSubId());
		System.out.println(vEvt2.getDataTable().toString());
	}
		
}
