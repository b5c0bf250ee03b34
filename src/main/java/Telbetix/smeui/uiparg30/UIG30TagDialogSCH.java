package Telbetix.smeui.uiparg30;

import Telbetix.smeui.uimainmodule.events.GuiEventListener;
import Telbetix.smeui.uisetup.UIDialogSetupEngine;

import java.awt.Dialog;
import java.awt.Frame;

import org.dom4j.Document;

/**
 * Dialogo di compilazione di un tag usato da UISectionSelectorSCH.
 */
public class UIG30TagDialogSCH extends UIG30TagDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Adds no behaviour of its own. Every argument is passed unchanged, so this class differs from
	 * its parent only by type.
	 */
	public UIG30TagDialogSCH(Dialog aParent, Document aXmlFormTag, Document aXmlCfg, int aXmlResponseType, GuiEventListener aListener, String aFormCode,
			boolean aNumberAS400Format, boolean aShowOnlyOkCancelButton, UIDialogSetupEngine aSetupEngine) {
		super(aParent, aXmlFormTag, aXmlCfg, aXmlResponseType, aListener, aFormCode, aNumberAS400Format, aShowOnlyOkCancelButton, aSetupEngine);
	}

	/**
	 * Frame-owned twin of the constructor above; keep both argument lists identical.
	 */
	public UIG30TagDialogSCH(Frame aParent, Document aXmlFormTag, Document aXmlCfg, int aXmlResponseType, GuiEventListener aListener, String aFormCode,
			boolean aNumberAS400Format, boolean aShowOnlyOkCancelButton, UIDialogSetupEngine aSetupEngine) {
		super(aParent, aXmlFormTag, aXmlCfg, aXmlResponseType, aListener, aFormCode, aNumberAS400Format, aShowOnlyOkCancelButton, aSetupEngine);
	}
}
