package Telbetix.smeui.uimainmodule;

import Telbetix.smeui.uimainmodule.session.SessionManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

public class MainApplicationInfo
{
	/**
	 * La riga seguente contiene la versione del programma. E', generalmente,
	 * in formato VRxMyyMMdd ad esempio V2R0M060901 indica
	 * la versione numero 2
	 * release 0
	 * gruppo di modifiche 06
	 * livello di modifica 09
	 * fix 01
	 */
	public static String VERSION = "V6R1M230915";
	
	/**
	 * This is replaced in the static block. Because readFileInVar returns an empty string on
	 * error, a missing version.info leaves the value empty rather than "UNKNOWN".
	 */
	public static String INSTALLED_VERSION = "UNKNOWN";
	
	/**
	 * Rappresenta la versione del modulo Java. 
	 * E' composta da due parti, una iniziale indicata anche sopra e una data di aggiornamento del modulo.
	 */
	static String JAVA_MODULE_VERSION;
	
	/**
	 * Cached result of getJavaModuleVersion, where null means it has not been computed yet.
	 */
	private static String iJavaModuleVersion;
	
	static
	{
		// This runs at class load, so SessionManager must already supply its root folder at that
		// point. The lines of the file are concatenated with no separator, so "a" and "b" become
		// "ab".
		INSTALLED_VERSION = readFileInVar(new File(SessionManager.getInstance().getRootFolder(), "version.info"));
		JAVA_MODULE_VERSION = "V6R1M230915-02B Stable 28/02/2025";
		iJavaModuleVersion = null;
	}
	
	/**
	 * @return the Java module version, based on JAVA_MODULE_VERSION and date of file Loocup.jar.
	 */
	public static String getJavaModuleVersion()
	{
		if (iJavaModuleVersion == null)
		{
			iJavaModuleVersion = JAVA_MODULE_VERSION;
			// Componi una versione alternativa per i test con la data del Jar.
			if (iJavaModuleVersion.toLowerCase().indexOf("beta") > 0)
			{
				String vClassPath = System.getProperty("java.class.path");
				if (vClassPath.indexOf("Loocup.jar") >= 0)
				{
					System.out.println("CLASSPATH= "+vClassPath);
					// Classpath entries are split on ';' only.
					String[] vJarPaths = vClassPath.split("[;]");
					for (int i = 0; vJarPaths != null && i < vJarPaths.length; i++)
					{
						JarFile jar = null;
						try
						{
							jar = new JarFile(vJarPaths[i]);
							if (jar != null && endsWith(jar.getName(), "Loocup.jar"))
							{
								// Ottengo gli attributi del file
								Attributes attributes = jar.getManifest().getMainAttributes();
								// Verifico che esistano gli attributi voluti
								String bd = attributes.getValue("Built-Date");
								long time = -1;
								// A Built-Date manifest entry must match yyyy-MM-dd HH:mm:ss.
								// Without it, the jar file's modification time is used.
								if (bd != null && bd.trim().length() > 0)
								{
									SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									time = df.parse(bd).getTime();
								}
								else
								{
									File f = new File(vJarPaths[i]);
									time = f.lastModified();
								}
								Date d = new Date(time);
								SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
								// Appends a space and the time in dd/MM/yyyy HH:mm:ss form, and
								// only the first matching jar is used.
								iJavaModuleVersion += " " + df.format(d);
								break;
							}
						}
						catch (Exception exc)
						{
							// A failing classpath entry is skipped and the next one is tried.
							exc.printStackTrace();
						}
					}
				}
			}
		}
		return iJavaModuleVersion;
	}
	
	private static boolean endsWith(String aString, String suffix)
	{
		if (aString == null || suffix == null)
			return false;
		// The match is case-insensitive. When the suffix is longer than the string, the offset is
		// negative and regionMatches returns false.
		int pos = aString.length() - suffix.length();
		return aString.regionMatches(true, pos, suffix, 0, suffix.length());
	}
	
	
	/** 
	 * This method returns content of aFile file. 
	 * @param aFile 
	 * @return the file content, or an empty string on error
	 */
	private static String readFileInVar(File aFile)
	{
		StringBuffer vStringBuffer = new StringBuffer();

		BufferedReader in = null;
		try
		{
			in = new BufferedReader(new FileReader(aFile));
			String vStr = null;
			while ((vStr = in.readLine()) != null)
			{
				vStringBuffer.append(vStr);
			}

			return vStringBuffer.toString();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return "";
	}
}
