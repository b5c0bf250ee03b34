package Telbetix.djava.cfweb;

import Telbetix.djava.utility.XmlUtility;
import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.net.AbstractNetServer;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uicommand.UISaveInfo;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlProvider;
import Telbetix.smeui.uicommon.uixmlservice.UIXmlService;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.util.Hashtable;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

public class CfWebComunication {

	// Default XML form cache expiration time. One day.
	public static final long DEFAULT_XML_FORM_CACHE_EXP_TIME = 24L * 60L *60L *1000L;

	// Livello di cache: nessuno
	public static final int DEFAULT_XML_FORM_CACHE_LEVEL = 0;

	public static final String SERV_CF = "CFSER_01";
	public static final String LIS_CF = "LIS.CF";
	public static final String LIS_CF_UTE = "LIS.UTE";
	public static final String SERV_FORM = "CFSER_02";
	public static final String FORM_STR_LET = "STR.LET";
	public static final String REC_LET = "REC.LET";

	public static final String REC_LET_LOCK = "REC.LEV";

	public static final String REC_AGG = "REC.AGG";
	public static final String REC_NEW = "REC.NEW";
	public static final String REC_DEL = "REC.DEL";
	public static final String REC_DEV = "REC.DEV";

	public static final String REC_NEXT = "REC.NXT";
	public static final String REC_PREV = "REC.PRV";
	public static final String REC_NEXT_VIS = "REC.VNX";
	public static final String REC_PREV_VIS = "REC.VPR";

	public static final String REC_LOCK = "REC.BLO";
	public static final String REC_UNLOCK = "REC.SBL";
	public static final String FORM_STR_DIN = "STR.VLD";

	public static final String FORM_STR_VAL="STR.RIS";

	public static final String FORM_STR_VAL_LOCK="STR.RIV";

	public static String READ_QLIST = "*CFQ";
	public static String READ_CLIST = "*CFQCON";

	private String iClassName = "CfWebComunication";
	protected String iConnectionKey = null;
	protected String iSessionKey = null;
	protected String iWebKey = null;
	boolean iModified = false;
	protected boolean iXmlFormCacheEnabled = true;
	// Cache duration default
	protected long iXmlCacheDuration = DEFAULT_XML_FORM_CACHE_EXP_TIME;
	protected boolean iNoMsgControl = false;
	protected String iServizio = null;
	private Hashtable iHashSubXmlForm = new Hashtable();
	protected boolean iIsUserAddedInBuildupResponses = false;
	protected String iMethodForReadConfigurationList = LIS_CF;

	private String iUpdateService;

	/**
	 *
	 * @param aConnectionKey
	 *            Chiave di connessione
	 * @param aSessionKey
	 *            chiave di sessione
	 * @param aWebKey
	 *            chiave WEB
	 * @param aXmlCacheIsEnabled
	 *            true se l'accesso alla cache dei form e' attivo per la
	 *            connessione
	 * @param aXmlCacheDuration
	 *            durata dell'oggetto in cache
	 * @param aServizio
	 *            Nome del servizio di invocazione
	 */
	public CfWebComunication(String aConnectionKey, String aSessionKey, String aWebKey,
			boolean aXmlCacheIsEnabled, long aXmlCacheDuration, String aServizio,
			boolean aIsUserAddedInBuildupResponses,
			String aMethodForReadConfigurationList) {
		// Each instance is tied to one connection and session pair. readXmlSubForm is the
		// exception: it uses the session manager's current transaction.
		iConnectionKey = aConnectionKey;
		iSessionKey = aSessionKey;
		iWebKey = aWebKey;
		iXmlFormCacheEnabled = aXmlCacheIsEnabled;
		iXmlCacheDuration = aXmlCacheDuration;
		// Message control is turned off whenever a web key is supplied. setNoMessageControl can
		// override this afterwards.
		iNoMsgControl = iWebKey != null;
		iServizio = aServizio;
		// A null service falls back to the form service, CFSER_02.
		if (iServizio == null) {
			iServizio = SERV_FORM;
		}
		iIsUserAddedInBuildupResponses = aIsUserAddedInBuildupResponses;
		iMethodForReadConfigurationList = aMethodForReadConfigurationList;
	}



	/**
	 * Non-web instance: form caching is off, the default duration is used, and configurations are
	 * listed with LIS.CF.
	 */
	public CfWebComunication(String aConnectionKey, String aSessionKey, String aFunzione) {
		this(aConnectionKey, aSessionKey, null, false, DEFAULT_XML_FORM_CACHE_EXP_TIME, aFunzione, false,
				LIS_CF);
	}

	/**
	 * Attiva o disattiva la cache per il documento xml
	 */
	public void setCacheState(boolean aStateIsEnabled) {
		iXmlFormCacheEnabled = aStateIsEnabled;
	}

	/**
	 * The duration is used only on the web path for the form-structure read.
	 */
	public void setCacheDuration(long aTimeInMillis) {
		iXmlCacheDuration = aTimeInMillis;
	}
	public String getWebKey() {
		return iWebKey;
	}

	public Document readFormList(String aTipo, String aParametro) {

		// oggetto segnaposto
		Document vFormList = readDocument(READ_QLIST, "",
				new Oggetto(aTipo, aParametro, "", ""), null, null, null, null,null, null);
		// rimozione dei form con flag a '0' nella configurazione
		try
		{
			// Filtering applies only to the "Q-" parameter. Any other parameter returns the list
			// unchanged.
			if(StringUtility.equals(aParametro, "Q-") )
			{
				// Entries with an empty code are neither checked nor removed.
				List vFL =  vFormList.getRootElement().selectNodes("Oggetto[@Codice!='']");
				for(int i = 0; i < vFL.size(); i++ )
				{
					Element vForm = (Element)vFL.get(i); 
					String vFC = vForm.attributeValue("Codice");
					Oggetto vF = new Oggetto( "RE", "T-", "CFQ", "" );
					Oggetto vCfgKey1  = new Oggetto( "TA", "CFQ", vFC , "" );
					// A config record is read for every listed form, so this costs one server
					// round trip per entry. A lock release follows when a record was returned.
					Document cfg = readConfig(REC_LET, vF, vCfgKey1, null, null, null);
					Element v = null;
					try
					{
						 v = (Element)cfg.getRootElement().selectSingleNode("Risposte/DATI");
					}
					catch(Exception e){}
					// The lock is released only when data came back and no Esito element reports
					// ERRORE.
					if( v != null)
					{
						if(cfg.selectSingleNode("//Esito[@Stato!='ERRORE']") != null)
							liberaCfg(vF, vCfgKey1, null, null, "" );
					}
					try
					{
						if( v != null)
						{
							String vText = v.getText();
							// The 31st character (index 30) of the config data acts as the enable
							// flag, and '0' removes the form. Data shorter than 31 characters
							// throws, and the catch below removes the form as well.
							if(vText!=null && vText.charAt(30) == '0' )
								vForm.detach();
						}
						
					}
					catch(Exception ex)
					{
						// Any failure while inspecting the flag drops the form, so unreadable
						// configurations are hidden rather than shown.
						vForm.detach();
					}

				}
			}
		}catch(Exception e){}
		return vFormList;
	}
	/**
	 * The user is sent as a synthetic _USER answer. With an empty or null user, the Ris attribute
	 * is an empty string.
	 */
	public Document readForm(String aMetodo, Oggetto aQuestionario,
			Oggetto aCfgKey1, Oggetto aCfgKey2, Oggetto aCfgKey3, String aUtente) {
		StringBuffer vRisposte = new StringBuffer();
		vRisposte.append("<Risposta Dom=\"").append("_USER");
		vRisposte.append("\" Ris=\"");
		if( StringUtility.isNotEmpty(aUtente)  )
			vRisposte.append(aUtente);
		vRisposte.append("\"/>");
		return readDocument(iServizio, aMetodo, aQuestionario, aCfgKey1,
				aCfgKey2, aCfgKey3, null, vRisposte.toString(), null);
	}

	public Document readConfigList(Oggetto aQuestionario, String aRisposte) {
		return readDocument(READ_CLIST, "", aQuestionario, null, null, null,
				null, aRisposte, null);
	}

	/**
	 * Returns null without calling the server when the questionnaire type is empty. Otherwise it
	 * returns the raw response text, unparsed.
	 */
	public String readConfigListAsString(Oggetto aQuest, String aRisposte) {
		if( StringUtility.isEmpty(aQuest.getTipo() ) )
			return null;
		String vResponse = null;
		UIXmlService vService = new UIXmlService();
		vService.setTipoMessaggio("JS");
		vService.setMessaggio("FUN");
		vService.setProgramma("TRE");
		vService.setFunzione(SERV_CF);
		vService.setMetodo(iMethodForReadConfigurationList);
		vService.setTipo1(aQuest.getTipo());
		vService.setParametro1(aQuest.getParametro());
		vService.setCodice1(aQuest.getCodice());
		// Null or empty answers are sent as an empty input, never as null.
		if( StringUtility.isNotEmpty(aRisposte) ){
			vService.setInput(aRisposte);
		}
		else{
			vService.setInput("");
		}
		if( XmlUtility.isLogComEnabled() )
			XmlUtility.out("Lettua configurazioni. Risposte passate all'AS400\n", aRisposte);

		vResponse = vService.requestXML(iConnectionKey, iSessionKey, true, -1, -1,
				iNoMsgControl);
		if (XmlUtility.isLogComEnabled())
			XmlUtility.out(
					"CfWebComunication"
							+ ".readConfigListAsString()\n XML DA AS400-JS-FUN-TRE-: \n"
							+ "aFun= " + SERV_CF + " metodo=" + LIS_CF_UTE + " \nQst: "
							+ aQuest.getTipo() + "-" + aQuest.getParametro() + "-"
							+ aQuest.getCodice()
							+ "\n Xml letto=" + vResponse
							+ "\nFINE XML LETTO DA AS400  --------------------");
		return vResponse;
	}

	public Document readConfig(String aMetodo, Oggetto aQuestionario,
			Oggetto aConfigKey1, Oggetto aConfigKey2, Oggetto aConfigKey3, Oggetto aIDOJ) {
		return readDocument(iServizio, aMetodo, aQuestionario, aConfigKey1,
				aConfigKey2, aConfigKey3, aIDOJ,null, null);
	}

	/**
	 * aConfig must not be null. It is sent in the fifth (IDOJ) slot, not as key 1, and its
	 * description becomes the DES(...) parameter.
	 */
	public Document readFromAs400(String aMetodo, Oggetto aQuest,Oggetto aConfig, String aRisposte) {
		String vParametro = null;
		if( StringUtility.isNotEmpty(aConfig.getDescrizione()))
			vParametro = "DES(" + aConfig.getDescrizione() +")" ;

		return readDocument(iServizio, aMetodo,
				aQuest, null, null, null, aConfig, aRisposte, vParametro );
	}
	/**
	 * A null aSaveInfo sends no configuration keys and no DES parameter.
	 */
	public Document readFromAs400(String aMetodo, Oggetto aQuest, UISaveInfo aSaveInfo, String aRisposte) {
		Oggetto vK1 =  null ;
		Oggetto vK2 =  null;
		Oggetto vK3 =  null;
		String vParametro = null;

		if( aSaveInfo != null )
		{
			vK1 = aSaveInfo.getKeyObject1();
			vK2 = aSaveInfo.getKeyObject2();
			vK3 = aSaveInfo.getKeyObject3();
			// A non-empty description is passed as the parameter in the form DES(text). For
			// example, "Alpha" becomes "DES(Alpha)".
			if( StringUtility.isNotEmpty(aSaveInfo.getDescrizione()))
				vParametro = "DES(" + aSaveInfo.getDescrizione() +")" ;
		}
		return readDocument(iServizio, aMetodo,
				aQuest, vK1 , vK2 , vK3, null, aRisposte, vParametro );
	}

	/**
	 * Object 1 is mandatory: the method returns null unless its type, parameter and code are all
	 * non-empty. Objects 2 to 4 become keys 1 to 3 when their type is non-null.
	 */
	public Document readFromAs400(String aMetodo,UIFunInputStructure aFunInput,
			String aRisposte, String aParametro) {
		Oggetto vForm = null;
		Oggetto vK1 =  null ;
		Oggetto vK2 =  null;
		Oggetto vK3 =  null;

		String vT = null ;
		String vP = null;
		String vK = null;

		try
		{
			vT = aFunInput.getTipoOggetto1();
		}
		catch(Exception e )
		{}
		try
		{
			vP = aFunInput.getParametroOggetto1();
		}
		catch(Exception e )
		{}
		try
		{
			vK = aFunInput.getCodiceOggetto1();
		}
		catch(Exception e )
		{}
		if( StringUtility.isEmpty(vT) || StringUtility.isEmpty(vP) || StringUtility.isEmpty(vK))
			return null;
		vForm = new Oggetto(vT, vP, vK, "");
		// K1
		try
		{
			// vT, vP and vK are reused for each object. A getter that throws resets the type to
			// null, which drops that key. Parameter and code fall back to "".
			vT = aFunInput.getTipoOggetto2();
		}
		catch(Exception exc ){
			vT = null;
		}
		try
		{
			vP = aFunInput.getParametroOggetto2();
		}
		catch(Exception exc ){
			vP = "";
		}
		try
		{
			vK = aFunInput.getCodiceOggetto2();
		}
		catch(Exception exc ){
			vK = "";
		}
		// A key is built whenever its type is non-null, even an empty one. readDocument later
		// drops keys with empty types.
		if( vT != null )
			vK1 = new Oggetto(vT, vP, vK, "");
		// K2
		try
		{
			vT = aFunInput.getTipoOggetto3();
		}
		catch(Exception exc ){
			vT = null;
		}
		try
		{
			vP = aFunInput.getParametroOggetto3();
		}
		catch(Exception exc ){
			vP = "";
		}
		try
		{
			vK = aFunInput.getCodiceOggetto3();
		}
		catch(Exception exc ){
			vK = "";
		}
		if( vT != null )
			vK2 = new Oggetto(vT, vP, vK, "");
		// K3
		try
		{
			vT = aFunInput.getTipoOggetto4();
		}
		catch(Exception exc ){
			vT = null;
		}
		try
		{
			vP = aFunInput.getParametroOggetto4();
		}
		catch(Exception exc ){
			vP = "";
		}
		try
		{
			vK = aFunInput.getCodiceOggetto4();
		}
		catch(Exception exc ){
			vK = "";
		}
		if( vT != null )
			vK3 = new Oggetto(vT, vP, vK, "");
		return readDocument(iServizio, aMetodo, vForm, vK1,
				vK2, vK3, null, aRisposte, aParametro );
	}

	/**
	 * This works like the overload above, but object 5 becomes the IDOJ slot. Function, method,
	 * input and parameter are all taken from aFunInput instead of this instance's service.
	 */
	public Document readFromAs400(UIFunInputStructure aFunInput) {
		Oggetto vForm = null;
		Oggetto vK1 =  null ;
		Oggetto vK2 =  null;
		Oggetto vK3 =  null;
		Oggetto vIDOJ  =  null;
		String vT = null ;
		String vP = null;
		String vK = null;

		try
		{
			vT = aFunInput.getTipoOggetto1();
		}
		catch(Exception e )
		{}
		try
		{
			vP = aFunInput.getParametroOggetto1();
		}
		catch(Exception e )
		{}
		try
		{
			vK = aFunInput.getCodiceOggetto1();
		}
		catch(Exception e )
		{}
		if( StringUtility.isEmpty(vT) || StringUtility.isEmpty(vP) || StringUtility.isEmpty(vK))
			return null;
		vForm = new Oggetto(vT, vP, vK, "");
		// K1
		try
		{
			vT = aFunInput.getTipoOggetto2();
		}
		catch(Exception exc ){
			vT = null;
		}
		try
		{
			vP = aFunInput.getParametroOggetto2();
		}
		catch(Exception exc ){
			vP = "";
		}
		try
		{
			vK = aFunInput.getCodiceOggetto2();
		}
		catch(Exception exc ){
			vK = "";
		}
		if( vT != null )
			vK1 = new Oggetto(vT, vP, vK, "");
		// K2
		try
		{
			vT = aFunInput.getTipoOggetto3();
		}
		catch(Exception exc ){
			vT = null;
		}
		try
		{
			vP = aFunInput.getParametroOggetto3();
		}
		catch(Exception exc ){
			vP = "";
		}
		try
		{
			vK = aFunInput.getCodiceOggetto3();
		}
		catch(Exception exc ){
			vK = "";
		}
		if( vT != null )
			vK2 = new Oggetto(vT, vP, vK, "");
		// K3
		try
		{
			vT = aFunInput.getTipoOggetto4();
		}
		catch(Exception exc ){
			vT = null;
		}
		try
		{
			vP = aFunInput.getParametroOggetto4();
		}
		catch(Exception exc ){
			vP = "";
		}
		try
		{
			vK = aFunInput.getCodiceOggetto4();
		}
		catch(Exception exc ){
			vK = "";
		}
		if( vT != null )
			vK3 = new Oggetto(vT, vP, vK, "");

		try
		{
			vT = aFunInput.getTipoOggetto5();
		}
		catch(Exception exc ){
			vT = null;
		}
		try
		{
			vP = aFunInput.getParametroOggetto5();
		}
		catch(Exception exc ){
			vP = "";
		}
		try
		{
			vK = aFunInput.getCodiceOggetto5();
		}
		catch(Exception exc ){
			vK = "";
		}
		if( vT != null )
			vIDOJ = new Oggetto(vT, vP, vK, "");
		// This bypasses iServizio. The update-service redirection in readDocument still applies to
		// write methods.
		return readDocument(aFunInput.getFunzione(),
				aFunInput.getMetodo(), vForm, vK1,
				vK2, vK3, vIDOJ, aFunInput.getInput(), aFunInput.getParametro() );
	}

	/**
	 * The name suggests otherwise, but this delegates to readDocument, which uses the instance's
	 * iNoMsgControl. It differs from the UISaveInfo overload only in sending no DES parameter.
	 */
	public Document readFromAs400NoMsgControl(String aMetodo, Oggetto aQuest, UISaveInfo aSaveInfo, String aRisposte) {
		Oggetto vK1 =  null ;
		Oggetto vK2 =  null;
		Oggetto vK3 =  null;

		if( aSaveInfo != null )
		{
			vK1 = aSaveInfo.getKeyObject1();
			vK2 = aSaveInfo.getKeyObject2();
			vK3 = aSaveInfo.getKeyObject3();
		}
		return readDocument(iServizio, aMetodo,
				aQuest, vK1 , vK2 , vK3, null, aRisposte, null );
	}

	private Document readDocument_OLD(String aFunction, String aMetodo,
			Oggetto aQuest, Oggetto aOggCfg1, Oggetto aOggCfg2, Oggetto aOggCfg3, Oggetto aOggCfgIDOJ,
			String aRisposte, String aParametro) {
		String vResponse = null;
		UIXmlService vService = new UIXmlService();
		vService.setTipoMessaggio("JS");
		vService.setMessaggio("FUN");
		vService.setProgramma("G30");
		vService.setFunzione(aFunction);
		vService.setMetodo(aMetodo);
		if ( aQuest !=  null && StringUtility.isNotEmpty(aQuest.getTipo())) {
			vService.setTipo1(aQuest.getTipo());
			vService.setParametro1(aQuest.getParametro());
			vService.setCodice1(aQuest.getCodice());
			if(aOggCfg1 != null && StringUtility.isNotEmpty(aOggCfg1.getTipo()) && !StringUtility.equals("null",aOggCfg1.getTipo())) {
				vService.setTipo2(aOggCfg1.getTipo());
				vService.setParametro2(aOggCfg1.getParametro());
				vService.setCodice2(aOggCfg1.getCodice());
			}
			if(aOggCfg2 != null && StringUtility.isNotEmpty(aOggCfg2.getTipo()) && !StringUtility.equals("null",aOggCfg2.getTipo())) {
				vService.setTipo3(aOggCfg2.getTipo());
				vService.setParametro3(aOggCfg2.getParametro());
				vService.setCodice3(aOggCfg2.getCodice());
			}
			if(aOggCfg3 != null && StringUtility.isNotEmpty(aOggCfg3.getTipo()) && !StringUtility.equals("null",aOggCfg3.getTipo())) {
				vService.setTipo4(aOggCfg3.getTipo());
				vService.setParametro4(aOggCfg3.getParametro());
				vService.setCodice4(aOggCfg3.getCodice());
			}
			if(aOggCfgIDOJ != null && StringUtility.isNotEmpty(aOggCfgIDOJ.getTipo()) && !StringUtility.equals("null",aOggCfgIDOJ.getTipo())) {
				vService.setTipo5(aOggCfgIDOJ.getTipo());
				vService.setParametro5(aOggCfgIDOJ.getParametro());
				vService.setCodice5(aOggCfgIDOJ.getCodice());
			}
			if(aRisposte != null)
				vService.setInput(aRisposte);
			else
				vService.setInput("");
			if( aParametro != null )
				vService.setParametro(aParametro );
			// Lettura del form tramite la cache
			if (StringUtility.equals(aMetodo, FORM_STR_LET))
				vResponse = vService.requestXML(iConnectionKey, iSessionKey,
						!iXmlFormCacheEnabled, iXmlCacheDuration,
						DEFAULT_XML_FORM_CACHE_LEVEL, iNoMsgControl);
			else {
				// This uses the same cut rule as readDocument: only update or insert calls with
				// non-empty answers.
				boolean vUseXmlCut = false;
				if((REC_AGG.equals(aMetodo) || REC_NEW.equals(aMetodo)) && aRisposte!=null && !"".equals(aRisposte))
					vUseXmlCut = true;
				vResponse = vService.requestXML(iConnectionKey, iSessionKey,
						false, -1,
						DEFAULT_XML_FORM_CACHE_LEVEL, vUseXmlCut);
			}
			if (XmlUtility.isLogRuntimeEnabled())
				XmlUtility.out("CfWebComunication" +
						"  iConnectionKey=", iConnectionKey,
						" iSessionKey=", iSessionKey);
			if (XmlUtility.isLogComEnabled()) {
				StringBuffer vMsg = new StringBuffer(" ------------ " + iClassName
						+ ".readDocument() --\n LETTURA " +
						" ------------------ \n Parametri chiamata JS-FUN-G30-:\n FUNZIONE=\t"
						);
				vMsg.append(aFunction);
				vMsg.append("\n METODO=\t" + aMetodo + "\n");
				vMsg.append(" Form=\t");
				vMsg.append(aQuest.getTipo()).append("\t");
				vMsg.append(aQuest.getParametro()).append("\t");
				vMsg.append(aQuest.getCodice());
				if(aOggCfg1 != null) {
					vMsg.append("\n Cfg K1=\t");
					vMsg.append(aOggCfg1.getTipo()).append("\t");
					vMsg.append(aOggCfg1.getParametro()).append("\t");
					vMsg.append(aOggCfg1.getCodice());
				}
				if(aOggCfg2 != null) {
					vMsg.append("\n Cfg K2=\t");
					vMsg.append(aOggCfg2.getTipo()).append("\t");
					vMsg.append(aOggCfg2.getParametro()).append("\t");
					vMsg.append(aOggCfg2.getCodice());
				}
				if(aOggCfg3 != null) {
					vMsg.append("\n Cfg K3=\t");
					vMsg.append(aOggCfg3.getTipo()).append("\t");
					vMsg.append(aOggCfg3.getParametro()).append("\t");
					vMsg.append(aOggCfg3.getCodice());
				}
				if(aOggCfgIDOJ != null) {
					vMsg.append("\n Cfg IDOJ=\t");
					vMsg.append(aOggCfgIDOJ.getTipo()).append("\t");
					vMsg.append(aOggCfgIDOJ.getParametro()).append("\t");
					vMsg.append(aOggCfgIDOJ.getCodice());
				}
				if( aRisposte== null ) {
					vMsg.append("\n Campo di input=\t")
						.append(" -- VUOTO ---");
				}else{
					vMsg.append("\n Campo di input=\n").append(aRisposte)
						.append("\n ------- fine campo input ----------------");
				}
				vMsg.append("\n -----  Risposta AS400= ------------\n ")
						.append(vResponse)
						.append("\n---------- FINE Chiamata ------------------------\n");
				XmlUtility.out(vMsg.toString());

			}
			Document vDoc = null;
			try {
				vDoc = UIXmlUtilities.buildDocumentFromXmlString(vResponse);
				if (iWebKey != null) {
					// Sostituzione dei caratteri lira e degli apostrofi
					XmlUtility.liraReplace(vDoc);
					XmlUtility.replaceApos(vDoc);
				}
			} catch (Exception ex) {
				if (XmlUtility.isLogRuntimeEnabled())
					XmlUtility.out(iClassName + ".readDocument() \n ERRORE lettura XML: \n",
							ex);
				XmlUtility.error(ex);
			}
			return vDoc;
		}
		return null;
	}

	/**
	 * Single entry point for the G30 form calls. It returns null without any request when aQuest
	 * is null or has an empty type. It also returns null when the response cannot be parsed,
	 * because the parse error is only logged.
	 */
	private Document readDocument(String aService, String aMetodo,
			Oggetto aQuest, Oggetto aOggCfg1, Oggetto aOggCfg2, Oggetto aOggCfg3,
			Oggetto aOggCfgIDOJ, String aRisposte, String aParametro ) {

		String vService = aService;

		// I metodi di scrittura usano il servizio di aggiornamento, se impostato
		if ("01".equals(aMetodo)
				|| "02".equals(aMetodo)
				|| "03".equals(aMetodo)
				|| REC_AGG.equals(aMetodo)
				|| REC_NEW.equals(aMetodo) )
		{
			vService = iUpdateService;
		}

		// This falls back to the caller's service when no update service was set, so write methods
		// still get a function name.
		if (StringUtility.isEmpty(vService))
		{
			vService = aService;
		}
		// When a web key is present, the request takes the UIXmlService path with explicit
		// connection and session keys. Otherwise it goes through UIXmlProvider and the main frame.
		if ( iWebKey != null )
			return readDocument_OLD(vService, aMetodo, aQuest, aOggCfg1, aOggCfg2, aOggCfg3, aOggCfgIDOJ, aRisposte,
					aParametro);

        UIFunInputStructure vFunInput = new UIFunInputStructure();

		String vResponse = null;

		vFunInput.setMessaggio("FUN");
		vFunInput.setProgramma("G30");
		vFunInput.setFunzione(vService);
		vFunInput.setMetodo(aMetodo);
		// The configuration keys below are read only after the questionnaire check passes. A key
		// is skipped when its type is null, empty or the literal text "null", and its slot is left
		// unset.
		if ( aQuest !=  null && StringUtility.isNotEmpty(aQuest.getTipo())) {
			vFunInput.setTipoOggetto1(aQuest.getTipo());
			vFunInput.setParametroOggetto1(aQuest.getParametro());
			vFunInput.setCodiceOggetto1(aQuest.getCodice());
			if(aOggCfg1 != null && StringUtility.isNotEmpty(aOggCfg1.getTipo()) && !StringUtility.equals("null",aOggCfg1.getTipo())) {
				vFunInput.setTipoOggetto2(aOggCfg1.getTipo());
				vFunInput.setParametroOggetto2(aOggCfg1.getParametro());
				vFunInput.setCodiceOggetto2(aOggCfg1.getCodice());
			}
			if(aOggCfg2 != null && StringUtility.isNotEmpty(aOggCfg2.getTipo()) && !StringUtility.equals("null",aOggCfg2.getTipo())) {
				vFunInput.setTipoOggetto3(aOggCfg2.getTipo());
				vFunInput.setParametroOggetto3(aOggCfg2.getParametro());
				vFunInput.setCodiceOggetto3(aOggCfg2.getCodice());
			}
			if(aOggCfg3 != null && StringUtility.isNotEmpty(aOggCfg3.getTipo()) && !StringUtility.equals("null",aOggCfg3.getTipo())) {
				vFunInput.setTipoOggetto4(aOggCfg3.getTipo());
				vFunInput.setParametroOggetto4(aOggCfg3.getParametro());
				vFunInput.setCodiceOggetto4(aOggCfg3.getCodice());
			}
			if(aOggCfgIDOJ != null && StringUtility.isNotEmpty(aOggCfgIDOJ.getTipo()) && !StringUtility.equals("null",aOggCfgIDOJ.getTipo())) {
				vFunInput.setTipoOggetto5(aOggCfgIDOJ.getTipo());
				vFunInput.setParametroOggetto5(aOggCfgIDOJ.getParametro());
				vFunInput.setCodiceOggetto5(aOggCfgIDOJ.getCodice());
			}
			if(aRisposte != null)
				vFunInput.setInput(aRisposte);
			else
				vFunInput.setInput("");
			if( aParametro != null )
				vFunInput.setParametro(aParametro );
	        MainGuiFrame vMainFrame = MainGuiFrame.getFramePrincipale();

	        // Only the form-structure read passes through UIXmlProvider's static readXml. Every
	        // other method uses an instance call that carries the cut flag.
	        if (StringUtility.equals(aMetodo, FORM_STR_LET))
		        vResponse = UIXmlProvider.readXml(vMainFrame, vFunInput, iNoMsgControl);
			else {
				// The cut flag is set only for update and insert calls that carry a non-empty
				// answers string. Deletes, reads and empty saves never use it.
				boolean vUseXmlCut = false;
				if((REC_AGG.equals(aMetodo) || REC_NEW.equals(aMetodo)) && aRisposte!=null && !"".equals(aRisposte))
					vUseXmlCut = true;
				vResponse = new UIXmlProvider().readXml(vMainFrame, vFunInput, iNoMsgControl, null, vUseXmlCut, null);
			}
			if (XmlUtility.isLogRuntimeEnabled())
				XmlUtility.out("CfWebComunication" +
						"  iConnectionKey=", iConnectionKey,
						" iSessionKey=", iSessionKey);
			// The log block dereferences aQuest without a null check. That is sound only because
			// it sits inside the non-empty questionnaire branch.
			if (XmlUtility.isLogComEnabled()) {
				StringBuffer vMsg = new StringBuffer(" ------------ " + iClassName
						+ ".readDocument() --\n LETTURA " +
						" ------------------ \n Parametri chiamata JS-FUN-G30-:\n FUNZIONE=\t"
						);
				vMsg.append(vService);
				vMsg.append("\n METODO=\t" + aMetodo + "\n");
				vMsg.append(" Form=\t");
				vMsg.append(aQuest.getTipo()).append("\t");
				vMsg.append(aQuest.getParametro()).append("\t");
				vMsg.append(aQuest.getCodice());
				if(aOggCfg1 != null) {
					vMsg.append("\n Cfg K1=\t");
					vMsg.append(aOggCfg1.getTipo()).append("\t");
					vMsg.append(aOggCfg1.getParametro()).append("\t");
					vMsg.append(aOggCfg1.getCodice());
				}
				if(aOggCfg2 != null) {
					vMsg.append("\n Cfg K2=\t");
					vMsg.append(aOggCfg2.getTipo()).append("\t");
					vMsg.append(aOggCfg2.getParametro()).append("\t");
					vMsg.append(aOggCfg2.getCodice());
				}
				if(aOggCfg3 != null) {
					vMsg.append("\n Cfg K3=\t");
					vMsg.append(aOggCfg3.getTipo()).append("\t");
					vMsg.append(aOggCfg3.getParametro()).append("\t");
					vMsg.append(aOggCfg3.getCodice());
				}
				if(aOggCfgIDOJ != null) {
					vMsg.append("\n Cfg IDOJ=\t");
					vMsg.append(aOggCfgIDOJ.getTipo()).append("\t");
					vMsg.append(aOggCfgIDOJ.getParametro()).append("\t");
					vMsg.append(aOggCfgIDOJ.getCodice());
				}
				if( aRisposte== null ) {
					vMsg.append("\n Campo di input=\t")
						.append(" -- VUOTO ---");
				}else{
					vMsg.append("\n Campo di input=\n").append(aRisposte)
						.append("\n ------- fine campo input ----------------");
				}
				vMsg.append("\n -----  Risposta AS400= ------------\n ")
						.append(vResponse)
						.append("\n---------- FINE Chiamata ------------------------\n");
				XmlUtility.out(vMsg.toString());

			}
			Document vDoc = null;
			try {
				vDoc = UIXmlUtilities.buildDocumentFromXmlString(vResponse);
				// iWebKey is always null at this point, since the earlier branch returns when it
				// is set, so the lira and apostrophe replacement is skipped here.
				if (iWebKey != null) {
					// Sostituzione dei caratteri lira e degli apostrofi
					XmlUtility.liraReplace(vDoc);
					XmlUtility.replaceApos(vDoc);
				}
			} catch (Exception ex) {
				if (XmlUtility.isLogRuntimeEnabled())
					XmlUtility.out(iClassName + ".readDocument() \n ERRORE lettura XML: \n",
							ex);
				XmlUtility.error(ex);
			}
			return vDoc;
		}
		return null;
	}

	public Document scriviConfigurazione(String aMetodo, Oggetto aQuest,
			Oggetto aOggCfg1, Oggetto aOggCfg2, Oggetto aOggCfg3, String aXML) {
		return readDocument(iServizio, aMetodo, aQuest, aOggCfg1, aOggCfg2,
				aOggCfg3, null, aXML, null);
	}

	public Document eliminaConfigurazione(String aMetodo, Oggetto aQuest,
			Oggetto aOggCfg1, Oggetto aOggCfg2, Oggetto aOggCfg3) {
		return readDocument(iServizio, aMetodo, aQuest, aOggCfg1, aOggCfg2,
				aOggCfg3, null, null, null);
	}

	public Document eliminaConfigurazione(String aFunzione, String aMetodo,
			Oggetto aQuest, Oggetto aIdOjCfg) {
		return readDocument(aFunzione, aMetodo, aQuest, null, null, null,
				aIdOjCfg, null, null);
	}

	/**
	 * This differs from readDocument: a key is sent when its type is non-null, even if empty. Only
	 * the literal "null" is excluded.
	 */
	public Document stampaPDF(Oggetto aQuest, Oggetto aOggCfg1,
			Oggetto aOggCfg2, Oggetto aOggCfg3) {
		String vResponse = null;
		UIXmlService vService = new UIXmlService();
		vService.setTipoMessaggio("JS");
		vService.setMessaggio("FUN");
		vService.setProgramma("FRM");
		vService.setFunzione( "*CFQFRM");
		vService.setMetodo("");
		if ( aQuest !=  null && StringUtility.isNotEmpty(aQuest.getTipo())) {
			vService.setTipo1(aQuest.getTipo());
			vService.setParametro1(aQuest.getParametro());
			vService.setCodice1(aQuest.getCodice());
			if(aOggCfg1 != null && aOggCfg1.getTipo() != null && !StringUtility.equals("null",aOggCfg1.getTipo())) {
				vService.setTipo2(aOggCfg1.getTipo());
				vService.setParametro2(aOggCfg1.getParametro());
				vService.setCodice2(aOggCfg1.getCodice());
			}
			if(aOggCfg2 != null && aOggCfg2.getTipo() != null && !StringUtility.equals("null",aOggCfg2.getTipo())) {
				vService.setTipo3(aOggCfg2.getTipo());
				vService.setParametro3(aOggCfg2.getParametro());
				vService.setCodice3(aOggCfg2.getCodice());
			}
			if(aOggCfg3 != null && aOggCfg3.getTipo() != null && !StringUtility.equals("null",aOggCfg3.getTipo())) {
				vService.setTipo4(aOggCfg3.getTipo());
				vService.setParametro4(aOggCfg3.getParametro());
				vService.setCodice4(aOggCfg3.getCodice());
			}
			// The PDF request always bypasses the cache (third argument true, duration and level
			// -1).
			vResponse = vService.requestXML(iConnectionKey, iSessionKey, true, -1, -1,
					iNoMsgControl);
			if (XmlUtility.isLogComEnabled()) {
				StringBuffer vMsg = new StringBuffer("----- CfWebComunication stampa PDF ----\n" +
						" XML DA AS400 - STAMPA PDF - Parametri Chiamata: ");
				if(aQuest != null) {
					vMsg.append("aQuest=").append(aQuest.getTipo()).append("\t");
					vMsg.append(aQuest.getParametro()).append("\t");
					vMsg.append(aQuest.getCodice());
				}
				if(aOggCfg1 != null) {
					vMsg.append(" CfgKey1=").append(aOggCfg1.getTipo()).append("\t");
					vMsg.append(aOggCfg1.getParametro()).append("\t");
					vMsg.append(aOggCfg1.getCodice());
				}
				if(aOggCfg2 != null) {
					vMsg.append(" CfgKey2=").append(aOggCfg2.getTipo()).append("\t");
					vMsg.append(aOggCfg2.getParametro()).append("\t");
					vMsg.append(aOggCfg2.getCodice());
				}
				if(aOggCfg3 != null) {
					vMsg.append(" CfgKey3=").append(aOggCfg3.getTipo()).append("\t");
					vMsg.append(aOggCfg3.getParametro()).append("\t");
					vMsg.append(aOggCfg3.getCodice());
				}
				vMsg.append("\n").append(vResponse)
					.append("\nFINE XML LETTO DA AS400 ")
					.append(" ------- STAMPA PDF -------------");
				XmlUtility.out(vMsg.toString());
			}
			try {
				return UIXmlUtilities.parseText(vResponse);
			} catch (DocumentException exc ) {
				XmlUtility.error(exc );
				if (XmlUtility.isLogRuntimeEnabled())
					XmlUtility.out("----- CfWebComunication stampa PDF ----"
							+ "\n ERRORE nella definizione dell'XML: \n " + exc );
				return null;
			}catch ( NullPointerException exc ) {
				XmlUtility.error(exc);
				if (XmlUtility.isLogRuntimeEnabled())
					XmlUtility.out("----- CfWebComunication stampa PDF ----"
							+ "\n ERRORE: XML NULLO - ", exc
							);
				return null;
			}
		}
		return null;
	}

	/**
	 * aQuest must not be null, because its type is read before the empty check. An empty type
	 * returns null with no request.
	 */
	public Document anteprimaStampaPDF(Oggetto aQuest, String aXmlRisposte) {
		UIXmlService vService = new UIXmlService();
		vService.setTipoMessaggio("JS");
		vService.setMessaggio("FUN");
		vService.setProgramma("FRM");
		vService.setFunzione("*CFQANT");
		vService.setMetodo("");
		vService.setTipo1(aQuest.getTipo());
		if ( StringUtility.isEmpty(aQuest.getTipo())) {
			return null;
		}
		vService.setParametro1(aQuest.getParametro());
		vService.setCodice1(aQuest.getCodice());
		vService.setInput(aXmlRisposte);
		String vResponse = null;
		vResponse = vService.requestXML(iConnectionKey, iSessionKey, true, -1, -1,
				iNoMsgControl);
		if (XmlUtility.isLogComEnabled())
			XmlUtility.out("----- " + iClassName
					+ ".anteprimaStampaPDF anteprima stampa PDF ----- \n" +
					" JS-FUN-FRM-*CFQANT - \n" +
					"Parametri Chiamata: aTQuest=" + aQuest.getTipo() +
					" aPQuest=" + aQuest.getParametro() +
					" aCQuest=" + aQuest.getCodice() +
					"\n Risposta passata all'AS400 = \n" +
					aXmlRisposte +
					"\n   fine risposta fornita all'AS400 -------- " +
					"\n\n XML anteprima pdf letto da AS400=\n\n" + vResponse +
					"\n\n-------- FINE XML anteprima LETTO DA AS400  --------------------");
		try {
			return UIXmlUtilities.parseText(vResponse);
		} catch (DocumentException exc ) {
			XmlUtility.error(exc );
			if (XmlUtility.isLogRuntimeEnabled())
				XmlUtility.out("----- " + iClassName
						+ ".anteprimaStampaPDF anteprima stampa PDF ----- \n ERRORE parsing XML letto da AS400 \n messaggio:"
						, exc );
			return null;
		}catch ( NullPointerException exc ) {
			XmlUtility.error(exc);
			if (XmlUtility.isLogRuntimeEnabled())
				XmlUtility.out("----- " + iClassName
						+ ".anteprimaStampaPDF anteprima stampa PDF ----- \n ERRORE parsing XML letto da AS400 \n messaggio:"
						, exc );
			return null;
		}
	}

	/**
	 * The note is read with the fixed second object TA/JANTA/DOC. An empty type returns null
	 * before any request.
	 */
	public Document getNote(String aTipo, String aParametro, String aCodice) {
		String vResponse = null;
		UIXmlService vService = new UIXmlService();
		vService.setTipoMessaggio("JS");
		vService.setMessaggio("FUN");
		vService.setProgramma("DOC");
		vService.setFunzione("*DOCLET");
		vService.setMetodo("");
		if ( StringUtility.isEmpty(aTipo)) {
			return null;
		}
		vService.setTipo1(aTipo);
		vService.setParametro1(aParametro);
		vService.setCodice1(aCodice);
		vService.setTipo2("TA");
		vService.setParametro2("JANTA");
		vService.setCodice2("DOC");
		vService.setInput("");
		vResponse = vService.requestXML(iConnectionKey, iSessionKey, true, -1, -1,
				iNoMsgControl);
		if (XmlUtility.isLogComEnabled())
			XmlUtility.out("--------"  + iClassName +
					".getNota lettura nota \n" +
					"  XML LETTO DA AS400  ---------- JS-FUN-DOC-*DOCLET Oggetto: " +
					aTipo + "\t" + aParametro + "\t" + aCodice + vResponse
					+ "\n\n ---- FINE XML LETTO DA AS400  --------------------" );
		try {
			return UIXmlUtilities.parseText(vResponse);
		} catch (DocumentException exc ) {
			XmlUtility.error(exc );
			if (XmlUtility.isLogRuntimeEnabled())
				XmlUtility.out("--------"  + iClassName +
					".getNota ------- \n ERRORE nell'XML: Eccezzione (5):", exc );
			return null;
		}catch ( NullPointerException exc ) {
			XmlUtility.error(exc);
			if (XmlUtility.isLogRuntimeEnabled())
				XmlUtility.out("--------"  + iClassName +
						".getNota ------- \n ERRORE XML NULLO:" + exc.getLocalizedMessage()  );
			return null;
		}
	}

	public String readDynamicValue(String aTipo, String aParametro,
			String aCodice, String aTipoDom, String aParamDom,
			String aCodiceDom, String aXmlRisposte) {
		return readDynamicValue(iServizio,
				FORM_STR_DIN, aTipo, aParametro,
				aCodice, aTipoDom, aParamDom,
				aCodiceDom, aXmlRisposte);
	}



	/**
	 * Returns the raw response string, or null when aTipo is empty. The last request argument is
	 * always true, whatever iNoMsgControl holds.
	 */
	public String readDynamicValue(String aPgm, String aMetodo,
			String aTipo, String aParametro,
			String aCodice, String aTipoDom, String aParamDom,
			String aCodiceDom, String aXmlRisposte) {
		String vResponse = null;
		UIXmlService vService = new UIXmlService();
		vService.setTipoMessaggio("JS");
		vService.setMessaggio("FUN");
		vService.setProgramma("G30");
		vService.setFunzione(aPgm);
		vService.setMetodo(aMetodo);
		if ( StringUtility.isEmpty(aTipo)) {
			return null;
		}
		vService.setTipo1(aTipo);
		vService.setParametro1(aParametro);
		vService.setCodice1(aCodice);
		vService.setTipo2(aTipoDom);
		vService.setParametro2(aParamDom);
		vService.setCodice2(aCodiceDom);
		vService.setInput(aXmlRisposte);
		boolean vUseXmlCut = true;
		vResponse = vService.requestXML(iConnectionKey, iSessionKey, true,
				-1, -1,vUseXmlCut );
		if (XmlUtility.isLogComEnabled())
			XmlUtility.out(  "CfWebComunication" +
					".readDynamicValue - Valori dinamici( \n" +
					" richiesta funzione F=(G30;" +aPgm+ ";" + aMetodo +
					"\nOggetto 1 (questionario): T=" +
					aTipo + " P=" + aParametro + " K=" + aCodice +
					"\n Oggetto 2 (domanda): T=" +
					aTipoDom + " P=" + aParamDom + " K=" + aCodiceDom +
					"\n Risposte fornite=" + aXmlRisposte +
					"\n ------------- fine risposte -------- \n\n   " +
					"Risposta AS400= \n" + vResponse +
					" \n------------ fine risposta AS400 ----------"
			);
		return vResponse;
	}




	/**
	 * Rilascio del lock sulla configurazione
	 * @param aQuest questionario
	 * @param aOggCfg1 chiave 1 della configurazione
	 * @param aOggCfg2 chiave 2 della configurazione
	 * @param aOggCfg3 chiave 3 della configurazione
	 * @param aRisposte risposte
	 * @return document contenente l'esito
	 */
	public Document liberaCfg(Oggetto aQuest, Oggetto aOggCfg1,
			Oggetto aOggCfg2, Oggetto aOggCfg3,
			String aRisposte) {
			// Release of the configuration lock. A null result means the request was not made or
			// the reply did not parse.
			Document vDoc = readDocument(iServizio, REC_UNLOCK, aQuest, aOggCfg1, aOggCfg2,
					aOggCfg3, null, aRisposte, null);
			if ( vDoc != null &&  XmlUtility.isLogRuntimeEnabled()) {
				XmlUtility.out("FreeCfgLock restituito =" + vDoc.asXML());
			}
			return vDoc;
	}

	/**
	 * Same release, but the configuration is identified through the IDOJ slot and no answers are
	 * sent.
	 */
	public Document liberaCfg(Oggetto aQuest, Oggetto aOggCfg1,
			Oggetto aOggCfg2, Oggetto aOggCfg3, Oggetto aIdOj ) {
			Document vDoc = readDocument(iServizio, REC_UNLOCK, aQuest, aOggCfg1, aOggCfg2,
					aOggCfg3, aIdOj,null, null);
			if ( vDoc != null &&  XmlUtility.isLogRuntimeEnabled()) {
				XmlUtility.out("FreeCfgLock restituito =" + vDoc.asXML());
			}
			return vDoc;
	}

	/**
	 * Lettura dell'XML dei questionari RE Q- tramite il servizio dei form
	 * @return XML restituito dall'AS400
	 */
	public String readSomething() {
		String vSomething = null;
		try {
			UIXmlService vService = new UIXmlService();
			vService.setTipoMessaggio("JS");
			vService.setMessaggio("FUN");
			vService.setProgramma("G30");
			vService.setFunzione(SERV_FORM);
			vService.setMetodo("");
			vService.setTipo1("RE");
			vService.setParametro1("Q-");
			vService.setCodice1("");
			vSomething = vService.requestXML(iConnectionKey, iSessionKey, true, -1, -1,
					true);
		}catch (Exception ex) {
			XmlUtility.error(ex);
		}
		return vSomething;
	}

	public static void main(String[] arg) {
		try {
			AbstractNetServer.getInstance().connect( MainGuiFrame.getClientSessionID(),
					"172.16.2.11", "TESTUSER", "PASSWORD", "", "*LIBL", "JAJAC0", false,
					-1);
			if (AbstractNetServer.getInstance().isConnected()) {
			 	CfWebComunication vCom = new CfWebComunication(MainGuiFrame.getClientSessionID()
			 			, MainGuiFrame.getServerSessionID(),SERV_FORM);
				vCom.readFormList("RE", "Q-");
			}
		}catch (Exception ex) {
			XmlUtility.error(ex);
		}
		SessionManager.getInstance().disconnectAll();
	}

	/**
	 * Sub-forms are cached per code for the life of this instance. Rules are added only on the
	 * first successful load, so a cached form never registers its rules twice.
	 */
	public Document getXmlSubForm(String aCodice, CfWebRules aRules) {
		Document vXmlSubForm = null;
		if (StringUtility.isNotEmpty(aCodice)) {
			if (iHashSubXmlForm == null)
				iHashSubXmlForm = new Hashtable();
			vXmlSubForm = (Document) iHashSubXmlForm.get(aCodice);
			if (vXmlSubForm == null) {
				vXmlSubForm = readXmlSubForm(aCodice);
				// Failed or invalid reads are not cached, so the next call for the same code tries
				// the server again.
				if (vXmlSubForm != null) {
					iHashSubXmlForm.put(aCodice, vXmlSubForm);
					aRules.addRules(vXmlSubForm, aCodice);
				}
			}
		}
		return vXmlSubForm;
	}

	/**
	 * This uses the current transaction's session IDs, not iConnectionKey and iSessionKey. It
	 * always allows the one-day cache at the default level.
	 */
	private Document readXmlSubForm(String aFormCode) {
		Document vXmlForm = null;
		UIXmlService vXmlService = new UIXmlService();
		vXmlService.setTipoMessaggio("JS");
		vXmlService.setMessaggio("FUN");
		vXmlService.setProgramma("G30");
		vXmlService.setFunzione(iServizio);
		vXmlService.setMetodo(FORM_STR_LET);
		vXmlService.setTipo1("RE");
		vXmlService.setParametro1("Q-");
		vXmlService.setCodice1(aFormCode);
		try {
			String vXmlStr = vXmlService.requestXML(
					SessionManager.getInstance().getTransaction().getClientSessionID(),
					SessionManager.getInstance().getTransaction().getServerSessionID(), false,
					CfWebComunication.DEFAULT_XML_FORM_CACHE_EXP_TIME,
					CfWebComunication.DEFAULT_XML_FORM_CACHE_LEVEL, iNoMsgControl);
			vXmlForm = UIXmlUtilities.parseText(vXmlStr);
		} catch (Exception ex) {
			vXmlForm = null;
		}
		// Verifica della validità dell'XML restituito dall'AS400
		if (vXmlForm != null) {
			// Esistenza di almeno una sezione diversa da ZZZAUX
			List vSecList = vXmlForm.selectNodes("/*/Oggetto/Oggetto[@Codice!='ZZZAUX']");
			if (vSecList.isEmpty())
				vXmlForm = null;
		}
		return vXmlForm;
	}

	/**
	 * @param aNoMessage the iNoMsgControl to set
	 */
	public void setNoMessageControl(boolean aNoMessage) {
		iNoMsgControl = aNoMessage;
	}

	/**
	 * @param aUpdateService servizio usato per i metodi di scrittura
	 */
	public void setUpdateService(String aUpdateService) {
		// When the service is null or empty, write methods keep using the service passed to
		// readDocument.
		iUpdateService = aUpdateService;
	}

}
