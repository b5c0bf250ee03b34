package Telbetix.smedg.dgConf;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Definizione del testo di un'operazione del file schema: dimensione del font e della riga, tipo
 * e stile del font, colori di sfondo, bordo e testo, e il testo.
 */
public class dgSpecificsDefPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private final JTextField iFontDim = new JTextField(4);
	private final JTextField iRowDim = new JTextField(4);
	private final JTextField iFontType = new JTextField(2);
	private final JTextField iFontStyle = new JTextField(2);
	private final JTextField iBgColour = new JTextField(2);
	private final JTextField iBorderColour = new JTextField(2);
	private final JTextField iFontColour = new JTextField(2);
	private final JTextField iText = new JTextField(30);

	public dgSpecificsDefPanel() {
		super(new GridLayout(0, 2, 4, 4));
		setBorder(BorderFactory.createTitledBorder("Testo"));
		add(new JLabel("Dimensione font"));
		add(iFontDim);
		add(new JLabel("Altezza riga"));
		add(iRowDim);
		add(new JLabel("Tipo font"));
		add(iFontType);
		add(new JLabel("Stile font"));
		add(iFontStyle);
		add(new JLabel("Colore sfondo"));
		add(iBgColour);
		add(new JLabel("Colore bordo"));
		add(iBorderColour);
		add(new JLabel("Colore testo"));
		add(iFontColour);
		add(new JLabel("Testo"));
		add(iText);
	}

	public void updatePanel(String aFontDim, String aRowDim, String aFontType, String aFontStyle, String aBgColour, String aBorderColour,
			String aFontColour, String aText) {
		iFontDim.setText(aFontDim);
		iRowDim.setText(aRowDim);
		iFontType.setText(aFontType);
		iFontStyle.setText(aFontStyle);
		iBgColour.setText(aBgColour);
		iBorderColour.setText(aBorderColour);
		iFontColour.setText(aFontColour);
		iText.setText(aText);
	}

	public void cleanUpPanel() {
		updatePanel("", "", "", "", "", "", "", "");
	}

	public String getText() {
		return iText.getText();
	}
}
