package Telbetix.smedg.dgConf;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Coordinate di un'operazione del file schema: X e Y di partenza e di arrivo (vuote se non
 * numeriche).
 */
public class dgXYDefinitionPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private final JTextField iXFrom = new JTextField(5);
	private final JTextField iXTo = new JTextField(5);
	private final JTextField iYFrom = new JTextField(5);
	private final JTextField iYTo = new JTextField(5);

	public dgXYDefinitionPanel() {
		super(new GridLayout(2, 4, 4, 4));
		setBorder(BorderFactory.createTitledBorder("Coordinate"));
		add(new JLabel("X da"));
		add(iXFrom);
		add(new JLabel("Y da"));
		add(iYFrom);
		add(new JLabel("X a"));
		add(iXTo);
		add(new JLabel("Y a"));
		add(iYTo);
	}

	public void updatePanel(String aXFrom, String aXTo, String aYFrom, String aYTo) {
		iXFrom.setText(aXFrom);
		iXTo.setText(aXTo);
		iYFrom.setText(aYFrom);
		iYTo.setText(aYTo);
	}

	public void cleanUpPanel() {
		updatePanel("", "", "", "");
	}
}
