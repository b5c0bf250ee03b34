package Telbetix.smeui.uidbmigration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.lang.reflect.Proxy;
import java.sql.Statement;

import org.junit.Test;

import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.session.LoocupSession;
import Telbetix.smeui.uimainmodule.session.SessionManager;

import host.HostStandIn;
import host.TestHost;

public class UIDBMigrationEngineTest {

	private static ResultSet select(String aDb, String aQuery) throws Exception {
		return DriverManager.getConnection("jdbc:hsqldb:mem:" + aDb, "SA", "").createStatement().executeQuery(aQuery);
	}

	@Test
	public void aSourceTableIsCopiedIntoANewDestinationTable() throws Exception {
		Connection vSrc = DriverManager.getConnection("jdbc:hsqldb:mem:dbmsrc", "SA", "");
		vSrc.createStatement().execute("CREATE TABLE CLIENTI (COD VARCHAR(10), DES VARCHAR(30), QTA DECIMAL(7,2))");
		vSrc.createStatement().execute("INSERT INTO CLIENTI VALUES ('A1', 'Primo', 10.5)");
		vSrc.createStatement().execute("INSERT INTO CLIENTI VALUES ('A2', 'Secondo', 20)");
		Properties vExtra = new Properties();
		vExtra.setProperty("CALLSER", "0"); // no server call to update the columns
		UIDBMigrationEngine vEngine = new UIDBMigrationEngine("org.hsqldb.jdbc.JDBCDriver", "jdbc:hsqldb:mem:dbmsrc", "SA", "", null,
				"org.hsqldb.jdbc.JDBCDriver", "jdbc:hsqldb:mem:dbmdst", "SA", "", null, 0, -1, null, vExtra);
		assertEquals(30, vEngine.migrateSingleTable("CLIENTI", null, null, "clidest").getLivello());
		vEngine.closeAll();
		ResultSet vRs = select("dbmdst", "SELECT * FROM CLIDEST ORDER BY 1");
		assertEquals(3, vRs.getMetaData().getColumnCount());
		assertTrue(vRs.next());
		assertEquals("Primo", vRs.getString("DES").trim());
		assertEquals(0, new BigDecimal("10.5").compareTo(vRs.getBigDecimal("QTA")));
		assertTrue(vRs.next());
		assertEquals("A2", vRs.getString("COD").trim());
		assertFalse(vRs.next());
	}

	@Test
	public void thePreviewStopsAtTheMaximumRowCountEvenWhenTheDriverIgnoresIt() throws Exception {
		final Connection vConn = DriverManager.getConnection("jdbc:hsqldb:mem:dbmprev", "SA", "");
		vConn.createStatement().execute("CREATE TABLE ARTICOLI (COD VARCHAR(10))");
		vConn.createStatement().execute("INSERT INTO ARTICOLI VALUES ('A1'), ('A2'), ('A3'), ('A4')");
		// a source whose statements do not apply setMaxRows, as some file drivers
		Connection vSrc = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Connection.class },
				(p, m, a) -> {
					Object vRet = m.invoke(vConn, a);
					if (!"createStatement".equals(m.getName()))
						return vRet;
					return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Statement.class },
							(p2, m2, a2) -> "setMaxRows".equals(m2.getName()) ? null : m2.invoke(vRet, a2));
				});
		UIDBMigrationEngine vEngine = new UIDBMigrationEngine(vSrc);
		vEngine.addProperty("CALLSER", "0");
		assertEquals(2, vEngine.getImportPreview("SELECT COD FROM ARTICOLI", null, null, 2).getRowsCount());
	}

	@Test(timeout = 10000)
	public void thePreviewEndsWhenTheSourceKeepsFailingOnTheSameRecord() throws Exception {
		final Connection vConn = DriverManager.getConnection("jdbc:hsqldb:mem:dbmfail", "SA", "");
		vConn.createStatement().execute("CREATE TABLE ORDINI (COD VARCHAR(10))");
		vConn.createStatement().execute("INSERT INTO ORDINI VALUES ('O1'), ('O2'), ('O3')");
		// a source whose connection drops after the first record: every later read fails alike
		Connection vSrc = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Connection.class },
				(p, m, a) -> {
					Object vRet = m.invoke(vConn, a);
					if (!"createStatement".equals(m.getName()))
						return vRet;
					return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Statement.class }, (p2, m2, a2) -> {
						Object vRet2 = m2.invoke(vRet, a2);
						if (!"executeQuery".equals(m2.getName()))
							return vRet2;
						int[] vReads = { 0 };
						return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { ResultSet.class }, (p3, m3, a3) -> {
							if ("next".equals(m3.getName()) && ++vReads[0] > 1)
								throw new SQLException("Connessione chiusa", "08003");
							return m3.invoke(vRet2, a3);
						});
					});
				});
		UIDBMigrationEngine vEngine = new UIDBMigrationEngine(vSrc);
		vEngine.addProperty("CALLSER", "0");
		assertEquals(1, vEngine.getImportPreview("SELECT COD FROM ORDINI", null, null, 10).getRowsCount());
	}

	@Test
	public void aGridIsCutToTheMaximumColumnCountInTableAndInsert() throws Exception {
		UIGridXmlObject vGrid = new UIGridXmlObject(new UIGridColumn[] {
				new UIGridColumn("COD", "Codice", "", "10", "O", "", "", ""),
				new UIGridColumn("QTA", "Quantita", "", "7", "O", "NR", "", "") });
		vGrid.addRow(new UIGridRow("", "", "", new String[] { "A1", "10" }));
		vGrid.addRow(new UIGridRow("", "", "", new String[] { "A2", "20" }));
		UIDBMigrationEngine vEngine = new UIDBMigrationEngine(vGrid, "", "", null,
				"org.hsqldb.jdbc.JDBCDriver", "jdbc:hsqldb:mem:dbmgrid", "SA", "", null, 0, 1, null, null);
		vEngine.migrateUIGridXmlObject(null, null, "dest");
		vEngine.closeAll();
		ResultSet vRs = select("dbmgrid", "SELECT * FROM DEST ORDER BY 1");
		assertEquals(1, vRs.getMetaData().getColumnCount());
		assertTrue(vRs.next());
		assertEquals("A1", vRs.getString("COD").trim());
		assertTrue(vRs.next());
		assertFalse(vRs.next());
	}

	@Test
	public void aGridRowThatFailsToInsertIsReportedAsNotAdded() throws Exception {
		DriverManager.getConnection("jdbc:hsqldb:mem:dbmdup", "SA", "").createStatement().execute("CREATE TABLE DEST (COD VARCHAR(10) PRIMARY KEY)");
		UIGridXmlObject vGrid = new UIGridXmlObject(new UIGridColumn[] { new UIGridColumn("COD", "Codice", "", "10", "O", "", "", "") });
		vGrid.addRow(new UIGridRow("", "", "", new String[] { "A1" }));
		vGrid.addRow(new UIGridRow("", "", "", new String[] { "A1" }));
		UIDBMigrationEngine vEngine = new UIDBMigrationEngine(vGrid, "", "", null,
				"org.hsqldb.jdbc.JDBCDriver", "jdbc:hsqldb:mem:dbmdup", "SA", "", null, 1, -1, null, null);
		// appending asks the host whether the table exists
		HostStandIn vHost = TestHost.start("DEMO", "demo");
		System.setProperty("Telbetix.smec_s.net.server", "ASUP");
		LoocupSession vSession = SessionManager.getInstance().createSession("localhost:" + vHost.getPort(), "DEMO", "demo", "", false, null);
		SessionManager.getInstance().openTransaction(vSession.getClientSessionID());
		try {
			vSession.connect(false);
			assertEquals(60, vEngine.migrateUIGridXmlObject(null, null, "dest").getLivello());
		} finally {
			SessionManager.getInstance().closeTransaction();
			SessionManager.getInstance().closeSession(vSession.getClientSessionID());
			System.clearProperty("Telbetix.smec_s.net.server");
			vHost.stop();
			vEngine.closeAll();
		}
	}
}
