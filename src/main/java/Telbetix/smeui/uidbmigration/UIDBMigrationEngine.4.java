package Telbetix.smeui.uidbmigration;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.Chronograph;
import Telbetix.smec_s.utility.DateTimeUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommand.uimessage.LoocupMessage;
import Telbetix.smeui.uicommand.uimessage.UIMessageObject;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uimainmodule.MainApplication;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DataTruncation;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Properties;

public class UIDBMigrationEngine {

	private Connection iConnSrc = null;

	private UIGridXmlObject iGridXmlObjectSource = null;
	private Connection iConnDest = null;
	private boolean iUpdateTable = false;
	private Properties iExtraProps; // Proprieta' aggiuntive

	private ArrayList<LoocupMessage> iMessageList;

	private int iMaxCol; // numero massimo di colonne

	private boolean useBatch; // TODO: verificare le performance con false

	private String iNoNull;
	private Boolean iNoNullDate;
	private Boolean iNoNullNumeric;
	private Boolean iNoNullFields;
	Hashtable<String, String> iAlias;

	private String createAlias(String aTableOrQuery) throws SQLException {
		String vTabella = "";
		// Se e' una stored procedure, ritorna la query sorgente
		if (UIDBMigrationUtility.isStoredProcedure(aTableOrQuery)) {
			return aTableOrQuery;
		}
		String vMember = iExtraProps != null ? iExtraProps.getProperty("DBMMEMBER") : null;
		// An alias is created only when DBMMEMBER is set; with it unset the query is returned
		// unchanged.
		if (StringUtility.isNotEmpty(vMember)) {
			// Alias gia' creato
			if (iAlias.get(vMember) != null) {
				LogManager.debug(LogManager.LOGGER.DBM, "Alias del membro " + vMember + " gia' creato");
				return iAlias.get(vMember);
			}
			if (UIDBMigrationUtility.isQuery(aTableOrQuery)) {
				// Con una WHERE nella query l'alias non e' supportato
				if (StringUtility.indexOf(aTableOrQuery, "WHERE", true) > 0)
					throw new RuntimeException("Errore: la creazione del'alias non e' supportata con l'esecuzione di query.");
				// The replace runs twice so that runs of spaces up to four long shrink to a single
				// space before the search.
				String vTmp = StringUtility.replace(aTableOrQuery.trim(), "  ", " ");
				vTmp = StringUtility.replace(vTmp, "  ", " ");
				int vPos1 = StringUtility.indexOf(vTmp, "SELECT * FROM ", 0, true);
				if (vPos1 < 0)
					throw new RuntimeException("Errore: la creazione del'alias non e' supportata con l'esecuzione di query.");
				vTabella = vTmp.substring(vPos1 + "SELECT * FROM ".length()).trim();
			}
			String vAlias = iExtraProps != null ? iExtraProps.getProperty("DBMALIASNAME") : null;
			if (StringUtility.isEmpty(vAlias)) {
				// With no DBMALIASNAME a random name is built, e.g. ALS followed by six digits
				// such as ALS123456.
				vAlias = "ALS" + StringUtility.randomNumericSimple(6);
			}
			String vAliasCmd = "CREATE ALIAS ";
			String vAliasLib = "QTEMP";// TODO: OGGETTI TEMPORANEI NEI PARAMETRI DI SISTEMA/DATABASE
			if (vAliasLib != null) {
				// The catalog separator comes from the source metadata, so the qualified name fits
				// that driver, e.g. QTEMP/ALS123456 with "/".
				vAlias = vAliasLib + iConnSrc.getMetaData().getCatalogSeparator() + vAlias;
			}
			vAliasCmd += vAlias + " FOR " + vTabella + "(" + vMember + ")";
			// CREATE ALIAS needs a writable connection; afterwards the connection is set back to
			// read-only, but if execute throws, the connection stays writable and the statement is
			// not closed.
			iConnSrc.setReadOnly(false);
			Statement stm = iConnSrc.createStatement();
			stm.execute(vAliasCmd);
			iConnSrc.setReadOnly(true);
			iAlias.put(vMember, vAliasCmd);
			stm.close();
			return StringUtility.replace(aTableOrQuery, vTabella, vAlias);
		}
		return aTableOrQuery; // Per ora ritorno la query cosi' com'e'
	}

	/**
	 * Binds an empty value for a field, honouring the DBMNONULL option: DATE, NUMERIC or ALL.
	 */
	private void setNullField(PreparedStatement pstmt, int aFieldId, int aSqlType) throws SQLException {
		// LEGGO SUBITO L'OPZIONE UNA VOLTA SOLA E STABILISCO IL COMPORTAMENTO DI DEFAULT
		// Se e' selezionato DATE si forzano a 0 le date (un campo data con 0 e' come un campo data vuoto)
		// Se e' selezionato NUMERIC si forzano a 0 i campi numerici (un campo numerico con 0 e' come un campo numerico vuoto)
		// Se e' selezionato ALL si forzano a blank i campi di testo e a 0 i campi data e numerici
		if (iNoNull == null && iNoNullDate == null) {
			iNoNull = iExtraProps != null ? iExtraProps.getProperty("DBMNONULL") : null;
			iNoNullDate = "DATE".equalsIgnoreCase(iNoNull);
			iNoNullNumeric = "NUMERIC".equalsIgnoreCase(iNoNull);
			iNoNullFields = "ALL".equalsIgnoreCase(iNoNull);
		}
		if (iNoNull == null)
			pstmt.setNull(aFieldId, aSqlType);
		else {
			// TIME and TIMESTAMP are grouped with the numeric types, so the NUMERIC option writes
			// them as 0 as well, while DATE follows only the DATE option; ALL covers every type,
			// and text gets an empty string.
			switch (aSqlType) {
			case Types.BIGINT:
			case Types.BOOLEAN:
			case Types.BIT:
			case Types.DECIMAL:
			case Types.DOUBLE:
			case Types.FLOAT:
			case Types.INTEGER:
			case Types.NUMERIC:
			case Types.REAL:
			case Types.SMALLINT:
			case Types.TINYINT:
			case Types.TIME:
			case Types.TIMESTAMP:
				if (iNoNullNumeric || iNoNullFields)
					pstmt.setBigDecimal(aFieldId, new BigDecimal(0));
				else
					pstmt.setNull(aFieldId, aSqlType);
				break;
			case Types.DATE:
				if (iNoNullDate || iNoNullFields)
					pstmt.setBigDecimal(aFieldId, new BigDecimal(0));
				else
					pstmt.setNull(aFieldId, aSqlType);
				break;
			default:
				if (iNoNullFields)
					pstmt.setString(aFieldId, "");
				else
					pstmt.setNull(aFieldId, aSqlType);
			}
		}
	}

	public LoocupMessage migrateUIGridXmlObject(Oggetto aScript, String aRecordFormat, String aDestTableName) throws Exception, UIDBMigrationException {
		return migrateUIGridXmlObject(aScript, aRecordFormat, aDestTableName, null);
	}

	/**
	 * Migra i dati della griglia XML sorgente nella tabella di destinazione
	 * 
	 * @param aDestTableName: nome della tabella di destinazione
	 * @param aReplaceCharMap: se non nullo, si sostituiscono i caratteri non validi nei valori
	 * 
	 * @return
	 * @throws UIDBMigrationException
	 * @throws Exception
	 */
	public LoocupMessage migrateUIGridXmlObject(Oggetto aScript, String aRecordFormat, String aDestTableName,
			String aReplaceCharMap)
			throws Exception, UIDBMigrationException {
		Chronograph.reset();
		int i;
		int k;
		LogManager.log(LogManager.LOGGER.DBM, 2, "Inizio migrazione: " + iGridXmlObjectSource.getTitolo1() + " nella tabella " + aDestTableName);
		LoocupMessage vResult = null;
		LinkedList<FieldInfo> vFieldsInfoList = UIDBMigrationEngine.getFieldInfoList(iGridXmlObjectSource, iExtraProps);
		LogManager.log(LogManager.LOGGER.DBM, "Creazione informazione su campi. Impiegati " + Chronograph.getPartialElapsedTime() + " ms");
		// numero di byte occupati da tutti i campi su record
		int vTableSize = 0;
		FieldInfo vInfo;
		for (i = 0; i < vFieldsInfoList.size(); i++) {
			vInfo = vFieldsInfoList.get(i);
			vTableSize += vInfo.size;
			if (MainApplication.DEBUG) {
				LogManager.log(LogManager.LOGGER.DBM, 2, "Migrazione tabella. Metadati. campo: " + vInfo.toString());
			}
		}
		LogManager.log(LogManager.LOGGER.DBM, 2, "Numero colonne: " + vFieldsInfoList.size() + ", Larghezza tabella: " + vTableSize);
		// Field information and the table width are computed even when this guard fails; in that
		// case no rows are written and null is returned.
		if (iGridXmlObjectSource != null && iConnDest != null) {
			// Creo la tabella di destinazione
			aDestTableName = aDestTableName.toUpperCase();

			// Without iUpdateTable the table is always created; with it, the table is created only
			// when it is missing, and rows are appended to an existing one.
			if (!this.iUpdateTable) {
				createDestTable(aDestTableName, null, vFieldsInfoList, true);
				LogManager.log(LogManager.LOGGER.DBM, "Creata tabella: " + aDestTableName + ". Impiegati " + Chronograph.getPartialElapsedTime() + " ms");
			} else if (this.iUpdateTable && notExistTable(aDestTableName)) {
				LogManager.log(LogManager.LOGGER.DBM, "File di destinazione non esistente");
				createDestTable(aDestTableName, null, vFieldsInfoList, false); // se il file non esiste lo creo
				LogManager.log(LogManager.LOGGER.DBM, "Creata tabella: " + aDestTableName + ". Impiegati " + Chronograph.getPartialElapsedTime() + " ms");
			}
			String vThSep = iGridXmlObjectSource.getThousandSeparator();

			String vDecSep = iGridXmlObjectSource.getDecimalSeparator();
			int w;
			int numeroNonAggiunti, numeroErroriConversioneTipo;

			String vValue = null;

			StringBuffer vSrcBuf = null;
			StringBuffer vDestBuf = null;

			PreparedStatement pstmt = null;
			try {
				LogManager.log(LogManager.LOGGER.DBM, "Inizio riempimento tabella " + aDestTableName);
				int vColCount = iGridXmlObjectSource.getColumnsCount();
				if (iMaxCol > 0 && vColCount > iMaxCol) {
					vColCount = iMaxCol;
				}
				StringBuffer sqlPrepStm = new StringBuffer("insert into ");// GESTIRE INSERIMENTO BATCH
				sqlPrepStm.append(getNameForSQLStatement(aDestTableName)).append(" (");
				for (i = 0; i < vFieldsInfoList.size(); i++) {
					vInfo = vFieldsInfoList.get(i);
					sqlPrepStm.append(getNameForSQLStatement(vInfo.destName));
					if (i + 1 < vFieldsInfoList.size()) {
						sqlPrepStm.append(", ");
					}
				}
				sqlPrepStm.append(") values (");
				// The placeholder count follows vColCount while the column list follows every
				// entry of vFieldsInfoList; if iMaxCol cuts vColCount below the field count, the
				// two lists differ in length and the statement cannot be prepared.
				for (i = 0; i < vColCount - 1; i++)
					sqlPrepStm.append("?, ");
				sqlPrepStm.append("?)");
				LogManager.log(LogManager.LOGGER.DBM, 2, "SQL: " + sqlPrepStm);
				pstmt = iConnDest.prepareStatement(sqlPrepStm.toString());
				// useBatch is forced to false just before it is tested, so autocommit is left as
				// it is and each row is written by its own executeUpdate; the batch branches
				// further down never run.
				useBatch = false;
				if (useBatch) {
					iConnDest.setAutoCommit(false);
				}
				int recordCount = 0;
				int index = 0;
				int commitCount = 0;
				w = numeroNonAggiunti = numeroErroriConversioneTipo = 0;
				int batchRowCount = 0;
				for (UIGridRow row : iGridXmlObjectSource.getRows()) {
					String[] vValues = row.getValues();
					// Columns are bound by position: placeholder k takes value k-1 of the row and
					// field k-1 of the list, so the grid columns and vFieldsInfoList must be in
					// the same order, and every row must hold at least vColCount values.
					for (k = 1; k <= vColCount; k++) {
						vInfo = vFieldsInfoList.get(k - 1);
						vValue = vValues[k - 1];
						// Empty or null values become an empty string before any conversion, so
						// dates and numbers turn to 0 and text turns to blank rather than NULL.
						if (!StringUtility.isNotEmptyString(vValue))
							vValue = new String("");
						else {
							// Sostituisco i caratteri non validi per sql
							if (aReplaceCharMap != null) {
								vValue = TelbetixUtility.replaceInvalidChar(vValue);
							}
						}
						try {
							if (vInfo.isTelbetixDate) {
								if (StringUtility.isEmpty(vValue)) {
									pstmt.setBigDecimal(k, new BigDecimal(0));
								} else {
									Calendar c = DateTimeUtility.String2Calendar(vValue);
									// The two leading characters of telbetixObject are skipped and
									// the rest selects the code format; a null result means the
									// date could not be coded and the column gets 0.
									vValue = TelbetixUtility.dateToCode(c, vInfo.telbetixObject.substring(2)); // Es. date codice noDot
									if (vValue != null) {
										BigDecimal vBigDecimal = null;
										try {
											// Tronco a dimensione
											int vMaxSize = vFieldsInfoList.get(k - 1).size;
											// The coded date is cut to the field size before it is
											// parsed, so the size must be at least the length of
											// the code or the stored number loses its right-hand
											// digits.
											if (vValue != null && vValue.length() > vMaxSize) {
												vValue = vValue.substring(0, vMaxSize);
											}
											if (MainApplication.DEBUG) {
												LogManager.log(LogManager.LOGGER.DBM, "colonna= " + k + " impostato valore= " + vValue);
											}
											vBigDecimal = new BigDecimal(vValue);
										} catch (Exception exc) {
											vBigDecimal = null;
											numeroErroriConversioneTipo++;
											erroreConversioneDecimale(k, vValue);
										}
										if (vBigDecimal != null) {
											pstmt.setBigDecimal(k, vBigDecimal);
										} else {
											pstmt.setBigDecimal(k, new BigDecimal(0));
											numeroErroriConversioneTipo++;
											erroreConversioneDecimale(k, vValue);
										}
									} else {
										pstmt.setBigDecimal(k, new BigDecimal(0));
										numeroErroriConversioneTipo++;
										erroreConversioneDecimale(k, vValue);
									}
								}
							} else if (vInfo.isTelbetixNumber)
							{
								if (StringUtility.isEmpty(vValue)) {
									pstmt.setBigDecimal(k, new BigDecimal(0));
								} else {
									// Interpreto il numero con i separatori di migliaia e decimali della griglia
									BigDecimal vBigDecimal = null;
									try {
										// Separators come from the grid, so "1.234,5" with "." for
										// thousands and "," for decimals becomes 1234.5.
										vBigDecimal = UIGridXmlObject.manageNumberNoApprox(vValue, vThSep, vDecSep);
									} catch (Exception exc) {
										numeroErroriConversioneTipo++;
										erroreConversioneDecimale(k, vValue);
									}
									if (vBigDecimal != null) {
										pstmt.setBigDecimal(k, vBigDecimal);
									} else {
										pstmt.setBigDecimal(k, new BigDecimal(0));
										numeroErroriConversioneTipo++;
										erroreConversioneDecimale(k, vValue);
									}
								}
							} else {
								if (vValue == null)
									vValue = "";
								// Tronco a dimensione
								int vMaxSize = vFieldsInfoList.get(k - 1).size;
								if (vValue != null && vValue.length() > vMaxSize) {
									vValue = vValue.substring(0, vMaxSize);
								}
								if (MainApplication.DEBUG) {
									LogManager.log(LogManager.LOGGER.DBM, "colonna= " + k + " valore= " + vValue);
								}
								pstmt.setString(k, vValue);
							}
						} catch (Exception exc) {
							// If binding throws, number and date columns get 0 and every other
							// type gets NULL, so the row is still inserted.
							if (vInfo.sqlType == Types.SMALLINT || vInfo.sqlType == Types.NUMERIC || vInfo.sqlType == Types.INTEGER
									|| vInfo.sqlType == Types.DECIMAL || vInfo.sqlType == Types.DOUBLE || vInfo.sqlType == Types.REAL
									|| vInfo.sqlType == Types.FLOAT || vInfo.sqlType == Types.TIME || vInfo.sqlType == Types.TIMESTAMP
									|| vInfo.sqlType == Types.DATE || vInfo.isTelbetixDate || vInfo.isTelbetixNumber) {
								short vShort = 0;
								pstmt.setShort(k, vShort);
							} else
								pstmt.setNull(k, vInfo.sqlType);
							// Traccio in modo rapido l'errore
							erroreConversione(vInfo.sqlType, k, vValue);
							numeroErroriConversioneTipo++;
						}
					}
					try {
						// A failing row is only logged and the loop goes on; that row is counted
						// neither in w nor in numeroNonAggiunti, so the final totals can be lower
						// than the number of grid rows.
						if (pstmt.executeUpdate() > 0) {
							w++;
							if (MainApplication.DEBUG) {
								LogManager.log(LogManager.LOGGER.DBM, "aggiunto record" + w);
							}
						} else {
							numeroNonAggiunti++;
							LogManager.log(LogManager.LOGGER.DBM, 5, "NON aggiunto record" + (w + numeroNonAggiunti));
						}
						// Progress is logged every 10000 rows; index times 10000 gives the running
						// total, e.g. index 3 means 30000 rows.
						if (++recordCount == 10000) {
							recordCount = 0;
							index++;
							LogManager.log(LogManager.LOGGER.DBM, 2,
									"Elaborati 10000 record in " + Chronograph.getPartialElapsedTime() + " ms. Totale: " + (index * 10000));
						}
						if (useBatch) {
							pstmt.addBatch();
							if (++batchRowCount == 100) {
								batchRowCount = 0;
								int[] updateCounts = pstmt.executeBatch();
								numeroNonAggiunti += checkUpdateCounts(updateCounts, (w + numeroNonAggiunti));
								// batchRowCount was reset to 0 above, so this subtracts the
								// failure count from w instead of adding the rows of the batch.
								w += (batchRowCount - numeroNonAggiunti);
								iConnDest.commit();
								if (MainApplication.DEBUG) {
									commitCount++;
									LogManager.log(LogManager.LOGGER.DBM, 2,
											"commit: " + commitCount + " tempo trascorso: " + Chronograph.getPartialElapsedTime() + " ms");
								}
							}
						}
					} catch (Exception exc) {
						LogManager.log(LogManager.LOGGER.DBM, LogManager.LEVEL.WARN, LangManager.getMessage("MSG.0361", iGridXmlObjectSource.getTitolo1()), exc, -1);
						Exception e = new Exception(LangManager.getMessage("MSG.0361", iGridXmlObjectSource.getTitolo1()) + exc.getMessage());
						e.setStackTrace(exc.getStackTrace());
					}
				}
				if (useBatch && batchRowCount > 0) {
					int[] updateCounts = pstmt.executeBatch();
					numeroNonAggiunti += checkUpdateCounts(updateCounts, w);
					iConnDest.commit();
					commitCount++;
					if (MainApplication.DEBUG) {
						LogManager.log(LogManager.LOGGER.DBM, 2,
								"ultimo commit: " + commitCount + " tempo impiegato:" + Chronograph.getPartialElapsedTime() + " ms");
					}
				}
				LogManager.log(LogManager.LOGGER.DBM, 2, "Esportazione conclusa. Esportate " + w + " di " + (w + numeroNonAggiunti) + " righe.");
				if (numeroNonAggiunti > 0)
					LogManager.log(LogManager.LOGGER.DBM, 2, "Non esportate: " + numeroNonAggiunti + " righe.");
				if (numeroErroriConversioneTipo > 0)
					LogManager.log(LogManager.LOGGER.DBM, 2, "Errori di conversione di tipo: " + numeroErroriConversioneTipo);
				long totalTime = Chronograph.getAbsoluteElapsedTime();
				LogManager.log(LogManager.LOGGER.DBM, 2, "Tempo impiegato: " + totalTime + " ms");
				if ((w + numeroNonAggiunti) > 0) {
					// Both rates share one guard, but totalTime can still be 0 ms for a very fast
					// run, and the rows-per-second division then throws ArithmeticException into
					// the catch below.
					LogManager.log(LogManager.LOGGER.DBM, 2, "Tempo medio per inserire 1000 righe: " + ((totalTime * 1000) / (w + numeroNonAggiunti)));
					LogManager.log(LogManager.LOGGER.DBM, 2, "Righe al secondo:                    " + (((w + numeroNonAggiunti) * 1000) / totalTime));
				}
				String vMsg = LangManager.getMessage("MSG.0359", iGridXmlObjectSource.getTitolo1(), String.valueOf(w), aDestTableName);
				// Level 30 marks a clean run; any row that was not added or any conversion error
				// raises it to 60.
				int vLevel = 30;
				if (numeroNonAggiunti > 0) {
					vMsg += " " + LangManager.getMessage("MSG.0360", String.valueOf(numeroNonAggiunti));
					vLevel = 60;
				}
				if (numeroErroriConversioneTipo > 0) {
					vMsg += " " + LangManager.getMessage("MSG.0392", String.valueOf(numeroErroriConversioneTipo));
					vLevel = 60;
				}
				vResult = new LoocupMessage(this, LangManager.getMessage("MSG.0450"),
						vMsg + "<br>Per maggiori dettagli consulta il file di log: CTRL+F9, Loocup LOG, ", vLevel, UIMessageObject.TYPE.INFORMATION.getTypeString());
				pstmt.close();
			} catch (DataTruncation exc) {
				DataTruncation vDt = exc;
				LogManager.log(LogManager.LOGGER.DBM, "Colonna: " + vDt.getIndex() + " Lunghezza trasferita: " + vDt.getTransferSize(), exc);
				Exception e = new Exception("Colonna: " + vDt.getIndex() + " Lunghezza trasferita: " + vDt.getTransferSize() + exc.getMessage());
				e.setStackTrace(exc.getStackTrace());
				throw e;
			} catch (Exception exc) {
				LogManager.log(LogManager.LOGGER.DBM, LangManager.getMessage("MSG.0361", iGridXmlObjectSource.getTitolo1()), exc);
				Exception e = new Exception(LangManager.getMessage("MSG.0361", iGridXmlObjectSource.getTitolo1()) + exc.getMessage());
				e.setStackTrace(exc.getStackTrace());
				throw e;
			}
		}
		return vResult;
	}

	/**
	 * Genera/gestisce un errore di conversione
	 */
	private void erroreConversioneDecimale(int colonna, String aValue) {
		if (aValue != null && aValue.length() > 0) {
			StringBuffer msg = new StringBuffer("ERRORE CONVERSIONE A DECIMALE: colonna= ");
			msg.append(colonna).append(" value=").append(aValue);
			LogManager.log(LogManager.LOGGER.DBM, 5, msg.toString());
			if (MainApplication.DEBUG) {
				iMessageList.add(new LoocupMessage(this, "Errore conversione: value=" + aValue, msg.toString(), 90));
			}
		}
	}

	/**
	 * Genera/gestisce un errore di conversione
	 */
	private void erroreConversione(int aQLType, int colonna, String aValue) {
		if (aValue != null && aValue.length() > 0) {
			StringBuffer msg = new StringBuffer("ERRORE CONVERSIONE A ");
			msg.append(UIDBMigrationUtility.decodeSqlTypes(aQLType)).append(" colonna= ");
			msg.append(colonna).append(" value=").append(aValue);
			LogManager.log(LogManager.LOGGER.DBM, 5, msg.toString());
			if (MainApplication.DEBUG) {
				iMessageList.add(new LoocupMessage(this, "Errore conversione: value=" + aValue, msg.toString(), 90));
			}
		}
	}

	/**
	 * Controllo possibili errori di inserimento record e ritorno il numero dei
	 * non inseriti
	 */
	private int checkUpdateCounts(int updateCounts[], int rowCount) {
		int nonAggiuntiLocal = 0;
		for (int i = 0; i < updateCounts.length; i++) {
			if (updateCounts[i] >= 0) {
				// OK updateCounts[i] contains the row count
			} else if (updateCounts[i] == Statement.SUCCESS_NO_INFO) {
				// OK, but number of affected rows unknown
			} else if (updateCounts[i] == Statement.EXECUTE_FAILED) {
				nonAggiuntiLocal++;
				LogManager.log(LogManager.LOGGER.DBM, 5, "ERRORE: impossibile aggiornare riga " + (rowCount + i + 1));
			}
		}
		return nonAggiuntiLocal;
	}

	/**
	 * Tries the default formats first; when both fail, "-" is changed to "/" and the parse
	 * retried, then "/" to ".", so "1-2-2020" may be tried as "1/2/2020" and then "1.2.2020". Each
	 * failed attempt logs an error.
	 */
	private Date decodeDate(String aValue) {
		DateFormat[] vDateFormat = new DateFormat[] { new SimpleDateFormat(), DateFormat.getDateTimeInstance() };
		Date vDate = null;
		for (int i = 0; i < vDateFormat.length && vDate == null; i++) {
			try {
				vDate = vDateFormat[i].parse(aValue);
			} catch (ParseException e) {
				LogManager.error("Impossibile interpretare il valore: " + aValue + " come data");
			}
		}
		if (vDate == null && aValue.indexOf('-') > 0) {
			aValue = aValue.replace('-', '/');
			vDate = decodeDate(aValue);
		}
		if (vDate == null && aValue.indexOf('/') > 0) {
			aValue = aValue.replace('/', '.');
			vDate = decodeDate(aValue);
		}
		return vDate;
	}

}
