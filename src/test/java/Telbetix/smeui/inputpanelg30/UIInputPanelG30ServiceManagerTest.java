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

	/** Il G30 di g30.xml con due sezioni uguali: D01 a valori obbligatoria con immagine, D02, D03 nascosta; avanti dalla prima. */
	private static String forwardOnTwoSections(String aId, String aLine) throws Exception {
		File vG30 = new File(System.getProperty("user.dir"), "target/g30sez.xml");
		String vSec = "<Proprieta VI=\"1\"/><Oggetto Codice=\"D01\" Testo=\"Colore\"><Proprieta TACFDC=\"**\" TACFDN=\"10\" VI=\"1\" TACFDB=\"1\" TACFDL=\"         1\"/>"
				+ "<Oggetto Parametro=\"CFD_VAL\"><Oggetto Codice=\"G\" Testo=\"Giallo\"/><Oggetto Codice=\"R\" Testo=\"Rosso\"/></Oggetto></Oggetto>"
				+ "<Oggetto Codice=\"D02\" Testo=\"Bordo\"><Proprieta TACFDC=\"**\" TACFDN=\"10\" VI=\"1\"/></Oggetto>"
				+ "<Oggetto Codice=\"D03\" Testo=\"Nota\"><Proprieta TACFDC=\"**\" TACFDN=\"10\" TACFDL=\"             1\"/></Oggetto></Oggetto>";
		String vXml = new String(Files.readAllBytes(new File(System.getProperty("user.dir"), "stubs/host/data/files/g30.xml").toPath()), "UTF-8")
				.replaceFirst("(?s)<Oggetto Codice=\"S1\".*", "<Oggetto Codice=\"S1\" Testo=\"Colori\">" + vSec + "<Oggetto Codice=\"S2\" Testo=\"Altri\">" + vSec + "</Oggetto></Form>");
		Files.write(vG30.toPath(), vXml.getBytes("UTF-8"));
		InternalServiceClient.run("F(INT;JA_00_53;STR.LET) 1(CN;COL;ORD) SS(ID(" + aId + ")) INPUT(OFFLINE_FILE(" + vG30.getAbsolutePath() + "))");
		return InternalServiceClient.run("F(INT;JA_00_53;*FORWARD) SS(ID(" + aId + ")) INPUT(<Base><EXU><Line><Before/>" + aLine + "</Line></EXU></Base>)");
	}

	@Test
	public void forwardWithAnInvalidAnswerDoesNotUpdate() throws Exception {
		String vXml = forwardOnTwoSections("FWDINV", "<After D01=\"Z\" D02=\"X\"/>");
		assertTrue(vXml, vXml != null && vXml.contains("Upd=\"No\""));
	}

	@Test
	public void forwardWithoutAfterLineKeepsTheAnswers() throws Exception {
		String vXml = forwardOnTwoSections("FWDNOAFT", "");
		assertTrue(vXml, vXml != null && vXml.contains("Upd=\"Yes\""));
	}

	@Test
	public void forwardRowHasTheImageValueAndNoHiddenQuestion() throws Exception {
		String vXml = forwardOnTwoSections("FWDIMG", "<After D01=\"G\" D02=\"X\"/>");
		assertTrue(vXml, vXml != null && vXml.contains("Fld=\"G|G|X\""));
	}

	@Test
	public void checkOfUnparsableInputAnswersAnErrorMessage() {
		String vXml = runAfterStart("CHKBAD", "*CHECK", "<Base><EXU>");
		assertTrue(vXml, vXml != null && vXml.contains("<Messaggio") && vXml.contains("Livello=\"90\""));
	}

	@Test
	public void failedSaveAnswersItsErrorMessage() {
		String vXml = runAfterStart("SAVERR", "*SAVE", "<Base><EXU><Line><Before/><After D01=\"G\" D02=\"X\"/></Line></EXU></Base>");
		assertTrue(vXml, vXml != null && vXml.contains("<Messaggio") && vXml.contains("Livello=\"90\""));
	}

	/** Starts the runtime aId on the sample questionnaire, then runs aMethod on it with aInput. */
	private static String runAfterStart(String aId, String aMethod, String aInput) {
		File vG30 = new File(System.getProperty("user.dir"), "stubs/host/data/files/g30.xml");
		InternalServiceClient.run("F(INT;JA_00_53;STR.LET) 1(CN;COL;ORD) SS(ID(" + aId + ")) INPUT(OFFLINE_FILE(" + vG30.getAbsolutePath() + "))");
		return InternalServiceClient.run("F(INT;JA_00_53;" + aMethod + ") SS(ID(" + aId + ")) INPUT(" + aInput + ")");
	}

	@Test
	public void unknownMethodIsAnsweredAsNotHandled() {
		String vXml = InternalServiceClient.run("F(INT;JA_00_53;LST) 1(CN;COL;ORD)");
		assertTrue(vXml, vXml != null && vXml.contains("metodo non gestito"));
	}
}
