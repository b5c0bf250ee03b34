package Telbetix.smeui.uiimage;

import Telbetix.smec_s.utility.TelbetixIconUtility;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uiutilities.TelbetixImageUtility;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;

/**
 * Gestione delle cartelle di immagini e icone per ambiente: una scheda per le immagini e una per
 * le icone, ciascuna con le cartelle degli ambienti e quella in uso.
 */
public class UIImageProducerDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/** Ambiente di cui sono in uso le immagini ("DEFAULT LOOCUP" per quelle di default) */
	public static String IMAGES_USED_ENVIRONMENT = null;
	/** Ambiente di cui sono in uso le icone ("DEFAULT LOOCUP" per quelle di default) */
	public static String ICONS_USED_ENVIRONMENT = null;

	public UIImageProducerDialog(MainGuiFrame aFrame) {
		// Modal dialog: setVisible(true) blocks until it is closed.
		super(aFrame, "Immagini e icone", true);
		// true makes the images panel and false the icons panel, matching the tab labels.
		UIImageProducerPanel vImages = new UIImageProducerPanel(true);
		vImages.setFilesLocation(TelbetixImageUtility.getDefaultImagePath(), TelbetixImageUtility.DEFAULT_IMAGE_PATH);
		UIImageProducerPanel vIcons = new UIImageProducerPanel(false);
		vIcons.setFilesLocation(TelbetixIconUtility.getDefaultIconPath(), TelbetixIconUtility.getIconPath());
		JTabbedPane vTabs = new JTabbedPane();
		vTabs.add("Immagini", vImages);
		vTabs.add("Icone", vIcons);
		getContentPane().add(vTabs, BorderLayout.CENTER);
		// pack runs before positioning, so centring uses the final size.
		pack();
		setLocationRelativeTo(aFrame);
	}
}
