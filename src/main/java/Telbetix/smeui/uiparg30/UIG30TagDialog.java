package Telbetix.smeui.uiparg30;

import Telbetix.smeui.uimainmodule.events.GuiEventListener;
import Telbetix.smeui.uisetup.UIDialogSetupEngine;

import java.awt.Dialog;
import java.awt.Frame;

import org.dom4j.Document;

/**
 * Dialogo G30 di compilazione di un tag (sezione di uno script): presenta la sezione del form con
 * le risposte della configurazione; con aShowOnlyOkCancelButton ha solo i pulsanti essenziali.
 */
public class UIG30TagDialog extends UIG30Dialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Dialog-owned and Frame-owned constructors are identical apart from the parent type; keep
	 * their arguments in step.
	 */
	public UIG30TagDialog(Dialog aParent, Document aXmlFormTag, Document aXmlCfg, int aXmlResponseType, GuiEventListener aListener, String aFormCode,
			boolean aNumberAS400Format, boolean aShowOnlyOkCancelButton, UIDialogSetupEngine aSetupEngine) {
		// aShowOnlyOkCancelButton selects TYPE_SIMPLE_TAG, otherwise TYPE_STD_TAG. Null is always
		// passed for the superclass argument after the response type.
		super(aParent, aXmlFormTag, aXmlCfg, aShowOnlyOkCancelButton ? TYPE_SIMPLE_TAG : TYPE_STD_TAG, aXmlResponseType, null, aListener, aFormCode,
				aNumberAS400Format, aSetupEngine);
	}

	public UIG30TagDialog(Frame aParent, Document aXmlFormTag, Document aXmlCfg, int aXmlResponseType, GuiEventListener aListener, String aFormCode,
			boolean aNumberAS400Format, boolean aShowOnlyOkCancelButton, UIDialogSetupEngine aSetupEngine) {
		super(aParent, aXmlFormTag, aXmlCfg, aShowOnlyOkCancelButton ? TYPE_SIMPLE_TAG : TYPE_STD_TAG, aXmlResponseType, null, aListener, aFormCode,
				aNumberAS400Format, aSetupEngine);
	}
}
