package Telbetix.smeui.uidynamicimage;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uicommand.uimessage.UIMessageObject;
import Telbetix.smeui.uidynamicimage.ImageSetup.Attr;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import org.dom4j.Document;

/**
 * Creazione delle immagini dinamiche (programma IMD): l'impostazione dell'immagine viene dai
 * parametri della funzione (ImdWidth, ImdHeight, ...) e dall'oggetto 1 (T, P, K); l'immagine
 * composta e' scritta nella cartella ImdDir (o in quella temporanea) e la risposta riporta il
 * file come oggetto J1 PATHFILE. Con ImdEnbCach un file gia' presente e' riusato.
 */
public class UIImageManager {

	/**
	 * A lazy singleton. getInstance is synchronized so only one instance is created.
	 */
	private static UIImageManager sInstance = null;

	private UIImageManager() {
	}

	public static synchronized UIImageManager getInstance() {
		if (sInstance == null)
			sInstance = new UIImageManager();
		return sInstance;
	}

	/** L'impostazione dell'immagine della funzione. */
	static ImageSetup buildSetup(UIFunInputStructure aFunInput) {
		ImageSetup vSetup = new ImageSetup();
		Map<String, String> vParams = aFunInput.getParamVarList();
		if (vParams != null)
			for (Map.Entry<String, String> vEntry : vParams.entrySet())
				vSetup.put(vEntry.getKey(), vEntry.getValue());
		// The object 1 fields (T, P, K) are set after all the function parameters have been
		// copied.
		vSetup.setValue(Attr.TIPO, aFunInput.getTipoOggetto1());
		vSetup.setValue(Attr.PARAMETRO, aFunInput.getParametroOggetto1());
		vSetup.setValue(Attr.CODICE, aFunInput.getCodiceOggetto1());
		return vSetup;
	}

	public String getImage(MainGuiFrame aFrame, UIFunInputStructure aFunInput, Document aXmlDocument) {
		Document vDoc = UIXmlUtilities.buildLoocupDocument(aFunInput);
		try {
			ImageSetup vSetup = buildSetup(aFunInput);
			String vType = vSetup.getValue(Attr.DEST_FILE_TYPE, ImageSetup.DEFAULT_FILE_TYPE);
			String vDirName = vSetup.getValue(Attr.DIR_DEST, System.getProperty("java.io.tmpdir"));
			File vDir = new File(vDirName);
			// The directory is created unless CREATE_DIR_DEST is exactly "0"; an absent value also
			// creates it.
			if (!vDir.exists() && !"0".equals(vSetup.getValue(Attr.CREATE_DIR_DEST, "1")))
				vDir.mkdirs();
			// The default name includes the current millis, so without an explicit name every call
			// writes a new file and there is nothing to reuse.
			String vName = vSetup.getValue(Attr.DEST_FILE_NAME, ImageSetup.DEFAULT_FILE_NAME_PREFIX + System.currentTimeMillis());
			File vFile = new File(vDir, vName + "." + vType);
			boolean vCache = "1".equals(vSetup.getValue(Attr.ENABLE_CACHE, "0"));
			boolean vOverwrite = !"0".equals(vSetup.getValue(Attr.OVERWRITE, "1"));
			// An existing file is kept when ENABLE_CACHE is "1" or OVERWRITE is "0"; otherwise the
			// image is composed and written again. A missing file is always written.
			if (!(vFile.exists() && (vCache || !vOverwrite))) {
				BufferedImage vImg = new UIImageComposer(vSetup).getImage();
				ImageIO.write(vImg, vType, vFile);
			}
			// The response carries the absolute path as the J1 PATHFILE code and the bare file
			// name as its description.
			UIXmlUtilities.addOggetto(vDoc.getRootElement(), "J1", "PATHFILE", vFile.getAbsolutePath(), vFile.getName());
		} catch (Exception e) {
			LogManager.error(e);
			UIXmlUtilities.addMessage(vDoc, "Immagine non creata: " + e.getMessage(), aFunInput.toString(), 80, UIMessageObject.TYPE.INFORMATION);
		}
		return vDoc.asXML();
	}
}
