package Telbetix.smeui.wfd.net.figures;

import Telbetix.smeui.wfd.net.api.Scriptable;

/**
 * Arco della rete fra un luogo e una transizione (o viceversa).
 */
public class ArcImpl implements Scriptable {

	private Scriptable iFrom;
	private Scriptable iTo;
	/**
	 * Arcs come from the structure of the script rather than from a line of their own, so their
	 * script stays empty unless it is set.
	 */
	private String iScript = "";

	public ArcImpl(Scriptable aFrom, Scriptable aTo) {
		iFrom = aFrom;
		iTo = aTo;
	}

	public Scriptable getFrom() {
		return iFrom;
	}

	public Scriptable getTo() {
		return iTo;
	}

	@Override
	public String getName() {
		// Joins the endpoint names, for example "L1-T1".
		return iFrom.getName() + "-" + iTo.getName();
	}

	@Override
	public String getScript() {
		return iScript;
	}

	@Override
	public void setScript(String aScript) {
		iScript = aScript;
	}
}
