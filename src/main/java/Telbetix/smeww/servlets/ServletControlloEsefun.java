package Telbetix.smeww.servlets;

import Telbetix.smec_s.businnesObj.esefun.GestoreEsefun;
import Telbetix.smec_s.businnesObj.parg30.CampoParG30;
import Telbetix.smec_s.businnesObj.parg30.DomandaG30;
import Telbetix.smec_s.utility.DateTimeUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.ParG30Utility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.TelbetixFormatUtility;
import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smeww.TagParser.TagProcessorEngine;
import Telbetix.smeww.utility.WebUpUtility;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet della form del tag WTX_ESEFUN (HTMLQuestGenerator): i campi nascosti danno l'oggetto
 * (WTX_TIPOOBJ, WTX_PARAMETROOBJ, WTX_CODICEOBJ), la funzione (WTX_TIPOFUNZIONE,
 * WTX_CODICEFUNZIONE), il codice di ricerca e le pagine di conferma e di errore; le risposte sono
 * WTX_QSTRISPOSTAn (una lista di valori "codice - descrizione", una data D8 anche come giorno,
 * mese e anno _0, _1, _2). Le risposte vengono controllate (controllo java, poi VER della
 * funzione): se non sono valide il messaggio va nell'attributo di sessione WTX_MSG, che la form
 * mostra, e si passa alla pagina di errore; altrimenti la funzione viene eseguita e si passa alla
 * pagina di conferma con i campi di output della prima riga (WTX_OUTPUTn). Una pagina puo' essere
 * il codice di un segnalibro WTX_SETMRK (la form registra la sua pagina come PAGINA_QUESTIONARIO).
 */
public class ServletControlloEsefun extends GenericFunctionServlet
{
    private static final long serialVersionUID = 1L;
    /**
     * Nome dei campi delle risposte della form
     */
    public static final String RISPOSTA_FIELD_NAME = "WTX_QSTRISPOSTA";
    /**
     * Nome dei campi di output passati alla pagina di conferma
     */
    public static final String OUTPUT_FIELD_NAME = "WTX_OUTPUT";

    /**
     * Controlla le risposte della form, esegue la funzione e reindirizza alla
     * pagina di conferma o di errore.
     * 
     * @param aRequest
     *            Oggetto che contiene tutti i campi della form che ha eseguito la
     *            servlet.
     * @param aResponse
     *            oggetto della risposta
     * @return messaggio di errore se non e' disponibile una pagina di errore,
     *         altrimenti null
     */
    @Override
    public String executeFunction(HttpServletRequest aRequest, HttpServletResponse aResponse)
    {
        // The session is non-null here, since execute calls this method only after finding
        // SessionInfo in it.
        HttpSession vSession = aRequest.getSession(false);
        String vConnectionKey = getConnectionCode(vSession);
        GestoreEsefun vGest = new GestoreEsefun(vConnectionKey, aRequest.getParameter("WTX_TIPOOBJ"), aRequest.getParameter("WTX_PARAMETROOBJ"),
                aRequest.getParameter("WTX_CODICEOBJ"), aRequest.getParameter("WTX_TIPOFUNZIONE"), aRequest.getParameter("WTX_CODICEFUNZIONE"));
        Vector vDomande = vGest.readInputStruct();
        Vector vRisposte = new Vector();
        // Answer i comes from field WTX_QSTRISPOSTAi; vRisposte keeps the order of vDomande, which
        // prepareInput and controllaInput pair by position.
        for (int i = 0; i < vDomande.size(); i++)
            vRisposte.addElement(leggiRisposta(aRequest, (DomandaG30) vDomande.elementAt(i), RISPOSTA_FIELD_NAME + i));
        String vFunInput = ParG30Utility.prepareInput(vDomande, vRisposte);
        String vMsg = null;
        // The VER of the function runs only if the Java checks pass; only the first error message
        // is kept.
        Vector vErrori = ParG30Utility.controllaInput(vConnectionKey, vDomande, vRisposte);
        if (vErrori.size() > 0)
            vMsg = (String) vErrori.elementAt(0);
        else if (!vGest.executeVerify(vFunInput))
            vMsg = vGest.getErrorMessage().trim();
        if (vMsg != null)
        {
            // Kept in the session so the form can show it after the redirect.
            vSession.setAttribute("WTX_MSG", vMsg);
            String vErrorPage = aRequest.getParameter("WTX_PAGINAERRORE");
            // With no error page, or one on another host, the message is returned and execute
            // writes it as HTML.
            if (StringUtility.isEmptyString(vErrorPage) || !isPaginaLocale(vErrorPage, aRequest))
                return vMsg;
            redirect(aResponse, getPagina(vSession, vErrorPage));
            return null;
        }
        // Removed on success so an old message does not show again.
        vSession.removeAttribute("WTX_MSG");
        String vQuery = "";
        Vector vRighe = vGest.executeFunction(aRequest.getParameter("WTX_CODICERICERCA"), vFunInput);
        // Only the first row is used. Its fields become "WTX_OUTPUT0=v0&WTX_OUTPUT1=v1&", with the
        // trailing "&" kept.
        if (vRighe.size() > 0)
        {
            Vector vCampi = ParG30Utility.elaboraRispostaParG30(vGest.readOutputStruct(), (String) vRighe.elementAt(0));
            for (int k = 0; k < vCampi.size(); k++)
                vQuery += OUTPUT_FIELD_NAME + k + "=" + URLEncoder.encode(((CampoParG30) vCampi.elementAt(k)).getValore(), StandardCharsets.UTF_8) + "&";
        }
        String vPaginaConferma = aRequest.getParameter("WTX_PAGINACONFERMA");
        // A confirmation page on another host is dropped.
        if (vPaginaConferma != null && !isPaginaLocale(vPaginaConferma, aRequest))
            vPaginaConferma = null;
        redirect(aResponse, WebUpUtility.insertQueryInURL(getPagina(vSession, vPaginaConferma), vQuery));
        return null;
    }

    /**
     * Legge la risposta di una domanda.
     * 
     * @param aRequest
     *            richiesta con i campi della form
     * @param aDomanda
     *            domanda della struttura di input della funzione
     * @param aName
     *            nome del campo della risposta
     * @return la risposta della domanda come la form la scrive (campo di testo, lista di valori o
     *         data in tre parti)
     */
    private String leggiRisposta(HttpServletRequest aRequest, DomandaG30 aDomanda, String aName)
    {
        String vValue = aRequest.getParameter(aName);
        // A date is first read from the single field. The three parts (_0 day, _1 month, _2 year)
        // are used only when that field is absent and the year is not "-1". GregorianCalendar
        // months are 0-based, so _1 must be 0-11.
        if (TelbetixUtility.isDateObject(aDomanda.getTipo()))
        {
            Date vData = DateTimeUtility.indovinaData(vValue);
            if (vData != null)
                return TelbetixFormatUtility.dateToCode(vData, aDomanda.getTipo(), aDomanda.getParametro());
            String vAnno = aRequest.getParameter(aName + "_2");
            if (vValue == null && vAnno != null && !vAnno.equals("-1"))
                return TelbetixFormatUtility.dateToCode(new GregorianCalendar(Integer.parseInt(vAnno), Integer.parseInt(aRequest.getParameter(aName + "_1")),
                        Integer.parseInt(aRequest.getParameter(aName + "_0"))), aDomanda.getTipo(), aDomanda.getParametro());
        }
        if (vValue == null)
            return "";
        // For a "V" list the value "A01 - Rosso" gives "A01".
        if (aDomanda.getTipo().equals("V") && vValue.indexOf(" - ") >= 0)
            return vValue.substring(0, vValue.indexOf(" - ")).trim();
        return vValue;
    }

    /**
     * @param aSession
     *            sessione con i segnalibri (WTX_SETMRK)
     * @param aPage
     *            pagina o codice di un segnalibro
     * @return la pagina, o quella del segnalibro che ha il suo nome
     */
    private String getPagina(HttpSession aSession, String aPage)
    {
        Hashtable vHash = (Hashtable) aSession.getAttribute(TagProcessorEngine.MARK_HASH_LIST);
        // The page is first looked up as a mark code. If none matches, it is returned unchanged,
        // including null.
        String[] vLink = (vHash == null || aPage == null) ? null : (String[]) vHash.get(aPage);
        if (vLink != null)
            return WebUpUtility.insertQueryInURL(vLink[0], vLink[1]);
        return aPage;
    }

    /**
     * @param aResponse
     *            oggetto della risposta
     * @param aUrl
     *            pagina a cui reindirizzare
     */
    private void redirect(HttpServletResponse aResponse, String aUrl)
    {
        try
        {
            aResponse.sendRedirect(aUrl);
        }
        catch (IOException exc)
        {
            // A failed redirect is only logged; executeFunction still returns null, so no message
            // is written.
            LogManager.log(getWebCode(), "Errore nel sendRedirect di ServletControlloEsefun verso " + aUrl, exc);
        }
    }

    /**
     * Restituisce il codice di funzione che questa servlet puo' eseguire
     * 
     * @return codice funzione supportato
     */
    @Override
    public String getFunctionCode()
    {
        return "ESE_FUN_CONTROLLO";
    }
}
