package Telbetix.smeui.wscspi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Test;

import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.wscspi.datastructure.interfaces.SezInterface;
import Telbetix.smeui.wscspi.datastructure.interfaces.SubConfInterface;
import Telbetix.smeui.wscspi.datastructure.interfaces.SubInterface;
import Telbetix.smeui.wscspi.datastructure.interfaces.SubMessageInterface;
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

	/** The answer of executeFun to aFun, with a framework giving SEZ, aSub and an adapter answering aResponse. */
	private static String execute(String aFun, SubInterface aSub, SPIWsCConnectorResponse aResponse) throws Exception {
		SPIWsCFramework vFramework = new SPIWsCFramework() {
			public boolean isInitialized() {
				return true;
			}

			public SezInterface getSez(String aNetworkId, String aSezId) {
				return stub(SezInterface.class, "getId", "SEZ", "getB64Response", false);
			}

			public SubInterface getSub(String aNetworkId, String aSezId, String aSubId) {
				return aSub;
			}

			public SPIWsCConnectorInterface getFieldConnector(String aId) {
				return stub(SPIWsCConnectorInterface.class, "invoke", aResponse);
			}
		};
		Field vField = SPIWsCFrameworkManager.class.getDeclaredField("iFramework");
		vField.setAccessible(true);
		Object vOld = vField.get(SPIWsCFrameworkManager.getInstance());
		vField.set(SPIWsCFrameworkManager.getInstance(), vFramework);
		try {
			return SPIWsCFrameworkManager.getInstance().executeFun(UIFunInputStructure.getFunInputStructure(aFun), null);
		} finally {
			vField.set(SPIWsCFrameworkManager.getInstance(), vOld);
		}
	}

	@Test
	public void aPayloadSendWithAnEmptyPluginResponseAnswersWithTheError() throws Exception {
		String vRet = execute("F(EXB;JA_00_52;SND.PAY) 1(;;NET) 2(;;SEZ) 3(;;SUB) 4(;;MET) INPUT(MSGOUT(testo(ciao)) PAYLOAD(eA==))",
				stub(SubInterface.class, "getId", "SUB", "getConf", stub(SubConfInterface.class, "getVarNames", new String[0])),
				new SPIWsCConnectorResponse());
		assertTrue(vRet, vRet.contains("Risposta vuota dal plugin SUB"));
	}

	@Test
	public void eachPointerFieldOfAResponseRowKeepsItsOwnFile() throws Exception {
		SPIWsCConnectorResponse vResp = new SPIWsCConnectorResponse();
		vResp.addRow(new HashMap<String, String>());
		for (int i = 0; i < 10; i++) {
			vResp.getRow(0).put("F" + i, "v" + i);
		}
		File vOldFolder = SPIWsCFrameworkManager.DESTINATION_FOLDER;
		SPIWsCFrameworkManager.DESTINATION_FOLDER = Files.createTempDirectory("wsc").toFile();
		try {
			execute("F(EXB;JA_00_52;SND.OUT) 1(;;NET) 2(;;SEZ) 3(;;SUB) 4(;;MET) INPUT(MSGOUT(testo(ciao)))",
					stub(SubInterface.class, "getId", "SUB", "getConf", stub(SubConfInterface.class, "getVarNames", new String[0]),
							"getMessage", stub(SubMessageInterface.class, "hasFieldName", false, "isPointerValue", true)), vResp);
			try (Stream<Path> vFiles = Files.walk(SPIWsCFrameworkManager.DESTINATION_FOLDER.toPath())) {
				assertEquals(10, vFiles.filter(Files::isRegularFile).count());
			}
		} finally {
			SPIWsCFrameworkManager.DESTINATION_FOLDER = vOldFolder;
		}
	}
}
