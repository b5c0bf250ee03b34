package Telbetix.smeui.uiannotation;

import Telbetix.smec_s.utility.LogManager;

import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Ricerca delle classi e dei metodi annotati: le classi di un package (e dei suoi sottopackage)
 * sono cercate nelle cartelle e nei jar del classpath.
 */
public class UITelbetixAnnotationManager {

	private static UITelbetixAnnotationManager sInstance = null;

	private UITelbetixAnnotationManager() {
	}

	/**
	 * synchronized so that concurrent first calls create one instance.
	 */
	public static synchronized UITelbetixAnnotationManager getInstance() {
		if (sInstance == null)
			sInstance = new UITelbetixAnnotationManager();
		return sInstance;
	}

	/** Le classi del package con l'annotazione indicata. */
	@SuppressWarnings("rawtypes")
	public List<Class> getAnnotatedClassList(String aPackage, Class<? extends Annotation> aAnnotation) {
		List<Class> vRet = new ArrayList<Class>();
		for (String vName : getClassNames(aPackage)) {
			try {
				// Loads without initializing, so static initializers of scanned classes do not
				// run. Any failure, including linkage errors, only skips that class.
				Class<?> vClass = Class.forName(vName, false, getClass().getClassLoader());
				if (vClass.isAnnotationPresent(aAnnotation))
					vRet.add(vClass);
			} catch (Throwable e) {
				LogManager.error(LogManager.LOGGER.BAS, "Classe non caricabile: " + vName, e);
			}
		}
		return vRet;
	}

	/** I metodi della classe con l'annotazione indicata. */
	@SuppressWarnings("rawtypes")
	public List<Method> getAnnotatedMethodList(Class aClass, Class<? extends Annotation> aAnnotation) {
		List<Method> vRet = new ArrayList<Method>();
		// getDeclaredMethods gives methods of any visibility declared in the class itself;
		// inherited ones are not searched.
		for (Method vMethod : aClass.getDeclaredMethods())
			if (vMethod.isAnnotationPresent(aAnnotation))
				vRet.add(vMethod);
		return vRet;
	}

	private List<String> getClassNames(String aPackage) {
		List<String> vRet = new ArrayList<String>();
		String vPath = aPackage.replace('.', '/');
		try {
			Enumeration<URL> vUrls = getClass().getClassLoader().getResources(vPath);
			while (vUrls.hasMoreElements()) {
				// Each classpath entry holding the package path contributes its classes, so one
				// package can span several folders and jars.
				URL vUrl = vUrls.nextElement();
				// Every jar entry under the path is taken, subpackages included. Names with "$"
				// are skipped, and 6 is the length of ".class": "a/b/C.class" gives "a.b.C".
				if ("jar".equals(vUrl.getProtocol())) {
					try (JarFile vJar = ((JarURLConnection) vUrl.openConnection()).getJarFile()) {
						for (Enumeration<JarEntry> vEntries = vJar.entries(); vEntries.hasMoreElements();) {
							String vEntry = vEntries.nextElement().getName();
							if (vEntry.startsWith(vPath + "/") && vEntry.endsWith(".class") && !vEntry.contains("$"))
								vRet.add(vEntry.substring(0, vEntry.length() - 6).replace('/', '.'));
						}
					}
				} else
					collect(new File(URLDecoder.decode(vUrl.getFile(), "UTF-8")), aPackage, vRet);
			}
		} catch (Exception e) {
			// An error stops the scan, but the names found so far are returned.
			LogManager.error(e);
		}
		return vRet;
	}

	private static void collect(File aDir, String aPackage, List<String> aNames) {
		File[] vFiles = aDir.listFiles();
		// listFiles returns null for a non-directory or an I/O error, which ends that branch
		// quietly. Each folder level extends the package name.
		for (int vI = 0; vFiles != null && vI < vFiles.length; vI++) {
			String vName = vFiles[vI].getName();
			if (vFiles[vI].isDirectory())
				collect(vFiles[vI], aPackage + "." + vName, aNames);
			else if (vName.endsWith(".class") && !vName.contains("$"))
				aNames.add(aPackage + "." + vName.substring(0, vName.length() - 6));
		}
	}
}
