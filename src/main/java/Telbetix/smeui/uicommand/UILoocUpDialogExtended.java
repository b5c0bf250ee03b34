package Telbetix.smeui.uicommand;

import Telbetix.smec_s.icone.IconUtility;
import Telbetix.smec_s.utility.ParentModalDialog;
import Telbetix.smeui.uimainmodule.AbstractModulePanel;
import Telbetix.smeui.uimainmodule.CustomActionKeyFunction;
import Telbetix.smeui.uimainmodule.FunctionKeyObject;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uimainmodule.events.GuiEventListener;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Finestra modale a tasti funzione: un pannello centrale e una barra di bottoni in basso. Invio,
 * F1, F3 e F12 chiamano functionENTERPerformed, functionF1Performed, functionF3Performed e
 * functionF12Performed; le azioni
 * aggiunte con addCustomAction diventano tasti e bottoni. Il pannello centrale e' il modulo della
 * finestra.
 */
public class UILoocUpDialogExtended extends ParentModalDialog implements GuiEventListener {

	private static final long serialVersionUID = 1L;

	/** Icona dei messaggi */
	protected static final URL W_ICON = IconUtility.getIcon("LOOCUP_WARNING");

	protected String iResult = null;
	protected JPanel iBottomPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	protected ArrayList<CustomActionKeyFunction> iAddedCustomActionList = new ArrayList<CustomActionKeyFunction>();
	/** Il pannello centrale e' il modulo della finestra: le azioni dei suoi tasti sono attribuite a lui */
	private final AbstractModulePanel iCenterPanel = new AbstractModulePanel() {
		private static final long serialVersionUID = 1L;

		/** I tasti funzione legati dal modulo sono quelli della finestra. */
		public void performFunctionKey(KeyStroke aStroke) {
			performDialogKey(aStroke);
		}
	};
	private boolean iButtonsBuilt = false;
	private final ArrayList<JButton> iCustomButtons = new ArrayList<JButton>();

	public UILoocUpDialogExtended(Frame aFrame, boolean aModal) {
		super(aFrame, aModal);
		init();
	}

	public UILoocUpDialogExtended(Dialog aDialog, boolean aModal) {
		super(aDialog, aModal);
		init();
	}

	private void init() {
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(iCenterPanel, BorderLayout.CENTER);
		getContentPane().add(iBottomPanel, BorderLayout.SOUTH);
		// These bindings sit on the root pane and fire from anywhere in the focused window. A
		// later binding of the same stroke, for example through addCustomAction, replaces them.
		bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "ENTER", new Runnable() {
			public void run() {
				functionENTERPerformed();
			}
		});
		bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0, false), "F1", new Runnable() {
			public void run() {
				functionF1Performed();
			}
		});
		bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0, false), "F3", new Runnable() {
			public void run() {
				functionF3Performed();
			}
		});
		bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0, false), "F12", new Runnable() {
			public void run() {
				functionF12Performed();
			}
		});
		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				// onLoad runs once, at the first opening of the window.
				onLoad();
			}
		});
	}

	private void bindKey(KeyStroke aStroke, String aName, final Runnable aRun) {
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(aStroke, aName);
		getRootPane().getActionMap().put(aName, new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				aRun.run();
			}
		});
	}

	public JPanel getCenterPanel() {
		return iCenterPanel;
	}

	/**
	 * Esegue il tasto nella finestra: Invio, F1, F3 e F12 le sue funzioni, gli altri l'azione
	 * aggiunta per quel tasto, se c'e'.
	 */
	protected void performDialogKey(KeyStroke aStroke) {
		// The four fixed keys always take precedence over custom actions bound to the same stroke.
		if (AbstractModulePanel.ENTER_KEY.equals(aStroke))
			functionENTERPerformed();
		else if (AbstractModulePanel.F01_KEY.equals(aStroke))
			functionF1Performed();
		else if (AbstractModulePanel.F03_KEY.equals(aStroke))
			functionF3Performed();
		else if (AbstractModulePanel.F12_KEY.equals(aStroke))
			functionF12Performed();
		else
			for (CustomActionKeyFunction vCustom : getAddedCustomActionList())
				if (aStroke != null && aStroke.equals(vCustom.getKeyStroke()) && vCustom.getAction() != null) {
					vCustom.getAction().actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, aStroke.toString()));
					return;
				}
	}

	/** Il modulo della finestra (il pannello centrale). */
	public AbstractModulePanel getModulePanel() {
		return iCenterPanel;
	}

	/** Lega il tasto all'azione e la aggiunge ai bottoni della barra in basso. */
	public void addCustomAction(KeyStroke aStroke, FunctionKeyObject aButtonKey, UIAbstractAction aAction) {
		CustomActionKeyFunction vCustom = new CustomActionKeyFunction();
		vCustom.setKeyStroke(aStroke);
		vCustom.setButtonKey(aButtonKey);
		vCustom.setAction(aAction);
		iAddedCustomActionList.add(vCustom);
		if (aStroke != null) {
			// The size after adding gives each action a distinct name: CUSTOM_1, CUSTOM_2 and so
			// on.
			String vName = "CUSTOM_" + iAddedCustomActionList.size();
			getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(aStroke, vName);
			getRootPane().getActionMap().put(vName, aAction);
		}
		// The bar is rebuilt at the next show, so actions added after an opening also get a
		// button.
		iButtonsBuilt = false;
	}

	/** Lega il tasto a un bottone che invia ad aListener la funzione (Exec) dell'elemento Oggetto. */
	public void addCustomAction(KeyStroke aStroke, org.dom4j.Element aButtonElement, GuiEventListener aListener) {
		// This button is added to the bar at once and is not tracked by buildButtons, so a rebuild
		// neither removes nor duplicates it.
		UILoocupButton vButton = new UILoocupButton(aStroke, aButtonElement, this, aListener, true);
		iBottomPanel.add(vButton);
		iBottomPanel.revalidate();
	}

	/** F1: mostra l'elenco dei tasti aggiunti alla finestra. */
	public void functionF1Performed() {
		StringBuilder vHelp = new StringBuilder();
		for (CustomActionKeyFunction vCustom : getAddedCustomActionList())
			if (vCustom.getButtonKey() != null)
				vHelp.append(vCustom.getButtonKey().toString()).append('\n');
		// With no added keys, the window title is shown instead of an empty message.
		javax.swing.JOptionPane.showMessageDialog(this, vHelp.length() > 0 ? vHelp.toString() : getTitle(), getTitle(),
				javax.swing.JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Aggiunge alla barra un bottone per ogni elemento Oggetto (J1/KEY) della lista: il bottone
	 * risponde al tasto dell'elemento ed esegue il suo Exec con aListener.
	 */
	public void addButtonList(java.util.List<?> aButtonList, GuiEventListener aListener) {
		if (aButtonList == null)
			return;
		for (Object vObj : aButtonList) {
			// Entries that are not XML elements are skipped silently.
			if (!(vObj instanceof org.dom4j.Element))
				continue;
			org.dom4j.Element vEl = (org.dom4j.Element) vObj;
			iBottomPanel.add(new UILoocupButton(getKeyStroke(vEl), vEl, this, aListener, true));
		}
		iBottomPanel.revalidate();
	}

	public ArrayList<CustomActionKeyFunction> getAddedCustomActionList() {
		return iAddedCustomActionList;
	}

	/** Tasti fissi della finestra e loro abilitazione; nessuno per default. */
	public Hashtable<FunctionKeyObject, Boolean> getAddedFixFunctionActivationHash() {
		// This returns a new empty table on each call, so changes to the result are not kept.
		return new Hashtable<FunctionKeyObject, Boolean>();
	}

	/** Un bottone per ogni azione aggiunta, con il nome del suo tasto. */
	protected void buildButtons() {
		// Only buttons made here are removed first; buttons made from elements stay.
		for (JButton vOld : iCustomButtons)
			iBottomPanel.remove(vOld);
		iCustomButtons.clear();
		for (final CustomActionKeyFunction vCustom : getAddedCustomActionList()) {
			KeyStroke vStroke = vCustom.getKeyStroke();
			// The label text comes from the button key text, or else from the action's NAME.
			// Example: stroke F5 with text "Conferma" gives "F5=Conferma"; with no name, just
			// "F5".
			Object vName = vCustom.getButtonKey() != null && vCustom.getButtonKey().getText() != null && vCustom.getButtonKey().getText().length() > 0
					? vCustom.getButtonKey().getText() : vCustom.getAction() == null ? null : vCustom.getAction().getValue(javax.swing.Action.NAME);
			String vText = vStroke == null ? "" : KeyEvent.getKeyText(vStroke.getKeyCode());
			if (vName != null)
				vText = vText + "=" + vName;
			JButton vButton = new JButton(vText);
			vButton.addActionListener(vCustom.getAction());
			iCustomButtons.add(vButton);
			iBottomPanel.add(vButton);
		}
		iBottomPanel.revalidate();
		iButtonsBuilt = true;
	}

	@SuppressWarnings("deprecation")
	public void show() {
		if (!iButtonsBuilt)
			buildButtons();
		super.show();
	}

	/** Invio: chiude la finestra. */
	public void functionENTERPerformed() {
		setVisible(false);
	}

	/** F3 (uscita): chiude la finestra. */
	public void functionF3Performed() {
		setVisible(false);
	}

	/** F12 (ritorno): chiude la finestra. */
	public void functionF12Performed() {
		setVisible(false);
	}

	/** Chiamato all'apertura della finestra. */
	public void onLoad() {
		// The focus goes to the button bar, so Enter is not taken by a field in the center panel.
		iBottomPanel.requestFocusInWindow();
	}

	/** Le funzioni richieste dalla finestra passano alla finestra che la possiede. */
	public void guiActionRequested(GenericGuiEvent aEvent) {
		Window vOwner = getOwner();
		// If the owner is not a listener, the event is dropped.
		if (vOwner instanceof GuiEventListener)
			((GuiEventListener) vOwner).guiActionRequested(aEvent);
	}

	public void notifyFunctionPreviewText(String aText) {
		updateStatus(aText);
	}
}
