package Telbetix.smeui.uiutilities.database.export;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject.ComputeColWidthMode;
import Telbetix.smeui.uiutilities.database.export.exceptions.DBCreatorException;
import Telbetix.smeui.uiutilities.database.export.executor.csv.CsvDescriptor;
import Telbetix.smeui.uiutilities.database.export.executor.jdbc.ConnectionFactory;
import Telbetix.smeui.uiutilities.database.export.executor.jdbc.DBConnection;
import Telbetix.smeui.uiutilities.database.export.executor.jdbc.DBDescriptor;
import Telbetix.smeui.uiutilities.database.export.operations.api.OperationParam;
import Telbetix.smeui.uiutilities.database.export.operations.api.OperationType;

import java.io.BufferedWriter;
import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.hibernate.dialect.Dialect;

/**
 * Esporta una griglia in una tabella di un database JDBC (o in un file CSV) secondo
 * l'operazione: colonne della tabella sono le colonne della griglia meno le escluse, numeriche
 * come DECIMAL e le altre come VARCHAR della larghezza calcolata; le chiavi formano la chiave
 * primaria. Il risultato descrive la tabella creata o le righe scritte da CREATE; le altre scritture
 * restituiscono null.
 */
public class DatabaseBuilder {

	public Object buildDatabase(OperationType aOperation, OperationParam aParam) throws DBCreatorException {
		// CSV destinations skip the JDBC path entirely and ignore the operation type.
		if (aParam.getDestinationDescriptor() instanceof CsvDescriptor)
			return buildCsv((CsvDescriptor) aParam.getDestinationDescriptor(), aParam);
		if (!(aParam.getDestinationDescriptor() instanceof DBDescriptor))
			throw new DBCreatorException("Destinazione non indicata");
		DBDescriptor vDescr = (DBDescriptor) aParam.getDestinationDescriptor();
		List<Integer> vCols = getExportedColumns(aParam);
		// Closing DBConnection closes the JDBC connection on every exit, including the early
		// returns.
		try (DBConnection vDbConn = ConnectionFactory.createConnection(vDescr)) {
			Connection vConn = vDbConn.getConnection();
			String vTable = aParam.getTableName();
			boolean vExists = tableExists(vConn, vTable);
			// SUBSTITUTE, and CREATE_NO_INSERT unless only a missing table is to be created, recreate the table.
			if (vExists && (aOperation == OperationType.SUBSTITUTE
					|| (aOperation == OperationType.CREATE_NO_INSERT && !aParam.isCreateOnlyIfMissing()))) {
				vDbConn.executeUpdate("DROP TABLE " + vTable);
				// Clearing vExists makes the CREATE TABLE below run for the table just dropped.
				vExists = false;
			}
			// INSERT never creates the table.
			if (!vExists && (aOperation == OperationType.CREATE || aOperation == OperationType.CREATE_NO_INSERT
					|| aOperation == OperationType.SUBSTITUTE || aOperation == OperationType.SAVE_OR_UPDATE))
				vDbConn.executeUpdate(getCreateStatement(vDescr.getDialect(), vTable, vCols, aParam));
			else if (vExists && aParam.isCreateOnlyIfMissing() && aOperation == OperationType.CREATE_NO_INSERT)
				return "Tabella " + vTable + " gia' presente";
			// CREATE_NO_INSERT ends here after any drop and create, without writing rows.
			if (aOperation == OperationType.CREATE_NO_INSERT)
				return "Tabella " + vTable + " creata";
			// Only SAVE_OR_UPDATE tries an UPDATE by key before inserting.
			int[] vCount = writeRows(vConn, vTable, vCols, aParam, aOperation == OperationType.SAVE_OR_UPDATE);
			String vDone = "Tabella " + vTable + ": " + vCount[0] + " righe inserite, " + vCount[1] + " righe aggiornate";
			// CREATE answers what it wrote; SUBSTITUTE, SAVE_OR_UPDATE and INSERT answer nothing, so that their caller (EXP.JDB) gives its result message.
			if (aOperation == OperationType.CREATE)
				return vDone;
			LogManager.log(LogManager.LOGGER.DBM, vDone);
			return null;
		} catch (DBCreatorException e) {
			// Rethrown unchanged, so it is neither logged nor wrapped a second time.
			throw e;
		} catch (Exception e) {
			LogManager.error(e);
			// Every other failure, SQL errors included, is logged and wrapped with its cause kept.
			throw new DBCreatorException(e.getMessage(), e);
		}
	}

	/** Indici delle colonne della griglia esportate (tutte meno le escluse). */
	private static List<Integer> getExportedColumns(OperationParam aParam) {
		UIGridColumn[] vAll = aParam.getTable().getColumns();
		Collection<String> vExcl = aParam.getExcludeKeys();
		List<Integer> vRet = new ArrayList<Integer>();
		// Indices keep the grid's column order, and a column is excluded by its code.
		for (int vI = 0; vI < vAll.length; vI++)
			if (vExcl == null || !vExcl.contains(vAll[vI].getCod()))
				vRet.add(vI);
		return vRet;
	}

	private static boolean tableExists(Connection aConn, String aTable) throws Exception {
		DatabaseMetaData vMeta = aConn.getMetaData();
		// The name is tried as given, then upper- and lower-case, since databases store unquoted
		// names in different cases.
		for (String vName : new String[] { aTable, aTable.toUpperCase(), aTable.toLowerCase() })
			try (ResultSet vRs = vMeta.getTables(null, null, vName, null)) {
				if (vRs.next())
					return true;
			}
		return false;
	}

	/** CREATE TABLE con i tipi del dialetto (o quelli standard se non c'e'). */
	static String getCreateStatement(Dialect aDialect, String aTable, List<Integer> aCols, OperationParam aParam) {
		UIGridXmlObject vGrid = aParam.getTable();
		UIGridColumn[] vAll = vGrid.getColumns();
		String vMode = aParam.getModeMaxColLength();
		ComputeColWidthMode vWidthMode = ComputeColWidthMode.DATA_HEADER_GRID;
		// The last mode whose code equals the parameter wins; with no match, null included,
		// DATA_HEADER_GRID stays.
		for (ComputeColWidthMode vM : ComputeColWidthMode.values())
			if (vM.getMode().equals(vMode))
				vWidthMode = vM;
		String[] vCodes = new String[aCols.size()];
		for (int vI = 0; vI < vCodes.length; vI++)
			vCodes[vI] = vAll[aCols.get(vI)].getCod();
		String[] vWidths = vGrid.getColumnsMaxLengthString(vCodes, vWidthMode);
		// Any non-empty value makes every column NOT NULL, not only the listed ones.
		boolean vNotNull = aParam.getNotAllowNullFields() != null && aParam.getNotAllowNullFields().length() > 0;
		StringBuilder vSb = new StringBuilder("CREATE TABLE ").append(aTable).append(" (");
		for (int vI = 0; vI < vCodes.length; vI++) {
			UIGridColumn vCol = vAll[aCols.get(vI)];
			// The width is the length of the measured string and at least 1, so an empty column
			// still gets VARCHAR(1).
			int vLen = Math.max(1, vWidths[vI].length());
			String vType;
			if (vCol.isNumericColumn()) {
				// For example, measured width 7, column length 5 and 2 decimals give DECIMAL(9,2).
				int vPrec = Math.max(vLen, vCol.getLength()) + vCol.getNumDec();
				vType = aDialect != null ? aDialect.getTypeName(Types.DECIMAL, vPrec, vPrec, vCol.getNumDec())
						: "DECIMAL(" + vPrec + "," + vCol.getNumDec() + ")";
			} else
				vType = aDialect != null ? aDialect.getTypeName(Types.VARCHAR, vLen, 0, 0) : "VARCHAR(" + vLen + ")";
			vSb.append(vI > 0 ? ", " : "").append(vCol.getCod()).append(' ').append(vType);
			// Key columns are NOT NULL even without the not-null option.
			if (vNotNull || (aParam.getKeys() != null && aParam.getKeys().contains(vCol.getCod())))
				vSb.append(" NOT NULL");
		}
		// Primary key columns follow the order of the key collection.
		if (aParam.getKeys() != null && !aParam.getKeys().isEmpty())
			vSb.append(", PRIMARY KEY (").append(String.join(", ", aParam.getKeys())).append(')');
		return vSb.append(')').toString();
	}

	/** Scrive le righe; con aUpdate aggiorna per chiave quelle gia' presenti. Restituisce {inserite, aggiornate}. */
	private static int[] writeRows(Connection aConn, String aTable, List<Integer> aCols, OperationParam aParam, boolean aUpdate) throws Exception {
		UIGridXmlObject vGrid = aParam.getTable();
		UIGridColumn[] vAll = vGrid.getColumns();
		Collection<String> vKeys = aParam.getKeys();
		StringBuilder vIns = new StringBuilder("INSERT INTO ").append(aTable).append(" (");
		StringBuilder vMarks = new StringBuilder();
		for (int vI = 0; vI < aCols.size(); vI++) {
			vIns.append(vI > 0 ? ", " : "").append(vAll[aCols.get(vI)].getCod());
			vMarks.append(vI > 0 ? ", ?" : "?");
		}
		vIns.append(") VALUES (").append(vMarks).append(')');
		String vUpd = null;
		List<Integer> vUpdOrder = new ArrayList<Integer>();
		// The UPDATE is built only when keys are given; without keys every row is inserted.
		if (aUpdate && vKeys != null && !vKeys.isEmpty()) {
			StringBuilder vSet = new StringBuilder(), vWhere = new StringBuilder();
			for (Integer vC : aCols)
				if (!vKeys.contains(vAll[vC].getCod())) {
					vSet.append(vSet.length() > 0 ? ", " : "").append(vAll[vC].getCod()).append(" = ?");
					// SET columns come first and WHERE keys last, so vUpdOrder matches the
					// placeholder order of vUpd.
					vUpdOrder.add(vC);
				}
			for (Integer vC : aCols)
				if (vKeys.contains(vAll[vC].getCod())) {
					vWhere.append(vWhere.length() > 0 ? " AND " : "").append(vAll[vC].getCod()).append(" = ?");
					vUpdOrder.add(vC);
				}
			// If there are only key columns, nothing can be set, so no UPDATE is built and every
			// row is inserted.
			if (vSet.length() > 0)
				vUpd = "UPDATE " + aTable + " SET " + vSet + " WHERE " + vWhere;
		}
		int vInserted = 0, vUpdated = 0;
		// A positive maximum caps the rows written; zero or less writes all rows.
		int vMax = aParam.getMaxTableNumRows() > 0 ? Math.min(aParam.getMaxTableNumRows(), vGrid.getRowsCount()) : vGrid.getRowsCount();
		try (PreparedStatement vInsPs = aConn.prepareStatement(vIns.toString());
				PreparedStatement vUpdPs = vUpd == null ? null : aConn.prepareStatement(vUpd)) {
			for (int vR = 0; vR < vMax; vR++) {
				if (vUpdPs != null) {
					for (int vI = 0; vI < vUpdOrder.size(); vI++)
						setValue(vUpdPs, vI + 1, vGrid, vR, vUpdOrder.get(vI), aParam.isManageNumericValues());
					// Zero rows updated means the key is new, so the row falls through to the
					// INSERT.
					int vN = vUpdPs.executeUpdate();
					if (vN > 0) {
						vUpdated += vN;
						// An updated row skips the INSERT, so it is not written a second time.
						continue;
					}
				}
				for (int vI = 0; vI < aCols.size(); vI++)
					setValue(vInsPs, vI + 1, vGrid, vR, aCols.get(vI), aParam.isManageNumericValues());
				vInserted += vInsPs.executeUpdate();
			}
		}
		return new int[] { vInserted, vUpdated };
	}

	private static void setValue(PreparedStatement aPs, int aIndex, UIGridXmlObject aGrid, int aRow, int aCol, boolean aManageNumeric) throws Exception {
		String vValue = aGrid.getValueForCell(aRow, aCol);
		if (aGrid.getColumnByIndex(aCol).isNumericColumn()) {
			BigDecimal vNum = UIGridXmlObject.manageNumberNoApprox(vValue, aGrid.getThousandSeparator(), aGrid.getDecimalSeparator());
			// An unparsable or empty number is written as 0, unless numeric values are managed, in
			// which case it is written as null.
			if (vNum == null && !aManageNumeric)
				vNum = BigDecimal.ZERO;
			aPs.setBigDecimal(aIndex, vNum);
		} else
			aPs.setString(aIndex, vValue);
	}

	/** Il file tabella.csv nella cartella della destinazione, con intestazione e righe separate da ';'. */
	private static String buildCsv(CsvDescriptor aDescr, OperationParam aParam) throws DBCreatorException {
		UIGridXmlObject vGrid = aParam.getTable();
		List<Integer> vCols = getExportedColumns(aParam);
		// The file is always <table>.csv in the folder, and any earlier file with that name is
		// overwritten.
		File vFile = new File(aDescr.getDestinationFolder(), aParam.getTableName() + ".csv");
		try (BufferedWriter vOut = Files.newBufferedWriter(vFile.toPath(), StandardCharsets.UTF_8)) {
			StringBuilder vLine = new StringBuilder();
			for (int vI = 0; vI < vCols.size(); vI++)
				vLine.append(vI > 0 ? ";" : "").append(vGrid.getColumnByIndex(vCols.get(vI)).getCod());
			vOut.write(vLine.toString());
			vOut.newLine();
			// Every row is written here, because the row maximum applies only to database tables.
			for (int vR = 0; vR < vGrid.getRowsCount(); vR++) {
				vLine.setLength(0);
				for (int vI = 0; vI < vCols.size(); vI++)
					vLine.append(vI > 0 ? ";" : "").append(csvField(vGrid.getValueForCell(vR, vCols.get(vI))));
				vOut.write(vLine.toString());
				vOut.newLine();
			}
		} catch (Exception e) {
			throw new DBCreatorException(e.getMessage(), e);
		}
		return "File " + vFile.getAbsolutePath() + ": " + vGrid.getRowsCount() + " righe scritte";
	}

	/** Racchiude tra virgolette il valore che contiene ';', virgolette o a capo, raddoppiando le virgolette. */
	private static String csvField(String aValue) {
		// A null value passes through unchanged.
		if (aValue == null || (aValue.indexOf(';') < 0 && aValue.indexOf('"') < 0
				&& aValue.indexOf('\n') < 0 && aValue.indexOf('\r') < 0))
			return aValue;
		// For example, a;b"c becomes "a;b""c".
		return "\"" + aValue.replace("\"", "\"\"") + "\"";
	}
}
