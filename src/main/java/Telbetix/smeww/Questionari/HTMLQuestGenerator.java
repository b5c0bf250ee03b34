package Telbetix.smeww.Questionari;

import Telbetix.smec_s.businnesObj.esefun.GestoreEsefun;
import Telbetix.smec_s.businnesObj.parg30.DomandaG30;
import Telbetix.smec_s.businnesObj.parg30.GestoreParametriG30;
import Telbetix.smec_s.datiBase.OggettoLocale;
import Telbetix.smec_s.utility.DateTimeUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeww.TagParser.TagProcessorEngine;
import Telbetix.smeww.config.MultipleCfgFile;
import Telbetix.smeww.servlets.ServletControlloEsefun;

import java.util.Locale;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Genera il codice HTML di un questionario
 */
public class HTMLQuestGenerator
 {
	//iFunctionType: WTX_EXEFUN o WTX_ESEFUN
	String iFunctionType = null;

	//iElencoDomande: elenco dei contenitori di dati
	Vector iElencoDomande = null;
	
	//iConnectionKey: chiave da utilizzare per la connessione
	String iConnectionKey = null;

	//iRequest: da utilizzare per l'Chiamata di TagParser
	HttpServletRequest iRequest = null;
	
	//iSessione: serve alla pagina per avere il valore dei ItemReference/Attributi di Sessione gia' valorizzati da sessione
	HttpSession iSessione = null;
	
	//IWebKey: chiave web
	String iWebKey = null;

	//iTipo: Tipo
	String iTipo = null;
	
	//iTipoFunzione: tipo funzione da cui generare la pagina in maniera dinamica
	String iTipoFunzione = null;

	//iCodiceFunzione: codice funzione da cui generare la pagina
	String iCodiceFunzione = null;
	
	//iPaginaOK,iPaginaNO_OK: seguito da successo o insuccesso del controllo della pagina
	String iPaginaOK = "";
	String iPaginaNO_OK = "";

	String iFirstTimeLoaded = "";
	
	//iExtraInputField viane costruita dalla classe Per Riportare nella form HTML dei field
	String iExtraInputField = "";
	
	//iNomeForm: nome della form
	String iNomeForm = "";
	
	// oggetto esterno, riportato nei campi hidden
	String iTipoObj = "";
	String iParametroObj = "";
	String iCodiceObj = "";
	
	//iMetodo: metodo, riportato nei campi hidden
	String iMetodo = "";
	
	//iCellFormat: formato della cella
	String iCellFormat = "";
	
	//iVisualizzaTitolo: determina se visualizzare il titolo del questionario Si/No
	String iVisualizzaTitolo = "";
	
	//iNewDetPage: nome della pagina di dettaglio
	String iNewDetPage = "";
	
	//iCodiceRicerca: codice ricerca
	String iCodiceRicerca = "";
	
	//iNumElemRow: numero di elementi da stampare su ogni riga
	String iNumElemRow = "";
	
	//iOnlyInput: se uguale a SI allora stampo solo i TD per il input supponendo di avere la prima colonna fissa sulla pagina
	String iOnlyInput = "";
	
	//iUpdateField: se uguale a YES o SI allora riprendo il valore dalla struttura G30
	String iUpdateField = "";
	
	//iFormatoData: GG/MM/AA o altro formato data se viene richiesto campi data visualizzati allo stesso modo
	String iFormatoData = "";
	
	// iMessaggio: inseriere il messaggio di errore di default
	String iMessaggio = "";

	/**
	 * Constructor della Classe
	 * @param aFunctionType
	 * @param aRequest
	 * @param aConnectionKey
	 * @param aWebKey
	 * @param aTipoObj
	 * @param aParametroObj
	 * @param aCodiceObj
	 * @param aTipoFunzione
	 * @param aCodiceFunzione
	 * @param aPaginaOK
	 * @param aPaginaNO_OK
	 * @param aNomeForm
	 * @param aMetodo
	 * @param aCellFormat
	 * @param aVisualizzaTitolo
	 * @param aNewDetPage
	 * @param aCodiceRicerca
	 * @param aNumElemRow
	 * @param aOnlyInput
	 * @param aUpdateField
	 * @param aFormatoData
	 * @param aMessaggio 
	 */
	public HTMLQuestGenerator (String aFunctionType,HttpServletRequest aRequest, String aConnectionKey,String aWebKey, 
			String aTipoObj, String aParametroObj, String aCodiceObj,
			String aTipoFunzione, String aCodiceFunzione,
			String aPaginaOK,String aPaginaNO_OK,String aNomeForm,
			String aMetodo, String aCellFormat,
			String aVisualizzaTitolo,String aNewDetPage,String aCodiceRicerca,
			String aNumElemRow, String aOnlyInput, String aUpdateField, 
			String aFormatoData, String aMessaggio)
	{
	// aFunctionType must not be null. Any value other than the two types returns before any field
	// is set, leaving iFunctionType, iSessione and iElencoDomande null, and GeneraCodiceQst needs
	// all three.
	if (aFunctionType.equalsIgnoreCase("WTX_EXEFUN"))
	{
		GestoreParametriG30 vGestParG30 = new GestoreParametriG30(aConnectionKey,"FU",aTipoFunzione,aCodiceFunzione);
		iElencoDomande = vGestParG30.readAll();
	}
	else if (aFunctionType.equalsIgnoreCase("WTX_ESEFUN"))
	{
		GestoreEsefun vGestEseFun = new GestoreEsefun(aConnectionKey,aTipoObj,aParametroObj,aCodiceObj,aTipoFunzione,aCodiceFunzione);
		iElencoDomande = vGestEseFun.readInputStruct();
	}
	else
	{
		return;
	}
	
		iFunctionType = aFunctionType;
		iConnectionKey = aConnectionKey;
		iRequest = aRequest;
		// getSession() creates a session if the request has none. The session is the source of
		// every previously entered answer.
		iSessione = iRequest.getSession();
		iWebKey = aWebKey;
		iTipoObj = aTipoObj;
		iParametroObj = aParametroObj;
		iCodiceObj = aCodiceObj;
		iTipoFunzione = aTipoFunzione;
		iCodiceFunzione = aCodiceFunzione;
		iPaginaOK = aPaginaOK;
		iPaginaNO_OK = aPaginaNO_OK;
		iNomeForm = aNomeForm;
		iMetodo = aMetodo;
		iCellFormat = aCellFormat;
		iVisualizzaTitolo = aVisualizzaTitolo;
		iNewDetPage = aNewDetPage;
		iCodiceRicerca = aCodiceRicerca;
		iNumElemRow = aNumElemRow;
		iOnlyInput = aOnlyInput;
		iUpdateField = aUpdateField;
		iFormatoData = aFormatoData;
		iMessaggio = aMessaggio;

	}
	
	/**
	 * Genera la pagina dal questionaio, lanciando il engine TagProcessorEngine fornentoli i dati della struttura, inoltre
	 * la servlet chiamata e' la ServletControlloRisposte (WTX_EXEFUN) o la ServletControlloEsefun
	 * @return
	 */
	public String GeneraCodiceQst ()
	 {
		
		// creo i parametri hidden da utilizzare alla servlet chiamata
		String vParametriHidden; 
		vParametriHidden= new String ();
		
		//scelgo la servlet da chiamare
		String vAction = "";
		
		if (iFunctionType.equalsIgnoreCase("WTX_EXEFUN"))
		{
			vAction = "/servlet/ServletControlloRisposte";
		}
		else
		{
			// Every type other than WTX_EXEFUN posts to ServletControlloEsefun.
			vAction = "/servlet/ServletControlloEsefun";
		}

		// A message left in session under WTX_MSG is shown in the last row, escaped.
		String vMsg = (String) iSessione.getAttribute("WTX_MSG");
		if (vMsg == null)
		{
			vMsg ="";
		}
	
		TagProcessorEngine vTagEngine = new TagProcessorEngine(iRequest);
		// The page marker is expanded first, and its output precedes the questions inside the
		// table.
		String vResult = vTagEngine.processFile(MultipleCfgFile.getIniTagString() + "WTX_SETMRK " +
				"WTX_CODE=\"" + "PAGINA_QUESTIONARIO" + "\"" +
				MultipleCfgFile.getEndTagString());
		
		// creo le domande/risposte
		String vQuestionario = creaQuestionario();
		
		//creo il bottone di Invia
		
		String vBtnName = "Enter";
		String vLang = (String)iSessione.getAttribute("WTX_LANG");
		
		// The button label is Italian only for IT or ITA. A missing language gives "Enter".
		if (vLang!=null && ("IT".equalsIgnoreCase(vLang) || "ITA".equalsIgnoreCase(vLang)))
			vBtnName = "Invia";
		
		String vSubmit = "<td></td><td><input type=\"submit\" value=\"" + vBtnName + "\" name=\"Submit\"></td></tr>";
		
		//creo il messagio di errore eventuale
		String vMessage = "\n<tr><td colspan=\"4\"><H4>" + escapeHtml(vMsg) + "</H4></td></tr>";
		
		//creo i parametri hidden relativi a tipi esterni
		vParametriHidden += "<tr><td><input type=\"hidden\" name=\"WTX_TIPOOBJ\" value=\"" + escapeHtml(iTipoObj) +"\">";
		vParametriHidden += "\n<input type=\"hidden\" name=\"WTX_PARAMETROOBJ\" value=\"" + escapeHtml(iParametroObj) +"\">";
		vParametriHidden += "\n<input type=\"hidden\" name=\"WTX_CODICEOBJ\" value=\"" + escapeHtml(iCodiceObj) +"\">";
		
		vParametriHidden += "\n<input type=\"hidden\" name=\"WTX_TIPOFUNZIONE\" value=\"" + escapeHtml(iTipoFunzione) +"\">";
		vParametriHidden += "\n<input type=\"hidden\" name=\"WTX_CODICEFUNZIONE\" value=\"" + escapeHtml(iCodiceFunzione) +"\">";
		
		vParametriHidden += "\n<input type=\"hidden\" name=\"WTX_PAGINACONFERMA\" value=\"" + escapeHtml(iPaginaOK) +"\">";
		vParametriHidden += "\n<input type=\"hidden\" name=\"WTX_PAGINAERRORE\" value=\"" + escapeHtml(iPaginaNO_OK) +"\">";
		vParametriHidden += "\n<input type=\"hidden\" name=\"WTX_NOMEFORM\" value=\"" + escapeHtml(iNomeForm) +"\">";
		vParametriHidden += "\n<input type=\"hidden\" name=\"WTX_METODO\" value=\"" + escapeHtml(iMetodo) +"\">";
		vParametriHidden += "\n<input type=\"hidden\" name=\"WTX_CELLFMT\" value=\"" + escapeHtml(iCellFormat) +"\">";
		vParametriHidden += "\n<input type=\"hidden\" name=\"WTX_VISUALIZZATITOLO\" value=\"" + escapeHtml(iVisualizzaTitolo) +"\">";
		vParametriHidden += "\n<input type=\"hidden\" name=\"WTX_NEWDETPAGE\" value=\"" + escapeHtml(iNewDetPage) +"\">";
		vParametriHidden += "\n<input type=\"hidden\" name=\"WTX_CODICERICERCA\" value=\"" + escapeHtml(iCodiceRicerca) +"\">";
		vParametriHidden += "\n<input type=\"hidden\" name=\"WTX_NUMELEMROW\" value=\"" + escapeHtml(iNumElemRow) +"\">";
		vParametriHidden += "\n<input type=\"hidden\" name=\"WTX_ONLYINPUT\" value=\"" + escapeHtml(iOnlyInput) +"\">";
		vParametriHidden += "\n<input type=\"hidden\" name=\"WTX_UPDATEFIELD\" value=\"" + escapeHtml(iUpdateField) +"\"></td>";
		vParametriHidden += "\n<input type=\"hidden\" name=\"WTX_FORMATODATA\" value=\"" + escapeHtml(iFormatoData) +"\"></td>";
		vParametriHidden += "\n<input type=\"hidden\" name=\"WTX_MESSAGGIO\" value=\"" + escapeHtml(iMessaggio) +"\"></td>";
		
		
		// aggiungo i campi input devle compilazione
		if (!(iExtraInputField.equals("")))
		{
			// iExtraInputField is filled by creaRiga for NON_MODIFICABILE rows, so
			// creaQuestionario must run before this point. It is never reset, so a second call on
			// the same instance appends those hidden fields again.
			vParametriHidden +=iExtraInputField;
		}
		
		return (
				"\n" + 
				"<form name=\"" + escapeHtml(iNomeForm) + 
				"\" method=\"post\" action=\"" + vAction + "\">" +
				"<table width=\"100%\">" +
				vResult + 
				vTagEngine.processFile(vQuestionario) +
				vParametriHidden +
				 vSubmit + vMessage +
				"</table></form>");
	}

	/**
	 * Metodo usato per creare il sorgente HTML da visualizzare
	 * @return
	 */
	private String creaQuestionario()
	{
		String vReturn=" ";
		for (int i=0; i<iElencoDomande.size();i++)
		{
			DomandaG30 vDm =(DomandaG30)iElencoDomande.elementAt(i);
			// A null or "1" gives one question per row. Any other value pairs them: even indexes
			// open a row and odd ones close it, so with "2" questions 0 and 1 share the first row.
			if (iNumElemRow==null || iNumElemRow.equalsIgnoreCase("1"))
			{
				vReturn = vReturn + "<tr>";
			}
			else if (i%2 ==0)
			{
				vReturn = vReturn + "<tr>";
			}
			
			if (vDm.getTipo().equals("V"))
			{
				// The field name is RISPOSTA_FIELD_NAME plus the position in iElencoDomande.
				// Session values are read back by that same name, so reordering the list moves
				// answers between questions.
				vReturn = vReturn + creaRiga(vDm, ServletControlloEsefun.RISPOSTA_FIELD_NAME + i, "LISTA_VALORI");
			}
			else
			{
				vReturn = vReturn + creaRiga(vDm, ServletControlloEsefun.RISPOSTA_FIELD_NAME + i, null);
			}

			if (iNumElemRow==null || iNumElemRow.equalsIgnoreCase("1"))
			{
				vReturn = vReturn + "</tr>";
			}
			else if (i%2 ==1)
			{
				vReturn = vReturn + "</tr>";
			}
		}


		return vReturn;
	}

	/**
	 * Converte i caratteri speciali HTML di un testo semplice
	 * @param aValue
	 * @return testo convertito
	 */
	private static String escapeHtml(String aValue)
	{
		// A null input gives null, which string concatenation writes as the text null.
		if (aValue == null)
		{
			return null;
		}
		StringBuffer vBuf = new StringBuffer(aValue.length());
		for (int i = 0; i < aValue.length(); i++)
		{
			char c = aValue.charAt(i);
			switch (c)
			{
				case '&': vBuf.append("&amp;"); break;
				case '<': vBuf.append("&lt;"); break;
				case '>': vBuf.append("&gt;"); break;
				case '"': vBuf.append("&quot;"); break;
				// The single quote is escaped as well because some attributes, such as the TXT
				// value and the date box, are delimited with single quotes.
				case '\'': vBuf.append("&#39;"); break;
				default: vBuf.append(c);
			}
		}
		return vBuf.toString();
	}

	/**
	 * inserisce la riga relativa alla risposta
	 * passata come parametro nel codice HTML
	 * @return riga HTML
	 */
	public String creaRiga(DomandaG30 aDomanda,String aName,String aFormRiga)
	{
		// costruisco il valore di ritorno
		String vReturn = "";

		if (aFormRiga==null)
		{
			if (aDomanda.getTipo().equals("TA"))
			{
				// The question type decides the control: TA gives a combo, V1 to V3 give radio
				// buttons, **, NR and I1 give a plain text box, D8 gives a date, and anything else
				// gets a search box.
				aFormRiga="COMBOBOX";
			}
			else if (aDomanda.getTipo().equals("V1") || aDomanda.getTipo().equals("V2") || aDomanda.getTipo().equals("V3"))
			{
				aFormRiga="RADIO";
			}
			else if (aDomanda.getTipo().equals("**") || aDomanda.getTipo().equals("NR") || aDomanda.getTipo().equals("I1"))
			{
				aFormRiga="TXT";
			}
			else if (aDomanda.getTipo().equals("D8"))
			{
				aFormRiga="DATA_D8";
			}
			else
			{
				aFormRiga="TXTRIC";
			}
		}
	
		// leggo dalla session la risposta il valore
		String vValue = (String) iSessione.getAttribute(aName);
		if (vValue == null)
		{
			vValue = "";
		}
		else
		{
			// sovrascrivo il tipo campo, da TXT a testo non modificabile
			// questa riga serve a gestire il scenario quando bisogna riporta' il campo nella form
			// attenzione in questo caso l'utente non potra' + modificare il campo (solo il campo input)
			if (iUpdateField == null || (!iUpdateField.equalsIgnoreCase("SI") && !iUpdateField.equalsIgnoreCase("YES"))) 
			{
				// A value already in session turns the row read-only unless iUpdateField is SI or
				// YES. This also overrides a LISTA_VALORI row.
				aFormRiga = "NON_MODIFICABILE";
			}
		}
		// se sono forzato ad aggiornare il field allora leggo il valore dalla struttura G30
		if (vValue==null && (iUpdateField.equalsIgnoreCase("SI") || iUpdateField.equalsIgnoreCase("YES")))
		{
			vValue = aDomanda.getCampoParG30().getValore();
			LogManager.logSYSOUT("valore letto dalla struttura G30=" + vValue);
		}

		
		//converto il valore in funzione del object corrispondente
		String vParametro = aDomanda.getParametro().equals("") ? "*BLANK" : aDomanda.getParametro();
		String vDecodeObject = TelbetixUtility.decodeObject(iConnectionKey, aDomanda.getTipo(), vParametro,  vValue);
		LogManager.logSYSOUT("vDecodeObject 1 ="+ vDecodeObject);

		if (iUpdateField != null && (iUpdateField.equalsIgnoreCase("SI") || iUpdateField.equalsIgnoreCase("YES")))
		{
			// With SI/YES the decoded value is replaced by the value stored in the G30 structure,
			// so the decodeObject result is not shown.
			vDecodeObject = aDomanda.getCampoParG30().getValore();
			LogManager.logSYSOUT("vDecodeObject 2 ="+ vDecodeObject);
		}
		
		// formatto la risposta ai valori numerici
		if (vDecodeObject != null && aDomanda.getTipo().equalsIgnoreCase("NR"))
		{
			
			try
			{
				// NR values arrive as fixed-width digits with the decimals implied. With length 7
				// and 2 decimals, "0001250" gives integer part "00012", so 12, and decimals "50",
				// so "12.50". An all-zero value becomes "0", which the TXT branch leaves out of
				// the field.
				if (Integer.parseInt(vDecodeObject)==0)
				{
					vDecodeObject = "0";
				}
				else
				{
					String vInteri =  vDecodeObject.substring(0,(aDomanda.getLunghezzaRisposta()-aDomanda.getNumeroDecimaliRisposta()));
					String vDecimali ="";
					if (aDomanda.getNumeroDecimaliRisposta()>0)
					{
						vDecimali =  vDecodeObject.substring((aDomanda.getLunghezzaRisposta()-aDomanda.getNumeroDecimaliRisposta()));
					}
					
					if (vDecimali.length()>0)
					{
						vDecodeObject = new Integer(vInteri).toString() + "." + vDecimali;
					}
					else
					{
						vDecodeObject = new Integer(vInteri).toString();
					}
				}
			}
			catch (NumberFormatException exc)
			{
				// Any non-numeric value, including one that already holds a decimal point, is
				// shown as "0". Only NumberFormatException is caught here.
				vDecodeObject="0";
			}	
		}
	  
	  // se vario il comportamento della pagina quando posso inserire solo i campi input
	  // fisso la costruzione della riga nello standard HTML
	  if (iOnlyInput==null || !iOnlyInput.equalsIgnoreCase("SI"))
	  {
		  // With iOnlyInput set to SI the description cell is left out, and the page is expected
		  // to supply that column.
		  vReturn = "<td>" + aDomanda.getDescrizione()+ "</td>";
		  
	   }

		if (aFormRiga.equals("TXTRIC") || aFormRiga.equals("TXT"))
		{
			
			if (aDomanda.getTipo().equals(""))
			{
				// vuol dire che e' un Objtente esterno
				vReturn = vReturn  + "<td><input type=\"text\" name=\"" + aName + "\">" ;
					vReturn = vReturn  + "</td>";
			}
			else if (aFormRiga.equals("TXT") && !aDomanda.getTipo().equals(""))
			{
				vReturn = vReturn  + "<td><input type='text' name='" + aName + "'";
				
				//verifico che c'e' un valore da inserire
				if (vDecodeObject != null && !(StringUtility.isEmptyString(vDecodeObject)))
				{
					// per i campi di input numerici
					if (aDomanda.getTipo().equalsIgnoreCase("NR") || aDomanda.getTipo().equalsIgnoreCase("I1"))
					{
						// se e' dverso di zero allora lo inserisco
						if (!vDecodeObject.equalsIgnoreCase("0"))
						{
							vReturn = vReturn + " value='" + escapeHtml(vDecodeObject) + "'";
						}
					}
					else
					{
						vReturn = vReturn + " value='" + escapeHtml(vDecodeObject) + "'";
					}
				}
				
				vReturn = vReturn + "></td>";
			}
			else
			{
				// TXTRIC passes the raw session value, not the decoded one, as the search start
				// code.
				vReturn = vReturn + MultipleCfgFile.getIniTagString() + "WTX_DSPTXTSRC WTX_TIPO=\"" + aDomanda.getTipo() + 
						"\" WTX_PARAMETRO=\"" + vParametro +
						"\" WTX_METODO=\"DCA\" WTX_DACODICE=\"" + escapeHtml(vValue) +
						"\" WTX_FIELDNAME=\"" + aName +
						"\" WTX_FORMNAME=\"" + iNomeForm + 
						"\" WTX_BTNIMAGE=\"" + "ricerca_filtro.jpg" + "\"" +
						MultipleCfgFile.getEndTagString();
			}
		}
		else if (aFormRiga.equals("COMBOBOX"))
			{
				vReturn = vReturn + "<td>" + MultipleCfgFile.getIniTagString() + "WTX_DSPOBJCMB WTX_TIPO=\"" + aDomanda.getTipo() + 
						"\" WTX_PARAMETRO=\"" + aDomanda.getParametro() + 
						"\" WTX_NOME=\"" + aName + 
						"\" WTX_FORMATO=\"CD\"" +
						MultipleCfgFile.getEndTagString() + "</td>";
						
				// Two empty cells fill out the row after the control.
				vReturn = vReturn + "<td></td><td></td>";
			}
			else if (aFormRiga.equals("RADIO"))
			{
				vReturn = vReturn + "<td><table width=\"100%\">" +
						MultipleCfgFile.getIniTagString() + "WTX_DSPOBJRAD WTX_TIPO=\"" + aDomanda.getTipo() + 
						"\" WTX_PARAMETRO=\"" + aDomanda.getParametro() +
						"\" WTX_NOME=\"" + aName + 
						"\" WTX_FORMATO=\"CD\"" +
						MultipleCfgFile.getEndTagString() +
						"</table></td>";
				
				vReturn = vReturn + "<td></td><td></td>";	
			}
			else if (aFormRiga.equals("LISTA_VALORI"))
			{
				vReturn = vReturn + "<td><select name=\"" + aName + "\">";
				for (int i = 0; i< aDomanda.getNumeroValori(); i++)
				{
					OggettoLocale vLocObj = aDomanda.getValoreAt(i);
					String vCodiceRisposta = vLocObj.getCodice();
					if (vCodiceRisposta.equals(""))
					{
						vCodiceRisposta = " ";
					}
					
					// The options carry no value attribute, so the browser submits the whole text,
					// e.g. code A with description Alto gives "A - Alto". An empty code becomes a
					// space.
					vReturn = vReturn + "<option>"  + vCodiceRisposta + " - " +  vLocObj.getDescrizione() ; 
				}
				vReturn = vReturn + "</select>";
				vReturn = vReturn + "</td><td></td><td></td>";	
			}
			else if (aFormRiga.equals("DATA_D8"))
			{
				RispostaD8 vRisposta = new RispostaD8(aName,vDecodeObject,iFormatoData);
				vReturn = vReturn + vRisposta.getData();				
			}
			else if (aFormRiga.equals("NON_MODIFICABILE"))
			{
				// il tipo in questo caso e' non modificabile quindi la risposta e' stampata sia come valore
				// sia come descrizione dell'oggetto
				vReturn = vReturn + "<td><b>" + escapeHtml(vValue) +  "</b></td>";
				vReturn = vReturn + "<td><b>" + escapeHtml(vDecodeObject) + "</b></td>";
				
				// aggiungo il field hidden per mantenere il valore original in caso di una 
				// rigenerazione della riga stessa
				iExtraInputField =  iExtraInputField + "\n<input type=\"hidden\" name=\"" + aName +
					"\" value=\"" + escapeHtml(vValue) + "\">";
			}
		return vReturn;
	}
	

	
	
	/**
	 * Classe Per definire la data
	 *
	 */
	private class RispostaD8
	{
		
		//variabili di tipo oggetto
		private String iGiorno = null;
		private String iMese = null;
		private String iAnno  = null;
		private boolean iFixedG = true;
		private boolean iFixedM = true;
		private boolean iFixedA = true;
		
		// istanzia le variabili della classe
		private String iNomeVariabile = "";

		//iDecodeObject: valore decodificato della data
		private String iDecodeObject = null;
		
		//iFormatoData: formato con il quale vogliamo visualizzare il campo data
		private String iFormatoData = null;

		protected RispostaD8(String aNomeVariabile, String aDecodeObject, String aFormatoData)
		{
			iNomeVariabile = aNomeVariabile;
			iDecodeObject = aDecodeObject;
			iFormatoData = aFormatoData;
			if (aDecodeObject==null)
			{
				// With no decoded value the date is rebuilt from session. It comes either as one
				// DDMMYYYY string under the field name, or as the parts _0, _1, _2. A part saved
				// as _nFIXED wins and is shown as plain text instead of a select.
				String vDataD8 = (String)iSessione.getAttribute(iNomeVariabile);
				if (vDataD8 != null && !(StringUtility.isEmptyString(vDataD8)))
				{
					iGiorno = vDataD8.substring(0,2);
					iMese = vDataD8.substring(2,4);
					iAnno  = vDataD8.substring(4,8);
				}
				else
				{
					iGiorno = (String)iSessione.getAttribute(iNomeVariabile+"_0FIXED");
					if (iGiorno == null)
					{
						iGiorno = (String)iSessione.getAttribute(iNomeVariabile+"_0");
						iFixedG=false;
					}
					iMese = (String)iSessione.getAttribute(iNomeVariabile+"_1FIXED");
					if (iMese == null)
					{
						iMese = (String)iSessione.getAttribute(iNomeVariabile+"_1");
						iFixedM= false;
					}
					iAnno = (String)iSessione.getAttribute(iNomeVariabile+"_2FIXED");
					if (iAnno == null)
					{
						iAnno = (String)iSessione.getAttribute(iNomeVariabile+"_2");
						iFixedA =false;
					}
				}
			}
			else if (aDecodeObject.length()==8)
			{
				try
				{
					// valori allineati alle option delle select (mese a partire da 0)
					iGiorno = String.valueOf(Integer.parseInt(aDecodeObject.substring(6,8)));
					iMese = String.valueOf(Integer.parseInt(aDecodeObject.substring(4,6)) - 1);
					iAnno  = aDecodeObject.substring(0,4);
				}
				catch (NumberFormatException exc)
				{
					LogManager.logSYSOUT("HTMLQuerstGenerator. Data non valida:" + aDecodeObject);
				}
				iFixedA=false;
				iFixedG=false;
				iFixedM=false;
			}
			else
			{
				// Any other length leaves all parts null. The fixed flags stay true, but getData
				// still shows selects because it also requires a non-null part.
				LogManager.logSYSOUT("HTMLQuerstGenerator. Data non valida:" + aDecodeObject);
			}
		}

		
		
		/**
		 * Ritorna codice HTML della date
		 * @return
		 */
		public String getData()
		{
			String vReturn = null;
			

			// Only this exact format, in any case, gives a single 8-character text box. YYYYMMDD
			// is shown as DD/MM/YY, and "00000000" or any other length leaves it empty.
			if (iFormatoData!=null && iFormatoData.equalsIgnoreCase("GG/MM/AA"))
			{
				

			    vReturn = "<td><input type='text' name='" + iNomeVariabile; 
				vReturn = vReturn + "' size='8' maxlength='8' value='";
				
				if (iDecodeObject!=null && !StringUtility.isEmptyString(iDecodeObject) && iDecodeObject.length()==8 && !iDecodeObject.equalsIgnoreCase("00000000"))
				{
					vReturn = vReturn + escapeHtml(iDecodeObject.substring(6, 8)) + "/";
					vReturn = vReturn + escapeHtml(iDecodeObject.substring(4, 6)) + "/";
					vReturn = vReturn + escapeHtml(iDecodeObject.substring(2, 4)) ;
				}
				vReturn = vReturn + "'>";
			}
			else
			{
				  // The "Data" label appears only when all three parts are selects and a decoded
				  // value was given.
				  if(!iFixedA && !iFixedM && !iFixedG && iDecodeObject!=null) {
					  
				  	vReturn = "<td>Data&nbsp;</td><td><table>";
				  }
				  else {
				  
				  	vReturn = "<td><table>";
				  }

					java.util.Calendar vCale = null;
					
					boolean vEmptyField = false;
					// Only the exact string SI adds the empty -1 option. YES, or SI in lower case,
					// do not, unlike the checks in creaRiga.
					if (iUpdateField!=null && iUpdateField.equals("SI"))
					{
							vEmptyField = true;
					}
	
					if (iFixedG && iGiorno!= null)
					{
						vReturn = vReturn + escapeHtml(iGiorno) + "&nbsp;\\&nbsp;</td>";
					}
					else
					{
						vReturn = 	vReturn + "<td><select name=\"" + iNomeVariabile+"_0\">\n";
						vCale = java.util.Calendar.getInstance(Locale.getDefault());
						if (vEmptyField)
						{
							vReturn = vReturn + "<option value=\"-1\">&nbsp;</option>\n";
						}
						
						for(int i=1 ; i<=31 ; i++) {
						    // The selected option is found by string equality, so the day must be
						    // unpadded to be preselected: "05" matches nothing. All 31 days are
						    // offered for every month.
						    vReturn = vReturn + "<option value=\"" + i + "\"" + (String.valueOf(i).equals(iGiorno) ? " selected" : "") + ">" + i; 
						}
						vReturn = vReturn + "</select></td>";
					}
	
					if(iFixedM && iMese!=null)
					{
						vReturn = vReturn + "<td>" + escapeHtml(iMese) + "&nbsp;\\&nbsp;<td>";
					}
					else
					{
						vReturn = vReturn + "<td><select name=\"" + iNomeVariabile+"_1\">";
						vCale = java.util.Calendar.getInstance(Locale.getDefault());
						
						if (vEmptyField)
						{
							vReturn = vReturn + "<option value=\"-1\">&nbsp;</option>\n";
						}
	
						// attenzione occorre partire da 0
						for(int i=0 ; i<12 ; i++) {
						   vReturn = vReturn + "<option value=\"" + i + "\"" + (String.valueOf(i).equals(iMese) ? " selected" : "") + ">" +
						 	DateTimeUtility.getMonthName(i,true) + "</option>"; 
						}
						vReturn = vReturn + "</select></td>";
					}
	
					if(iFixedA && iAnno!=null) {
							vReturn = vReturn + "<td>" + escapeHtml(iAnno) + "</td>";
					}
					else
					{
						vReturn = vReturn + "<td><select name=\"" + iNomeVariabile+"_2\">";
						vCale = java.util.Calendar.getInstance(Locale.getDefault());
						if (vEmptyField)
						{
							vReturn = vReturn + "<option value=\"-1\">&nbsp;</option>\n";
						}
	
						// The years run from the current year to three years ahead, four options.
						// A stored year outside that span is not preselected.
						for(int i=vCale.get(java.util.Calendar.YEAR); i<=vCale.get(java.util.Calendar.YEAR)+3 ; i++)
						{
							vReturn = vReturn + "<option value=\"" + i + "\"" + (String.valueOf(i).equals(iAnno) ? " selected" : "") + ">" + i; 
						}
						vReturn = vReturn + "</select></td>";
						vReturn = vReturn + "</table></td>";
					}
			}
				
			return vReturn;
	  }
	}
}
