package Telbetix.smeui.uidbmigration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import Telbetix.smeui.uimainmodule.InternalServiceClient;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Test;

/**
 * JA_00_19 against a real PostgreSQL: the grid file is exported into a table (EXP.JDB) and read
 * back as a grid (MAT.JDB). The database is given by TELBETIX_TEST_JDBC (a PostgreSQL URL whose
 * user is "postgres"; .ci/run starts one); without it the test is skipped.
 */
public class UIDBMigrationModuleTest {

	private static final String URL = System.getenv("TELBETIX_TEST_JDBC");
	private static final String GRID = new File("stubs/host/data/files/clienti.xml").getAbsolutePath();

	@Test
	public void exportsAGridIntoTheDatabaseAndImportsItBack() throws Exception {
		assumeTrue("TELBETIX_TEST_JDBC non impostata", URL != null && URL.length() > 0);
		String vTarget = "JDBCCON(" + URL + ") JDBCDRV(org.postgresql.Driver) DBMUSR(postgres)";
		String vExp = InternalServiceClient.run("F(EXB;JA_00_19;EXP.JDB) 1(J1;PATHFILE;" + GRID + ") P(" + vTarget + " DBTYPE(POSTGRE) DBMDEST(clienti_dbm))");
		assertTrue(vExp, !vExp.contains("Livello=\"90\""));
		try (Connection vConn = DriverManager.getConnection(URL, "postgres", "");
				ResultSet vRs = vConn.createStatement().executeQuery("SELECT nome, fido FROM clienti_dbm ORDER BY codice")) {
			assertTrue(vRs.next());
			assertEquals("Rossi Spa", vRs.getString(1));
			assertEquals(15000, vRs.getInt(2));
		}
		String vImp = InternalServiceClient.run("F(EXB;JA_00_19;MAT.JDB) P(" + vTarget + " DBMTABLE(clienti_dbm))");
		assertTrue(vImp, vImp.contains("Fld=\"C002|Bianchi Srl|Milano|8500\""));
		assertEquals(3, vImp.split("<Riga ").length - 1);
	}

	@Test
	public void aFailedConnectionNamesItsUrlUnderTheTranslatedTitle() {
		String vUrl = "jdbc:hsqldb:file:target/nodb/nodb;ifexists=true";
		String vImp = InternalServiceClient.run("F(EXB;JA_00_19;MAT.JDB) P(JDBCCON(" + vUrl + ") JDBCDRV(org.hsqldb.jdbc.JDBCDriver) DBMUSR(SA) DBMTABLE(clienti))");
		assertTrue(vImp, vImp.contains("URL:" + vUrl) && vImp.contains("Titolo1=\"Migrazione dati\""));
	}

	@Test
	public void anOraclePreviewIsNoImport() {
		String vMat = InternalServiceClient.run("F(EXB;JA_00_19;MAT.ORA) P(ORCSRV(localhost) ORCDB(ORCL) DBMUSR(scott) DBMTABLE(clienti))");
		assertTrue(vMat, vMat.contains("URL:jdbc:oracle:thin:@localhost:1521:ORCL"));
	}
}
