package Telbetix.smeui.uicommand;

import Telbetix.smec_s.utility.ParentModalDialog;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * Finestra modale con un pannello centrale per il contenuto e, in basso, i bottoni OK e Annulla
 * (Invio e F12/Esc).
 */
public class UILoocUpDialog extends ParentModalDialog {

	private static final long serialVersionUID = 1L;

	private final JPanel iCenterPanel = new JPanel();
	private final JPanel iButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	private final UILoocUpOKButton iOKButton = new UILoocUpOKButton(true);
	private final UILoocUpAnnullButton iAnnullButton = new UILoocUpAnnullButton(true);

	public UILoocUpDialog(Frame aFrame, boolean aModal) {
		super(aFrame, aModal);
		init();
	}

	public UILoocUpDialog(Dialog aDialog, boolean aModal) {
		super(aDialog, aModal);
		init();
	}

	private void init() {
		// OK is bound to Enter and Annulla to F12 and Esc, across the whole window.
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(iCenterPanel, BorderLayout.CENTER);
		getContentPane().add(iButtonPanel, BorderLayout.SOUTH);
		iButtonPanel.add(iOKButton);
		iButtonPanel.add(iAnnullButton);
		iOKButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Listeners delegate to the methods so subclasses can override actionOK and
				// actionAnnulla.
				actionOK(e);
			}
		});
		iAnnullButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionAnnulla(e);
			}
		});
	}

	public JPanel getCenterPanel() {
		return iCenterPanel;
	}

	public JPanel getButtonPanel() {
		return iButtonPanel;
	}

	public UILoocUpOKButton getOKButton() {
		return iOKButton;
	}

	/** Conferma: chiude la finestra. */
	public void actionOK(ActionEvent aEvent) {
		// OK and cancel both only hide the window. A subclass must record which one was used if
		// callers need to know.
		setVisible(false);
	}

	/** Annulla: chiude la finestra. */
	public void actionAnnulla(ActionEvent aEvent) {
		setVisible(false);
	}
}
