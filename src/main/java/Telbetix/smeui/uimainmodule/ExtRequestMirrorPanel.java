package Telbetix.smeui.uimainmodule;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Pannello che nel frame fa le veci di una richiesta eseguita da un modulo esterno: mostra la
 * funzione in esecuzione fuori da Looc.Up e condivide il codice di stack della richiesta.
 */
public class ExtRequestMirrorPanel extends AbstractModulePanel {

	private static final long serialVersionUID = 1L;

	private UIExternalObjRequest iRequest;

	public ExtRequestMirrorPanel(MainGuiFrame aMainFrame, UIExternalObjRequest aRequest) {
		// aRequest must not be null, because it is dereferenced in the super call.
		super(aMainFrame, aRequest.getFunInputStructure(), aRequest.getXMLDocument());
		iRequest = aRequest;
		setGuiEvent(aRequest.getGuiEvent());
		// This also writes the code back into the request, which is what getStackCode reads.
		setStackCode(aRequest.getStackCode());
		setLayout(new BorderLayout());
		add(new JLabel(aRequest.getFunction() == null ? "" : aRequest.getFunction(), SwingConstants.CENTER), BorderLayout.CENTER);
	}

	public int getExternalModulePort() {
		return iRequest.getExternalModulePort();
	}

	@Override
	public String getStackCode() {
		// The request is the single source of the stack code, and the inherited field is only kept
		// in step with it.
		return iRequest.getStackCode();
	}

	@Override
	public void setStackCode(String aStackCode) {
		super.setStackCode(aStackCode);
		if (iRequest != null) {
			iRequest.setStackCode(aStackCode);
		}
	}

	/** Il pannello rappresenta una richiesta gia' in stack: non va registrato di nuovo */
	@Override
	public boolean isMenuModule() {
		return false;
	}
}
