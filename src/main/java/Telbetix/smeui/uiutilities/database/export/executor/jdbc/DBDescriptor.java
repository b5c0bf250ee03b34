package Telbetix.smeui.uiutilities.database.export.executor.jdbc;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uiutilities.database.export.api.DestinationDescriptor;

import org.hibernate.dialect.Dialect;

/**
 * Destinazione JDBC: driver, URL, credenziali e dialetto SQL (classe di dialetto Hibernate).
 */
public class DBDescriptor implements DestinationDescriptor {

	private String iDialectConstant = null;
	private Dialect iDialect = null;
	private String iDriverName = null;
	private String iUrl = null;
	private String iUserName = null;
	private String iPassword = null;

	/** La classe del dialetto, ad es. org.hibernate.dialect.HSQLDialect. */
	public void setDialect(String aDialectClass) {
		iDialectConstant = aDialectClass;
		// Clears the cached dialect, so the next getDialect builds the new class.
		iDialect = null;
	}

	public String getDialectConstant() {
		return iDialectConstant;
	}

	/** Il dialetto; null se la classe indicata non si puo' istanziare. */
	public Dialect getDialect() {
		// A null dialect makes getCreateStatement use the standard DECIMAL and VARCHAR names.
		if (iDialect == null && iDialectConstant != null && iDialectConstant.length() > 0) {
			try {
				// Needs an accessible no-argument constructor. On failure the error is logged,
				// null is returned and the next call tries again.
				iDialect = (Dialect) Class.forName(iDialectConstant).getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				LogManager.error(e);
			}
		}
		return iDialect;
	}

	public String getDriverName() {
		return iDriverName;
	}

	public void setDriverName(String aDriverName) {
		iDriverName = aDriverName;
	}

	public String getUrl() {
		return iUrl;
	}

	public void setUrl(String aUrl) {
		iUrl = aUrl;
	}

	public String getUserName() {
		return iUserName;
	}

	public void setUserName(String aUserName) {
		iUserName = aUserName;
	}

	public String getPassword() {
		return iPassword;
	}

	public void setPassword(String aPassword) {
		iPassword = aPassword;
	}
}
