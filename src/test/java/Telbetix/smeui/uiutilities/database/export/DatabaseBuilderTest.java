package Telbetix.smeui.uiutilities.database.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uiutilities.database.export.exceptions.DBCreatorException;
import Telbetix.smeui.uiutilities.database.export.executor.csv.CsvDescriptor;
import Telbetix.smeui.uiutilities.database.export.executor.jdbc.DBDescriptor;
import Telbetix.smeui.uiutilities.database.export.operations.api.OperationParam;
import Telbetix.smeui.uiutilities.database.export.operations.api.OperationType;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Esportazione di una griglia in una tabella HSQLDB in memoria.
 */
public class DatabaseBuilderTest {

	/**
	 * Every test uses the same in-memory database through this URL. Each begins with SUBSTITUTE,
	 * which replaces EXPTEST, so order does not matter.
	 */
	private static final String URL = "jdbc:hsqldb:mem:dbbuildertest";

	private static OperationParam param(String[][] aRows) {
		UIGridXmlObject vGrid = new UIGridXmlObject(new UIGridColumn[] { new UIGridColumn("COD", "Codice", "", "5", "", "", "", ""),
				new UIGridColumn("IMP", "Importo", "", 9, 2, "", "NR", "", ""), new UIGridColumn("NOTE", "Note", "", "20", "", "", "", "") });
		for (String[] vRow : aRows)
			vGrid.addRow("", "", "", vRow);
		DBDescriptor vDescr = new DBDescriptor();
		vDescr.setDialect("org.hibernate.dialect.HSQLDialect");
		vDescr.setDriverName("org.hsqldb.jdbc.JDBCDriver");
		vDescr.setUrl(URL);
		vDescr.setUserName("SA");
		vDescr.setPassword("");
		OperationParam vParam = new OperationParam();
		vParam.setTable(vGrid);
		vParam.setTableName("EXPTEST");
		// COD is the key used for updates and for duplicate checks. NOTE is excluded, so the table
		// gets only COD and IMP, which makes 2 columns.
		vParam.setKeys(Arrays.asList("COD"));
		vParam.setExcludeKeys(Arrays.asList("NOTE"));
		vParam.setDestinationDescriptor(vDescr);
		return vParam;
	}

	@Test
	public void saveOrUpdateInsertsNewRowsAndUpdatesByKey() throws Exception {
		DatabaseBuilder vBuilder = new DatabaseBuilder();
		// IMP is numeric (NR) and written in Italian form: '.' for thousands, ',' for decimals,
		// and a trailing '-' for negatives. So "1.234,50" -> 1234.50 and "7,25-" -> -7.25.
		vBuilder.buildDatabase(OperationType.SUBSTITUTE, param(new String[][] { { "A", "1.234,50", "x" }, { "B", "2", "y" } }));
		Object vRes = vBuilder.buildDatabase(OperationType.SAVE_OR_UPDATE, param(new String[][] { { "B", "7,25-", "z" }, { "C", "3", "w" } }));
		// SAVE_OR_UPDATE returns null on success.
		assertNull(vRes);
		try (Connection vConn = DriverManager.getConnection(URL, "SA", "");
				ResultSet vRs = vConn.createStatement().executeQuery("select COD, IMP from EXPTEST order by COD")) {
			vRs.next();
			// A is not in the second run and stays. B is updated to the new amount. C is inserted.
			assertEquals(0, new BigDecimal("1234.50").compareTo(vRs.getBigDecimal(2)));
			vRs.next();
			assertEquals("B", vRs.getString(1));
			assertEquals(0, new BigDecimal("-7.25").compareTo(vRs.getBigDecimal(2)));
			vRs.next();
			assertEquals("C", vRs.getString(1));
			assertEquals(2, vRs.getMetaData().getColumnCount());
		}
	}

	@Test(expected = DBCreatorException.class)
	public void duplicateKeyOnInsertIsReported() throws Exception {
		DatabaseBuilder vBuilder = new DatabaseBuilder();
		vBuilder.buildDatabase(OperationType.SUBSTITUTE, param(new String[][] { { "A", "1", "" } }));
		// INSERT does not update: a key already in the table makes it throw DBCreatorException.
		vBuilder.buildDatabase(OperationType.INSERT, param(new String[][] { { "A", "2", "" } }));
	}

	@Test
	public void createNoInsertRecreatesTheTableEmptyUnlessOnlyIfMissing() throws Exception {
		DatabaseBuilder vBuilder = new DatabaseBuilder();
		vBuilder.buildDatabase(OperationType.SUBSTITUTE, param(new String[][] { { "A", "1", "" } }));
		OperationParam vKeep = param(new String[0][]);
		// With createOnlyIfMissing, the existing table and its row stay. Without it, the table is
		// recreated empty.
		vKeep.setCreateOnlyIfMissing(true);
		vBuilder.buildDatabase(OperationType.CREATE_NO_INSERT, vKeep);
		assertEquals(1, count());
		vBuilder.buildDatabase(OperationType.CREATE_NO_INSERT, param(new String[0][]));
		assertEquals(0, count());
	}

	@Test
	public void csvKeepsAValueWithASemicolonInItsColumn() throws Exception {
		OperationParam vParam = param(new String[][] { { "A", "1", "rosso; verde" } });
		// Exclusions are cleared so NOTE, whose value contains the ';' separator, is written.
		vParam.setExcludeKeys(null);
		CsvDescriptor vCsv = new CsvDescriptor();
		vCsv.setDestinationFolder(Files.createTempDirectory("csvexp").toFile().getAbsolutePath());
		vParam.setDestinationDescriptor(vCsv);
		new DatabaseBuilder().buildDatabase(OperationType.SUBSTITUTE, vParam);
		List<String> vLines = Files.readAllLines(new File(vCsv.getDestinationFolder(), "EXPTEST.csv").toPath());
		// The file is named after the table, in the destination folder, with a header first. A
		// value containing ';' is quoted.
		assertEquals("A;1;\"rosso; verde\"", vLines.get(1));
	}

	private static int count() throws Exception {
		try (Connection vConn = DriverManager.getConnection(URL, "SA", "");
				ResultSet vRs = vConn.createStatement().executeQuery("select count(*) from EXPTEST")) {
			vRs.next();
			return vRs.getInt(1);
		}
	}
}
