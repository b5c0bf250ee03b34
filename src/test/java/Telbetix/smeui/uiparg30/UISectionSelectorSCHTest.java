package Telbetix.smeui.uiparg30;

import static org.junit.Assert.assertArrayEquals;

import javax.swing.JFrame;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.Test;

/**
 * Validazione (VALID) di una configurazione con il questionario passato in memoria.
 */
public class UISectionSelectorSCHTest {

	/** Answers given as Risposta, without a DATI node: the form passed is used and the empty text configuration is reported. */
	@Test
	public void validationOfAnswersWithoutDatiUsesTheFormPassed() throws Exception {
		Document vForm = DocumentHelper.parseText("<Form><Oggetto Codice='ORD'><Oggetto Codice='S1' Testo='Colori'><Proprieta VI='1'/>"
				+ "<Oggetto Codice='D01' Testo='Colore'><Proprieta TACFDC='**' VI='1'/></Oggetto></Oggetto></Oggetto></Form>");
		// Answers come as Risposta with no DATI node, so the form passed in is what gets used.
		Document vCfg = DocumentHelper.parseText("<Base><Risposte><Risposta Dom='D01' Ris='R'/></Risposte></Base>");
		// A null frame keeps the check free of any window.
		UISectionSelectorSCH vSelector = new UISectionSelectorSCH((JFrame) null, UISectionSelectorSCH.FUN_FORM, UISectionSelectorSCH.MET_VAL, vForm, "S1", vCfg);
		// Exactly one result, the empty-configuration message.
		assertArrayEquals(new String[] { "Attenzione fornita configurazione nulla!" }, vSelector.getResults());
	}
}
