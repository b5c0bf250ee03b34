package Telbetix.smeui.uiutilities.database.export;

import static org.junit.Assert.assertEquals;

import Telbetix.smec_s.utility.LogManager.LOGGER;
import Telbetix.smeui.uimainmodule.MainApplication;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

/**
 * La pulizia periodica avviata dal database locale della sessione cancella le sue righe vecchie,
 * anche quando il programma gira come server.
 */
public class CleanOldLogTaskTest {

	@Test
	public void sessionTaskCleansTheSessionDatabaseAlsoOnAServer() throws Exception {
		// SERVER is global state. It is saved here and restored in finally.
		boolean vServer = MainApplication.SERVER;
		SessionFileDatabaseManager vDb = SessionFileDatabaseManager.getInstance();
		// A fresh temporary root, so the log table holds only this test's rows.
		vDb.setDatabaseRootPath(Files.createTempDirectory("sesdb").toFile().getAbsolutePath());
		vDb.startServer();
		try (Connection vConn = vDb.getDefaultConnection()) {
			String vTable = LOGGER.ALL.getTableName();
			// One row 2 hours old (7,200,000 ms) and one current. With a 3600 s limit, only the
			// old row goes, leaving 1.
			vConn.createStatement().execute("insert into " + vTable + " (TIME) values (" + (System.currentTimeMillis() - 7200000L) + ")");
			vConn.createStatement().execute("insert into " + vTable + " (TIME) values (" + System.currentTimeMillis() + ")");
			// Set after the inserts, to show the cleanup also runs when the program is a server.
			MainApplication.SERVER = true;
			new CleanOldLogTask(3600).run();
			try (ResultSet vRs = vConn.createStatement().executeQuery("select count(*) from " + vTable)) {
				vRs.next();
				assertEquals(1, vRs.getInt(1));
			}
		} finally {
			MainApplication.SERVER = vServer;
			vDb.stopServer();
		}
	}
}
