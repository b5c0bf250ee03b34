package Telbetix.smeui.uiserverside;

import static org.junit.Assert.assertEquals;

import Telbetix.smec_s.net.standalone.StandaloneNetServer;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.session.LoocupSession;
import Telbetix.smeui.uimainmodule.session.SessionManager;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class LoocupServerDispatcherTest {

	/** Fa da Looc.Up server: ricompone i blocchi della richiesta e, all'ultimo, risponde sulla coda con chiave */
	private static class ServerQueues extends StandaloneNetServer {
		final StringBuilder iInput = new StringBuilder();
		final Map<String, String> iAnswers = new HashMap<String, String>();

		@Override
		public boolean writeToQueue(String aSessionID, String aQueueLib, String aQueueName, String aValue) {
			// Each write is one block of the request. Blocks are appended until one whose
			// continuation flag is not CONT.
			UIServerRequest vReq = new UIServerRequest(aValue);
			iInput.append(vReq.getInput());
			if (!"CONT".equals(vReq.getMsgCont())) {
				// On the last block, the answer goes to the keyed queue the dispatcher reads. It
				// uses the same library, the queue name with its first four characters replaced by
				// "ECTS", and the request's codice6 as key. The answer carries the total length
				// received.
				iAnswers.put(aQueueLib + "/ECTS" + aQueueName.substring(4) + "/" + vReq.getCodice6(), "FINE      <ok len=\"" + iInput.length() + "\"/>");
			}
			return true;
		}

		@Override
		public String readFromKeyedQueue(String aSessionID, String aQueueKey, String aQueueLib, String aQueueName, int aWait) {
			// remove makes each answer readable once. The key is trimmed to match the key stored
			// at write time.
			return iAnswers.remove(aQueueLib + "/" + aQueueName + "/" + aQueueKey.trim());
		}
	}

	@Test
	public void longInputReachesTheServerWhichAnswersOnTheKeyedQueue() throws Exception {
		LoocupSession vSession = SessionManager.getInstance().createSession("localhost", "usr", "pwd", "01", false, null);
		ServerQueues vNet = new ServerQueues();
		// The session's network server is replaced with the fake only through reflection on its
		// field.
		Field vField = LoocupSession.class.getDeclaredField("iNetServer");
		vField.setAccessible(true);
		vField.set(vSession, vNet);
		// The command is sent inside a transaction on this session. finally closes it even if the
		// assertion fails.
		SessionManager.getInstance().openTransaction(vSession.getClientSessionID());
		try {
			StringBuilder vInput = new StringBuilder();
			// Twice the maximum input length forces the request to be split into more than one
			// block.
			for (int i = 0; i < 2 * UIServerRequest.MAX_INPUT_LENGTH; i++) {
				vInput.append('x');
			}
			UIFunInputStructure vFun = new UIFunInputStructure();
			vFun.setCompServFunMetodo("EXB", "JASER_01", "CON.PRO");
			vFun.setInput(vInput.toString());
			vFun.setClient("SERVER.PRV01");

			String vAnswer = new LoocupServerDispatcher().sendCommand(vFun, 1);

			// The answer comes back without its "FINE" prefix, and its length equals the whole
			// input, so no block was lost.
			assertEquals("<ok len=\"" + vInput.length() + "\"/>", vAnswer);
		} finally {
			SessionManager.getInstance().closeTransaction();
		}
	}
}
