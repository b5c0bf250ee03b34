/*
 * Resolves and selects the working environment for the logged-in user by sending JA messages to
 * the host through business objects, each routed with the user and client session ID taken from
 * the LoocupSession. The constructor first queries SMEVER, and the resulting iPostV3R1 flag
 * decides for every later request whether the DATAMB environment file (GestoreAmbienti) or the
 * DATOGG object file (GestoreOggetti, type IU) is used. contaAmbienti caches the environment count
 * in iEnvCount, with -1 meaning not yet counted, and the lookup and selection methods call it
 * first to choose between the single-environment, multi-environment and no-environment paths.
 * Environment names are matched against the leading ten characters of each IU record's
 * description, while four-digit keys are verified or decoded through the VER function. NONE is
 * returned when nothing is chosen or matched, and DEFAULT when no environment is counted.
 */
package Telbetix.smeui.uimainmodule;

import Telbetix.smec_s.businnesObj.ambienti.GestoreAmbienti;
import Telbetix.smec_s.businnesObj.datogg.DecodeBO;
import Telbetix.smec_s.businnesObj.oggetti.GestoreOggetti;
import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.businnesObj.smever.SmeverBO;
import Telbetix.smec_s.datiBase.OggettoGenerico;
import Telbetix.smec_s.net.NetBaseObjectExecuteException;
import Telbetix.smec_s.net.NetDataFieldException;
import Telbetix.smec_s.objectSelection.ObjSelectionDialog;
import Telbetix.smec_s.utility.ExtendedOptionPane;
import Telbetix.smec_s.utility.FrameUtilites;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uimainmodule.env.IngressoUtente;
import Telbetix.smeui.uimainmodule.session.LoocupSession;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiobjectselection.UITelbetixObjectSearch;

import java.awt.Frame;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Being a JPanel lets the instance act as the parent component of the warning dialog shown during
 * pre-V3R1 selection.
 */
public class UIEnvironmentManager extends JPanel {
	private static final long	serialVersionUID	= 1L;
	public static final boolean	DEBUG				= MainApplication.DEBUG;

	/**
	 * Sentinel code used when the user cancels selection or a requested name does not match the
	 * single available environment, so callers compare against it rather than against null.
	 */
	public static final String NONE = "NONE";

	/**
	 * Cached environment count; -1 means no value has been obtained yet, and it stays -1 when the
	 * host answers ERROR with an empty message, so the next contaAmbienti call repeats the
	 * request.
	 */
	private int iEnvCount;
	
	/**
	 * Cached IU records, filled lazily by the lookup methods or eagerly by the pre-V3R1 branch of
	 * contaAmbienti, and never reloaded afterwards.
	 */
	private Vector			iEnvList		= null;
	/**
	 * Written only by readTelbetixVersion; every later request reads it, so the version has to be
	 * read before any other call, which the constructor ensures.
	 */
	private boolean			iPostV3R1		= false;	//rileva se la versione di telbetix sia V3R1 o successiva.
	private String			iTelbetixVersion	= null;		//codice della versione di telbetix.

	/**
	 * Supplies the user and client session ID sent with every host request.
	 */
	private LoocupSession ls;

	public UIEnvironmentManager(LoocupSession ls) {	
		// Starting at -1 forces the first contaAmbienti call to query the host.
		iEnvCount = -1;
		this.ls = ls;
		
		// A failure of the first read is only logged, so that the retry below gets a chance to set
		// the version and the iPostV3R1 flag.
		try {
			iTelbetixVersion = readTelbetixVersion();
		}catch (Exception e) {
			iTelbetixVersion = null;
			LogManager.logExt(LogManager.LOGGER.QUE, LogManager.LEVEL.WARN, "1", "UIEnvironmentManager", "readTelbetixVersion", "", "Errore numero 1 nella lettura dell'ambiente iniziale", e);
		}
		
		// A null version here means the first read threw, since readTelbetixVersion never returns
		// null. The retry is not guarded, so a second failure propagates out of the constructor.
		if(iTelbetixVersion == null) {
			//prova a leggere di nuovo
			iTelbetixVersion = readTelbetixVersion();
		}
	}

	/**
	 * Preleva la versione telbetix del sistema chiamando il programma jac SMEVER con la funzione JAC.
	 * SMEVER è il programma che serve a leggere la versione senza errori di comunicazione strada facendo utilizzando la funzione JAC.
	 * 
	 * @return ritorna la stringa della versione prelevata: es. V2R1
	 */
	private String readTelbetixVersion() {
		long t0 = System.currentTimeMillis();
		String vTelbetixVersion = null;
		SmeverBO vSmeverBO = new SmeverBO();
		
		// SMEVER is called through the JAC function and returns the version in the D2 response
		// field.
		vSmeverBO.setTipoMessaggio("JA");
		vSmeverBO.setMessaggio("SMEVER");
		vSmeverBO.setFunzione("JAC");
		// Only when running as server with messages disabled does execute throw; that exception
		// then reaches the constructor's try block.
		vSmeverBO.setThrowExceptionOnExcute(MainApplication.SERVER && MainApplication.isMessagesDisabled());
		vSmeverBO.execute(ls.getClientSessionID());
		

		// An empty D2 is taken as a pre-V3R1 system: a blank reply yields "Pre V3R1" with
		// iPostV3R1 false, while " V3R2 " yields "V3R2" with iPostV3R1 true.
		if (StringUtility.isEmptyString(vSmeverBO.getResponseD2())) {
			iPostV3R1 = false;
			vTelbetixVersion = "Pre V3R1";
			LogManager.logSYSOUT("PRE V3R1");
		}
		else {
			iPostV3R1 = true;
			vTelbetixVersion = vSmeverBO.getResponseD2().trim();
			LogManager.logSYSOUT("POST V3R1");
		}
		// Logs the elapsed milliseconds, padded to eight characters, together with the request
		// contents.
		LogManager.logStartup("AS4", "EM_SMEVER", "EnvironmentManager readTelbetixVersion", "t_exec(ms): " + StringUtility.toSizedString(""+(System.currentTimeMillis() - t0),8,false,' '), vSmeverBO.toString()); //$NON-NLS-1$

		return vTelbetixVersion;
	}

	/**
	 * Cerca se l'ambiente con il codice passato come argomento esista.
	 * Per fare questo occorre invocare la funzione VER senza utente, frame, parametro 2 per il file ambienti in versione post V3R1, 
	 * o il file oggetti con tipo oggetto IU in versione pre V3R1; il parametro 1 deve essere il codice dell'ambiente da verificare.
	 * 
	 * @param aCodAmbiente Codice dell'ambiente da cercare.
	 * @return Una stringa che indica se l'ambiente esiste oppure no ed eventualmente segnala che vi è stato un errore con un messaggio.
	 * Si ottiene "SI" se l'ambiente esiste, altrimenti "NO" e se la stringa prosegue con altri caratteri rappresentano un messaggio di errore.
	 */
	public String esisteAmbiente(String aCodAmbiente) {
		// Callers test startsWith("SI") and read substring(2) as error text, so the negative
		// prefix must stay exactly the two characters "NO".
		String vReturn = "";

		if (StringUtility.isEmptyString(aCodAmbiente)) {
			vReturn = "NO";
		} else {
			DecodeBO vDecodeBO = new DecodeBO();
			vDecodeBO.setTipoMessaggio("JA");
			// In both cases the record type is IU, the user goes in parameter 1 and the key to
			// verify in code 1.
			if (iPostV3R1) {
				vDecodeBO.setMessaggio("DATAMB");
			} 
			else {
				vDecodeBO.setMessaggio("DATOGG");
			}

			vDecodeBO.setFunzione("VER");
			vDecodeBO.setTipo1("IU");
			vDecodeBO.setParametro1(ls.getUser());
			vDecodeBO.setCodice1(aCodAmbiente);
			vDecodeBO.setThrowExceptionOnExcute(MainApplication.SERVER && MainApplication.isMessagesDisabled());
			try {
				long t0 = System.currentTimeMillis();
				vDecodeBO.execute(ls.getClientSessionID());
				LogManager.logStartup("AS4", "EXISTENV", "UIEnvironmentManager esiste ambiente", "t_exec(ms): " + StringUtility.toSizedString(""+(System.currentTimeMillis() - t0),8,false,' '), "Input:"+vDecodeBO.toString() + " ricevuta ritorno:"+vDecodeBO.getRicevutaRitorno()); //$NON-NLS-1$

			} catch (NetBaseObjectExecuteException e) {
				String msg = e.getMessage();
				if(msg == null) {
					return "NO"; 
				}else {
					int pos = msg.indexOf("java.lang.RuntimeException:");
					if(pos >= 0) {
						msg = msg.substring(pos+"java.lang.RuntimeException:".length());
					}
				}

				return "NO"+msg;
			}

			// Any receipt other than ERROR, an empty one included, counts as existing.
			if (vDecodeBO.getRicevutaRitorno().trim().equalsIgnoreCase("ERROR")) {
				vReturn = "NO";
				if (StringUtility.isNotEmptyString(vDecodeBO.getResponseD2())) {
					vReturn += vDecodeBO.getResponseD2().trim();
				}
			} else {
				vReturn = "SI";
			}
		}

		return vReturn;
	}

	
	/**
	 * Returns the IU key for an environment name, null when nothing matches or the count is zero,
	 * or NONE when the only environment does not match the name.
	 */
	private String leggiCodiceIngressoUtente_old__(String aAmbiente) {
		if(aAmbiente == null) {
			return ""; //$NON-NLS-1$
		}

		String vCodiceIngressoUtente = null;

		// A four-digit value is already an IU key, so it is only verified: returned when
		// esisteAmbiente answers SI, otherwise null.
		if (aAmbiente.matches("[0-9]{4}")) {
			if ("SI".equalsIgnoreCase(esisteAmbiente(aAmbiente))) {
				return aAmbiente;
			} else {
				return null;
			}
		}

		// The count decides between the list scan and the single-record path, so it must be known
		// first.
		if (iEnvCount == -1) {
			contaAmbienti();
		}

		// With several environments the full list is loaded once and kept in iEnvList for later
		// lookups.
		if (iEnvCount > 1 && StringUtility.isNotEmpty(aAmbiente)) {
			if (iEnvList == null) {
				if (iPostV3R1) {
					GestoreAmbienti vGestoreAmbienti = new GestoreAmbienti(ls.getClientSessionID(), "IU", ls.getUser());
					iEnvList = vGestoreAmbienti.readAll("", "", 0, 0);
				} 
				else {
					GestoreOggetti vGestoreOggetti = new GestoreOggetti(ls.getClientSessionID(), "IU", ls.getUser());
					iEnvList = vGestoreOggetti.readAll("", "", 0, 0);
				}
			}

			if (iEnvList != null) {				
				for(int i = 0; i < iEnvList.size(); i++) {
					iEnvList.get(i);

					String vDesc = ((OggettoGenerico) iEnvList.elementAt(i)).getDescrizione();
					String vCode = null;

					// The code is the first ten description characters trimmed, e.g. "PROD
					// Production" gives "PROD"; descriptions of ten characters or fewer are cut at
					// their first space.
					if (vDesc.length() > 0) {
						if (vDesc.length() > 10) {
							vCode = vDesc.substring(0, 10);
						} else {
							vCode = vDesc.substring(0, vDesc.indexOf(' '));
						}

						vCode = vCode.trim();
					} else {
						vCode = vDesc;
					}

					// Case-sensitive comparison; the first matching record wins.
					if (aAmbiente.equals(vCode)) {
						vCodiceIngressoUtente = ((OggettoGenerico)iEnvList.elementAt(i)).getCodice();

						return vCodiceIngressoUtente;
					}
				}
				
				return vCodiceIngressoUtente;
			}
		} else if (iEnvCount == 1) {
			Oggetto vEnvironment = null;
			if (iPostV3R1) {
				GestoreAmbienti vGestoreAmbienti = new GestoreAmbienti(ls.getClientSessionID(), "IU", ls.getUser());
				Vector vEnvList = vGestoreAmbienti.readFirst("", "", 0, 0);
				vEnvironment = (Oggetto) vEnvList.elementAt(0);
			} 
			else {
				vEnvironment = TelbetixUtility.getFirstObject(ls.getClientSessionID(), "IU", ls.getUser());
			}
			
			// A name other than DEFAULT must equal the description's leading word followed by a
			// space, so "PROD" matches "PROD      Production" but "PRO" yields NONE; an empty name
			// or DEFAULT accepts the only record.
			if (StringUtility.isEmpty(aAmbiente) == false && "DEFAULT".equalsIgnoreCase(aAmbiente) == false) {
				if(vEnvironment != null && StringUtility.startsWith(vEnvironment.getDescrizione(), aAmbiente+" ")) {
					vCodiceIngressoUtente = vEnvironment.getCodice();
				}else {
					vCodiceIngressoUtente = NONE; 
				}
			} else {
				if (vEnvironment != null) {
					vCodiceIngressoUtente = vEnvironment.getCodice();
				} else {
					vCodiceIngressoUtente = NONE;
				} 
			}
		}

		return vCodiceIngressoUtente;
	}
	
	/** Legge informazioni relative ad un record del file funzione IU
	 * @param aAmbiente è il codice di default del record. Particolarità: se è l'unico record presente nel file può essere "DEFAULT"
	 * @return EnvInfo con i dettagli richiesti
	 */
	private EnvInfo leggiEnvInfo_old(String aAmbiente) {
		// Returned as built even for null input, so callers always receive an EnvInfo object.
		EnvInfo vEnvInfo = new EnvInfo();
		
		if(aAmbiente == null) {
			return vEnvInfo;
		}

		String vCodiceIngressoUtente = null;

		// The decode below throws when the host returns any receipt; that exception is turned into
		// an invalid EnvInfo carrying an error message.
		if (aAmbiente.matches("[0-9]{4}")) {
			//ingresso utente già codificato
			vEnvInfo.setCodiceIngressoUtente(aAmbiente);
			try {
				IngressoUtente iu = decodificaIngressoUtente(aAmbiente);
				vEnvInfo.setCodiceAmbiente(iu.getCodiceAmbiente());
				vEnvInfo.setDescrizioneAmbiente(iu.getDecodificaAmbiente());
				vEnvInfo.setValidEnv(iu.isValidIngressoUtente());
			} catch (Exception e) {
				// La decodifica dell'ingresso utente ha prodotto un errore
				vEnvInfo.setValidEnv(false);
				
				String vErrorMessage = e.getMessage();
				// Removes a leading exception-class prefix from the message, and falls back to
				// localized message MSG.1161 naming the value when no text remains.
				if(vErrorMessage != null && StringUtility.startsWith(vErrorMessage, "java.lang.RuntimeException: ")) {
					vErrorMessage = vErrorMessage.substring("java.lang.RuntimeException ".length());
				}
				if(StringUtility.isEmpty(vErrorMessage)) {
					//Errore: ambiente %0 non valido!
					vErrorMessage = LangManager.getMsgDef("MSG.1161", "Errore: ambiente %0 non valido!", aAmbiente);
				}
				
				vEnvInfo.setErrorMessage(vErrorMessage);
			}

			return vEnvInfo;
		}

		if (iEnvCount == -1) {
			contaAmbienti();
		}

		if (iEnvCount > 1 && StringUtility.isNotEmpty(aAmbiente)) {
			if (iEnvList == null) {
				if (iPostV3R1) {
					GestoreAmbienti vGestoreAmbienti = new GestoreAmbienti(ls.getClientSessionID(), "IU", ls.getUser());
					iEnvList = vGestoreAmbienti.readAll("", "", 0, 0);
				} 
				else {
					GestoreOggetti vGestoreOggetti = new GestoreOggetti(ls.getClientSessionID(), "IU", ls.getUser());
					iEnvList = vGestoreOggetti.readAll("", "", 0, 0);
				}
			}

			if (iEnvList != null) {				
				for(int i = 0; i < iEnvList.size(); i++) {
					iEnvList.get(i);

					String vAmbDesc = ((OggettoGenerico) iEnvList.elementAt(i)).getDescrizione();
					String vAmbCode = null;

					// Besides the code, the text after the tenth character is kept as the
					// environment description.
					if (vAmbDesc.length() > 0) {
						if (vAmbDesc.length() > 10) {
							vAmbCode = vAmbDesc.substring(0, 10);
							vAmbDesc = vAmbDesc.substring(10);
						} else {
							vAmbCode = vAmbDesc.substring(0, vAmbDesc.indexOf(' '));
						}

						vAmbCode = vAmbCode.trim();
					} else {
						//trovato un ambiente senza descrizione
						vAmbCode = vAmbDesc;
					}

					// On a match the host decode is skipped: the EnvInfo is built from the list
					// record alone and marked valid.
					if (aAmbiente.equals(vAmbCode)) {
						vEnvInfo.setCodiceIngressoUtente(((OggettoGenerico)iEnvList.elementAt(i)).getCodice());
						vEnvInfo.setCodiceAmbiente(vAmbCode);
						vEnvInfo.setDescrizioneAmbiente(vAmbDesc);
						vEnvInfo.setValidEnv(true);
						return vEnvInfo;
					}
				}
				
				// No match returns an EnvInfo with nothing set.
				return vEnvInfo;
			}
		} else if (iEnvCount == 1) {
			Oggetto vIngressoUtente = null;
			String vDescIngressoUtente = "";
			if (iPostV3R1) {
				GestoreAmbienti vGestoreAmbienti = new GestoreAmbienti(ls.getClientSessionID(), "IU", ls.getUser());
				Vector vEnvList = vGestoreAmbienti.readFirst("", "", 0, 0);
				vIngressoUtente = (Oggetto) vEnvList.elementAt(0);
			} 
			else {
				vIngressoUtente = TelbetixUtility.getFirstObject(ls.getClientSessionID(), "IU", ls.getUser());
			}
			
			// Same name rule as the single-environment path above; only a matching record marks
			// the EnvInfo valid.
			if (StringUtility.isEmpty(aAmbiente) == false && "DEFAULT".equalsIgnoreCase(aAmbiente) == false) {
				if(vIngressoUtente != null && StringUtility.startsWith(vIngressoUtente.getDescrizione(), aAmbiente+" ")) {
					vCodiceIngressoUtente = vIngressoUtente.getCodice();
					vDescIngressoUtente = vIngressoUtente.getDescrizione();
					vEnvInfo.setValidEnv(true);
				}else {
					vCodiceIngressoUtente = NONE; 
				}
			} else {
				if (vIngressoUtente != null) {
					vCodiceIngressoUtente = vIngressoUtente.getCodice();
					vDescIngressoUtente = vIngressoUtente.getDescrizione();
					vEnvInfo.setValidEnv(true);
				} else {
					vCodiceIngressoUtente = NONE;
				}
			}
			// The environment code is set to the argument as passed, even when it is DEFAULT.
			vEnvInfo.setCodiceAmbiente(aAmbiente);
			vEnvInfo.setCodiceIngressoUtente(vCodiceIngressoUtente);

			// estraggo la descrizione dell'ambiente
			if (StringUtility.isNotEmpty(vDescIngressoUtente)) {
				String descrizioneAmbiente = null;
				if (vDescIngressoUtente.length() > 0) {
					if (vDescIngressoUtente.length() > 10) {
						descrizioneAmbiente = vDescIngressoUtente.substring(10);
						vEnvInfo.setDescrizioneAmbiente(descrizioneAmbiente);
					} 
				} 
			}
		}

		return vEnvInfo;
	}

	/** Legge informazioni relative ad un record del file ambiente
	 * @param aAmbienteDaVerificare è il codice di default del record. Particolarità: se è l'unico record presente nel file può essere "DEFAULT"
	 * @return EnvInfo con i dettagli richiesti
	 */
	public EnvInfo leggiEnvInfo(String aAmbienteDaVerificare) {
		EnvInfo vEnvInfo = new EnvInfo();
		
		if(aAmbienteDaVerificare == null) {
			return vEnvInfo;
		}

		String vCodiceIngressoUtente = null;
		// The two variables differ only in case: vCodiceIngressoutente holds a key that is decoded
		// at the end, while vCodiceIngressoUtente serves only the single-environment branch, whose
		// result is not decoded.
		String vCodiceIngressoutente = null;

		// A four-digit value or one beginning with "/" is taken as an IU key and sent straight to
		// decoding.
		if (aAmbienteDaVerificare.matches("[0-9]{4}") || aAmbienteDaVerificare.startsWith("/")) {
			//codice ingresso utente già codificato
			vCodiceIngressoutente = aAmbienteDaVerificare;
		} else {
			//Non è un ingresso utente.

			if (iEnvCount == -1) {
				contaAmbienti();
			}

			if (iEnvCount > 1 && StringUtility.isNotEmpty(aAmbienteDaVerificare)) {
				if (iEnvList == null) {
					if (iPostV3R1) {
						GestoreAmbienti vGestoreAmbienti = new GestoreAmbienti(ls.getClientSessionID(), "IU", ls.getUser());
						iEnvList = vGestoreAmbienti.readAll("", "", 0, 0);
					} 
					else {
						GestoreOggetti vGestoreOggetti = new GestoreOggetti(ls.getClientSessionID(), "IU", ls.getUser());
						iEnvList = vGestoreOggetti.readAll("", "", 0, 0);
					}
				}

				if (iEnvList != null) {				
					for(int i = 0; i < iEnvList.size(); i++) {
						iEnvList.get(i);

						String vAmbDesc = ((OggettoGenerico) iEnvList.elementAt(i)).getDescrizione();
						String vAmbCode = null;

						if (vAmbDesc.length() > 0) {
							if (vAmbDesc.length() > 10) {
								//Formato STD
								vAmbCode = vAmbDesc.substring(0, 10);
								vAmbDesc = vAmbDesc.substring(10);
							} else {
								//altro formato ?
								vAmbCode = vAmbDesc.indexOf(' ') >= 0 ? vAmbDesc.substring(0, vAmbDesc.indexOf(' ')) : vAmbDesc;
							}

							vAmbCode = vAmbCode.trim();
						} else {
							//trovato un ambiente senza descrizione
							vAmbCode = vAmbDesc;
						}

						// Case-insensitive here, so "prod" finds "PROD"; only the record key is
						// kept, and the EnvInfo is filled by the decode step below rather than
						// from the list.
						if (aAmbienteDaVerificare.equalsIgnoreCase(vAmbCode)) {
							vCodiceIngressoutente = ((OggettoGenerico)iEnvList.elementAt(i)).getCodice();
							break;
						}
					}
				}
			} else if (iEnvCount == 1) {
				// Single-environment rules are the same as in leggiEnvInfo_old, and this branch
				// fills the EnvInfo itself.
				Oggetto vIngressoUtente = null;
				String vDescIngressoUtente = "";
				if (iPostV3R1) {
					GestoreAmbienti vGestoreAmbienti = new GestoreAmbienti(ls.getClientSessionID(), "IU", ls.getUser());
					Vector vEnvList = vGestoreAmbienti.readFirst("", "", 0, 0);
					vIngressoUtente = (Oggetto) vEnvList.elementAt(0);
				} 
				else {
					vIngressoUtente = TelbetixUtility.getFirstObject(ls.getClientSessionID(), "IU", ls.getUser());
				}

				
				if (StringUtility.isEmpty(aAmbienteDaVerificare) == false && "DEFAULT".equalsIgnoreCase(aAmbienteDaVerificare) == false) {
					if(vIngressoUtente != null && StringUtility.startsWith(vIngressoUtente.getDescrizione(), aAmbienteDaVerificare+" ")) {
						vCodiceIngressoUtente = vIngressoUtente.getCodice();
						vDescIngressoUtente = vIngressoUtente.getDescrizione();
						vEnvInfo.setValidEnv(true);
					}else {
						vCodiceIngressoUtente = NONE; 
					}
				} else {
					if (vIngressoUtente != null) {
						vCodiceIngressoUtente = vIngressoUtente.getCodice();
						vDescIngressoUtente = vIngressoUtente.getDescrizione();
						vEnvInfo.setValidEnv(true);
					} else {
						vCodiceIngressoUtente = NONE;
					}
				}
				vEnvInfo.setCodiceAmbiente(aAmbienteDaVerificare);
				vEnvInfo.setCodiceIngressoUtente(vCodiceIngressoUtente);

				// estraggo la descrizione dell'ambiente
				if (StringUtility.isNotEmpty(vDescIngressoUtente)) {
					String descrizioneAmbiente = null;
					if (vDescIngressoUtente.length() > 0) {
						if (vDescIngressoUtente.length() > 10) {
							descrizioneAmbiente = vDescIngressoUtente.substring(10);
							vEnvInfo.setDescrizioneAmbiente(descrizioneAmbiente);
						} 
					} 
	
				}
			}
		}

		//verifica ingresso utente {ambiente}
		if(vCodiceIngressoutente != null) {
			// The host decode supplies the code, description and validity; with no key found (no
			// match, zero environments or the single-environment branch) this step is skipped.
			vEnvInfo.setCodiceIngressoUtente(vCodiceIngressoutente);
			try {
				IngressoUtente iu = decodificaIngressoUtente(vCodiceIngressoutente);
				vEnvInfo.setCodiceAmbiente(iu.getCodiceAmbiente());
				vEnvInfo.setDescrizioneAmbiente(iu.getDecodificaAmbiente());
				vEnvInfo.setValidEnv(iu.isValidIngressoUtente());
			} catch (Exception e) {
				// La decodifica dell'ingresso utente ha prodotto un errore
				vEnvInfo.setValidEnv(false);
				
				String vErrorMessage = e.getMessage();
				if(vErrorMessage != null && StringUtility.startsWith(vErrorMessage, "java.lang.RuntimeException: ")) {
					vErrorMessage = vErrorMessage.substring("java.lang.RuntimeException ".length());
				}
				if(StringUtility.isEmpty(vErrorMessage)) {
					//Errore: ambiente %0 non valido!
					vErrorMessage = LangManager.getMsgDef("MSG.1161", "Errore: ambiente %0 non valido!", vCodiceIngressoutente);
				}
				
				vEnvInfo.setErrorMessage(vErrorMessage);
			}
		}
		
		return vEnvInfo;
	}
	

	/*
	 * Controlla il numero di ambienti disponibili per l'utente.
	 */
	public int contaAmbienti() {
		// Once a count is cached no further request is made, so changes on the host are not seen
		// afterwards.
		if (iEnvCount != -1) {
			return iEnvCount;
		}

		long t0 = System.currentTimeMillis();
		// On post-V3R1 systems the NUM function returns the count in D2.
		if (iPostV3R1) {
			DecodeBO vDecodeBO = new DecodeBO();
			vDecodeBO.setThrowExceptionOnExcute(MainApplication.SERVER && MainApplication.isMessagesDisabled());
			vDecodeBO.setTipoMessaggio("JA");
			vDecodeBO.setMessaggio("DATAMB");
			vDecodeBO.setFunzione("NUM");
			vDecodeBO.setTipo1("IU");
			vDecodeBO.setParametro1(ls.getUser());

			vDecodeBO.execute(ls.getClientSessionID());

			LogManager.logStartup("AS4", "EM_DATAMB", "EnvironmentManager contaAmbienti", "t_exec(ms): " + StringUtility.toSizedString(""+(System.currentTimeMillis() - t0),8,false,' '), vDecodeBO.toString()); //$NON-NLS-1$

			// ERROR with text shows a dialog unless messages are disabled and then requests exit
			// through SessionManager; ERROR with empty text leaves the count at -1, which callers
			// treat like zero.
			if (vDecodeBO.getRicevutaRitorno().trim().equalsIgnoreCase("ERROR")) {
				if (StringUtility.isNotEmptyString(vDecodeBO.getResponseD2())) {
					if(MainApplication.isMessagesDisabled() == false) {
						JOptionPane.showMessageDialog(MainGuiFrame.getFramePrincipale(), vDecodeBO.getResponseD2().trim(), "Error in environment selection", JOptionPane.ERROR_MESSAGE);
					}
					SessionManager.getInstance().manageSystemExit(-1);
				}
			} else {
				try {
					// D2 must be a plain integer once trimmed, e.g. " 3 " gives 3.
					iEnvCount = Integer.parseInt(vDecodeBO.getResponseD2().trim());
				} catch (NumberFormatException exc) {
					if(MainApplication.isMessagesDisabled() == false) {
						JOptionPane.showMessageDialog(MainGuiFrame.getFramePrincipale(), "Invalid response from function DATAMB-NUM.", "Error in environment selection", JOptionPane.ERROR_MESSAGE);
					}
					SessionManager.getInstance().manageSystemExit(-1);
				}
			}
		} else {
			// Older systems have no count function, so all IU objects are read and cached in
			// iEnvList, letting later lookups reuse the list without another request.
			GestoreOggetti vGestoreOggetti = new GestoreOggetti(ls.getClientSessionID(), "IU", ls.getUser());
			iEnvList = vGestoreOggetti.readAll("", "", 0, 0);
			iEnvCount = iEnvList.size();
			// A logging failure is ignored so the count is still returned.
			try{
				LogManager.logStartup("AS4", "EM_DATAMB_PRE_V3R1", "EnvironmentManager contaAmbienti", "t_exec(ms): " + StringUtility.toSizedString(""+(System.currentTimeMillis() - t0),8,false,' '), vGestoreOggetti.getNetBaseObject().toString()); //$NON-NLS-1$
			}catch (Exception e) {
				//NOP
			}
		}

		return iEnvCount;
	}

	/**
	 * Il metodo restituisce true se esistono piu ambienti abilitati per accedere al sistema
	 * per l'utente corrente.
	 */
	public boolean multiEnvironmentAvailable(){
		// True only for two or more; a count of 1, 0 or -1 gives false.
		return contaAmbienti()>1;
	}

	/*
	 * se nella tabella di telbetix (file oggetti o file ambienti) sono
	 * presenti piu ambienti/oggetti allora seleziona un ambiente/oggetto dialogando
	 * con l'utente; altrimenti inizializza l'ambiente all'unico ambiente presente.
	 */
	public String selezionaAmbiente() {
		String vResult = null;
		// Zero environments, or a count left at -1, gives DEFAULT without showing any dialog.
		int vNumOfAvailableEnvironments = contaAmbienti();

		if (vNumOfAvailableEnvironments > 0) {
			if (iPostV3R1) {
				vResult = selezionaAmbientePostV3R1();
			} else {
				vResult = selezionaAmbientePreV3R1();
			}
		} else {
			vResult = "DEFAULT";
		}
		
		return vResult;
	}
	
	public Oggetto selezionaOggAmbiente() {
		Oggetto vResult = null;
		int vNumOfAvailableEnvironments = contaAmbienti();

		if (vNumOfAvailableEnvironments > 0) {
			if (iPostV3R1) {
				vResult = selezionaOggAmbientePostV3R1();
			} else {
				vResult = selezionaOggAmbientePreV3R1();
			}
		} else {
			// No environments yields a new IU object for the current user coded DEFAULT.
			vResult = new Oggetto("IU", ls.getUser(), "DEFAULT", "");
		}
		
		return vResult;

	}

	
	public boolean isPostV3R1Environment() {
		return iPostV3R1;
	}

	/**
	 * Se la versione di telbetix è ancora da calcolare ritorna null.
	 * Altrimenti permette di conoscere la versione.
	 * 
	 * @return null oppure una stringa con la versione.
	 */
	public String getTelbetixVersion() {
		// After construction completes this is never null, since the constructor either stores a
		// version or throws.
		return iTelbetixVersion;
	}
	
	@Deprecated
	public String decodificaAmbiente(String aCodAmbiente){

		// Returns DEFAULT for an empty code, "" for any host receipt or a decode shorter than ten
		// characters, the trimmed first ten characters otherwise, and null when reading the decode
		// field fails.
		String vResult = null;

		if (StringUtility.isEmptyString(aCodAmbiente)) {
			vResult = "DEFAULT";
		} else {

			DecodeBO vDecodeBO = new DecodeBO();
			vDecodeBO.setTipoMessaggio("JA");
			if (iPostV3R1) {
				vDecodeBO.setMessaggio("DATAMB");
			} 
			else {
				vDecodeBO.setMessaggio("DATOGG");
			}
			
			vDecodeBO.setFunzione("VER");

			vDecodeBO.setTipo1("IU");
			vDecodeBO.setParametro1(ls.getUser());
			vDecodeBO.setCodice1(aCodAmbiente);
			vDecodeBO.setThrowExceptionOnExcute(MainApplication.SERVER && MainApplication.isMessagesDisabled());

			long t0 = System.currentTimeMillis();
			vDecodeBO.execute(ls.getClientSessionID());

			LogManager.logStartup("AS4", "EM_REAENVUTE", "UIEnvironmentManager leggiAmbienteDaIngressoUtente", "t_exec(ms): " + StringUtility.toSizedString(""+(System.currentTimeMillis() - t0),8,false,' '), vDecodeBO.toString()); //$NON-NLS-1$

			// Any non-empty receipt, not only ERROR, counts as a failure here.
			if (vDecodeBO.getRicevutaRitorno().equals("") == false) {
				vResult = "";
			} else {
				try {
					String vEnvDescrizione = vDecodeBO.getDecode();
					// si seleziona l'ambiente solo dai primi 10 caratteri
					vResult = vEnvDescrizione.substring(0, 10).trim();
				} catch (NetDataFieldException e) {
				} catch (IndexOutOfBoundsException exc) {
					vResult = "";
				}
			}
		}

		return vResult;
	}	

	
	/**
	 *  decodifica l'ingresso utente sul file IU e restituisce informazioni dell'ambiente se questo è valido
	 * 
	 * @param aIngressoUtente  la chiave del record del file IU per l'ingresso utente.
	 * 							esempio: 0010
	 * @return informazioni sull'ambiente
	 */
	public IngressoUtente decodificaIngressoUtente(String aIngressoUtente){

		// An empty key is decoded as DEFAULT without contacting the host.
		IngressoUtente vResult = new IngressoUtente(aIngressoUtente);

		if (StringUtility.isEmptyString(aIngressoUtente)) {
			vResult.setDecodificaIngressoUtente("DEFAULT");
		} else {

			DecodeBO vDecodeBO = new DecodeBO();
			vDecodeBO.setTipoMessaggio("JA");
			if (iPostV3R1) {
				vDecodeBO.setMessaggio("DATAMB");
			} 
			else {
				vDecodeBO.setMessaggio("DATOGG");
			}
			
			vDecodeBO.setFunzione("VER");

			vDecodeBO.setTipo1("IU");
			vDecodeBO.setParametro1(ls.getUser());
			vDecodeBO.setCodice1(aIngressoUtente);
			vDecodeBO.setThrowExceptionOnExcute(MainApplication.SERVER && MainApplication.isMessagesDisabled());

			long t0 = System.currentTimeMillis();
			vDecodeBO.execute(ls.getClientSessionID());

			LogManager.logStartup("AS4", "EM_REAENVUTE", "UIEnvironmentManager leggiAmbienteDaIngressoUtente", "t_exec(ms): " + StringUtility.toSizedString(""+(System.currentTimeMillis() - t0),8,false,' '), vDecodeBO.toString()); //$NON-NLS-1$

			// A non-empty receipt is thrown as a RuntimeException carrying its text; leggiEnvInfo
			// catches it and stores it as the error message.
			if (vDecodeBO.getRicevutaRitorno().equals("") == false) {
				throw new RuntimeException(vDecodeBO.getRicevutaRitorno());
			} else {
				try {
					String vEnvDescrizione = vDecodeBO.getDecode();
					vResult.setDecodificaIngressoUtente(vEnvDescrizione);
				} catch (NetDataFieldException e) {
					// A failed read of the decode field is only printed, and the IngressoUtente is
					// returned without a decoding.
					e.printStackTrace();
				}
			}
		}

		return vResult;
	}		
	
	private String selezionaAmbientePostV3R1() {
		String vResult = null;

		Oggetto vEnvironment = selezionaOggAmbientePostV3R1();
		// A null selection becomes NONE.
		if(vEnvironment != null) {
			vResult = vEnvironment.getCodice();
		}else {
			vResult = NONE;
		}
		
		return vResult;
	}
	
	private Oggetto selezionaOggAmbientePostV3R1() {
		Oggetto vEnvironment = null;

		GestoreAmbienti vGestoreAmbienti = new GestoreAmbienti(ls.getClientSessionID(), "IU", ls.getUser());
		// Reached only after contaAmbienti returned more than zero, so any other count means
		// several environments and the user picks one from a selection dialog over
		// GestoreAmbienti.
		if (iEnvCount == 1) {
			Vector vEnvList = vGestoreAmbienti.readFirst("", "", 0, 0);
			vEnvironment = (Oggetto) vEnvList.elementAt(0);
		} 
		else {
			boolean tryAgain = false;

			// If building or showing the dialog throws, it is rebuilt and shown once more; a
			// second failure is not caught and propagates to the caller.
			try {
				ObjSelectionDialog vObjectTable = new ObjSelectionDialog((Frame)null, vGestoreAmbienti, 
						1, 2, 0, 0, "", "" , "", true, null);
				vObjectTable.setTitle(LangManager.getMessage("TIT.0015", "IU", ls.getUser()));
				// Kept on top because the dialog has no owner frame.
				FrameUtilites.alwaysOnTop(vObjectTable, true);
				vObjectTable.setVisible(true);
				vEnvironment = vObjectTable.getSelectedObject();
			} catch (Exception e) {
				tryAgain = true;
			}

			if (tryAgain) {
				ObjSelectionDialog vObjectTable = new ObjSelectionDialog((Frame)null, vGestoreAmbienti, 
						1, 2, 0, 0, "", "" , "", true, null);
				vObjectTable.setTitle(LangManager.getMessage("TIT.0015", "IU", ls.getUser()));
				FrameUtilites.alwaysOnTop(vObjectTable, true);
				vObjectTable.setVisible(true);
				vEnvironment = vObjectTable.getSelectedObject();
			}
		}

		return vEnvironment;
	}	
	

	private String selezionaAmbientePreV3R1() {
		Oggetto vEnvironment = selezionaOggAmbientePreV3R1();
		if(vEnvironment != null) {
			return vEnvironment.getCodice();
		}
		
		return NONE;
	}
	
	private Oggetto selezionaOggAmbientePreV3R1() {
		Oggetto vEnvironment = null;

		// The count is cached by now, so this adds no host request.
		int vNumOfAvailableEnvironments = contaAmbienti();
		if (vNumOfAvailableEnvironments > 0) {

			if (vNumOfAvailableEnvironments > 1) {
				// ripete la selezione finché non si sceglie un ambiente valido o si annulla
				while (true) {
					UITelbetixObjectSearch vObjSearch = new UITelbetixObjectSearch(MainGuiFrame.getFramePrincipale(), MainGuiFrame.getFramePrincipale(), "IU", ls.getUser(), "", "Environment selection");
					vObjSearch.enableTableExport(false);
					vObjSearch.doSearch();
					vEnvironment = vObjSearch.getSelectedObject();

					if (vEnvironment == null) {
						//si è cliccato su cancella la selezione.
						vEnvironment = null;
						break;
					}

					// Each pick is rechecked on the host: a reply such as "NOAccess denied" shows
					// "Access denied", while a bare "NO" falls back to message MSG.0009 naming the
					// code and user, and the search opens again.
					String vEnvCtrlResponse = esisteAmbiente(vEnvironment.getCodice());
					if(vEnvCtrlResponse.startsWith("SI")) {
						break;
					}
					else {
						String vErrMsg = "";
						if(vEnvCtrlResponse.length() > 2) {
							vErrMsg = vEnvCtrlResponse.substring(2);
						}else {
							vErrMsg = LangManager.getMessage("MSG.0009", vEnvironment.getCodice(), ls.getUser());
						}
						ExtendedOptionPane.showWarningDialog(this, LangManager.getMessage("MSG.0127") , vErrMsg);
					}
				}
			} else {
				//selezione non necessaria (unico ambiente presente)
				vEnvironment = TelbetixUtility.getFirstObject(ls.getClientSessionID(), "IU", ls.getUser());
			}

			// A cancelled search or a missing first object becomes an object coded NONE, so this
			// method never returns null.
			if (vEnvironment == null) {
				vEnvironment = new Oggetto("IU", ls.getUser(), NONE, "");
			}
		} else {
			// With no environments the object is coded DEFAULT, matching selezionaOggAmbiente.
			vEnvironment = new Oggetto("IU", ls.getUser(), "DEFAULT", "");
		}
		
		return vEnvironment;

	}	

}
