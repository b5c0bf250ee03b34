package Telbetix.smeui.uicommand;

import Telbetix.smeui.uimainmodule.AbstractModulePanel;
import Telbetix.smeui.uimainmodule.CustomActionKeyFunction;
import Telbetix.smeui.uimainmodule.FunctionKeyObject;
import Telbetix.smeui.uimainmodule.events.FunctionToGuiEventDecoder;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Bottoniera del modulo: un bottone per ogni tasto funzione attivo del modulo (F01..F24, Invio) e
 * per ogni sua azione aggiunta, e a sinistra la scorciatoia in cui scrivere una funzione da
 * eseguire.
 */
public class UIButtonPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final AbstractModulePanel iModule;
	private final Hashtable<KeyStroke, UILoocupButton> iFixedButtons = new Hashtable<KeyStroke, UILoocupButton>();
	private final Hashtable<String, JButton> iCustomButtons = new Hashtable<String, JButton>();
	private final JPanel iButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	private final JPanel iShortPathPanel = new JPanel(new BorderLayout());

	public UIButtonPanel(AbstractModulePanel aModule) {
		super(new BorderLayout());
		iModule = aModule;
		// The field is cleared after every Enter, whether or not the text gave a usable function.
		final JTextField vShortPath = new JTextField(25);
		vShortPath.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				execShortPath(vShortPath.getText());
				vShortPath.setText("");
			}
		});
		iShortPathPanel.add(new JLabel(" > "), BorderLayout.WEST);
		iShortPathPanel.add(vShortPath, BorderLayout.CENTER);
		add(iShortPathPanel, BorderLayout.WEST);
		add(iButtons, BorderLayout.CENTER);
		buildButtons();
	}

	/** Esegue nel modulo la funzione scritta nella scorciatoia. */
	private void execShortPath(String aFun) {
		if (aFun == null || aFun.trim().length() == 0 || iModule == null || iModule.getMainFrame() == null)
			return;
		// Text that decodes to no event is ignored.
		GenericGuiEvent vEvent = new FunctionToGuiEventDecoder(iModule).getGuiEvent(aFun.trim());
		if (vEvent != null)
			iModule.getMainFrame().guiActionRequested(vEvent);
	}

	private void buildButtons() {
		if (iModule == null)
			return;
		Map<FunctionKeyObject, Boolean> vFixed = iModule.getFixedFunctionMap();
		if (vFixed != null) {
			List<FunctionKeyObject> vKeys = new ArrayList<FunctionKeyObject>(vFixed.keySet());
			// Keys are compared as strings, so the order is textual: "F01" < "F02" < "F10".
			vKeys.sort((a, b) -> a.getKey().compareTo(b.getKey()));
			for (final FunctionKeyObject vKey : vKeys) {
				// Keys marked inactive, or with no key stroke, get no button and are not reachable
				// through getFixedButton.
				if (!Boolean.TRUE.equals(vFixed.get(vKey)) || vKey.getKeyStroke() == null)
					continue;
				UILoocupButton vButton = new UILoocupButton(vKey.getKey() + (vKey.getText() == null || vKey.getText().isEmpty() ? "" : "=" + vKey.getText()));
				vButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// The loop variable is final, so each listener keeps its own key.
						iModule.performFunctionKey(vKey.getKeyStroke());
					}
				});
				iFixedButtons.put(vKey.getKeyStroke(), vButton);
				iButtons.add(vButton);
			}
		}
		List<CustomActionKeyFunction> vCustom = iModule.getCustomActionList();
		if (vCustom != null) {
			for (CustomActionKeyFunction vAction : vCustom) {
				FunctionKeyObject vKey = vAction.getButtonKey();
				// Custom actions without a button key or an action get no button.
				if (vKey == null || vAction.getAction() == null)
					continue;
				JButton vButton = new JButton(vKey.getKey() + "=" + vKey.getText());
				vButton.addActionListener(vAction.getAction());
				// A second action with the same key replaces the map entry, but both buttons stay
				// on the panel.
				iCustomButtons.put(vKey.getKey(), vButton);
				iButtons.add(vButton);
			}
		}
	}

	/** Il bottone del tasto fisso; null se il modulo non lo attiva. */
	public UILoocupButton getFixedButton(KeyStroke aStroke) {
		return iFixedButtons.get(aStroke);
	}

	/** Il bottone dell'azione aggiunta con il tasto indicato (ad es. "F05", "CtrlD"); null se non c'e'. */
	public JButton getCustomButton(String aKey) {
		return iCustomButtons.get(aKey);
	}

	public JPanel getShortPathPanel() {
		return iShortPathPanel;
	}

	/** Abilita o disabilita tutti i bottoni. */
	public void setEnabledButton(boolean aEnabled) {
		// Only the buttons change; the short-path field stays enabled.
		for (Component vComp : iButtons.getComponents())
			vComp.setEnabled(aEnabled);
	}
}
