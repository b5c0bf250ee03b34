package Telbetix.smeui.inputpanelg30;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Telbetix.smeui.uimainmodule.InternalServiceClient;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

/** Questionario G30 senza video (JA_00_53): la struttura di lettura da un file G30 offline. */
public class UIInputPanelG30ServiceManagerTest {

	@Test
	public void offlineQuestionnaireGivesItsQuestionsAndAnswers() {
		File vG30 = new File(System.getProperty("user.dir"), "stubs/host/data/files/g30.xml");
		String vXml = InternalServiceClient.run("F(INT;JA_00_53;STR.LET) 1(CN;COL;ORD) INPUT(OFFLINE_FILE(" + vG30.getAbsolutePath() + "))");
		assertTrue(vXml, vXml.contains("Cod=\"D01\" Txt=\"Colore\"") && vXml.contains("Cod=\"D02\""));
	}

	@Test
	public void offlineFileOutsideTheWorkingFolderIsNotRead() throws Exception {
		File vG30 = File.createTempFile("g30", ".xml");
		vG30.deleteOnExit();
		Files.copy(new File(System.getProperty("user.dir"), "stubs/host/data/files/g30.xml").toPath(), vG30.toPath(), StandardCopyOption.REPLACE_EXISTING);
		String vXml = InternalServiceClient.run("F(INT;JA_00_53;STR.LET) 1(CN;COL;ORD) INPUT(OFFLINE_FILE(" + vG30.getAbsolutePath() + "))");
		assertFalse(vXml, vXml != null && vXml.contains("Cod=\"D01\""));
	}

	@Test
	public void offlineForwardOnTheLastSectionStaysThere() {
		File vG30 = new File(System.getProperty("user.dir"), "stubs/host/data/files/g30.xml");
		InternalServiceClient.run("F(INT;JA_00_53;STR.LET) 1(CN;COL;ORD) SS(ID(FWDLAST)) INPUT(OFFLINE_FILE(" + vG30.getAbsolutePath() + "))");
		String vForward = "F(INT;JA_00_53;*FORWARD) SS(ID(FWDLAST)) INPUT(<Base><EXU><Line><Before/><After D01=\"G\" D02=\"X\"/></Line></EXU></Base>)";
		InternalServiceClient.run(vForward);
		String vXml = InternalServiceClient.run(vForward);
		assertTrue(vXml, vXml != null && vXml.contains("Upd=\"Yes\""));
	}

	@Test
	public void unknownMethodIsAnsweredAsNotHandled() {
		String vXml = InternalServiceClient.run("F(INT;JA_00_53;LST) 1(CN;COL;ORD)");
		assertTrue(vXml, vXml != null && vXml.contains("metodo non gestito"));
	}
}
