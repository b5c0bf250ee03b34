package Telbetix.smeui.wscspi.datastructure.interfaces;

import java.util.HashMap;

/**
 * Sezione di una rete WSCSPI: un web service raggiunto tramite un connettore (plugin).
 */
public interface SezInterface {

	public String getId();

	public String getName();

	public SezConfInterface getConf();

	/**
	 * Class name from which the section's connector is instantiated; it implements
	 * SPIWsCConnectorInterface.
	 */
	public String getPluginClass();

	public int getType();

	public String getTOgg();

	public String getOgg();

	public String getPgm();

	public String getUrl();

	public String getHttpMode();

	public String getHttpAuthMode();

	public String getHttpAuthUser();

	public String getHttpAuthPassword();

	public boolean getB64Response();

	/**
	 * Subs of the section, each one a method or message of its web service.
	 */
	public HashMap<String, SubInterface> getSubTable();
}
