package host;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/** Starts the stand-in host for the tests, on a free port of this machine. */
public class TestHost {

	/** The stand-in host started for aUser and aPassword, on its own data. */
	public static HostStandIn start(String aUser, String aPassword) throws IOException {
		return start(aUser, aPassword, null);
	}

	/** The stand-in host started for aUser and aPassword, reading its data from aData (null: its own). */
	public static HostStandIn start(String aUser, String aPassword, File aData) throws IOException {
		Properties vSettings = new Properties();
		// Port 0 gives a free port; callers read the real one with getPort.
		vSettings.setProperty("port", "0");
		vSettings.setProperty("user", aUser);
		vSettings.setProperty("password", aPassword);
		// With aData null no "data" setting is made, so the host uses its own data.
		if (aData != null) {
			vSettings.setProperty("data", aData.getPath());
		}
		HostStandIn vHost = new HostStandIn(vSettings);
		vHost.start();
		return vHost;
	}
}
