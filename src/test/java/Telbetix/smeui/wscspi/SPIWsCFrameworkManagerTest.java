package Telbetix.smeui.wscspi;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.wscspi.datastructure.interfaces.SezInterface;
import Telbetix.smeui.wscspi.datastructure.interfaces.SubConfInterface;
import Telbetix.smeui.wscspi.datastructure.interfaces.SubInterface;
import Telbetix.smeui.wscspi.datastructure.wscconnector.SPIWsCConnectorResponse;
import Telbetix.smeui.wscspi.interaction.interfaces.SPIWsCConnectorInterface;

public class SPIWsCFrameworkManagerTest {

	/** An object of aType answering each named method with the value that follows its name, else null. */
	private static <T> T stub(Class<T> aType, Object... aAnswers) {
		List<Object> vAnswers = Arrays.asList(aAnswers);
		return aType.cast(Proxy.newProxyInstance(aType.getClassLoader(), new Class[] { aType }, (p, m, a) -> {
			int vI = vAnswers.indexOf(m.getName());
			return vI >= 0 ? vAnswers.get(vI + 1) : null;
		}));
	}

	@Test
	public void aPayloadSendWithAnEmptyPluginResponseAnswersWithTheError() throws Exception {
		SPIWsCFramework vFramework = new SPIWsCFramework() {
			public boolean isInitialized() {
				return true;
			}

			public SezInterface getSez(String aNetworkId, String aSezId) {
				return stub(SezInterface.class, "getId", "SEZ", "getB64Response", false);
			}

			public SubInterface getSub(String aNetworkId, String aSezId, String aSubId) {
				return stub(SubInterface.class, "getId", "SUB", "getConf", stub(SubConfInterface.class, "getVarNames", new String[0]));
			}

			public SPIWsCConnectorInterface getFieldConnector(String aId) {
				return stub(SPIWsCConnectorInterface.class, "invoke", new SPIWsCConnectorResponse());
			}
		};
		Field vField = SPIWsCFrameworkManager.class.getDeclaredField("iFramework");
		vField.setAccessible(true);
		Object vOld = vField.get(SPIWsCFrameworkManager.getInstance());
		vField.set(SPIWsCFrameworkManager.getInstance(), vFramework);
		try {
			String vRet = SPIWsCFrameworkManager.getInstance().executeFun(UIFunInputStructure.getFunInputStructure(
					"F(EXB;JA_00_52;SND.PAY) 1(;;NET) 2(;;SEZ) 3(;;SUB) 4(;;MET) INPUT(MSGOUT(testo(ciao)) PAYLOAD(eA==))"), null);
			assertTrue(vRet, vRet.contains("Risposta vuota dal plugin SUB"));
		} finally {
			vField.set(SPIWsCFrameworkManager.getInstance(), vOld);
		}
	}
}
