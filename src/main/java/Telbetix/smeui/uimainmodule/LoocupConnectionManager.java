/*
 * Stores and lists saved connections on disk under a LOOCUP_CON folder. initialize picks the base
 * folder and the current user's subfolder, and must run before the other methods, which read the
 * paths it keeps in two fields. saveCurrentConnection turns the live session settings from
 * MainGuiFrame and MainApplication into a small XML setup document. It writes that document as
 * GRA_COM.S10 inside a new folder named after the connection, placed in a group folder or in the
 * user's Predefinito folder. The three list methods rebuild the saved state from the file tree:
 * .S10 files become connections, user subfolders become groups, and base subfolders become
 * profiles.
 */
package Telbetix.smeui.uimainmodule;

import Telbetix.smec_s.net.AbstractNetServer;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.SystemUtils;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uimainmodule.variables.UIVariableManager;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.io.File;
import java.io.IOException;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Gestisce le connessioni salvate nella cartella LOOCUP_CON.
 */
public class LoocupConnectionManager
{
	/**
	 * Name of the subfolder, inside the user's folder, that holds connections saved without a
	 * group.
	 */
	private static final String PREDEFINITO = "Predefinito";
	/**
	 * The current user's folder, base path plus SystemUtils.USER_NAME; null until initialize runs,
	 * so getConDir and everything built on it need initialize first.
	 */
	private File iLoocupConDir = null;
	/**
	 * Either "../LOOCUP_CON" or "LOOCUP_CON", as chosen by initialize; the profile list reads its
	 * subfolders.
	 */
	private String iLoocupConBasePath;
	
	/**
	 * Inizializza la cartella delle connessioni dell'utente corrente.
	 */
	public File initialize()
	{
		// Determina il percorso base delle connessioni.
		iLoocupConBasePath = ".." + File.separator + "LOOCUP_CON";
		File vLoocupConDir = new File(iLoocupConBasePath);
		// The parent-relative folder wins only if it exists as a directory; otherwise the path
		// relative to the working directory is used even if it does not exist yet.
		if (!vLoocupConDir.exists() || !vLoocupConDir.isDirectory())
		{
			iLoocupConBasePath = "LOOCUP_CON";
			vLoocupConDir = new File(iLoocupConBasePath);
		}

		iLoocupConDir = new File(iLoocupConBasePath + File.separator + SystemUtils.USER_NAME);
		// setto la var amb con dir.
		try
		{
			// The *LOOCUP_CON variable gets the base folder, not the user subfolder; the absolute
			// path is the fallback when the canonical one cannot be resolved.
			UIVariableManager.setVarValue("*LOOCUP_CON", vLoocupConDir.getCanonicalPath());
		}
		catch (IOException vExc)
		{
			UIVariableManager.setVarValue("*LOOCUP_CON", vLoocupConDir.getAbsolutePath());
		}
		return iLoocupConDir;
	}
	
	public File getConDir()
	{
		return iLoocupConDir;
	}
	
	public String getConDirBasePath()
	{
		return iLoocupConBasePath;
	}
	
	public File getConDirPredefinito()
	{
		try
		{
			// Resolves the user folder canonically and appends Predefinito; returns null after
			// logging if resolution fails.
			return FileUtility.getFile(getConDir().getCanonicalPath() + File.separator + PREDEFINITO);
		}
		catch (IOException e)
		{
			LogManager.error(e);
		}
		return null;
	}

	/**
	 * Salva la connessione corrente nella cartella del gruppo indicato o in quella predefinita.
	 * @param aFunInput
	 * @return il nome della connessione salvata
	 */
	public String saveCurrentConnection(UIFunInputStructure aFunInput)
	{
		StringBuffer vXMLRisposte = new StringBuffer();
		vXMLRisposte.append("<?xml version=\"1.0\" encoding=\"" + MainApplication.ENCODING + "\"?>");
		vXMLRisposte.append("<Base><SecList><Setup/></SecList></Base>");

	    Document vArgsVector = UIXmlUtilities.buildDocumentFromXmlString(vXMLRisposte.toString());
		Element vSetup = (Element) vArgsVector.selectSingleNode("/Base/SecList/Setup");
		vSetup.addAttribute("SYS", MainGuiFrame.getSystem());
		
		String vUser = null;
		// With SSO the user is the fixed text "SSO" and no USR or PWD attributes are written;
		// otherwise the link user takes priority over the GUI user.
		if (AbstractNetServer.getInstance().isSSOConnectionType(MainGuiFrame.getClientSessionID()))
		{
			vSetup.addAttribute("SSO", "Yes");
			vUser = "SSO";
		}
		else
		{
			String vLinkUser = AbstractNetServer.getInstance().getLinkUser(MainGuiFrame.getClientSessionID());
			if (StringUtility.isNotEmpty(vLinkUser))
			{
				vUser = vLinkUser;
			}
			else if (StringUtility.isNotEmpty(MainGuiFrame.getUser()))
			{
				vUser = MainGuiFrame.getUser();
			}
			if (StringUtility.isNotEmpty(vUser))
			{
				vSetup.addAttribute("USR", vUser);
			}
			if (StringUtility.isNotEmpty(MainGuiFrame.getPassword()))
			{
				vSetup.addAttribute("PWD", MainGuiFrame.getPassword());
			}
		}
		vSetup.addAttribute("ENV", MainGuiFrame.getCodiceAmbienteStatic());
		if (MainApplication.DEBUG)
		{
			vSetup.addAttribute("DBG", "Yes");
		}
		if (MainApplication.getEncPassed())
		{
			vSetup.addAttribute("ENC", MainApplication.ENCODING);
		}
		
		// Default name is system, user and environment joined by underscores, each part only if
		// non-empty; for example system S1, user U1, environment PRD gives "S1_U1_PRD".
		String vConnName = aFunInput.getParamValue("CNAME");
		if (StringUtility.isEmpty(vConnName))
		{
			vConnName = MainGuiFrame.getSystem();
			if (StringUtility.isNotEmpty(vUser))
			{
				vConnName = vConnName + "_" + vUser;
			}
			if (StringUtility.isNotEmpty(MainGuiFrame.getCodiceAmbienteStatic()))
			{
				vConnName = vConnName + "_" + MainGuiFrame.getCodiceAmbienteStatic();
			}
		}
		String vConnGroup = aFunInput.getParamValue("CGRP");
		
		// Check per immagine icona.
		String vConnImage = aFunInput.getParamValue("CIMG");
		File vFileImgConn = FileUtility.getFile(vConnImage);
		// A missing or unresolvable image only logs a warning; the save goes on and the copy step
		// below is skipped when the file is null.
		if (!StringUtility.isNotEmpty(vConnImage) || vFileImgConn == null)
		{
			LogManager.warn(LogManager.LOGGER.ALL, "Immagine non valida");
		}
		
		File vConnFolder = null;
		if (StringUtility.isNotEmpty(vConnGroup))
		{
			//connessione appartenente ad un gruppo
			vConnFolder= FileUtility.getFile(FileUtility.validateStringAsCompletePath(vConnGroup) + File.separator + FileUtility.validateStringAsPath(vConnName));
		}
		else
		{
			//connessione nella lista di predefinite
			try
			{
				vConnFolder= FileUtility.getFile(getConDirPredefinito().getCanonicalPath() + File.separator + FileUtility.validateStringAsPath(vConnName));
			}
			catch (IOException e)
			{
				LogManager.error(e);
			}
		}
		
		
		if (vConnFolder == null)
		{
			LogManager.warn(LogManager.LOGGER.ALL, "Attenzione: impossibile creare la cartella delle connessioni!");
			throw new RuntimeException(LangManager.getMessage("MSG.0467"));
		}

		// An existing folder is never overwritten; the caller must choose another name.
		if (vConnFolder.exists())
		{
			LogManager.warn(LogManager.LOGGER.ALL, "Attenzione: la connessione esiste già! Inidicare un nome differente.");
			throw new RuntimeException(LangManager.getMessage("MSG.0468"));
		}
		
		File vSetupFile = FileUtility.getFileWithMkDirs(vConnFolder.getAbsolutePath() + File.separator + "GRA_COM" + ".S10");
		
		try
		{
			FileUtility.write(UIXmlUtilities.writeToStringFromDocument(vArgsVector), vSetupFile);
			if (vFileImgConn != null)
			{
				// The icon is stored under the fixed name J1PATHDIR, keeping the source file's
				// extension.
				File vDestImg = FileUtility.getFile(vConnFolder.getAbsolutePath() + File.separator + "J1PATHDIR" + FileUtility.getFileExtension(vFileImgConn, true));
				FileUtility.copy(vFileImgConn, vDestImg);
			}
			return vConnName;
		}
		catch (IOException e)
		{
			LogManager.error(e);
			// Write or copy failures are logged and surfaced as a RuntimeException carrying a
			// localized message, like the two checks above.
			throw new RuntimeException(LangManager.getMessage("MSG.0469"));
		}
	}
	
	public LoocupConnection[] getLoocupConnectionList()
	{
		// Searches the user folder recursively, so .S10 files in group folders and in Predefinito
		// are all listed.
		File[] vConnFile = FileUtility.recursiveFileList(getConDir(), FileUtility.getFileFilterSuffix(".S10", false), false);
		LoocupConnection[] vResult = new LoocupConnection[vConnFile.length];
		for (int i = 0; i < vConnFile.length; i++)
		{
			vResult[i] = new LoocupConnection(vConnFile[i]);
		}
		return vResult;
	}
	
	public LoocupConnGroup[] getLoocupConnGroupList()
	{
		// Only direct subfolders of the user folder are read, so Predefinito also appears as a
		// group.
		File[] vConnFile = FileUtility.listDirs(getConDir());
		LoocupConnGroup[] vResult = new LoocupConnGroup[vConnFile.length];
		for (int i = 0; i < vConnFile.length; i++)
		{
			vResult[i] = new LoocupConnGroup(vConnFile[i]);
		}
		return vResult;
	}

	public LoocupConnProfile[] getLoocupConnProfileList()
	{
		// Reads subfolders of the base path, one level above the user folder, so the current
		// user's own folder is among them.
		File[] vConnFile = FileUtility.listDirs(FileUtility.getFile(getConDirBasePath()));
		LoocupConnProfile[] vResult = new LoocupConnProfile[vConnFile.length];
		for (int i = 0; i < vConnFile.length; i++)
		{
			vResult[i] = new LoocupConnProfile(vConnFile[i]);
		}
		return vResult;
	}
}
