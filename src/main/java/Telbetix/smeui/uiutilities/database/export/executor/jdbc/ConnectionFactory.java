package Telbetix.smeui.uiutilities.database.export.executor.jdbc;

import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Apertura delle connessioni ai database di destinazione.
 */
public class ConnectionFactory {

	/** Carica il driver (se indicato) e apre la connessione con URL e credenziali del descrittore. */
	public static DBConnection createConnection(DBDescriptor aDescriptor) throws SQLException {
		if (aDescriptor.getDriverName() != null && aDescriptor.getDriverName().length() > 0) {
			try {
				// Loading the class lets older drivers register with DriverManager before the
				// connection opens.
				Class.forName(aDescriptor.getDriverName());
			} catch (ClassNotFoundException e) {
				// Reported as SQLException, the only checked exception this method declares.
				throw new SQLException("Driver non trovato: " + aDescriptor.getDriverName(), e);
			}
		}
		return new DBConnection(DriverManager.getConnection(aDescriptor.getUrl(), aDescriptor.getUserName(), aDescriptor.getPassword()));
	}
}
