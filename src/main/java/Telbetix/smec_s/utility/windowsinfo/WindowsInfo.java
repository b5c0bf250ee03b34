package Telbetix.smec_s.utility.windowsinfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Properties;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.SystemUtils;

/**
 * Informazioni sul sistema operativo e sul computer lette con il comando "wmic" di Windows
 * (coppie nome=valore). Fuori da Windows le proprieta' sono vuote.
 */
public class WindowsInfo {

	private static WindowsInfo INSTANCE = null;

	/**
	 * Synchronized so concurrent first calls create a single instance.
	 */
	public static synchronized WindowsInfo getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new WindowsInfo();
		}
		return INSTANCE;
	}

	private Properties query(String aAlias) {
		Properties vProps = new Properties();
		// Outside Windows an empty set is returned and no process is started.
		if (!SystemUtils.IS_OS_WINDOWS) {
			return vProps;
		}
		try {
			Process vProcess = new ProcessBuilder("wmic", aAlias, "get", "/format:list").redirectErrorStream(true).start();
			// wmic can wait on its standard input; closing it lets the command end.
			vProcess.getOutputStream().close();
			BufferedReader vReader = new BufferedReader(new InputStreamReader(vProcess.getInputStream()));
			String vLine;
			while ((vLine = vReader.readLine()) != null) {
				int vPos = vLine.indexOf('=');
				// Lines without '=' or starting with it are skipped and empty values are left out,
				// so a missing key means no value.
				if (vPos > 0) {
					String vValue = vLine.substring(vPos + 1).trim();
					if (vValue.length() > 0) {
						vProps.setProperty(vLine.substring(0, vPos).trim(), vValue);
					}
				}
			}
			vProcess.waitFor();
		} catch (Exception ex) {
			// Any failure is logged and the properties read so far are returned.
			LogManager.error(ex);
		}
		return vProps;
	}

	/** Informazioni sul sistema operativo installato */
	public Properties getProductInfo() {
		return query("os");
	}

	/** Informazioni sul computer */
	public Properties getComputerSystemInfo() {
		return query("computersystem");
	}
}
