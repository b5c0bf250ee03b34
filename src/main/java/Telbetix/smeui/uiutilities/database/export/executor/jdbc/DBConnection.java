package Telbetix.smeui.uiutilities.database.export.executor.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Connessione a un database di destinazione.
 */
public class DBConnection implements AutoCloseable {

	private final Connection iConnection;

	public DBConnection(Connection aConnection) {
		iConnection = aConnection;
	}

	public Connection getConnection() {
		return iConnection;
	}

	/** Esegue un'istruzione di modifica; restituisce le righe toccate. */
	public int executeUpdate(String aSql) throws SQLException {
		// Each call opens and closes its own Statement.
		try (Statement vStm = iConnection.createStatement()) {
			return vStm.executeUpdate(aSql);
		}
	}

	public void close() throws SQLException {
		// Closes the JDBC connection itself, not just this wrapper.
		iConnection.close();
	}
}
