package Telbetix.smeui.uidbmigration;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.Chronograph;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uicommand.uimessage.LoocupMessage;
import Telbetix.smeui.uicommand.uimessage.UIMessageObject;
import Telbetix.smeui.uimainmodule.MainApplication;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DataTruncation;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.Properties;

/**
 * Engine that migrates a table from a SQL DBMS to another one.
 */
public class UIDBMigrationEngine
{
	/** source connection */
	private Connection					iConnSrc						= null;
	/** destination connection */
	private Connection					iConnDest						= null;

	/**
	 * if true we add records in the existing table in DBMS; otherwise we create a new table,
	 * based on source table or on query as SQL SELECT statement (previous distruction of existing destination table)
	 */
	private boolean						iUpdateTable					= false;
	/** extra properties (e.g. DBMNONULL) */
	private Properties 					iExtraProps						= null;
	/** the list of messages (e.g. to report conversion errors) */
	private ArrayList<LoocupMessage>		iMessageList					= null;

	/** maximum number of columns to migrate (0 = no limit) */
	private int							iMaxCol							= 0;

	/** if true, inserts are sent in batches of 100 rows */
	private boolean						useBatch						= false;

	private String						iNoNull							= null;
	private Boolean						iNoNullDate						= null;
	private Boolean						iNoNullNumeric					= null;
	private Boolean						iNoNullFields					= null;
	
	GregorianCalendar iCalendar;

	/**
	 * Migrate from <code>aTableNameOrQuery</code> table name or SQL query to table <code>aDestTableName</code>.
	 * The destination table is created when needed, then it is filled with the data fetched from the source.
	 * @param aTableNameOrQuery source table name or SQL query
	 * @param aScript script where <code>aTableNameOrQuery</code> is supposed to be included
	 * @param aRecordFormat the current record format to be used in migration
	 * @param aDestTableName destination table name
	 * @return the message with the migration result
	 * @throws UIDBMigrationException in case of error
	 */
	LoocupMessage migrateSingleTable(String aTableNameOrQuery, Oggetto aScript, 
			String aRecordFormat, String aDestTableName) throws Exception, UIDBMigrationException
	{
		Chronograph.reset();
		LogManager.log(LogManager.LOGGER.DBM, 2, "Inizio migrazione: " + aTableNameOrQuery
				+ " nella tabella " + aDestTableName);

		LoocupMessage vResult = null;

		// get vector of fields informations from metadata
		LinkedList<FieldInfo> vFieldsInfoList = getFieldInfoListFromMetadata(
				aTableNameOrQuery,
				aScript, aRecordFormat, false);
		
		LogManager.log(LogManager.LOGGER.DBM, "Creazione informazione su campi. Impiegati " + Chronograph.getPartialElapsedTime() + " ms");
		
		// compute the total table width
		int vTableSize = 0;
		for (int i = 0; i < vFieldsInfoList.size(); i++)
		{
			FieldInfo vInfo = vFieldsInfoList.get(i);
			vTableSize += vInfo.size;
			
			if (MainApplication.DEBUG)
			{
				LogManager.log(LogManager.LOGGER.DBM, 2, "Migrazione tabella. Metadati. campo: " + vInfo.toString());
			}
		}
		
		LogManager.log(LogManager.LOGGER.DBM, 2, "Numero colonne: " + vFieldsInfoList.size() + ", " + 
				"Larghezza tabella: " + vTableSize);

		if (iConnSrc != null && iConnDest != null)
		{
			// The destination name is upper-cased before it is used to check, create and insert,
			// so all three refer to the same table.
			aDestTableName = aDestTableName.toUpperCase();
			// create the destination table if it is not intended to update it or te table doesn't exist
			if (!iUpdateTable)
			{
				// With the last argument true, any existing destination table may be replaced. The
				// branch below passes false and runs only when the table is missing.
				createDestTable(aDestTableName, aTableNameOrQuery, vFieldsInfoList, true);
				LogManager.log(LogManager.LOGGER.DBM, "Creata tabella: " + aDestTableName + ". Impiegati " + Chronograph.getPartialElapsedTime() + " ms");
			}
			else if (iUpdateTable && notExistTable(aDestTableName))
			{
				LogManager.log(LogManager.LOGGER.DBM, "File di destinazione non esistente");
				createDestTable(aDestTableName, aTableNameOrQuery, vFieldsInfoList, false);
				LogManager.log(LogManager.LOGGER.DBM, "Creata tabella: " + aDestTableName + ". Impiegati " + Chronograph.getPartialElapsedTime() + " ms");
			}

			try
			{
				LogManager.log(LogManager.LOGGER.DBM,
						"Inizio riempimento tabella " + aDestTableName);

				/*
				 * Read the source table row by row and insert each row
				 * into the destination table.
				 */
				Statement stmt = iConnSrc.createStatement();
				
				// remove line breaks; a plain table name becomes a SELECT, stored procedures are left as they are
				String vQuery = StringUtility.replace(aTableNameOrQuery,  "\r\n", " ");
				vQuery = StringUtility.replace(vQuery,  "\n", " ");
				vQuery = StringUtility.replace(vQuery,  "\r", " ");
				
				if (!UIDBMigrationUtility.isStoredProcedure(vQuery))
				{
					// Text that is not a query, for example CUSTOMERS, becomes SELECT * FROM
					// CUSTOMERS. Stored procedure calls are run as given.
					vQuery = UIDBMigrationUtility.isQuery(vQuery) ? vQuery : "SELECT * FROM " + vQuery;
				}

				// The timer is reset here, so the migration total later on counts from this point
				// and leaves out the metadata reading and table creation.
				Chronograph.reset();				
				vQuery = createAlias(vQuery);
				
				ResultSet rs = stmt.executeQuery(vQuery);
				
				LogManager.log(LogManager.LOGGER.DBM,
						"ESEGUITA QUERY: " + vQuery + " in " + Chronograph.getPartialElapsedTime());

				ResultSetMetaData rsmd = rs.getMetaData();
				int vColCount = rsmd.getColumnCount();

				// if a limit has been set and current number of columns is greater, 
				// then set the column number to the limit
				if (iMaxCol > 0 && vColCount > iMaxCol)
				{
					vColCount = iMaxCol;
				}

				// Prepare SQL string INSERT INTO ... VALUES
				StringBuffer sqlPrepStm = new StringBuffer("insert into ");
				sqlPrepStm.append(getNameForSQLStatement(aDestTableName))
					.append(" (");
				
				for (int i = 0; i < vFieldsInfoList.size(); i++)
				{
					FieldInfo vInfo = vFieldsInfoList.get(i);
					
					// add field name into the insert statement
					sqlPrepStm.append(getNameForSQLStatement(vInfo.destName));
					
					// add a comma between columns in statement
					if (i + 1 < vFieldsInfoList.size())
					{
						sqlPrepStm.append(", ");
					}
				}

				sqlPrepStm.append(") values (");

				// add n-1 "?"
				for (int i = 0; i < vColCount - 1; i++)
				{
					sqlPrepStm.append("?, ");
				}
				// n-th
				sqlPrepStm.append("?)");

				LogManager.log(LogManager.LOGGER.DBM, 1, "SQL: " + sqlPrepStm);

				PreparedStatement pstmt = iConnDest.prepareStatement(sqlPrepStm.toString());
				// use transaction
				useBatch = false;
				// The flag is forced to false just above, so the transaction and batch branches
				// below never run from this method; every row is sent on its own with
				// executeUpdate.
				if (useBatch)
				{
					iConnDest.setAutoCommit(false);
				}
				
				// The DBMNONULL property is read only once per engine instance; later tables reuse
				// the flags of the first call. A missing property gives three false flags, so null
				// dates are written as empty strings.
				if (iNoNull == null && iNoNullDate == null)
				{
					iNoNull = iExtraProps != null ? iExtraProps.getProperty("DBMNONULL") : null;
					iNoNullDate = "DATE".equalsIgnoreCase(iNoNull);
					iNoNullNumeric = "NUMERIC".equalsIgnoreCase(iNoNull);
					iNoNullFields = "ALL".equalsIgnoreCase(iNoNull);
				}
				
				int w = 0, numeroNonAggiunti = 0;
				int numeroErroriConversioneTipo = 0;
				String vValue = null;
				char vTmpChr;
				int vCharType;
				StringBuffer vSrcBuf = null;
				StringBuffer vDestBuf = null;
				int batchRowCount = 0;
				int recordCount = 0;
				int index = 0;
				int commitCount = 0;

				while (rs.next())
				{
					for (int k = 1; k <= vColCount; k++)
					{

						// FieldInfo entries are matched to result set columns by position, so the
						// list must be in the same order as the SELECT columns and hold at least
						// vColCount entries.
						FieldInfo vInfo = vFieldsInfoList.get(k - 1);

						// date column: missing or negative dates may be written as 0000-00-00
						if (vInfo.sqlType == java.sql.Types.DATE)
						{
							Date d = rs.getDate(k);

							if ((d == null || d.getTime() < 0)
									&& (iNoNullDate || iNoNullFields))
							{
								if (d != null)
								{
									// iCalendar must be set before any DATE column meets a
									// negative time with DBMNONULL set to DATE or ALL, otherwise
									// this line throws and the whole migration ends in the outer
									// catch.
									iCalendar.setTime(d);
									// A date of year 1, January 1 is treated as an empty date and
									// written as 0000-00-00. Any other date before 1970 keeps its
									// own text, for example 1960-05-03.
									if (iCalendar.get(Calendar.YEAR) == 1
											&& iCalendar.get(Calendar.MONTH) == Calendar.JANUARY
											&& iCalendar.get(Calendar.DAY_OF_MONTH) == 1)
									{
										vValue = "0000-00-00";
									}
									else
									{
										vValue = d.toString();
									}
								}
								else
								{
									vValue = "0000-00-00";
								}
							}
							else if (d != null)
							{
								vValue = d.toString();
							}
							else
							{
								vValue = "";
							}
						}
						else
						{
							vValue = rs.getString(k);
						}

						// control characters and final quotes become an apostrophe, dashes a plain '-'
						if (StringUtility.isNotEmptyString(vValue))
						{
							vSrcBuf = new StringBuffer(vValue);
							vDestBuf = new StringBuffer();
							for (int i = 0; i < vSrcBuf.length(); i++)
							{
								vTmpChr = vSrcBuf.charAt(i);
								vCharType = Character.getType(vTmpChr);

								// Every character is copied one for one, so the length does not
								// change. A tab or a closing quote becomes an apostrophe, and an
								// en dash becomes '-'.
								if (vCharType == Character.CONTROL ||
										vCharType == Character.FINAL_QUOTE_PUNCTUATION)
								{
									vDestBuf.append('\'');
								}
								else if (vCharType == Character.DASH_PUNCTUATION)
								{
									vDestBuf.append('-');
								}
								else
								{
									vDestBuf.append(vTmpChr);
								}
							}
							vValue = vDestBuf.toString();
						}
						else
						{
							// Null and empty values both go on as an empty string, so from here on
							// vValue is never null.
							vValue = new String("");
						}

						try
						{
							// fields flagged as isTelbetixObject: dates, numbers or strings
							if (vInfo.isTelbetixObject)
							{
								// date stored as a number
								if (vInfo.isTelbetixDate == true)
								{
									// For these columns an empty value is stored as a DECIMAL null
									// and not as zero.
									if (StringUtility.isEmpty(vValue))
									{
										setNullField(pstmt, k, Types.DECIMAL);
									}
									else
									{
										// convert the string to numeric for inserting
										vValue = convertSqlType2Numeric(vValue,
												vInfo, null);
										if (vValue != null)
										{
											BigDecimal vBigDecimal = null;
											try
											{
												// Digits past the declared size are cut off before
												// parsing, not rounded. With size 6, "2024031"
												// becomes 202403.
												int vMaxSize = vFieldsInfoList.get(k - 1).size;

												if (vValue != null && vValue.length() > vMaxSize)
												{
													vValue = vValue.substring(0, vMaxSize);
												}
											
												if (MainApplication.DEBUG)
												{
													LogManager.log(LogManager.LOGGER.DBM, "colonna= " + k + " impostato valore= " + vValue);
												}
												vBigDecimal = new BigDecimal(vValue);
											}
											catch (Exception exc)
											{
												// When parsing fails, both this catch and the null
												// check below count the error, so one bad value adds
												// 2 to numeroErroriConversioneTipo and is logged
												// twice.
												numeroErroriConversioneTipo++;
												erroreConversioneDecimale(k, vValue);
											}

											if (vBigDecimal != null)
											{
												pstmt.setBigDecimal(k, vBigDecimal);
											}
											else
											{
												setNullField(pstmt, k, Types.DECIMAL);
												numeroErroriConversioneTipo++;
												erroreConversioneDecimale(k, vValue);
											}
										}
										else
										{
											setNullField(pstmt, k, Types.DECIMAL);
											numeroErroriConversioneTipo++;
											erroreConversioneDecimale(k, vValue);
										}
									}
								}
								else if (vInfo.isTelbetixNumber == true)
								{
									if (StringUtility.isEmpty(vValue))
									{
										setNullField(pstmt, k, Types.DECIMAL);
									}
									else
									{
										BigDecimal vBigDecimal = null;
										try
										{
											int vMaxSize = vFieldsInfoList.get(k - 1).size;

											if (vValue != null && vValue.length() > vMaxSize)
											{
												vValue = vValue.substring(0, vMaxSize);
											}
								
											if (MainApplication.DEBUG)
											{
												LogManager.log(LogManager.LOGGER.DBM, "colonna= " + k + " valore= " + vValue);
											}

											vBigDecimal = new BigDecimal(vValue);
										}
										catch (Exception exc)
										{
											numeroErroriConversioneTipo++;
											erroreConversioneDecimale(k, vValue);
										}

										if (vBigDecimal != null)
										{
											pstmt.setBigDecimal(k, vBigDecimal);
										}
										else
										{
											setNullField(pstmt, k, Types.DECIMAL);
											numeroErroriConversioneTipo++;
											erroreConversioneDecimale(k, vValue);
										}
									}
								}
								else
								{
									if (vValue == null)
									{
										vValue = "";
									}

									int vMaxSize = vFieldsInfoList.get(k - 1).size;

									if (vValue != null && vValue.length() > vMaxSize)
									{
										vValue = vValue.substring(0, vMaxSize);
									}

									if (MainApplication.DEBUG)
									{
										LogManager.log(LogManager.LOGGER.DBM, "colonna= " + k + " valore= " + vValue);
									}
									pstmt.setString(k, vValue);
								}
							}
							// other fields
							else
							{
								switch (vInfo.sqlType)
								{
									case java.sql.Types.BIGINT :
										// This value is used only when parsing works; an empty
										// string goes to the catch and leaves a DECIMAL null
										// before the fallthrough.
										BigDecimal vBigDecimal = new BigDecimal(0);
										try
										{
											vBigDecimal = new BigDecimal(vValue);
											pstmt.setBigDecimal(k, vBigDecimal);
										}
										catch (Exception e)
										{
											setNullField(pstmt, k, Types.DECIMAL);
											if (StringUtility.isNotEmpty(vValue))
											{
												numeroErroriConversioneTipo++;
												StringBuffer msg = new StringBuffer("ERRORE CONVERSIONE A DECIMALE: colonna= ");
												msg.append(k).append(" value=").append(vValue);
												LogManager.log(LogManager.LOGGER.DBM, 5, msg.toString());
												
												if (MainApplication.DEBUG)
												{
													iMessageList.add(new LoocupMessage(this, 
														"Errore conversione: value=" + vValue, 
														msg.toString(), 90));
												}
											}
										}
										// the value then goes through the decimal conversion as well
									// DOUBLE => CONVERSION TO DECIAML APPROACH
									case java.sql.Types.NUMERIC :
									// BIGINT has no break before this case, so every BIGINT value
									// is set a second time by doubleToDecimal, and that second
									// binding is the one the insert uses.
									case java.sql.Types.DECIMAL :
									case java.sql.Types.DOUBLE :
									case java.sql.Types.FLOAT :
									case java.sql.Types.REAL :
										doubleToDecimal(vValue, pstmt, k, vFieldsInfoList);
										break;
									case java.sql.Types.CHAR :
									case java.sql.Types.VARCHAR :
									case java.sql.Types.BIT :
									case Types.LONGVARCHAR :
									case Types.NCHAR :
									case Types.DATALINK :
									case Types.BINARY :
									case Types.VARBINARY :
									case Types.BLOB :
									case Types.CLOB :
										int vMaxSize = vFieldsInfoList.get(k - 1).size;

										if (vValue != null && vValue.length() > vMaxSize)
										{
											vValue = vValue.substring(0, vMaxSize);
										}

										if (MainApplication.DEBUG)
										{
											LogManager.log(LogManager.LOGGER.DBM, "colonna= " + k + " valore= " + vValue);
										}
										pstmt.setString(k, vValue);
										break;
									case java.sql.Types.DATE : 
										vBigDecimal = new BigDecimal(0);
										// Here DATE values are sent as numbers after
										// convertSqlType2Numeric. This case is reached only when
										// the column is not flagged isTelbetixObject.
										if (StringUtility.isEmpty(vValue))
										{
											setNullField(pstmt, k, Types.DECIMAL);
										}
										else
										{
											// convert the string to numeric for inserting
											vValue = convertSqlType2Numeric(vValue, vInfo, null);
											try
											{
												vBigDecimal = new BigDecimal(vValue);
												pstmt.setBigDecimal(k, vBigDecimal);
											}
											catch (Exception e)
											{
												setNullField(pstmt, k, Types.DECIMAL);
												numeroErroriConversioneTipo++;
												erroreConversioneDecimale(k, vValue);
											}
										}
										
										break;
									case java.sql.Types.TIME :
										try
										{
											// The time text is passed to the driver as it is, and
											// conversion is left to the database.
											pstmt.setString(k, vValue);
										}
										catch (Exception e)
										{
											setNullField(pstmt, k, Types.TIME);
											if (StringUtility.isNotEmpty(vValue))
											{
												numeroErroriConversioneTipo++;
												erroreConversione(vInfo.sqlType, k, vValue);
											}
										}
										break;
									case java.sql.Types.TIMESTAMP :
										try
										{
											pstmt.setString(k, vValue);
										}
										catch (Exception e)
										{
											setNullField(pstmt, k, Types.TIMESTAMP);
											if (StringUtility.isNotEmpty(vValue))
											{
												numeroErroriConversioneTipo++;
												erroreConversione(vInfo.sqlType, k, vValue);
											}
										}
										break;
									case java.sql.Types.INTEGER :
									case java.sql.Types.SMALLINT :
										// Cutting the text can give a smaller wrong number, for
										// example size 3 turns "12345" into 123. Only text that
										// does not parse gives a null, and an empty string does so
										// without counting an error.
										vMaxSize = vFieldsInfoList.get(k - 1).size;

										if (vValue != null && vValue.length() > vMaxSize)
										{
											vValue = vValue.substring(0, vMaxSize);
										}
										
										if (MainApplication.DEBUG)
										{
											LogManager.log(LogManager.LOGGER.DBM, "colonna= " + k + " valore= " + vValue);
										}

										int vInt = 0;

										try
										{
											vInt = Integer.parseInt(vValue);
											pstmt.setInt(k, vInt);
										}
										catch (Exception e)
										{
											setNullField(pstmt, k, vInfo.sqlType);
											if (StringUtility.isNotEmpty(vValue))
											{
												numeroErroriConversioneTipo++;
												erroreConversioneDecimale(k, vValue);
											}
										}
										
										break;
									default :
										vMaxSize = vFieldsInfoList.get(k - 1).size;

										if (vValue != null && vValue.length() > vMaxSize)
										{
											vValue = vValue.substring(0, vMaxSize);
										}
										
										if (MainApplication.DEBUG)
										{
											LogManager.log(LogManager.LOGGER.DBM, "colonna= " + k + " valore= " + vValue);
										}
										pstmt.setString(k, vValue);
										break;
								}
							}
						}
						catch (Exception exc)
						{
							// When binding a numeric or temporal column throws, the column is set
							// to the short 0 rather than null, so the row is still inserted.
							if (vInfo.sqlType == java.sql.Types.SMALLINT
									|| vInfo.sqlType == java.sql.Types.NUMERIC
									|| vInfo.sqlType == java.sql.Types.INTEGER
									|| vInfo.sqlType == java.sql.Types.DECIMAL
									|| vInfo.sqlType == java.sql.Types.DOUBLE
									|| vInfo.sqlType == java.sql.Types.REAL
									|| vInfo.sqlType == java.sql.Types.FLOAT
									|| vInfo.sqlType == java.sql.Types.TIME
									|| vInfo.sqlType == java.sql.Types.TIMESTAMP
									|| vInfo.sqlType == java.sql.Types.DATE)
							{
								short vShort = 0;
								pstmt.setShort(k, vShort);
							}
							else
							{
								setNullField(pstmt, k, vInfo.sqlType);
							}
							
							/* 
							 * il programma continua notificando nei log 
							 * quali sono gli errori di conversione.
							 */
							erroreConversione(vInfo.sqlType, k, vValue);
							numeroErroriConversioneTipo++;
						}
					}

					// Any SQLException from the insert, a DataTruncation included, stops the loop
					// and the whole migration. Only a zero update count is counted as a row not
					// added.
					if (pstmt.executeUpdate() > 0)
					{
						w++;

						if (MainApplication.DEBUG)
						{
							LogManager.log(LogManager.LOGGER.DBM,
									"aggiunto record" + w);
						}
					}
					else
					{
						numeroNonAggiunti++;

						LogManager.log(LogManager.LOGGER.DBM, 5,
								"NON aggiunto record" + (w + numeroNonAggiunti));
					}
					
					// log the progress every 10000 rows
					recordCount++;
					// The counter starts again at zero, so a message is written every 10000 rows
					// and index * 10000 gives the running total.
					if (recordCount == 10000)
					{
						recordCount = 0;
						index++;
						LogManager.log(LogManager.LOGGER.DBM, 2, "Elaborati 10000 record in " 
								+ Chronograph.getPartialElapsedTime() + " ms. Totale: " + index * 10000);
					}

					if (useBatch)
					{
						pstmt.addBatch();

						// set batch of 100 numbers
						if (++batchRowCount == 100)
						{
							batchRowCount = 0;
							int[] updateCounts = pstmt.executeBatch();
							numeroNonAggiunti += checkUpdateCounts(updateCounts, w + numeroNonAggiunti);
							// batchRowCount has just been reset to zero, so this adds minus
							// numeroNonAggiunti to w; the value of w after a batch depends on that
							// order.
							w += batchRowCount - numeroNonAggiunti; 
							iConnDest.commit();
							if (MainApplication.DEBUG)
							{
								commitCount++;
								LogManager.log(LogManager.LOGGER.DBM, 2, "commit: " + commitCount 
										+ " tempo trascorso: " + Chronograph.getPartialElapsedTime() + " ms");
							}
						}
					}
				}
				
				if (useBatch && batchRowCount > 0)
				{
					int[] updateCounts = pstmt.executeBatch();
					numeroNonAggiunti += checkUpdateCounts(updateCounts, w);
					iConnDest.commit();
					commitCount++;
					if (MainApplication.DEBUG)
					{
						LogManager.log(LogManager.LOGGER.DBM, 2, "ultimo commit: " 
								+ commitCount + " tempo impiegato:" + Chronograph.getPartialElapsedTime() + " ms");
					}
				}
				
				LogManager.log(LogManager.LOGGER.DBM, 2, "Esportazione conclusa. Esportate " + w + " di " + (w + numeroNonAggiunti) + " righe.");

				if (numeroNonAggiunti > 0)
				{
					LogManager.log(LogManager.LOGGER.DBM, 2, "Non esportate: " + numeroNonAggiunti + " righe.");
				}
				
				if (numeroErroriConversioneTipo > 0)
				{
					LogManager.log(LogManager.LOGGER.DBM, 2, "Errori di conversione di tipo: " + numeroErroriConversioneTipo);
				}

				long totalTime = Chronograph.getAbsoluteElapsedTime();

				LogManager.log(LogManager.LOGGER.DBM, 2, "Tempo impiegato: " + (totalTime) + " ms");
				// Both averages divide by the row count, so they are only worked out when at least
				// one row was read. With 2000 rows in 500 ms you get 250 ms per 1000 rows and 4000
				// rows per second; a total time of 0 ms would make the second line divide by zero.
				if (w + numeroNonAggiunti > 0)
				{
					LogManager.log(LogManager.LOGGER.DBM, 2, "Tempo medio per inserire 1000 righe: " + ((totalTime * 1000) / (w + numeroNonAggiunti) ));
					LogManager.log(LogManager.LOGGER.DBM, 2, "Righe al secondo:                    " + ((w + numeroNonAggiunti) * 1000 / totalTime ));
				}

				String vMsg = LangManager.getMessage(
						"MSG.0359",
						aTableNameOrQuery,
						String.valueOf(w),
						aDestTableName);

				// The level goes from 30 to 60 as soon as one row was not added or one conversion
				// failed.
				int vLevel = 30;
				if (numeroNonAggiunti > 0)
				{
					vMsg += " " + LangManager.getMessage(
							"MSG.0360", String.valueOf(numeroNonAggiunti));
					vLevel = 60;
				}
				
				if (numeroErroriConversioneTipo > 0)
				{
					vMsg += " " + LangManager.getMessage(
							"MSG.0392", String.valueOf(numeroErroriConversioneTipo));
					vLevel = 60;
				}

				vResult = new LoocupMessage(this, vMsg,
						"Per maggiori dettagli consulta il file di log: CTRL+F9, Loocup LOG, ", vLevel, UIMessageObject.TYPE.INFORMATION.getTypeString());
			
				pstmt.close();
			}
			catch (DataTruncation exc)
			{
				// The message is built from the column index and transferred size, and the
				// original stack trace is kept on the new exception.
				DataTruncation vDt = (DataTruncation) exc;

				LogManager.log(LogManager.LOGGER.DBM,
						"Colonna: " + vDt.getIndex() + " Lunghezza trasferita: " + vDt.getTransferSize(), exc);

				Exception e = new Exception("Colonna: " + vDt.getIndex()
						+ " Lunghezza trasferita: " + vDt.getTransferSize()
						+ exc.getMessage());
				
				e.setStackTrace(exc.getStackTrace());
				throw e;
			}
			catch (Exception exc)
			{
				LogManager.log(LogManager.LOGGER.DBM,
						LangManager.getMessage(
								"MSG.0361", aTableNameOrQuery),
						exc);

				// Every other failure is thrown again as a plain Exception, with the localized
				// MSG.0361 text followed by the cause's message.
				Exception e = new Exception(LangManager
						.getMessage(
								"MSG.0361",
								aTableNameOrQuery)
						+ exc.getMessage());
				
				e.setStackTrace(exc.getStackTrace());
				
				throw e;
			}
		}
		
		// This is null when either connection is missing: no table is created, no row is copied,
		// and nothing is thrown.
		return vResult;
	}

}
