package Telbetix.smeui.wfd;

import Telbetix.smeui.wfd.net.api.StatoImpegnoTelbetix;

import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

/**
 * Contesto di costruzione della rete: script, setup, chiavi, tipi degli oggetti di transizioni e
 * luoghi, dimensioni e i fornitori di menu e di informazioni sui luoghi (script del wizard, file di
 * log e fornitori di immagini e di attributi non sono tenuti).
 */
public class NetContext {

	/**
	 * Never null, because setScript maps null to an empty string and parsing splits the script
	 * without a check.
	 */
	private String iScript = "";
	private String iSetup = "";
	private boolean iDebugMode;
	private boolean iEditable = true;
	/**
	 * Default transition size in pixels, used when drawing and hit-testing transitions.
	 */
	private int iDefaultTransitionWidth = 80;
	private int iDefaultTransitionHeight = 50;
	private Rectangle iBounds = new Rectangle();
	/**
	 * Four slots, so keys 1 to 3 can be indexed by their number; an index outside 0..3 throws.
	 */
	private String[][] iKeys = new String[4][];
	private String iTipoTransizione = "";
	private String iParametroTransizione = "";
	private String iTipoLuogo = "";
	private String iParametroLuogo = "";
	private Map<String, StatoImpegnoTelbetix> iTransitionDescriptor = new HashMap<String, StatoImpegnoTelbetix>();
	private PlaceInfoProvider iPlaceInfoProvider;
	private PopupMenuBuilder iPopupMenuBuilder;

	public String getScript() {
		return iScript;
	}

	public void setScript(String aScript) {
		iScript = aScript != null ? aScript : "";
	}

	public String getSetup() {
		return iSetup;
	}

	public void setSetup(String aSetup) {
		iSetup = aSetup;
	}

	public void setLoocupWizardScript(String aLoocupWizardScript) {
	}

	public void setLogFilePath(String aLogFilePath) {
	}

	public boolean isDebugMode() {
		return iDebugMode;
	}

	public void setDebugMode(boolean aDebugMode) {
		iDebugMode = aDebugMode;
	}

	public boolean isEditable() {
		return iEditable;
	}

	public void setEditable(Boolean aEditable) {
		// A null value counts as editable.
		iEditable = aEditable == null || aEditable.booleanValue();
	}

	public int getDefaultTransitionWidth() {
		return iDefaultTransitionWidth;
	}

	public void setDefaultTransitionWidth(int aWidth) {
		iDefaultTransitionWidth = aWidth;
	}

	public int getDefaultTransitionHeight() {
		return iDefaultTransitionHeight;
	}

	public void setDefaultTransitionHeight(int aHeight) {
		iDefaultTransitionHeight = aHeight;
	}

	public Rectangle getBounds() {
		return iBounds;
	}

	public void setBounds(int aX, int aY, int aWidth, int aHeight) {
		iBounds = new Rectangle(aX, aY, aWidth, aHeight);
	}

	/**
	 * @param aIndex chiave 1, 2 o 3
	 */
	public void setKey(int aIndex, String aTipo, String aParametro, String aCodice) {
		// Stored as {tipo, parametro, codice}; isOrdine reads the tipo at position 0.
		iKeys[aIndex] = new String[] { aTipo, aParametro, aCodice };
	}

	/**
	 * @return tipo, parametro e codice della chiave, null se non impostata
	 */
	public String[] getKey(int aIndex) {
		return iKeys[aIndex];
	}

	/**
	 * @return true se la rete e' quella di un ordine (chiave 1 di tipo F1)
	 */
	public boolean isOrdine() {
		// False when key 1 has not been set.
		return iKeys[1] != null && "F1".equals(iKeys[1][0]);
	}

	public String getTipoTransizione() {
		return iTipoTransizione;
	}

	public void setTipoTransizione(String aTipo) {
		iTipoTransizione = aTipo;
	}

	public String getParametroTransizione() {
		return iParametroTransizione;
	}

	public void setParametroTransizione(String aParametro) {
		iParametroTransizione = aParametro;
	}

	public String getTipoLuogo() {
		return iTipoLuogo;
	}

	public void setTipoLuogo(String aTipo) {
		iTipoLuogo = aTipo;
	}

	public String getParametroLuogo() {
		return iParametroLuogo;
	}

	public void setParametroLuogo(String aParametro) {
		iParametroLuogo = aParametro;
	}

	public Map<String, StatoImpegnoTelbetix> getTransitionDescriptor() {
		return iTransitionDescriptor;
	}

	public void setTransitionDescriptor(Map<String, StatoImpegnoTelbetix> aTransitionDescriptor) {
		// May be set to null; the manager checks for null before each lookup.
		iTransitionDescriptor = aTransitionDescriptor;
	}

	public PlaceInfoProvider getPlaceInfoProvider() {
		return iPlaceInfoProvider;
	}

	public void setPlaceInfoProvider(PlaceInfoProvider aProvider) {
		iPlaceInfoProvider = aProvider;
	}

	public PopupMenuBuilder getPopupMenuBuilder() {
		return iPopupMenuBuilder;
	}

	public void setPopupMenuBuilder(PopupMenuBuilder aBuilder) {
		iPopupMenuBuilder = aBuilder;
	}

	public void setImageCreator(ImageCreator aCreator) {
	}

	public void setAttributeMapProvider(AttributeMapProvider aProvider) {
	}
}
