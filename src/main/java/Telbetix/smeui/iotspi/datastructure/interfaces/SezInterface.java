package Telbetix.smeui.iotspi.datastructure.interfaces;

import Telbetix.smeui.iotspi.interfaces.SPIIoTFrameworkInterface;

import java.util.HashMap;

/**
 * Sezione di una rete: raggruppa le Sub gestite da un unico connettore (plugin).
 */
public interface SezInterface {

	public boolean init(SPIIoTFrameworkInterface aFramework, String aId, String aName);

	/**
	 * This is the full id. HttpConnector appends "." and a Sub code to it to match Sub ids.
	 */
	public String getId();

	public String getName();

	public SezConfInterface getConf();

	public String getPluginClass();

	public String getTOgg();

	public String getOgg();

	public String getPgm();

	public HashMap<String, SubInterface> getSubTable();

	/**
	 * Connectors log through here instead of writing to standard output.
	 */
	public void log(String aMessage);
}
