package Telbetix.smeui.loa38.datastructure;

/**
 * Sottosezione LOA38: sorgente degli eventi inoltrati al server.
 */
@Deprecated
public class Sub {

	String iId = null;
	String iName = null;

	/**
	 * aId is the full id built by Sez ("section id.Cod").
	 */
	public Sub(String aId, String aName) {
		iId = aId;
		iName = aName;
	}

	public String getId() {
		return iId;
	}

	public String getName() {
		return iName;
	}
}
