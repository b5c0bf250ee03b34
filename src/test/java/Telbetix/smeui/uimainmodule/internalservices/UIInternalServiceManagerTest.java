package Telbetix.smeui.uimainmodule.internalservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import Telbetix.smeui.uimainmodule.InternalServiceClient;

import java.io.File;
import java.net.ServerSocket;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.Test;

/** Services answered by the internal service manager itself, run as the program calls them. */
public class UIInternalServiceManagerTest {

	private static Document run(String aFun) throws Exception {
		return DocumentHelper.parseText(InternalServiceClient.run(aFun));
	}

	/** JA_00_00 GRI.RES: a grid file resolved into an S01 file; without input an empty grid. */
	@Test
	public void gridResolutionWritesTheGridFile() throws Exception {
		File vOut = File.createTempFile("grires", ".S01");
		// Pth is the grid file read and OutPth the S01 file written. Both are absolute.
		Document vDoc = run("F(EXB;JA_00_00;GRI.RES) INPUT(Pth(" + new File("stubs/host/data/files/clienti.xml").getAbsolutePath() + ") OutPth("
				+ vOut.getAbsolutePath() + "))");
		assertTrue(vDoc.selectSingleNode("//Riga/@Fld").getText().contains(vOut.getAbsolutePath()));
		// The written S01 file is itself a grid. clienti.xml resolves to 3 rows.
		assertEquals(3, DocumentHelper.parseText(new String(java.nio.file.Files.readAllBytes(vOut.toPath()), "UTF-8")).selectNodes("//Riga").size());
		// Without INPUT the answer still has exactly one row.
		assertEquals(1, run("F(EXB;JA_00_00;GRI.RES)").selectNodes("//Riga").size());
	}

	/** JA_00_20: the variables as a grid and as a tree. */
	@Test
	public void variablesAsGridAndTree() throws Exception {
		// *DATEISO must be among the variables in both forms, as the first Fld field in the grid
		// and in the tree text.
		assertNotNull(run("F(EXB;JA_00_20;LIS.VAR)").selectSingleNode("//Riga[starts-with(@Fld,'*DATEISO|')]"));
		assertNotNull(run("F(TRE;JA_00_20;TRE.VAR)").selectSingleNode("//Oggetto[starts-with(@Testo,'Variabile *DATEISO')]"));
	}

	/** JA_00_28: values saved in the history of an object are read back. */
	@Test
	public void historySavesAndReadsValues() throws Exception {
		// Two values saved for the same object. READ with an empty code must return both, so the
		// history keeps more than the last one.
		run("F(EXB;JA_00_28;SAVE) 1(CN;COL;ROSSI)");
		run("F(EXB;JA_00_28;SAVE) 1(CN;COL;BIANCHI)");
		Document vDoc = run("F(EXB;JA_00_28;READ) 1(CN;COL;)");
		assertNotNull(vDoc.selectSingleNode("//Riga[@Codice='ROSSI']"));
		assertNotNull(vDoc.selectSingleNode("//Riga[@Codice='BIANCHI']"));
	}

	/** JA_00_35: a call that gets no answer still answers its PreEmbed and PostEmbed. */
	@Test
	public void httpCallWithoutAnswerKeepsTheEmbedding() throws Exception {
		// A free port is taken and then closed, so nothing listens there and the call gets no
		// answer.
		ServerSocket vSocket = new ServerSocket(0);
		int vPort = vSocket.getLocalPort();
		vSocket.close();
		// After trim the answer is exactly PreEmbed followed by PostEmbed, with nothing between
		// them.
		assertEquals("<Vuoto></Vuoto>", InternalServiceClient.run("F(EXB;JA_00_35;GET) INPUT(URL(http://localhost:" + vPort + "/) PreEmbed(<Vuoto>) PostEmbed(</Vuoto>))").trim());
	}
}
