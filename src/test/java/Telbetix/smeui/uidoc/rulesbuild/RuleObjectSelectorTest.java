package Telbetix.smeui.uidoc.rulesbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The value pickers of the rule builder.
 */
public class RuleObjectSelectorTest {

	/** A font family picked for an object-typed variable comes back as the one value of the compound selection. */
	@Test
	public void pickedObjectIsReturnedByCompoundSelection() throws Exception {
		final RuleObjectSelector vSelector = new RuleObjectSelector(null, new RuleEnviroment(""));
		final String[][] vResult = new String[1][];
		Thread vPick = new Thread(() -> vResult[0] = vSelector.selectionComposta(new RuleEnvObject(5, "A01", "Carattere", "J1", "FONTNAME")));
		vPick.start();
		for (int i = 0; i < 100 && vPick.isAlive(); i++) {
			Thread.sleep(100);
			for (Window vWindow : Window.getWindows()) {
				final JOptionPane vPane = vWindow instanceof JDialog && vWindow.isShowing() ? find(vWindow) : null;
				if (vPane != null) {
					SwingUtilities.invokeAndWait(() -> vPane.setValue(JOptionPane.OK_OPTION));
				}
			}
		}
		vPick.join(1000);
		assertEquals(1, vResult[0].length);
		assertTrue(vResult[0][0].length() > 0);
	}

	private static JOptionPane find(Container aParent) {
		for (Component vChild : aParent.getComponents()) {
			JOptionPane vFound = vChild instanceof JOptionPane ? (JOptionPane) vChild : vChild instanceof Container ? find((Container) vChild) : null;
			if (vFound != null) {
				return vFound;
			}
		}
		return null;
	}
}
