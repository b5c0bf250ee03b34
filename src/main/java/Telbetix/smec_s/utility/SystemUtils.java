package Telbetix.smec_s.utility;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import Telbetix.smec_s.utility.clipboard.SmeClipboard;

/**
 * Informazioni sul sistema operativo e sulla macchina del client.
 */
public class SystemUtils {

	/**
	 * The empty default keeps the toLowerCase() checks below from failing when the property is
	 * missing.
	 */
	public static final String OS_NAME = System.getProperty("os.name", "");
	public static final String OS_VERSION = System.getProperty("os.version", "");
	public static final boolean IS_OS_WINDOWS = OS_NAME.toLowerCase().startsWith("windows");
	public static final boolean IS_OS_WINDOWS_XP = IS_OS_WINDOWS && (OS_NAME.toLowerCase().indexOf("xp") >= 0 || "5.1".equals(OS_VERSION));
	public static final boolean IS_OS_LINUX = OS_NAME.toLowerCase().startsWith("linux");
	public static final String FILE_SEPARATOR = File.separator;
	public static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");
	public static final String USER_DIR = System.getProperty("user.dir");
	public static final String USER_HOME = System.getProperty("user.home");
	public static final String USER_NAME = System.getProperty("user.name");
	public static final String JAVA_HOME = System.getProperty("java.home");

	public static File getUserDir() {
		return new File(USER_DIR);
	}

	public static File getUserHome() {
		return new File(USER_HOME);
	}

	public static File getJavaHome() {
		return new File(JAVA_HOME);
	}

	/** Cartella dei font di Windows */
	public static String getWinFontsDir() {
		// WINDIR first, then SystemRoot, then a fixed C:\Windows; the path is returned even if the
		// folder does not exist.
		String vWinDir = System.getenv("WINDIR");
		if (vWinDir == null) {
			vWinDir = System.getenv("SystemRoot");
		}
		if (vWinDir == null) {
			vWinDir = "C:" + File.separator + "Windows";
		}
		return vWinDir + File.separator + "Fonts";
	}

	/** true se il client gira nella sessione console di Windows (non in una sessione remota) */
	public static boolean isConsoleSession() {
		String vSession = System.getenv("SESSIONNAME");
		// A missing SESSIONNAME, as on systems that do not set it, counts as a console session.
		return vSession == null || "Console".equalsIgnoreCase(vSession);
	}

	/** Indirizzo IP della macchina */
	public static String getIP() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (Exception ex) {
			// Any lookup failure falls back to the loopback address, so the result is never null.
			return "127.0.0.1";
		}
	}

	/**
	 * Indirizzi IPv4 delle interfacce di rete attive (loopback escluso): solo l'indirizzo se
	 * aOnlyIP, altrimenti "nome interfaccia - indirizzo".
	 */
	public static String[] getAllIP(boolean aOnlyIP) {
		List vList = new ArrayList();
		try {
			Enumeration vInterfaces = NetworkInterface.getNetworkInterfaces();
			// getNetworkInterfaces() can return null when the machine has no interfaces.
			while (vInterfaces != null && vInterfaces.hasMoreElements()) {
				NetworkInterface vInterface = (NetworkInterface) vInterfaces.nextElement();
				if (!vInterface.isUp() || vInterface.isLoopback()) {
					continue;
				}
				Enumeration vAddresses = vInterface.getInetAddresses();
				while (vAddresses.hasMoreElements()) {
					InetAddress vAddress = (InetAddress) vAddresses.nextElement();
					// Only 4-byte addresses are kept, which leaves out IPv6.
					if (vAddress.getAddress().length != 4) {
						continue;
					}
					vList.add(aOnlyIP ? vAddress.getHostAddress() : vInterface.getDisplayName() + " - " + vAddress.getHostAddress());
				}
			}
		} catch (Exception ex) {
			// After an error the addresses collected so far are still returned.
			LogManager.error(ex);
		}
		return (String[]) vList.toArray(new String[vList.size()]);
	}

	/** Identificativo del processo corrente */
	public static String getCurrentProcessPID() {
		return String.valueOf(ProcessHandle.current().pid());
	}

	/** Termina il processo con l'identificativo indicato */
	public static void killProcess(int aPid) {
		// An unknown or already ended pid gives an empty Optional and nothing happens; destroy()
		// asks for normal termination, not a forced one.
		java.util.Optional vHandle = ProcessHandle.of(aPid);
		if (vHandle.isPresent()) {
			((ProcessHandle) vHandle.get()).destroy();
		}
	}

	/** Tipo del contenuto degli appunti (vedi SmeClipboard) */
	public static String getClipboardType() {
		return SmeClipboard.getClipboardType();
	}

	/** Valore degli appunti secondo il tipo (vedi SmeClipboard) */
	public static String getClipboardValue(String aType) {
		return SmeClipboard.getClipboardValue(aType);
	}

	/** Scrive nel log le proprieta' della JVM */
	public static void printJavaProperties() {
		// TreeMap sorts the properties by key, so they are logged in alphabetical order.
		Map vProps = new TreeMap(System.getProperties());
		for (Iterator it = vProps.entrySet().iterator(); it.hasNext();) {
			Map.Entry vEntry = (Map.Entry) it.next();
			LogManager.logSYSOUT(vEntry.getKey() + "=" + vEntry.getValue());
		}
	}

	/** Cattura l'immagine del componente visibile a video e la salva come PNG in aFile */
	public static File capturePanel(Component aComponent, File aFile) throws AWTException, IOException {
		// getLocationOnScreen() needs the component to be showing. The capture takes whatever is
		// on screen in that rectangle, overlapping windows included.
		Point vPos = aComponent.getLocationOnScreen();
		Rectangle vRect = new Rectangle(vPos.x, vPos.y, aComponent.getWidth(), aComponent.getHeight());
		BufferedImage vImage = new Robot().createScreenCapture(vRect);
		FileUtility.getFileWithMkDirs(aFile);
		ImageIO.write(vImage, "png", aFile);
		return aFile;
	}
}
