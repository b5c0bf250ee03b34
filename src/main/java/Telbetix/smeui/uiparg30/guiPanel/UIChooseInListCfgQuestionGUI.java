package Telbetix.smeui.uiparg30.guiPanel;

import Telbetix.smec_s.utility.lang.LangManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Domanda configurata a scelta in lista: la tabella presenta le risposte configurate, che si
 * possono solo modificare (doppio clic o Modifica), senza aggiungerne, eliminarne o spostarle.
 */
public class UIChooseInListCfgQuestionGUI extends UIManageInListCfgQuestionGUI {

	public static final String CFG_CHOOSE = "CFG_CHOOSE";

	public UIChooseInListCfgQuestionGUI(UIQuestionPanel aQuestionPanel, UIQuestionObject aQuestionObj) {
		super(aQuestionPanel, aQuestionObj);
	}

	/**
	 * Replaces the parent's buttons with Modifica alone. This is called from the parent
	 * constructor, so it must not rely on fields of this class.
	 */
	@Override
	protected void addButtons() {
		addButton(LangManager.getMsgDef("LAB.0393", "Modifica"), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editRow(iTable.getSelectedRow());
			}
		});
	}

	@Override
	public String getQuestionType() {
		return CFG_CHOOSE;
	}
}
