package Telbetix.smeui.uireportmodule;

import Telbetix.smeui.uiutilities.UIFunctionDecoder;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRDataSourceProvider;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JasperReport;

/**
 * Fornisce ai sottoreport le sorgenti dati delle loro funzioni EXB (parametro
 * EXB_DATA_SOURCE_PROVIDER del report principale).
 */
public class ExbDataSourceProvider implements JRDataSourceProvider {

	/** Sorgente dati con le righe restituite dalla funzione aFunction. */
	public ExbDataSource createDataSource(String aFunction) {
		// The subreport expression built by SubReportTemplate calls this method by name, with its
		// class cast, so the name and signature must stay as they are.
		return new ExbDataSource(new UIFunctionDecoder(aFunction).getFunInput(), null);
	}

	/**
	 * false tells Jasper not to ask getFields for the field list.
	 */
	public boolean supportsGetFieldsOperation() {
		return false;
	}

	public JRField[] getFields(JasperReport aReport) throws JRException, UnsupportedOperationException {
		throw new UnsupportedOperationException("I campi vengono dalla funzione del sottoreport");
	}

	/**
	 * Every subreport names its function through createDataSource in its data source expression,
	 * so the generic creation path is refused.
	 */
	public JRDataSource create(JasperReport aReport) throws JRException {
		throw new JRException("Il sottoreport " + aReport.getName() + " indica la sua funzione con createDataSource");
	}

	/**
	 * Nothing is released here; data sources are only created, through createDataSource.
	 */
	public void dispose(JRDataSource aDataSource) throws JRException {
	}
}
