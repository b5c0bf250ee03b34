package Telbetix.smeui.uimainmodule.externallistener.as400;

import Telbetix.smec_s.net.AbstractNetServer;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.externallistener.UIAbstractExternalListenerWrapper;

/**
 * Wrapper dei listener AS400: un thread legge la coda dati del listener e consegna ogni messaggio
 * come evento.
 */
public class UIAS400ExternalListenerWrapper extends UIAbstractExternalListenerWrapper {

	/**
	 * Volatile so that destroy, called from another thread, stops the reading loop.
	 */
	private volatile boolean iActive = false;

	public UIAS400ExternalListenerWrapper(UIAS400ExternalListener aListener) {
		super(aListener);
	}

	@Override
	public boolean initialize() {
		final UIAS400ExternalListener vListener = (UIAS400ExternalListener) getListener();
		// Captured once, and the reading thread keeps using this session.
		final String vSessionID = MainGuiFrame.getClientSessionID();
		if (StringUtility.isEmptyString(vListener.getQueueName())) {
			vListener.setErrorMessage("Listener " + vListener.getCodice() + ": coda non indicata");
			return false;
		}
		// Both checks run before the thread starts, so a failed initialize starts no thread and
		// sets the error message.
		if (!AbstractNetServer.getInstance().existQueue(vSessionID, vListener.getQueueLib(), vListener.getQueueName())) {
			vListener.setErrorMessage("Listener " + vListener.getCodice() + ": la coda " + vListener.getQueueLib() + "/" + vListener.getQueueName()
					+ " non esiste");
			return false;
		}
		iActive = true;
		Thread vThread = new Thread("Listener " + vListener.getCodice()) {
			public void run() {
				// destroy takes effect only after the current read returns, which can take up to
				// the listener's wait time.
				while (iActive) {
					try {
						String vMsg = AbstractNetServer.getInstance().readFromQueue(vSessionID, vListener.getQueueLib(), vListener.getQueueName(),
								vListener.getWait());
						// Messages read while the listener is disabled are consumed from the queue
						// and discarded.
						if (vMsg != null && vMsg.trim().length() > 0 && vListener.isEnabled()) {
							vListener.deliverEvent(vMsg.trim());
						}
					} catch (Exception exc) {
						LogManager.error(exc);
						// Any exception ends the loop for good; reading resumes only with a new
						// initialize.
						iActive = false;
					}
				}
			}
		};
		// A daemon thread, so it does not keep the application running at exit.
		vThread.setDaemon(true);
		vThread.start();
		return true;
	}

	@Override
	public String sendEvt(MainGuiFrame aFrame, UIFunInputStructure aFunInput) {
		// Delivers locally without going through the queue. Returns "OK" on success and null when
		// the text is not a deliverable function.
		return getListener().deliverEvent(aFunInput.toString()) ? "OK" : null;
	}

	@Override
	public void destroy() {
		iActive = false;
	}
}
