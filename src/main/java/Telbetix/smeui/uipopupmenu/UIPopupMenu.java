package Telbetix.smeui.uipopupmenu;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uicart.UICart;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.events.GuiEventListener;
import Telbetix.smeui.uiutilities.UIFunctionDecoder;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Menu popup di un oggetto. Le voci (Oggetto con Testo, Exec e icona i) sono quelle della UIPopup
 * restituita dalla funzione F(TRE;*POP;) sull'oggetto; la voce di testata, se data, esegue la
 * funzione del nodo cliccato, il menu del carrello (UICart) aggiunge l'oggetto o la funzione ai
 * preferiti e "Copia codice" copia il codice negli appunti.
 */
public class UIPopupMenu extends JPopupMenu {

	private static final long serialVersionUID = 1L;

	/** Cartella delle icone delle voci */
	public static final String ICONS_DIR = "LOOCUP_IMG" + File.separator + "ICO" + File.separator;
	/** Icona delle voci dei preferiti */
	public static ImageIcon iBIcon = new ImageIcon(ICONS_DIR + "pref.gif");
	/** Funzione che restituisce le voci del popup dell'oggetto */
	public static final String POPUP_FUN = "F(TRE;*POP;)";

	private final Container iContainer;
	private final GuiEventListener iListener;
	private final Component iSource;
	private final String iSessionID;
	private final Oggetto iOggetto;

	public UIPopupMenu(Container aContainer, GuiEventListener aListener, String aSessionID, Oggetto aOggetto) {
		// The container also serves as the event source.
		this(aContainer, aListener, aContainer, aSessionID, aOggetto);
	}

	public UIPopupMenu(Container aContainer, GuiEventListener aListener, Component aSource, String aSessionID, Oggetto aOggetto) {
		this(aContainer, aListener, aSource, aSessionID, aOggetto, null, null, null, null, null);
	}

	/**
	 * Con aExec la prima voce, di testo aTesto (o la descrizione dell'oggetto), esegue la funzione
	 * del nodo con i suoi valori; aFontStyle "B" la scrive in grassetto.
	 */
	public UIPopupMenu(Container aContainer, GuiEventListener aListener, Component aSource, String aSessionID, Oggetto aOggetto, String aTesto,
			String aIcona, String aExec, String aFontStyle, String[] aValori) {
		iContainer = aContainer;
		iListener = aListener;
		iSource = aSource;
		iSessionID = aSessionID;
		iOggetto = aOggetto;
		// A header item is added only with a non-blank aExec and an object. An empty aTesto falls
		// back to the object description.
		if (aExec != null && aExec.trim().length() > 0 && aOggetto != null) {
			UIMenuItem vItem = new UIMenuItem(aTesto != null && aTesto.length() > 0 ? aTesto : aOggetto.getDescrizione());
			if ("B".equalsIgnoreCase(aFontStyle))
				vItem.setFont(vItem.getFont().deriveFont(Font.BOLD));
			if (aIcona != null && aIcona.length() > 0)
				vItem.setIcon(new ImageIcon(ICONS_DIR + aIcona));
			vItem.addActionListener(new UIPopupListener(this, aOggetto.getTipo(), aOggetto.getParametro(), aOggetto.getCodice(),
					aOggetto.getDescrizione(), aIcona, aExec, aValori));
			add(vItem);
			addSeparator();
		}
		// Object items follow the header. With no object, the menu holds only the header, or
		// nothing.
		addObjectItems(aIcona, aExec, aValori);
	}

	private void addObjectItems(String aIcona, String aExec, String[] aValori) {
		if (iOggetto == null)
			return;
		try {
			UIFunInputStructure vFun = UIFunctionDecoder.getFunInputStructure(completeFunction(POPUP_FUN, iOggetto.getTipo(), iOggetto.getParametro(),
					iOggetto.getCodice()));
			Document vDoc = UIXmlUtilities.buildDocumentFromXmlString(UIXmlProvider.readXml(vFun));
			// Items come from the Oggetto children of a UIPopup element directly under the root.
			Element vPopup = vDoc == null ? null : vDoc.getRootElement().element("UIPopup");
			if (vPopup != null) {
				for (Iterator<?> vIt = vPopup.elementIterator("Oggetto"); vIt.hasNext();) {
					Element vEl = (Element) vIt.next();
					// A missing Testo shows the Exec as the text. Blank text or "-" gives a
					// separator instead of an item.
					String vExec = vEl.attributeValue("Exec", "");
					String vTesto = vEl.attributeValue("Testo", vExec);
					if (vTesto.trim().length() == 0 || "-".equals(vTesto.trim())) {
						addSeparator();
						continue;
					}
					UIMenuItem vItem = new UIMenuItem(vTesto);
					String vIcona = vEl.attributeValue(UIXmlUtilities.ICO);
					if (vIcona != null && vIcona.length() > 0)
						vItem.setIcon(new ImageIcon(ICONS_DIR + vIcona));
					vItem.addActionListener(new UIPopupListener(this, iOggetto.getTipo(), iOggetto.getParametro(), iOggetto.getCodice(),
							iOggetto.getDescrizione(), vIcona, vExec, null));
					add(vItem);
				}
			}
		} catch (Exception e) {
			// Any failure reading or parsing the popup is only logged, and the menu still gets the
			// cart and copy entries.
			LogManager.error(e);
		}
		// Adds a separator only when something precedes the cart and copy entries.
		if (getComponentCount() > 0)
			addSeparator();
		// The cart menu gets the container itself if it is a window, otherwise its window
		// ancestor, which may be null.
		JMenu vCart = UICart.buildCartMenu(iContainer instanceof Window ? (Window) iContainer : SwingUtilities.getWindowAncestor(iContainer),
				iOggetto.getTipo(), iOggetto.getParametro(), iOggetto.getCodice(), iOggetto.getDescrizione(), aIcona, aExec, aValori);
		if (vCart != null)
			add(vCart);
		UIMenuItem vCopy = new UIMenuItem("Copia codice");
		vCopy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A null code copies an empty string.
				String vCodice = iOggetto.getCodice() == null ? "" : iOggetto.getCodice();
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(vCodice), null);
			}
		});
		add(vCopy);
	}

	/** La funzione con l'oggetto 1 indicato, se non ne ha gia' uno. */
	static String completeFunction(String aFunction, String aTipo, String aParametro, String aCodice) {
		// An object 1 is detected at the start or after a space. For example, "F(TRE;*POP;)" with
		// tipo T, a null parametro and codice C becomes "F(TRE;*POP;) 1(T;;C)", with nulls as
		// empty parts.
		if (aFunction.contains(" 1(") || aFunction.startsWith("1("))
			return aFunction;
		return aFunction + " 1(" + (aTipo == null ? "" : aTipo) + ";" + (aParametro == null ? "" : aParametro) + ";"
				+ (aCodice == null ? "" : aCodice) + ")";
	}

	public GuiEventListener getGuiEventListener() {
		return iListener;
	}

	public Component getSourceComponent() {
		// Falls back to the container when no source was given.
		return iSource != null ? iSource : iContainer;
	}

	public String getSessionID() {
		return iSessionID;
	}

	public Oggetto getOggetto() {
		return iOggetto;
	}
}
