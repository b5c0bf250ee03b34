package Telbetix.smeui.wfd.net.api;

/**
 * Elemento della rete descritto da una riga di script (::TRA, ::LUO, ...).
 */
public interface Scriptable {

	public String getName();

	/**
	 * The script text is also the search key when it is replaced inside the whole net script.
	 */
	public String getScript();

	public void setScript(String aScript);
}
