package Telbetix.smeui.uimainmodule.internalservices;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeNoException;

import Telbetix.smeui.uimainmodule.InternalServiceClient;

import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Test;

public class PrintServiceTest {

	/** JA_00_36 PRT.PDF with CMod(INNER): the file goes to the queue of the LPD at the address (port 515). */
	@Test
	public void fileIsSentToTheLpdQueue() throws Exception {
		// Binds 515 on loopback only. If the port is taken or needs privileges, the test is
		// skipped instead of failing.
		ServerSocket vServer = null;
		try {
			vServer = new ServerSocket(515, 1, InetAddress.getByName("127.0.0.1"));
		} catch (Exception e) {
			assumeNoException("porta 515 non disponibile", e);
		}
		File vFile = File.createTempFile("stampa", ".txt");
		vFile.deleteOnExit();
		Files.write(vFile.toPath(), "Bolla 42\n".getBytes("ISO-8859-1"));
		StringBuilder vReceived = new StringBuilder();
		// Effectively final copy so the lambda can use the socket.
		ServerSocket vLpd = vServer;
		Thread vPeer = new Thread(() -> {
			try (Socket vS = vLpd.accept(); DataInputStream vIn = new DataInputStream(vS.getInputStream())) {
				OutputStream vOut = vS.getOutputStream();
				// The first line is the queue name after byte 2. Every step is acknowledged with a
				// single 0 byte.
				vReceived.append(vIn.readLine()).append('|'); // \002coda
				vOut.write(0);
				// Two sub-transfers follow, control then data. Each is a command line, an ack, the
				// content plus a trailing 0, and another ack.
				for (int i = 0; i < 2; i++) { // file di controllo, poi file dati: riga di comando, contenuto e 0
					String vCmd = vIn.readLine();
					vOut.write(0);
					// The byte count runs from index 1 to the first space, plus one for the
					// trailing 0. For a line "X10 name", 11 bytes are read.
					byte[] vData = new byte[Integer.parseInt(vCmd.substring(1, vCmd.indexOf(' '))) + 1];
					vIn.readFully(vData);
					vOut.write(0);
					// The trailing 0 is dropped before recording.
					vReceived.append(new String(vData, 0, vData.length - 1, "ISO-8859-1")).append('|');
				}
			} catch (Exception e) {
				// A failure is recorded in the text, so the assertion messages show it.
				vReceived.append(e);
			}
		});
		vPeer.start();
		try {
			String vRet = InternalServiceClient.run("F(EXB;JA_00_36;PRT.PDF) 1(J1;PATHFILE;" + vFile.getAbsolutePath()
					+ ") 2(;;127.0.0.1) 3(;;ufficio) P(CMod(INNER))");
			// The 10 s timeout keeps the test from hanging if the service never connects.
			vPeer.join(10000);
			assertTrue(vRet, vRet.contains("Stato=\"OK\""));
			assertTrue(vReceived.toString(), vReceived.toString().startsWith("\002ufficio|"));
			// The data file comes last and must arrive byte for byte as written in ISO-8859-1.
			assertTrue(vReceived.toString(), vReceived.toString().endsWith("|Bolla 42\n|"));
		} finally {
			vServer.close();
		}
	}
}
