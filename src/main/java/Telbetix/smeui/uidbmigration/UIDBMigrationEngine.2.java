package Telbetix.smeui.uidbmigration;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uiutilities.database.export.executor.jdbc.DBDescriptor;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import org.hibernate.dialect.Dialect;

public class UIDBMigrationEngine {

	private Connection iConnDest = null;

	private DBDescriptor iDBDestinationDescriptor;

	private int iMaxCol;
	
	
	/**
	 * ************************************************************
	 * createDestTable - Crea (o cancella e ricrea) la tabella
	 * nel DB Destinazione in base alla struttura delle colonne,
	 * poi imposta le label della tabella e delle colonne.
	 * 
	 * @param aTableName -
	 *            nome tabella da creare
	 * @param aOriginalName -
	 *            nome originale della sorgente, usato per la label della tabella
	 * @param aFieldsInfoList -
	 *            struttura dati delle colonne
	 * @param aDropTable -
	 *            se true => droppa e ricrea la tabella
	 * ***********************************************************
	 */
	private void createDestTable(String aTableName, String aOriginalName, LinkedList<FieldInfo> aFieldsInfoList, boolean aDropTable) throws Exception, UIDBMigrationException {

		// Gestione drop tabella
		Statement vDropTable = null;
		try {
			if (aDropTable) {
				vDropTable = iConnDest.createStatement();
				vDropTable.executeUpdate(getDropTableSQL(aTableName));
				LogManager.log(LogManager.LOGGER.DBM, aTableName + " table dropped"); //$NON-NLS-1$
			}
		} catch (SQLException e) {
			LogManager.log(LogManager.LOGGER.DBM, "Eliminazione tabella destinazione non possibile: " + e.getMessage(), e);//$NON-NLS-1$
			// SQLState 57033 gets a message with suggestions for the user. Any other drop failure
			// is only logged, and creation goes ahead anyway.
			if (e.getSQLState().equals("57033")) //$NON-NLS-1$
				throw new Exception(e.getMessage() + "E' possibile:" //$NON-NLS-1$
						+ "\n" + " o aggiungere record con l'opzione Update file a 1 o utilizzare un nuovo nome di file destinaz. "); //$NON-NLS-1$
		} finally {
			if (vDropTable != null)
				vDropTable.close();
		}

		String vCreateTableSQL = getCreateTableSQL(aTableName) + " ("; //$NON-NLS-1$

		if (aFieldsInfoList.size() == 0)
			throw new Exception("Non e' possibile connettersi alla tabella." //$NON-NLS-1$
					+ "\n" + "Verificare  nome tabella e connessione"); //$NON-NLS-1$

		// Controllo lunghezza totale max della stringa di colonne
		double vMaxLength = 0;
		int vNumMaxColImport = 0;
		// Only the first iMaxCol columns are considered when iMaxCol is positive, and all of them
		// when it is negative. With iMaxCol equal to 0 no column is processed. Every later loop
		// uses the same condition so that they all see the same columns.
		for (int i = 0; i < aFieldsInfoList.size() && ((i < iMaxCol && iMaxCol > 0) || iMaxCol < 0); i++) {
			if (aFieldsInfoList.get(i).size < 0) {
				vNumMaxColImport = i - 1;
				break;
			}
			vMaxLength += aFieldsInfoList.get(i).size;
			// 32736 is the maximum total width of the destination row. vNumMaxColImport is the
			// index of the column that overflowed, which is also the count of columns that fit.
			// For example, sizes 20000, 10000 and 5000 reach 35000 at i=2, so the message says 2
			// columns.
			if (vMaxLength > 32736) {
				vNumMaxColImport = i;
				break;
			}
		}
		if (vMaxLength > 32736) {
			throw new Exception("Tabella destinazione eccede i 32736 caratteri." //$NON-NLS-1$
					+ "\n" + " Si possono importare al massimo " + vNumMaxColImport + " colonne."//$NON-NLS-1$ //$NON-NLS-2$
					+ "\n" + "Limitarne il numero o ridurne la larghezza."); //$NON-NLS-1$
		}

		// Dimensione dei campi LONG (size 9999): lo spazio residuo viene ripartito tra di loro
		int vLongFieldCount = 0;
		int vReminder = 32736;
		int vMaxSize;
		for (int i = 0; i < aFieldsInfoList.size() && ((i < iMaxCol && iMaxCol > 0) || iMaxCol < 0); i++) {
			// A size of 9999 marks a LONG field. The width left after the fixed columns is split
			// evenly among the LONG fields. For example, fixed sizes 1000 and 736 leave 31000, and
			// two LONG fields get 15500 each. Integer division drops any remainder.
			if (aFieldsInfoList.get(i).size == 9999)
				vLongFieldCount++;
			else
				vReminder -= aFieldsInfoList.get(i).size;
		}
		// With no LONG fields the size stays 0, which avoids a division by zero.
		vMaxSize = vLongFieldCount > 0 ? vReminder / vLongFieldCount : 0;
		for (int i = 0; i < aFieldsInfoList.size() && ((i < iMaxCol && iMaxCol > 0) || iMaxCol < 0); i++) {
			if (aFieldsInfoList.get(i).size == 9999)
				aFieldsInfoList.get(i).computedSize = vMaxSize;
		}

		// Generazione definizione della tabella
		for (int i = 0; i < aFieldsInfoList.size() && ((i < iMaxCol && iMaxCol > 0) || iMaxCol < 0); i++) {

			String vFieldSQL = getSQLFieldDefinition(aFieldsInfoList.get(i),i, aOriginalName); 
			if (i > 0)
				vCreateTableSQL += ","; //$NON-NLS-1$
			vCreateTableSQL += vFieldSQL;

		}
		vCreateTableSQL += ")"; //$NON-NLS-1$


		// The generated CREATE statement must not exceed 65535 characters, so the columns are
		// checked first and then the full text.
		if (vCreateTableSQL.length() > 65535)
			throw new Exception("Query troppo lunga. Limitare il numero di colonne da importare."); //$NON-NLS-1$

		// Creazione Tabella Destinazione
		Statement vCreateTableStm = null;
		String vCommentSQL;
		try {
			vCreateTableStm = iConnDest.createStatement();
			LogManager.log(LogManager.LOGGER.DBM, "SQL: " + vCreateTableSQL); //$NON-NLS-1$
			vCreateTableStm.execute(vCreateTableSQL);
			LogManager.log(LogManager.LOGGER.DBM, aTableName + " table created on destination DB"); //$NON-NLS-1$

			// This assignment is needed because the label catch below logs vCommentSQL, and Java
			// requires the variable to be definitely assigned there.
			vCommentSQL = ""; //$NON-NLS-1$
			
		} catch (SQLException exc) {
			LogManager.log(LogManager.LOGGER.DBM, vCreateTableSQL + ". MSG:" + exc.getMessage(), exc); //$NON-NLS-1$

			// SQLState 42704 (undefined object) is reported as a missing destination library or
			// environment. The original stack trace is kept. Every other SQL error is rethrown
			// unchanged.
			if (exc.getSQLState().equals("42704")) { //$NON-NLS-1$
				LogManager.log(LogManager.LOGGER.DBM, "Libreria o ambiente di destinazione non trovati", exc); //$NON-NLS-1$
				Exception e = new Exception("Libreria o ambiente di destinazione non trovati" //$NON-NLS-1$
						+ exc.getMessage());
				e.setStackTrace(exc.getStackTrace());
				throw e;
			} else
				throw exc;
		} catch (Exception ex) {
			LogManager.log(LogManager.LOGGER.DBM, vCreateTableSQL, ex);
			throw ex;
		} 
		
		// Inserisco label a tabella
		try {
			String vOriginalName = getOriginalName(aOriginalName);		
			// The table label is cut to 50 characters.
			if (vOriginalName.length()>50) vOriginalName= vOriginalName.substring(0,50);
			vCommentSQL = "LABEL ON TABLE " + getNameForSQLStatement(aTableName) + 
							" IS " + "'" + vOriginalName + "'";							
			LogManager.log(LogManager.LOGGER.DBM, "SQL: " + vCommentSQL); //$NON-NLS-1$
			// This reuses the statement opened for the CREATE. A failed table label is only logged
			// and does not stop the method.
			vCreateTableStm.execute(vCommentSQL);
			LogManager.log(LogManager.LOGGER.DBM, "Label " + vOriginalName + " added to table " + aTableName); //$NON-NLS-1$ //$NON-NLS-2$
		}  catch (SQLException e) {
			// non blocca per label fallita
			LogManager.log(LogManager.LOGGER.DBM, vCommentSQL + ". MSG:" + e.getMessage(), e); //$NON-NLS-1$				

		} catch (Exception ex) {
			LogManager.log(LogManager.LOGGER.DBM, vCreateTableSQL + ". MSG:" + ex.getMessage(), ex); //$NON-NLS-1$
			throw ex;
		} 

		// Inserimento label a colonne
		try {
			String vInsertLabelSQL = "LABEL ON COLUMN " + getNameForSQLStatement(aTableName)+ " (";
			boolean vIsFirst = true;
			for (int i = 0; i < aFieldsInfoList.size() && ((i < iMaxCol && iMaxCol > 0) || iMaxCol < 0); i++) {
							
				FieldInfo vInfo = aFieldsInfoList.get(i);
				String vLabel =  (StringUtility.isNotEmpty(vInfo.destLabel)) ? vInfo.destLabel : vInfo.destName;  
								
				if (!vIsFirst)
					vInsertLabelSQL += ", ";
				
				// The text is cut to 29 characters, so an telbetix object is always appended starting
				// at position 29, right after the text.
				if(vLabel.length()>29) vLabel = vLabel.substring(0, 29); //max 29 caratteri	

				// Se label è di sistema (telbetix object) => l'oggetto viene inserito alla posizione 29 della label
				if(vInfo.isTelbetixObject)
					vInfo.destLabel = StringUtility.insert(vLabel, vInfo.telbetixObject, 29);
				else
					vInfo.destLabel = vLabel; 
				
				// Apostrophes are turned into spaces because the label is placed inside a
				// single-quoted SQL literal. Column labels are written back into destLabel, so the
				// caller sees the final values.
				vInsertLabelSQL +=  getNameForSQLStatement(vInfo.destName) + "  TEXT IS " + "'" + StringUtility.replace(vInfo.destLabel.trim(), "'", " ") + "'";
				vIsFirst = false;
			}
			vInsertLabelSQL += ")";
			
			// The LABEL ON COLUMN statement runs only when at least one column was added.
			// Otherwise the statement would contain an empty list "()".
			if(!vIsFirst){ //ho almeno un campo					
				vCreateTableStm = iConnDest.createStatement();
				LogManager.log(LogManager.LOGGER.DBM, "SQL: " + vInsertLabelSQL); //$NON-NLS-1$
				vCreateTableStm.execute(vInsertLabelSQL);
				LogManager.log(LogManager.LOGGER.DBM, aTableName + " table labeled on destination DB"); //$NON-NLS-1$
			}
			
			if (vCreateTableStm != null) 
				vCreateTableStm.close();
			
		}  catch (Exception ex) { 
			// non blocca per label fallita
			LogManager.warn(LogManager.LOGGER.DBM, "Impostazione label fallita: " + ex.getMessage(), ex); //$NON-NLS-1$
			// Label failures are not fatal, so the statement is closed here and the method returns
			// normally.
			if (vCreateTableStm != null) 
				vCreateTableStm.close();
		} 	
		
		LogManager.logSYSOUT("Finita creazione tabella "  ); //$NON-NLS-1$				
	}

	private String getCreateTableSQL(String aTableName) {

		Dialect dialect = iDBDestinationDescriptor.getDialect();
		String createTableStm = ""; //$NON-NLS-1$

		StringBuilder sb = new StringBuilder();
		sb.append(dialect.getCreateTableString());
		sb.append(" ").append(dialect.openQuote()); //$NON-NLS-1$
		sb.append(aTableName);
		sb.append(dialect.closeQuote()).append(" "); //$NON-NLS-1$
		createTableStm = sb.toString();

		return createTableStm;
	}

	private String getDropTableSQL(String aTableName) {

		Dialect dialect = iDBDestinationDescriptor.getDialect();
		String createTableStm = ""; //$NON-NLS-1$

		StringBuilder sb = new StringBuilder();
		sb.append("DROP TABLE"); //$NON-NLS-1$
		sb.append(" ").append(dialect.openQuote()); //$NON-NLS-1$
		sb.append(aTableName);
		sb.append(dialect.closeQuote());
		createTableStm = sb.toString();

		return createTableStm;
	}

	/**
	 * ******************************************************************************************************* getNameForSQLStatement -
	 * Costruisce un nome per le query SQL. Se il dialetto del DB destinazione e' disponibile il nome viene sempre racchiuso tra i suoi
	 * apici; altrimenti, solo se il nome contiene degli spazi, vengono aggiunti in testa e coda i doppi apici (per "undefined_csvrelique")
	 * o gli apostrofi.
	 * 
	 * @param aName
	 *            Nome da utilizzare nelle query SQL
	 * @return Il nome formattato
	 *******************************************************************************************************/
	private String getNameForSQLStatement(String aName) {
		return getNameForSQLStatement(aName, iDBDestinationDescriptor);
	}

	private String getNameForSQLStatement(String aName, DBDescriptor dbDescriptor) {

		Dialect dialect = dbDescriptor.getDialect();
		StringBuilder sb = new StringBuilder();

		// When a dialect is present, the name is always quoted and padded with a space on each
		// side. Without a dialect, quotes are added only if a space appears after the first
		// character (indexOf > 0). A name that starts with a space is left bare.
		if (dialect != null)
			sb.append(" ").append(dialect.openQuote()); //$NON-NLS-1$
		else if (aName.indexOf(' ') > 0) {
			// Doppi apici per csvrelique, apostrofi negli altri casi
			if ("undefined_csvrelique".equals(dbDescriptor.getDialectConstant())) //$NON-NLS-1$
				sb.append(" ").append("\""); //$NON-NLS-1$ //$NON-NLS-2$
			else
				sb.append(" ").append("'"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		sb.append(aName);

		if (dialect != null)
			sb.append(dialect.closeQuote()).append(" "); //$NON-NLS-1$
		else if (aName.indexOf(' ') > 0) {
			// Doppi apici per csvrelique, apostrofi negli altri casi
			if ("undefined_csvrelique".equals(dbDescriptor.getDialectConstant())) //$NON-NLS-1$
				sb.append("\""); //$NON-NLS-1$
			else
				sb.append("'"); //$NON-NLS-1$
		}

		aName = sb.toString();

		return aName;
	}

	/**
	 * Ricava dal nome originale un testo per la label della tabella: elimina gli apici, trasforma i nomi di fogli
	 * ("[...$]") in "Foglio: ..." e tiene solo i caratteri da ' ' a 'z'.
	 * 
	 * @param aOriginalName
	 * @return il testo della label (vuoto se aOriginalName e' nullo o vuoto)
	 */
	private String getOriginalName(String aOriginalName) {
		StringBuffer vResult = new StringBuffer();
		if (aOriginalName != null && aOriginalName.length() > 0) {
			// elimino apici
			aOriginalName = StringUtility.replace(aOriginalName, "'", " ");
			// A sheet name in the form "[Sheet1$]", "[Sheet1$']" or "[Sheet1]" becomes "Foglio:
			// Sheet1". Apostrophes have already become spaces, so the "$']" branch applies only to
			// text that still contains them.
			if (aOriginalName.charAt(0) == '[') {
				if (StringUtility.endsWith(aOriginalName, "$]"))
					aOriginalName = "Foglio: " + aOriginalName.substring(1, aOriginalName.length() - 2);
				else if (StringUtility.endsWith(aOriginalName, "$']"))
					aOriginalName = "Foglio: " + aOriginalName.substring(1, aOriginalName.length() - 3);
				else if (StringUtility.endsWith(aOriginalName, "]"))
					aOriginalName = "Foglio: " + aOriginalName.substring(1, aOriginalName.length() - 1);
			}
			char[] ca = aOriginalName.toCharArray();
			for (int i = 0; i < ca.length; i++) {
				// Only characters from ' ' (32) to 'z' (122) are kept. This drops control
				// characters, '{', '|', '}', '~' and any non-ASCII letters, including accented
				// ones.
				if (ca[i] >= 32 && ca[i] <= 122)
					vResult.append(ca[i]);
			}
		}
		return vResult.toString();
	}


	/**
	 * doubleToDecimal - Imposta nel PreparedStatement un valore numerico come BigDecimal.
	 * 
	 * Accetta come separatore decimale sia la virgola sia il punto e tronca la parte intera a (precision - scale) cifre, secondo il
	 * campo di entrata. Un valore vuoto o non valido viene scritto come 0.
	 */
	private void doubleToDecimal(String aValue, PreparedStatement aPrepStm, int aIndex, LinkedList<FieldInfo> aFieldsInfoList) throws Exception {// indice nel prepareStatement per populare la colonna.

		// indice -1 perche' il pstm parte da 1 per settare, mentre FieldInfo da 0
		int vPrecision = aFieldsInfoList.get(aIndex - 1).precision;
		int vScale = aFieldsInfoList.get(aIndex - 1).scale;
		BigDecimal vBigDecimal = new BigDecimal(0);

		if (StringUtility.isEmpty(aValue)) {
			vBigDecimal = new BigDecimal("0"); //$NON-NLS-1$
			aPrepStm.setBigDecimal(aIndex, vBigDecimal);
		} else {
			String[] vValElem = null;
			if (aValue.contains(",")) { //$NON-NLS-1$
				vValElem = aValue.split("\\,"); //$NON-NLS-1$
				if (vValElem[0].length() > vPrecision - vScale)
					vValElem[0] = vValElem[0].substring(0, vPrecision - vScale);
				// The integer part keeps only its leftmost (precision - scale) digits. For
				// example, with precision 5 and scale 2, "12345,67" becomes "123.67". Only the
				// first two pieces of the split are used, so "1.234.5" becomes "1.234".
				aValue = vValElem[0] + "." + vValElem[1]; //$NON-NLS-1$
			} else if (aValue.contains(".")) { //$NON-NLS-1$
				vValElem = aValue.split("\\."); //$NON-NLS-1$
				if (vValElem[0].length() > vPrecision - vScale)
					vValElem[0] = vValElem[0].substring(0, vPrecision - vScale);
				aValue = vValElem[0] + "." + vValElem[1]; //$NON-NLS-1$
			}

			try {
				// Text that cannot be parsed leaves the value at the initial 0, so bad input is
				// written as 0 rather than failing the row.
				vBigDecimal = new BigDecimal(aValue);
			} catch (Exception e) {
				// vBigDecimal -> viene gia' dichiarato a 0, non serve rifarlo: dati sporchi
			}

			aPrepStm.setBigDecimal(aIndex, vBigDecimal);

		}
	}
}
