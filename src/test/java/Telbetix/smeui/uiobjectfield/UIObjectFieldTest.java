package Telbetix.smeui.uiobjectfield;

import static org.junit.Assert.assertEquals;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** The object field on its own, without a window. */
public class UIObjectFieldTest {

	/** A numeric field starts empty, and a read-only one without a window clears its error state. */
	@Test
	public void numericFieldStartsEmptyAndReadOnlyFieldClearsItsError() throws Exception {
		final String[] vText = new String[1];
		// The field is built and used on the event thread. Its text is copied out through a
		// one-element array because the anonymous class can only capture final locals.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				UIObjectField vField = new UIObjectField(null, null, null, "NR", "", 7, 2, null);
				vText[0] = vField.iTextField.getText();
				vField.setEditable(false);
				// Must not throw even though the field has no window.
				vField.setErrorState(false);
			}
		});
		assertEquals("", vText[0]);
	}
}
