package Telbetix.smeui.uiparg30.guiPanel;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.dom4j.Element;

/**
 * Domanda a oggetto con più risposte: l'oggetto scritto nel campo viene aggiunto alla lista delle
 * risposte (Aggiungi) e la risposta scelta nella lista può essere tolta (Rimuovi).
 */
public class UIAddToListQuestionGUI extends UIObjectQuestionGUI {

	public static final String ADD_LIST = "ADD_LIST";

	protected DefaultListModel<String> iListModel = new DefaultListModel<String>();
	protected JList<String> iList = new JList<String>(iListModel);
	protected JButton iBtnAdd = new JButton(LangManager.getMsgDef("LAB.0390", "Aggiungi"));
	protected JButton iBtnRemove = new JButton(LangManager.getMsgDef("LAB.0391", "Rimuovi"));
	private JPanel iAddToListPanel = null;

	public UIAddToListQuestionGUI(UIQuestionPanel aQuestionPanel, UIQuestionObject aQuestionObj) {
		super(aQuestionPanel, aQuestionObj);
		iBtnAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addCurrentObject();
			}
		});
		iBtnRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeSelected();
			}
		});
		JPanel vButtons = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
		vButtons.add(iBtnAdd);
		vButtons.add(iBtnRemove);
		JScrollPane vScroll = new JScrollPane(iList);
		vScroll.setPreferredSize(new Dimension(250, 80));
		iAddToListPanel = new JPanel(new BorderLayout());
		// This must call super: the overridden buildQuestionElement returns this composite panel,
		// which is still null at this point.
		iAddToListPanel.add(super.buildQuestionElement(), BorderLayout.NORTH);
		iAddToListPanel.add(vButtons, BorderLayout.CENTER);
		iAddToListPanel.add(vScroll, BorderLayout.SOUTH);
		if (getQuestionObj().isOutputField())
			setEditable(false);
	}

	@Override
	public String getQuestionType() {
		return ADD_LIST;
	}

	@Override
	public JComponent buildQuestionElement() {
		return iAddToListPanel;
	}

	/**
	 * Aggiunge alle risposte l'oggetto del campo, che viene poi svuotato.
	 */
	void addCurrentObject() {
		// Passes true unless the question is forced as "non controllare".
		Oggetto vOggetto = iObjectField.getOggetto(!getQuestionObj().getValueCheckNonControllare());
		// An object with a blank code adds nothing and leaves the field as it is.
		if (vOggetto == null || StringUtility.isEmpty(vOggetto.getCodice()))
			return;
		getQuestionObj().addResponse(vOggetto.getTipo(), vOggetto.getParametro(), vOggetto.getCodice(), vOggetto.getDescrizione());
		// The field is cleared and the list is rebuilt from the question, so the list always
		// mirrors the stored responses.
		iObjectField.setValue("");
		setGUIResponses(getQuestionObj().getResponsesList());
	}

	void removeSelected() {
		int vIndex = iList.getSelectedIndex();
		if (vIndex < 0)
			return;
		// Assumes the list rows follow the same order as the question's responses.
		Element vRisp = getQuestionObj().getXmlResponseAt(vIndex);
		if (vRisp != null)
			getQuestionObj().removeResponse(vRisp.attributeValue("Ris"));
		setGUIResponses(getQuestionObj().getResponsesList());
	}

	/**
	 * Presenta nella lista tutte le risposte (codice - descrizione).
	 */
	@Override
	public void setGUIResponses(List aRespList) {
		iListModel.clear();
		for (int i = 0; aRespList != null && i < aRespList.size(); i++) {
			Element vRisp = (Element) aRespList.get(i);
			String vRis = vRisp.attributeValue("Ris", "");
			// Responses without a code are not shown.
			if (vRis.length() == 0)
				continue;
			String vDec = vRisp.attributeValue("Dec", "");
			// For example, Ris "A1" with Dec "Alfa" shows as "A1 - Alfa", and with no Dec just
			// "A1".
			iListModel.addElement(vDec.length() > 0 ? vRis + " - " + vDec : vRis);
		}
	}

	@Override
	public void setGUIResponse(Object aValue) {
		// The value passed in is ignored; the list is always rebuilt from the question's
		// responses.
		setGUIResponses(getQuestionObj().getResponsesList());
	}

	/**
	 * La risposta si aggiunge solo con il pulsante: l'uscita dal campo non la modifica.
	 */
	@Override
	public void updateRuntimeResponse(boolean aUpdatePanel) {
	}

	@Override
	public void setEditable(boolean aEditable) {
		iBtnAdd.setEnabled(aEditable);
		iBtnRemove.setEnabled(aEditable);
		iList.setEnabled(aEditable);
		super.setEditable(aEditable);
	}
}
