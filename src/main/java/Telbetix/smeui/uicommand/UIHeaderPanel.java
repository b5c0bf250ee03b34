package Telbetix.smeui.uicommand;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smeui.uimainmodule.AbstractModulePanel;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Testata del modulo: i due titoli e gli oggetti su cui lavora (fino a quattro) con l'oggetto
 * grafico del modulo.
 */
public class UIHeaderPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final AbstractModulePanel iModule;
	private final JLabel iTitle1 = new JLabel();
	private final JLabel iTitle2 = new JLabel();
	private final JLabel[] iObjects = { new JLabel(), new JLabel(), new JLabel(), new JLabel() };
	private final JLabel iGraphicObject = new JLabel();

	public UIHeaderPanel(AbstractModulePanel aModule, Oggetto aObject1, Oggetto aObject2, Oggetto aObject3, Oggetto aGraphicObject, String aTitle1,
			String aTitle2) {
		super(new BorderLayout());
		iModule = aModule;
		iTitle1.setFont(iTitle1.getFont().deriveFont(Font.BOLD, 14f));
		JPanel vTitles = new JPanel(new GridLayout(2, 1));
		vTitles.add(iTitle1);
		vTitles.add(iTitle2);
		// There are always four object slots; the constructor fills three, and the fourth is set
		// only through setObject4.
		JPanel vObjects = new JPanel(new GridLayout(1, iObjects.length));
		for (JLabel vLabel : iObjects)
			vObjects.add(vLabel);
		add(vTitles, BorderLayout.CENTER);
		add(vObjects, BorderLayout.SOUTH);
		add(iGraphicObject, BorderLayout.EAST);
		setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
		setTitle1(aTitle1);
		setTitle2(aTitle2);
		setObject1(aObject1);
		setObject2(aObject2);
		setObject3(aObject3);
		// The graphic object goes to the right of the titles and uses the same code/description
		// format.
		setObject(iGraphicObject, aGraphicObject);
	}

	public AbstractModulePanel getModule() {
		return iModule;
	}

	public void setTitle1(String aTitle) {
		iTitle1.setText(aTitle == null ? "" : aTitle);
	}

	public void setTitle2(String aTitle) {
		iTitle2.setText(aTitle == null ? "" : aTitle);
	}

	public void setObject1(Oggetto aObject) {
		setObject(iObjects[0], aObject);
	}

	public void setObject2(Oggetto aObject) {
		setObject(iObjects[1], aObject);
	}

	public void setObject3(Oggetto aObject) {
		setObject(iObjects[2], aObject);
	}

	public void setObject4(Oggetto aObject) {
		setObject(iObjects[3], aObject);
	}

	/** L'etichetta mostra codice e descrizione dell'oggetto, con tipo e parametro come suggerimento. */
	private static void setObject(JLabel aLabel, Oggetto aObject) {
		// A missing object or an empty code clears both the text and the tooltip, so an earlier
		// object does not stay visible.
		if (aObject == null || aObject.getCodice() == null || aObject.getCodice().length() == 0) {
			aLabel.setText("");
			aLabel.setToolTipText(null);
			return;
		}
		String vDesc = aObject.getDescrizione();
		// Example: code "A1" with description "Test" shows "A1 - Test"; with no description, just
		// "A1".
		aLabel.setText(aObject.getCodice() + (vDesc == null || vDesc.isEmpty() ? "" : " - " + vDesc));
		// Tipo and parametro are joined with no separator.
		aLabel.setToolTipText(aObject.getTipo() + aObject.getParametro());
	}
}
