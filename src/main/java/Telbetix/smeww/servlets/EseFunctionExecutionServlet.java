package Telbetix.smeww.servlets;

import Telbetix.smec_s.businnesObj.esefun.GestoreEsefun;
import Telbetix.smec_s.businnesObj.parg30.CampoParG30;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.ParG30Utility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeww.TagParser.GestoreVariabili;
import Telbetix.smeww.TagParser.VarExecException;
import Telbetix.smeww.utility.WebUpUtility;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servizio web che permette l'esecuzione di un'esefun.
 * 
 */
public class EseFunctionExecutionServlet extends GenericFunctionServlet
{
    private static final long serialVersionUID = 1L;
    /**
     * Flag di gestione del debug
     */
    private boolean DEBUG = false;
    /**
     * Nome del campo wtx_inputname se non passato
     */
    public static final String INPUT_FIELD_NAME = "WTX_INPUT";
    /**
     * Nome del campo wtx_outputname se non passato
     */
    public static final String OUTPUT_FIELD_NAME = "WTX_OUTPUT";

    /**
     * Esegue l'esefun identificata dai campi del form e reindirizza alla
     * pagina di risultato o di errore.
     * 
     * @param aRequest
     *            Oggetto che contiene tutti i campi del form che ha eseguito la
     *            servlet.
     * @param aResponse
     *            oggetto della risposta
     * @return messaggio di errore se non e' disponibile una pagina di errore,
     *         altrimenti null
     */
    @Override
    public String executeFunction(HttpServletRequest aRequest, HttpServletResponse aResponse)
    {
        // Recupero campi form
        String vTipoObj = aRequest.getParameter("wtx_tipo");
        // Each form field is read in lowercase first and then in uppercase, so the lowercase name
        // wins when both are sent.
        if (vTipoObj == null)
            vTipoObj = aRequest.getParameter("WTX_TIPO");
        String vParametroObj = aRequest.getParameter("wtx_parametro");
        if (vParametroObj == null)
            vParametroObj = aRequest.getParameter("WTX_PARAMETRO");
        String vCodiceObj = aRequest.getParameter("wtx_codice");
        if (vCodiceObj == null)
            vCodiceObj = aRequest.getParameter("WTX_CODICE");
        String vGruppoAzione = aRequest.getParameter("wtx_gruppo");
        if (vGruppoAzione == null)
            vGruppoAzione = aRequest.getParameter("WTX_GRUPPO");
        String vCodAzione = aRequest.getParameter("wtx_codazione");
        if (vCodAzione == null)
            vCodAzione = aRequest.getParameter("WTX_CODAZIONE");
        String vInputName = aRequest.getParameter("wtx_inputname");
        if (vInputName == null)
            vInputName = aRequest.getParameter("WTX_INPUTNAME");
        if (vInputName == null)
            vInputName = INPUT_FIELD_NAME;
        // The prefix is uppercased before use. With the default and two input fields, the
        // parameters read are WTX_INPUT0 and WTX_INPUT1.
        vInputName = vInputName.toUpperCase();
        String vOutputName = aRequest.getParameter("wtx_outputname");
        if (vOutputName == null)
            vOutputName = aRequest.getParameter("WTX_OUTPUTNAME");
        if (vOutputName == null)
            vOutputName = OUTPUT_FIELD_NAME;
        vOutputName = vOutputName.toUpperCase();
        String vResultPage = aRequest.getParameter("wtx_resultpage");
        if (vResultPage == null)
            vResultPage = aRequest.getParameter("WTX_RESULTPAGE");
        // SE ancora non trovata provo a leggere il primo parametro relativo al PageFile 
        if (vResultPage == null)
            vResultPage = WebUpUtility.getFromPageURL(aRequest);
        
        // Decoded with the platform default charset before the locality check. A page that isn't
        // local becomes null.
        if (vResultPage != null)
            vResultPage = URLDecoder.decode(vResultPage);
        if (vResultPage != null && !isPaginaLocale(vResultPage, aRequest))
            vResultPage = null;

        if (DEBUG)
            LogManager.logSYSOUT("Result page: " + vResultPage);
        String vErrorPage = aRequest.getParameter("wtx_errorpage");
        if (vErrorPage == null)
            vErrorPage = aRequest.getParameter("WTX_ERRORPAGE");
        if (vErrorPage != null)
            vErrorPage = URLDecoder.decode(vErrorPage);
        if (vErrorPage != null && !isPaginaLocale(vErrorPage, aRequest))
            vErrorPage = null;
        if (DEBUG)
            LogManager.logSYSOUT("Error page: " + vErrorPage);

        // Partiamo a costruire il gestore della funzione
        GestoreEsefun vGest = new GestoreEsefun(this.getConnectionCode(aRequest.getSession(false)));
        // Imposta i campi identificativi di ricerca della funzione
        vGest.setCondizioni(vTipoObj, vParametroObj, vCodiceObj, vGruppoAzione, vCodAzione);
        // Recupera la struttura di input della funzione
        Vector vListaCampi = vGest.readInputStruct();

        // Recupera tutti gli input immessi, uno per ogni campo della struttura di input
        Vector vInput = new Vector(0, 1);
        // Builds one value per input-structure field, indexed from 0. A missing parameter becomes
        // "", so vInput always has the same size as vListaCampi, and controllaInput and
        // prepareInput pair the two by position.
        for (int i = 0; i < vListaCampi.size(); i++)
        {
            String vInputValue = aRequest.getParameter(vInputName + i);
            if (vInputValue != null)
                vInput.add(vInputValue);
            else
                vInput.add("");
        }

        String vRequesterPage = aRequest.getParameter("wtx_requesterpage");
        if (vRequesterPage == null)
            vRequesterPage = aRequest.getParameter("WTX_REQUESTERPAGE");
        // SE ancora non trovata provo a leggere il primo parametro relativo al PageFile 
        if (vRequesterPage == null)
            vRequesterPage = WebUpUtility.getFromPageURL(aRequest);



        // I parametri della pagina vengono riportati alla pagina richiedente
        String vParam = null;
        String vQuery = "";
        // Echoes the inputs back to the requester. For the inputs "a b" and "", this gives
        // "WTX_INPUT0=a+b&WTX_INPUT1=&", with a trailing "&".
        for (int i = 0; i < vInput.size(); i++)
        {
            vParam = (String) vInput.elementAt(i);
            vQuery += vInputName + i + "=" + URLEncoder.encode(vParam) + "&";
        }
        String vReturnUrl = WebUpUtility.insertQueryInURL(vRequesterPage, vQuery);
        // Scrivo una variabile WEB per tenere aperta la comunicazione della redirect della pagina di risposta
        // alla pagina che ha richiesto l'apertura della richiesta modale
        try
        {
            // Stored before validation, so the return URL is kept even when the checks below fail.
            // A write failure is only logged.
            GestoreVariabili.scriviVariabile(aRequest.getSession(false), "WTX_FUNREQUESTERPAGE", vReturnUrl);
        } catch (VarExecException exc)
        {
            LogManager.error(exc);// Non riesce a scrivere la variabile di funzione di ritorno: l'applicazione continua
        }
        // Controlli java
        Vector vInputError = ParG30Utility.controllaInput(this.getConnectionCode(aRequest.getSession(false)), vListaCampi, vInput);
        // Only the first validation error is reported. With no error page, the caller gets the
        // returned text; otherwise the message goes to the error page as WTX_MSG.
        if (vInputError.size() > 0)
        {
            String vErrorMsg = "ERROR: " + (String) vInputError.elementAt(0);
            if (StringUtility.isEmptyString(vErrorPage))
            {
                //	LOG dell'@ERR sullo standard output
                LogManager.logSYSOUT(vErrorMsg);
                return "Error in function execution";
            } else
                try
                {
                    // The message goes through controllaSpaziInStringa here and is not URL-encoded
                    // before being appended.
                    vErrorMsg = WebUpUtility.controllaSpaziInStringa(vErrorMsg.trim());
                    String vQueryAdd = "WTX_MSG=" + vErrorMsg;
                    String vModErrorPage = WebUpUtility.insertQueryInURL(vErrorPage, vQueryAdd);
                    if (DEBUG)
                        LogManager.logSYSOUT("Errore controllo Java su valori immessi: " + " richiamo pagina: " + vModErrorPage);
                    aResponse.sendRedirect(vModErrorPage);
                } catch (IOException e)
                {
                }
            // Returns null because the response is already redirected. IOException from
            // sendRedirect is ignored.
            return null;
        }
        // Imposta queste condizioni con l'input cercato
        String vFunInput = ParG30Utility.prepareInput(vListaCampi, vInput);
        // Esegue verifica di esistenza della funzione 
        if (vGest.executeVerify(vFunInput) == false)
        {
            String vErrorMsg = "Errore nelle condizioni immesse: " + vGest.getErrorMessage();
            // Controllo se c'e' o no la pagina di errore
            if (StringUtility.isEmptyString(vErrorPage))
            {
                //	LOG dell'@ERR sullo standard output
                LogManager.logSYSOUT(vErrorMsg);
                return "Error in function execution";
            } else
                try
                {
                    vErrorMsg = WebUpUtility.controllaSpaziInStringa(vErrorMsg.trim());
                    String vQueryAdd = "WTX_MSG=" + vErrorMsg;
                    String vModErrorPage = WebUpUtility.insertQueryInURL(vErrorPage, vQueryAdd);
                    if (DEBUG)
                        LogManager.logSYSOUT("Errore controllo AS valori immessi: " + " richiamo pagina: " + vModErrorPage);
                    aResponse.sendRedirect(vModErrorPage);
                } catch (IOException e)
                {
                }
            return null;
        }

        // Esegue l'istanza della funzione
        Vector vFunResults = vGest.executeFunction("", vFunInput);
        // Only the first element of the result vector is unpacked.
        if (vFunResults != null && vFunResults.size() > 0)
        {
            // Se ha restituito dei dati controlla se ha restituito la struttura
            // di output
            Vector vOutputStruct = vGest.readOutputStruct();
            if (vOutputStruct.size() != 0)
            {
                // Prende la risposta e la scompatta
                Vector vResultFields = ParG30Utility.elaboraRispostaParG30(vOutputStruct, (String) vFunResults.elementAt(0));
                // Genera la stringa con i risultati
                String vNewQuery = "";
                for (int k = 0; k < vResultFields.size(); k++)
                {
                    CampoParG30 vTmpResult = (CampoParG30) vResultFields.elementAt(k);
                    // Output fields mirror the inputs. With the default prefix, they become
                    // WTX_OUTPUT0=...&WTX_OUTPUT1=..., with values encoded as UTF-8.
                    vNewQuery += vOutputName + k + "=" + URLEncoder.encode(vTmpResult.getValore(), StandardCharsets.UTF_8) + "&";
                }
                vResultPage = WebUpUtility.insertQueryInURL(vResultPage, vNewQuery);
                try
                {
                    if (DEBUG)
                        LogManager.logSYSOUT("Fun eseguita con risultato: " + " richiamo pagina: " + vResultPage);
                    aResponse.sendRedirect(vResultPage);
                } catch (IOException e)
                {
                }
            } else
            {
                // La funzione e' stata istanziata senza struttura di output
                // TODO Se ritornano dei messaggi devono essere scritti qui
                try
                {
                    if (DEBUG)
                        LogManager.logSYSOUT("Fun eseguita ma STROUT mancante: " + " richiamo pagina: " + vResultPage);
                    aResponse.sendRedirect(vResultPage);
                } catch (IOException e)
                {
                }
            }
        } else
        {
            // La funzione e' stata istanziata senza risultati
            // TODO Se ritornano dei messaggi devono essere scritti qui
            try
            {
                if (DEBUG)
                    LogManager.logSYSOUT("Fun eseguita senza risultato: " + " richiamo pagina: " + vResultPage);
                aResponse.sendRedirect(vResultPage);
            } catch (IOException e)
            {
            }
        }
        // Null means the outcome was delivered through a redirect rather than as returned text.
        return null;
    }

    /**
     * Restituisce il codice di funzione che questa servlet puo' eseguire
     * 
     * @return codice funzione supportato
     */
    @Override
    public String getFunctionCode()
    {
        // The function code this servlet answers to.
        return "ESE_FUN_EXECUTION";
    }

}
