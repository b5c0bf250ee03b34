/*
 * Holds the configuration of one external program and launches it. The constructor reads code and
 * description attributes and the Executable and ProgramCode child texts from an XML element. The
 * port stays -1 until setPort is called. match decides whether a function input belongs to this
 * module by its program code.
 */
package Telbetix.smeui.uimainmodule.extmodules;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.SystemUtils;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;

import org.dom4j.Element;

public class UIExternalModule {
	/**
	 * The value -1 means no port has been assigned yet; startModule passes whatever value is set
	 * at launch time.
	 */
	private int iPort = -1;
	private boolean iReady = false;
	private String iExecutable = null;
	private String iCode = null;
	private String iDescription = null;
	private String iProgramCode = null;
	
	public UIExternalModule(Element aXmlElement) {
		super();
		// With a null element every string field stays null until the setters are used. A non-null
		// element must contain both Executable and ProgramCode children, or the cast result is
		// null and getText throws.
		if (aXmlElement != null) {
			iCode = aXmlElement.attributeValue("code");
			iDescription = aXmlElement.attributeValue("description");
			iExecutable = ((Element)aXmlElement.selectSingleNode("Executable")).getText();
			iProgramCode = ((Element)aXmlElement.selectSingleNode("ProgramCode")).getText();
		}
	}

	public int getPort() {
		return iPort;
	}

	public void setPort(int aPort) {
		this.iPort = aPort;
	}

	public boolean isReady() {
		return iReady;
	}

	public void setReady(boolean aState) {
		this.iReady = aState;
	}

	public String getExecutable() {
		return iExecutable;
	}

	public void setExecutable(String aExecutable) {
		this.iExecutable = aExecutable;
	}

	public String getDescription() {
		return iDescription;
	}

	public void setDescription(String aDescription) {
		this.iDescription = aDescription;
	}

	public String getCode() {
		return iCode;
	}
	
	public void startModule() {
		try {
			// The process is launched only on Windows; elsewhere this method does nothing.
			if ( SystemUtils.IS_OS_WINDOWS ) {
				LogManager.logSYSOUT("Avvio modulo " + iCode + " su porta " + iPort);
				// The command line passes the application's own server port and this module's
				// port, so iPort should be set before starting.
				Runtime.getRuntime().exec(this.iExecutable + " /SERVERPORT=" + MainGuiFrame.JAVA_PORT + " /MYPORT=" + this.iPort);
			}
		} catch (Exception exc) {
			LogManager.logSYSOUT("Errore avvio modulo esterno " + this.iCode );
			LogManager.error(exc);
		}
	}

	public String getProgramCode() {
		return iProgramCode;
	}

	public void setProgramCode(String aProgramCode) {
		this.iProgramCode = aProgramCode;
	}

	public boolean match(UIFunInputStructure aFunInpStr) {
		// Program codes are compared ignoring case, and iProgramCode must be non-null here.
		if ( iProgramCode.equalsIgnoreCase(aFunInpStr.getProgramma()) ) {
			return true;
		} else {
			return false;
		}
	}
}
